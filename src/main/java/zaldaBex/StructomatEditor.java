/*
 * Displays a structogram held by a RootElement inside a scrolled viewport and lets the user
 * select, edit, insert and delete its elements with the mouse. Mouse presses and releases hit-test
 * the root, colour the hit element red and show a popup menu chosen by the element's type. Menu
 * items carry "kind/position" action commands, which actionPerformed parses to build a new element
 * and place it above, below or inside the selection, or to delete or edit it. Each insertion then
 * recomputes the root's coordinates, resizes the scroll area and repaints. When the owner has a
 * grid, mouse and menu handling only act while it allows changes.
 */
package zaldaBex;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Listens to mouse events on the viewport and to actions from every popup menu item, so both event
 * paths read and write the same selection fields.
 */
public class StructomatEditor extends JPanel implements MouseListener, ActionListener {
	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Padding in pixels added to the root's lower-right corner when sizing the viewport. For
	 * example, a root ending at (280, 190) gives a preferred size of 300 x 210.
	 */
	private static final int I_OFFSET_BORDER = 20;
	
	//Popup menu texts
	private static final String S_MENU_DISP_HLOOP= "Schleife (kopfgest.)";
	private static final String S_MENU_DISP_FLOOP= "Schleife (fußgest.)";
	private static final String S_MENU_DISP_CLOOP= "Zählschleife";
	private static final String S_MENU_DISP_SEQUENCE="Sequenz";
	private static final String S_MENU_DISP_CONDITION="Verzweigung";
	private static final String S_MENU_DISP_EDIT="Editieren";
	private static final String S_MENU_DISP_DELETE="Löschen";
	
	/**
	 * Labels of the insert submenus. createInsertSubmenu compares its label argument against these
	 * constants to pick an icon, so changing a label here also changes that match.
	 */
	private static final String S_MENU_DISP_INSERT_ABV="Oberhalb einfügen";
	private static final String S_MENU_DISP_INSERT_BEL="Unterhalb einfügen";
	private static final String S_MENU_DISP_INSERT_TRUE="In Wahrzweig einfügen";
	private static final String S_MENU_DISP_INSERT_FALSE="In Falschzweig einfügen";
	private static final String S_MENU_DISP_INSERT_LOOP="In Schleife einfügen";
	
	private static final String S_MENU_DISP_NAME_COND="Verzweigungsmenü";
	private static final String S_MENU_DISP_NAME_SEQUENCE="Sequenzmenü";
	private static final String S_MENU_DISP_NAME_HLOOP="Schleifenmemü (kopfgest.)";
	private static final String S_MENU_DISP_NAME_FLOOP="Schleifenmenü (fußgest.)";
	private static final String S_MENU_DISP_NAME_CLOOP="Zählschleifenmenü";
	
	//Actions
	private static final int I_MENU_ACTION_NOITEM=-1;
	/**
	 * Action commands have the form "first/second". Edit and delete put I_MENU_ACTION_NOITEM first
	 * because they need no new element, so Edit is "-1/0" and Delete is "-1/1".
	 */
	private static final int I_MENU_ACTION_EDIT=0;
	private static final int I_MENU_ACTION_DELETE=1;
	
	/**
	 * Insert positions, used as the second part of an insert command. actionPerformed sends 2 and
	 * 3 to insertAbove and insertBelow, and 4 to 6 to insertAction.
	 */
	private static final int I_MENU_ACTION_INSERT_ABV=2;
	private static final int I_MENU_ACTION_INSERT_BEL=3;
	private static final int I_MENU_ACTION_INSERT_TRUE=4;
	private static final int I_MENU_ACTION_INSERT_FALSE=5;
	private static final int I_MENU_ACTION_INSERT_LOOP=6;
	
	/**
	 * Kinds of new element, used as the first part of an insert command. getNewElement maps each
	 * code to a new element, so inserting a sequence above the selection is "8/2".
	 */
	private static final int I_MENU_ACTION_NEW_CONDITION=7;
	private static final int I_MENU_ACTION_NEW_SEQUENCE=8;
	private static final int I_MENU_ACTION_NEW_HLOOP=9;
	private static final int I_MENU_ACTION_NEW_FLOOP=10;
	private static final int I_MENU_ACTION_NEW_CLOOP=11;
	
	//Error messages
	private static final String S_ERROR_MESSAGE_TITLE="Fehler";
	/**
	 * The text returned by RootElement.deleteElement is appended to this prefix when a deletion is
	 * refused.
	 */
	private static final String S_ERROR_MESSAGE_DELETE_CONFLICT="Löschung entfernt Deklaration von Variable: ";
	
	//A view of the List of sequence elements
	public RootElement seRoot;
	//The viewport element containing the user drawing
	JViewport port;
	//The element that is currently marked (drawn last, on top of the others)
	public StructElement sePaintElement=null;
	/**
	 * The element that edit, insert and delete act on. A click on empty space leaves it unchanged,
	 * and it is null until the first hit.
	 */
	public StructElement seCurrentlySelectedElement=null;
	//The context  menu is kept to be triggered by function
	public JPopupMenu puContextMenuCondition; 
	public JPopupMenu puContextMenuHLoop; 
	public JPopupMenu puContextMenuFLoop; 
	public JPopupMenu puContextMenuCLoop; 
	public JPopupMenu puContextMenuSequence; 
	
	
	
	/**
	 * Parent frame passed to each of the three editor dialogs.
	 */
	private JFrame jCallingFrame;
	private JInternalFrame myInternalFrame;
	private StructomatDesktop myOwner;
	/**
	 * The name under which the owner knows this editor's frame. updateName passes it as the old
	 * name when asking for a rename.
	 */
	private String sProjectName;
	private ImageIcon iconCloop;
	private ImageIcon iconFloop;
	private ImageIcon iconSeq;
	private ImageIcon iconHloop;
	private ImageIcon iconCond;
	private ImageIcon iconInBelow;
	private ImageIcon iconInAbove;
	private ImageIcon iconInTrue;
	private ImageIcon iconInFalse;
	private ImageIcon iconInAction;
	private ImageIcon iconEdit;
	private ImageIcon iconExit;
	
	/**
	 * A null root is replaced by a fresh one holding a single sequence, so a new diagram always
	 * has one element to click on. Icons must be loaded before the menus are built, because
	 * setIcon stores whatever reference the icon field holds at that moment.
	 */
	public StructomatEditor(JFrame jCallingFrame, StructomatDesktop myOwner, String sProjectName, RootElement newRoot){
		super(new BorderLayout());
		if (newRoot==null){
			//If no RootElement passed, create one 
			this.seRoot=new RootElement(sProjectName);
			//Create first SequenceElement
			StructSequence firstElement=new StructSequence(this.seRoot);
			this.seRoot.addChildElement(firstElement);
		}else{
			//Set Root to be the current Root
			this.seRoot=newRoot;
		}
		
		this.jCallingFrame=jCallingFrame;
		this.sProjectName=sProjectName;
		this.setMyOwner(myOwner);
		//The owner must be set before, as it receives icon loading errors
		readIcons();
		//Create the panels
		JPanel topFramePanel = new JPanel(new BorderLayout());
		JPanel bottomFramePanel = new JPanel();
		
		//Create panel to scroll
		this.port = new JViewport(){
			/**
			 * Serial Version UID.
			 */
			private static final long serialVersionUID = 1L;

			// Painting in paintChildren draws the structogram after the viewport's own children,
			// so it lies on top of them.
			public void paintChildren(Graphics g){
				super.paintChildren(g);
				Graphics2D g2d=(Graphics2D) g;
				//Draw the structogram on top of the children
				paintElements(g2d);				
			}
			// Returns white for every look and feel, which gives the drawing a fixed backdrop.
			public Color getBackground(){
				return Color.white;
			}
		};
		
		// The listener sits on the viewport itself, so event coordinates are viewport coordinates
		// and go straight to getElementByPosition.
		this.port.addMouseListener(this);
		this.port.setPreferredSize(new Dimension(300, 200));
		JScrollPane messageBoxScroller = new JScrollPane(this.port, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		messageBoxScroller.setPreferredSize(new Dimension(300,200));
		messageBoxScroller.setMinimumSize(new Dimension(100,50));
		topFramePanel.add(messageBoxScroller, BorderLayout.CENTER);

		// lay out the panel
		add(topFramePanel, BorderLayout.CENTER);
		add(bottomFramePanel, BorderLayout.SOUTH);
		
		//Prepare the context menu 
		//Condition
		prepareContextMenuCondition();
		//Sequence
		prepareContextMenuSequence();
		//Hloop
		prepareContextMenuHloop();
		//Floop
		prepareContextMenuFloop();
		//Cloop
		prepareContextMenuCloop();
		//Call recalculation of XY point indicators
		this.seRoot.updateXYCoordinates();
	    // This runs after updateXYCoordinates because updateScrollArea reads the root's
	    // lower-right point, which that call computes.
	    updateScrollArea();
	}
	
	/**
	 * Loads the twelve menu icons as class resources next to this class. All loads share one try
	 * block, so the first failure stops the rest and sends its text to the owner. Icons not
	 * reached stay null, and menu entries that use them show no icon.
	 */
	private void readIcons() {
		try{
			this.iconExit=new ImageIcon(ImageIO.read(this.getClass().getResource("Exit.gif")));
			this.iconCloop=new ImageIcon(ImageIO.read(this.getClass().getResource("Cloop.gif")));
			this.iconFloop=new ImageIcon(ImageIO.read(this.getClass().getResource("Floop.gif")));
			this.iconSeq=new ImageIcon(ImageIO.read(this.getClass().getResource("Seq.gif")));
			this.iconHloop=new ImageIcon(ImageIO.read(this.getClass().getResource("Hloop.gif")));
			this.iconCond=new ImageIcon(ImageIO.read(this.getClass().getResource("Cond.gif")));
			this.iconInBelow=new ImageIcon(ImageIO.read(this.getClass().getResource("InBelow.gif")));
			this.iconInAbove=new ImageIcon(ImageIO.read(this.getClass().getResource("InAbove.gif")));
			this.iconInTrue=new ImageIcon(ImageIO.read(this.getClass().getResource("InTrue.gif")));
			this.iconInFalse=new ImageIcon(ImageIO.read(this.getClass().getResource("InFalse.gif")));
			this.iconInAction=new ImageIcon(ImageIO.read(this.getClass().getResource("InAction.gif")));
			this.iconEdit=new ImageIcon(ImageIO.read(this.getClass().getResource("Edit.gif")));
		}catch(Exception e){
			this.myOwner.writeToError(e.toString());
		}
	}

	/**
	 * Renders the whole diagram into an ARGB image 3 pixels wider and taller than the root's
	 * lower-right point. For example, a root ending at (400, 250) gives 403 x 253. It uses the
	 * same paintElements as the screen, so a marked element still comes out red.
	 */
	public BufferedImage drawImage(){
		BufferedImage img=new BufferedImage(this.getSeRoot().getiXLowerRightPoint()+3,  
                this.getSeRoot().getiYLowerRightPoint()+3, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d=img.createGraphics();
		paintElements(g2d);
		g2d.dispose();
	 	return img;
	}
	    
	public void closingOperations(){
	}
	/**
	 * Colours the passed element red and all others black, then repaints. A null element leaves
	 * every line black.
	 */
	public void showRunStepStatus(StructElement activeElement) {
		markElement(activeElement);
		repaint();
	}
	/**
	 * Asks the owner to rename the frame from the stored name to the root's name. While the owner
	 * refuses, it appends a counter starting at 2 to the initial name, so "Main" becomes
	 * "Main(2)", then "Main(3)". The name that is finally accepted is stored and returned.
	 */
	public String updateName(){
		int iNameCounter=1;
		String sInitialName=this.getSeRoot().getsProjectName();
		// The prefix increment makes the first retry use 2, not 1.
		while(!this.myOwner.renameFrame(this.sProjectName, this.getSeRoot().getsProjectName())){
			this.getSeRoot().setsProjectName(sInitialName + "(" + ++iNameCounter+ ")");
		}
		this.sProjectName=this.getSeRoot().getsProjectName();
		return this.sProjectName;
	}
	

	/**
	 * Walks the root's element cursor from a reset and paints every element except sePaintElement.
	 * It then paints that element last, so its red lines lie over the black lines of neighbours
	 * that share its border.
	 */
	private void paintElements(Graphics2D g2d){
		//Get elements
		StructElement seCurrentElement=null;
		// The cursor is state held by the root, so each paint pass resets it before reading.
		this.seRoot.resetElementReader();
		
		seCurrentElement=this.seRoot.getNextElement();
		while(seCurrentElement!=null){
			if ((this.sePaintElement==null) || (seCurrentElement!=this.sePaintElement)){
				this.paintElement(seCurrentElement, g2d);
			}
			seCurrentElement=this.seRoot.getNextElement();
		} 
		//Finally draw selected node
		if (this.sePaintElement!=null){
			this.paintElement(this.sePaintElement, g2d);
		}
		// Resizing on every paint keeps the scroll area matched to the layout, even after changes
		// made outside this class.
		updateScrollArea();
	}
	   
	private void updateScrollArea() {
		this.port.setPreferredSize(new Dimension(this.seRoot.getiXLowerRightPoint()+I_OFFSET_BORDER, this.seRoot.getiYLowerRightPoint()+I_OFFSET_BORDER));
	}
	/**
	 * Each row of getLineEnds describes one line: stroke width, RGB colour, start point and end
	 * point, read through the StructElement index constants. Text line i is then drawn at
	 * getGlobalXYCoordinate(i), in a font built from the element's font name and size.
	 */
	private void paintElement(StructElement seCurrentElement, Graphics2D g2d){
		int iaLineEnds[][]=seCurrentElement.getLineEnds();
		//Case lines
		for (int i=0; i<iaLineEnds.length; i++){
			g2d.setStroke(new BasicStroke(iaLineEnds[i][StructElement.LSVAL]));
			// Color(int) takes the low 24 bits as RGB and always makes the colour opaque.
			g2d.setColor(new Color(iaLineEnds[i][StructElement.LCVAL]));
			g2d.drawLine(iaLineEnds[i][StructElement.SXVAL], iaLineEnds[i][StructElement.SYVAL], iaLineEnds[i][StructElement.EXVAL], iaLineEnds[i][StructElement.EYVAL]);
		}
		//Texts
		for (int i=0; i<seCurrentElement.getSaText().length; i++){
			//Create a font
			Font font=new Font(seCurrentElement.getsFont(), Font.PLAIN, seCurrentElement.getiFontSize());
			g2d.setFont(font);
			
			int iaTextCoords[]=seCurrentElement.getGlobalXYCoordinate(i); 
			g2d.drawString(seCurrentElement.getSaText()[i], iaTextCoords[StructElement.XVAL], iaTextCoords[StructElement.YVAL]);
		}
	}
	
	
	public void mouseClicked(MouseEvent event){
		// A null grid means nothing blocks edits. Otherwise the grid decides whether clicks may
		// act at all.
		if ((this.myOwner.getGrid()==null) || this.myOwner.getGrid().isOkToChangeStructogramm()){
			// A single click only repaints, because selection already happened in mousePressed and
			// mouseReleased.
			if (event.getClickCount() == 1) {
				this.repaint();
			}else if (event.getClickCount() == 2 && this.seCurrentlySelectedElement != null) {
				 // Uses the element selected by the mousePressed of the same click; before any
				 // element was selected there is nothing to edit. A sequence opens the action editor,
				 // a condition and the head and foot loops open the condition editor, and a
				 // counting loop opens the loop editor.
				 if (this.seCurrentlySelectedElement.getcElementType()==StructElement.C_TYPE_SEQUENCE){
					 //Call editor for Action
					 this.callActionEditor();
				 }else if (
						 (this.seCurrentlySelectedElement.getcElementType()==StructElement.C_TYPE_CONDITION) ||
						 (this.seCurrentlySelectedElement.getcElementType()==StructElement.C_TYPE_FOOT_LOOP) || 
						 (this.seCurrentlySelectedElement.getcElementType()==StructElement.C_TYPE_HEAD_LOOP)
					 ){
					 //Call editor for condition
					 this.callConditionEditor();
				 }else if (this.seCurrentlySelectedElement.getcElementType()==StructElement.C_TYPE_COUNT_LOOP){
					 //Call editor for loop
					 this.callLoopEditor();
		         }
			}
		}
	}
	public void mouseEntered(MouseEvent event){}
	public void mouseExited(MouseEvent event){}
    /**
     * Selection and popup handling run on both press and release, because Swing reports the popup
     * trigger on press on some platforms and on release on others.
     */
    public void mousePressed(MouseEvent event) {
    	if ((this.myOwner.getGrid()==null) || this.myOwner.getGrid().isOkToChangeStructogramm()){
    		markElement(event);
    		showContextMenu(event);
			repaint();
		}
	}
    
    /**
     * Opens the menu for the selected element's type at the mouse point, relative to the event's
     * component. No selection, or a type with no case below, shows nothing.
     */
    private void showContextMenu(MouseEvent event) {
    	//Check if pop up trigger
        if (event.isPopupTrigger() && this.seCurrentlySelectedElement != null){
            // The element type picks the menu.
            switch (this.seCurrentlySelectedElement.getcElementType()) { 
            case StructElement.C_TYPE_CONDITION:
            		this.puContextMenuCondition.show(event.getComponent(), event.getX(), event.getY());
            	break;
            case StructElement.C_TYPE_FOOT_LOOP:
            	this.puContextMenuFLoop.show(event.getComponent(), event.getX(), event.getY());
            	break;
            case StructElement.C_TYPE_HEAD_LOOP:
            	this.puContextMenuHLoop.show(event.getComponent(), event.getX(), event.getY());
            	break;
            case StructElement.C_TYPE_SEQUENCE:
            	this.puContextMenuSequence.show(event.getComponent(), event.getX(), event.getY());
            	break;
            case StructElement.C_TYPE_COUNT_LOOP:
            	this.puContextMenuCLoop.show(event.getComponent(), event.getX(), event.getY());
            	break;
            }
        }
	}

	public void mouseReleased(MouseEvent event) {
		if ((this.myOwner.getGrid()==null) || this.myOwner.getGrid().isOkToChangeStructogramm()){
		  markElement(event);
		  showContextMenu(event);
		  repaint();
		}
	}

	/**
	 * Only a hit changes the selection. A click on empty space keeps the previous selection and
	 * its red marking.
	 */
	public void markElement(MouseEvent event) {
		//Get element and mark elements
		StructElement seSelection=this.seRoot.getElementByPosition(event.getX(),  event.getY());
		if (seSelection!=null){
		    this.seCurrentlySelectedElement = seSelection;
			markElement(seSelection);
		} 		  
	}

	/**
	 * All elements are reset to black first, so at most one element is red at a time. With a null
	 * argument, sePaintElement keeps its old reference and is still painted last, now in black.
	 */
	public void markElement(StructElement sElementToMark) {
		//Reset the line color of all elements
		this.seRoot.setAllColors(StructElement.I_LINE_COLOR_BLACK);
		if (sElementToMark!=null){
			//Draw the marked element with red lines
			this.sePaintElement=sElementToMark;
			this.sePaintElement.setiLineColor(StructElement.I_LINE_COLOR_RED);
		} 		  
	}

	/**
	 * Builds the condition menu: Edit, Delete, a separator, then four insert submenus for above,
	 * below, the true branch and the false branch.
	 */
	private void prepareContextMenuCondition() {
		//Prepare context menu
		this.puContextMenuCondition = new JPopupMenu(S_MENU_DISP_NAME_COND);
		//Item Edit
		JMenuItem itemEdit=new JMenuItem(S_MENU_DISP_EDIT);
		itemEdit.setIcon(this.iconEdit);
		itemEdit.setActionCommand(I_MENU_ACTION_NOITEM + "/" + I_MENU_ACTION_EDIT);
		itemEdit.addActionListener(this);
		this.puContextMenuCondition.add(itemEdit);
		//Item Delete
		JMenuItem itemDelete=new JMenuItem(S_MENU_DISP_DELETE);
		itemDelete.setIcon(this.iconExit);
		itemDelete.setActionCommand(I_MENU_ACTION_NOITEM + "/" + I_MENU_ACTION_DELETE);
		itemDelete.addActionListener(this);
		this.puContextMenuCondition.add(itemDelete);
		
		//Item separator
		this.puContextMenuCondition.addSeparator();
		
		
		//Item Insert
		this.puContextMenuCondition.add(createInsertSubmenu(S_MENU_DISP_INSERT_ABV, I_MENU_ACTION_INSERT_ABV));
		this.puContextMenuCondition.add(createInsertSubmenu(S_MENU_DISP_INSERT_BEL, I_MENU_ACTION_INSERT_BEL));
		this.puContextMenuCondition.add(createInsertSubmenu(S_MENU_DISP_INSERT_TRUE, I_MENU_ACTION_INSERT_TRUE));
		this.puContextMenuCondition.add(createInsertSubmenu(S_MENU_DISP_INSERT_FALSE, I_MENU_ACTION_INSERT_FALSE));
		
	}
	/**
	 * The sequence menu offers only above and below, since a sequence has no inner list to insert
	 * into.
	 */
	private void prepareContextMenuSequence() {
		//Prepare context menu
		this.puContextMenuSequence = new JPopupMenu(S_MENU_DISP_NAME_SEQUENCE);
		
		//Item Edit
		JMenuItem itemEdit=new JMenuItem(S_MENU_DISP_EDIT);
		itemEdit.setIcon(this.iconEdit);
		itemEdit.setActionCommand(I_MENU_ACTION_NOITEM + "/" + I_MENU_ACTION_EDIT);
		itemEdit.addActionListener(this);
		this.puContextMenuSequence.add(itemEdit);
		//Item Delete
		JMenuItem itemDelete=new JMenuItem(S_MENU_DISP_DELETE);
		itemDelete.setIcon(this.iconExit);
		itemDelete.setActionCommand(I_MENU_ACTION_NOITEM + "/" + I_MENU_ACTION_DELETE);
		itemDelete.addActionListener(this);
		this.puContextMenuSequence.add(itemDelete);
		
		//Item separator
		this.puContextMenuSequence.addSeparator();
		
		//Item Insert	
		this.puContextMenuSequence.add(createInsertSubmenu(S_MENU_DISP_INSERT_ABV, I_MENU_ACTION_INSERT_ABV));
		this.puContextMenuSequence.add(createInsertSubmenu(S_MENU_DISP_INSERT_BEL, I_MENU_ACTION_INSERT_BEL));
	}
	
	/**
	 * Builds the menu shared in shape by all loop kinds. The third submenu inserts into the loop
	 * body through I_MENU_ACTION_INSERT_LOOP.
	 */
	private JPopupMenu prepareContextMenuLoop(String sMenuName, int iPositionInfo) {
		//Prepare context menu
		JPopupMenu newLoopMenu=new JPopupMenu(sMenuName);
		
		//Item Edit
		JMenuItem itemEdit=new JMenuItem(S_MENU_DISP_EDIT);
		itemEdit.setIcon(this.iconEdit);
		itemEdit.setActionCommand(I_MENU_ACTION_NOITEM + "/" + I_MENU_ACTION_EDIT);
		itemEdit.addActionListener(this);
		newLoopMenu.add(itemEdit);
		//Item Delete
		JMenuItem itemDelete=new JMenuItem(S_MENU_DISP_DELETE);
		itemDelete.setIcon(this.iconExit);
		itemDelete.setActionCommand(I_MENU_ACTION_NOITEM + "/" + I_MENU_ACTION_DELETE);
		itemDelete.addActionListener(this);
		newLoopMenu.add(itemDelete);
		
		//Item separator
		newLoopMenu.addSeparator();
		
		//Item Insert
		newLoopMenu.add(createInsertSubmenu(S_MENU_DISP_INSERT_ABV, I_MENU_ACTION_INSERT_ABV));
		newLoopMenu.add(createInsertSubmenu(S_MENU_DISP_INSERT_BEL, I_MENU_ACTION_INSERT_BEL));
		newLoopMenu.add(createInsertSubmenu(S_MENU_DISP_INSERT_LOOP, I_MENU_ACTION_INSERT_LOOP));
		return newLoopMenu;
	}

	/**
	 * Each loop kind gets its own menu instance from the same builder, differing only in title.
	 */
	private void prepareContextMenuHloop() {
		this.puContextMenuHLoop=prepareContextMenuLoop(S_MENU_DISP_NAME_HLOOP, I_MENU_ACTION_NEW_HLOOP);
	}
	
	private void prepareContextMenuFloop() {
		this.puContextMenuFLoop=prepareContextMenuLoop(S_MENU_DISP_NAME_FLOOP, I_MENU_ACTION_NEW_FLOOP);
	}
	
	private void prepareContextMenuCloop() {
		this.puContextMenuCLoop=prepareContextMenuLoop(S_MENU_DISP_NAME_CLOOP, I_MENU_ACTION_NEW_CLOOP);
	}


	/**
	 * Builds one submenu for an insert position, with five items, one per element kind. Each
	 * item's command is "kind/position". For example, "Bedingung" under the true-branch submenu
	 * sends "7/4". The icon is chosen by comparing the label, so a label matching none of the five
	 * constants gives a submenu without an icon.
	 */
	private JMenu createInsertSubmenu(String sDisplayValue, int iPositionInfo){
		JMenu submenuInsert = new JMenu(sDisplayValue);
		//Select corresponding icon
		if (sDisplayValue.equals(S_MENU_DISP_INSERT_ABV)){
			submenuInsert.setIcon(this.iconInAbove);
		}else if (sDisplayValue.equals(S_MENU_DISP_INSERT_BEL)){
			submenuInsert.setIcon(this.iconInBelow);
		}else if (sDisplayValue.equals(S_MENU_DISP_INSERT_LOOP)){
			submenuInsert.setIcon(this.iconInAction);
		}else if (sDisplayValue.equals(S_MENU_DISP_INSERT_TRUE)){
			submenuInsert.setIcon(this.iconInTrue);
		}else if (sDisplayValue.equals(S_MENU_DISP_INSERT_FALSE)){
			submenuInsert.setIcon(this.iconInFalse);
		}
		
		
		String sPositionInfo=String.valueOf(iPositionInfo);
		//Menu item new sequence
		JMenuItem itemSequence=new JMenuItem(S_MENU_DISP_SEQUENCE);
		itemSequence.setIcon(this.iconSeq);
		itemSequence.setActionCommand(I_MENU_ACTION_NEW_SEQUENCE + "/" + sPositionInfo);
		itemSequence.addActionListener(this);
		submenuInsert.add(itemSequence);
		//Menu item new condition
		JMenuItem itemCondition=new JMenuItem(S_MENU_DISP_CONDITION);
		itemCondition.setIcon(this.iconCond);
		itemCondition.setActionCommand(I_MENU_ACTION_NEW_CONDITION + "/" + sPositionInfo);
		itemCondition.addActionListener(this);
		submenuInsert.add(itemCondition);
		//Menu item new Floop
		JMenuItem itemFloop=new JMenuItem(S_MENU_DISP_FLOOP);
		itemFloop.setIcon(this.iconFloop);
		itemFloop.setActionCommand(I_MENU_ACTION_NEW_FLOOP + "/" + sPositionInfo);
		itemFloop.addActionListener(this);
		submenuInsert.add(itemFloop);
		//Menu item new Hloop
		JMenuItem itemHloop=new JMenuItem(S_MENU_DISP_HLOOP);
		itemHloop.setIcon(this.iconHloop);
		itemHloop.setActionCommand(I_MENU_ACTION_NEW_HLOOP + "/" + sPositionInfo);
		itemHloop.addActionListener(this);
		submenuInsert.add(itemHloop);
		//Menu item new Cloop
		JMenuItem itemCloop=new JMenuItem(S_MENU_DISP_CLOOP);
		itemCloop.setIcon(this.iconCloop);
		itemCloop.setActionCommand(I_MENU_ACTION_NEW_CLOOP + "/" + sPositionInfo);
		itemCloop.addActionListener(this);
		submenuInsert.add(itemCloop);
		return submenuInsert;
	}
	
	
	
	/**
	 * Building the editor is the whole action here; the reference is not kept. It receives the
	 * selected sequence's action and whether that action's declared variable is visible in another
	 * element.
	 */
	private void callActionEditor() {
		@SuppressWarnings("unused")
		ActionEditor eActionEditor=new ActionEditor(this.jCallingFrame, this, true, this.seCurrentlySelectedElement.getSaAction(), this.checkIfCurrentVariableIsNeededOutside());
	}
	
	/**
	 * Only a declaration action is checked. It returns true when the variable this action declares
	 * shows up among the visible variables of an element other than its declaring element. The
	 * editors receive this flag. Any other action type, or no action, gives false.
	 */
	private boolean checkIfCurrentVariableIsNeededOutside() {
		StructAction seAction=this.seCurrentlySelectedElement.getSaAction();
		if ((seAction!=null) && (seAction.getiType()==StructAction.I_TYPE_DECLARE_VARIABLE)){
			//Check the visible variables of every element
			for (int i=0; i<this.seRoot.getAlElements().size(); i++){
				StructElement seCurrentElement=this.seRoot.getAlElements().get(i);
				// Each element keeps its own variable cursor, which is reset before its variables
				// are walked.
				seCurrentElement.resetVariableReader();
				StructVariable sVariable=seCurrentElement.getNextVariable();
				while (sVariable!=null){
					//The declared variable is used in an element other than its declaring one
					if (sVariable.getSeDeclaredIn()!=seCurrentElement){
						// For example, if the action declares x and element B lists x among its
						// visible variables while x's declaring element is not B, the result is
						// true.
						if (sVariable==seAction.getSeDeclaredVariable()){
							return true;
						}
					}
					sVariable=seCurrentElement.getNextVariable();	
				}
			}
			return false;
		}else{
			return false;
		}
	}

	/**
	 * Conditions, head loops and foot loops all carry a Condition, so they share this editor.
	 */
	private void callConditionEditor() {
		Condition cCondition=this.seCurrentlySelectedElement.getcCondition();
		@SuppressWarnings("unused")
		ConditionEditor eConditionEditor=new ConditionEditor(this.jCallingFrame, this, true, cCondition);
	}
	
	private void callLoopEditor() {
		// Only a counting loop holds a LoopContainer, so any other type opens nothing.
		if (this.seCurrentlySelectedElement.getcElementType()== StructElement.C_TYPE_COUNT_LOOP){
			LoopContainer lcLoop=this.seCurrentlySelectedElement.getLcLoop();
			@SuppressWarnings("unused")
			LoopEditor eLoopEditor=new LoopEditor(this.jCallingFrame, this, true, lcLoop, this.checkIfCurrentVariableIsNeededOutside());
		}
	}
	

	/* Method to implement ActionPerformed
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Parses the "first/second" command. For example, "7/4" gives iElement 7 (new condition)
		// and iAction 4 (true branch), which goes to insertAction. Edit and delete commands carry
		// -1 first, but their cases never call getNewElement.
		if ((this.myOwner.getGrid()==null) || this.myOwner.getGrid().isOkToChangeStructogramm()){
			String[] saActions = e.getActionCommand().split("/");
			int iElement=Integer.parseInt(saActions[0]);
			int iAction=Integer.parseInt(saActions[1]);
			switch (iAction) {
			  // All three inner-list positions share insertAction, which picks the list from the
			  // selected element's type and from iAction.
			  case I_MENU_ACTION_INSERT_LOOP:
				  this.insertAction(this.getNewElement(iElement), iAction);
				  break;
			  case I_MENU_ACTION_INSERT_TRUE:
				  this.insertAction(this.getNewElement(iElement), iAction);
				  break;
			  case I_MENU_ACTION_INSERT_FALSE:
				  this.insertAction(this.getNewElement(iElement), iAction);
				  break;
			  case I_MENU_ACTION_INSERT_ABV:
				  this.insertAbove(this.getNewElement(iElement), iAction);
				  break;
			  case I_MENU_ACTION_INSERT_BEL:
				  this.insertBelow(this.getNewElement(iElement), iAction);
				  break;
			  case I_MENU_ACTION_DELETE:
				  //Try to delete element, show message by return, if not possible
				  String sMessage=this.seRoot.deleteElement(this.seCurrentlySelectedElement);
				  // An empty string from deleteElement means the element was removed. Any other
				  // text names the variable whose declaration would be lost, and the diagram stays
				  // unchanged.
				  if (! sMessage.equals("")){
					  JOptionPane.showMessageDialog(null,S_ERROR_MESSAGE_DELETE_CONFLICT + sMessage,S_ERROR_MESSAGE_TITLE,JOptionPane.ERROR_MESSAGE);
				  }else{
					  // The removed element cannot stay selected, so the first element of the
					  // root's list becomes the selection. sePaintElement is cleared, so nothing
					  // is painted last and nothing shows red.
					  this.seCurrentlySelectedElement=this.seRoot.getAlElements().get(0);
					  this.sePaintElement=null;
					  this.repaint();
				  }
				  break;
			  // Uses the same type dispatch as a double-click in mouseClicked.
			  case I_MENU_ACTION_EDIT:
				  if (this.seCurrentlySelectedElement.getcElementType()==StructElement.C_TYPE_SEQUENCE){
					 //Call editor for Action
					 this.callActionEditor();
				 }else if (
						 (this.seCurrentlySelectedElement.getcElementType()==StructElement.C_TYPE_CONDITION) ||
						 (this.seCurrentlySelectedElement.getcElementType()==StructElement.C_TYPE_FOOT_LOOP) || 
						 (this.seCurrentlySelectedElement.getcElementType()==StructElement.C_TYPE_HEAD_LOOP)
					 ){
					 //Call editor for condition
					 this.callConditionEditor();
				 }else if (this.seCurrentlySelectedElement.getcElementType()==StructElement.C_TYPE_COUNT_LOOP){
					 //Call editor for loop
					 this.callLoopEditor();
		         }
				  break;
			}
		}
	}

	/**
	 * Inserting at the selection's own index in its parent column pushes the selection down by
	 * one. For example, a selection at 2 puts the new element at 2 and moves the selection to 3.
	 * Coordinates are then recomputed before the scroll area is resized, since the resize reads
	 * the new lower-right point.
	 */
	private void insertAbove(StructElement seNewElement, @SuppressWarnings("unused") int iAction) {
		//Get List and position
		ChildElementList ceCurrentList=this.seCurrentlySelectedElement.getColumnInParentElement();
		int iPosition=this.seCurrentlySelectedElement.getPositionInParentList(ceCurrentList);
		//Insert before current element
		ceCurrentList.addElement(iPosition, seNewElement);
		this.seRoot.updateXYCoordinates();
		this.updateScrollArea();
		this.repaint();
	}
	
	/**
	 * For a condition, I_MENU_ACTION_INSERT_TRUE picks the true list and any other action picks
	 * the false list. Every loop type uses its body list whatever the action.
	 */
	private void insertAction(StructElement seNewElement, int iAction) {
		ChildElementList ceCurrentList=null;
		switch(this.seCurrentlySelectedElement.getcElementType()){
			case StructElement.C_TYPE_CONDITION:
				StructCondition seCurrentCondition=(StructCondition)this.seCurrentlySelectedElement;
				if (iAction==I_MENU_ACTION_INSERT_TRUE){
					ceCurrentList=seCurrentCondition.getElTrueElements();
				}else{
					ceCurrentList=seCurrentCondition.getElFalseElements();
				}
				break;
			case StructElement.C_TYPE_FOOT_LOOP:
				StructFloop seCurrentFloop=(StructFloop)this.seCurrentlySelectedElement;
				ceCurrentList=seCurrentFloop.getElActionElements();
				break;
			case StructElement.C_TYPE_HEAD_LOOP:
				StructHloop seCurrentHloop=(StructHloop)this.seCurrentlySelectedElement;
				ceCurrentList=seCurrentHloop.getElActionElements();
				break;
			case StructElement.C_TYPE_COUNT_LOOP:
				StructCloop seCurrentCloop=(StructCloop)this.seCurrentlySelectedElement;
				ceCurrentList=seCurrentCloop.getElActionElements();
				break;
		}
		ceCurrentList.addElement(seNewElement);
		this.seRoot.updateXYCoordinates();
		this.updateScrollArea();
		this.repaint();
	}
	
	/**
	 * Inserting at index iPosition+1 places the new element right after the selection. For
	 * example, a selection at 2 puts the new element at 3.
	 */
	private void insertBelow(StructElement seNewElement, @SuppressWarnings("unused") int iAction) {
		//Get List and position
		ChildElementList ceCurrentList=this.seCurrentlySelectedElement.getColumnInParentElement();
		int iPosition=this.seCurrentlySelectedElement.getPositionInParentList(ceCurrentList);
		//Insert after current element
		ceCurrentList.addElement(iPosition+1, seNewElement);
		this.seRoot.updateXYCoordinates();
		this.updateScrollArea();
		this.repaint();
	}
	
	/**
	 * Each new element is created with this editor's root. Codes outside 7 to 11 return null.
	 */
	private StructElement getNewElement(int iElement) {
		switch(iElement){
		case I_MENU_ACTION_NEW_CONDITION:
			return new StructCondition(this.seRoot);
		case I_MENU_ACTION_NEW_SEQUENCE:
			return new StructSequence(this.seRoot);
		case I_MENU_ACTION_NEW_HLOOP:
			return new StructHloop(this.seRoot);
		case I_MENU_ACTION_NEW_FLOOP:
			return new StructFloop(this.seRoot);
		case I_MENU_ACTION_NEW_CLOOP:
			return new StructCloop(this.seRoot);
		}
		return null;
	}

	/**
	 * DO_NOTHING_ON_CLOSE stops Swing from hiding or disposing the frame on its own, so closing is
	 * left to the frame's listeners.
	 */
	public void setMyInternalFrame(JInternalFrame myInternalFrame) {
		this.myInternalFrame = myInternalFrame;
		this.myInternalFrame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
	}

	public RootElement getSeRoot() {
		return this.seRoot;
	}
	
	/**
	 * Replaces the whole diagram and recomputes its layout before sizing the scroll area and
	 * repainting.
	 */
	public void setSeRoot(RootElement seRoot) {
		this.seRoot=seRoot;
		this.seRoot.updateXYCoordinates();
	    this.updateScrollArea();
		repaint();
	}

	public JInternalFrame getMyInternalFrame() {
		return this.myInternalFrame;
	}

	public void setMyOwner(StructomatDesktop myOwner) {
		this.myOwner = myOwner;
	}

	public StructomatDesktop getMyOwner() {
		return this.myOwner;
	}


}
