package zaldaBex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RootElement extends StructElement {

	// array indexes of array iaPositionList
	public static final int I_POSLIST_ID = 0; // ID of Element
	public static final int I_POSLIST_X = 1; // x coordinate of Element
	public static final int I_POSLIST_Y = 2; // y coordinate of Element
	public static final int I_POSLIST_L = 3; // index of Element in alElements

	public static final int I_UPPER_LEFT_X = 10; // x coordinate of upper left corner of drawing area
	public static final int I_UPPER_LEFT_Y = 10; // y coordinate of upper left corner of drawing area

	/**
	 * Order defines the I_SYSTEMVAR_ indexes below; both must change together.
	 */
	public static final String[] SA_RESERVED_VARIABLENAMES = new String[] { "links", "rechts", "vorne", "hinten", "dir",
			"startx", "starty", "xpos", "ypos", "pasg", "pers" };

	public static final int I_SYSTEMVAR_LEFT = 0;
	public static final int I_SYSTEMVAR_RIGHT = 1;
	public static final int I_SYSTEMVAR_FRONT = 2;
	public static final int I_SYSTEMVAR_BACK = 3;
	public static final int I_SYSTEMVAR_DIR = 4;
	public static final int I_SYSTEMVAR_STARTX = 5;
	public static final int I_SYSTEMVAR_STARTY = 6;
	public static final int I_SYSTEMVAR_XPOS = 7;
	public static final int I_SYSTEMVAR_YPOS = 8;
	public static final int I_SYSTEMVAR_PASG = 9;
	public static final int I_SYSTEMVAR_PERS = 10;
	
	// Link to all Elements
	private ArrayList<StructElement> alElements = new ArrayList<StructElement>();
	private ArrayList<StructVariable> alVariables = new ArrayList<StructVariable>();
	private ArrayList<Condition> alCondition = new ArrayList<Condition>();
	private ArrayList<StructAction> alAction = new ArrayList<StructAction>();

	private int iNextElementID = 0;
	private int iNextVariableID = 0;
	private int iNextConditionID = 0;
	private int iNextActionID = 0;

	private int iActualPosition = 0;

	// X and Y coordinates of lower right corner of drawing area
	private int iXLowerRightPoint = 0;
	private int iYLowerRightPoint = 0;

	private ChildElementList elChildElements;

	private int[][] iaPositionList;

	private String sProjectName = "";

	private CalculatorEngine calculator;
	
	private boolean bMustSave = false;

	public RootElement(String sProjectName) {
		super();
		setcElementType(StructElement.C_TYPE_ROOT);
		elChildElements = new ChildElementList(this);
		setsProjectName(sProjectName);
		calculator = new CalculatorEngine(getAlVariables());

		createSystemVariables();
	}

	/**
	 * Called from the constructor, so the reserved names get variable IDs 0 to 10 in list order.
	 */
	public void createSystemVariables() {

		for (int i = 0; i < SA_RESERVED_VARIABLENAMES.length; i++) {
			addVariable(new StructInteger(SA_RESERVED_VARIABLENAMES[i], this, this));
		}

	}

	/**
	 * checks if all Elements were configured 
	 * @return true if alle Elements were configured
	 */
	public boolean checkIfElementsConfigured() {
		// True for an empty element list; one unconfigured element is enough for false.
		for (int i = 0; i < alElements.size(); i++) {
			if (alElements.get(i).isbValuesSet() == false)
				return false;
		}
		return true;
	}

	/**
	 * updates the values of the system variables. The index of each variable in iaSystemVars is defined by the I_SYSTEMVAR... vars.
	 * @param iaSystemVars
	 */
	public void updateSystemVariables(int[] iaSystemVars) {
		// Input whose length differs from the reserved name list is ignored silently. Index i must
		// follow the I_SYSTEMVAR_ constants, which mirror the order of SA_RESERVED_VARIABLENAMES.
		if (iaSystemVars.length == SA_RESERVED_VARIABLENAMES.length) {
			for (int i = 0; i < iaSystemVars.length; i++) {
				getVariableByName(SA_RESERVED_VARIABLENAMES[i]).setIntegerValue(iaSystemVars[i]);

			}
		}
	}

	/**
	 * Appends all direct child elements of this root element to the given list.
	 */
	@Override
	public void appendSubElementArrayList(ArrayList<StructElement> alElementList) {
		StructElement seCurrentElement;
		elChildElements.resetElementReader();
		seCurrentElement = elChildElements.getNextElement();

		while (seCurrentElement != null) {
			alElementList.add(seCurrentElement);

			seCurrentElement = elChildElements.getNextElement();
		}
	}

	/**
	 * refreshes the variables for mulitpliable action (StructAction);  
	 */

	public void updateActionVariableList(StructAction saAction, String sCalculationTerm, String sDeclaredVariable) {
		saAction.resetVlUsedVariables();
		ArrayList<String> alVariables = calculator.getAllVariables(sCalculationTerm);
		for (int i = 0; i < alVariables.size(); i++) {
			saAction.getVlUsedVariables().addNewVariable(getVariableByName(alVariables.get(i)));
		}
		if (sDeclaredVariable != null) {
			saAction.getVlUsedVariables().addNewVariable(getVariableByName(sDeclaredVariable));
		}
	}

	/**
	 * same as updateActionVariableList but for conditions
	 */

	public void updateConditionVariableList(Condition cCondition, String sConditionTerm) {
		cCondition.resetVlUsedVariables();
		ArrayList<String> alVariables = calculator.getAllVariables(sConditionTerm);
		for (int i = 0; i < alVariables.size(); i++) {
			cCondition.getVlUsedVariables().addNewVariable(cCondition.getSeRoot().getVariableByName(alVariables.get(i)));
		}
	}

	/**
	 * gets a unused name for a Variable to be used in a loop - starts counting with 0, if its in use
	 * the next var will ne increased by one (i1,i2,i3 ...)
	 * 
	 * @return
	 */
	public String getNextCounterVariableName() {
		// With no variables at all, the first counter name is "i0".
		if (alVariables.size() == 0) {
			return "i0";
		} else {

			// the first name that no variable has yet
			for (int iCount = 0; iCount <= 10000; iCount++) {
				if (getVariableByName("i" + String.valueOf(iCount)) == null) {
					return "i" + String.valueOf(iCount);
				}
			}
		}
		return "NoPropperNameFound";
	}

	/**
	 * deletes a element from the project tree.
	 * 
	 * @param seToDelete Element to be deleted
	 * @return if there were errors return the varable name, which is the problem, else an ampty string
	 */
	public String deleteElement(StructElement seToDelete) {
		// Returns "" here too, as on success, but nothing is deleted.
		if (alElements.size() < 2) // must be one element atleast
			return "";

		if (seToDelete.getColumnInParentElement() == elChildElements && elChildElements.getSize() < 2) // if only one in
																										// level - not
																										// allowed to
																										// delete
			return "";

		ArrayList<StructElement> alElementsToDelete = new ArrayList<StructElement>();

		// all elements, which should be deleted are in here

		alElementsToDelete.add(seToDelete);

		// The element itself is added first, then its descendants, so the whole subtree is treated
		// as deleted.
		seToDelete.appendSubElementArrayList(alElementsToDelete);

		
		Hashtable <String,StructVariable> hstDeclaredVariables = new Hashtable<String,StructVariable>();

		seToDelete.appendDeclaredVariableHash(hstDeclaredVariables);

		// if a declared variable is still needed by a remaining element, nothing is
		// deleted and the name of that variable is returned

		// create a list of needed variables

		Hashtable<String, StructVariable> hstNeededVariables = new Hashtable<String, StructVariable>();

		for (int i = 0; i < alElements.size(); i++) {

			if (!alElementsToDelete.contains(alElements.get(i))) { // only elements, which should not be deleted are used
																	// to check
				// for needed Vars
				alElements.get(i).resetVariableReader();
				StructVariable sCurrentVariable = alElements.get(i).getNextVariable();

				while (sCurrentVariable != null) {
					if (!hstNeededVariables.containsKey(sCurrentVariable.getsName())){
								
							hstNeededVariables.put(sCurrentVariable.getsName(), sCurrentVariable);
					}
					sCurrentVariable = alElements.get(i).getNextVariable();
				}
			}
		}

		
		Enumeration <String> eDeclaredVariables = hstDeclaredVariables.keys();
	
		
		// Hashtable key order is not defined, so when several declared variables are still needed,
		// any one of them may be returned.
		while (eDeclaredVariables.hasMoreElements()) {
		
			String sCurrentVariable = eDeclaredVariables.nextElement();
			
			if (hstNeededVariables.containsKey(sCurrentVariable)){
				return sCurrentVariable;
			}
			
		}
	
		
		// all variables can be deleted


		// delete Elements from element list

		for (int i = 0; i < alElementsToDelete.size(); i++) {
			alElements.remove(alElementsToDelete.get(i));
		}
		
		// Elements are taken out of alElements before being detached from the parent. After that,
		// the layout and the position list are rebuilt, so clicks never hit removed elements.
		seToDelete.deleteFromParent();
		
		Enumeration<StructVariable> variableEnum = hstDeclaredVariables.elements();
		while (variableEnum.hasMoreElements()) {
			alVariables.remove(variableEnum.nextElement());
		}
			minimizeAllElementWidthValues(); // for redraw
		updateIaPositionList();
		
		setbMustSave(true);
		
		return "";
	}

	/**
	 * minimizes the width of all elements and recalculates the coordinates
	 */

	public void minimizeAllElementWidthValues() {
		for (int i = 0; i < alElements.size(); i++) {
			alElements.get(i).minimzeWidth();
		}
		updateXYCoordinates();
	}

	/**
	 * returns a element with the given ID - searches through the array of elements
	 * in this root element
	 * 
	 * @param ID id of element for search
	 * @return element with ID or null
	 */

	public StructElement getElementByID(int ID) {
		for (int i = 0; i < alElements.size(); i++) {
			if (alElements.get(i).getiID() == ID)
				return alElements.get(i);
		}
		return null;
	}

	/**
	 * same as getElementByID, only for variables
	 * 
	 */

	public StructVariable getVariableByID(int iID) {
		for (int i = 0; i < alVariables.size(); i++) {
			if (alVariables.get(i).getiID() == iID) {
				return alVariables.get(i);
			}
		}

		return null;
	}

	public StructVariable getVariableByName(String sVariable) {
		for (int i = 0; i < alVariables.size(); i++) {
			if (alVariables.get(i).getsName().equals(sVariable)) {
				return alVariables.get(i);
			}
		}

		return null;
	}

	/**
	 * same as getElementByID, only for actions
	 * 
	 */
	public StructAction getActionByID(int iID) {
		for (int i = 0; i < alAction.size(); i++) {
			if (alAction.get(i).getiID() == iID) {
				return alAction.get(i);
			}
		}

		return null;
	}

	/**
	 * Gets next Element. This function is used when all Elements should be browsed
	 * through Remember: use resetElementReader to get first elemnt - does not reset
	 * a element itself
	 * 
	 * @return next element
	 */
	public StructElement getNextElement() {
		if (iActualPosition == alElements.size())
			return null;

		return alElements.get(iActualPosition++);

	}

	/**
	 * Updates X and Y coordinates of all elements in AL.
	 * Sets also the x and en coordinates of the lower right 
	 * coord. of the current elements in element tree.
	 * Aslo position list is updated.
	 * 
	 * Call after creating and before drawing
	 */
	public void updateXYCoordinates() {
		resetDims();
		setiXCoord(I_UPPER_LEFT_X);
		setiYCoord(I_UPPER_LEFT_Y);

		// Arguments go Y first, then X. The result holds height at [0] and width at [1].
		int[] iaSize = elChildElements.updateXYCoordinates(I_UPPER_LEFT_Y, I_UPPER_LEFT_X);

		setiHeight(iaSize[HVAL]);
		setiWidth(iaSize[WVAL]);

		// The lower right point is the size plus the fixed upper left offset, e.g. width 200 gives
		// x = 210.
		setiXLowerRightPoint(iaSize[WVAL] + I_UPPER_LEFT_X);
		setiYLowerRightPoint(iaSize[HVAL] + I_UPPER_LEFT_Y);

		// Rebuilt last, because it reads the coordinates just computed.
		updateIaPositionList();

	}

	/**
	 * Gets size of actual AL (number of elements)
	 * 
	 * @return size
	 */
	public int getSize() {
		return alElements.size();
	}

	/**
	 * Resets all elements. Use if program should be re-run
	 */
	public void resetElements() {
		for (int i = 0; i < alElements.size(); i++) {
			alElements.get(i).resetValues();
		}
	}

	public void resetElementReader() {
		iActualPosition = 0;
	}

	/**
	 * adds a element to the root element list and assigns the next element ID to it
	 * 
	 * @param sElement element to add
	 */

	public void addElement(StructElement sElement) {
		sElement.setiID(iNextElementID++);
		alElements.add(sElement);
		
		setbMustSave(true);

		// Keeps the list capacity equal to its size after each add.
		alElements.trimToSize();

	}

	/**
	 * adds a variable to the root element list. if am given variable would
	 * overwritten, than nothing will happen. Can be Checked with private ArrayList
	 * alVariables
	 * 
	 * @param sVariable variable to add
	 */

	public void addVariable(StructVariable sVariable) {
		// A null or empty name is never stored, but the ID counter still advances. The duplicate
		// check compares object identity, so a different object with the same name is still added.
		boolean bOKToAdd = sVariable.getsName() != null && !sVariable.getsName().equals("");

		sVariable.setiID(iNextVariableID++);

		// check, if elmnt was already added
		for (int i = 0; i < alVariables.size(); i++) {

			if (alVariables.get(i) == sVariable) {
				bOKToAdd = false;
				break;
			}
		}
		if (bOKToAdd)
			alVariables.add(sVariable);
	}

	public void addCondition(Condition cCondtition) {
		cCondtition.setiID(iNextConditionID++);
		alCondition.add(cCondtition);
	}

	public void addAction(StructAction saAction) {
		saAction.setiID(iNextActionID++);
		alAction.add(saAction);
	}

	public void addChildElement(StructElement sElement) {
		elChildElements.addElement(sElement);
	}

	public void setAlElements(ArrayList<StructElement> alElements) {
		this.alElements = alElements;
	}

	public ArrayList<StructElement> getAlElements() {
		return alElements;

	}

	public void setiXLowerRightPoint(int iXLowerRightPoint) {
		this.iXLowerRightPoint = iXLowerRightPoint;
	}

	public int getiXLowerRightPoint() {
		return iXLowerRightPoint;
	}

	public void setiYLowerRightPoint(int iYLowerRightPoint) {
		this.iYLowerRightPoint = iYLowerRightPoint;
	}

	public int getiYLowerRightPoint() {
		return iYLowerRightPoint;
	}

	@Override
	public void resetDims() {
		// The width is reset to 100 before the children are measured again.
		setiWidth(I_WIDTH_MIN);
		elChildElements.resetDims();

	}

	public void setElChildElements(ChildElementList elChildElements) {
		this.elChildElements = elChildElements;
	}

	public ChildElementList getElChildElements() {
		return elChildElements;
	}

	// fills or refills the 2-Dimensional array with positions: ID, x-pos, y-pos, position index in array  

	public void updateIaPositionList() {
		iaPositionList = new int[alElements.size()][4];

		for (int i = 0; i < alElements.size(); i++) {
			iaPositionList[i][I_POSLIST_ID] = alElements.get(i).getiID();

			iaPositionList[i][I_POSLIST_X] = alElements.get(i).getSensitiveXCoord();
			iaPositionList[i][I_POSLIST_Y] = alElements.get(i).getSensitiveYCoord();

			iaPositionList[i][I_POSLIST_L] = i;

		}

	}

	/**
	 * Finds the element whose sensitive corner lies nearest above and to the left of the click (or
	 * on it). Returns null if no element lies at or above and left of the point.
	 */
	public StructElement getElementByPosition(int iXPos, int iYPos) {

		int iCurrentDistanceX;
		int iCurrentDistanceY;
		int iCurrentListPos;
		int iCurrentYPos;

		// Start distances are larger than any difference inside the drawing area, so the first
		// candidate always wins.
		iCurrentDistanceX = getiXLowerRightPoint() + 100;
		iCurrentDistanceY = getiYLowerRightPoint() + 100;
		iCurrentListPos = -1;
		iCurrentYPos = -1;

		int iDiff;

		// search nearest y-position of elements under click point

		for (int i = 0; i < iaPositionList.length; i++) {
			iDiff = iYPos - iaPositionList[i][I_POSLIST_Y];
			if (iDiff >= 0) { // within or under click point
				if (iDiff < iCurrentDistanceY) {
					iCurrentDistanceY = iDiff;
					iCurrentYPos = iaPositionList[i][I_POSLIST_Y];
				}
			}
		}

		iCurrentDistanceX = getiXLowerRightPoint() + 100;
		iCurrentListPos = -1;

		// Second pass: only elements on exactly that row count; the nearest one at or left of the
		// click wins.
		for (int i = 0; i < iaPositionList.length; i++) {
			if (iCurrentYPos == iaPositionList[i][I_POSLIST_Y]) {

				iDiff = iXPos - iaPositionList[i][I_POSLIST_X];
				if (iDiff >= 0) { // within or under click point

					if (iDiff < iCurrentDistanceX) {

						iCurrentDistanceX = iDiff;
						iCurrentListPos = i;
					}
				}
			}
		}

		if (iCurrentListPos == -1) {
			return null;

		} else {
			// The stored list index maps the position row back into alElements. This holds only
			// while iaPositionList was rebuilt after the last change to alElements.
			return (alElements.get(iaPositionList[iCurrentListPos][I_POSLIST_L]));
		}

	}

	public void setAllColors(int iColor) {
		for (int i = 0; i < alElements.size(); i++) {
			alElements.get(i).setiLineColor(iColor);
		}
	}

	public int[][] getIaPositionList() {
		return iaPositionList;
	}

	public void setAlVariables(ArrayList<StructVariable> alVariables) {
		this.alVariables = alVariables;
	}

	public ArrayList<StructVariable> getAlVariables() {
		return alVariables;
	}

	public void setAlCondition(ArrayList<Condition> alCondition) {
		this.alCondition = alCondition;
	}

	public ArrayList<Condition> getAlCondition() {
		return alCondition;
	}

	public void setiNextConditionID(int iNextConditionID) {
		this.iNextConditionID = iNextConditionID;
	}

	public int getiNextConditionID() {
		return iNextConditionID;
	}

	public void setiNextActionID(int iNextActionID) {
		this.iNextActionID = iNextActionID;
	}

	public int getiNextActionID() {
		return iNextActionID;
	}

	public void setAlAction(ArrayList<StructAction> alAction) {
		this.alAction = alAction;
	}

	public ArrayList<StructAction> getAlAction() {
		return alAction;
	}

	/**
	 * Each pair is applied in turn, so "&" must stay first: if it came later, the ampersands of
	 * the entities already inserted would be escaped again (e.g. "<" would end as "&amp;lt;"). The
	 * ++i in the body plus the loop's i++ moves on by one whole pair per pass.
	 */
	public String formatXMLString(String sXMLString) {

		for (int i = 0; i < S_XML_REPLACEMENTS.length; i++) {
			sXMLString = sXMLString.replace(S_XML_REPLACEMENTS[i], S_XML_REPLACEMENTS[++i]);

		}
		return sXMLString;
	}

	// pairs: 1. Zeichen ist das zu ersetzende, 2. ist der Ersatz
	public final static String[] S_XML_REPLACEMENTS = { "&", "&amp;", "<", "&lt;", ">", "&gt;", "'", "&apos;", "\"", "&quot;" };

	// XML constants ...
	public final static String S_XML_ROOT = "structomatism";
	public final static String S_XML_ATTR_VERSION = "verision";

	public final static String S_XML_CHILDLIST = "children";

	public final static String S_XML_NAME = "name";

	public void setsProjectName(String sProjectName) {
		this.sProjectName = sProjectName;
	}

	public String getsProjectName() {
		return sProjectName;
	}

	@Override
	public String toXMLString() {

		String sReturnString = "";

		sReturnString = "<" + S_XML_ROOT + " " + S_XML_ATTR_VERSION + "=\"" + StructomatDesktop.S_VERSION + "\">";

		sReturnString = sReturnString + "<" + S_XML_NAME + ">";
		sReturnString = sReturnString + formatXMLString(getsProjectName());
		sReturnString = sReturnString + "</" + S_XML_NAME + ">";

		// --------------- Start ChildElementlist------------------------------------------

		sReturnString = sReturnString + "<" + S_XML_CHILDLIST + ">";

		sReturnString = sReturnString + getElChildElements().toXMLString();

		sReturnString = sReturnString + "</" + S_XML_CHILDLIST + ">";

		// --------------- Ende ChildElementlist------------------------------------------

		sReturnString = sReturnString + "</" + S_XML_ROOT + ">";

		return sReturnString;
	}

	public void setbMustSave(boolean bMustSave) {
		this.bMustSave = bMustSave;
	}

	public boolean isbMustSave() {
		return bMustSave;
	}
}
