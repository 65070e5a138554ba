package zaldaBex;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Eigener Dialog zum Bearbeiten der Gamegridparameter
 */
public class ConfigEditor extends JDialog implements ActionListener, FocusListener, ChangeListener{
	
	/** Default serial ID
	 */
	private static final long serialVersionUID = 1L;

	/** Headertitel des Dialogs
	 */
	private static final String S_CONFIG_HEADER = "Spielfeld konfigurieren";
	
	/** Label f\u00fcr den OK-Button
	 */
	private static final String S_LABEL_BUTTON_OK = "OK";

	/** Label f\u00fcr den Cancel-Button
	 */
	private static final String S_LABEL_BUTTON_CANCEL = "Cancel";

	/** Label f\u00fcr die Zeilenanzahl
	 */
	private static final String S_LABEL_NUMBER_ROWS = "Anzahl Zeilen:";

	/** Label f\u00fcr den Konfignamen
	 */
	private static final String S_LABEL_CONFIG_NAME = "Konfigname:";

	/** Label f\u00fcr X-Startposition
	 */
	private static final String S_LABEL_STARTPOS_X = "Startpos. X:";

	/** Label f\u00fcr Y-Startposition
	 */
	private static final String S_LABEL_STARTPOS_Y = "Startpos. Y:";

	/** Label f\u00fcr Startrichtung
	 */
	private static final String S_LABEL_STARTPOS_D = "Ausrichtung:";

	/** Label f\u00fcr Spaltenanzahl
	 */
	private static final String S_LABEL_NUMBER_COLS = "Anzahl Spalten:";

	/** Label f\u00fcr Zufallsposition
	 */
	private static final String S_LABEL_RANDOM = "Zufallsposition";

	/** Label f\u00fcr Terminierung
	 */
	private static final String S_LABEL_TERMINATION = "Stopp wenn:";

	/** Label f\u00fcr Trace
	 */
	private static final String S_LABEL_TRACE = "Spur ziehen";

	/** Label f\u00fcr Geschwindigkeit
	 */
	private static final String S_LABEL_SPEED = "Geschwindigkeit";
	
	/** Auswahlliste f\u00fcr die Startausrichtung
	 */
	private static final String SA_LABEL_DIRECTION[] = {"Ost","S\u00fcd","West","Nord"};
	
	/** Auswahlliste f\u00fcr die Terminierung
	 */
	private static final String SA_LABEL_TERMINATION[] = {"Struktogramm Ende","Alle Passagiere da","Anzahl Aktionen = ","Anzahl Schritte = "};

	/** Auswahlliste f\u00fcr die Geschwindigkeit
	 */
	private static final String SA_LABEL_SPEED[] = {"langsam","mittel","schnell","sehr schnell"};

	/** Hilfsobjekt f\u00fcr Vorl\u00e4ufer-String
	 */
	private String sTextConfignameOld,sTextNumberColumnsOld,sTextNumberRowsOld,sTextStartposXOld,sTextStartposYOld;

	/** Hilfsobjekt f\u00fcr Terminierungsstring
	 */
	private String sTextTermination;
	
	private JPanel jContentPane = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JLabel jLabelConfigname = null;
	private JTextField jTextConfigname = null;
	private JLabel jLabelNumberColumns = null;
	private JTextField jTextNumberColumns = null;
	private JLabel jLabelNumberRows = null;
	private JTextField jTextNumberRows = null;
	private JLabel jLabelStartposX = null;
	private JTextField jTextStartposX = null;
	private JLabel jLabelStartposY = null;
	private JLabel jLabelTermination = null;
	private JLabel jLabelSpeed = null;
	private JTextField jTextStartposY = null;
	private JTextField jTextTermination = null;
	private JLabel jLabelStartposD = null;
	private JCheckBox jCheckBoxRandom = null;
	private JCheckBox jCheckBoxTrace = null;
	private JComboBox jComboBoxDirection = null;
	private JComboBox jComboBoxTermination = null;
	private JComboBox jComboBoxSpeed = null;

	/** Hauptinstanz des Structomat
	 */
	private StructomatDesktop jCaller;
	
	/** Container f\u00fcr die Parameter
	 */
	private GamegridConfigSettings configSettings;

	/** Prozedur zum Finalisieren des Dialogs
	 * @param bOKPressed Gibt an, ob der OK-Button gedr\u00fcckt wurde
	 * @return Liefert immer true
	 */
	private boolean closingOperations(boolean bOKPressed){
		// Nimm die eingegebenen Werte \u00fcbernehmen
		if (bOKPressed){
			// Only reached on OK. Cancel and window closing change nothing in configSettings.
			this.configSettings.setbChooseRandom(this.jCheckBoxRandom.isSelected());
			this.configSettings.setbChooseTrace(this.jCheckBoxTrace.isSelected());
			this.configSettings.setsConfigName(this.jTextConfigname.getText());
			this.configSettings.setiStartD(this.jComboBoxDirection.getSelectedIndex());
			this.configSettings.setiTermination(this.jComboBoxTermination.getSelectedIndex());
			this.configSettings.setiSpeed(this.jComboBoxSpeed.getSelectedIndex());
			// These fields hold only values that passed bCheckConsistency or were reverted on
			// focus loss.
			this.configSettings.setiStartX(Integer.parseInt(this.jTextStartposX.getText()));
			this.configSettings.setiStartY(Integer.parseInt(this.jTextStartposY.getText()));
			this.configSettings.setiNumberCols(Integer.parseInt(this.jTextNumberColumns.getText()));
			this.configSettings.setiNumberRows(Integer.parseInt(this.jTextNumberRows.getText()));
			// Reads the last accepted termination number, not the field text. The field is blank
			// for indices 0 and 1, but this string still holds the previous value.
			this.configSettings.setiTerminationNumber(Integer.parseInt(this.sTextTermination));
			this.jCaller.takeoverConfig();
		}
		// Always true, so the callers' checks always close the dialog.
		return true;
	}

	/** Erzeugt den Dialog und zeigt ihn modal an
	 * @param frame Elternfenster des Dialogs
	 * @param jCaller Hauptinstanz des Structomat
	 * @param modal wird nicht ausgewertet, der Dialog ist immer modal
	 * @param configSettings Container f\u00fcr die Parameter
	 */
	public ConfigEditor(JFrame frame,StructomatDesktop jCaller,boolean modal,GamegridConfigSettings configSettings) {
		// The dialog is always created modal; the modal parameter is ignored.
		super(frame,true);
		this.jCaller = jCaller;
		this.configSettings = configSettings;
		initialize();
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	    addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent event){
                closingOperations(false);
                dispose();
            }        
        });
		setVisible(true);
	}
	
	private void initialize() {
		this.setSize(290, 310);
		this.setContentPane(getJContentPane());
		this.setTitle(S_CONFIG_HEADER);
		// Must run after the content pane is built, because it reads the termination combo box and
		// text field that getJContentPane creates; setStatus likewise locks the start fields for a
		// random start.
		updateTerminationVisibility();
		setStatus();
	}

	private void updateTerminationVisibility() {
		// Indices 0 and 1 ("Struktogramm Ende", "Alle Passagiere da") take no number, so the field
		// is locked and blanked. sTextTermination keeps the last accepted number, so switching
		// back to index 2 or 3 restores it.
		if (this.jComboBoxTermination.getSelectedIndex()<=GamegridConfigSettings.I_TERMINATE_PASSENGERS){
			this.jTextTermination.setEditable(false);
			this.jTextTermination.setText("");
		}else{
			this.jTextTermination.setEditable(true);
			this.jTextTermination.setText(this.sTextTermination);
		}
	}// updateTerminationVisibility end
	
	
	/** Hinzuf\u00fcgen der ContentPane
	 */
	private JPanel getJContentPane() {
		// Every getter below builds its component once on first call. Later calls return the same
		// instance.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(getJButtonOK(), null);
			jContentPane.add(getJButtonCancel(), null);
			jContentPane.add(getJTextNumberColumns(), null);
			jContentPane.add(getJLabelNumberColumns(), null);
			jContentPane.add(getJTextNumberRows(), null);
			jContentPane.add(getJLabelNumberRows(), null);
			jContentPane.add(getJTextStartposX(), null);
			jContentPane.add(getJLabelStartposX(), null);
			jContentPane.add(getJTextStartposY(), null);
			jContentPane.add(getJLabelStartposY(), null);
			jContentPane.add(getJComboBoxDirection(), null);
			jContentPane.add(getJLabelStartposD(), null);
			jContentPane.add(getJCheckBoxRandom(), null);
			jContentPane.add(getJTextConfigname(), null);
			jContentPane.add(getJLabelConfigname(), null);
			jContentPane.add(getJCheckBoxTrace(), null);
			jContentPane.add(getJComboBoxTermination(), null);
			jContentPane.add(getJLabelTermination(), null);
			jContentPane.add(getJTextTermination(), null);
			jContentPane.add(getJComboBoxSpeed(), null);
			jContentPane.add(getJLabelSpeed(), null);
		}
		return jContentPane;
	}
	
	
	/** Hinzuf\u00fcgen des OK-Buttons
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(10, 240, 100, 25));
			jButtonOK.setText(S_LABEL_BUTTON_OK);
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}
	
	
	/** Hinzuf\u00fcgen des Cancel-Buttons
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(170, 240, 100, 25));
			jButtonCancel.setText(S_LABEL_BUTTON_CANCEL);
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/** Hinzuf\u00fcgen des Labels f\u00fcr die Anzahl Spalten
	 */
	private JLabel getJLabelNumberColumns() {
		if (jLabelNumberColumns == null) {
			jLabelNumberColumns = new JLabel();
			jLabelNumberColumns.setBounds(new Rectangle(10, 50, 80, 20));
			jLabelNumberColumns.setText(S_LABEL_NUMBER_COLS);
		}
		return jLabelNumberColumns;
	}

	/** Hinzuf\u00fcgen des Textfelds f\u00fcr die Spaltenanzahl
	 */
	private JTextField getJTextNumberColumns() {
		if (jTextNumberColumns == null) {
			jTextNumberColumns = new JTextField();
			jTextNumberColumns.setBounds(new Rectangle(90, 50, 30, 20));
			// The field and its "old" copy start with the same value, so the first failed check
			// reverts to the stored setting.
			jTextNumberColumns.setText(String.valueOf(configSettings.getiNumberCols()));
			jTextNumberColumns.addFocusListener(this);
			sTextNumberColumnsOld  = String.valueOf(configSettings.getiNumberCols());
		}
		return jTextNumberColumns;
	}
	
	/** Hinzuf\u00fcgen des Label f\u00fcr die Zeilenanzahl
	 */
	private JLabel getJLabelNumberRows() {
		if (jLabelNumberRows == null) {
			jLabelNumberRows = new JLabel();
			jLabelNumberRows.setBounds(new Rectangle(150, 50, 80, 20));
			jLabelNumberRows.setText(S_LABEL_NUMBER_ROWS);
		}
		return jLabelNumberRows;
	}

	/** Hinzuf\u00fcgen des Textfelds f\u00fcr die Zeilenanzahl
	 */
	private JTextField getJTextNumberRows() {
		if (jTextNumberRows == null) {
			jTextNumberRows = new JTextField();
			jTextNumberRows.setBounds(new Rectangle(240, 50, 30, 20));
			jTextNumberRows.setText(String.valueOf(configSettings.getiNumberRows()));
			jTextNumberRows.addFocusListener(this);
			sTextNumberRowsOld = String.valueOf(configSettings.getiNumberRows());
		}
		return jTextNumberRows;
	}

	/** Hinzuf\u00fcgen des Labels f\u00fcr die X-Startpositionseingabe
	 */
	private JLabel getJLabelStartposX() {
		if (jLabelStartposX == null) {
			jLabelStartposX = new JLabel();
			jLabelStartposX.setBounds(new Rectangle(10, 90, 70, 20));
			jLabelStartposX.setText(S_LABEL_STARTPOS_X);
		}
		return jLabelStartposX;
	}

	/** Hinzuf\u00fcgen des Textfelds f\u00fcr die X-Startpositionseingabe
	 */
	private JTextField getJTextStartposX() {
		if (jTextStartposX == null) {
			jTextStartposX = new JTextField();
			jTextStartposX.setBounds(new Rectangle(90, 90, 30, 20));
			jTextStartposX.setText(String.valueOf(configSettings.getiStartX()));
			jTextStartposX.addFocusListener(this);
			sTextStartposXOld = String.valueOf(configSettings.getiStartX());
		}
		return jTextStartposX;
	}

	/** Hinzuf\u00fcgen des Labels f\u00fcr die Y-Startpositionseingabe
	 */
	private JLabel getJLabelStartposY() {
		if (jLabelStartposY == null) {
			jLabelStartposY = new JLabel();
			jLabelStartposY.setBounds(new Rectangle(150, 90, 70, 20));
			jLabelStartposY.setText(S_LABEL_STARTPOS_Y);
		}
		return jLabelStartposY;
	}

	/** Hinzuf\u00fcgen des Textfelds f\u00fcr die Y-Startpositionseingabe
	 */
	private JTextField getJTextStartposY() {
		if (jTextStartposY == null) {
			jTextStartposY = new JTextField();
			jTextStartposY.setBounds(new Rectangle(240, 90, 30, 20));
			jTextStartposY.setText(String.valueOf(configSettings.getiStartY()));
			jTextStartposY.addFocusListener(this);
			sTextStartposYOld = String.valueOf(configSettings.getiStartY());
		}
		return jTextStartposY;
	}

	/** Hinzuf\u00fcgen des Textfelds f\u00fcr die Terminationseingabe
	 */
	private JTextField getJTextTermination() {
		if (jTextTermination == null) {
			jTextTermination = new JTextField();
			jTextTermination.setBounds(new Rectangle(240, 170, 30, 20));
			// Also seeds sTextTermination, which updateTerminationVisibility and closingOperations
			// depend on.
			jTextTermination.setText(String.valueOf(configSettings.getiTerminationNumber()));
			jTextTermination.addFocusListener(this);
			sTextTermination = String.valueOf(configSettings.getiTerminationNumber());
		}
		return jTextTermination;
	}

	/** Hinzuf\u00fcgen des Labels f\u00fcr die Richtungsauswahl
	 */
	private JLabel getJLabelStartposD() {
		if (jLabelStartposD == null) {
			jLabelStartposD = new JLabel();
			jLabelStartposD.setBounds(new Rectangle(10, 130, 100, 20));
			jLabelStartposD.setText(S_LABEL_STARTPOS_D);
		}
		return jLabelStartposD;
	}

	/** Hinzuf\u00fcgen des Labels f\u00fcr die Terminierungsauswahl
	 */
	private JLabel getJLabelTermination() {
		if (jLabelTermination == null) {
			jLabelTermination = new JLabel();
			jLabelTermination.setBounds(new Rectangle(10, 170, 100, 20));
			jLabelTermination.setText(S_LABEL_TERMINATION);
		}
		return jLabelTermination;
	}

	/** Hinzuf\u00fcgen des Labels f\u00fcr die Geschwindigkeitsanzeige
	 */
	private JLabel getJLabelSpeed() {
		if (jLabelSpeed == null) {
			jLabelSpeed = new JLabel();
			jLabelSpeed.setBounds(new Rectangle(10, 210, 100, 20));
			jLabelSpeed.setText(S_LABEL_SPEED);
		}
		return jLabelSpeed;
	}

	/** Erzeugung der Auswahlbox f\u00fcr die Startausrichtung
	 */
	private JComboBox getJComboBoxDirection() {
		if (jComboBoxDirection == null) {
			jComboBoxDirection = new JComboBox();
			jComboBoxDirection.setBounds(new Rectangle(90, 130, 60, 20));
			// Hinzuf\u00fcgen der Eintr\u00e4ge
			for (int i=0;i<SA_LABEL_DIRECTION.length;i++){
				jComboBoxDirection.addItem(SA_LABEL_DIRECTION[i]);
			}
			// The selection is set before the listener is added, so the preset value fires no
			// action event. The stored index must lie within 0..3, or setSelectedIndex throws.
			jComboBoxDirection.setSelectedIndex(configSettings.getiStartD());
			jComboBoxDirection.addActionListener(this);
		}
		return jComboBoxDirection;
	}

	/** Erzeugung der Auswahlbox f\u00fcr die Terminierung
	 */
	private JComboBox getJComboBoxTermination() {
		if (jComboBoxTermination == null) {
			jComboBoxTermination = new JComboBox();
			jComboBoxTermination.setBounds(new Rectangle(90, 170, 140, 20));
			// Hinzuf\u00fcgen der Eintr\u00e4ge
			for (int i=0;i<SA_LABEL_TERMINATION.length;i++){
				jComboBoxTermination.addItem(SA_LABEL_TERMINATION[i]);
			}
			// The item listener is added after the preset selection, so it does not fire here.
			// initialize calls updateTerminationVisibility explicitly for the initial state.
			jComboBoxTermination.setSelectedIndex(configSettings.getiTermination());
			jComboBoxTermination.addActionListener(this);
			jComboBoxTermination.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent e) {
					updateTerminationVisibility();
				}
			});
		}
		return jComboBoxTermination;
	}

	/** Erzeugung der Auswahlbox f\u00fcr die Geschwindigkeit
	 */
	private JComboBox getJComboBoxSpeed() {
		if (jComboBoxSpeed == null) {
			jComboBoxSpeed = new JComboBox();
			jComboBoxSpeed.setBounds(new Rectangle(90, 210, 90, 20));
			// Hinzuf\u00fcgen der Eintr\u00e4ge
			for (int i=0;i<SA_LABEL_SPEED.length;i++){
				jComboBoxSpeed.addItem(SA_LABEL_SPEED[i]);
			}
			jComboBoxSpeed.setSelectedIndex(configSettings.getiSpeed());
			jComboBoxSpeed.addActionListener(this);
		}
		return jComboBoxSpeed;
	}

	
	/** Erzeugung der Checkbox f\u00fcr zuf\u00e4llige Startpositionen
	 */
	private JCheckBox getJCheckBoxRandom() {
		if (jCheckBoxRandom == null) {
			jCheckBoxRandom = new JCheckBox();
			jCheckBoxRandom.setBounds(new Rectangle(180, 130, 160, 20));
			jCheckBoxRandom.setText(S_LABEL_RANDOM);
			jCheckBoxRandom.setSelected(configSettings.isbChooseRandom());
			// Any change to the checkbox re-applies setStatus.
			jCheckBoxRandom.addChangeListener(this);
		}
		return jCheckBoxRandom;
	}

	 /** Kleine Hilfsprozedur, um bei gew\u00e4hlter Zufallsposition die
	 *  Startparameter auf inaktiv zu setzen.
	 */
	private void setStatus(){
		// With a random start position, the X and Y fields and the direction box are locked. Their
		// values are still written on OK.
		boolean bActivate = !(this.jCheckBoxRandom.isSelected());
		this.jTextStartposX.setEditable(bActivate);
		this.jTextStartposY.setEditable(bActivate);
		this.jComboBoxDirection.setEnabled(bActivate);
	}


	/** Erzeugung der Checkbox f\u00fcr die Trackfunktion
	 */
	private JCheckBox getJCheckBoxTrace() {
		if (jCheckBoxTrace == null) {
			jCheckBoxTrace = new JCheckBox();
			jCheckBoxTrace.setBounds(new Rectangle(180, 210, 160, 20));
			jCheckBoxTrace.setText(S_LABEL_TRACE);
			jCheckBoxTrace.setSelected(configSettings.isbChooseTrace());
			// This also triggers setStatus, which only reads the random checkbox.
			jCheckBoxTrace.addChangeListener(this);
		}
		return jCheckBoxTrace;
	}
	

	/** Hinzuf\u00fcgen des Labels f\u00fcr die Namensbox
	 */
	private JLabel getJLabelConfigname() {
		if (jLabelConfigname == null) {
			jLabelConfigname = new JLabel();
			jLabelConfigname.setBounds(new Rectangle(10, 10, 75, 20));
			jLabelConfigname.setText(S_LABEL_CONFIG_NAME);
		}
		return jLabelConfigname;
	}

	/** Hinzuf\u00fcgen der Configname-Textbox
	 */
	private JTextField getJTextConfigname() {
		if (jTextConfigname == null) {
			jTextConfigname = new JTextField();
			jTextConfigname.setBounds(new Rectangle(90, 10, 170, 20));
			jTextConfigname.setText(configSettings.getsConfigName());
			jTextConfigname.addFocusListener(this);
			sTextConfignameOld = configSettings.getsConfigName();
		}
		return jTextConfigname;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
        if(jButtonOK == e.getSource()){
        	if (closingOperations(true)){
        		this.setVisible(false);
        		this.dispose();
        	}
        }else if (jButtonCancel == e.getSource()){
        		if (closingOperations(false)){
        			this.setVisible(false);
        			this.dispose();
        		}
        }else if (jComboBoxSpeed == e.getSource()){
        		// noop
        }
	}

	@Override
	public void focusGained(FocusEvent arg0) {
		// noop
	}

	@Override
	public void focusLost(FocusEvent arg0) {
		// On focus loss, an invalid entry is reverted to the last accepted text. The "old" copy is
		// then updated, so it always equals the field.
		if (arg0.getSource() == this.jTextConfigname){
			// The name must be non-empty and contain only ASCII letters, digits and underscores.
			if (!this.jTextConfigname.getText().matches("[a-zA-Z0-9_]+")){
				this.jTextConfigname.setText(this.sTextConfignameOld);
			}
			this.sTextConfignameOld = this.jTextConfigname.getText();
		}else if (arg0.getSource() == jTextNumberColumns){
			// The check covers all four numeric fields together. An edit here is rejected if it
			// makes any of them inconsistent.
			if (!bCheckConsistency()){
				this.jTextNumberColumns.setText(this.sTextNumberColumnsOld);
			}
			this.sTextNumberColumnsOld = this.jTextNumberColumns.getText();
		}else if (arg0.getSource() == jTextNumberRows){
			if (!bCheckConsistency()){
				this.jTextNumberRows.setText(this.sTextNumberRowsOld);
			}
			this.sTextNumberRowsOld = this.jTextNumberRows.getText();
		}else if (arg0.getSource() == this.jTextStartposX){
			if (!bCheckConsistency()){
				this.jTextStartposX.setText(this.sTextStartposXOld);
			}
			this.sTextStartposXOld = this.jTextStartposX.getText();
		}else if (arg0.getSource() == this.jTextStartposY){
			if (!bCheckConsistency()){
				this.jTextStartposY.setText(this.sTextStartposYOld);
			}
			this.sTextStartposYOld = this.jTextStartposY.getText();
		}else if (arg0.getSource() == this.jTextTermination){
			// Only a non-empty run of up to nine digits is accepted, so the number fits an int.
			if (!this.jTextTermination.getText().matches("[0-9]{1,9}")){
				this.jTextTermination.setText(this.sTextTermination);
			}
			this.sTextTermination = this.jTextTermination.getText();
		}
	}

	/** Pr\u00fcft ob die Daten in konsistenter Form eingegeben wurden.
	 * @return true, wenn die Eingaben konsistent sind
	 */
	public boolean bCheckConsistency(){
		// Each field must be a non-empty string of up to nine digits. This also rules out signs,
		// blanks and numbers too large for an int before parsing.
		if (!this.jTextStartposX.getText().matches("[0-9]{1,9}")) return false;
		if (!this.jTextStartposY.getText().matches("[0-9]{1,9}")) return false;
		if (!this.jTextNumberColumns.getText().matches("[0-9]{1,9}")) return false;
		if (!this.jTextNumberRows.getText().matches("[0-9]{1,9}")) return false;
		int iX = Integer.parseInt(this.jTextStartposX.getText());
		int iY = Integer.parseInt(this.jTextStartposY.getText());
		int iC = Integer.parseInt(this.jTextNumberColumns.getText());
		int iR = Integer.parseInt(this.jTextNumberRows.getText());
		if ((iX < 0) || (iY<0)) return false;
		if ((iC < 0) || (iR<0)) return false;
		// Cells are numbered from 0, so the start position must stay below the size. With 10
		// columns, X = 9 passes and X = 10 fails.
		if ((iX >= iC) || (iY>=iR)) return false;
		return true;
	}

	@Override
	public void stateChanged(ChangeEvent arg0) {
		this.setStatus();
	}

}
