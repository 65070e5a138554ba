/*
 * Holds one logic term attached to a structure element, together with the text shown for it and
 * the variables the term uses. The constructor registers the condition with its root element.
 * Setting a term also replaces the display text. updateValues then asks the owning element to
 * refresh its own display, and toXMLString writes the term out as XML.
 */
package zaldaBex;

import java.util.ArrayList;

public class Condition implements VariableAccessor {

	/**
	 * Shown as the display text until a term is set through setsConditionTerm.
	 */
	public static String S_DUMMY_STRING = "Keine Bedingung gesetzt";
	
	private String sConditionTerm = "";
	private String sDisplayString;
	private int iID;
	private RootElement seRoot;
	private StructElement seOwner;
	private VariableList vlUsedVariables;
	
	public static final String S_XML_ROOT = "condterm";
	
	
	/**
	 * Registers itself with the root through the parameter before any field is assigned, so seRoot
	 * must not be null; the used-variable list starts empty.
	 */
	public Condition(RootElement seRoot, StructElement seOwner) {
		super();
		seRoot.addCondition(this);
		setSeRoot(seRoot);
		setSeOwner(seOwner);
		setsDisplayString(S_DUMMY_STRING);
		vlUsedVariables = new VariableList();
	}
	
	/**
	 * Evaluates the stored term with the given calculator; if no term was ever set, the empty
	 * string is evaluated.
	 */
	public boolean execute(CalculatorEngine calculator) {
		return calculator.calculateLogicTerm(sConditionTerm);
	}

	public void setsDisplayString(String sDisplayString) {
		this.sDisplayString = sDisplayString;
	}

	public String getsDisplayString() {
		return sDisplayString;
	}

	public void setiID(int iID) {
		this.iID = iID;
	}

	public int getiID() {
		return iID;
	}

	public void setSeRoot(RootElement seRoot) {
		this.seRoot = seRoot;
	}

	public RootElement getSeRoot() {
		return seRoot;
	}

	public void setSeOwner(StructElement seOwner) {
		this.seOwner = seOwner;
	}

	public StructElement getSeOwner() {
		return seOwner;
	}
	
	@Override
	public ArrayList<StructVariable> getAlUsedVariables() {
		return vlUsedVariables.getAlVariables();
	}

	@Override
	public StructVariable resetReaderAndGetFirstUsedVariable() {
		return vlUsedVariables.resetReaderAndGetFirstVariable();
	}

	@Override
	public StructVariable getNextUsedVariable() {
		return vlUsedVariables.getNextVariable();
	}

	@Override
	public void addNewVariable(StructVariable newVariable) {
		vlUsedVariables.addNewVariable(newVariable);
	}

	@Override
	public void resetReader() {
		vlUsedVariables.resetReader();
	}

	/**
	 * Keeps the display text in step with the term, so the dummy text is gone once any term is
	 * set, even an empty one.
	 */
	public void setsConditionTerm(String sConditionTerm) {
		this.sConditionTerm = sConditionTerm;
		setsDisplayString(sConditionTerm);
	}

	public String getsConditionTerm() {
		return sConditionTerm;
	}

	public VariableList getVlUsedVariables() {
		return vlUsedVariables;
	}

	/**
	 * Replaces the list instead of clearing it, so a list obtained earlier from getVlUsedVariables
	 * keeps its old contents.
	 */
	public void resetVlUsedVariables() {
		vlUsedVariables = new VariableList();
	}
	
	
	/**
	 * Chooses the owner's concrete class from its element type code and asks it to rebuild its
	 * display text; owners with any other type code are left unchanged.
	 */
	public void updateValues() {
		switch(seOwner.getcElementType()) {
			case StructElement.C_TYPE_CONDITION: ((StructCondition) seOwner).updateDisplayText(); break;
			case StructElement.C_TYPE_FOOT_LOOP: ((StructFloop) seOwner).updateDisplayText(); break;
			case StructElement.C_TYPE_HEAD_LOOP: ((StructHloop) seOwner).updateDisplayText(); break;
			case StructElement.C_TYPE_COUNT_LOOP: ((StructCloop) seOwner).updateDisplayText(); break;
			default: break;
		}
	}
	
	/**
	 * Wraps the term, formatted by the root, in a single condterm element; an empty term yields
	 * only the opening and closing tags.
	 */
	public String toXMLString() {
		String sReturnString = "";
		
		sReturnString = "<" + S_XML_ROOT + ">";
		sReturnString += seRoot.formatXMLString(sConditionTerm);
		sReturnString += "</" + S_XML_ROOT + ">";
		
		return sReturnString;
	}
	
}
