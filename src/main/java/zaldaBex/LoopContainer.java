package zaldaBex;

/**
 * Holds the parts of a counting loop that belong to its StructCloop owner: the start assignment
 * (an action), the end condition and a step width. The step width may be a literal digit string or
 * a variable name resolved through the root element. updateValues rebuilds a one-line display text
 * and, for count-loop owners, asks the owner to refresh its own text. toXMLString writes the
 * condition, then the action, then the step.
 */
public class LoopContainer {
	private StructAction saAction;
	private Condition cCondition; 
	private StructVariable svStepwidth;
	private String sStepwidth;
	private String sDisplayString = ""; 
	private RootElement seRoot;
	private StructCloop seOwner;

	public static final String S_XML_STEP = "step";

	
	
	/**
	 * seRoot is assigned before setsStepwidth, which needs it for the variable lookup; the action
	 * and condition are assigned before setSeOwner, which passes the owner on to both.
	 */
	LoopContainer(RootElement seRoot, StructCloop seOwner, Condition cCondition, StructAction saAction, String sStepwidth)
	{
		this.seRoot = seRoot;
		this.cCondition = cCondition;
		this.saAction = saAction;
		this.setSeOwner(seOwner);
		setsStepwidth(sStepwidth);
		
	} //LoopContainer
	
	
	/**
	 * For a literal step such as "2" this returns 2. For a variable step it returns the variable's
	 * current integer value, so the step follows that variable as it changes.
	 */
	public int getIStepwidth() {
		//Wenn Variable, Value von der lokalen Instanz fischen...
		if (svStepwidth == null)
		{
			return Integer.parseInt(sStepwidth);
		} else {
			return svStepwidth.getIntegerValue();
		}
	}

	public void setsStepwidth(String sStepwidth) {
		// Only unsigned digit strings count as literals; "-1" or "n" are looked up as variable
		// names on the root.
		if (sStepwidth.matches("\\d+"))
		{
			svStepwidth = null;
		} else {
			svStepwidth = seRoot.getVariableByName(sStepwidth);
		}
		this.sStepwidth = sStepwidth;
	}

	public String getsStepwidth() {
		return sStepwidth;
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


	public void setSvStepwidth(StructVariable svStepwidth) {
		this.svStepwidth = svStepwidth;
	}


	public StructVariable getSvStepwidth() {
		return svStepwidth;
	}

	public void setSeOwner(StructCloop seOwner) {
		this.seOwner = seOwner;
		saAction.setSeOwner(seOwner);
		cCondition.setSeOwner(seOwner);
	}

	public StructCloop getSeOwner() {
		return seOwner;
	}

	public RootElement getSeRoot() {
		return seRoot;
	}
	
	public void updateValues()
	{
		//Single Display-Textintern...
		setsDisplayString();
		
		//Halbtextextern Owner verwenden
		if (seOwner.getcElementType() == StructElement.C_TYPE_COUNT_LOOP)
		{
			seOwner.updateDisplayText();
		}

	} //updateValues

	/**
	 * For a loop variable i with start term 0, condition i<10 and step 1, this builds "Zähler:
	 * i=0; bis i<10; Step: 1".
	 */
	public void setsDisplayString() {
		sDisplayString = "Zähler: " +
				saAction.getSeDeclaredVariable().getsName() + "=" +
				saAction.getsCalculationTerm() + "; bis " +
				cCondition.getsConditionTerm() + "; Step: " + 
				sStepwidth;
		
	}

	public void setsDisplayString(String sDisplayString) {
		this.sDisplayString = sDisplayString;
	}

	public String getsDisplayString() {
		return sDisplayString;
	}

	public String toXMLString() {
		String sReturnString = "";
		
		sReturnString = this.getcCondition().toXMLString();
		sReturnString += this.getSaAction().toXMLString();
		sReturnString +="<" + S_XML_STEP + ">";
		sReturnString += this.getsStepwidth();
		sReturnString += "</" + S_XML_STEP + ">";

		
		return sReturnString;
	} //toXMLString

}
