package zaldaBex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A classic "head loop" representation with its condition on the top and the loop contents below.
 * <p> It's an element which can have {@link StructElement}s as children.
 *
 */
public class StructHloop extends StructElement {
	
	public static final int I_WIDTH_GAP = 20;
	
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
	
	// public String XML id strings
	
	public static final String S_XML_ROOT = "hloop";
	
	public static final String S_XML_CHILDLIST = "children";
	
	/**
	 * Constructor of the class.
	 * @param seRoot The Root element where the flowchart is currently dispayed.
	 */
	public StructHloop(RootElement seRoot) {
		super();
		// Same initial sizes as the foot loop, except that the condition here sits at the top.
		this.iHeightActions = StructHloop.I_HEIGHT_ACTIONS_MIN;
		this.iHeightCondition = 30;
		this.iHeight = StructHloop.I_HEIGHT_MIN;
		this.iWidthActions = StructHloop.I_WIDTH_ACTIONS_MIN;
		this.setSeRoot(seRoot);
		this.setcElementType(StructElement.C_TYPE_HEAD_LOOP);
		this.elActionElements = new ChildElementList(this);
		this.setcCondition(new Condition(seRoot, this));
		this.setsConditionText(this.getcCondition().getsDisplayString());
		this.prepareTextContainer(1);
		// Places the condition text at (10,10), at the top of the box.
		this.addNewText(0, this.getsConditionText(), 10, 10);
	}

	/**
	 * Executes the element. 
	 * @param calculator The calculator to evaluate the expressions in the condition.
	 * @return True, if the execution can proceed. False, if execution of the root is interrupted.
	 */
	public boolean execute(CalculatorEngine calculator) {
		boolean bTempResult;
		
		// Evaluate the current cCondition
		bTempResult = this.getcCondition().execute(calculator);
		
		// Unlike the foot loop, the condition is tested on every entry, so a condition that is
		// false at the start leaves the body unexecuted.
		if (!bTempResult)
			return false;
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
			// Only the first variable with a given name is kept in the table.
			if (!htVars.containsKey(svCurrentVariable.getsName()))
				htVars.put(svCurrentVariable.getsName(), svCurrentVariable);
		}
		
		// Then we ask, if it's sub elements already got variables for us, who are not already in the vector and may be...
		this.elActionElements.resetElementReader();
		// Children add their variables recursively into the same table.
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
		// Only children can declare variables here; the condition declares none.
		for (seCurrentElement = this.elActionElements.getNextElement(); seCurrentElement != null; seCurrentElement = this.elActionElements.getNextElement()) {
			seCurrentElement.appendDeclaredVariableHash(htVars);
		}
		
	}

	/**
	 * Fügt alle Elemente in der Schleife an die Liste <code>alElementList</code> an.
	 * 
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
		// Six lines: the outer box plus the body block under the condition.
		int iaLineEnds[][] = new int[6][6]; // integer Array für die Koordinaten der Linien: [NumberOfLines][6]
		// lines for the box
		iaLineEnds[0] = this.prepareLine(0, 0, this.getiWidth(), 0, I_LINE_WIDTH_BIG, this.getiLineColor());
		iaLineEnds[1] = this.prepareLine(0, this.getiHeight(), this.getiWidth(), this.getiHeight(), I_LINE_WIDTH_BIG, this.getiLineColor());
		iaLineEnds[2] = this.prepareLine(0, 0, 0, this.getiHeight(), I_LINE_WIDTH_BIG, this.getiLineColor());
		iaLineEnds[3] = this.prepareLine(this.getiWidth(), 0, this.getiWidth(), this.getiHeight(),  I_LINE_WIDTH_BIG, this.getiLineColor());
		// lines for the block
		iaLineEnds[4] = this.prepareLine(this.getiWidth()-this.getiWidthActions(), this.getiHeightCondition(), this.getiWidth(), this.getiHeightCondition(),  I_LINE_WIDTH_THIN, this.getiLineColor());
		// The left edge of the body runs from the bottom of the condition to the bottom of the
		// element, inset by the 20 gap.
		iaLineEnds[5] = this.prepareLine(this.getiWidth()-this.getiWidthActions(), this.getiHeightCondition(), this.getiWidth()-this.getiWidthActions(), this.getiHeight(),  I_LINE_WIDTH_THIN, this.getiLineColor());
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
		// Children start below the condition, offset right by the gap and down by
		// iHeightCondition.
		iaSize = this.elActionElements.updateXYCoordinates(iLeftX + (this.getiWidth()-this.getiWidthActions()), iUpperY + this.getiHeightCondition());
		// The body height is at least I_HEIGHT_MIN (40), even with no children.
		if (iaSize[HVAL] < StructHloop.I_HEIGHT_MIN)
			this.setiHeightActions(StructHloop.I_HEIGHT_MIN);
		else
			this.setiHeightActions(iaSize[HVAL]);
		
		// The body width is at least I_WIDTH_ACTIONS_MIN (80).
		if (iaSize[WVAL] < StructHloop.I_WIDTH_ACTIONS_MIN)
			this.setiWidthActions(StructHloop.I_WIDTH_ACTIONS_MIN);
		else
			this.setiWidthActions(iaSize[WVAL]);
		// Height is recomputed from the values just set. For example, 40 plus 30 gives 70.
		this.setiHeight();
		this.setiWidth();
		// Eintragen in das Parameterarray
		iaSize[HVAL] = this.getiHeight();
		iaSize[WVAL] = this.getiWidth();
			
		return iaSize;
	}
	
	/**
	 * Height of the element.
	 */
	public void setiHeight() {
		this.iHeight = this.getiHeightActions() + this.getiHeightCondition();
	}

	
	public int getiHeight() {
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
	public void setiHeightCondition(int iHeightCondition) {
		this.iHeightCondition = iHeightCondition;
	}
	/**
	 * @return Gives the current height of the condition.
	 */
	public int getiHeightCondition() {
		return this.iHeightCondition;
	}

	/* (non-Javadoc)
	 * @see zaldaBex.StructElement#setiWidth()
	 */
	public void setiWidth() {
		this.setiWidthInternal(StructHloop.I_WIDTH_GAP + this.getiWidthActions());
	}

	/* (non-Javadoc)
	 * @see zaldaBex.StructElement#setiWidth(int)
	 */
	public void setiWidth(int iWidth) {
		// Can only widen. For example, actions 80 and parameter 130 give actions 110. The text is
		// pinned at (10,10) either way.
		if ((StructHloop.I_WIDTH_GAP + this.getiWidthActions()) < iWidth) {
			this.setiWidthActions(iWidth - StructHloop.I_WIDTH_GAP);
			this.setiWidth();
		}
		this.getIaTextCoords()[0][XVAL] = 10;
		this.getIaTextCoords()[0][YVAL] = 10;
	}

	/* (non-Javadoc)
	 * @see zaldaBex.StructElement#resetDims()
	 */
	public void resetDims() {
		int iTemp;
		
		iTemp = this.getTextWidth(this.getcCondition().getsDisplayString());
		// Text wider than 100 plus 20 sets the body to its text width minus 20. Otherwise the body
		// is 100 wide.
		if (100 < iTemp - StructHloop.I_WIDTH_GAP)
			this.setiWidthActions(this.getTextWidth(this.getcCondition().getsDisplayString())-StructHloop.I_WIDTH_GAP);
		else
			this.setiWidthActions(100);

		this.setiWidth();		
		// The children's dimensions are reset too.
		this.elActionElements.resetDims();
	}
	
	public void updateDisplayText() {
		this.updateText(0, this.getcCondition().getsDisplayString());
	}

	
	public void setiWidthActions(int iWidthActions) {
		this.iWidthActions = iWidthActions;
		// Passes the body width on to every child so the children fill the body.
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

	public String getsConditionText() {
		return this.sConditionText;
	}
	
	/* XML Processing */
	
	/**
	 * XML String to describe the hloop: its condition followed by the list of its child elements.
	 * @return XML String
	 */
	public String toXMLString() {
		String sReturnString="";
		
		// The order is condition first, then the children wrapped in a "children" tag.
		sReturnString = "<" + StructHloop.S_XML_ROOT + " ID=\"" + this.getiID() + "\">";
		sReturnString += this.getcCondition().toXMLString();
		//XML-List
		sReturnString += "<" + StructHloop.S_XML_CHILDLIST + ">";
		sReturnString += this.elActionElements.toXMLString();
		sReturnString += "</" + StructHloop.S_XML_CHILDLIST + ">";
		sReturnString += "</" + StructHloop.S_XML_ROOT + ">";
		return sReturnString;
	}
}
