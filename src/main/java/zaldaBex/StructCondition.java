/*
 * Models a two-branch condition block in a structure diagram: a Condition decides the branch, and
 * two ChildElementLists hold the elements of the true and false columns. execute hands evaluation
 * to the Condition, while the append methods walk the condition and both lists to collect
 * variables and nested elements. Layout runs through updateXYCoordinates, which places the true
 * column and then the false column beside it and derives the action height, branch widths and
 * total size that getLineEnds and the text positions read, so it must run before drawing.
 * toXMLString writes the condition and both lists as nested XML.
 */
package zaldaBex;

import java.util.ArrayList;
import java.util.Hashtable;

public class StructCondition extends StructElement{
	
	/**
	 * Serves both as the starting header height and as the floor for the action area height in
	 * updateXYCoordinates, even when a branch is shorter.
	 */
	public static final int I_HEIGHT_CONDITION_MIN = 40;
	/**
	 * Total height before the first layout; afterwards iHeight is recomputed as action height plus
	 * header height.
	 */
	private static final int I_HEIGHT_MIN = 40;
	/**
	 * Floor for each branch column's width, applied after layout and restored by resetDims, so an
	 * empty block is at least 100 wide.
	 */
	public static final int I_WIDTH_TRUE_FALSE_MIN = 50;
	
	//Textpositions
	public static final int I_TEXT_POS_CONDITION = 0;
	/**
	 * These indices select the three slots reserved by prepareTextContainer(3) in the constructor.
	 */
	public static final int I_TEXT_POS_TRUE = 1;
	public static final int I_TEXT_POS_FALSE = 2;

	/**
	 * Height of the area below the header that holds the branch columns; set in
	 * updateXYCoordinates to the taller branch, at least 40.
	 */
	private int iHeightActions = 0;
	
	private int iHeightCondition = I_HEIGHT_CONDITION_MIN;
	
	private int iWidthTrue = I_WIDTH_TRUE_FALSE_MIN;
	private int iWidthFalse = I_WIDTH_TRUE_FALSE_MIN;
	
	private int iHeight = I_HEIGHT_MIN;
	
	/**
	 * Created in the constructor; their widths follow iWidthTrue and iWidthFalse through the two
	 * width setters.
	 */
	private ChildElementList elTrueElements;
	private ChildElementList elFalseElements;

	private String sConditionText;
	private String sTrueText = "Wahr";
	private String sFalseText = "Falsch";
	
	public static final String S_XML_ROOT = "condition";
	public static final String S_XML_CHILDLIST_TRUE = "children_true";
	public static final String S_XML_CHILDLIST_FALSE = "children_false";
	
	/**
	 * The child lists are built before anything can call the width setters that forward to them,
	 * and the condition text is taken from the new Condition's display string before the three
	 * text slots are filled.
	 */
	public StructCondition( RootElement seRoot ){
		
		
		this.setSeRoot( seRoot );
		this.setcElementType( StructElement.C_TYPE_CONDITION );
		
		elFalseElements = new ChildElementList( this );
		elTrueElements = new ChildElementList( this );
		
		this.setcCondition( new Condition( seRoot, this ) );
		
		this.setsConditionText( getcCondition().getsDisplayString() );
		
		this.prepareTextContainer( 3 );
		
		this.addNewText( I_TEXT_POS_CONDITION, this.getsConditionText(), 10, 10 );
		this.addNewText( I_TEXT_POS_TRUE, this.getsTrueText(), 10, 10 );
		this.addNewText( I_TEXT_POS_FALSE, this.getsFalseText(), 10, 10 );
		
	} // Konstruktor
	
	/**
	 * Calculates the result of the embedded condition 
	 * @param calculator CalculatorEngine
	 * @return result of the condition
	 */	
	public boolean execute( CalculatorEngine calculator ){
		
		// Evaluation is wholly delegated; the child lists play no part in the result.
		return( getcCondition().execute( calculator ) );
		
	} // execute(CalculatorEngine)
	
	/**
	 * Adds all variables used in this condition and all child elements to the given Hashtable.
	 */
	@Override
	public void appendUsedVariableHash(Hashtable< String, StructVariable > htVariables) {
		
		StructElement seCurrentElement;
		
		// Walks the condition's own used-variable reader; when two variables share a name, the one
		// found first stays in the table.
		StructVariable svCurrentVariable = getcCondition().resetReaderAndGetFirstUsedVariable();
		
		while( svCurrentVariable != null ){
			if( !htVariables.containsKey( svCurrentVariable.getsName() ) ){
				htVariables.put( svCurrentVariable.getsName(), svCurrentVariable );
			}
			svCurrentVariable  = getcCondition().getNextUsedVariable();	
		}
		
		//Merge variables from true-elements
		getElTrueElements().resetElementReader();
		// Each list's reader is reset before walking it so iteration starts at its first child;
		// each child then adds its own variables recursively.
		seCurrentElement = getElTrueElements().getNextElement();
		while( seCurrentElement != null ){
			seCurrentElement.appendUsedVariableHash(htVariables);
			seCurrentElement = getElTrueElements().getNextElement();
		}
		
		//Merge variables from false-elements
		getElFalseElements().resetElementReader();
		seCurrentElement = getElFalseElements().getNextElement();
		while( seCurrentElement != null ){
			seCurrentElement.appendUsedVariableHash(htVariables);
			seCurrentElement = getElFalseElements().getNextElement();
		}
		
	} // appendUsedVariableHash()

	
	
	@Override
	public void appendDeclaredVariableHash(Hashtable< String, StructVariable > htVariables){
		
		// The condition contributes no declarations of its own; only the children of both branches
		// are asked.
		StructElement seCurrentElement;
		
		//Merge variables from true-elements
		getElTrueElements().resetElementReader();
		seCurrentElement = getElTrueElements().getNextElement();
		while( seCurrentElement != null ){
			seCurrentElement.appendDeclaredVariableHash(htVariables);
			seCurrentElement = getElTrueElements().getNextElement();
		}
		
		//Merge variables from false-elements
		getElFalseElements().resetElementReader();
		seCurrentElement = getElFalseElements().getNextElement();
		while( seCurrentElement != null ){
			seCurrentElement.appendDeclaredVariableHash(htVariables);
			seCurrentElement = getElFalseElements().getNextElement();
		}
		
		
	} // appendDeclaredVariableHash()
	
	/**
	 * All elements inside are added, true list first, then false list; each child is followed by
	 * the elements nested in it.
	 */
	@Override
	public void appendSubElementArrayList( ArrayList<StructElement> alElementList ){
		
		this.getElTrueElements().resetElementReader();
		
		// Each child is added before its descendants, giving a depth-first pre-order over the true
		// branch and then the false branch.
		StructElement seCurrentElement = getElTrueElements().getNextElement();
		while( seCurrentElement != null ){
			alElementList.add( seCurrentElement );
			seCurrentElement.appendSubElementArrayList( alElementList );
			seCurrentElement = getElTrueElements().getNextElement();
		}
		
		this.getElFalseElements().resetElementReader();
		
		seCurrentElement = getElFalseElements().getNextElement();
		while( seCurrentElement != null ){
			alElementList.add( seCurrentElement );
			seCurrentElement.appendSubElementArrayList( alElementList );
			seCurrentElement = getElFalseElements().getNextElement();
		}	
	}

	
	@Override
	public int[][] getLineEnds(){
		
		// Eight lines of six ints each: rows 0 to 3 are the outer frame, row 4 separates header
		// and actions, row 5 divides the columns at iWidthTrue, and rows 6 and 7 run from the top
		// corners to the divider's top. Example: width 110, widthTrue 60, height 110, actions 70
		// puts both diagonals' end at (60, 40).
		int[][] iaLineEnds = new int[8][6];
		
		//Paint figure
		iaLineEnds[0] = this.prepareLine( 0, 0, this.getiWidth(), 0, I_LINE_WIDTH_BIG, this.getiLineColor() );
		iaLineEnds[1] = this.prepareLine( 0, this.getiHeight(), this.getiWidth(), this.getiHeight(), I_LINE_WIDTH_BIG, this.getiLineColor() );
		iaLineEnds[2] = this.prepareLine( 0, 0, 0, this.getiHeight(), I_LINE_WIDTH_BIG, this.getiLineColor() );
		iaLineEnds[3] = this.prepareLine( this.getiWidth(), 0, this.getiWidth(), this.getiHeight(), I_LINE_WIDTH_BIG, this.getiLineColor() );
		iaLineEnds[4] = this.prepareLine( 0, this.getiHeight()-this.getiHeightActions(), this.getiWidth(), this.getiHeight()-this.getiHeightActions(), I_LINE_WIDTH_THIN, this.getiLineColor() );
		iaLineEnds[5] = this.prepareLine( this.getiWidthTrue(), this.getiHeight()-this.getiHeightActions(), this.getiWidthTrue(), this.getiHeight(), I_LINE_WIDTH_THIN, this.getiLineColor() );
		iaLineEnds[6] = this.prepareLine( 0, 0, this.getiWidthTrue(), this.getiHeight()-this.getiHeightActions(), I_LINE_WIDTH_THIN, this.getiLineColor() );
		iaLineEnds[7] = this.prepareLine( this.getiWidth(), 0, this.getiWidthTrue(), this.getiHeight()-this.getiHeightActions(), I_LINE_WIDTH_THIN, this.getiLineColor() );

		return( iaLineEnds );
	}

	
	@Override
	public int[] updateXYCoordinates( int iLeftX, int iUpperY ){
		
		int[] iaSize = new int[2];
		
		this.setiXCoord( iLeftX );
		this.setiYCoord( iUpperY );

		// The true column starts under the header at the block's left edge; its returned size sets
		// the action height and true width, each floored to its minimum.
		iaSize = this.elTrueElements.updateXYCoordinates( iLeftX, iUpperY + this.getiHeightCondition() );
		
		if( iaSize[HVAL] < I_HEIGHT_CONDITION_MIN ){
			this.setiHeightActions( I_HEIGHT_CONDITION_MIN );
		}
		else{
			this.setiHeightActions( iaSize[HVAL] );
		}
		
		if( iaSize[WVAL] < I_WIDTH_TRUE_FALSE_MIN ){
			this.setiWidthTrue( I_WIDTH_TRUE_FALSE_MIN );
		}
		else{
			this.setiWidthTrue( iaSize[WVAL] );
		}
		
		// The false column is offset by the already floored true width, so it never overlaps a
		// narrow true column.
		iaSize = this.elFalseElements.updateXYCoordinates( iLeftX+this.getiWidthTrue(), iUpperY + this.getiHeightCondition() );
		
		// The action height becomes the taller of the two branches. Example: true returns h 30 w
		// 60 and false h 70 w 20, giving actions 70, true width 60, false width 50, height 110 and
		// width 110.
		if( iaSize[HVAL] > this.getiHeightActions() ){
			this.setiHeightActions( iaSize[HVAL] );
		}
		if( iaSize[WVAL] < I_WIDTH_TRUE_FALSE_MIN ){
			this.setiWidthFalse( I_WIDTH_TRUE_FALSE_MIN );
		}
		else{
			this.setiWidthFalse( iaSize[WVAL] );
		}
		
		// Height and width are recomputed from the branch values just set; the array from the
		// false list is reused to return them.
		this.setiHeight();
		this.setiWidth();
		
		iaSize[HVAL] = this.getiHeight();
		iaSize[WVAL] = this.getiWidth();

		return( iaSize );
	}
	
	public int getLowerY(){
		return( this.getiHeight() + this.getiYCoord() );
	}
	
	public void setiHeightActions( int iHeightActions ) {
		this.iHeightActions = iHeightActions;
	}
	public int getiHeightActions() {
		return iHeightActions;
	}

	public void setiWidthTrue( int iWidthTrue ) {
		
		this.iWidthTrue = iWidthTrue;
		// Also passes the width to the true list so the column and its children stay aligned.
		this.elTrueElements.setiWidth( iWidthTrue );
		
	}
	
	@Override
	public void resetDims(){
		
		// Shrinks both columns to 50 and the total to 100 before resetting the children; the
		// height is left as it is.
		this.setiWidthTrue( I_WIDTH_TRUE_FALSE_MIN );
		this.setiWidthFalse( I_WIDTH_TRUE_FALSE_MIN );
		this.setiWidth();
		this.elFalseElements.resetDims();
		this.elTrueElements.resetDims();
	
	}

	public int getiWidthTrue() {
		return iWidthTrue;
	}
	
	@Override
	public void setiWidth(){
		
		this.setiWidthInternal( this.getiWidthTrue() + this.getiWidthFalse() );
	}
	
	
	/**
	 * Enlarges this object to the given width, at least to the width of the
	 * enclosing column, and recalculates the text positions.
	 */
	@Override
	public void setiWidth( int iWidth ){
		
		// Only widens. With both lists empty the extra space is split by the current ratio: 50 and
		// 50 grown to 150 gives 75 and 75. With children present that step is skipped, and only
		// the fill below can widen the false column.
		if( this.getiWidthTrue() + this.getiWidthFalse() < iWidth ){
			// If both children-lists are empty, enlarge them in proportion
			if( this.elTrueElements.getSize() == 0 && this.elFalseElements.getSize() == 0 ){
				
				double dRatio = (double)this.getiWidthTrue()/(this.getiWidthTrue() + this.getiWidthFalse());
				this.setiWidthTrue((int)(iWidth*dRatio) );
				this.setiWidthFalse(iWidth - this.getiWidthTrue() );
			}
			// If the block is still narrower than its enclosing column, the false column takes the
			// difference.
			int iWidthParentList = this.getColumnInParentElement().getiWidth();
			if( this.getiWidthTrue() + this.getiWidthFalse() < iWidthParentList ){ // Fill the width of the enclosing column
				this.setiWidthFalse( iWidthParentList - this.getiWidthTrue() );
			}
			this.setiWidth();
		}
		// The text positions are recomputed on every call, even when no widening happened.
		// Example: widthTrue 60 and width 110 put the condition text's centre at x 56, and its y
		// is its height minus 5.
		this.getIaTextCoords()[I_TEXT_POS_CONDITION][XVAL] = (this.getiWidthTrue() + this.getiWidth()) / 3 - this.getIaTextCoords()[I_TEXT_POS_CONDITION][WVAL_TEXT] / 2;
		this.getIaTextCoords()[I_TEXT_POS_CONDITION][YVAL] = this.getIaTextCoords()[I_TEXT_POS_CONDITION][HVAL_TEXT] - 5;
		// The true label is centred at a third of the true column and the false label at two
		// thirds into the false column, both 5 above the header's bottom edge.
		this.getIaTextCoords()[I_TEXT_POS_TRUE][XVAL] = this.getiWidthTrue() / 3 - this.getIaTextCoords()[I_TEXT_POS_TRUE][WVAL_TEXT] / 2;
		this.getIaTextCoords()[I_TEXT_POS_TRUE][YVAL] = this.getiHeightCondition() - this.getIaTextCoords()[I_TEXT_POS_TRUE][HVAL_TEXT] - 5;
		this.getIaTextCoords()[I_TEXT_POS_FALSE][XVAL] = this.getiWidthTrue() + (2 * this.getiWidthFalse()) / 3 - this.getIaTextCoords()[I_TEXT_POS_FALSE][WVAL_TEXT] / 2;
		this.getIaTextCoords()[I_TEXT_POS_FALSE][YVAL] = this.getiHeightCondition() - (this.getIaTextCoords()[I_TEXT_POS_FALSE][HVAL_TEXT] + 5);
	}


	/**
	 * Updates the displayed condition text from the condition and recalculates
	 * its position afterwards.
	 */
	public void updateDisplayText(){
		// Uses the same condition-text formula as setiWidth(int); the two must change together to
		// keep the text in place.
		this.updateText(I_TEXT_POS_CONDITION, this.getcCondition().getsDisplayString());
		this.getIaTextCoords()[I_TEXT_POS_CONDITION][XVAL] = (this.getiWidthTrue() + this.getiWidth()) / 3 - this.getIaTextCoords()[I_TEXT_POS_CONDITION][WVAL_TEXT] / 2;
		this.getIaTextCoords()[I_TEXT_POS_CONDITION][YVAL] = this.getIaTextCoords()[I_TEXT_POS_CONDITION][HVAL_TEXT] - 5;
	} // updateDisplayText()
	
	
	public void setiWidthFalse( int iWidthFalse ) {
		this.iWidthFalse = iWidthFalse;
		// Passes the width to the false list, as setiWidthTrue does for the true list.
		this.elFalseElements.setiWidth( iWidthFalse );
	}
	
	public int getiWidthFalse() {
		return iWidthFalse;
	}

	@Override
	public void setiHeight( int iHeight ) {
		this.iHeight = iHeight;
	}
	@Override
	public int getiHeight() {
		return iHeight;
	}

	/**
	 * Swaps the list without passing it a width; the new list gets one only on the next call to
	 * the matching width setter.
	 */
	public void setElFalseElements( ChildElementList elFalseElements ) {
		this.elFalseElements = elFalseElements;
	}

	public ChildElementList getElFalseElements() {
		return elFalseElements;
	}
	

	public void setElTrueElements( ChildElementList elTrueElements ) {
		this.elTrueElements = elTrueElements;
	}

	public ChildElementList getElTrueElements() {
		return elTrueElements;
	}

	public void setiHeightCondition(int iHeightCondition) {
		this.iHeightCondition = iHeightCondition;
	}

	public int getiHeightCondition() {
		return iHeightCondition;
	}

	public void setiHeight() {
		this.iHeight = this.getiHeightActions() + this.getiHeightCondition();
	}


	/**
	 * Holds the text captured in the constructor; updateDisplayText reads the Condition directly
	 * and does not touch this field.
	 */
	public void setsConditionText(String sConditionText) {
		this.sConditionText = sConditionText;
	}

	public String getsConditionText() {
		return sConditionText;
	}

	/**
	 * Changes only the field; the label in the text slot is left as it is.
	 */
	public void setsTrueText(String sTrueText) {
		this.sTrueText = sTrueText;
	}

	public String getsTrueText() {
		return sTrueText;
	}

	public void setsFalseText(String sFalseText) {
		this.sFalseText = sFalseText;
	}

	public String getsFalseText() {
		return sFalseText;
	}
	

	/**
	 *  Serializes this condition and both child lists to XML.
	 */
	@Override
	public String toXMLString(){
		
		String sReturnString = "";
		
		// Produces for example <condition ID="7">, then the condition's XML, then the true list
		// inside children_true and the false list inside children_false, and finally </condition>.
		sReturnString = "<" + StructCondition.S_XML_ROOT + " ID=\"" + this.getiID() + "\">";
		
		sReturnString += this.getcCondition().toXMLString();
		
		sReturnString += "<" + StructCondition.S_XML_CHILDLIST_TRUE + ">";
		sReturnString += this.elTrueElements.toXMLString();
		sReturnString += "</" + StructCondition.S_XML_CHILDLIST_TRUE + ">";
			
		sReturnString += "<" + StructCondition.S_XML_CHILDLIST_FALSE + ">";
		sReturnString += this.elFalseElements.toXMLString();
		sReturnString += "</" + StructCondition.S_XML_CHILDLIST_FALSE + ">";
		
		sReturnString += "</" + StructCondition.S_XML_ROOT + ">";		
		
		return( sReturnString );
	}

	
} // StructCondition
