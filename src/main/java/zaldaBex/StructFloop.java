package zaldaBex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A classic foot loop representation with its loop contents on the top and its condition on the bottom.
 * <p> It's an element which can have {@link StructElement}s as children.
 *
 */
public class StructFloop extends StructElement {
	/**
	 * The gap between the left side of the complete element and the start of the loop elements.
	 */
	public static final int I_WIDTH_GAP = 20;
	/**
	 * The initial height of the child elements display.
	 */
	public static final int I_HEIGHT_ACTIONS_MIN = 10;
	/**
	 * Minimaler Wert für die Höhe des Aktionsbereichs und Anfangshöhe des Gesamtelements
	 */
	private static final int I_HEIGHT_MIN = 40;
	/**
	 * Die mininmale Breite des eingerückten Aktionsbereichs.
	 */
	public static final int I_WIDTH_ACTIONS_MIN = 80;
	
	/**
	 * The current height of the child elements.
	 */
	private int iHeightActions;
	/**
	 * The height of the condition.
	 */
	private int iHeightCondition;
	/**
	 * The whole height of the complete element.
	 */
	private int iHeight;
	/**
	 * The width of the loop elements.
	 */
	private int iWidthActions;
	
	/**
	 * A list of the elements in the loop element.
	 */
	private ChildElementList elActionElements;
	/**
	 * The clear text of the condition.
	 */
	private String sConditionText;
	/**
	 * True if the next execution skips the condition, so the loop contents are visited at least once.
	 */
	private boolean bFirstStep;

	// public String XML id strings
	
	public static final String S_XML_ROOT = "floop";
	
	public static final String S_XML_CHILDLIST = "children";
	
	/**
	 * Constructor of the class.
	 * @param seRoot The Root element where the flowchart is currently dispayed.
	 */
	public StructFloop(RootElement seRoot) {
		// Starts the action area at its minimum of 10; updateXYCoordinates later raises it to at
		// least I_HEIGHT_MIN (40).
		this.iHeightActions = StructFloop.I_HEIGHT_ACTIONS_MIN;
		this.iHeightCondition = 30;
		this.iHeight = StructFloop.I_HEIGHT_MIN;
		this.iWidthActions = StructFloop.I_WIDTH_ACTIONS_MIN;
		// Starts true so the first execute call after construction lets the body run before the
		// condition is ever checked.
		this.bFirstStep = true;
		this.setSeRoot(seRoot);
		this.setcElementType(StructElement.C_TYPE_FOOT_LOOP);
		this.elActionElements = new ChildElementList(this);
		this.setcCondition(new Condition(seRoot, this));
		this.setsConditionText(this.getcCondition().getsDisplayString());
		this.prepareTextContainer(1);
		// Sets the condition text at y = I_HEIGHT_MIN (40), below the initial action area, since a
		// foot loop shows its condition at the bottom.
		this.addNewText(0, this.getsConditionText(), 10, StructFloop.I_HEIGHT_MIN);
	}

	
	/**
	 * Executes the element. 
	 * @param calculator The Calculator to evaluate it's the expressions in the condition.
	 * @return True, if the execution can proceed. False, if execution of the root is interrupted.
	 */
	public boolean execute(CalculatorEngine calculator) {
		boolean bTempResult;

		// The first step skips the condition and clears the flag, so the body runs at least once,
		// as in do-while.
		if (bFirstStep) {
			bFirstStep = false;
			return true;
		}
		
		// Evaluate the current cCondition
		bTempResult = this.getcCondition().execute(calculator);
		
		// On a false condition the flag goes back to true, so the next entry into this loop again
		// runs the body once without testing.
		if (!bTempResult) {
			bFirstStep = true;
			return false;
		}
		else
			return true;
	}

	/* (non-Javadoc)
	 * @see zaldaBex.StructElement#appendUsedVariableHash(java.util.Hashtable)
	 */
	public void appendUsedVariableHash(Hashtable<String, StructVariable> htVars) {
		StructVariable svCurrentVariable;
		StructElement seCurrentElement;
		
		// First, look for variables in the condition
		for (svCurrentVariable = this.getcCondition().resetReaderAndGetFirstUsedVariable(); svCurrentVariable != null; svCurrentVariable = this.getcCondition().getNextUsedVariable()) {
			// A name already in the table keeps its first entry, so a variable seen earlier is not
			// replaced by a later one with the same name.
			if (!htVars.containsKey(svCurrentVariable.getsName()))
				htVars.put(svCurrentVariable.getsName(), svCurrentVariable);
		}
		
		// Then we ask, if it's sub elements already got variables for us, who are not already in the vector and may be...
		this.elActionElements.resetElementReader();
		// Child elements add their own variables recursively into the same table, after the
		// condition's variables.
		for (seCurrentElement = this.elActionElements.getNextElement(); seCurrentElement != null; seCurrentElement = this.elActionElements.getNextElement()) {
			seCurrentElement.appendUsedVariableHash(htVars);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see zaldaBex.StructElement#appendDeclaredVariableHash(java.util.Hashtable)
	 */
	public void appendDeclaredVariableHash(Hashtable<String, StructVariable> htVars) {
		StructElement seCurrentElement;
		
		// We ask, if it's sub elements already got variables for us, who are not already in the vector and may be...
		this.elActionElements.resetElementReader();
		// The loop's own condition declares nothing, so only the children are asked.
		for (seCurrentElement = this.elActionElements.getNextElement(); seCurrentElement != null; seCurrentElement = this.elActionElements.getNextElement()) {
			seCurrentElement.appendDeclaredVariableHash(htVars);
		}
		
	}	
	
	/**
	 * Fügt alle Elemente in der Schleife an die Liste <code>alElementList</code> an.
	 * @param alElementList Der ArrayList, in die die Elemente gestopft werden.
	 */
	public void appendSubElementArrayList(ArrayList<StructElement> alElementList) {
		StructElement seCurrentElement;
		
		this.elActionElements.resetElementReader();
		// Adds each child in list order, followed by the elements nested in it.
		for (seCurrentElement = this.elActionElements.getNextElement(); seCurrentElement != null; seCurrentElement = this.elActionElements.getNextElement()) {
			alElementList.add(seCurrentElement);
			seCurrentElement.appendSubElementArrayList(alElementList);
		}
	}
	
	/**
	 * Gibt die Linien zurück, die diese Klasse für ihre Darstellung benötigt. Das ist hier eine Matrix von Koordinaten bei der jede Zeile eine Linie beschreibt.
	 * @return Die erzeugte Matrix von Koordinaten.
	 */
	public int[][] getLineEnds() {
		// Six lines with six ints each, as returned by prepareLine: four for the outer box and two
		// for the body block.
		int iaLineEnds[][] = new int[6][6]; // integer Array für die Koordinaten der Linien: [NumberOfLines][6]
		// lines for the box
		iaLineEnds[0] = this.prepareLine(0, 0, this.getiWidth(), 0, I_LINE_WIDTH_BIG, this.getiLineColor());
		iaLineEnds[1] = this.prepareLine(0, this.getiHeight(), this.getiWidth(), this.getiHeight(), I_LINE_WIDTH_BIG, this.getiLineColor());
		iaLineEnds[2] = this.prepareLine(0, 0, 0, this.getiHeight(), I_LINE_WIDTH_BIG, this.getiLineColor());
		iaLineEnds[3] = this.prepareLine(this.getiWidth(), 0, this.getiWidth(), this.getiHeight(),  I_LINE_WIDTH_BIG, this.getiLineColor());
		// lines for the block
		iaLineEnds[4] = this.prepareLine(this.getiWidth()-this.getiWidthActions(), this.getiHeightActions(), this.getiWidth(), this.getiHeightActions(),  I_LINE_WIDTH_THIN, this.getiLineColor());
		// The left edge of the body is inset by iWidth - iWidthActions, which is I_WIDTH_GAP (20)
		// after setiWidth().
		iaLineEnds[5] = this.prepareLine(this.getiWidth()-this.getiWidthActions(), 0, this.getiWidth()-this.getiWidthActions(), this.getiHeightActions(),  I_LINE_WIDTH_THIN, this.getiLineColor());
		return iaLineEnds;
	}

    /**
     * Rekursive Berechnung der Elementgrenzen und –koordinaten, von oben nach unten.
     * @param iLeftX Die X - Koordinate des vererbenden Elements.
     * @param iUpperY Die Y - Koordinate des vererbenden Elements.
     * @return Eine Instanz einer ebenfalls zwei-elementigen Arrays mit [0] -> Höhe des Elements + Kinder und [1] -> Breite des Gesamtelements mit Kinder.
     */
	public int[] updateXYCoordinates(int iLeftX, int iUpperY) {
		int[] iaSize = new int[2];
		
		this.setiXCoord(iLeftX);
		this.setiYCoord(iUpperY);
		// Children start at this element's top edge because the body comes before the condition.
		iaSize = this.elActionElements.updateXYCoordinates(iLeftX + (this.getiWidth()-this.getiWidthActions()), iUpperY);
		// The body is never lower than I_HEIGHT_MIN, even when it has no children (for example, 0
		// becomes 40).
		if (iaSize[HVAL] < StructFloop.I_HEIGHT_MIN)
			this.setiHeightActions(StructFloop.I_HEIGHT_MIN);
		else
			this.setiHeightActions(iaSize[HVAL]);
		
		// The body width is at least I_WIDTH_ACTIONS_MIN (80). setiWidthActions also moves the
		// condition text below the current body height, so the body height must be set before
		// this.
		if (iaSize[WVAL] < StructFloop.I_WIDTH_ACTIONS_MIN)
			this.setiWidthActions(StructFloop.I_WIDTH_ACTIONS_MIN);
		else
			this.setiWidthActions(iaSize[WVAL]);
		// Total height is body plus condition. For example, a 40 body plus a 30 condition gives
		// 70.
		this.setiHeight();
		// Total width is the body width plus the 20 gap. For example, 80 gives 100.
		this.setiWidth();
		// Eintragen in das Parameterarray
		iaSize[HVAL] = this.getiHeight();
		iaSize[WVAL] = this.getiWidth();
			
		return iaSize;
	}
	
	public void updateDisplayText() {
		this.updateText(0, this.getcCondition().getsDisplayString());
	}

	/**
	 * Height of the element.
	 */
	public void setiHeight() {
		this.iHeight = this.getiHeightActions() + getiHeightCondition();
	}

	public int getiHeight(){
		return this.iHeight;
	}
		
	public void setiHeightActions(int iHeightActions) {
		this.iHeightActions = iHeightActions;
	}

	public int getiHeightActions() {
		return this.iHeightActions;
	}
	
	/**
	 * @param iHeightCondition Sets the new height of the condition.
	 */
	public void setiHeightCondition(int iHeightCondition){
		this.iHeightCondition = iHeightCondition;
	}
	
	/**
	 * @return Gives the current height of the condition.
	 */
	public int getiHeightCondition(){
		return this.iHeightCondition;
	}
		
	/* (non-Javadoc)
	 * @see zaldaBex.StructElement#setiWidth()
	 */
	public void setiWidth() {
		this.setiWidthInternal(StructFloop.I_WIDTH_GAP + this.getiWidthActions());
	}


	/* (non-Javadoc)
	 * @see zaldaBex.StructElement#resetDims()
	 */
	public void resetDims() {
		int iTemp;
		
		iTemp = this.getTextWidth(this.getcCondition().getsDisplayString());
		// A condition wider than 100 plus the gap sets the body to its text width minus the gap, so
		// the whole box is about as wide as the text. For example, text 150 gives body 130 and
		// width 150.
		if (100 < iTemp - StructFloop.I_WIDTH_GAP)
			this.setiWidthActions(this.getTextWidth(this.getcCondition().getsDisplayString())-StructFloop.I_WIDTH_GAP);
		else
			this.setiWidthActions(100);

		this.setiWidth();		
		this.elActionElements.resetDims();
	}
	
	/* (non-Javadoc)
	 * @see zaldaBex.StructElement#resetValues()
	 */
	public void resetValues() {
		// Both the loop's and the element's own declared variables are marked uninitialized, and
		// each access is guarded against null.
		if (this.getLcLoop() != null && this.getLcLoop().getSaAction() != null && this.getLcLoop().getSaAction().getSeDeclaredVariable()!=null)
			this.getLcLoop().getSaAction().getSeDeclaredVariable().setInitialized(false);
		
		if (this.getSaAction() != null && this.getSaAction().getSeDeclaredVariable()!=null)
			this.getSaAction().getSeDeclaredVariable().setInitialized(false);
		
		// Resets the flag so the next run again executes the body once before testing.
		this.bFirstStep = true;
	}
	
	public void setiWidth(int iWidthPara) {
		// Can only widen the element, never narrow it. For example, actions 80 and parameter 130
		// give actions 110 and width 130, while parameter 90 changes nothing.
		if ((StructFloop.I_WIDTH_GAP + this.getiWidthActions()) < iWidthPara) {
			this.setiWidthActions(iWidthPara - StructFloop.I_WIDTH_GAP);
			this.setiWidth();
		}		
	}

	public void setiWidthActions(int iWidthActions) {
		this.iWidthActions = iWidthActions;
		this.elActionElements.setiWidth(iWidthActions);
		// Moves the condition text below the body: y is the body height plus text entry [0][2]
		// plus 5.
		this.getIaTextCoords()[0][XVAL] = 10;
		// Uses the current iHeightActions, so it must run after that value has been updated.
		this.getIaTextCoords()[0][YVAL] = this.getiHeightActions() + this.getIaTextCoords()[0][HVAL_TEXT] + 5;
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

	public String getsConditionText() {
		return this.sConditionText;
	}
	
	public int getSensitiveYCoord() {
		// With children, the sensitive point is the top of the condition below the body. With an
		// empty body it is the element's top.
		if (this.getElActionElements().getSize() > 0)
			return this.getiYCoord() + this.getiHeightActions();
		else
			return this.getiYCoord();
	}
	/* XML Processing */
	
	/**
	 * XML String to describe the floop: its condition followed by the list of its child elements.
	 * @return XML String
	 */
	public String toXMLString() {
		String sReturnString="";
		
		// The order is condition first, then the children inside a "children" tag, matching
		// S_XML_CHILDLIST.
		sReturnString = "<" + StructFloop.S_XML_ROOT + " ID=\"" + this.getiID() + "\">";
		sReturnString += this.getcCondition().toXMLString();
		//XML-List
		sReturnString += "<" + StructFloop.S_XML_CHILDLIST + ">";
		sReturnString += this.elActionElements.toXMLString();
		sReturnString += "</" + StructFloop.S_XML_CHILDLIST + ">";
		sReturnString += "</" + StructFloop.S_XML_ROOT + ">";
		return sReturnString;
	}
	
	
}
