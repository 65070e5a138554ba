package zaldaBex;

import com.tomtessier.scrollabledesktop.BaseInternalFrame;
import com.tomtessier.scrollabledesktop.BaseToggleButton;
import com.tomtessier.scrollabledesktop.DesktopResizableToolBar;
import com.tomtessier.scrollabledesktop.JScrollableDesktopPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Main Desktop class with menubar and creation of Internal 
 * Editorframes for Structogramms. Also creates gaming grid. 
 */
public class StructomatDesktop {

	private JScrollableDesktopPane sdp;
	private JInternalFrame newFrame;
	JInternalFrame gridFrame;
	private JFrame fTopFrame;
	private JCheckBoxMenuItem layerFrameMenuItem;

	// Options File filter extensions
	private static final String S_FILE_EXTENSION_STRUCT = "stmstrct";
	private static final String S_FILE_EXTENSION_GRID = "stmgrd";
	private static final String S_FILE_EXTENSION_EXPORT = "png";
	private static final String S_INTERNAL_GRID_NAME = "Spielfeld";
	private static final String S_MENU_LAYER_TOP = "Akt. Fenster immer oben";

	// XML File Version
	public static final int[] IA_VERSION = {1,2,1};
	/**
	 * Built from IA_VERSION, so {1,2,1} gives "1.2.1". checkVersion compares file versions against
	 * IA_VERSION.
	 */
	public static final String S_VERSION = IA_VERSION[0] + "." + 
		IA_VERSION[1] + "." + IA_VERSION[2];
	
	// error messages for bad XML file
	private static final String S_XML_ERROR_UNEXPECTED = "Projektdatei wurde Manipuliert!";
	private static final String S_XML_ERROR_WRONGTAG = " anstatt ";
	private static final String S_XML_ERROR_VERSION = "Versionsfehler";
	
	// info message
	private static final String S_INFO_MESSAGE = 
			"Stuctomat Ver. " + S_VERSION + " (2012)\n\n" +
			"Author: Jan Beispiel\n" +
			"written for Beispielschule\n\n" +
			"Software comes without warranty!\n\n" +
			"Thanks to Alex Muster for\n" +
			"his scrollable desktop.";
	
	// File chooser for XML files and image export
	private final JFileChooser fcOpenStructs = new JFileChooser();

	// Hold all open structogramm editors
	private Hashtable<String, StructomatEditor> htInternalFrames = 
		new Hashtable<String, StructomatEditor>();

	private int counter = 1;
	
	private DesktopResizableToolBar toolBar;
	
	// holds last selected Editor, for other objects to set reference
	private StructomatEditor seActiveEditor;

	// Keep track of game grid
	private StructomatGrid stGrid;
	private GamegridConfigSettings configSettings = new GamegridConfigSettings();

	// reference for self for object reference handover
	private StructomatDesktop mySelf;
	
	// menus for actual struct frames
	private JMenu subMenuStructogramms;
	private SubMenuActionListener subMenuActionListener;

	// Images for menus
	private ImageIcon iconNew;
	private ImageIcon iconOpen;
	private ImageIcon iconSave;
	private ImageIcon iconExport;
	private ImageIcon iconCloseStruct;
	private ImageIcon iconCloseGrid;
	private ImageIcon iconExit;
	private ImageIcon iconTop;
	private ImageIcon iconConfig;
	private ImageIcon iconActive;
	private ImageIcon iconRename;
	private ImageIcon iconGrid;
	private ImageIcon iconQuestion;
	
	/**
	 * Constructor for creating and setting up of UI with 
	 * the needed desktop and menu.
	 */
	public StructomatDesktop() {

		try {
			// rendering in UI design of operation system
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e){
			writeToError(e.getMessage());
		}

		fTopFrame = new JFrame("Structomat");

		fcOpenStructs.setFileView(null);
		
		mySelf = this;

		// read images for menu and title
		readIcons();
		
		try {
			fTopFrame.setIconImage(ImageIO.read(getClass().getResource("KaeferBigIco.gif")));
		} catch (Exception e1) {
			writeToError(e1.getMessage());
		}
		
		// open main desktop
		sdp = new JScrollableDesktopPane();

		// retrieve toolbar of the desktop pane
		for (int i = 0; i < sdp.getComponentCount(); i++) {
			String sClass = sdp.getComponent(i).getClass().toString();
			if (sClass.equals("class com.tomtessier.scrollabledesktop.DesktopResizableToolBar")) {
				toolBar = (DesktopResizableToolBar)sdp.getComponent(i);
			}
		}
		
		fTopFrame.getContentPane().setBackground(Color.white);
		fTopFrame.getContentPane().add(sdp);

		// fill screen with a margin
		Dimension screenSize =
			Toolkit.getDefaultToolkit().getScreenSize();
		// Fills the screen minus a 50-pixel margin on each side. A 1920x1080 screen gives a
		// 1820x980 window at (50,50).
		fTopFrame.setBounds(50, 50, screenSize.width -100,
				screenSize.height - 100);


		// listener for closing 
		fTopFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		// attach menu to main frame
		JMenuBar menuBar = createMenuBar();
		fTopFrame.setJMenuBar(menuBar);

		// get icon for main frame
		try {
			sdp.registerDefaultFrameIcon(
					new ImageIcon(ImageIO.read(getClass().getResource("KaeferIcon.gif"))));
		} catch (Exception e) {
			writeToError(e.getMessage());
		}
		
		// open main frame
		fTopFrame.setVisible(true);

		// One editor is always opened at startup. closeCurrentFrame refuses to close the last
		// editor, so at least one always stays open.
		newFrame = addNewInternalEditorFrame(null, "Struktogramm"); 
		sdp.setSelectedFrame(newFrame);
		
	}

	/**
	 * Error log file if for some reason exception occurred.
	 * The C:/temp/ directory is created if missing.
	 * @param sErrorMessage text to write
	 */
	public void writeToError(String sErrorMessage) {
		try {

			// ensure temp folder exists
			File tempDir = new File("C:/temp");
			// The log folder is created only when missing. If creation fails, the user is told,
			// but the write is still attempted below.
			if (!tempDir.exists()) {
				if (!tempDir.mkdir()) {
					JOptionPane.showMessageDialog(fTopFrame, 
							"No Access rights for Writing Error Log!", 
							"No Access rights for Writing Error Log!", 
							JOptionPane.ERROR_MESSAGE);
				};
			}
			// open file, which is closed again also when writing fails
			try (BufferedWriter out = new BufferedWriter(new FileWriter("C:/temp/StructomatError.log",true))) {
				// write message into file with date and time, one line each
				out.write((new Date()) + ": " + sErrorMessage);
				out.newLine();
			}

			JOptionPane.showMessageDialog(fTopFrame,
					"Error occured - check Error Log!", 
					"Error occured!", 
					JOptionPane.ERROR_MESSAGE);

		} catch (Exception e) {
			// unable to write to error log
			JOptionPane.showMessageDialog(fTopFrame,
					"Error while writing log file: " + "\n" +
					e.getMessage() + "\n\n" +
					sErrorMessage,
					"Error while writing log file!",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Read icons from resource files.
	 */
	private void readIcons() {
		// All icons are read inside one try block. If one resource fails, that icon and every icon
		// after it stay null, and the menus are built without them.
		try {
			this.iconNew = new ImageIcon(ImageIO.read(getClass().getResource("New.gif")));
			this.iconOpen = new ImageIcon(ImageIO.read(getClass().getResource("Open.gif")));
			this.iconSave = new ImageIcon(ImageIO.read(getClass().getResource("Save.gif")));
			this.iconExport = new ImageIcon(ImageIO.read(getClass().getResource("Export.gif")));
			this.iconCloseStruct = new ImageIcon(ImageIO.read(getClass().getResource("CloseStruct.gif")));
			this.iconCloseGrid = new ImageIcon(ImageIO.read(getClass().getResource("CloseGrid.gif")));
			this.iconExit = new ImageIcon(ImageIO.read(getClass().getResource("Exit.gif")));
			this.iconTop = new ImageIcon(ImageIO.read(getClass().getResource("Top.gif")));
			this.iconConfig = new ImageIcon(ImageIO.read(getClass().getResource("Config.gif")));
			this.iconActive = new ImageIcon(ImageIO.read(getClass().getResource("Active.gif")));
			this.iconRename = new ImageIcon(ImageIO.read(getClass().getResource("Rename.gif")));
			this.iconGrid = new ImageIcon(ImageIO.read(getClass().getResource("Grid.gif")));
			this.iconQuestion = new ImageIcon(ImageIO.read(getClass().getResource("Question.gif")));
		} catch (Exception e){
			writeToError(e.getMessage());
		}
	}
	
	/**
	 * Adds a new Internal Editor Frame with a var structogramm or loads
	 * a file if an object is passed.
	 * @param newRoot
	 * @param sName
	 * @return
	 */
	private JInternalFrame addNewInternalEditorFrame(RootElement newRoot, String sName) {
		// A null name means the name dialog was cancelled, so no frame is created.
		if (sName != null) {
			JInternalFrame newFrame;

			// Create code area
			StructomatEditor newEditor = new StructomatEditor(fTopFrame, mySelf, sName, newRoot);

			// The title passed here is also the key in htInternalFrames and the submenu text.
			// Titles must stay unique.
			newFrame = sdp.add(sName, newEditor);

			// listener for activation and closing of the frame
			newFrame.addInternalFrameListener(listener);

			// early reference to internal frame for saving
			newEditor.setMyInternalFrame(newFrame);

			// add frame to hashlist
			htInternalFrames.put(sName, newEditor);
			
			// add submenu to inform about opened struct structogramms
			updateSubmenu(newEditor.updateName());
			
			return newFrame;
		} else {
			return null;
		}
	}

	/**
	 * Get the root object of the structogramm. If a new structogramm
	 * is generated then return current Structogramm type.
	 * @param uriFilename name of the file to load
	 * @return root object
	 */
	private RootElement loadFromDOM(URI uriFilename) {

		// The tree is built under this new root. On any exception during parsing, and on a refused
		// file, the caller gets null instead of a partial tree.
		RootElement newRoot = new RootElement("Structomat"); 

		// each file starts without the error message of the one before
		sParseErrorMessage = "";
		DOMParser dp = new DOMParser(uriFilename, this);
		try {
			// Parsing starts at the document node. The 'D' marks the default child list of the
			// root.
			addElement(newRoot, dp.getDocument(), newRoot, StructElement.C_CHILDLIST_TYPE_DEFAULT);
		} catch(Exception e){
			writeToError(e.getMessage());
			return null;
		}
		if (!bContinueParsing()) {
			// checkVersion has told the user of a wrong version already
			if (!sParseErrorMessage.equals(S_XML_ERROR_VERSION)) {
				JOptionPane.showMessageDialog(fTopFrame, sParseErrorMessage, "Ladefehler", JOptionPane.ERROR_MESSAGE);
			}
			return null;
		}
		return newRoot;
	}

	/**
	 * XML file validation (for manipulated documents)
	 * @param sExpected
	 * @param sFound
	 * @return
	 */
	public boolean wrongNode(String sExpected, String sFound) {
		// On a mismatch this sets the parse error message, which stops the parse. The message
		// reads "<found> anstatt <expected>".
		if (sExpected.equals(sFound)) {
			return false;
		} else {
			sParseErrorMessage = sFound + S_XML_ERROR_WRONGTAG + sExpected;
			return true;
		}
	}
	
	/**
	 * XML file validation (for manipulated documents)
	 * @param iExpected
	 * @param iFound
	 * @return
	 */
	public boolean wrongNumberOfChildren(int iExpected, int iFound) {
		// On a mismatch this sets the generic "manipulated" message, which stops the parse.
		if (iExpected == iFound) {
			return false;
		} else {
			sParseErrorMessage = S_XML_ERROR_UNEXPECTED;
			return true;
		}
	}

	
	// error message, stops the recursion once set
	private String sParseErrorMessage = "";
	
	/**
	 * Determies if parsing has to stop because of an error 
	 * @return
	 */
	private boolean bContinueParsing() {
		// An empty message means no error so far. wrongNode, wrongNumberOfChildren and the type
		// checks set the message, and from then on every later addElement call does nothing.
		return sParseErrorMessage.equals("");
	}
	
	/**
	 * Checks the version for comaptability
	 * @param sVersion
	 * @return
	 */
	public boolean checkVersion(String sVersion) {
		// A file is accepted only if its version has the form "digits.digits.digits". Only the
		// first two parts are compared; the last part is never checked. With the software at
		// 1.2.1, a file of 1.3.0 or 2.0.0 is rejected with a dialog. Files of 1.2.9 and 1.1.5 are
		// accepted.
		if (sVersion != null) {
			if (!sVersion.equals("") && sVersion.matches("\\d+\\.\\d+\\.\\d+")) {
				String[] saVersion = sVersion.split("\\.");
				int[] iaVersion = {Integer.parseInt(saVersion[0]),
						Integer.parseInt(saVersion[1]),
						Integer.parseInt(saVersion[2])};
				boolean bSameVersion = true;
				// The loop stops one short of the array length, so the third part is skipped. Once
				// a part is lower than the software's, bSameVersion turns false and no later part
				// is checked. With the software at 1.2.1, a file of 0.9.0 is accepted.
				for (int i = 0; i < iaVersion.length -1; i++) {
					if (bSameVersion) {
						if (iaVersion[i] > IA_VERSION[i]) {
							JOptionPane.showMessageDialog(fTopFrame, 
									"Version der Software: " + S_VERSION + "\n" +
									"Version des Files: " + sVersion, 
									"Versionsfehler", 
									JOptionPane.ERROR_MESSAGE);
							return false;
						} else
							if (iaVersion[i] < IA_VERSION[i]) {
								bSameVersion = false;
							}							 
					}
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
		
	}
	
	/**
	 * add a node in XML DOM structure and add it to the parents list.
	 *  Is called recursively.
	 * @param newRoot object reference to root to get variable references
	 * @param node XML node
	 * @param parentElement parent StructElement
	 * @param cChildListType char to represent child list
	 */
	private void addElement(RootElement newRoot, Node node, 
			StructElement parentElement, char cChildListType) {

		// default list for standard children
		NodeList childListDefault = null;
		// lists for True and False children
		NodeList childListTrue = null;
		NodeList childListFalse = null;
		System.out.println(node.getNodeName());

		// go to the documents first children
		if (node.getNodeName().equals("#document")) {
			// The document node matches none of the tag branches below. So its children reach the
			// recursion with the current parent, which is the root.
			childListDefault = node.getChildNodes();			
		}

		// parse only if document elements are correct jet
		if (node != null && bContinueParsing()) {

			// root element
			if (node.getNodeName().equals("structomatism")) {
				// The version must be the first attribute. A file without one, or with a version
				// that checkVersion refuses, is not loaded.
				if (node.getAttributes().getLength() < 1) {
					sParseErrorMessage = S_XML_ERROR_UNEXPECTED;
					return;
				} else { // Version is needed for content handling
					if (!checkVersion(node.getAttributes().item(0).getTextContent())) {
						sParseErrorMessage = S_XML_ERROR_VERSION;
						return;
					}
				}
				
				// Name and Children expected
				if (wrongNumberOfChildren(2, node.getChildNodes().getLength())) {return;}
				
				// check if tags in right order
				Node childNode = node.getChildNodes().item(0);
				if (wrongNode("name", childNode.getNodeName())) { return; }
				// name of structogramm
				newRoot.setsProjectName(childNode.getTextContent());

				// check if tags in right order
				childNode = node.getChildNodes().item(1);
				if (wrongNode("children", childNode.getNodeName())) { return; }
				
				childListDefault = childNode.getChildNodes();

				// sequence element
			}  else if (node.getNodeName().equals("sequence")) {

				// Action with all children
				if (wrongNumberOfChildren(1, node.getChildNodes().getLength())) {return;}
				Node actionNode = node.getChildNodes().item(0);
				if (wrongNode("action", actionNode.getNodeName())) { return; };
				if (wrongNumberOfChildren(4, actionNode.getChildNodes().getLength())) {return;}
				if (wrongNode("type", actionNode.getChildNodes().item(0).getNodeName())) { return; };
				if (wrongNode("declared", actionNode.getChildNodes().item(1).getNodeName())) { return; };
				if (wrongNode("equation", actionNode.getChildNodes().item(2).getNodeName())) { return; };
				if (wrongNode("actterm", actionNode.getChildNodes().item(3).getNodeName())) { return; };
				// The type must be an integer and may be negative. The cloop branch accepts only
				// digits with no sign.
				if (!actionNode.getChildNodes().item(0).getTextContent().matches("\\-?\\d+")) { 
					sParseErrorMessage = S_XML_ERROR_UNEXPECTED; 
					return; 
				}
				
				StructSequence seCurrentSequence = new StructSequence(newRoot);
				// Values are marked as already set before the action is filled in from the file.
				// The inline note says this makes updateValues inactive.
				seCurrentSequence.setbValuesSet(true); // => inactive method updateValues
				
				String sEquationVariableName = actionNode.getChildNodes().item(2).getTextContent();
				int iType = Integer.parseInt(actionNode.getChildNodes().item(0).getTextContent());
				
				seCurrentSequence.getSaAction().setiType(iType);
				seCurrentSequence.getSaAction().setsCalculationTerm(actionNode.getChildNodes().item(3).getTextContent());

				// variable declaration
				if (iType == StructAction.I_TYPE_DECLARE_VARIABLE) {
					
					// variable declaration int or something like array
					if (actionNode.getChildNodes().item(1).hasAttributes() && 
							!actionNode.getChildNodes().item(1).getAttributes().item(0).getTextContent().
							equals(String.valueOf(StructVariable.C_VARIABLETYPE_INT) )) {

						if (actionNode.getChildNodes().item(1).getAttributes().item(0).getTextContent().
								equals(String.valueOf(StructVariable.C_VARIABLETYPE_INT_ARRAY))) {
							
							StructIntegerArray seDeclaredVariable = new StructIntegerArray(
									actionNode.getChildNodes().item(1).getTextContent(), 
									newRoot, seCurrentSequence);
							
							seCurrentSequence.getSaAction().setSeDeclaredVariable(seDeclaredVariable);
							
							// the variables in the sizes are used too, as the editor records them
							newRoot.updateActionVariableList(
									seCurrentSequence.getSaAction(), 
									actionNode.getChildNodes().item(1).getTextContent() + "=" + actionNode.getChildNodes().item(3).getTextContent(), 
									seDeclaredVariable.getsName());
							
							seCurrentSequence.getSaAction().
								setsFullVariableName(actionNode.getChildNodes().item(1).getTextContent());
						}
						// int variable
					} else {
						
						StructInteger seDeclaredVariable = 
							new StructInteger(actionNode.getChildNodes().item(1).getTextContent(), 
									newRoot, seCurrentSequence);
						
						seCurrentSequence.getSaAction().setSeDeclaredVariable(seDeclaredVariable);
						
						newRoot.updateActionVariableList(
								seCurrentSequence.getSaAction(), 
								actionNode.getChildNodes().item(3).getTextContent(), 
								seDeclaredVariable.getsName());
						
						seCurrentSequence.getSaAction().
						setsFullVariableName(actionNode.getChildNodes().item(1).getTextContent());
					}
				} 

				// get variable that assigns result
				if (iType == StructAction.I_TYPE_CALCULATION) {
					seCurrentSequence.getSaAction().setsFullVariableName(sEquationVariableName);
					if (sEquationVariableName.contains("[")) {
						sEquationVariableName = sEquationVariableName.substring(0, sEquationVariableName.indexOf('['));
					}
					seCurrentSequence.getSaAction().setSeEquationVariable(newRoot.getVariableByName(sEquationVariableName));
					// the target with its index is read as the editor reads "#target = term"
					newRoot.updateActionVariableList(seCurrentSequence.getSaAction(), 
							"#" + seCurrentSequence.getSaAction().getsFullVariableName() + "=" + actionNode.getChildNodes().item(3).getTextContent(), sEquationVariableName);
				}

				// The element is attached to its parent before its values are updated. The same
				// order is kept in every branch below.
				parentElement.addAsChild(cChildListType, seCurrentSequence); 

				seCurrentSequence.getSaAction().updateValues();

				// cloop
			}  else if (node.getNodeName().equals("cloop")) {
															
				// A cloop needs exactly four children, in this order: condterm, action, step,
				// children.
				if (wrongNumberOfChildren(4, node.getChildNodes().getLength())) {return;}
				Node conditionNode = node.getChildNodes().item(0);
				if (wrongNode("condterm", conditionNode.getNodeName())) { return; };
				String sConditionTerm = node.getChildNodes().item(0).getTextContent();
				
				Node actionNode = node.getChildNodes().item(1);
				if (wrongNode("action", actionNode.getNodeName())) { return; };
				if (wrongNumberOfChildren(4, actionNode.getChildNodes().getLength())) {return;}
				if (wrongNode("type", actionNode.getChildNodes().item(0).getNodeName())) { return; };
				if (wrongNode("declared", actionNode.getChildNodes().item(1).getNodeName())) { return; };
				if (wrongNode("actterm", actionNode.getChildNodes().item(3).getNodeName())) { return; };
				if (!actionNode.getChildNodes().item(0).getTextContent().matches("\\d+")) { 
					sParseErrorMessage = S_XML_ERROR_UNEXPECTED;
					return; 
				}
				
				Node stepNode = node.getChildNodes().item(2);
				if (wrongNode("step", stepNode.getNodeName())) { return; };
				String sStepValue = stepNode.getTextContent();
				
				StructCloop seCurrentCloop = new StructCloop(newRoot);
				seCurrentCloop.setbValuesSet(true);
				
				// The cloop's own action already holds a declared StructInteger. Only its name is
				// replaced from the file.
				StructInteger seDeclaredVariable = 
					(StructInteger) seCurrentCloop.getLcLoop().getSaAction().getSeDeclaredVariable();
				
				seDeclaredVariable.setsName(actionNode.getChildNodes().item(1).getTextContent());
				seCurrentCloop.getLcLoop().getSaAction().setiType(Integer.parseInt(
						actionNode.getChildNodes().item(0).getTextContent()));
				seCurrentCloop.getLcLoop().getSaAction().setsCalculationTerm(
						actionNode.getChildNodes().item(3).getTextContent());
				
				seCurrentCloop.getLcLoop().getSaAction().setSeDeclaredVariable(seDeclaredVariable);
				seCurrentCloop.getLcLoop().getcCondition().setsConditionTerm(sConditionTerm);
				seCurrentCloop.getLcLoop().setsStepwidth(sStepValue);
				
				newRoot.updateActionVariableList(
						seCurrentCloop.getLcLoop().getSaAction(), 
						actionNode.getChildNodes().item(3).getTextContent(), 
						seDeclaredVariable.getsName());
				
				newRoot.updateConditionVariableList(seCurrentCloop.getLcLoop().getcCondition(), sConditionTerm);
				
				parentElement.addAsChild(cChildListType, seCurrentCloop);

				seCurrentCloop.getLcLoop().updateValues();
				
				// children
				Node childrenNode = node.getChildNodes().item(3);
				if (wrongNode("children", childrenNode.getNodeName())) { return; };
				childListDefault = childrenNode.getChildNodes();
				
				// The loop becomes the parent, so its nested elements are attached inside it
				// rather than next to it.
				parentElement = seCurrentCloop;
				
			} else if (node.getNodeName().equals("floop")) {

				if (wrongNumberOfChildren(2, node.getChildNodes().getLength())) {return;}
				Node conditionNode = node.getChildNodes().item(0);
				if (wrongNode("condterm", conditionNode.getNodeName())) { return; };
				String sConditionTerm = node.getChildNodes().item(0).getTextContent();
				
				StructFloop seCurrentFloop = new StructFloop(newRoot);
				seCurrentFloop.setbValuesSet(true);
				
				seCurrentFloop.getcCondition().setsConditionTerm(sConditionTerm); 
				
				newRoot.updateConditionVariableList(seCurrentFloop.getcCondition(), sConditionTerm);
				
				parentElement.addAsChild(cChildListType, seCurrentFloop);

				seCurrentFloop.getcCondition().updateValues();
				
				// children
				Node childrenNode = node.getChildNodes().item(1);
				if (wrongNode("children", childrenNode.getNodeName())) { return; };
				childListDefault = childrenNode.getChildNodes();
				
				parentElement = seCurrentFloop;
				
			} else if (node.getNodeName().equals("hloop")) {

				if (wrongNumberOfChildren(2, node.getChildNodes().getLength())) {return;}
				Node conditionNode = node.getChildNodes().item(0);
				if (wrongNode("condterm", conditionNode.getNodeName())) { return; };
				String sConditionTerm = node.getChildNodes().item(0).getTextContent();
				
				StructHloop seCurrentHloop = new StructHloop(newRoot);
				seCurrentHloop.setbValuesSet(true);
				seCurrentHloop.getcCondition().setsConditionTerm(sConditionTerm); 
				
				newRoot.updateConditionVariableList(seCurrentHloop.getcCondition(), sConditionTerm);
				
				parentElement.addAsChild(cChildListType, seCurrentHloop);

				seCurrentHloop.getcCondition().updateValues();
				
				// children
				Node childrenNode = node.getChildNodes().item(1);
				if (wrongNode("children", childrenNode.getNodeName())) { return; };
				childListDefault = childrenNode.getChildNodes();
				
				parentElement = seCurrentHloop;
				
				// condition
			} else if (node.getNodeName().equals("condition")) {
				
				// A condition needs exactly three children: condterm, children_true,
				// children_false.
				if (wrongNumberOfChildren(3, node.getChildNodes().getLength())) {return;}
				Node conditionNode = node.getChildNodes().item(0);
				if (wrongNode("condterm", conditionNode.getNodeName())) { return; };
				// condition
				String sConditionTerm = node.getChildNodes().item(0).getTextContent();

				StructCondition seCurrentCondition = new StructCondition(newRoot); 
				seCurrentCondition.setbValuesSet(true); // => inactive method updateValues
				seCurrentCondition.getcCondition().setsConditionTerm(sConditionTerm);

				newRoot.updateConditionVariableList(seCurrentCondition.getcCondition(), sConditionTerm);
				
				parentElement.addAsChild(cChildListType, seCurrentCondition);

				seCurrentCondition.getcCondition().updateValues();

				// children True
				Node childrenNode = node.getChildNodes().item(1);
				if (wrongNode("children_true", childrenNode.getNodeName())) { return; };
				childListTrue = childrenNode.getChildNodes();

				// children False
				childrenNode = node.getChildNodes().item(2);
				if (wrongNode("children_false", childrenNode.getNodeName())) { return; };
				childListFalse = childrenNode.getChildNodes();
				
				// Both branch lists are parsed below with this condition as parent. They are
				// tagged 'T' and 'F' so each child lands in the right branch.
				parentElement = seCurrentCondition;
			}

			// recursion
			if (childListDefault != null) {
				for (int i = 0; i < childListDefault.getLength(); i++) {
					addElement(newRoot, childListDefault.item(i), parentElement, StructElement.C_CHILDLIST_TYPE_DEFAULT);
				}
			}

			if (childListTrue != null) {
				for (int i = 0; i < childListTrue.getLength(); i++) {
					addElement(newRoot, childListTrue.item(i), parentElement, StructElement.C_CHILDLIST_TYPE_TRUE);
				}
			}

			if (childListFalse != null) {
				for (int i = 0; i < childListFalse.getLength(); i++) {
					addElement(newRoot, childListFalse.item(i), parentElement, StructElement.C_CHILDLIST_TYPE_FALSE);
				}
			}
		}
	}


	/**
	 * Creates a new playing grid in internal frame
	 * @return internal grid Frame
	 */
	private JInternalFrame createGrid() {

		StructomatGrid newGrid;
		
		// A new grid is bound to the currently active editor. Menu actions replace stGrid, and
		// closing the grid sets it to null.
		newGrid = new StructomatGrid(configSettings);
		stGrid = newGrid;
		stGrid.setRootElement(seActiveEditor);

		gridFrame = sdp.add(S_INTERNAL_GRID_NAME, newGrid);
		// listener for activation and closing of the grid frame
		gridFrame.addInternalFrameListener(listener);
		return gridFrame;
	}

	/**
	 * Generates programs menu bar
	 * @return menuBar for main desktop
	 */
	public JMenuBar createMenuBar() {
		JMenuItem menuItem;

		JMenuBar menuBar = new JMenuBar();

		JMenu menuFile = new JMenu("Struktogramm");
		menuFile.setMnemonic(KeyEvent.VK_S);

		menuItem = new JMenuItem("Neues Struktogramm");
		menuItem.setIcon(iconNew);
		menuItem.setMnemonic(KeyEvent.VK_N);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JInternalFrame createNewFrame = 
					addNewInternalEditorFrame(null, inputFramename(false));

				if (createNewFrame != null) {
					newFrame = createNewFrame;
				}
			}
		});
		menuFile.add(menuItem);

		JMenuItem menuItemFileOpen = new JMenuItem("Lade Struktogramm");
		menuItemFileOpen.setIcon(iconOpen);
		menuItemFileOpen.setMnemonic(KeyEvent.VK_L);
		menuItemFileOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fcOpenStructs.updateUI();
				fcOpenStructs.setFileFilter(new FileNameFilter(S_FILE_EXTENSION_STRUCT, "Structomat Files (" + S_FILE_EXTENSION_STRUCT + ")"));
				// A loaded structogram is opened only if no open frame has the same project name.
				// Otherwise the user is asked to rename it.
				if (fcOpenStructs.showOpenDialog(sdp)== JFileChooser.APPROVE_OPTION) {
					RootElement newRoot = loadFromDOM(fcOpenStructs.getSelectedFile().toURI());
					if (newRoot != null) {
						if (htInternalFrames.containsKey(newRoot.getsProjectName())) {
							JOptionPane.showMessageDialog(
									fTopFrame,
									"Struktogramm " + newRoot.getsProjectName() + 
									" existiert bereits. " +
									"Bitte umbenennen!",
									"Info",
									JOptionPane.WARNING_MESSAGE);
						} else {
							newFrame = addNewInternalEditorFrame(newRoot, newRoot.getsProjectName());
						}
					}					
				}
			}
		});

		menuFile.add(menuItemFileOpen);

		JMenuItem menuItemFileSave = new JMenuItem("Speichere Struktogramm");
		menuItemFileSave.setIcon(iconSave);
		menuItemFileSave.setMnemonic(KeyEvent.VK_S);
		menuItemFileSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String sFilename = "";
				// When the grid frame is selected, the checked entry in the submenu decides which
				// structogram is saved. With nothing checked the name stays "", and saveStruct
				// then does nothing.
				if (sdp.getSelectedFrame() == gridFrame) {
					for (int i = 0; i < subMenuStructogramms.getItemCount(); i++) {
						if ( ((JCheckBoxMenuItem)subMenuStructogramms.getItem(i)).isSelected()) {
							sFilename =  subMenuStructogramms.getItem(i).getText();
						}
					}
				} else {
					sFilename = sdp.getSelectedFrame().getTitle();
				}


				saveStruct(false, sFilename);
			}
		});

		menuFile.add(menuItemFileSave);

		JMenuItem menuItemFileExport = new JMenuItem("Exportiere Struktogramm");
		menuItemFileExport.setIcon(iconExport);
		menuItemFileExport.setMnemonic(KeyEvent.VK_E);
		menuItemFileExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String sFilename = "";
				if (sdp.getSelectedFrame() == gridFrame) {
					for (int i = 0; i < subMenuStructogramms.getItemCount(); i++) {
						if ( ((JCheckBoxMenuItem)subMenuStructogramms.getItem(i)).isSelected()) {
							sFilename =  subMenuStructogramms.getItem(i).getText();
						}
					}
				} else {
					sFilename = sdp.getSelectedFrame().getTitle();
				}

				exportStruct(sFilename);
			}
		});

		menuFile.add(menuItemFileExport);

		menuItem = new JMenuItem("Struktogramm Umbenennen");
		menuItem.setIcon(iconRename);
		menuItem.setMnemonic(KeyEvent.VK_U);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The grid frame cannot be renamed. An empty or cancelled name leaves the title
				// unchanged.
				if (!sdp.getSelectedFrame().getTitle().equals(S_INTERNAL_GRID_NAME)) {
					String sNewName = inputFramename(true);
					if (sNewName != null) {
						if (!sNewName.equals("")) {
							renameFrame(sdp.getSelectedFrame().getTitle(), sNewName);
						}
					}
				} 
			}
		});
		menuFile.add(menuItem);

		layerFrameMenuItem = new JCheckBoxMenuItem(S_MENU_LAYER_TOP);
		layerFrameMenuItem.setIcon(iconTop);
		layerFrameMenuItem.setMnemonic(KeyEvent.VK_F);
		layerFrameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleActualFrameLayer();
			}
		});
		menuFile.add(layerFrameMenuItem);

		menuItem = new JMenuItem("Struktogramm schlie\u00dfen");
		menuItem.setIcon(iconCloseStruct);
		menuItem.setMnemonic(KeyEvent.VK_C);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeCurrentFrame(false);
			}
		});
		menuFile.add(menuItem);

		menuFile.addSeparator();

		menuItem = new JMenuItem("Beenden");
		menuItem.setIcon(iconExit);
		menuItem.setMnemonic(KeyEvent.VK_B);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		menuFile.add(menuItem);

		JMenu menuGrid = new JMenu("Spielfeld");
		menuGrid.setMnemonic(KeyEvent.VK_F);


		menuItem = new JMenuItem("Zeige Spielfeld");
		menuItem.setIcon(iconGrid);
		menuItem.setMnemonic(KeyEvent.VK_Z);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A grid is created only if none exists or the current one is inactive.
				if (stGrid == null || !stGrid.isActive()) {
					// create new grid
					createGrid();
				}
			}
		});
		menuGrid.add(menuItem);


		menuItem = new JMenuItem("Konfiguriere Spielfeld");
		menuItem.setIcon(iconConfig);
		menuItem.setMnemonic(KeyEvent.VK_K);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The grid's X/Y values are refreshed after the config dialog. This only happens
				// when a grid exists.
				new ConfigEditor(fTopFrame, mySelf, false, configSettings);

				System.out.println("here");
				if (stGrid != null) {
					stGrid.updateXYValues();
				}
			}
		});
		menuGrid.add(menuItem);

		menuItem = new JMenuItem("Speichere Konfiguration");
		menuItem.setIcon(iconSave);
		menuItem.setMnemonic(KeyEvent.VK_S);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveConfig(false);
			}
		});
		menuGrid.add(menuItem);

		menuItem = new JMenuItem("Lade Konfigruation");
		menuItem.setIcon(iconOpen);
		menuItem.setMnemonic(KeyEvent.VK_L);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fcOpenStructs.updateUI();
				fcOpenStructs.setFileFilter(new FileNameFilter(S_FILE_EXTENSION_GRID, "Structomat Config Files (" + S_FILE_EXTENSION_GRID + ")"));
				if (fcOpenStructs.showOpenDialog(sdp) == JFileChooser.APPROVE_OPTION) {
					DOMParser dp = new DOMParser(fcOpenStructs.getSelectedFile().toURI(), mySelf);

					// if file loading and reading worked then takeover settings
					GamegridConfigSettings newSettings = new GamegridConfigSettings();
					// New settings replace the current ones only when reading succeeded. On a
					// structure error the old settings stay in place.
					if (newSettings.readDOMValues(mySelf, dp.getDocument())) {;

					configSettings = newSettings;

					if (stGrid != null) {
						stGrid.setConfigSettings(newSettings);
					} else {
						// create new grid
						createGrid();
					}

					// just so grid is shown with car
					takeoverConfig();

					} else {
						JOptionPane.showMessageDialog(
								fTopFrame, 
								"Das File konnte aufgrund Strukturfehlern nicht geladen werden!", 
								"Ladefehler", 
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		menuGrid.add(menuItem);

		
		menuItem = new JMenuItem("Schlie\u00dfe Spielfeld");
		menuItem.setIcon(iconCloseGrid);
		menuItem.setMnemonic(KeyEvent.VK_C);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeCurrentFrame(true);
			}
		});
		menuGrid.add(menuItem);

		
		
		// add submenu with open structogramms
		menuGrid.add(getActiveStructSubmenu());

		// update with first struct
		updateSubmenu(null);


		JMenu menuAbout = new JMenu("?");

		JMenuItem menuInfo = new JMenuItem("About");
		menuInfo.setIcon(iconQuestion);
		menuInfo.setMnemonic(KeyEvent.VK_A);
		menuInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(fTopFrame, 
						S_INFO_MESSAGE,
						"About Structomat",
						JOptionPane.INFORMATION_MESSAGE);
			}
		});
		menuAbout.add(menuInfo);


		menuBar.add(menuFile);
		menuBar.add(menuGrid);
		menuBar.add(menuAbout);

		return menuBar;

	}

	/**
	 * Place actual strucogramm on top of all
	 */
	private void toggleActualFrameLayer() {

		// A frame on the default layer is moved to PALETTE_LAYER, which sits above it. Every other
		// editor is first put back on the default layer, so at most one editor is on top. A frame
		// already on top goes back to the default layer.
		if (sdp.getSelectedFrame().getLayer() == JLayeredPane.DEFAULT_LAYER) {

			// place all frames on bottom
			Enumeration<StructomatEditor> enInternalFrames = htInternalFrames.elements();
			while (enInternalFrames.hasMoreElements()) {
				enInternalFrames.nextElement().getMyInternalFrame().
				setLayer(JLayeredPane.DEFAULT_LAYER );
			}

			// place selected frame on top
			sdp.getSelectedFrame().setLayer(JLayeredPane.PALETTE_LAYER);

		} else {
			sdp.getSelectedFrame().setLayer(JLayeredPane.DEFAULT_LAYER);
		}

		// update the menu item
		layerFrameMenuItem.setSelected(sdp.getSelectedFrame().getLayer() == JLayeredPane.PALETTE_LAYER);
	}

	/**
	 * Save the grid configuration to a file
	 * @param bAskToSave
	 */
	public void saveConfig(boolean bAskToSave) {
		boolean bWriteOK = true;

		if (bAskToSave) {

			// ask if configuration has to be saved before
			Object[] o = {"Ja", "Nein"};
			int res = JOptionPane.showOptionDialog (sdp, 
					"Konfiguration speichern?", 
					"Warnung", 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.WARNING_MESSAGE, 
					null, 
					o, 
					"Yes");
			// Only an explicit "Nein" skips saving. Closing the dialog still opens the save
			// chooser.
			if (res== JOptionPane.NO_OPTION) {
				bWriteOK = false;
			} 
		}

		if (bWriteOK) {

			fcOpenStructs.updateUI();
			fcOpenStructs.setFileFilter(new FileNameFilter(S_FILE_EXTENSION_GRID, "Structomat Grid Files (" + S_FILE_EXTENSION_GRID + ")"));
			boolean bWrite = false;

			File fSelected = null;
			// standard filename
			File f = new File(configSettings.getsConfigName() + "." + S_FILE_EXTENSION_GRID);
			fcOpenStructs.setSelectedFile(f);

			if (fcOpenStructs.showSaveDialog(sdp)== JFileChooser.APPROVE_OPTION) {
				bWrite = true;

				fSelected = fcOpenStructs.getSelectedFile();
				if (fSelected.exists()) {
					// existing file is overwritten
					Object[] o = {"Ja", "Nein"};
					int res = JOptionPane.showOptionDialog (sdp, 
							"File existiert! Überschreiben?", 
							"Warnung", 
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.WARNING_MESSAGE, 
							null, 
							o, 
							"Yes");
					if (res== JOptionPane.NO_OPTION) {
						bWrite = false;
					}
				}
			}

			if (bWrite) {
				try (FileWriter writer = new FileWriter(fSelected)) {
					writer.write(configSettings.toXMLString());
					writer.close();

					// The must-save flag is cleared only after the file was written without an
					// exception.
					configSettings.mustNotSave();
				} catch(Exception e){
					writeToError(e.getMessage());
				}
			}
		}
	}

	/**
	 * Save an internal frame to a file
	 * @param bAskToSave
	 * @param sFilename
	 * @return boolean True if successful
	 */
	public boolean saveStruct(boolean bAskToSave, String sFilename) {
		// An empty name never writes a file and never shows a dialog.
		boolean bWriteOK = !sFilename.equals("");

		if (bAskToSave) {

			// ask if frame has to be saved before
			Object[] o = {"Ja", "Nein"};
			int res = JOptionPane.showOptionDialog (sdp, 
					"Struktogramm " + sFilename + " speichern?", 
					"Warnung", 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.WARNING_MESSAGE, 
					null, 
					o, 
					"Yes");
			if (res== JOptionPane.NO_OPTION) {
				bWriteOK = false;
			} 
		}

		if (bWriteOK) {

			fcOpenStructs.updateUI();
			fcOpenStructs.setFileFilter(new FileNameFilter(S_FILE_EXTENSION_STRUCT, "Structomat Files (" + S_FILE_EXTENSION_STRUCT + ")"));
			boolean bWrite = false;

			File fSelected = null;
			// standard filename
			File f = new File(sFilename + "." + S_FILE_EXTENSION_STRUCT);
			fcOpenStructs.setSelectedFile(f);

			if (fcOpenStructs.showSaveDialog(sdp)== JFileChooser.APPROVE_OPTION) {
				bWrite = true;

				fSelected = fcOpenStructs.getSelectedFile();
				if (fSelected.exists()) {
					// existing file is overwritten
					Object[] o = {"Ja", "Nein"};
					int res = JOptionPane.showOptionDialog (sdp, 
							"File existiert! Überschreiben?", 
							"Warnung", 
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.WARNING_MESSAGE, 
							null, 
							o, 
							"Yes");
					if (res== JOptionPane.NO_OPTION) {
						bWrite = false;
					}
				}
			}

			if (bWrite) {
				try (FileWriter writer = new FileWriter(fSelected)) {
					// sFilename must be the key of an open editor. The must-save flag is cleared
					// only after the write succeeds.
					writer.write(htInternalFrames.get(sFilename).getSeRoot().toXMLString());
					writer.close();
					htInternalFrames.get(sFilename).getSeRoot().setbMustSave(false);
					// Returns true only when a file was written. A declined dialog, a cancelled
					// chooser or a refused overwrite all return false.
					return true;
				} catch(Exception e){
					writeToError(e.getMessage());
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Export a structogramm as png image
	 * @param sFilename
	 */
	public void exportStruct(String sFilename) {
		boolean bWriteOK = true;

		if (bWriteOK) {

			fcOpenStructs.updateUI();
			fcOpenStructs.setFileFilter(new FileNameFilter(S_FILE_EXTENSION_EXPORT, "Structomat exports (" + S_FILE_EXTENSION_EXPORT + ")"));
			boolean bWrite = false;

			File fSelected = null;
			// standard filename
			File f = new File(sFilename + "." + S_FILE_EXTENSION_EXPORT);
			fcOpenStructs.setSelectedFile(f);

			if (fcOpenStructs.showSaveDialog(sdp)== JFileChooser.APPROVE_OPTION) {
				bWrite = true;

				fSelected = fcOpenStructs.getSelectedFile();
				if (fSelected.exists()) {
					// existing file is overwritten
					Object[] o = {"Ja", "Nein"};
					int res = JOptionPane.showOptionDialog (sdp, 
							"File existiert! Überschreiben?", 
							"Warnung", 
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.WARNING_MESSAGE, 
							null, 
							o, 
							"Yes");
					if (res== JOptionPane.NO_OPTION) {
						bWrite = false;
					}
				}
			}

			if (bWrite) {
				
				StructomatEditor currentEditor = htInternalFrames.get(sFilename);
				// A name with no open editor exports nothing, without any message.
				if (currentEditor != null) {
					try {
						ImageIO.write(currentEditor.drawImage(), S_FILE_EXTENSION_EXPORT, fSelected);
					} catch(Exception e){
						writeToError(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Submenu for active structogramms
	 * @return Submenu
	 */
	public JMenu getActiveStructSubmenu() {
		subMenuStructogramms = new JMenu("Aktives Struktogramm");
		subMenuStructogramms.setIcon(iconActive);
		subMenuActionListener = new SubMenuActionListener(subMenuStructogramms);
		return subMenuStructogramms;
	}


	/**
	 * Remove submenu item for closed structogramms
	 * @param sName
	 */
	public void removeSubmenuItem(String sName) {
		// Frame titles are unique, so at most one entry matches.
		for (int i = 0; i < subMenuStructogramms.getItemCount(); i++) {
			if (sName.equals(subMenuStructogramms.getItem(i).getText())) {
				subMenuStructogramms.remove(i);
			}
		}
	}
	
	/**
	 * Rebuild the submenu entries for the opened structogramms
	 * @param sSelect name of the entry to select, null keeps the current selection
	 */
	public void updateSubmenu(String sSelect) {

		// A null argument keeps the currently checked entry. If nothing is checked it falls back
		// to the first entry, and with no entries it selects nothing.
		if (sSelect == null) {
			if (subMenuStructogramms.getItemCount() > 0) {
				sSelect = subMenuStructogramms.getItem(0).getText();

				for (int i = 0; i < subMenuStructogramms.getItemCount(); i++) {
					if ( ((JCheckBoxMenuItem)subMenuStructogramms.getItem(i)).isSelected()) {
						sSelect =  subMenuStructogramms.getItem(i).getText();
					}				
				}
			} else {
				sSelect = "";				
			}
		}

		// The submenu is rebuilt from htInternalFrames, using each frame's current title. This
		// also picks up renames.
		subMenuStructogramms.removeAll();

		Enumeration<StructomatEditor> enInternalFrames = htInternalFrames.elements();
		while (enInternalFrames.hasMoreElements()) {
			String sMenuItemName = enInternalFrames.nextElement().getMyInternalFrame().getTitle();
			JCheckBoxMenuItem newStructMenuItem = new JCheckBoxMenuItem(sMenuItemName);
			newStructMenuItem.setHorizontalTextPosition(JMenuItem.RIGHT);
			newStructMenuItem.addActionListener(subMenuActionListener);
			subMenuStructogramms.add(newStructMenuItem);

			if (sSelect.equals(newStructMenuItem.getText())) {
				newStructMenuItem.setSelected(true);

				// Selecting an entry also rebinds the grid to that editor.
				updateGridRootReference(sMenuItemName);
			}
		}
	}
	
	public void updateGridRootReference(String sName) {
		
		// adjust editor reference and re-initialize internal grid
		seActiveEditor = htInternalFrames.get(sName);
		if (stGrid != null) {
			stGrid.setRootElement(seActiveEditor);
		}
	}
	
	public StructomatEditor getActiveEditor() {
		return seActiveEditor;
	}
	
	/**
	 * returns grid reference
	 * @return
	 */
	public StructomatGrid getGrid() {
		return stGrid;
	}

	public static void main(String[] args) {
		new StructomatDesktop();
	}

	/**
	 * get frame for event visualization
	 * @return
	 */
	public JFrame getFrame() {
		return fTopFrame;
	}

	
	/**
	 * Gives input dialog for a unique frame name
	 * @param bCancelNull
	 * @return String null: canceled
	 */
	private String inputFramename(boolean bCancelNull) {
		
		// generates as long new input until frame name is unique
		String sInputName = "";
		boolean bNameIsNotUnique = true;
		while (bNameIsNotUnique) {
			sInputName = JOptionPane.showInputDialog("Titel des Struktogramms:");
			if (sInputName == null) {
				// canceled
				return null;
			} else {
				// An empty input becomes "StructN" for a new frame; on rename it stays empty and
				// the title unchanged. The counter advances each time it is used, even if the
				// generated name already exists and the loop asks again.
				if (sInputName.equals("") && !bCancelNull) {
					// default name
					sInputName = "Struct" + counter++;
				}
				bNameIsNotUnique = false;
				if (htInternalFrames.containsKey(sInputName)) {
					bNameIsNotUnique = true;
					JOptionPane.showMessageDialog(fTopFrame, "Name existiert bereits!", sInputName, JOptionPane.ERROR_MESSAGE);
					// In rename mode a duplicate name ends the dialog with null. When creating a
					// frame, the dialog asks again until the name is unique.
					if (bCancelNull) {
						return null;
					}
				}
			}
		}
		
		return sInputName;
	}
	
	/**
	 * Rename a internal frame title
	 * @param sOldName
	 * @param sNewName
	 */
	public boolean renameFrame(String sOldName, String sNewName) {

		// The grid's title is reserved, so no structogram may take it.
		if (sNewName.equals(S_INTERNAL_GRID_NAME)) {
			return false;
		}
		
		if (sOldName.equals(sNewName)) {
			return true;
		}
	
		if (htInternalFrames.containsKey(sNewName)) {
			return false;
		}
		
		StructomatEditor relatedEditor = htInternalFrames.get(sOldName);
		relatedEditor.getSeRoot().setsProjectName(sNewName);
		relatedEditor.getMyInternalFrame().setTitle(sNewName);
		
		// The editor is moved under its new key, so lookups by title keep working.
		htInternalFrames.remove(sOldName);
		htInternalFrames.put(sNewName, relatedEditor);

		// change name of the matching toolbar button
		for (int i = 0; i < toolBar.getComponentCount(); i++) {
			String sClass = toolBar.getComponent(i).getClass().toString();
			if (sClass.equals("class com.tomtessier.scrollabledesktop.BaseToggleButton")) {
				BaseToggleButton bButton = (BaseToggleButton)toolBar.getComponent(i);
				// The library shows button text padded with spaces, so the name is trimmed for the
				// comparison and padded again when set.
				if (bButton.getText().trim().equals(sOldName)) {
					bButton.setText(" " + sNewName + " ");
				}
			} 
		}
		
		
		// the checked entry stays checked under its new name
		updateSubmenu(relatedEditor == seActiveEditor ? sNewName : null);
		return true;
	}
	
	/**
	 * take over gaming settings and place car
	 */
	public void takeoverConfig() {
		
		if (stGrid != null) {
			stGrid.placeCarToStart();
		}
	}
	
	/**
	 * Generate filter for XML files
	 *
	 */
	public class FileNameFilter extends FileFilter {

		private String sExtension;
		private String sDescription;
		
		FileNameFilter(String sExtension, String sDescription) {
			this.sExtension = sExtension;
			this.sDescription = sDescription;
		}

		public boolean accept(File file) {
			// Directories are accepted so the user can browse into them. Files are matched on the
			// name ending only, without the dot.
			if (file.isDirectory()) {
				return true;
			}
			if (file.getName().endsWith(sExtension)) {
				return true;
			} 
			return false;
		}
		public String getDescription() {
			return sDescription;
		}
	}

	/**
	 * inform about the actual opened internal frame.
	 */
	InternalFrameListener listener = new InternalFrameListener() {

		public void internalFrameActivated(InternalFrameEvent e) {
			// The "always on top" checkbox follows the layer of the frame that was just activated.
			layerFrameMenuItem.setSelected(
					sdp.getSelectedFrame().getLayer() != JLayeredPane.DEFAULT_LAYER);
			
			dumpInfo("Activated", e);

		}

		public void internalFrameClosed(InternalFrameEvent e) {
			dumpInfo("Closed", e);
		}
		
		/**
		 * If an internal frame is closed via the X button
		 */
		public void internalFrameClosing(InternalFrameEvent e) {
			
			String sFrameName = ((BaseInternalFrame)e.getSource()).getTitle();
			StructomatEditor closedEditor = htInternalFrames.get(sFrameName);
			if (closedEditor != null) {
				// Editor frames close through closeCurrentFrame, which acts on the selected frame.
				// Its checks may refuse to close.
				closeCurrentFrame(false);
				
			} else { // grid frame
				if (((BaseInternalFrame)e.getSource()).getTitle().equals(S_INTERNAL_GRID_NAME)) {
					// Closing the grid frame offers to save unsaved configuration changes, then
					// marks the grid inactive.
					if (configSettings.bMustSave()) {
						// ask to save before closing
						saveConfig(true);
					}
					stGrid.setInanctive();
					
				}
			}

			dumpInfo("Closing", e);
		}

		public void internalFrameDeactivated(InternalFrameEvent e) {
			dumpInfo("Deactivated", e);
		}

		public void internalFrameDeiconified(InternalFrameEvent e) {
			dumpInfo("Deiconified", e);
		}

		public void internalFrameIconified(InternalFrameEvent e) {
			dumpInfo("Iconified", e);
		}

		public void internalFrameOpened(InternalFrameEvent e) {
			dumpInfo("Opened", e);
		}

		private void dumpInfo(String sStatus, InternalFrameEvent e) {
		}
	};

	private class SubMenuActionListener implements ActionListener {

		private JMenu subMenu;
		
		public SubMenuActionListener(JMenu subMenu) {
			this.subMenu = subMenu;
		}
		
		public void actionPerformed(ActionEvent e) {
			JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)e.getSource();

			// ask if is okay to change active structogramm; with no grid nothing runs
			if (stGrid == null || stGrid.isOkToChangeStructogramm()) {
				// deselect all other
				for (int i = 0; i < subMenu.getItemCount(); i++) {
					JCheckBoxMenuItem currentItem = (JCheckBoxMenuItem)subMenu.getItem(i);
					currentItem.setSelected(false);
					if (currentItem == menuItem) {
						currentItem.setSelected(true);
						updateGridRootReference(menuItem.getText()); 
					}
				}
			} else {
				// change not allowed, revert the toggle
				menuItem.setSelected(!menuItem.isSelected());
			}
			menuItem.setVisible(true);
		}

	}
	
	/**
	 * close an internal frame and do checks
	 * @param bCloseGameGrid
	 */
	private void closeCurrentFrame(boolean bCloseGameGrid) {
		
		JInternalFrame f = sdp.getSelectedFrame();  
		if (f != null) {
			String sTitle = f.getTitle();			

			if (bCloseGameGrid && sTitle.equals(S_INTERNAL_GRID_NAME)) {
				// close game grid frame
				sdp.remove(f);
				stGrid = null;
				
			} else if (!bCloseGameGrid && htInternalFrames.containsKey(sTitle)) {
				
				// The last open editor can never be closed.
				if (htInternalFrames.size() > 1) {

					// An editor cannot be closed while the grid says it may not change away from
					// it.
					if (stGrid != null && 
							(stGrid == null || !stGrid.isOkToChangeStructogramm(sTitle) ) ) {

						JOptionPane.showMessageDialog(fTopFrame, 
								sTitle + " ist gerade Aktiv!", 
								"Fehler", JOptionPane.ERROR_MESSAGE);
					} else {
						// Unsaved changes trigger a save prompt first. The frame closes whether or
						// not the save happens.
						if (htInternalFrames.get(sTitle).getSeRoot().isbMustSave()) {
							saveStruct(true, sTitle);
						}	
						
						htInternalFrames.remove(sTitle);
						sdp.remove(f);
						removeSubmenuItem(f.getTitle());
						
						if (stGrid != null) {
							stGrid.structWasClosed(sTitle);
						}
						
						// activate first
						Enumeration<StructomatEditor> enInternalFrames = htInternalFrames.elements();
						// After closing, the first editor in hashtable order is selected. This is
						// not necessarily the one opened first. At least one editor remains, so
						// nextElement always has an element.
						sdp.setSelectedFrame(enInternalFrames.nextElement().getMyInternalFrame());
						updateSubmenu(sdp.getSelectedFrame().getTitle());

						
					}
				} else {
					JOptionPane.showMessageDialog(fTopFrame, 
							sTitle + " ist letztes offenes Struktogramm!", 
							"Fehler", JOptionPane.ERROR_MESSAGE);
				}
			} 
		}
	}

	
}
