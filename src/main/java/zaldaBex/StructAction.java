/*
 * Represents one action step of a structogram: a calculation assigned to a variable, a variable
 * declaration, or a move or turn command. The constructor registers the action with the root, adds
 * a declared variable to its used-variable list and builds the display text, while updateValues
 * rebuilds that text and relayouts an owning sequence. execute runs calculation and declaration
 * terms through a CalculatorEngine, returns 0 on success or -1 with the engine message kept for
 * getCalculationErrorMessage, and hands other types back unchanged. toXMLString writes type,
 * declared variable, target name and term as nested tags.
 */
package zaldaBex;

import java.util.ArrayList;

public class StructAction implements VariableAccessor {

	public static final int I_TYPE_NOTHING_DECLARED = -1;
	public static final int I_EXECUTION_ERROR = -1;
	public static final int I_TYPE_CALCULATION = 0;
	public static final int I_TYPE_DECLARE_VARIABLE = 1;
	/**
	 * Types 2 to 5 compute nothing; execute returns them unchanged so the caller can carry out the
	 * movement.
	 */
	public static final int I_TYPE_MOVE_FORWARD = 2;
	public static final int I_TYPE_MOVE_BACKWARD = 3;
	public static final int I_TYPE_TURN_RIGHT = 4;
	public static final int I_TYPE_TURN_LEFT = 5;

	public static String S_DUMMY_STRING = "Keine Aktion gesetzt";

	// Der hier gespeicherte String enthaelt, wenn das execute()-Kommando zu
	// einem Ergebnis -1 gefuehrt hat, die Fehlermeldung des Engines
	private String sCalculationError = "";

// ##### Member-Deklaration #####	
	private int iID;
	private int iType;
	private RootElement seRoot;
	private StructElement seOwner;
	// Vollstaendiger Name der Zielvariablen (ggf. mit Array-Indizes)
	private String sFullVariableName = "";
	
	// Das ist die Berechnungsbeschreibung dieser einzelnen Aktion
	private String sCalculationTerm = "";
	// Einzelbestandteile der Berechnungsbeschreibung
	private ArrayList<String> alCalculationSubterms;
	/**
	 * Set only for declaration actions; execute calls declareVariable on it, so it must not be
	 * null for that type.
	 */
	private StructVariable seDeclaredVariable = null;
	/**
	 * Target of a calculation; execute reads its type without a null check, so a calculation
	 * action needs setSeEquationVariable before it runs.
	 */
	private StructVariable seEquationVariable = null;
	/**
	 * Variables this action reads or declares; all VariableAccessor methods below delegate to this
	 * list, and resetVlUsedVariables swaps in an empty one.
	 */
	private VariableList vlUsedVariables;

// ##### Konstanten #####
	public static final int I_EXEC_RESULT_OK = 0;
// ##### Strukturkonstanten #####
	public static final String S_XML_ROOT = "action";
	public static final String S_XML_ACTIONTERM = "actterm";
	public static final String S_XML_ACTIONTYPE = "type";
	public static final String S_XML_DECLARED = "declared";
	
	public static final String S_XML_ATTR_TYPE = "type";
	public static final String S_XML_EQUATION = "equation";

	// Der hier gespeicherte String ist der Text in den Struktogrammen
	private String sDisplayString;

	public StructAction(RootElement seRoot, StructElement seOwner, int iType, StructVariable svDeclaredVariable,
			String sCalculationTerm) {
		// The root receives this object before any field is set, so it holds the reference from
		// the start of construction.
		seRoot.addAction(this);
		this.setSeRoot(seRoot);
		this.setSeOwner(seOwner);
		this.setiType(iType);
		vlUsedVariables = new VariableList();
		// Only a declaration uses svDeclaredVariable: it is listed as used, stored and marked
		// initialized; other types ignore the argument.
		if (iType == StructAction.I_TYPE_DECLARE_VARIABLE) {
			this.addNewVariable(svDeclaredVariable);
			this.setSeDeclaredVariable(svDeclaredVariable);
			this.getSeDeclaredVariable().setInitialized(true);
		}
		this.setsCalculationTerm(sCalculationTerm);
		// Built last because it reads the type, term and declared variable set above;
		// sFullVariableName is still empty here, so a calculation shows "# = term" until the name
		// is set and updateValues runs.
		this.setsDisplayString();
	}

	public void updateValues() {
		// Funktion, um einen String zur Anzeige in Struktogrammen zu generieren
		this.setsDisplayString();
		// Only a sequence owner gets its text and width refreshed here; any other owner keeps its
		// old layout.
		if (this.seOwner.getcElementType() == StructElement.C_TYPE_SEQUENCE) { // Falls Aktion in einer Sequenz steckt, muss diese das Zeichnen angestossen bekommen
			((StructSequence) this.seOwner).updateDisplayText();
			((StructSequence) this.seOwner).setiWidth();
		}

	}

	public void setsDisplayString(String sDisplayString) {
		this.sDisplayString = sDisplayString;
	}

	public void setsDisplayString() {
		// A type outside these cases leaves the display string unchanged, which is null right
		// after construction.
		switch (this.iType) {
		case I_TYPE_NOTHING_DECLARED:
			this.setsDisplayString("Keine Aktion definiert");
			break;
		case I_TYPE_CALCULATION:
			this.setsDisplayString("#" + this.sFullVariableName + " = " + this.getsCalculationTerm());
			break;
		case I_TYPE_DECLARE_VARIABLE:
			// The label reads Integer for every declared variable; arrays additionally get their
			// dimension declarations appended right after the name.
			String sDisplayName = "Integer: #" + this.getSeDeclaredVariable().getsName();
			if (this.getSeDeclaredVariable().getcType() == StructVariable.C_VARIABLETYPE_INT_ARRAY)
				sDisplayName += ((StructIntegerArray) this.getSeDeclaredVariable()).getsDimensionDeclarations();
			this.setsDisplayString(sDisplayName + " = " + this.getsCalculationTerm());
			break;
		case I_TYPE_MOVE_FORWARD:
			this.setsDisplayString("Bewegung Vorwärts");
			break;
		case I_TYPE_MOVE_BACKWARD:
			this.setsDisplayString("Bewegung Rückwärts");
			break;
		case I_TYPE_TURN_RIGHT:
			this.setsDisplayString("Drehung Rechts");
			break;
		case I_TYPE_TURN_LEFT:
			this.setsDisplayString("Drehung Links");
			break;
		}
	}

	// Mit der execute()-Anweisung wird der gesamte Ablauf angestossen, d.h. es wird iType ueberprueft
	// und bei Bedarf eine neue Variable deklariert oder eine Berechnung zugewiesen
	public int execute(CalculatorEngine calculator) {
		int iCalcResult = 0;
		// Clearing first makes the message check at the end reflect only errors from this call.
		calculator.resetErrorMessage();
		if (this.iType == I_TYPE_CALCULATION || this.iType == I_TYPE_DECLARE_VARIABLE) {
			iCalcResult = calculator.calculateTerm(this.sCalculationTerm);
			if (this.iType == I_TYPE_CALCULATION) {
				// Berechnungsergebnis der Zielvariablen zuweisen
				if (this.seEquationVariable.getcType() == StructVariable.C_VARIABLETYPE_INT) // Integervariable
					this.seEquationVariable.setIntegerValue(iCalcResult);
				else if (this.seEquationVariable.getcType() == StructVariable.C_VARIABLETYPE_INT_ARRAY) { // Endwert aktualisieren
					// The full target name, including any index terms, goes through the engine's
					// replaceDimValues before setValue uses it to pick the element.
					String sReplacedValues = calculator.replaceDimValues(this.sFullVariableName);
					// A rejected index returns at once, with its message stored as any other
					// failure's.
					if (!((StructIntegerArray) this.seEquationVariable).setValue(sReplacedValues, iCalcResult)) {
						calculator.setErroMessage("Fehlerhafte Arrayangabe!");
						this.sCalculationError = calculator.getsErrorMessage();
						return StructAction.I_EXECUTION_ERROR;
					}
				}
			}
			else
				this.seDeclaredVariable.declareVariable(iCalcResult, calculator);
		} 
		else {
			// No term is evaluated and no error state is touched for these types.
			return this.iType;
		}
		// Success is judged by the engine message, not by the number: a term such as 0-1 yields
		// -1, is stored in the variable, and the call still returns 0 when no message was set.
		if (calculator.getsErrorMessage().equals("")) {
			return I_EXEC_RESULT_OK;
		}
		else {
			// The message stays until the next failure; a later successful call does not clear it.
			this.sCalculationError = calculator.getsErrorMessage();
			return I_EXECUTION_ERROR;
		}
	}
	
	public String getCalculationErrorMessage() {
		return sCalculationError;
	}
	
	public String getsDisplayString() {
		return this.sDisplayString;
	}

	public void setiID(int iID) {
		this.iID = iID;
	}

	public int getiID() {
		return this.iID;
	}

	public void setSeRoot(RootElement seRoot) {
		this.seRoot = seRoot;
	}

	public RootElement getSeRoot() {
		return this.seRoot;
	}

	public void setSeOwner(StructElement seOwner) {
		this.seOwner = seOwner;
	}

	public StructElement getSeOwner() {
		return this.seOwner;
	}

	public void setiType(int iType) {
		this.iType = iType;
	}

	public int getiType() {
		return this.iType;
	}

	@Override
	public ArrayList<StructVariable> getAlUsedVariables() {
		return this.vlUsedVariables.getAlVariables();
	}
	
	@Override
	public StructVariable resetReaderAndGetFirstUsedVariable() {
		return this.vlUsedVariables.resetReaderAndGetFirstVariable();
	}
	
	@Override
	public StructVariable getNextUsedVariable() {
		return this.vlUsedVariables.getNextVariable();
	}
	
	@Override
	public void addNewVariable(StructVariable newVariable) {
		this.vlUsedVariables.addNewVariable(newVariable);
	}
	
	@Override
	public void resetReader() {
		this.vlUsedVariables.resetReader();
	}

	public void setSeDeclaredVariable(StructVariable seDeclaredVariable) {
		this.seDeclaredVariable = seDeclaredVariable;
	}

	public StructVariable getSeDeclaredVariable() {
		return this.seDeclaredVariable;
	}

	public void setsCalculationTerm(String sCalculationTerm) {
		this.sCalculationTerm = sCalculationTerm;
	}

	public String getsCalculationTerm() {
		return this.sCalculationTerm;
	}

	public void setAlCalculationSubterms(ArrayList<String> alCalculationSubterms) {
		this.alCalculationSubterms = alCalculationSubterms;
	}

	public ArrayList<String> getAlCalculationSubterms() {
		return this.alCalculationSubterms;
	}

	public void setSeEquationVariable(StructVariable seEquationVariable) {
		this.seEquationVariable = seEquationVariable;
	}

	public StructVariable getSeEquationVariable() {
		return this.seEquationVariable;
	}
	
	public VariableList getVlUsedVariables() {
		return this.vlUsedVariables;
	}
	
	public void resetVlUsedVariables() {
		this.vlUsedVariables = new VariableList();
	}

	public String getsFullVariableName() {
		return this.sFullVariableName;
	}
	
	public void setsFullVariableName(String sFullVariableName) {
		this.sFullVariableName = sFullVariableName;
	}

	/**
	 * Example: a calculation (type 0) on target x gives
	 * <action><type>0</type><declared></declared><equation>x</equation><actterm>…</actterm></action>.
	 */
	public String toXMLString() {
		// Funktion, um das Element in XML-String umzuwandeln
		String sReturnString = "";
		sReturnString = "<" + S_XML_ROOT + ">";
		sReturnString += "<" + StructAction.S_XML_ACTIONTYPE + ">";
		sReturnString += this.getiType();
		sReturnString += "</" + StructAction.S_XML_ACTIONTYPE + ">";
		sReturnString += "<" + S_XML_DECLARED;
		// For declarations the opening tag gets a type attribute holding the variable's type code,
		// then the name plus any dimension text as content.
		if (this.getiType() == StructAction.I_TYPE_DECLARE_VARIABLE) {
			// falls deklariert, muss die Variable gespeichert werden
			String sDim = "";
			if (this.getSeDeclaredVariable().getcType() == StructVariable.C_VARIABLETYPE_INT_ARRAY)
				sDim = ((StructIntegerArray) this.getSeDeclaredVariable()).getsDimensionDeclarations();
			sReturnString += " " + S_XML_ATTR_TYPE + "=\"" + this.getSeDeclaredVariable().getcType() + "\">"
					+ this.getSeDeclaredVariable().getsName() + sDim;
		} 
		else
			sReturnString += ">";
		sReturnString += "</" + S_XML_DECLARED + ">";
		sReturnString += "<" + S_XML_EQUATION + ">";
		// The target name is written only for calculations; every other type leaves the equation
		// tag empty.
		if (this.getiType() == StructAction.I_TYPE_CALCULATION)
			// Falls auf eine Variable abgespeichert wird, benoetigt man ebenfalls
			// einen Verweis
			sReturnString += this.getsFullVariableName();
		sReturnString += "</" + S_XML_EQUATION + ">";
		sReturnString += "<" + S_XML_ACTIONTERM + ">";
		// Only the term passes through the root's formatXMLString; variable names and the target
		// are inserted as they are.
		sReturnString += this.seRoot.formatXMLString(this.sCalculationTerm);
		sReturnString += "</" + S_XML_ACTIONTERM + ">";
		sReturnString += "</" + S_XML_ROOT + ">";
		return sReturnString;
	}

}
