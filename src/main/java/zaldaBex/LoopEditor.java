package zaldaBex;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class LoopEditor extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static final String S_LOOP_HEADER = "Zählschleife editieren";
	private static final String S_LABEL_BUTTON_OK = "OK";
	private static final String S_LABEL_BUTTON_CANCEL = "Cancel";
	private static final String S_LABEL_BUTTON_VALIDATE = "Validierung";
	private static final String S_LABEL_CALCULATION_TERM = "Initwert:";
	private static final String S_LABEL_CONDITION_TERM = "Zählbedingung:";
	private static final String S_LABEL_STEPWIDTH = "Schrittweite:";
	private static final String S_LABEL_VARIABLE_NAME = "Variablenname:";
	private static final String S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE = "Validierungsfehler";
	private static final String S_ERROR_MESSAGE_NO_TERM = "Der Bedingungsterm ist leer!";
	private static final String S_ERROR_MESSAGE_NO_VALID_TERM = "Der Bedingungsterm ist fehlerhaft!";
	private static final String S_ERROR_MESSAGE_WRONG_STEP_VALUE = "Die Schrittweitenangabe ist fehlerhaft!";
	private static final String S_INFO_MESSAGE_VALIDATION_OK_TITLE = "Validierungsmeldung";
	private static final String S_ERROR_MESSAGE_VARIABLE_ALREADY_DECLARED = "Variable wurde bereits deklariert!";
	private static final String S_ERROR_MESSAGE_VARIABLE_NOT_INITIALIZED = "Variable muss initialisiert werden!";
	private static final String S_ERROR_MESSAGE_VARIABLE_NEEDED = "Variablendeklartion darf nicht entfallen für: ";
	private static final String S_ERROR_MESSAGE_VARIABLE_NOT_DEFINED = "Es wurde kein Variablenname angegeben!";
	private static final String S_ERROR_MESSAGE_STEP_VARIABLE_NOT_DECLARED = "Die Variable für die Schrittweite\nwurde nicht deklariert!";
	private static final String S_ERROR_MESSAGE_STEP_VARIABLE_ALREADY_EXISTS = "Die Variable existiert bereits!";
	private static final String S_INFO_MESSAGE_TERM_OK = "Alles ist korrekt formatiert.";

	private JPanel jContentPane = null;
	private JButton jButtonValidate = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JLabel jLabelConditionTerm = null;
	private JTextField jTextConditionTerm = null;
	private JLabel jLabelVariableName = null;
	private JTextField jTextVariableName = null;
	private JLabel jLabelCalculationTerm = null;
	private JTextField jTextCalculationTerm = null;
	private JLabel jLabelStepwidth = null;
	private JTextField jTextStepwidth = null;
	private CalculatorEngine calculator;
	private LoopContainer lcLoop;
	private String sConditionTerm = "";
	private String sTextCalculationTerm = "";
	private String sTextVariableName = "";
	private String sTextStep = "";
	/**
	 * When true, the loop variable must keep its declared name because other parts already use it.
	 */
	private boolean bDeclaredVariableIsNeeded = false; //True, wenn Abweichung vom DeclaredVariablenNamen nicht erlaubt, da Variable bereits von anderen genutzt
	/**
	 * The loop variable's name when the dialog opened; validation renames the variable to check
	 * the terms, and Cancel gives it this name back.
	 */
	private String sOldVariableName;

	private StructomatEditor jCaller;

	public LoopEditor(JFrame owner, StructomatEditor jCaller, boolean pModal, LoopContainer lcLoop,
			boolean bDeclaredVariableIsNeeded) {
		// initialize values
		super(owner,true);
		this.jCaller = jCaller;
		this.bDeclaredVariableIsNeeded = bDeclaredVariableIsNeeded;
		// The calculator works on the root's list of variables, so the checks see every variable
		// declared in the diagram.
		this.calculator = new CalculatorEngine(lcLoop.getSeRoot().getAlVariables());
		this.lcLoop = lcLoop;
		this.sOldVariableName = lcLoop.getSaAction().getSeDeclaredVariable().getsName();

		// The components must exist before the dialog is shown, because the field getters fill in
		// the loop's current values.
		initialize();
		// deactivate the standart close button
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// window close by pressing the close button
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent w) {
				// Closing the window behaves like Cancel and discards the edits.
				closingOperations(false);
				dispose();
			}
		});
		// properties of the editor; the modal dialog blocks here until it is closed
		this.setVisible(true);
	}

	/**
	 * Validates the input and, if OK was pressed, applies the values to the loop
	 */
	private boolean closingOperations(boolean bOKPressed) {
		boolean bIsValid = true;
		
		if(bOKPressed)
			bIsValid = validateTerm(false);
		else
			lcLoop.getSaAction().getSeDeclaredVariable().setsName(sOldVariableName);
		if(!bIsValid)
			return false;

		//Set conditionterm
		if (bOKPressed) {
			lcLoop.getcCondition().setsConditionTerm(this.sConditionTerm);			
			//load all used variables for the condition and add them as used variables to the contructcondition
			lcLoop.getcCondition().resetVlUsedVariables();
			// The variables are read from the raw field text, not the stored term without spaces;
			// this assumes removing spaces does not change which names are found.
			ArrayList<String> alVariables = calculator.getAllVariables(jTextConditionTerm.getText());
			for(int i=0;i<alVariables.size();i++)
				lcLoop.getcCondition().getVlUsedVariables().addNewVariable(lcLoop.getcCondition().getSeRoot().getVariableByName(alVariables.get(i)));
		}
		
		// Stays null unless validation succeeds, and is then stored as the equation variable
		// below.
		StructVariable sEquationVariable = null;//Needed because if the variablename is invalid it may be deleted again		

		// Get the declared variable and update its name
		if (bOKPressed) {
			// Validation runs a second time here; a failure now leaves the condition term already
			// written above while the action values are skipped.
			bIsValid = validateTerm(false);
			if (bIsValid) {
				sEquationVariable = lcLoop.getSaAction().getSeDeclaredVariable();//Get variable which already were declared
				sEquationVariable.setsName(sTextVariableName);// Updates variable name
				// The declared variable is reset to 0 on every confirmed edit.
				sEquationVariable.setIntegerValue(0);//set default value
				lcLoop.getSaAction().setSeDeclaredVariable(sEquationVariable);
			}
		}

		

		// If OK was pressed, apply calculation term, equation variable and stepwidth

		if (bOKPressed) {
			lcLoop.getSaAction().setsCalculationTerm(this.sTextCalculationTerm);
			lcLoop.getSaAction().setSeEquationVariable(sEquationVariable);
			// Marks the owner as having its values set and the diagram as needing a save.
			lcLoop.getSeOwner().setbValuesSet(true);
			lcLoop.getSeRoot().setbMustSave(true);
			//load all used variables for the calculation term and add them as used variables to the action
			lcLoop.getSaAction().resetVlUsedVariables();
			ArrayList<String> alVariables = calculator.getAllVariables(this.sTextCalculationTerm);
			for(int i=0;i<alVariables.size();i++)
				lcLoop.getSaAction().getVlUsedVariables().addNewVariable(lcLoop.getSaAction().getSeRoot().getVariableByName(alVariables.get(i)));
			//Add the variable to the action that it is a used variable
			//otherwise it is possible to delete it and create that dummy if the variable is used in a condition or in the inner part of a loop
			lcLoop.getSaAction().getVlUsedVariables().addNewVariable(lcLoop.getSaAction().getSeRoot().getVariableByName(sTextVariableName));
			//Add stepwidth
			lcLoop.setsStepwidth(this.sTextStep);
			// Positions are recalculated after the values change because the new text can alter
			// the size of the loop block.
			lcLoop.updateValues();
			lcLoop.getSeRoot().updateXYCoordinates();
			lcLoop.getSeRoot().updateIaPositionList();
		}
		// Perhaps the variable name has changed this may be a problem if
		// elsewhere was such a variable
		jCaller.repaint();		
		return true;
	}



	/**
	 * Checks every field in a fixed order and shows the first error in a dialog, returning false
	 * on it. Spaces are removed from the init and condition terms, and the variable name is
	 * trimmed.
	 */
	private boolean validateTerm(boolean bShowSucessMessage) {
		calculator.resetErrorMessage();
		//Validate variablename
		String sInitializationText = jTextCalculationTerm.getText();
		sInitializationText = sInitializationText.replace(" ", "");
		String sCalculationTerm = sInitializationText;
		String sVariable = jTextVariableName.getText().trim();
				
		//If variablename set, validate for already decleared variables
		if(!sVariable.equals(lcLoop.getSaAction().getSeDeclaredVariable().getsName())){
			//check if variable is already declared			
			if (lcLoop.getSeRoot().getVariableByName(jTextVariableName.getText()) != null) {
				JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_STEP_VARIABLE_ALREADY_EXISTS,
						S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else{
				//ok, variable wasn't decleared in own structureframe, so add new variablename to old one (variable already was created by loopcontainer)
				lcLoop.getSaAction().getSeDeclaredVariable().setsName(sVariable);
			}			
		}		
		
		if (bDeclaredVariableIsNeeded) {
			// Compares with the name the dialog opened with, since the rename above has already
			// set the new one.
			if (!sOldVariableName.equals(sVariable)) {
				JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_VARIABLE_NEEDED + sOldVariableName,
						S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		
		if (sInitializationText.equals("")) {
			JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_VARIABLE_NOT_INITIALIZED,
					S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (sVariable.equals("")) {
			JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_VARIABLE_NOT_DEFINED,
					S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		//Check variable if not already declared other than in previous action
		for(int i=0;i<lcLoop.getSeRoot().getAlVariables().size();i++){
			// A name found in the root list is a duplicate unless that variable was declared in
			// this loop's owner; the loop's own variable matches here and must pass.
			if(sVariable.equals(lcLoop.getSeRoot().getAlVariables().get(i).getsName())){
				//variable must have been declared in this action, other wise it is a forbidden duplicate
				if(lcLoop.getSaAction().getSeRoot().getAlVariables().get(i).getSeDeclaredIn()!=lcLoop.getSaAction().getSeOwner()){
					JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_VARIABLE_ALREADY_DECLARED,
							S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
					return false;
				}						
			}
		}
		// The name is checked with a leading "#" prepended, the form in which variables are
		// checked inside terms.
		if (!calculator.checkVariableSyntax(false, false, "#" + sVariable)) {
			JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(), S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!calculator.checkCalculationTermValidity(sInitializationText)) {
			JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(), S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!calculator.checkVariableExists(sInitializationText)) {
			JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(), S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//Check stepwidth
		String sStepvariable = jTextStepwidth.getText();
		// A step width is either an optional minus sign followed by digits, for example "-2" or
		// "10", or "#" followed by a variable name starting with a letter.
		if (!sStepvariable.matches("\\-?\\d+")) {
			if (jTextStepwidth.getText().matches("#[a-zA-Z].*")){
				boolean bVariableNotFound = true;
				// The "#" is removed, so a variable step is stored and compared without it.
				sStepvariable = sStepvariable.substring(1);
				// A step that names the loop variable itself is accepted without searching the
				// declared variables.
				if(!sStepvariable.equals(jTextVariableName.getText())){
					// search for exsisting var
					for (int i = 0; i < lcLoop.getSeRoot().getAlVariables().size(); i++) {
						if (sStepvariable.equals(lcLoop.getSeRoot().getAlVariables().get(i).getsName())) {
							bVariableNotFound = false;
							break;
						}
					}
					if(bVariableNotFound){
						JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_STEP_VARIABLE_NOT_DECLARED, S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE,
								JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
			else{
				JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_WRONG_STEP_VALUE, S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}		
		
		

		//Check for Zählbedingung
		String sConditionText = jTextConditionTerm.getText(); //Raw, with variables, not substituted
		sConditionText = sConditionText.replace(" ", ""); //Remove spaces
		
		// Validation of the condition term
		calculator.resetErrorMessage();

		if (sConditionText.equals("")) {
			JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_NO_TERM, S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!calculator.checkVariableExists(sConditionText)) {
			JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(), S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!calculator.checkLogicValidity(sConditionText)) {
			JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(), S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Evaluating the condition catches errors the syntax checks above let through; an
		// exception without a message from the calculator falls back to the generic invalid-term
		// text.
		try {
			calculator.calculateLogicTerm(sConditionText);
		} catch (Exception e) {
			String sErrorString = calculator.getsErrorMessage();
			if (sErrorString.equals(""))
				sErrorString = S_ERROR_MESSAGE_NO_VALID_TERM;
			JOptionPane.showMessageDialog(null, sErrorString, S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The calculator may record an error without throwing, so its message is checked once more
		// after evaluation.
		if (!calculator.getsErrorMessage().equals("")) {
			JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_NO_VALID_TERM, S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Validate ended correctly
		if (bShowSucessMessage)
			JOptionPane.showMessageDialog(null, S_INFO_MESSAGE_TERM_OK, S_INFO_MESSAGE_VALIDATION_OK_TITLE,
					JOptionPane.INFORMATION_MESSAGE);
		// The cleaned values are kept only after every check passed; closingOperations writes
		// these fields, not the raw text fields, into the loop.
		this.sTextVariableName = sVariable;
		this.sTextCalculationTerm = sCalculationTerm;
		this.sTextStep = sStepvariable;
		this.sConditionTerm = sConditionText;

		return true;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(360, 170);
		this.setContentPane(getJContentPane());
		this.setTitle(S_LOOP_HEADER);
		jTextConditionTerm.setText(lcLoop.getcCondition().getsConditionTerm());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// Absolute layout; every component is placed with the bounds set in its getter.
			jContentPane.setLayout(null);
			jContentPane.add(getJButtonOK(), null);
			jContentPane.add(getJButtonCancel(), null);
			jContentPane.add(getJButtonValidate(), null);
			jContentPane.add(getJTextVariableName(), null);
			jContentPane.add(getJLabelVariableName(), null);
			jContentPane.add(getJTextCalculationTerm(), null);
			jContentPane.add(getJLabelCalculationTerm(), null);
			jContentPane.add(getJTextStepwidth(), null);
			jContentPane.add(getJLabelStepwidth(), null);
			jContentPane.add(getJTextConditionTerm(), null);
			jContentPane.add(getJLabelConditionTerm(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(10, 90, 100, 25));
			jButtonOK.setText(S_LABEL_BUTTON_OK);
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(230, 90, 100, 25));
			jButtonCancel.setText(S_LABEL_BUTTON_CANCEL);
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/**
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonValidate() {
		if (jButtonValidate == null) {
			jButtonValidate = new JButton();
			jButtonValidate.setBounds(new Rectangle(120, 90, 100, 25));
			jButtonValidate.setText(S_LABEL_BUTTON_VALIDATE);
			jButtonValidate.addActionListener(this);
		}
		return jButtonValidate;
	}

	/**
	 * This method initializes jLabelVariableName
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelVariableName() {
		if (jLabelVariableName == null) {
			jLabelVariableName = new JLabel();
			jLabelVariableName.setBounds(new Rectangle(10, 10, 80, 20));
			jLabelVariableName.setText(S_LABEL_VARIABLE_NAME);
		}
		return jLabelVariableName;
	}

	/**
	 * This method initializes jTextVariableName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextVariableName() {
		if (jTextVariableName == null) {
			jTextVariableName = new JTextField();
			jTextVariableName.setBounds(new Rectangle(90, 10, 30, 20));
			jTextVariableName.setText(String.valueOf(lcLoop.getSaAction().getSeDeclaredVariable().getsName()));
		}
		return jTextVariableName;
	}

	/**
	 * This method initializes jLabelCalculationTerm
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelCalculationTerm() {
		if (jLabelCalculationTerm == null) {
			jLabelCalculationTerm = new JLabel();
			jLabelCalculationTerm.setBounds(new Rectangle(125, 10, 45, 20));
			jLabelCalculationTerm.setText(S_LABEL_CALCULATION_TERM);
		}
		return jLabelCalculationTerm;
	}

	/**
	 * This method initializes jTextCalculationTerm
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextCalculationTerm() {
		if (jTextCalculationTerm == null) {
			jTextCalculationTerm = new JTextField();
			jTextCalculationTerm.setBounds(new Rectangle(170, 10, 60, 20));
			jTextCalculationTerm.setText(String.valueOf(lcLoop.getSaAction().getsCalculationTerm()));
		}
		return jTextCalculationTerm;
	}
	
	/**
	 * This method initializes jLabelStepwidth
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelStepwidth() {
		if (jLabelStepwidth == null) {
			jLabelStepwidth = new JLabel();
			jLabelStepwidth.setBounds(new Rectangle(235, 10, 70, 20));
			jLabelStepwidth.setText(S_LABEL_STEPWIDTH);
		}
		return jLabelStepwidth;
	}

	/**
	 * This method initializes jTextStepwidth
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextStepwidth() {
		if (jTextStepwidth == null) {
			jTextStepwidth = new JTextField();
			jTextStepwidth.setBounds(new Rectangle(300, 10, 30, 20));
			// A variable step is stored without its "#", which the field shows again.
			jTextStepwidth.setText((lcLoop.getsStepwidth().matches("\\-?\\d+") ? "" : "#") + lcLoop.getsStepwidth());
		}
		return jTextStepwidth;
	}
	
	/**
	 * This method initializes jLabelConditionTerm
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelConditionTerm() {
		if (jLabelConditionTerm == null) {
			jLabelConditionTerm = new JLabel();
			jLabelConditionTerm.setBounds(new Rectangle(10, 50, 75, 20));
			jLabelConditionTerm.setText(S_LABEL_CONDITION_TERM);
		}
		return jLabelConditionTerm;
	}
	
	/**
	 * This method initializes jTextConditionTerm
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextConditionTerm() {
		if (jTextConditionTerm == null) {
			jTextConditionTerm = new JTextField();
			jTextConditionTerm.setBounds(new Rectangle(90, 50, 240, 20));
			jTextConditionTerm.setText(String.valueOf(lcLoop.getcCondition().getsConditionTerm()));
		}
		return jTextConditionTerm;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (jButtonValidate == e.getSource()) {
			validateTerm(true);
		} else if (jButtonOK == e.getSource()) {
			// The dialog stays open while validation fails, so the user can correct the input.
			if (closingOperations(true)){
				setVisible(false);
				dispose();
			}
		} else if (jButtonCancel == e.getSource()) {
			if (closingOperations(false)){
				setVisible(false);
				dispose();
			}
		}
	}
}
