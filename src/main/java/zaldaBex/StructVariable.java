/*
 * Holds one program variable: its ID, name, type character, integer value, owning root element and
 * the element that declares it. The initialized flag starts true and is set true again whenever an
 * integer value is stored.
 */
package zaldaBex;

public class StructVariable {

	private int iValue;
	
	// Erlaubte Datentypen
	public static char C_VARIABLETYPE_INT = 'I';
	public static char C_VARIABLETYPE_INT_ARRAY = 'i';

	private int iID;
	private String sName;
	private char cType;
	private RootElement seRoot;
	/**
	 * StructSequence compares this by identity to decide which variables it declares.
	 */
	private StructElement seDeclaredIn;
	/**
	 * Because this starts true, a freshly built variable reports initialized before any value is
	 * stored.
	 */
	private boolean isInitialized = true;


	public void declareVariable(int iValue, CalculatorEngine calculator) {

	}


	public void declareVariable(String sValue, CalculatorEngine calculator) {

	}


	public void setiID(int iID) {
		this.iID = iID;
	}


	public int getiID() {
		return iID;
	}


	public void setsName(String sName) {
		this.sName = sName;
	}


	public String getsName() {
		return sName;
	}


	public void setcType(char cType) {
		this.cType = cType;
	}


	public char getcType() {
		return cType;
	}


	public void setSeRoot(RootElement seRoot) {
		this.seRoot = seRoot;
	}


	public RootElement getSeRoot() {
		return seRoot;
	}


	public void setSeDeclaredIn(StructElement seDeclaredIn) {
		this.seDeclaredIn = seDeclaredIn;
	}


	public StructElement getSeDeclaredIn() {
		return seDeclaredIn;
	}


	public void setInitialized(boolean isInitialized) {
		this.isInitialized = isInitialized;
	}


	/**
	 * Same effect as setInitialized, exposed only to subclasses and this package.
	 */
	protected void setInnerInitialized(boolean isInitialized) {
		this.isInitialized = isInitialized;
	}


	public boolean isInitialized() {
		return isInitialized;
	}


	public void setIntegerValue(int iValue){
		this.iValue = iValue;
		// Storing a value always marks the variable initialized, whatever the flag was before.
		setInitialized(true);
	}


	public int getIntegerValue(){
		return iValue;
	}

}
