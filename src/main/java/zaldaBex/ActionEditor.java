/*
 * Modal Swing dialog that edits one StructAction of a structogram. The user picks an action type
 * in a combo box and, for calculations and integer declarations, types a target variable and a
 * term. The constructor builds the controls, fills them from the action and then blocks in
 * setVisible until the dialog is disposed. Validate runs validateTerm, which checks the input
 * against the root's variable list through a CalculatorEngine and caches the parsed name and term
 * in fields. OK runs closingOperations, which validates again and, only on success, writes type,
 * term, target and used variables back into the action and closes. Cancel and the window's close
 * button skip validation and only refresh the diagram.
 */
package zaldaBex;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ActionEditor extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    private static final String S_LABEL_BUTTON_OK = "OK";
    private static final String S_LABEL_BUTTON_CANCEL = "Cancel";
    private static final String S_LABEL_BUTTON_VALIDATE = "Validierung";
    private static final String S_LABEL_VARIABLE_NAME = "Name:";
    private static final String S_LABEL_ACTION_TYPE = "Aktion:";
    private static final String S_LABEL_CALCULATION_TERM = "Wert:";
    private static final String S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE = "Validierungsfehler";
    private static final String S_ERROR_MESSAGE_NO_VALID_TERM = "Der Rechnungsterm ist fehlerhaft!";
    private static final String S_ERROR_MESSAGE_VARIABLE_ALREADY_DECLARED = "Variable wurde bereits deklariert!";
    private static final String S_ERROR_MESSAGE_VARIABLE_NOT_INITIALIZED = "Variable muss initialisiert werden!";
    private static final String S_ERROR_MESSAGE_VARIABLE_NEEDED = "Variablendeklartion darf nicht entfallen für: ";
    private static final String S_ERROR_MESSAGE_VARIABLE_NOT_DEFINED = "Es wurde kein Variablenname angegeben!";
    private static final String S_INFO_MESSAGE_VALIDATION_OK_TITLE
            = "Validierungsmeldung";
    private static final String S_INFO_MESSAGE_TERM_OK = "Der Rechenterm ist korrekt formatiert.";
    private static final String S_ACTION_HEADER = "Aktion editieren";
    /**
     * Set once the message that the declaration is required has been shown. This stops the item
     * listener, which can call prepareActionVisibility more than once for one selection change,
     * from showing it again; it is cleared whenever an allowed type is prepared.
     */
    private boolean bBlockDoubleMessage=false;

    /**
     * The position of each label is its combo index. The code stores that index directly as the
     * action type and compares it with StructAction's type constants, so this order has to match
     * those constants.
     */
    private static final String[] SA_LABEL_ACTIONS = {"Rechnung", "Integer Deklaration", "Bewegung vorwärts",
            "Bewegung Rückwärts", "Drehung rechts", "Drehung links"};

    private JPanel jContentPane = null;
    private JButton jButtonValidate = null;
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;
    private JComboBox jComboBoxActionType = null;
    private JLabel jLabelVariableName = null;
    private JLabel jLabelCalculationTerm = null;
    private JLabel jLabelActionType = null;
    private JTextField jTextVariableName = null;
    private JTextField jTextCalculationTerm = null;
    /**
     * Full target name including any bracketed part, e.g. "a[i]". It starts empty, so the name
     * field opens empty unless initialize fills it; validateTerm overwrites it.
     */
    private String sTextVariableName = "";
    private String sTextCalculationTerm = "";

    /**
     * When true, the action declares a variable that must stay declared: the dialog forces the
     * declaration type and validation rejects a different name.
     */
    private boolean bDeclaredVariableIsNeeded = false;

    /**
     * Checks names and terms against the root's variable list handed over in the constructor.
     */
    private CalculatorEngine calculator;
    private StructAction saAction;

    /**
     * Results of the last successful validateTerm: the term without spaces and the target name cut
     * at its first bracket. closingOperations reads them right after calling validateTerm.
     */
    private String sCalculationTerm = "";
    private String sEquationVariable = "";
    /**
     * Editor view that is repainted after the dialog applies or discards its input.
     */
    private StructomatEditor jCaller;

    public ActionEditor(JFrame frame, StructomatEditor jCaller, boolean modal, StructAction saAction, boolean
            bDeclaredVariableIsNeeded) {
        // Passes true for modality, so the final setVisible(true) blocks the constructor until the
        // dialog is disposed.
        super(frame, true);
        this.jCaller = jCaller;
        calculator = new CalculatorEngine(saAction.getSeRoot().getAlVariables());
        this.saAction = saAction;
        this.bDeclaredVariableIsNeeded = bDeclaredVariableIsNeeded;
        initialize();
        // The default close is disabled so that the listener below can run
        // closingOperations(false) before disposing, the same path Cancel takes.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent w) {
                closingOperations(false);
                dispose();
            }
        });
        this.setVisible(true);
    }

    /**
     * Applies the dialog to the action when bOKPressed is true and returns false only if
     * validation then fails, which keeps the dialog open. With false, nothing is validated or
     * written, but the action's values, the layout and the editor are still refreshed and true is
     * returned.
     */
    private boolean closingOperations(boolean bOKPressed) {
        boolean bIsValid = true;
        boolean bIsCalculation = false;
        StructVariable svEquationVariable = null;
        // Remembered before any change, so that a declaration that is replaced or dropped can be
        // removed from the root's variable list further down.
        StructVariable svOldVariable = saAction.getiType() == StructAction.I_TYPE_DECLARE_VARIABLE ? saAction.getSeDeclaredVariable() : null;
        if (jComboBoxActionType.getSelectedIndex() == StructAction.I_TYPE_CALCULATION) {
            bIsCalculation = true;
            if (bOKPressed) {
                // validateTerm fills sEquationVariable, sTextVariableName and sCalculationTerm,
                // which the rest of this method uses. It has already checked that the target
                // exists, so the lookup finds it.
                bIsValid = validateTerm(false);
                if (bIsValid)
                    svEquationVariable = saAction.getSeRoot().getVariableByName(sEquationVariable);
            }
        } else if (jComboBoxActionType.getSelectedIndex() == StructAction.I_TYPE_DECLARE_VARIABLE) //Deklaration
        {
            // Declarations also carry a term, the initial value, so they share the term-saving
            // step below with calculations.
            bIsCalculation = true;
            if (bOKPressed) {
                bIsValid = validateTerm(false);
                if (bIsValid) {
                    svEquationVariable = saAction.getSeRoot().getVariableByName(sEquationVariable);
                    // An unknown name, or a known one typed as the other kind, creates a new
                    // variable: a bracket in the typed name makes it an array built from the full
                    // text with dimensions, otherwise a plain integer built from the name without
                    // brackets.
                    if (svEquationVariable == null || sTextVariableName.contains("[")
                            != (svEquationVariable.getcType() == StructVariable.C_VARIABLETYPE_INT_ARRAY))
                        if (sTextVariableName.contains("["))
                            svEquationVariable = new StructIntegerArray(sTextVariableName, saAction.getSeRoot(),
                                    saAction.getSeOwner());
                        else
                            svEquationVariable = new StructInteger(sEquationVariable, saAction.getSeRoot(),
                                    saAction.getSeOwner());
                    else {// bereits deklarierte Variable wird gesuchtt muss ein Array sein und exestiert bereits

                        // An existing array typed with brackets takes the new dimensions.
                        if (sTextVariableName.contains("["))
                            ((StructIntegerArray) svEquationVariable)
                                    .setsDimensions(sTextVariableName);
                    }
                    // The variable object's value is reset to 0; the initial-value term is stored
                    // on the action separately below.
                    svEquationVariable.setIntegerValue(0);
                    saAction.setSeDeclaredVariable(svEquationVariable);
                }
            }
        }
        // The combo index becomes the action type. Move and turn actions are saved here without
        // touching terms or variables.
        if (bIsValid && bOKPressed) {
            saAction.setiType(jComboBoxActionType.getSelectedIndex());
            saAction.getSeOwner().setbValuesSet(true);

            saAction.getSeRoot().setbMustSave(true); // ins XML übernehmen
        }
//übernehmen aller weiteren Einstellungen
        if (bIsValid && bOKPressed && bIsCalculation) {
            saAction.setsCalculationTerm(sCalculationTerm);
            saAction.setSeEquationVariable(svEquationVariable);
            saAction.setsFullVariableName(sTextVariableName);
            // The used-variable list is rebuilt from scratch: the names found in the term field,
            // then those found in the name field, and finally the target variable itself. Spaces
            // are stripped from both fields first.
            saAction.resetVlUsedVariables();
            ArrayList<String> alVariables = calculator.getAllVariables(jTextCalculationTerm.getText().replace(" ", ""));
            for (int i = 0; i < alVariables.size(); i++) {
                saAction.getVlUsedVariables().addNewVariable(
                        saAction.getSeRoot().getVariableByName(alVariables.get(i)));
            }
            alVariables = calculator.getAllVariables(jTextVariableName.getText().replace(" ", ""));

            for (int i = 0; i < alVariables.size(); i++) {
                saAction.getVlUsedVariables().addNewVariable(
                        saAction.getSeRoot().getVariableByName(alVariables.get(i)));
            }
            saAction.getVlUsedVariables().addNewVariable(svEquationVariable);
        }
        // A variable this element no longer declares (another name, kind or action type) leaves
        // the list, as it does when the element is deleted.
        if (bIsValid && bOKPressed && svOldVariable != null
                && (jComboBoxActionType.getSelectedIndex() != StructAction.I_TYPE_DECLARE_VARIABLE || svOldVariable != svEquationVariable)) {
            saAction.getSeRoot().getAlVariables().remove(svOldVariable);
            // Move and turn actions keep no used variables.
            if (!bIsCalculation)
                saAction.resetVlUsedVariables();
        }
        // In the failing case nothing has been written, and the dialog stays open for correction.
        if (!bIsValid) return false;

        // Recomputing the action's values and the whole tree's coordinates before the repaint
        // makes the diagram show the edit.
        saAction.updateValues();
        saAction.getSeRoot().updateXYCoordinates();


        jCaller.repaint();
        return true;
    }

    /**
     * Checks the fields for the selected action type and, on the first problem, shows an error
     * dialog and returns false. On success it stores the parsed target and term in fields for
     * closingOperations. When bShowSuccessMessage is set, as it is for the Validate button, it
     * also confirms with a message.
     */
    private boolean validateTerm(boolean bShowSuccessMessage) {
        if (jComboBoxActionType.getSelectedIndex() == StructAction.I_TYPE_CALCULATION) {
            //Variable nicht schon definiert ?
            if (bDeclaredVariableIsNeeded) {
                String sTempVariableName = jTextVariableName.getText();
                if (sTempVariableName.contains("["))
                    sTempVariableName = sTempVariableName.substring(0, sTempVariableName.indexOf('['));
                if (saAction.getSeDeclaredVariable().getsName().equals(sTempVariableName)) {
                    JOptionPane.showMessageDialog(null,
                            S_ERROR_MESSAGE_VARIABLE_NEEDED + saAction.getSeDeclaredVariable().getsName(),
                            S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            String sText = jTextCalculationTerm.getText();
            // The calculation field holds the whole assignment, e.g. "#a[i] = b + 1", in the form
            // initialize writes it. With spaces removed, the calculator splits it into target and
            // term, and an empty part means the text is not an assignment.
            sText = sText.replace(" ", "");
            String sVariable = calculator.extractVariable(sText);
            String sCalculationTerm = calculator.extractCalculationTerm(sText);
            if (sVariable.equals("") || sCalculationTerm.equals("")) {
                JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_NO_VALID_TERM,
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The calculator keeps the last error text; clearing it first means the messages below
            // describe only this check.
            calculator.resetErrorMessage();
            // The target must already be declared; it is checked with the "#" prefix it carries in
            // the field.
            if (!calculator.checkVariableExists("#" + sVariable)) {
                JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(),
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Every variable the term uses must exist, and then the term itself must be well
            // formed.
            if (!calculator.checkVariableExists(sCalculationTerm)) {
                JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(),
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);

                return false;
            }
            if (!calculator.checkCalculationTermValidity(sCalculationTerm)) {
                JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(),
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // The bare name is used to look up the variable object, and the full text keeps the
            // index. For example, "a[i+1]" gives sEquationVariable "a" and sTextVariableName
            // "a[i+1]".
            if (sVariable.contains("["))
                sEquationVariable = sVariable.substring(0, sVariable.indexOf('['));
            else
                sEquationVariable = sVariable;
            sTextVariableName = sVariable;
            // Assigns the field, not the local variable of the same name.
            this.sCalculationTerm = sCalculationTerm;
        } else if (jComboBoxActionType.getSelectedIndex() == StructAction.I_TYPE_DECLARE_VARIABLE)// Integer Deklaration
        {
            calculator.resetErrorMessage();
            String sText = jTextCalculationTerm.getText();
            sText = sText.replace(" ", "");
            // For a declaration, the term field holds only the initial value; the name comes from
            // its own field, trimmed.
            String sCalculationTerm = sText;
            String sVariable = jTextVariableName.getText().trim();

            if (sText.equals("")) {
                JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_VARIABLE_NOT_INITIALIZED,
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (sVariable.equals("")) {
                JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_VARIABLE_NOT_DEFINED,
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Array declarations carry their dimensions in the name, e.g. "feld[3][4]"; only
            // "feld" is compared with existing names.
            if (sVariable.contains("["))
                sEquationVariable = sVariable.substring(0, sVariable.indexOf('['));
            else
                sEquationVariable = sVariable;
            // A required declaration must keep its name; only the part in brackets and the initial
            // value may change.
            if (bDeclaredVariableIsNeeded && !saAction.getSeDeclaredVariable().getsName().equals(sEquationVariable)) {
                JOptionPane.showMessageDialog(null,
                        S_ERROR_MESSAGE_VARIABLE_NEEDED + saAction.getSeDeclaredVariable().getsName(),
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }
//checken ob Variable schon mal deklariert wurde ? (Name ohne Dimensionen)
            for (int i = 0; i < saAction.getSeRoot().getAlVariables().size(); i++) {
                if (sEquationVariable.equals(saAction.getSeRoot().getAlVariables().get(i).getsName())) {
                    //nicht in dem aufrufenen Element deklariert
                    if (saAction.getSeRoot().getAlVariables().get(i).getSeDeclaredIn() != saAction.getSeOwner()) {
                        JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_VARIABLE_ALREADY_DECLARED,
                                S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
            // Checks the full name, dimensions included, with a "#" prefix.
            if (!calculator.checkVariableSyntax(false, false, "#" + sVariable)) {
                JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(),
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The initial value must be a valid term whose variables all exist.
            if (!calculator.checkCalculationTermValidity(sText)) {
                JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(),
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!calculator.checkVariableExists(sText)) {
                JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(),
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }

            sTextVariableName = sVariable;
            this.sCalculationTerm = sCalculationTerm;
        } else {
            // Move and turn actions have no fields to check. Only the rule that this action may
            // not drop a required declaration is applied, using the name field cut at its first
            // bracket.
            if (bDeclaredVariableIsNeeded) {
                String sTempVariableName = jTextVariableName.getText();
                if (sTempVariableName.contains("["))
                    sTempVariableName = sTempVariableName.substring(0, sTempVariableName.indexOf('['));
                if (saAction.getSeDeclaredVariable().getsName().equals(sTempVariableName)) {
                    JOptionPane.showMessageDialog(null,
                            S_ERROR_MESSAGE_VARIABLE_NEEDED + saAction.getSeDeclaredVariable().getsName(),
                            S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

        }
        if (bShowSuccessMessage) {
            JOptionPane.showMessageDialog(null, S_INFO_MESSAGE_TERM_OK, S_INFO_MESSAGE_VALIDATION_OK_TITLE,
                    JOptionPane.INFORMATION_MESSAGE);
        }
        return true;
    }

    /**
     * Sizes the dialog, builds the controls and then loads the action's current type and texts.
     * The content pane must be built first because the code below writes to the controls it
     * creates.
     */
    private void initialize() {
        this.setSize(360, 170);
        this.setTitle(S_ACTION_HEADER);

        this.setContentPane(getJContentPane());
        // A new action opens as a calculation.
        if (saAction.getiType() == StructAction.I_TYPE_NOTHING_DECLARED) {
            //nichts gesetzt...
            prepareActionVisibility(StructAction.I_TYPE_CALCULATION);
        } else {
            switch (saAction.getiType()) {
                case StructAction.I_TYPE_CALCULATION:
                    // Rebuilds the "#target = term" form that validateTerm splits up again.
                    jTextCalculationTerm.setText("#" + saAction.getsFullVariableName() + " = " + saAction.getsCalculationTerm());
                    break;
                case StructAction.I_TYPE_DECLARE_VARIABLE: // Deklaration
                    // Declarations show the initial value and the full name, dimensions included,
                    // in separate fields.
                    jTextCalculationTerm.setText(saAction.getsCalculationTerm());
                    jTextVariableName.setText(saAction.getsFullVariableName());
                case StructAction.I_TYPE_MOVE_FORWARD: //forward
                    break;
                case StructAction.I_TYPE_MOVE_BACKWARD://backward
                    break;
                case StructAction.I_TYPE_TURN_RIGHT://right
                    break;
                case StructAction.I_TYPE_TURN_LEFT://left
                    break;
            }
            // Selecting the index fires the item listener only when it changes the selection, so
            // prepareActionVisibility is called explicitly as well.
            jComboBoxActionType.setSelectedIndex(saAction.getiType());
            prepareActionVisibility(saAction.getiType());
        }
    }

    /**
     * Uses no layout manager; each control places itself with fixed bounds sized for the 360 by
     * 170 dialog.
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(null);
            jContentPane.add(getJButtonOK(), null);
            jContentPane.add(getJButtonCancel(), null);
            jContentPane.add(getJButtonValidate(), null);
            jContentPane.add(getJComboBoxActionType(), null);
            jContentPane.add(getJTextVariableName(), null);
            jContentPane.add(getJTextCalculationTerm(), null);
            jContentPane.add(getJLabelVariableName(), null);
            jContentPane.add(getJLabelCalculationTerm(), null);
            jContentPane.add(getJLabelActionType(), null);


        }
        return jContentPane;
    }

    private JButton getJButtonOK() {
        if (jButtonOK == null) {
            jButtonOK = new JButton();
            jButtonOK.setBounds(new Rectangle(10, 90, 100, 25));
            jButtonOK.setText(S_LABEL_BUTTON_OK);
            // OK, Cancel and Validate all report to actionPerformed, which tells them apart by
            // event source.
            jButtonOK.addActionListener(this);
        }
        return jButtonOK;
    }

    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setBounds(new Rectangle(230, 90, 100, 25));
            jButtonCancel.setText(S_LABEL_BUTTON_CANCEL);
            jButtonCancel.addActionListener(this);
        }
        return jButtonCancel;
    }

    private JButton getJButtonValidate() {
        if (jButtonValidate == null) {
            jButtonValidate = new JButton();
            jButtonValidate.setBounds(new Rectangle(120, 90, 100, 25));
            jButtonValidate.setText(S_LABEL_BUTTON_VALIDATE);
            jButtonValidate.addActionListener(this);
        }
        return jButtonValidate;
    }

    private JLabel getJLabelActionType() {
        if (jLabelActionType == null) {
            jLabelActionType = new JLabel();
            jLabelActionType.setBounds(new Rectangle(10, 10, 40, 20));
            jLabelActionType.setText(S_LABEL_ACTION_TYPE);
        }
        return jLabelActionType;
    }

    private JComboBox getJComboBoxActionType() {
        if (jComboBoxActionType == null) {
            jComboBoxActionType = new JComboBox();
            jComboBoxActionType.setBounds(new Rectangle(50, 10, 150, 20));
            for (int i = 0; i < SA_LABEL_ACTIONS.length; i++) {
                jComboBoxActionType.addItem(SA_LABEL_ACTIONS[i]);
            }
            // Any selection change, whether made by the user or by setSelectedIndex, updates which
            // fields are enabled.
            jComboBoxActionType.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    prepareActionVisibility(jComboBoxActionType.getSelectedIndex());
                }
            });

        }
        return jComboBoxActionType;
    }

    private JLabel getJLabelVariableName() {
        if (jLabelVariableName == null) {
            jLabelVariableName = new JLabel();
            jLabelVariableName.setBounds(new Rectangle(210, 10, 70, 20));
            jLabelVariableName.setText(S_LABEL_VARIABLE_NAME);

        }
        return jLabelVariableName;
    }

    private JTextField getJTextVariableName() {
        if (jTextVariableName == null) {
            jTextVariableName = new JTextField();
            jTextVariableName.setBounds(new Rectangle(250, 10, 80, 20));
            jTextVariableName.setText("" + sTextVariableName);
        }
        return jTextVariableName;
    }

    private JLabel getJLabelCalculationTerm() {
        if (jLabelCalculationTerm == null) {
            jLabelCalculationTerm = new JLabel();
            jLabelCalculationTerm.setBounds(new Rectangle(10, 50, 30, 20));
            jLabelCalculationTerm.setText(S_LABEL_CALCULATION_TERM);

        }
        return jLabelCalculationTerm;
    }

    private JTextField getJTextCalculationTerm() {
        if (jTextCalculationTerm == null) {
            jTextCalculationTerm = new JTextField();
            jTextCalculationTerm.setBounds(new Rectangle(50, 50, 280, 20));
            jTextCalculationTerm.setText("" + sTextCalculationTerm);
        }
        return jTextCalculationTerm;
    }

    /**
     * Enables the controls the chosen action type needs. If the action must stay a declaration,
     * any other type is refused with one message and the combo is set back to the declaration
     * entry; the item event this causes runs this method again for the declaration type.
     */
    private void prepareActionVisibility(int iAction) {
        if (bDeclaredVariableIsNeeded && (iAction != StructAction.I_TYPE_DECLARE_VARIABLE)) {
            if(!bBlockDoubleMessage) {
                JOptionPane.showMessageDialog(null,
                        S_ERROR_MESSAGE_VARIABLE_NEEDED + saAction.getSeDeclaredVariable().getsName(),
                        S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                bBlockDoubleMessage = true;
            }
                        jComboBoxActionType.setSelectedIndex(StructAction.I_TYPE_DECLARE_VARIABLE);
        } else

        {
            bBlockDoubleMessage=false;
            switch (iAction) {
                // A calculation reads its target from the term field, so the separate name field
                // is switched off.
                case StructAction.I_TYPE_CALCULATION: //calculation
                    jButtonValidate.setEnabled(true);
                    jTextVariableName.setEnabled(false);
                    jLabelVariableName.setEnabled(false);
                    jTextCalculationTerm.setEnabled(true);
                    jLabelCalculationTerm.setEnabled(true);
                    break;
                case StructAction.I_TYPE_DECLARE_VARIABLE: // Deklaration
                    jButtonValidate.setEnabled(true);
                    jTextVariableName.setEnabled(true);
                    jLabelVariableName.setEnabled(true);
                    jTextCalculationTerm.setEnabled(true);
                    jLabelCalculationTerm.setEnabled(true);
                    break;
                // Move and turn actions take no input, so there is nothing to validate.
                case StructAction.I_TYPE_MOVE_FORWARD: //forward
                    jButtonValidate.setEnabled(false);
                    jTextVariableName.setEnabled(false);
                    jLabelVariableName.setEnabled(false);
                    jTextCalculationTerm.setEnabled(false);
                    jLabelCalculationTerm.setEnabled(false);
                    break;
                case StructAction.I_TYPE_MOVE_BACKWARD://backward
                    jButtonValidate.setEnabled(false);
                    jTextVariableName.setEnabled(false);
                    jLabelVariableName.setEnabled(false);
                    jTextCalculationTerm.setEnabled(false);
                    jLabelCalculationTerm.setEnabled(false);
                    break;
                case StructAction.I_TYPE_TURN_RIGHT://right
                    jButtonValidate.setEnabled(false);
                    jTextVariableName.setEnabled(false);
                    jLabelVariableName.setEnabled(false);
                    jTextCalculationTerm.setEnabled(false);
                    jLabelCalculationTerm.setEnabled(false);
                    break;
                case StructAction.I_TYPE_TURN_LEFT://left
                    jButtonValidate.setEnabled(false);
                    jTextVariableName.setEnabled(false);
                    jLabelVariableName.setEnabled(false);
                    jTextCalculationTerm.setEnabled(false);
                    jLabelCalculationTerm.setEnabled(false);
                    break;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (jButtonValidate == e.getSource()) {
            validateTerm(true);
        } else if (jButtonOK == e.getSource()) {
            // The dialog closes only when the action was applied; otherwise the error shown by
            // validateTerm leaves it open.
            if (closingOperations(true)) {
                this.setVisible(false);
                dispose();
            }
        } else if (jButtonCancel == e.getSource()) {
            // With false, closingOperations returns true, so Cancel always closes the dialog
            // without changing the action.
            if (closingOperations(false)) {
                this.setVisible(false);
                dispose();
            }
        }
    }

}
