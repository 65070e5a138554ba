package zaldaBex;

import java.util.ArrayList;
import java.util.Hashtable;

public class StructElement {
	private static final int I_READ_STEP_ACTION = 0;
	private static final int I_READ_STEP_CONDITION = 1;
	private static final int I_READ_STEP_LOOP = 2;
	
	public static final int I_NOT_FOUND = -1;
	public static final int I_LINE_WIDTH_BIG = 3;
	public static final int I_LINE_WIDTH_THIN = 1;
	public static final int I_LINE_COLOR_BLACK = 0;
	public static final int I_LINE_COLOR_RED = 0xff0000;
	public static final char C_CHILDLIST_TYPE_TRUE = 'T';
	public static final char C_CHILDLIST_TYPE_FALSE = 'F';
	public static final char C_CHILDLIST_TYPE_DEFAULT = 'D';
	public static final char C_TYPE_NOT_DEF = 'N';
	public static final char C_TYPE_CONDITION = 'C';
	public static final char C_TYPE_HEAD_LOOP = 'H';
	public static final char C_TYPE_FOOT_LOOP = 'F';
	public static final char C_TYPE_COUNT_LOOP = 'Z';
	public static final char C_TYPE_SEQUENCE = 'S';
	public static final char C_TYPE_ROOT = 'R';
	
	public static final int I_HEIGHT_DELTA = 10;
	public static final int I_TEXT_UPPER_GAP = 5;
	public static final int I_TEXT_RIGHT_GAP = 10;
	private static final int I_HEIGHT_MIN = 40;
	public static final int I_WIDTH_MIN = 100;
	
	public static final int HVAL = 0;
	public static final int WVAL = 1;
	public static final int XVAL = 0;
	public static final int YVAL = 1;
	public static final int HVAL_TEXT = 2;
	public static final int WVAL_TEXT = 3;
	
	public static final int SXVAL = 0;
	public static final int SYVAL = 1;
	public static final int EXVAL = 2;
	public static final int EYVAL = 3;
	public static final int LSVAL = 4;  //line stoke
	public static final int LCVAL = 5;  //line color
	
	
	/** Prefix für die Fehlermeldung des Löschens*/
	public static final String S_DELETE_OK = "OK";
	public static final String S_DELETE_PREF_ERROR = "ERROR#";
	public static final String S_DELETE_PREF_WARNING = "WARNING#"; //Nur ein Hinweis.
	
	public static final String S_XML_ATTR_ID = "ID";
	
	//dims
	private int iHeight = I_HEIGHT_MIN;
	private int iWidth = I_WIDTH_MIN;
	private int iWidthMin  = I_WIDTH_MIN;
	private int iXCoord = 0; //global left upper corner
	private int iYCoord = 0; //global left upper corner
	private int iID = 0;

	private RootElement seRoot; //null == it is the root
	private StructElement seParentElement; //null == it is the root
	private int iLineColor = 0;
	private char cElementType = C_TYPE_NOT_DEF;
	
	private String[] saText;
	private int[][] iaTextCoords;
	private String sFont = "Courier New";
	private int iFontSize = 12;
	private int iFontHeight = 12; //single predefined font
	private int iFontWidth = 8;
	
	private Condition cCondition = null; //only in conditions and loops
	private boolean bValuesSet = false;
	
	private StructAction saAction = null;
	
	private LoopContainer lcLoop;

	private int iReadStep = I_READ_STEP_ACTION; //for variable reader
	
	
	/**
	 * Sets updated x-/y-Coords and returns the current size. So parents are
	 * able to update their dimensions too.
	 * @param iLeftX
	 * @param iUpperY
	 * @return iNewSize[0] = updated height; iNewSize[1] = updated width;
	 */
	
	public int[] updateXYCoordinates(int iLeftX, int iUpperY){
		// Only the position is stored here. The size is returned as it is, because parents
		// recompute their own size and the child's is expected to be current already.
		int[] iaSize = new int[2];
		setiXCoord(iLeftX);
		setiYCoord(iUpperY);
		//what-ever changed, the parent will update himself, so the new size
		//should be already there.
		iaSize[HVAL] = getiHeight();
		iaSize[WVAL] = getiWidth();
		return iaSize;
	}
	
	/**
	 * Returns the coordinates for the line ends to draw the border.
	 * Not for painting the text or the interior.
	 * iaLineEnds[line][start_coords, end_coords, stroke, color] 
	 * @return
	 */
	
	public int[][] getLineEnds(){
		// Holds four border lines (top, bottom, left, right), each in the six-slot layout of
		// prepareLine. Offsets are relative to the element's upper left corner.
		int[][] iaLineEnds = new int[4][6];
		//Top XY_start->XY_end
		iaLineEnds[0] = prepareLine(0, 0, getiWidth(), 0, I_LINE_WIDTH_BIG, getiLineColor());
		//Bottom XY_start->XY_end
		iaLineEnds[1] = prepareLine(0, getiHeight(), getiWidth(), getiHeight(), I_LINE_WIDTH_BIG, getiLineColor());
		//Left XY_start->XY_end
		iaLineEnds[2] = prepareLine(0, 0, 0, getiHeight(), I_LINE_WIDTH_BIG, getiLineColor());
		//Right XY_start->XY_end
		iaLineEnds[3] = prepareLine(getiWidth(), 0, getiWidth(), getiHeight(), I_LINE_WIDTH_BIG, getiLineColor());
		return iaLineEnds;
	}
	
	/**
	 * Turns element-relative offsets into global coordinates. For an element at (50, 20), the
	 * offset (100, 0) becomes (150, 20). Stroke and colour are copied through unchanged.
	 */
	public int[] prepareLine(int iSXval, int iSYval, int iEXval, int iEYval, int iLSval, int iLCval){
		int[] iaLine = new int[6];
		iaLine[SXVAL] = getiXCoord() + iSXval;
		iaLine[SYVAL] = getiYCoord() + iSYval;
		iaLine[EXVAL] = getiXCoord() + iEXval;
		iaLine[EYVAL] = getiYCoord() + iEYval;
		iaLine[LSVAL] = iLSval;
		iaLine[LCVAL] = iLCval;
		return iaLine;
	}
	
	/**
	 * Adds the xs and ys of the global-coordinates and the given text coordinate of the element
	 * and returns them as array.
	 * @param iTextPos
	 * @return iaGlobalCoords[XVAL] = x, iaGlobalCoords[YVAL] = y;
	 */
	public int[] getGlobalXYCoordinate(int iTextPos){
		//base
		int[] iaGlobalCoords = new int[2];
		//calculate values
		iaGlobalCoords[XVAL] = getIaTextCoords()[iTextPos][XVAL] + getiXCoord();
		//Y: text offset plus element position plus the font width as line offset
		iaGlobalCoords[YVAL] = getIaTextCoords()[iTextPos][YVAL] + getiYCoord() + getiFontWidth();
		return iaGlobalCoords;
	}
	
	/**
	 * Must run before addNewText or updateText, which index into these arrays. Each row holds x,
	 * y, height and width.
	 */
	public void prepareTextContainer(int iSize){
		setSaText(new String[iSize]);
		setIaTextCoords(new int[iSize][4]);
	}
	
	/**
	 * Adds new element to internal text- and text-coordinate-table. Represented as:
	 * iaTextCoords[] = { x-coordinate, y-coord, heights, widht}
	 * @param iTextPos
	 * @param saText
	 * @param iXCoord
	 * @param iYCoord
	 */
	public void addNewText(int iTextPos, String saText, int iXCoord, int iYCoord){
		//fill coord-table
		getIaTextCoords()[iTextPos][XVAL] = iXCoord;
		getIaTextCoords()[iTextPos][YVAL] = iYCoord;
		getIaTextCoords()[iTextPos][HVAL_TEXT] = getiFontHeight();
		// The width is char-spaced, so 12 characters at font width 8 give 96.
		getIaTextCoords()[iTextPos][WVAL_TEXT] = saText.length() * getiFontWidth();
		//add text
		getSaText()[iTextPos] = saText;
	}
	
	/**
	 * Replaces one element in the internal text- and coordinate-table, so it
	 * can be reset to default.
	 * @param iTextPos
	 * @param saText
	 */
	public void updateText(int iTextPos, String saText){
		//add text
		getSaText()[iTextPos] = saText;
		//char spaced width
		//for pos 0: set widthMin
		if (iTextPos == 0){
			setiWidthMin(getTextWidth(saText));
		}
		//the pos[width] must be set
		getIaTextCoords()[iTextPos][WVAL_TEXT] = getTextWidth(saText);
	}
	
	/**
	 * Returns the char-spaced width of the string.
	 * @param saText
	 * @return
	 */
	public int getTextWidth(String saText){
		return saText.length() * getiFontWidth();
	}
	
	/**
	 * Looks if the current element is in the given list and returns it position.
	 * If not: return -1.
	 * @param ceCurrentList
	 * @return
	 */
	public int getPositionInParentList(ChildElementList ceCurrentList){
		// Matching is by identity, not equals. The list's shared reader is reset and advanced
		// here, so an iteration over the same list that is already in progress loses its position.
		int i = 0;
		StructElement seCurrentElement;
		ceCurrentList.resetElementReader();
		seCurrentElement = ceCurrentList.getNextElement();
		while (seCurrentElement != null){
			if (seCurrentElement == this){
				return i;
			}
			i++;
			seCurrentElement = ceCurrentList.getNextElement();
		}
		//returns -1, if not found
		return I_NOT_FOUND;
	}
	
	/**
	 * Returns the element to execute after this one, or null at the end of the program.
	 * @param calculator
	 * @return
	 */
	public StructElement getNextElement(CalculatorEngine calculator){
		//Search for children
		ChildElementList parentList = getColumnInParentElement();
		//Get the position in this list. 
		int iPos = getPositionInParentList(parentList);
		//If position is I_NOT_FOUND or in the end of the list: get next element of parents or the list...
		if (iPos >= parentList.getSize()-1){
			//End of the root list: the program ends.
			if (seParentElement.getcElementType() == C_TYPE_ROOT){
				return null;
			} else if (seParentElement.getcElementType() == C_TYPE_HEAD_LOOP){
				// Returning the head loop makes it test its condition again before the body
				// repeats.
				return seParentElement;
			} else if (seParentElement.getcElementType() == C_TYPE_CONDITION){
				// After the last element of a branch, execution continues with whatever follows
				// the whole condition.
				return seParentElement.getNextElement(calculator);
			} else if (seParentElement.getcElementType() == C_TYPE_COUNT_LOOP){
				((StructCloop)seParentElement).nextStepCount();
				return seParentElement;
			}else if (seParentElement.getcElementType() == C_TYPE_FOOT_LOOP){
				// The foot loop decides on its next activation whether to repeat the body or
				// leave.
				return seParentElement;
			} else {
				return seParentElement.getNextElement(calculator);
			}
		} else {
			//[Else]: If a new element was found: get the new command and return it (as well)
			iPos++;
			// Otherwise the sibling right after this element runs next.
			return parentList.getElement(iPos);
		}
	}
		
	/**
	 * Returns the child list of the parent element, which contains this element.
	 * E.g.: if the parent is a condition: its true- or false-list
	 * [else]  the action list of a loop or the child list of the root
	 * @return
	 */
	public ChildElementList getColumnInParentElement(){
		// Search is by identity. For a condition the true list is searched before the false list.
		// Returns null if this element is in none of the parent's lists, or if the parent type is
		// not handled here.
		StructElement seCurrentElement;
		switch (seParentElement.getcElementType()){
		case StructElement.C_TYPE_CONDITION:
			StructCondition seCurrentCondition = (StructCondition)seParentElement;
			//tells true and false child elements;
			//If in trueList: return trueList
			seCurrentCondition.getElTrueElements().resetElementReader();
			seCurrentElement = seCurrentCondition.getElTrueElements().getNextElement();
			while (seCurrentElement != null){
				if (seCurrentElement == this){
					return seCurrentCondition.getElTrueElements();
				}
				seCurrentElement = seCurrentCondition.getElTrueElements().getNextElement();
			}
			//else: search in falses
			seCurrentCondition.getElFalseElements().resetElementReader();
			seCurrentElement = seCurrentCondition.getElFalseElements().getNextElement();
			while (seCurrentElement != null){
				if (seCurrentElement == this){
					return seCurrentCondition.getElFalseElements();
				}
				seCurrentElement = seCurrentCondition.getElFalseElements().getNextElement();
			}
			break;
			
		case StructElement.C_TYPE_FOOT_LOOP:
			StructFloop seCurrentFloop = (StructFloop)seParentElement;
			seCurrentFloop.getElActionElements().resetElementReader();
			seCurrentElement = seCurrentFloop.getElActionElements().getNextElement();
			while (seCurrentElement != null){
				if (seCurrentElement == this){
					return seCurrentFloop.getElActionElements();
				}
				seCurrentElement = seCurrentFloop.getElActionElements().getNextElement();
			}
			break;
			
		case StructElement.C_TYPE_HEAD_LOOP:
			StructHloop seCurrentHloop = (StructHloop)seParentElement;
			seCurrentHloop.getElActionElements().resetElementReader();
			seCurrentElement = seCurrentHloop.getElActionElements().getNextElement();
			while (seCurrentElement != null){
				if (seCurrentElement == this){
					return seCurrentHloop.getElActionElements();
				}
				seCurrentElement = seCurrentHloop.getElActionElements().getNextElement();
			}
			break;
		case StructElement.C_TYPE_ROOT:
			RootElement seCurrentRoot = (RootElement)seParentElement;
			seCurrentRoot.getElChildElements().resetElementReader();
			seCurrentElement = seCurrentRoot.getElChildElements().getNextElement();
			while (seCurrentElement != null){
				if (seCurrentElement == this){
					return seCurrentRoot.getElChildElements();
				}
				seCurrentElement = seCurrentRoot.getElChildElements().getNextElement();
			}
			break;
		case StructElement.C_TYPE_COUNT_LOOP:
			StructCloop seCurrentCloop = (StructCloop)seParentElement;
			seCurrentCloop.getElActionElements().resetElementReader();
			seCurrentElement = seCurrentCloop.getElActionElements().getNextElement();
			while (seCurrentElement != null){
				if (seCurrentElement == this){
					return seCurrentCloop.getElActionElements();
				}
				seCurrentElement = seCurrentCloop.getElActionElements().getNextElement();
			}
			break;
		default:
			//nothing
			break;
		}
		//nothing found
		return null;
	}

	/**
	 * Returns the updated global coordinates of the lower right point of this element.
	 * @return iLowerRightPoint[XVAL] = x-coordinate;
	 * iLowerRightPoint[YVAL] = y-coordinate; 
	 */
	public int[] getLowerRightPoint(){
		int[] iLowerRightPoint = new int[2];
		iLowerRightPoint[XVAL] = getiXCoord() + getUpdatedWidth();
		iLowerRightPoint[YVAL] = getiYCoord() + getUpdatedHeight();
		return iLowerRightPoint;
	}
	
	/**
	 * Returns [0] = h; [1] = w;
	 * @return
	 */
	public int[] getUpdatedSize(){
		int[] iSize = new int[2];
		iSize[HVAL] = getiHeight();
		iSize[WVAL] = getiWidth();
		return iSize;
	}
	
	/**
	 * No-op in the base class. Element types that declare variables override it to add them to the
	 * table.
	 */
	public void appendDeclaredVariableHash(Hashtable<String, StructVariable> htVariables){
		//Don't do anything.
		//Just empty for some children
	}
	
	/**
	 * No-op in the base class. Element types that use variables override it.
	 */
	public void appendUsedVariableHash(Hashtable<String, StructVariable> htVariables){
		//Don't do anything.
		//Just empty for some children
	}
	
	/**
	 * Resets the readers of action and condition as well as the step, so getNextVariable starts
	 * again at the action.
	 */
	public void resetVariableReader(){
		if (getcCondition() != null){
			getcCondition().resetReader();
		}
		if (getSaAction() != null){
			getSaAction().resetReader();
		}
		iReadStep = I_READ_STEP_ACTION; //for variable reader
	}

	/**
	 * Returns the next used variable, reading the action, then the condition, then the loop step.
	 * Returns null, when all three steps are exhausted.
	 */
	public StructVariable getNextVariable() {
		StructVariable sCurrentVariable = null;
		switch (iReadStep){
		case I_READ_STEP_ACTION:
			//Action
			if (getSaAction() != null){ 
				sCurrentVariable = getSaAction().getNextUsedVariable();
				if (sCurrentVariable != null){
					return sCurrentVariable;
				} else {
					iReadStep++;
				}
			} else {
				iReadStep++;
			}
			break;
		case I_READ_STEP_CONDITION:
			//[else] maybe Condition
			if (getcCondition() != null){
				sCurrentVariable = getcCondition().getNextUsedVariable();
				if (sCurrentVariable != null){
					return sCurrentVariable;
				} else {
					iReadStep++;
				}
			} else {
				iReadStep++;
			}
			break;
		case I_READ_STEP_LOOP:
			//[else] maybe Loop, whose step is read once
			iReadStep++;
			if (getLcLoop() != null){
				sCurrentVariable = getLcLoop().getSvStepwidth();
				if (sCurrentVariable != null){
					return sCurrentVariable;
				}
			}
			break;
		default:
			//all three steps are read
			return null;
		}
		//nothing in this step: go on with the next one
		return getNextVariable();
	}
	
	/**
	 * An empty stub. Just copies elements to list, if a list is present
	 * @param alElementList
	 */
	public void appendSubElementArrayList(ArrayList<StructElement> alElementList){
		//just do nothing...
		//Can be for conditions and subs
	}

	/**
	 * Looks for the correct-typed container and deletes itself there
	 * @return
	 */
	public boolean deleteFromParent() {
		switch (seParentElement.getcElementType()){
		case StructElement.C_TYPE_CONDITION:
			StructCondition seCurrentCondition = (StructCondition)seParentElement;
			//Search in True
			if (!seCurrentCondition.getElTrueElements().deleteElement(this)){
				//If no hit in True, search in false-elements
				//return result of the false list (true or false)
				return seCurrentCondition.getElFalseElements().deleteElement(this);
			}
			return true;
		case StructElement.C_TYPE_FOOT_LOOP:
			StructFloop seCurrentFloop = (StructFloop)seParentElement;
			return seCurrentFloop.getElActionElements().deleteElement(this);
		case StructElement.C_TYPE_HEAD_LOOP:
			StructHloop seCurrentHloop = (StructHloop)seParentElement;
			return seCurrentHloop.getElActionElements().deleteElement(this);
		case StructElement.C_TYPE_ROOT:
			RootElement seCurrentRoot = (RootElement)seParentElement;
			return seCurrentRoot.getElChildElements().deleteElement(this);
		case StructElement.C_TYPE_COUNT_LOOP:
			StructCloop seCurrentCloop = (StructCloop)seParentElement;
			return seCurrentCloop.getElActionElements().deleteElement(this);
		default:
			//nothing
			break;
		}
		//nothing found
		return false;
	}
	
	/**
	 * Sets the initialized-values of declared values on false, except the children.
	 * The children will do this by themselves.
	 */
	public void resetValues(){
		//Counting-loop: reset initializer
		if (getLcLoop() != null
				&& getLcLoop().getSaAction() != null
				&& getLcLoop().getSaAction().getSeDeclaredVariable() != null){
			getLcLoop().getSaAction().getSeDeclaredVariable().setInitialized(false);
		}
		//Action: reset value, if on declared-var
		if (getSaAction() != null
				&& getSaAction().getSeDeclaredVariable() != null){
			getSaAction().getSeDeclaredVariable().setInitialized(false);
		}
	}
	
	/**Standard Methos the get the up to date version of the height; for the case the
	 * element turns into a over-sized parent in future.
	 * @return
	 */
	public int getUpdatedHeight(){
		return getiHeight();
	}
	
	/**Standard Methos the get the up to date version of the width; for the case the
	 * element turns into a over-sized parent in future.
	 * @return
	 */
	public int getUpdatedWidth(){
		return getiWidth();
	}
	
	/**Sets the height. If the value is to small, don't set it.
	 * @param iHeight
	 */
	public void setiHeight(int iHeight) {
		// The check is strict, so exactly 40 is rejected and the height stays unchanged.
		if (iHeight > I_HEIGHT_MIN){
			this.iHeight = iHeight;
		}
	}

	public int getiHeight() {
		return iHeight;
	}

	public void setiWidth(int iWidth) {
		// Unlike setiHeight, exactly 100 is accepted. Smaller values are ignored silently.
		if (iWidth >= I_WIDTH_MIN){
			this.iWidth = iWidth;
		}
	}
	
	/**
	 * Sets the width to the minimum.
	 */
	public void setiWidth() {
		// Uses the text-derived minimum, which can exceed I_WIDTH_MIN. minimzeWidth and resetDims
		// use the fixed 100 instead.
		iWidth = iWidthMin;
	}
	
	
	/**
	 * Sets the width to the minimum.
	 */
	public void minimzeWidth() {
		setiWidth(I_WIDTH_MIN);
	}
	
	/**
	 * Sets the width without checking the minimum.
	 * @param iWidth
	 */
	public void setiWidthInternal(int iWidth) {
		// Bypasses the 100 floor, so any width, including zero or negative, can be set.
		this.iWidth = iWidth;
	}
	
	public int getiWidth() {
		return iWidth;
	}

	public void setiXCoord(int iXCoord) {
		this.iXCoord = iXCoord;
	}

	public int getiXCoord() {
		return iXCoord;
	}

	/**Returns the x-coordinate, where the select-function of the element should
	 * start. The standard is the x-coordinate, although some elements make their
	 * sensations of selecting in some places faster. So they can useful use this
	 * method for getting the coord of this function.
	 * 
	 * @return
	 */
	public int getSensitiveXCoord(){
		return iXCoord;
	}
	
	public void setiYCoord(int iYCoord) {
		this.iYCoord = iYCoord;
	}

	public void setiXYCoord(int[] iaXYCoord) {
		iXCoord = iaXYCoord[XVAL];
		iYCoord = iaXYCoord[YVAL];
	}
	
	public int getiYCoord() {
		return iYCoord;
	}

	/**Returns the y-coordinate, where the select-function of the element should
	 * start. The standard is the y-coordinate, although some elements make their
	 * sensations of selecting in some places faster. So they can useful use this
	 * method for getting the coord of this function.
	 * 
	 * @return
	 */
	public int getSensitiveYCoord(){
		return iYCoord;
	}
	
	
	
	public void setiID(int iID) {
		this.iID = iID;
	}

	public int getiID() {
		return iID;
	}
	
	public void setSeParentElement(StructElement seParentElement) {
		this.seParentElement = seParentElement;
	}

	public StructElement getSeParentElement() {
		return seParentElement;
	}
	
	public void setcElementType(char cElementType) {
		this.cElementType = cElementType;
	}

	public char getcElementType() {
		return cElementType;
	}

	public void setSeRoot(RootElement seRoot) {
		this.seRoot = seRoot;
	}

	public RootElement getSeRoot() {
		return seRoot;
	}

	public void setiLineColor(int iLineColor) {
		this.iLineColor = iLineColor;
	}

	public int getiLineColor() {
		return iLineColor;
	}

	public void setSaText(String[] saText) {
		this.saText = saText;
	}

	public String[] getSaText() {
		return saText;
	}

	public void setsFont(String sFont) {
		this.sFont = sFont;
	}

	public String getsFont() {
		return sFont;
	}

	public void setiFontSize(int iFontSize) {
		this.iFontSize = iFontSize;
	}

	public int getiFontSize() {
		return iFontSize;
	}

	public void setIaTextCoords(int[][] iaTextCoords) {
		this.iaTextCoords = iaTextCoords;
	}
	
	public int[][] getIaTextCoords() {
		return iaTextCoords;
	}

	public void setiFontHeight(int iFontHeight) {
		this.iFontHeight = iFontHeight;
	}

	public int getiFontHeight() {
		return iFontHeight;
	}

	public void setiFontWidth(int iFontWidth) {
		this.iFontWidth = iFontWidth;
	}

	public int getiFontWidth() {
		return iFontWidth;
	}

	public void setcCondition(Condition cCondition) {
		this.cCondition = cCondition;
	}

	public Condition getcCondition() {
		return cCondition;
	}
	
	public void setSaAction(StructAction saAction) {
		this.saAction = saAction;
	}

	public StructAction getSaAction() {
		return saAction;
	}
	
	public void setLcLoop(LoopContainer lcLoop) {
		this.lcLoop = lcLoop;
	}

	public LoopContainer getLcLoop() {
		return lcLoop;
	}

	/**
	 * Sets the minimum width, if it is larger than the default minimum.
	 * @param iWidthMin
	 */
	public void setiWidthMin(int iWidthMin) {
		// Values up to and including 100 are ignored, so the minimum never drops below
		// I_WIDTH_MIN.
		if (iWidthMin > I_WIDTH_MIN){
			this.iWidthMin = iWidthMin;
		}
	}

	/**
	 * Sets the width back to the minimum.
	 */
	public void resetDims(){
		// Resets to the fixed default, not to the text-derived iWidthMin.
		iWidth = I_WIDTH_MIN;
	}
	
	
	/**
	 * Returns the minimum width.
	 * @return iWidthMin
	 */
	public int getiWidthMin() {
		return iWidthMin;
	}	
	
	/**
	 * Returns the XML-equivalent of this element.
	 * Empty one, if not overwritten.
	 * @return
	 */
	public String toXMLString() {
		// The base class contributes no XML. Subclasses override this.
		return "";
	}
	
	/**
	 * Adds the given element as a child in the correct list of
	 * this element. 
	 * @param cChildListType
	 * @param seChild
	 */
	public void addAsChild(char cChildListType, StructElement seChild) {
		// For a condition, any list type other than 'T' (including 'D') selects the false list.
		ChildElementList ceCurrentList = null;
		switch(this.getcElementType()){
		
		case StructElement.C_TYPE_ROOT:
			RootElement seCurrentRoot = (RootElement)this;
			ceCurrentList = seCurrentRoot.getElChildElements();
			break;
		
		case StructElement.C_TYPE_HEAD_LOOP:
			StructHloop seCurrentHloop = (StructHloop)this;
			ceCurrentList = seCurrentHloop.getElActionElements();
			break;
			
		case StructElement.C_TYPE_FOOT_LOOP:
			StructFloop seCurrentFloop = (StructFloop)this;
			ceCurrentList = seCurrentFloop.getElActionElements();
			break;
			
		case StructElement.C_TYPE_CONDITION:
			StructCondition seCurrentCondition = (StructCondition)this;
			if (cChildListType == StructElement.C_CHILDLIST_TYPE_TRUE){
				ceCurrentList = seCurrentCondition.getElTrueElements();
			}else{
				ceCurrentList = seCurrentCondition.getElFalseElements();
			}
			break;
			
		case StructElement.C_TYPE_COUNT_LOOP:
			StructCloop seCurrentCloop = (StructCloop)this;
			ceCurrentList = seCurrentCloop.getElActionElements();
			break;
		}
		ceCurrentList.addElement(seChild);
	}
	/**
	 * Stays I_NO_ACTION unless a sequence sets an action id during activation.
	 */
	private int iActionID = I_NO_ACTION;

	public static final int I_NO_ACTION = -2;

	/**
	 * Executes the specific action for every element.
	 * Also gives the next element for the execution-position (and more)
	 * warning: does return null, if the end is reached
	 * or an error occurs
	 * @return
	 */
	public StructElement activateCurrentElementAndGetNext(CalculatorEngine calculator){
		//Default for execution is w/o input
		setiActionID(I_NO_ACTION);
		//choose type of element and do activate....
		switch (getcElementType()){
		case StructElement.C_TYPE_CONDITION:
			StructCondition currentCondition = (StructCondition)this;
			//Action is calculation
			boolean bPath = currentCondition.execute(calculator);
			//Decision
			if (bPath){
				//true -> first element of TRUE-DO-LIST
				//Maybe the list is empty. Then: continue with stuff after the condition.
				if (currentCondition.getElTrueElements().getSize() > 0){
					return currentCondition.getElTrueElements().getElement(0);
				} else {
					return currentCondition.getNextElement(calculator);
				}
			} else {
				//false -> first element of FALSE-DO-LIST
				//Maybe the list is empty. Then: continue with stuff after the condition.
				if (currentCondition.getElFalseElements().getSize() > 0){
					return currentCondition.getElFalseElements().getElement(0);
				} else {
					return currentCondition.getNextElement(calculator);
				}
			}
		case StructElement.C_TYPE_FOOT_LOOP:
			StructFloop currentFloop = (StructFloop)this;
			//MUST CHECK FOR INFINITE LOOP!!
			//If there's no child... means infinite loop. So return and give message
			if (currentFloop.getElActionElements().getSize() < 1){
				calculator.setErroMessage("Endlosschleife!");
				return null;
			}
			//next
			boolean bFContinue = currentFloop.execute(calculator);
			if (bFContinue){
				return currentFloop.getElActionElements().getElement(0);
			} else {
				return currentFloop.getNextElement(calculator);
			}
		case StructElement.C_TYPE_HEAD_LOOP:
			StructHloop currentHloop = (StructHloop)this;
			//MUST CHECK FOR INFINITE LOOP!!
			//If there's NO child... means infinite loop. So return and give message
			if (currentHloop.getElActionElements().getSize() < 1){
				calculator.setErroMessage("Endlosschleife!");
				return null;
			}
			//next
			boolean bHContinue = currentHloop.execute(calculator);
			if (bHContinue){
				return currentHloop.getElActionElements().getElement(0);
			} else {
				return currentHloop.getNextElement(calculator);
			}			
			
		case StructElement.C_TYPE_COUNT_LOOP:
			StructCloop currentCloop = (StructCloop)this;
			//Check if in bounds.
			boolean bCContinue = currentCloop.execute(calculator);
			// An empty body is skipped even when the count is still in bounds, so the loop does
			// not spin without work.
			if (bCContinue && currentCloop.getElActionElements().getSize() > 0){
				//go through children
				return currentCloop.getElActionElements().getElement(0);
			} else {
				return currentCloop.getNextElement(calculator);
			}
			
		case StructElement.C_TYPE_ROOT:
			//Start of program!
			RootElement currentRoot = (RootElement)this;					
			// The first root child is returned directly. The program starts at its first top-level
			// element.
			return currentRoot.getElChildElements().getElement(0);
			
		case StructElement.C_TYPE_SEQUENCE:
			StructSequence currentSequence = (StructSequence)this;					
			// The id returned by the sequence is stored for the caller before moving to the next
			// element.
			setiActionID(currentSequence.execute(calculator));
			return this.getNextElement(calculator);
		}
		// Types not handled above, such as C_TYPE_NOT_DEF, end execution.
		return null;
	}
	
	public void setiActionID(int iActionID) {
		this.iActionID = iActionID;
	}

	public int getiActionID() {
		return iActionID;
	}

	public void setbValuesSet(boolean bValuesSet) {
		this.bValuesSet = bValuesSet;
	}

	public boolean isbValuesSet() {
		return bValuesSet;
	}

}
