package zaldaBex;

public class StructIntegerArray extends StructVariable {
	/**
	 * Attributes
	 */
	// Arrays and auxilarys
	private int iaDimension[];	//Dimension
	/**
	 * iaDimensionWeights[i] is the product of all earlier dimensions, so the first index varies
	 * fastest.
	 */
	private int[] iaDimensionWeights;	//for multidimensional arrays
	private int[] iaValues;	//Values
	private int iNumberOfValues;
	public static final int I_POSITION_ERROR = -1;
	/**
	 * The string form of I_POSITION_ERROR. reduceArrayDimension writes -1 into its result for a
	 * position out of range.
	 */
	public static final String S_POSITION_ERROR = "-1";
	
	// String Values to save the declaration
	private String sDimensions;
	private String sDimensionDeclarations;
	
	/**
	 * Constructor of the class.
	 * @param sName Name of the variable
	 * @param seRoot Root element containing the variable
	 * @param seDeclaredIn StructElement declaring the variable
	 * @param sDimension Dimension declaration string
	 */
	public StructIntegerArray(String sName, RootElement seRoot, StructElement seDeclaredIn, String sDimension) {
		this.sDimensions = "";
		this.sDimensionDeclarations = "";
		
		this.setSeDeclaredIn(seDeclaredIn);
		this.setsName(sName);
		seRoot.addVariable(this);
		this.setSeRoot(seRoot);
		this.setcType(StructVariable.C_VARIABLETYPE_INT_ARRAY);
		this.sDimensionDeclarations = sDimension;
	}

	/**
	 * Constructor of the class to declare a variable
	 * @param sNameDimension declaratorstring, with name and dimension declaration
	 * @param seRoot Root element containing the variable
	 * @param seDeclaredIn StructElement declaring the variable
	 */
	public StructIntegerArray(String sNameDimension, RootElement seRoot, StructElement seDeclaredIn) {
		this.sDimensions = "";
		this.sDimensionDeclarations = "";
		
		this.setSeDeclaredIn(seDeclaredIn);
		// Expects a name followed by "[". Without a '[' indexOf returns -1 and substring throws.
		this.setsName(sNameDimension.substring(0,sNameDimension.indexOf('[')));
		seRoot.addVariable(this);
		this.setSeRoot(seRoot);
		this.setcType(StructVariable.C_VARIABLETYPE_INT_ARRAY);
		// Keeps everything from the first '[' onward as the declaration. For example, "a[3][n]"
		// keeps "[3][n]".
		this.sDimensionDeclarations = sNameDimension.substring(sNameDimension.indexOf('['));
	}
	
	/**
	 * Assigns a new value to the variable.
	 * @param sValue A string representation of the new value
	 * @param calculator The calculator evaluating the variable value
	 */
	public void declareVariable(String sValue, CalculatorEngine calculator) {
		// The parsed value is the initial value for every element, not a size.
		this.declareArray(Integer.parseInt(sValue), calculator);
	}
	
	/**
	 * Assigns a new value to the variable.
	 * @param iValue The new value
	 * @param calculator The calculator evaluating the variable value
	 */
	public void declareVariable(int iValue, CalculatorEngine calculator) {
		this.declareArray(iValue, calculator);
	}
	
	/**
	 * Parse the dimension string into an integer array with the dimension values.
	 * <br>Example: "[10][5]" will become int[] {10, 5};
	 * @param sDimension Dimensin declaration string
	 * @return Integer array containing the dimensions
	 */
	private int[] convertDimString(String sDimension){
		// Splitting "[10][5]" on '[' gives "", "10]", "5]". The first piece is always the text
		// before the first '['.
		String saDimension[] = sDimension.split("\\[");
		if (saDimension.length == 0)
			return this.getDefaultDims();
		
		// One dimension per '['. A string without '[' gives an empty array, so the value count is
		// 1.
		int[] iaReturn = new int[saDimension.length-1];
		
		for (int i = 0;i < iaReturn.length;i++){
			// A part that is not all digits inside its brackets falls back to size 10.
			int iDim = 10;
			
			if (saDimension[i+1].substring(0, saDimension[i+1].length()-1).matches("\\d+"))
				iDim = Integer.parseInt(saDimension[i+1].substring(0, saDimension[i+1].length()-1));
			
			iaReturn[i]=iDim;
			
		}
		
		return iaReturn;
	}

	private int[] getDefaultDims(){
		int[] iaReturn = { 10, 10 };
		
		return iaReturn;
	}
	
	/**
	 * Initialize a new array
	 * @param iInitValue Value for the array
	 */
	public void initializeArray(int iInitValue) {
		// The count must be computed from iaDimension before the weights are set.
		iaValues = new int[this.setNumberOfValues()];
		setDimensionWeights();
		// resetArray marks the array initialized, since every element now holds iInitValue.
		resetArray(iInitValue);
		this.setsDimensions();
	}

	/**
	 * Calculate the dimension string and set the dimensions
	 * @param iInitValue Value for the array
	 * @param calculator Calculater evaluates the string
	 */
	public void declareArray(int iInitValue, CalculatorEngine calculator) {
		// Variables in the declaration are replaced by values first, so dimensions like "[#n]"
		// become numbers at run time.
		this.sDimensions = calculator.replaceDimValues(this.sDimensionDeclarations);
		
		this.iaDimension = this.convertDimString(this.sDimensions);
		this.initializeArray(iInitValue);
	}
	
	/**
	 * Declare a new array with a new dimension and a default value.
	 * @param sDimension A string that will be parsed in the dimension declaration of the array
	 * @param iInitValue The default value for each array element
	 */
	public void declareArray(String sDimension, int iInitValue) {
		iaDimension = convertDimString(sDimension);
		this.initializeArray(iInitValue);
	}
	
	/**
	 * Puts the default value into each element of the array
	 * @param iInitValue The default value
	 */
	public void resetArray(int iInitValue) {
		for(int i = 0; i < iNumberOfValues; i++) {
			iaValues[i] = iInitValue;
		}
		this.setInitialized(true);
	}
	
	/**
	 * Calculates the number of values for the array
	 * @return The number of values
	 */
	private int setNumberOfValues() {
		if(iaDimension != null) {
			int iMultiplicator = 1;
			for(int i = 0; i < iaDimension.length; i++) {
				// The count is the product of the dimensions. For example, [10][5] gives 50. A
				// zero dimension gives 0, and large products can overflow int.
				iMultiplicator *= iaDimension[i];
			}
			this.iNumberOfValues = iMultiplicator;
		} else {
			this.iNumberOfValues = 0;
		}
		return this.iNumberOfValues;
	}

	/**
	 * creating the dimension weights.
	 */
	private void setDimensionWeights() {
		iaDimensionWeights = new int[iaDimension.length];
		for(int i = 0; i < iaDimensionWeights.length; i++) {
			iaDimensionWeights[i] = 1;
		}
		for(int i = 0; i < iaDimension.length; i++) {
			for(int j = 0; j < i; j++) {
				// For dims [10][5][2] the weights are {1, 10, 50}.
				iaDimensionWeights[i] = iaDimensionWeights[i] * iaDimension[j];
			}
		}		
	}
	
	/**
	 * Return the value for a given array position
	 * @param iaPosition Position in the given dimension of the array
	 * @return The value in the array
	 */
	public int getValue(int[] iaPosition) {
		// A wrong number of indices reads as 0.
		if(iaPosition.length != iaDimensionWeights.length) {
			return 0;
		}		
		int iPosition = 0;
		for(int i = 0; i < iaDimensionWeights.length; i++) {
			// Each index is checked against its own dimension, as in getPosition. For example,
			// with [10][5], position (12,0) reads as 0.
			if((iaPosition[i] < 0) || (iaPosition[i] >= iaDimension[i])) {
				return 0;
			}
			iPosition = iPosition + iaPosition[i] * iaDimensionWeights[i];
		}
		
		// An out-of-range offset reads as 0, not an error.
		if((iPosition < iNumberOfValues) && (iPosition >= 0)) {
			return iaValues[iPosition];
		}
		return 0;
	}
	
	/**
	 * Sets the value for a given array position
	 * @param iaPosition Position in the given dimension of the array
	 * @param iValue New value for the position in the array
	 */
	public void setValue(int[] iaPosition, int iValue) {
		if(iaPosition.length != iaDimensionWeights.length) {
			return;
		}		
		
		// getPosition returns -1 for any index out of its dimension, which the overload below then
		// ignores.
		int iPosition = getPosition(iaPosition);
		this.setValue(iPosition, iValue);
	}
	
	/**
	 * Sets the value for a given array position
	 * @param iPosition Position in the single dimension of the array
	 * @param iValue New value for the position in the array
	 */
	public void setValue(int iPosition, int iValue) {
		// Writes outside 0 to iNumberOfValues-1 are silently ignored.
		if((iPosition < iNumberOfValues) && (iPosition >= 0)) {
			iaValues[iPosition] = iValue;
			this.setInitialized(true);
		}		
	}
	
	/**
	 * Sets the value for a given array position
	 * @param sDiminfo Dimension string with the variable and dimension information of the array
	 * @param iValue New value for the given array position
	 * @return True, if the value was set
	 */
	public boolean setValue(String sDiminfo, int iValue) {
		String sValue = reduceArrayDimension(sDiminfo);
		if(sValue == null) {
			return false; 
		}
		// A "[-1]" marks an index that getPosition rejected.
		if(!sValue.contains("[-1]")) {
			// Only one reduced index of the form name[n] is accepted.
			if(sValue != null && sValue.matches("[A-Za-z0-9_]*\\[\\d+\\]")) {
				int iPosition = Integer.parseInt(sValue.split("(\\[|\\])")[1]);
				if (iPosition < 0)
					return false;
				else if (iPosition >= 0 && iPosition < iNumberOfValues) {				
					this.setValue(iPosition, iValue);
					return true;
				} else
					return false;
			}
		}
		return false;
	}
	
	/**
	 * Berechnung der Position im eindimensionalen Array von den einzelnen Dimensionen (Eingabe-Array).
	 * @param iaPosition Dimensionen der Position im Array
	 * @return Position im eindimensionalen Array
	 */
	private int getPosition(int[] iaPosition) {
		if(iaPosition.length != iaDimensionWeights.length) {
			return I_POSITION_ERROR;
		}
		
		int iPosition = 0;
		for(int i = 0; i < iaDimensionWeights.length; i++) {
			// Each index is checked against its own dimension. Any out-of-range index gives -1 for
			// the whole position.
			if((iaPosition[i] < 0) || (iaPosition[i] >= iaDimension[i])) {
				return I_POSITION_ERROR;
			}
			
			iPosition = iPosition + iaPosition[i] * iaDimensionWeights[i];
		}
		return iPosition;
	}
	
	/**
	 * Reducing of the dimension string.
	 * <br>Example: "Variable[0][2]" will return "Variable[i]" where i is the calculated field in the array.
	 * @param sDimValue Declaration string of the dimension
	 * @return Calculated String
	 */
	public String reduceArrayDimension(String sDimValue) {
		String saSplitstring[] = null;
		
		// Only literal digit indices are accepted. Any variable or expression gives null.
		if(!sDimValue.matches("[A-Za-z0-9_]*(\\[\\d+\\])+")) {
			return null;
		}
		
		saSplitstring = sDimValue.split("\\[");
		
		int[] iaPosition = new int[saSplitstring.length-1];
		
		for (int i = 1; i < saSplitstring.length; i++){
			// Removes the trailing ']'. For example, "2]" becomes 2.
			iaPosition[i-1] = Integer.parseInt(saSplitstring[i].substring(0, saSplitstring[i].length()-1));
		}
		// With dims [10][5], "v[3][2]" becomes "v[23]" (3 + 2*10).
		return saSplitstring[0] + "[" + this.getPosition(iaPosition) + "]";
	}		
	
	/**
	 * Returns the value of the array field with the given dimension string.
	 * @param sValue dimension string of the field
	 * @return the value of the field
	 */
	public int getDimValue(String sValue) {
		// A null result from reduceArrayDimension leads to 0 through getValue(String).
		return this.getValue(this.reduceArrayDimension(sValue));
	}
	
	/**
	 * Returns the value of the array field with the given dimension string for a linear array.
	 * @param sValue dimension string of the field
	 * @return the value of the field
	 */
	public int getValue(String sValue) {
		String saSplitstring[] = null;
		
		// Expects one linear index. Null or any other form reads as 0.
		if(sValue == null || !sValue.matches("[A-Za-z0-9_]*\\[\\d+\\]")) {
			return 0;
		}
		
		// Splitting "v[23]" on brackets gives "v" and "23".
		saSplitstring = sValue.split("(\\[|\\])");
		
		return this.getValue(Integer.parseInt(saSplitstring[1]));
	}
	
	/**
	 * Returns the value of the array field with the given position
	 * @param iPosition dimension value for a lineare field
	 * @return the value of the field
	 */
	public int getValue(int iPosition) {
		if((iPosition < 0) || (iPosition >= iNumberOfValues)) {
			return 0;
		}
		
		return iaValues[iPosition];
	}

	/**
	 * Setzt den Initialisierungsstatus des Arrays.
	 * @param isInitialized Der neue Initialisierungsstatus
	 */
	@Override
	public void setInitialized(boolean isInitialized) {
		// Goes to setInnerInitialized rather than the superclass setInitialized.
		super.setInnerInitialized(isInitialized);
	}
	
	/**
	 * Setter for the dimension string.
	 */
	public void setsDimensions(){
		sDimensions = "";
		
		for (int i = 0; i < this.iaDimension.length; i++){
			// Rebuilds the evaluated form. For example, {10, 5} gives "[10][5]".
			sDimensions += "[" + iaDimension[i] + "]";
		}
	}
	
	/**
	 * Setter for the dimension string.
	 * @param sDimensions The declaration string for the current dimension.
	 */
	public void setsDimensions(String sDimensions) {
		// A leading letter means a name is included, so only the part from the first '[' is kept.
		if (sDimensions.matches("[a-zA-Z]+.+"))
			this.sDimensionDeclarations = sDimensions.substring(sDimensions.indexOf('['));
		else
			this.sDimensionDeclarations = sDimensions;
	}
	
	/**
	 * Retrieve the current dimension string.
	 * @return The current dimension with a value <code>[10][2]</code>
	 */
	public String getsDimensions(){
		return sDimensions;
	}	
	
	/**
	 * Retrieve the dimension string with the declaration <code>[][]</code>
	 * @return The current dimension with a value <code>[][]</code>
	 */
	public String getsDimensionDeclarations(){
		return sDimensionDeclarations;
	}	
}
