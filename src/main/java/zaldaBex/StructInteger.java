package zaldaBex;

/**
 * Represents the integer variable value be allowing it to get or set.
 */
public class StructInteger extends StructVariable {

	/**
	 * Constructor of the class.
	 * @param sName Name of the variable
	 * @param seRoot Root element containing the variable
	 * @param seDeclaredIn StructElement declaring the variable
	 */
	public StructInteger(String sName, RootElement seRoot, StructElement seDeclaredIn) {
		this.setSeDeclaredIn(seDeclaredIn);
		this.setsName(sName);
		this.setcType(StructVariable.C_VARIABLETYPE_INT);
		// Registers the variable with the root before the root reference is stored on it.
		seRoot.addVariable(this);
		this.setSeRoot(seRoot);
	}

	/**
	 * Sets the value of the variable to <code>iValue</code>
	 * @param iValue The new value
	 */
	public void setiValue(int iValue) {
		this.setIntegerValue(iValue);
		// Every write marks the variable as initialized.
		this.setInitialized(true);
	}
	
	/**
	 * Gets the value of the variable
	 * @return The value of the variable
	 */
	public int getiValue() {
		return this.getIntegerValue();
	}
	
	/**
	 * Assigns a new value to the variable.
	 * @param sValue A string representation of the new value
	 * @param calculator The calculator evaluating the variable value
	 */
	public void declareVariable(String sValue, CalculatorEngine calculator) {
		// Input that is not a plain int makes Integer.parseInt throw NumberFormatException.
		this.setiValue(Integer.parseInt(sValue));
	}
	
	/**
	 * Assigns a new value to the variable.
	 * @param iValue The new value
	 * @param calculator The calculator evaluating the variable value
	 */
	public void declareVariable(int iValue, CalculatorEngine calculator) {
		this.setiValue(iValue);
	}
}
