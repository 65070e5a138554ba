package zaldaBex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A counting loop drawn with the condition bar on top and the body list indented on the left by
 * the gap width.
 */
public class StructCloop extends StructElement {
	
// ##### Konstanten #####
	
	// breite Randreserve, wenn Aktionen unter Bedingungen stehen
	// (als Breite zu verstehen gilt weder von links noch von rechts, nur insgesamt)
	public static final int I_WIDTH_GAP = 20;
	public static final int I_HEIGHT_ACTIONS_MIN = 10;
	private static final int I_HEIGHT_MIN = 40;
	/**
	 * Twice the minimum height, giving 80.
	 */
	public static final int I_WIDTH_ACTIONS_MIN = I_HEIGHT_MIN * 2;
	
// ##### Strukturkonstanten #####
	public static final String S_XML_ROOT = "cloop";
	public static final String S_XML_CHILDLIST = "children";
	public static final String S_XML_STEP = "step";
	
// ##### Member-Deklaration #####
	
	// Hoehe des Bereichs fuer die Aktionen unterhalb der Schleifenbedingung
	private int iHeightActions = I_HEIGHT_ACTIONS_MIN;
	private int iHeightCondition = 30;
	private int iHeight = I_HEIGHT_MIN;
	private int iWidthActions = I_WIDTH_ACTIONS_MIN;
	// Dies ist die Liste des Unterelemente, die abgearbeitet werden, wenn die
	//	Schleifenbedingung noch gilt
	private ChildElementList elActionElements;
	// Anzeigetext der Schleifenbedingung
	private String sConditionText;
	// Falls die Ausfuehrung unterbrochen war, darf der Zaehler nicht
	// nochmal initialisiert werden
	private boolean bStartedCounting = false;
	
	// Zaehlvariable, Bedingung und Schrittweite der C-Schleife werden
	// im LoopContainer gefuehrt

	public StructCloop(RootElement seRoot) {
		this.setSeRoot(seRoot);
		this.setcElementType(StructElement.C_TYPE_COUNT_LOOP);
		this.elActionElements = new ChildElementList(this);
		// The counter is a fresh integer declared with a name supplied by the root and an empty
		// initial term, and the step width passed is "1".
		this.setLcLoop(new LoopContainer(seRoot, this, new Condition(seRoot, this), new StructAction(seRoot, this, StructAction.I_TYPE_DECLARE_VARIABLE, 
				new StructInteger(seRoot.getNextCounterVariableName(), seRoot, this), ""), "1"));
		// Marks the counter initialized again after construction, independent of what the action
		// constructor already did.
		this.getLcLoop().getSaAction().getSeDeclaredVariable().setInitialized(true);
		this.setsConditionText(this.getcCondition().getsDisplayString());
		this.prepareTextContainer(1);
		this.addNewText(0, this.getsConditionText(), 10, 10);
	}
	
	@Override
	public StructAction getSaAction() {
		return this.getLcLoop().getSaAction();
	}
	
	@Override
	public void setLcLoop(LoopContainer lcLoop) {
		super.setLcLoop(lcLoop);
		// zusaetzlich zum Setzen der Variable muss hier das Condition- und das Aktions-Element
		//	zugewiesen werden
		this.setcCondition(lcLoop.getcCondition());
		// Keeps the inherited condition and action fields pointing at the same objects the loop
		// container holds, so either accessor reaches the same counter.
		this.setSaAction(lcLoop.getSaAction());
	}
	
	@Override
	public Condition getcCondition() {
		return this.getLcLoop().getcCondition();
	}
	
	/**
	 * The counter is initialized only on the first check of a run; a false condition clears the
	 * flag so the next run starts counting anew. The result of the initializing action is not
	 * inspected.
	 */
	public boolean execute(CalculatorEngine calculator) {
		// ausgefuehrt wird die Schleife wie gewohnt, nur mit Berechnung der loop-Werte
		if (!this.bStartedCounting) {
			this.getLcLoop().getSaAction().execute(calculator);
			this.bStartedCounting = true;
		}
		boolean bResult = this.getLcLoop().getcCondition().execute(calculator);
		if (!bResult)
			this.bStartedCounting = false;
		return bResult;
	}
	
	/**
	 * Adds the container's step width to the counter; the sum is plain int arithmetic and wraps on
	 * overflow.
	 */
	public void nextStepCount() {
		int iValue = this.getLcLoop().getSaAction().getSeDeclaredVariable().getIntegerValue();
		this.getLcLoop().getSaAction().getSeDeclaredVariable().setIntegerValue(iValue + this.getLcLoop().getIStepwidth());
	}
	
	@Override
	public void appendUsedVariableHash(Hashtable<String, StructVariable> htVariables) {
		StructVariable svCurrentVariable;
		StructElement seCurrentElement;
		
		for(svCurrentVariable = this.getcCondition().resetReaderAndGetFirstUsedVariable(); 
				svCurrentVariable != null; svCurrentVariable = this.getcCondition().getNextUsedVariable()) {
			// The first variable seen under a name wins; later ones with the same name are
			// ignored.
			if (!htVariables.containsKey(svCurrentVariable.getsName()))					// also nur abspeichern, wenn noch nicht vorhanden
				htVariables.put(svCurrentVariable.getsName(), svCurrentVariable);
		}
		// nun noch alle Unterelemente der Aktionselemente!
		this.elActionElements.resetElementReader();
		for (seCurrentElement = this.elActionElements.getNextElement(); 
				seCurrentElement != null; seCurrentElement = this.elActionElements.getNextElement()) {
			seCurrentElement.appendUsedVariableHash(htVariables);
		}
	}
	
	@Override
	public void appendDeclaredVariableHash(Hashtable<String, StructVariable> htVariables) {
		StructVariable variable;
		StructElement seCurrentElement;

		for(variable = this.getSaAction().resetReaderAndGetFirstUsedVariable(); 
				variable != null; variable = this.getSaAction().getNextUsedVariable()) {
			// Only variables whose declaring element is this loop count, so a counter declared
			// elsewhere does not appear here.
			if (variable.getSeDeclaredIn() == this)
				// Speichern der Variablen naturgemaess nur, wenn Variable in dieser Schleife
				//	deklariert wird
				if (!htVariables.containsKey(variable.getsName()))
					// Speichern nur, wenn Variable noch nicht vorhanden
					htVariables.put(variable.getsName(), variable);
		}
		this.elActionElements.resetElementReader();
		for(seCurrentElement = this.elActionElements.getNextElement(); 
				seCurrentElement != null; seCurrentElement = this.elActionElements.getNextElement()) {
			seCurrentElement.appendDeclaredVariableHash(htVariables);
		}
	}
	
	@Override
	public void appendSubElementArrayList(ArrayList<StructElement> alElementList) {
		// es muessen alle Elemente hinzugefuegt werden
		StructElement seCurrentElement;
		
		this.elActionElements.resetElementReader();
		for(seCurrentElement = this.elActionElements.getNextElement(); 
				seCurrentElement != null; seCurrentElement = this.elActionElements.getNextElement()) {
			// Each child is followed by the elements nested in it.
			alElementList.add(seCurrentElement);
			seCurrentElement.appendSubElementArrayList(alElementList);
		}
	}
	
	@Override
	public int [][] getLineEnds() {
		//	Diese Struktur besteht aus vier aussenumlaufenden Linien und zwei das untere Array einleitenden
		
		int [][] iaLineEnds = new int [6][6];
		
		// Rows are the four outer borders with thickness 3, then the two thin inner lines bounding
		// the body.
		iaLineEnds[0] = prepareLine(0,0, this.getiWidth(), 0, I_LINE_WIDTH_BIG, this.getiLineColor());
		iaLineEnds[1] = prepareLine(0,this.getiHeight(), this.getiWidth(), this.getiHeight(), I_LINE_WIDTH_BIG, this.getiLineColor());
		iaLineEnds[2] = prepareLine(0,0,0,this.getiHeight(), I_LINE_WIDTH_BIG, this.getiLineColor());
		iaLineEnds[3] = prepareLine(this.getiWidth(), 0, this.getiWidth(), this.getiHeight(), I_LINE_WIDTH_BIG, this.getiLineColor());
		iaLineEnds[4] = prepareLine(this.getiWidth() - this.getiWidthActions(), this.getiHeightCondition(), this.getiWidth(), this.getiHeightCondition(), I_LINE_WIDTH_THIN, this.getiLineColor());
		iaLineEnds[5] = prepareLine(this.getiWidth() - this.getiWidthActions(), this.getiHeightCondition(), this.getiWidth() - this.getiWidthActions(), this.getiHeight(), I_LINE_WIDTH_THIN, this.getiLineColor());
		
		return iaLineEnds;
	}
	
	@Override
	public int [] updateXYCoordinates(int iLeftX, int iUpperY) {
		// y bezieht sich auf den oberen Rand
		// zurueckgegeben wird: [0] : Hoehe, [1] : Breite
		int [] iaSize = new int[2];
		
		this.setiXCoord(iLeftX);
		this.setiYCoord(iUpperY);
		
		// Array muss die Hoehe erfahren...
		iaSize = this.elActionElements.updateXYCoordinates(iLeftX + (this.getiWidth() - this.getiWidthActions()), iUpperY + this.getiHeightCondition());
		if (iaSize[HVAL] < I_HEIGHT_MIN){
			// The height floor is I_HEIGHT_MIN (40), not I_HEIGHT_ACTIONS_MIN.
			this.setiHeightActions(I_HEIGHT_MIN);
		} else
			this.setiHeightActions(iaSize[HVAL]);
		// ...und Breite
		if (iaSize[WVAL] < I_WIDTH_ACTIONS_MIN)
			this.setiWidthActions(I_WIDTH_ACTIONS_MIN);
		else
			this.setiWidthActions(iaSize[WVAL]);
		// Height and width must be recomputed after the body sizes, since both derive from them.
		this.setiHeight();
		this.setiWidth();
		
		iaSize[HVAL] = this.getiHeight();
		iaSize[WVAL] = this.getiWidth();
		return iaSize;
	}
	
	public void updateDisplayText() {
		// der Display-String ist hier in jedem Fall der gleiche, 
		// der bei LoopContainer gebildet wird, das wird nun verwendet
		this.updateText(0, this.getLcLoop().getsDisplayString());
		
		// Sonderbehandlung:
		//	Wurde die Aktion auf eine Laenge gesetzt, die groesser als
		//	die Breite ist, muss die Breite verandert werden
		int iTemp = this.getTextWidth(this.getLcLoop().getsDisplayString()) - StructCloop.I_WIDTH_GAP;
		// Widens the body when the text minus the gap exceeds it; with text width 150 the body
		// becomes 130 and the element 150.
		if (this.getiWidthActions() < iTemp) {
			// Breite der Aktionen und damit des gesamten Elements neu setzen
			this.setiWidthActions(this.getTextWidth(this.getLcLoop().getsDisplayString()) - StructCloop.I_WIDTH_GAP);
			this.setiWidth();
		}
	}
	
	@Override
	public void resetValues(){
		// Clears the counting flag so the next execution reinitializes the counter.
		this.bStartedCounting = false;
		StructVariable declaredVariable;
		
		declaredVariable = this.getLcLoop().getSaAction().getSeDeclaredVariable();
		if (declaredVariable != null)
			declaredVariable.setInitialized(false);
		// nun auch noch die Variable der Aktion zuruecksetzen, falls nicht identisch
		declaredVariable = this.getSaAction().getSeDeclaredVariable();
		if (declaredVariable != null)
			declaredVariable.setInitialized(false);
	}

	public void setiHeight() {
		this.iHeight = this.getiHeightActions() + this.getiHeightCondition();
	}

	@Override
	public int getiHeight() {
		return this.iHeight;
	}
	
	public void setiHeightActions(int iHeightActions) {
		this.iHeightActions = iHeightActions;
	}

	public int getiHeightActions() {
		return this.iHeightActions;
	}

	public void setiHeightCondition(int iHeightCondition) {
		this.iHeightCondition = iHeightCondition;
	}

	public int getiHeightCondition() {
		return this.iHeightCondition;
	}

	@Override
	public void setiWidth() {		// Die Breite ist Element der jeweiligen Aktionen plus die gemeinsame Randbreite
		// With the minimum body width of 80 this gives 100.
		this.setiWidthInternal(StructCloop.I_WIDTH_GAP + this.getiWidthActions());
	}

	@Override
	public void setiWidth(int iWidth){
		if (StructCloop.I_WIDTH_GAP + this.getiWidthActions() < iWidth) {
			this.setiWidthActions(iWidth - StructCloop.I_WIDTH_GAP);
			this.setiWidth();
		}
		// Textemplatzierung
		this.getIaTextCoords()[0][XVAL] = 10;
		this.getIaTextCoords()[0][YVAL] = 10;
	}
	
	public void setiWidthActions(int iWidthActions) {
		this.iWidthActions = iWidthActions;
		// The body list is resized together with the stored width, so both must always be set
		// through this method.
		this.elActionElements.setiWidth(iWidthActions);
	}

	public int getiWidthActions() {
		return this.iWidthActions;
	}

	public void setElActionElements(ChildElementList elActionElements) {
		this.elActionElements = elActionElements;
	}

	public ChildElementList getElActionElements() {
		return this.elActionElements;
	}

	public void setsConditionText(String sConditionText) {
		this.sConditionText = sConditionText;
	}
	
	@Override
	public void resetDims() {
		int iTemp = this.getTextWidth(this.getLcLoop().getsDisplayString());

		// A body width of 100 is the floor here; text wider than that plus the gap sets the body to
		// text width minus the gap.
		if (100 < iTemp - StructCloop.I_WIDTH_GAP)
			this.setiWidthActions(this.getTextWidth(this.getLcLoop().getsDisplayString()) - StructCloop.I_WIDTH_GAP);
		else
			this.setiWidthActions(100);
		this.setiWidth();
		this.elActionElements.resetDims();
	}

	public String getsConditionText() {
		return this.sConditionText;
	}
	
// ####################### IOManagement ############################
	
	@Override
	public String toXMLString(){
		// Funktion, um das Element in XML-String umzuwandeln
		String sReturnString = "";
		//########## Root einsetzen #########
		sReturnString = "<" + S_XML_ROOT + " ID=\"" + this.getiID() + "\">";
		//########## innere Elemente einsetzen #########
		// zuerst Counter-Attribute anhaengen
		sReturnString += this.getLcLoop().toXMLString();
		// nun die untenstehenden Elemente einsetzen
		sReturnString += "<" + S_XML_CHILDLIST + ">";
		sReturnString += this.elActionElements.toXMLString();
		sReturnString += "</" + S_XML_CHILDLIST + ">";
		//########## Root abschließen #########
		sReturnString += "</" + S_XML_ROOT + ">";
		return sReturnString;
	}
	
	
}
