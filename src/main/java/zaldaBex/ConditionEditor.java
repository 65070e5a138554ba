/*
 * Modal dialog for editing the term of one Condition, with OK, validation and cancel buttons laid
 * out at fixed positions. Validation runs the typed text through a CalculatorEngine built from the
 * root's variables and reports each problem in a message box. Only OK with a valid term writes
 * back to the Condition, rebuilds its used-variable list and marks the root as needing a save.
 * Every close that gets past validation, cancel included, refreshes the owner's display text and
 * the root's coordinates, then repaints the calling editor.
 */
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

public class ConditionEditor extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	private static final String S_CONDITION_HEADER = "Bedingung editieren";
	
	private static final String S_LABEL_BUTTON_OK = "OK";
	private static final String S_LABEL_BUTTON_CANCEL = "Cancel";
	private static final String S_LABEL_BUTTON_VALIDATE = "Validierung";
	
	private static final String S_LABEL_CONDITION_TERM = "Bedingung:";
	
	private static final String S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE = "Validierungsfehler";
	private static final String S_ERROR_MESSAGE_NO_TERM = "Der Bedingungsterm ist leer!";
	private static final String S_ERROR_MESSAGE_NO_VALID_TERM = "Der Bedingungsterm ist fehlerhaft!";
	
	private static final String S_INFO_MESSAGE_VALIDATION_OK_TITLE = "Validierungsmeldung";
	private static final String S_INFO_MESSAGE_TERM_OK = "Der Bedingungsterm ist korrekt formatiert.";
	
	private JPanel jContentPane = null;
	private JButton jButtonValidate = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JLabel jLabelConditionTerm = null;
	private JTextField jTextConditionTerm = null;
	
	private CalculatorEngine calculator;
	private Condition cCondition;
	private String sConditionTerm = "";
	
	private StructomatEditor jCaller;

	public ConditionEditor(JFrame frame, StructomatEditor jCaller, boolean modal, Condition cCondition) {
		super(frame, true);
		this.jCaller = jCaller;
		// The calculator is built before initialize so that validation sees the root's variable
		// list as it is when the dialog opens.
		calculator = new CalculatorEngine(cCondition.getSeRoot().getAlVariables());
		this.cCondition = cCondition;
		initialize();
		// Closing through the window frame is routed through the listener below, which skips
		// validation and never writes the term back.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent w) {
				closingOperations(false);
				dispose();
			}
		});
		// The dialog is modal, so this call blocks until it closes; the close operation and window
		// listener above are set before that.
		this.setVisible(true);
	}
	
	/**
	 * Returns false only when OK was pressed and validation failed, which keeps the dialog open;
	 * with bOKPressed false, validation is skipped and the result is true.
	 */
	private boolean closingOperations(boolean bOKPressed) {
		
		boolean bIsValid = true;
		if (bOKPressed) {
			bIsValid = validateTerm(false);
		}
		
		if (bIsValid && bOKPressed) {
			// The raw field text is stored with its spaces, while validateTerm checked a copy with
			// all spaces removed.
			cCondition.setsConditionTerm(jTextConditionTerm.getText());
			cCondition.getSeOwner().setbValuesSet(true);
			cCondition.getSeRoot().setbMustSave(true);
			// The old list is discarded first so variables no longer in the term do not linger;
			// each name the calculator finds is looked up in the root and added again.
			cCondition.resetVlUsedVariables();
			ArrayList<String> alVariables = calculator.getAllVariables(jTextConditionTerm.getText());
			for (int i = 0; i < alVariables.size(); i++) {
				cCondition.getVlUsedVariables().addNewVariable(cCondition.getSeRoot().getVariableByName(alVariables.get(i)));
			}
		}
		
		// repaint main application window
		if (!bIsValid) {
			return false;
		} else {
			cCondition.updateValues();
			cCondition.getSeRoot().updateXYCoordinates();
			jCaller.repaint();
			return true;
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure: empty text, unknown variables,
	 * logic validity, then any error message the calculator left behind.
	 */
	private boolean validateTerm(boolean bShowSuccessMessage) {
		String sText = jTextConditionTerm.getText();
		// Spaces are removed before checking, so for example "a > 1" is checked as "a>1", and text
		// made only of spaces counts as empty.
		sText = sText.replace(" ", "");
		// Cleared first so a message from an earlier validation cannot make the final error check
		// fail.
		calculator.resetErrorMessage();
		// plausibility checking: is there a term?
		if (sText.equals("")) {
			JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_NO_TERM, S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// formula plausibility checks
		// or: anyVariableMissing -> false
		if (!calculator.checkVariableExists(sText)) {
			JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(), S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// or: plausibility problem -> false
		if (!calculator.checkLogicValidity(sText)) {
			JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(), S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// or: term not acceptable -> false
		if (!calculator.getsErrorMessage().equals("")) {
			JOptionPane.showMessageDialog(null, S_ERROR_MESSAGE_NO_VALID_TERM, S_ERROR_MESSAGE_VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (bShowSuccessMessage) {
			JOptionPane.showMessageDialog(null, S_INFO_MESSAGE_TERM_OK, S_INFO_MESSAGE_VALIDATION_OK_TITLE, JOptionPane.INFORMATION_MESSAGE);
		}
		return true;
	}
	
	/**
	 * getJContentPane must run first, because it creates the text field that the last line fills
	 * with the condition's current term.
	 */
	private void initialize() {
		this.setSize(360, 130);
		this.setContentPane(getJContentPane());
		this.setTitle(S_CONDITION_HEADER);
		jTextConditionTerm.setText(cCondition.getsConditionTerm());
	}
	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// No layout manager, so every component relies on the absolute bounds set in its
			// getter.
			jContentPane.setLayout(null);
			jContentPane.add(getJButtonOK(), null);
			jContentPane.add(getJButtonCancel(), null);
			jContentPane.add(getJButtonValidate(), null);
			jContentPane.add(getJTextConditionTerm(), null);
			jContentPane.add(getJLabelConditionTerm(), null);
		}
		return jContentPane;
	}
	
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(10, 50, 100, 25));
			jButtonOK.setText(S_LABEL_BUTTON_OK);
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(230, 50, 100, 25));
			jButtonCancel.setText(S_LABEL_BUTTON_CANCEL);
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	private JButton getJButtonValidate() {
		if (jButtonValidate == null) {
			jButtonValidate = new JButton();
			jButtonValidate.setBounds(new Rectangle(120, 50, 100, 25));
			jButtonValidate.setText(S_LABEL_BUTTON_VALIDATE);
			jButtonValidate.addActionListener(this);
		}
		return jButtonValidate;
	}	
	
	private JLabel getJLabelConditionTerm() {
		if (jLabelConditionTerm == null) {
			jLabelConditionTerm = new JLabel();
			jLabelConditionTerm.setBounds(new Rectangle(10, 10, 70, 20));
			jLabelConditionTerm.setText(S_LABEL_CONDITION_TERM);
		}
		return jLabelConditionTerm;
	}
	
	private JTextField getJTextConditionTerm() {
		if (jTextConditionTerm == null) {
			jTextConditionTerm = new JTextField();
			jTextConditionTerm.setBounds(new Rectangle(70, 10, 260, 20));
			// Sets the initial text from this dialog's own empty field; initialize then replaces
			// it with the condition's term.
			jTextConditionTerm.setText(sConditionTerm + "");
		}
		return jTextConditionTerm;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Identifies the button by reference; all three share this dialog as their listener.
		if (jButtonValidate == e.getSource()) {
			validateTerm(true);
		} else if (jButtonOK == e.getSource()) {
			// On a failed validation the dialog stays open, so the user can correct the term.
			if (closingOperations(true)) {
				this.setVisible(false);
				this.dispose();
			}
		} else if (jButtonCancel == e.getSource()) {
			if (closingOperations(false)) {
				this.setVisible(false);
				this.dispose();
			}
		}
	}

}
