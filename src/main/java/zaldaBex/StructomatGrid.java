package zaldaBex;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class StructomatGrid extends JPanel implements MouseListener {

	private static final long serialVersionUID = 1L;

	private JViewport port; //dem Viewport werden die Buffered Images zugeführt

	//alle Bilder, die im Spiel benötigt werden!!
	//Die Buttonbilder werden in einem 2-dim Array organisiert, da es jeweils mehr als einen
	//Zustand gibt (gedrückt, ungedrückt, inaktiv)
	private BufferedImage[][] biButtons = new BufferedImage[3][5];
	private BufferedImage[] biBricks = new BufferedImage[6];
	private BufferedImage biSmiley, biSmileySmall;
	private BufferedImage biCar, biCrashCar, biCrashBackCar, biCurrentCar;

	private StructomatGrid mySelf; //Verbindung zum MouseListener

	//Bezeichner für die Error-Popup-Fenster
	private static final String S_ERROR_MESSAGE_TITLE = "Ausführungsfehler!";
	//Bezeichner für die Buttons und Bilder der Gamegrid
	private static final int I_BUTTON_INACTIVE = 0;		//Buttonzustand inaktiv
	private static final int I_BUTTON_ACTIVE = 1;		//Buttonzustand aktiv
	private static final int I_BUTTON_PUSHED = 2;		//Buttonzustand gedrückt
	private static final int I_BUTTON_PLAY = 0;			//Button Nr 1 (Play Triangle)
	private static final int I_BUTTON_STOP = 1;			//Button Nr 2 (Stop Block)
	private static final int I_BUTTON_PAU1 = 2;			//Button Nr 3 (Play Pause Block)
	private static final int I_BUTTON_PAU2 = 3;			//Button Nr 4 (Play Pause Car)
	private static final int I_BUTTON_SSTP = 4;			//Button Nr 5 (Einzelschritt)
	private static final int I_BRICK_MID = 0;			//Bild für die Hindernisse in der Mitte des Spielfelds
	private static final int I_BRICK_UPD = 1;			//"        "  oben und unten auf dem Spielfeldrand
	private static final int I_BRICK_CRL = 2;			//"        "  linke Ecken des Spielfeldrands
	private static final int I_BRICK_CRR = 3;			//"        "  rechte Ecken des Spielfeldrands
	private static final int I_BRICK_LFT = 4;			//"        "  links auf dem Spielfeldrand
	private static final int I_BRICK_RGT = 5;			//"        "  rechts auf dem Spielfeldrand
	private static final int I_IMAGE_PLAY = 0;			//Tombstone für Bild Play
	private static final int I_IMAGE_STOP = 1;			// - " - Stop
	private static final int I_IMAGE_PAU1 = 2;			// - " - Pause Blocked
	private static final int I_IMAGE_PAU2 = 3;			// - " - Pause Walking
	private static final int I_IMAGE_SSTP = 4;			// - " - Footstep
	private static final int I_XPOS = 0;				//Tombstone für Positionsabfrage x-tes Element
	private static final int I_YPOS = 1;				//Tombstone für Positionsabfrage y-tes Element
	private static final int I_BUTTON_HEIGHT = 22;		//Buttonhöhe im Pixel
	private static final int I_BUTTON_WIDTH = 22;		//Buttonbreite im Pixel
	private static final int I_BUTTON_LEFT = 10;		//Abstand des linken Buttonrands zum linken Fenster im Pixel
	private static final int I_BUTTON_UP = 10;			//Abstand des oberen Buttonrands zum oberen Fenster im Pixel
	private static final int I_BUTTON_SPACE = 30;		//Abstand der Buttons in y-Richtung im Pixel
	private static final int I_BRICK_LEFT = 44; 		//x-Position der linken Mauerstücke
	private static final int I_BRICK_SIZE = 50; 		//Größe der Mauerstücke in Pixel
	private static final int I_GRID_LEFT = 69;			//Abstand des linken Spielfeldrandes zum linken Fenster im Pixel
	private static final int I_BRICK_UP   = 10;			//y-Position der oberen Mauerstücke
	private static final int I_GRID_UP = 35;			//Abstand des oberen Spielfeldrandes zum oberen Fenster im Pixel
	private static final int I_GRID_SIZE_S = 50;		 //Gridgröße des Spielfelds im Pixel
	private static final int I_TEXTBOX_UP = 12;			//Startwerte der Textinfobox
	private static final int I_TEXTBOX_LEFT = 69;
	private static final int I_TEXTBOX_WIDTH = 450;
	private static final int I_TEXTBOX_HEIGHT = 20;
	private static final int I_FONT_SIZE = 14;			//Fontgröße im Pixel (MonoFont) für alle Textausgaben
	private static final int I_CAR_SIZE_S = 46;			//Größe des Kaefers im Pixel
	private static final int I_SMILEY_COUNT_RIGHT = 40;	//x-Position des rechten Abschluss der Passagierbox
	private static final int I_SMILEY_COUNT_LEFT = 2;	//x-Position des linken Abschluss der Passagierbox
	private static final int I_SMILEY_SPACE = 35; 		//Abstand der Smileys in der PassagierBox
	
	private static final int I_LINE_SIZE_S = 2;			//Linienbreite des Grids im Pixel
	
	private static final int I_MOVE_FROM_X_POS = 0;   	 //Tombstones für Bewegungsabfrage
	private static final int I_MOVE_FROM_Y_POS = 1;
	private static final int I_MOVE_TO_X_POS   = 2;
	private static final int I_MOVE_TO_Y_POS   = 3;
	private static final int I_MOVE_FROM_DIR_POS = 4;
	private static final int I_MOVE_TO_DIR_POS   = 5;
	private static final int I_STEP_MOVE = 5;			//unused
	private static final int I_STEP_TURN = 10;			//unused
	public static final int I_STATUS_OFF = 0;			//Tombstone für Status des Threads
	public static final int I_STATUS_PLAY = 1;
	public static final int I_STATUS_PAUSE1 = 2;
	public static final int I_STATUS_PAUSE2 = 3;
	public static final int I_GRID_CONTENT_RECT = 0;
	public static final int I_GRID_CONTENT_FIGURE = 1;

	//Hilfsarray für die Speicherung der Zustände der Buttons
	private int[] iaButtonState = { I_BUTTON_ACTIVE, I_BUTTON_ACTIVE, I_BUTTON_ACTIVE, I_BUTTON_ACTIVE, I_BUTTON_ACTIVE };	//2 == gedrückt, 1 == activ, 0 == inactiv (i.e. pure Optik)

	AffineTransform transform = new AffineTransform();

	private int iCarSize = I_CAR_SIZE_S;				//Hilfsvariablen um die Größe des Spielfelds, der Linie
	private int iNumbRows = 10;							//  des Grids sowie die der Steps einzustellen.
	private int iNumbCols = 10;
	private int iGridSize = I_GRID_SIZE_S;
	private int iGridLineWidth = I_LINE_SIZE_S;
	private int iSpeedTime = 0;
	private int iStepMove = 0;
	private int iStepTurn = 0;
	private int iCarPosX,iCarPosY, iCarDir;
	private int iPlayStatus = I_STATUS_OFF;
	private int iInitialX = 5;
	private int iInitialY = 1;
	private int iInitialDir = 1;

	private int[][][] iaGridContent; //Array for Grundfarbe und die aktuelle Hindernislogik
	private int iColorModify = 0;    //Wert, um den die Spur des Fahrzeugs ein Feld abdunkelt
	private int iNumberOfPassengers = 0;
	private int iNumberOfRequiredPassengers = 0;
	private int iStepCounter = 0;
	private int iMoveCounter = 0;
	private CalculatorEngine calculator;
	private boolean bCarIsMoving = false;
	private boolean bStepMove = false;
	private boolean bStepStep = false;
	private CarMovementThread tMotionThread;
	private boolean bCrashed = false;
	private boolean bIsActive = true;

	private GamegridConfigSettings configSettings;
	private RootElement sCurrentRoot;
	private StructomatEditor sCurrentEditor;
	private StructElement currentElement = null, nextElement = null;

	private int iStep = 0;

	//Buttons als Array zur besseren Abzählbarkeit
	//addiert wird 30Pixel für jeden Button, 5 Buttons!
	private static final int[][] IA_BUTTONS = { { 10, 10 }, { 10, 40 },
			{ 10, 70 }, { 10, 100 }, { 10, 130 } };

	public StructomatGrid(GamegridConfigSettings configSettings) {
		super(new BorderLayout());
		mySelf = this; //mySelf wird verlinkt, damit auf das gesamte Panel im MouseListener zugegriffen werden kann
		this.configSettings = configSettings;
		JPanel topFramePanel = new JPanel(new BorderLayout());
		JPanel bottomFramePanel = new JPanel();

		port = new JViewport() {
			private static final long serialVersionUID = 1L;

			// The game graphics are drawn after the children, so they appear on top of the
			// viewport content.
			public void paintChildren(Graphics g) {
				super.paintChildren(g);
				Graphics2D g2d = (Graphics2D) g;
				placeGraphics(g2d); // dem g2d übergeben wir alle Commandos
			}

			public Color getBackground() {
				return Color.white;
			}
		};
		port.addMouseListener(this);
		port.setPreferredSize(new Dimension(300, 500));
		JScrollPane messageBoxScroller = new JScrollPane(port,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		messageBoxScroller.setPreferredSize(new Dimension(300, 500));
		messageBoxScroller.setMinimumSize(new Dimension(100, 50));

		topFramePanel.add(messageBoxScroller, BorderLayout.CENTER);
		add(topFramePanel, BorderLayout.CENTER);
		add(bottomFramePanel, BorderLayout.SOUTH);

		// Main Window Content allocation finished

		updateScrollArea();
		prepareBufferedImages(getClass().getResource("").toString());
		updateButtons();
		setGridValues();
	}

	//übernimmt das Struktogramm des Editors für die Ausführung
	public void setRootElement(StructomatEditor sEditor) {
		sCurrentRoot = sEditor.getSeRoot();
		sCurrentEditor = sEditor;
		calculator = new CalculatorEngine(sCurrentRoot.getAlVariables());
	}

	//setzt, ob sich das Fahrzeug gerade bewegt
	public void carMoves(boolean bCarIsMoving) {
		this.bCarIsMoving = bCarIsMoving;
	}

	public boolean carMoves() {
		return bCarIsMoving;
	}

	public void setInanctive() {
		bIsActive = false; 
	}
	
	public boolean isActive() {
		return bIsActive;
	}
	
	public void takeoverConfig() {
		//set Size of Game Grid and initial Position and Direction

		//get Randomizer Initialization
		Calendar cal = Calendar.getInstance();
		Random randomGenerator = new Random(cal.getTimeInMillis());

		//Grid-Größe übernehmen
		iNumbCols = configSettings.getiNumberCols();
		iNumbRows = configSettings.getiNumberRows();
		updateScrollArea();

		//set initial Position and Cars Direction
		if (configSettings.isbChooseRandom()) {
			// Random chosen
			iInitialDir = randomGenerator.nextInt(4);
			do {
				iInitialX = randomGenerator.nextInt(iNumbCols);
				iInitialY = randomGenerator.nextInt(iNumbRows);
			} while (configSettings.getFigureAt(iInitialX, iInitialY) != GamegridConfigSettings.I_GRID_CONT_BLANK);
		} else {
			// choosen Position ;)
			iInitialX = configSettings.getiStartX();
			iInitialY = configSettings.getiStartY();
			iInitialDir = configSettings.getiStartD();
		}
		repaint();
	}

	public void setGridValues() {
		// Both layers are rebuilt from the configuration, so the trace colours and passengers
		// collected in the previous run are reset; index order is [layer][column][row].
		iaGridContent = new int[2][iNumbCols][iNumbRows];
		iNumberOfRequiredPassengers = 0;
		for (int iR = 0; iR < iNumbRows; iR++)
			for (int iC = 0; iC < iNumbCols; iC++) {
				iaGridContent[I_GRID_CONTENT_RECT][iC][iR] = 0xFF;
				iaGridContent[I_GRID_CONTENT_FIGURE][iC][iR] = configSettings.getFigureAt(iC, iR);
				// The number of required passengers is counted again here, so it always matches
				// figure 2 in the configuration.
				if (iaGridContent[I_GRID_CONTENT_FIGURE][iC][iR] == GamegridConfigSettings.I_GRID_CONT_SMILY)
						iNumberOfRequiredPassengers++;
			}
	}

	public void markOldPosition() {
		if (configSettings.isbChooseTrace()) {
			// The grid cell of the current pixel position is darkened by iColorModify, for example
			// 0xFF - 0x0F = 0xF0 after one pass; turns set iColorModify to 0 and leave no trace.
			iaGridContent[I_GRID_CONTENT_RECT][getGridX(iCarPosX)][getGridY(iCarPosY)] -= iColorModify;
			// A cell passed many times is clamped at 0 so new Color(v, v, v) in placeGraphics
			// never gets a negative value.
			if (iaGridContent[I_GRID_CONTENT_RECT][getGridX(iCarPosX)][getGridY(iCarPosY)] < 0)
				iaGridContent[I_GRID_CONTENT_RECT][getGridX(iCarPosX)][getGridY(iCarPosY)] = 0;
		}
	}

	public void startNewThread(int iStartStatus) {
		// A new run starts only when no thread exists or the previous one has ended.
		if ((tMotionThread == null) || (tMotionThread.bIsRunning == false)) {
			//wenn kein Passagier eingetragen, aber Abbruch nach allen Passagieren (1) gewählt
			if (iNumberOfRequiredPassengers == 0 && configSettings.getiTermination() == GamegridConfigSettings.I_TERMINATE_PASSENGERS){
				JOptionPane.showMessageDialog(this, "Es existieren keine Passagiere zum einsammeln!", S_ERROR_MESSAGE_TITLE, JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (sCurrentRoot.checkIfElementsConfigured()) { 
				// The order matters: the car and grid are reset first so that updateSystemValues
				// reads the start cell, and the elements are reset before the first one is
				// activated.
				placeCarToStart();
				updateSystemValues();
				sCurrentRoot.resetElements();
				tMotionThread = new CarMovementThread("MoveCar", this);
				// set before the thread starts, so a run started paused waits for its first step
				setPlayStatus(iStartStatus);
				// Marks the start cell with the 0x0F set in placeCarToStart.
				markOldPosition();
				calculator.resetErrorMessage();
				// The first element is activated here; the thread continues from it through
				// continueSequence.
				currentElement = sCurrentRoot.activateCurrentElementAndGetNext(calculator);
				tMotionThread.start();
			} else //Error message
				JOptionPane.showMessageDialog(this, "Es wurden noch nicht alle Elemente konfiguriert!", S_ERROR_MESSAGE_TITLE, JOptionPane.ERROR_MESSAGE);
		}
	}
// 0: links 1: rechts 2: vorne 3: hinten 4: Richtung 5/6: Startposition x/y 7/8: aktuelle Position x/y
// 9: eingesammelte Passagiere 10: benötigte Passagiere
	private void updateSystemValues() {
		int iaSystemValues[] = new int[RootElement.SA_RESERVED_VARIABLENAMES.length];
		int iValue = 0;
		int iGridX = getGridX(iCarPosX);
		int iGridY = getGridY(iCarPosY);
		int iGridD = getGridDeg(iCarDir);
		int iGridTestX = iGridX;
		int iGridTestY = iGridY;
		int iOffsetFrontBackX = 0, iOffsetFrontBackY = 0;
		int iOffsetLeftRightX = 0, iOffsetLeftRightY = 0;
		
		// Left and right are the front offset rotated a quarter turn; for heading 0 (+x), front is
		// (1,0) and left is (0,-1).
		switch (iGridD) { 
		case GamegridConfigSettings.I_CAR_HEADS_E:
			iOffsetFrontBackX = 1;
			iOffsetFrontBackY = 0;
			iOffsetLeftRightX = 0;
			iOffsetLeftRightY = -1;
			break;
		case GamegridConfigSettings.I_CAR_HEADS_S:
			iOffsetFrontBackX = 0;
			iOffsetFrontBackY = 1;
			iOffsetLeftRightX = 1;
			iOffsetLeftRightY = 0;
			break;
		case GamegridConfigSettings.I_CAR_HEADS_W: 
			iOffsetFrontBackX = -1;
			iOffsetFrontBackY = 0;
			iOffsetLeftRightX = 0;
			iOffsetLeftRightY = 1;
			break;
		case GamegridConfigSettings.I_CAR_HEADS_N:
			iOffsetFrontBackX = 0;
			iOffsetFrontBackY = -1;
			iOffsetLeftRightX = -1;
			iOffsetLeftRightY = 0;
			break;
		default: break;
		}
		// left side
		iGridTestX = iGridX + iOffsetLeftRightX;
		iGridTestY = iGridY + iOffsetLeftRightY;
		// Neighbours outside the grid report 1, the same value as an obstacle.
		if (iGridTestX >=0  &&  iGridTestY >= 0 && iGridTestX < iNumbCols && iGridTestY < iNumbRows) {
			iValue = iaGridContent[I_GRID_CONTENT_FIGURE][iGridTestX][iGridTestY];
			// An empty cell whose colour is below 0xFF has already been passed, so it reports 3.
			if (iValue == GamegridConfigSettings.I_GRID_CONT_BLANK && iaGridContent[I_GRID_CONTENT_RECT][iGridTestX][iGridTestY] < 255) iValue = GamegridConfigSettings.I_GRID_CONT_BEENTHERE;
		}
		else iValue = GamegridConfigSettings.I_GRID_CONT_BRICK;
		iaSystemValues[RootElement.I_SYSTEMVAR_LEFT] = iValue;
		// right side 
		iGridTestX = iGridX + -1 * iOffsetLeftRightX;
		iGridTestY = iGridY + -1 * iOffsetLeftRightY;
		if (iGridTestX >=0  &&  iGridTestY >= 0 && iGridTestX < iNumbCols && iGridTestY < iNumbRows) {
			iValue = iaGridContent[I_GRID_CONTENT_FIGURE][iGridTestX][iGridTestY];
			if (iValue == GamegridConfigSettings.I_GRID_CONT_BLANK && iaGridContent[I_GRID_CONTENT_RECT][iGridTestX][iGridTestY] < 255) iValue = GamegridConfigSettings.I_GRID_CONT_BEENTHERE;			
		}
		else iValue = GamegridConfigSettings.I_GRID_CONT_BRICK;
		iaSystemValues[RootElement.I_SYSTEMVAR_RIGHT] = iValue;
		// front side
		iGridTestX = iGridX + iOffsetFrontBackX;
		iGridTestY = iGridY + iOffsetFrontBackY;
		if (iGridTestX >=0  &&  iGridTestY >= 0 && iGridTestX < iNumbCols && iGridTestY < iNumbRows) {
			iValue = iaGridContent[I_GRID_CONTENT_FIGURE][iGridTestX][iGridTestY];
			if (iValue == GamegridConfigSettings.I_GRID_CONT_BLANK && iaGridContent[I_GRID_CONTENT_RECT][iGridTestX][iGridTestY] < 255) iValue = GamegridConfigSettings.I_GRID_CONT_BEENTHERE;			
		}
		else iValue = GamegridConfigSettings.I_GRID_CONT_BRICK;
		iaSystemValues[RootElement.I_SYSTEMVAR_FRONT] = iValue;
		// back side
		iGridTestX = iGridX + -1 * iOffsetFrontBackX;
		iGridTestY = iGridY + -1 * iOffsetFrontBackY;
		if (iGridTestX >=0  &&  iGridTestY >= 0 && iGridTestX < iNumbCols && iGridTestY < iNumbRows) {
			iValue = iaGridContent[I_GRID_CONTENT_FIGURE][iGridTestX][iGridTestY];
			if (iValue == GamegridConfigSettings.I_GRID_CONT_BLANK && iaGridContent[I_GRID_CONTENT_RECT][iGridTestX][iGridTestY] < 255) iValue = GamegridConfigSettings.I_GRID_CONT_BEENTHERE;			
		}
		else iValue = GamegridConfigSettings.I_GRID_CONT_BRICK;
		iaSystemValues[RootElement.I_SYSTEMVAR_BACK] = iValue;
	
		
		iaSystemValues[RootElement.I_SYSTEMVAR_DIR] = iGridD;
		// The start position is taken from the configuration, even when takeoverConfig chose a
		// random start.
		iaSystemValues[RootElement.I_SYSTEMVAR_STARTX] = configSettings.getiStartX();
		iaSystemValues[RootElement.I_SYSTEMVAR_STARTY] = configSettings.getiStartY();
		iaSystemValues[RootElement.I_SYSTEMVAR_XPOS] = iGridX;
		iaSystemValues[RootElement.I_SYSTEMVAR_YPOS] = iGridY;
		iaSystemValues[RootElement.I_SYSTEMVAR_PASG] = iNumberOfPassengers;
		iaSystemValues[RootElement.I_SYSTEMVAR_PERS] = iNumberOfRequiredPassengers;
		sCurrentRoot.updateSystemVariables(iaSystemValues);
	}

	//laden der Grafiken für die Buttons, Hindernisse und Fahrzeuge
	private void prepareBufferedImages(String strPath) {
		try {
			//lade Buttons
			biButtons[I_BUTTON_ACTIVE][I_BUTTON_PLAY] = ImageIO.read(getClass().getResource(
					"ButtonPlay.gif"));
			biButtons[I_BUTTON_PUSHED][I_BUTTON_PLAY] = ImageIO.read(getClass().getResource(
					"ButtonPlayPush.gif"));
			biButtons[I_BUTTON_INACTIVE][I_BUTTON_PLAY] = ImageIO.read(getClass()
					.getResource("ButtonPlayInact.gif"));

			biButtons[I_BUTTON_ACTIVE][I_BUTTON_STOP] = ImageIO.read(getClass().getResource(
					"ButtonStop.gif"));
			biButtons[I_BUTTON_PUSHED][I_BUTTON_STOP] = ImageIO.read(getClass().getResource(
					"ButtonStopPush.gif"));
			biButtons[I_BUTTON_INACTIVE][I_BUTTON_STOP] = ImageIO.read(getClass()
					.getResource("ButtonStopInact.gif"));

			biButtons[I_BUTTON_ACTIVE][I_BUTTON_PAU1] = ImageIO.read(getClass().getResource(
					"ButtonPause1.gif"));
			biButtons[I_BUTTON_PUSHED][I_BUTTON_PAU1] = ImageIO.read(getClass().getResource(
					"ButtonPause1Push.gif"));
			biButtons[I_BUTTON_INACTIVE][I_BUTTON_PAU1] = ImageIO.read(getClass()
					.getResource("ButtonPause1Inact.gif"));

			biButtons[I_BUTTON_ACTIVE][I_BUTTON_PAU2] = ImageIO.read(getClass().getResource(
					"ButtonPause2.gif"));
			biButtons[I_BUTTON_PUSHED][I_BUTTON_PAU2] = ImageIO.read(getClass().getResource(
					"ButtonPause2Push.gif"));
			biButtons[I_BUTTON_INACTIVE][I_BUTTON_PAU2] = ImageIO.read(getClass()
					.getResource("ButtonPause2Inact.gif"));

			biButtons[I_BUTTON_ACTIVE][I_BUTTON_SSTP] = ImageIO.read(getClass().getResource(
					"ButtonSubstep.gif"));
			biButtons[I_BUTTON_PUSHED][I_BUTTON_SSTP] = ImageIO.read(getClass().getResource(
					"ButtonSubstepPush.gif"));
			biButtons[I_BUTTON_INACTIVE][I_BUTTON_SSTP] = ImageIO.read(getClass()
					.getResource("ButtonSubstepInact.gif"));

			//lade Hindernislogik
			biBricks[I_BRICK_MID] = ImageIO.read(getClass()
					.getResource("BricksMid.gif"));
			biBricks[I_BRICK_UPD] = ImageIO.read(getClass().getResource(
					"BricksUpDown.gif"));
			biBricks[I_BRICK_CRL] = ImageIO.read(getClass().getResource(
					"BricksCornerLeft.gif"));
			biBricks[I_BRICK_CRR] = ImageIO.read(getClass().getResource(
					"BricksCornerRight.gif"));
			biBricks[I_BRICK_LFT] = ImageIO.read(getClass().getResource(
					"BricksLeft.gif"));
			biBricks[I_BRICK_RGT] = ImageIO.read(getClass().getResource(
					"BricksRight.gif"));

			biSmiley = ImageIO.read(getClass().getResource("Smiley.gif"));
			biSmileySmall = ImageIO.read(getClass().getResource("SmileySmall.gif"));

			//lade Fahrzeuggrafik
			biCar = ImageIO.read(getClass().getResource(
					"Kaefer48.gif"));
			biCrashCar = ImageIO.read(getClass().getResource(
					"KaeferCrash48.gif"));
			biCrashBackCar = ImageIO.read(getClass().getResource(
					"KaeferCrashBack48.gif"));

			biCurrentCar = biCar;
			placeCarToStart();

		} catch (IOException e) {
			writeToError(e.toString());
		}
	}

	//Start/Subreset für das Fahrzeug innerhalb der Gamegrid
	public void placeCarToStart() {
		// takeoverConfig runs before setGridValues so that the grid arrays are sized with the
		// configured column and row counts.
		takeoverConfig();
		setGridValues();
		iCarDir = getRealDeg(iInitialDir);
		iCarPosX = getRealX(iInitialX);
		iCarPosY = getRealY(iInitialY);
		iStep = 0;
		iNumberOfPassengers = 0;
		bCrashed = false;
		biCurrentCar = biCar;
		iStepCounter = 0; 
		iMoveCounter = 0;
		bCarIsMoving = false;
		// The first trace mark, in startNewThread, darkens the start cell by 0x0F.
		iColorModify = 0x0F;
		
		// Each speed level sets the delay in ms per animation step and the pixel and degree step
		// sizes; 50 and 90 are not multiples of every step, which is handled by the snap on
		// arrival.
		switch (configSettings.getiSpeed()) {
			case GamegridConfigSettings.I_CAR_SPEED_SLOW: 
				iSpeedTime = 100;
				iStepMove = 2;
				iStepTurn = 5;
				break;
			case GamegridConfigSettings.I_CAR_SPEED_MEDIUM: 
				iSpeedTime = 100;
				iStepMove = 5;
				iStepTurn = 10;
				break;
			case GamegridConfigSettings.I_CAR_SPEED_FAST: 
				iSpeedTime = 50;
				iStepMove = 5;
				iStepTurn = 10;
				break;
			case GamegridConfigSettings.I_CAR_SPEED_XFAST: 
				iSpeedTime = 50;
				iStepMove = 10;
				iStepTurn = 30;
				break;
			default:
		}
		repaint();
	}

	//Buttons als activ und inactiv einteilen
	public void updateButtons() {
		switch (getPlayStatus()) {
			case I_STATUS_OFF:
				//alle Buttons aktivieren, Stop inaktivieren 
				iaButtonState[I_BUTTON_PLAY] = I_BUTTON_ACTIVE;
				iaButtonState[I_BUTTON_STOP] = I_BUTTON_INACTIVE;
				iaButtonState[I_BUTTON_PAU1] = I_BUTTON_ACTIVE;
				iaButtonState[I_BUTTON_PAU2] = I_BUTTON_ACTIVE;
				iaButtonState[I_BUTTON_SSTP] = I_BUTTON_ACTIVE;
				break;
			case I_STATUS_PLAY:
				iaButtonState[I_BUTTON_PLAY] = I_BUTTON_PUSHED;
				iaButtonState[I_BUTTON_STOP] = I_BUTTON_ACTIVE;
				iaButtonState[I_BUTTON_PAU1] = I_BUTTON_ACTIVE;
				iaButtonState[I_BUTTON_PAU2] = I_BUTTON_ACTIVE;
				iaButtonState[I_BUTTON_SSTP] = I_BUTTON_INACTIVE;
				break;
			case I_STATUS_PAUSE1:
				iaButtonState[I_BUTTON_PLAY] = I_BUTTON_PUSHED;
				iaButtonState[I_BUTTON_STOP] = I_BUTTON_ACTIVE;
				iaButtonState[I_BUTTON_PAU1] = I_BUTTON_PUSHED;
				iaButtonState[I_BUTTON_PAU2] = I_BUTTON_INACTIVE;
				iaButtonState[I_BUTTON_SSTP] = I_BUTTON_ACTIVE;
				break;
			case I_STATUS_PAUSE2:
				iaButtonState[I_BUTTON_PLAY] = I_BUTTON_PUSHED;
				iaButtonState[I_BUTTON_STOP] = I_BUTTON_ACTIVE;
				iaButtonState[I_BUTTON_PAU1] = I_BUTTON_INACTIVE;
				iaButtonState[I_BUTTON_PAU2] = I_BUTTON_PUSHED;
				iaButtonState[I_BUTTON_SSTP] = I_BUTTON_ACTIVE;
				break;
			default: //keine Aktion
		}
	}

	//berechnet Start- und Zielkoordinaten einer Aktion und prüft das Zielfeld
	//auf Hindernisse, Spielfeldrand und Passagiere
	private int[] getMoveCoords(int iAction) {
	
		int iTargetX;
		int iTargetY;
	
		int iaNewPositionCoords[] = new int[6];
		iaNewPositionCoords[I_MOVE_FROM_X_POS] = iCarPosX;
		iaNewPositionCoords[I_MOVE_FROM_Y_POS] = iCarPosY;
		iaNewPositionCoords[I_MOVE_FROM_DIR_POS] = iCarDir;
		iaNewPositionCoords[I_MOVE_TO_X_POS]   = iCarPosX;
		iaNewPositionCoords[I_MOVE_TO_Y_POS]   = iCarPosY;
		iaNewPositionCoords[I_MOVE_TO_DIR_POS]   = iCarDir;
	
		switch (iAction) {
			case StructAction.I_TYPE_MOVE_FORWARD: // vorwärts
				iColorModify = 0x0F; //Spur markieren
				// iCarDir is always a multiple of 90 between 0 and 270 when this runs, so
				// iCarDir/90 picks a heading: 0 is +x, 1 is +y, 2 is -x and 3 is -y.
				switch(iCarDir/90) {
					case GamegridConfigSettings.I_CAR_HEADS_E: iaNewPositionCoords[I_MOVE_TO_X_POS] = iaNewPositionCoords[I_MOVE_TO_X_POS] + iGridSize;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_S: iaNewPositionCoords[I_MOVE_TO_Y_POS] = iaNewPositionCoords[I_MOVE_TO_Y_POS]+iGridSize;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_W: iaNewPositionCoords[I_MOVE_TO_X_POS] = iaNewPositionCoords[I_MOVE_TO_X_POS]-iGridSize;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_N: iaNewPositionCoords[I_MOVE_TO_Y_POS] = iaNewPositionCoords[I_MOVE_TO_Y_POS]-iGridSize;
						break;
					default:
				}
				break; 			
			case StructAction.I_TYPE_MOVE_BACKWARD: // rückwärts
				iColorModify = 0x0F; //Spur markieren
				switch(iCarDir/90){
					// Backwards is the opposite offset of forwards for the same heading.
					case GamegridConfigSettings.I_CAR_HEADS_E: iaNewPositionCoords[I_MOVE_TO_X_POS] = iaNewPositionCoords[I_MOVE_TO_X_POS]-iGridSize;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_S: iaNewPositionCoords[I_MOVE_TO_Y_POS] = iaNewPositionCoords[I_MOVE_TO_Y_POS]-iGridSize;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_W: iaNewPositionCoords[I_MOVE_TO_X_POS] = iaNewPositionCoords[I_MOVE_TO_X_POS]+iGridSize;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_N: iaNewPositionCoords[I_MOVE_TO_Y_POS] = iaNewPositionCoords[I_MOVE_TO_Y_POS]+iGridSize;
						break;
					default: 
				}
				break;
			case StructAction.I_TYPE_TURN_RIGHT: // rechts drehen
				iColorModify = 0x00; // Spur nicht markieren
				switch(iCarDir/90){
					case GamegridConfigSettings.I_CAR_HEADS_E: iaNewPositionCoords[I_MOVE_TO_DIR_POS] = 90;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_S: iaNewPositionCoords[I_MOVE_TO_DIR_POS] = 180;
					   break;
					case GamegridConfigSettings.I_CAR_HEADS_W: iaNewPositionCoords[I_MOVE_TO_DIR_POS] = 270;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_N: iaNewPositionCoords[I_MOVE_TO_DIR_POS] = 0;
						break;
					default:
				}
				break;
			case StructAction.I_TYPE_TURN_LEFT: // links drehen
				iColorModify = 0x00; // Spur nicht markieren
				switch(iCarDir/90){
					case GamegridConfigSettings.I_CAR_HEADS_E: iaNewPositionCoords[I_MOVE_TO_DIR_POS] = 270;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_S: iaNewPositionCoords[I_MOVE_TO_DIR_POS] = 0;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_W: iaNewPositionCoords[I_MOVE_TO_DIR_POS] = 90;
						break;
					case GamegridConfigSettings.I_CAR_HEADS_N: iaNewPositionCoords[I_MOVE_TO_DIR_POS] = 180;
						break;
					default:
				}
				break;
			default:
		}
		// The target cell is taken from the pixel target, for example x = 69 + 3*50 = 219 gives
		// column (219-69)/50 = 3.
		iTargetX = getGridX(iaNewPositionCoords[I_MOVE_TO_X_POS]);
		iTargetY = getGridY(iaNewPositionCoords[I_MOVE_TO_Y_POS]);
		// Driving off the grid or into an obstacle (figure 1) only sets bCrashed and picks the
		// crash image; the coordinates are still returned, and the movement loop stops at once on
		// bCrashed.
		if (iTargetX < 0 || iTargetX >= iNumbCols || iTargetY < 0 || iTargetY >= iNumbRows) {
			bCrashed = true;
			if (iAction == StructAction.I_TYPE_MOVE_BACKWARD)
				biCurrentCar = biCrashBackCar;
			else biCurrentCar = biCrashCar;
		} else if (iaGridContent[I_GRID_CONTENT_FIGURE][iTargetX][iTargetY] == GamegridConfigSettings.I_GRID_CONT_BRICK) {
			bCrashed = true;
			if (iAction == StructAction.I_TYPE_MOVE_BACKWARD)
				biCurrentCar = biCrashBackCar;
			else biCurrentCar = biCrashCar;
		} else if (iaGridContent[I_GRID_CONTENT_FIGURE][iTargetX][iTargetY] == GamegridConfigSettings.I_GRID_CONT_SMILY){
			iNumberOfPassengers++;
			iaGridContent[I_GRID_CONTENT_FIGURE][iTargetX][iTargetY] = GamegridConfigSettings.I_GRID_CONT_BLANK;
		}
		// This is set for every action, turns included, so the thread's movement loop also
		// animates rotations.
		carMoves(true);
		return iaNewPositionCoords;
	}

	public boolean isOkToChangeStructogramm(String sName) {
		//prüfen, ob beim Öffnen eines Projektes die
		//Voraussetzungen erfüllt sind, um einen Verfahrenswechsel
		//innerhalb des Projektes zuzulassen
		if (sCurrentRoot != null && !sName.equals(sCurrentRoot.getsProjectName())) { //anderer Projektname
			return true;
		}
		if (iPlayStatus == StructomatGrid.I_STATUS_OFF) { //Spiel nicht aktiv?
			return true;
		}
		return false;
	}
	public boolean isOkToChangeStructogramm() {
		//prüfen, ob beim Öffnen eines Projektes die
		//Voraussetzungen erfüllt sind, um einen Verfahrenswechsel
		//innerhalb des Projektes zuzulassen
		if (iPlayStatus == I_STATUS_OFF) { //Spiel nicht aktiv?
				return true;
		}
		return false;
	}
	
	public void structWasClosed(String sName) {
		if (sCurrentRoot != null  && sName.equals(sCurrentRoot.getsProjectName())) {
			sCurrentRoot = null;
		}
	}


	public CarMovementThread getMotionThread() {
		return tMotionThread;
	}

	//Hilfsfunktion für die Anfrage des Pixels, ob ein Kästchen geklickt wurde
	//zurückgegeben werden die Spalte und Zeile des Kästchens, dessen
	//Zustand (= Hindernis) man wechseln kann, sonst null
	public int[] getClickedGrid(int iX, int iY) {
		if (iX < I_GRID_LEFT) return null;
		if (iY < I_GRID_UP) return null;
		int iaGridCoords[] = new int[2];
		iaGridCoords[I_XPOS] = getGridX(iX);
		iaGridCoords[I_YPOS] = getGridY(iY);
		if (iaGridCoords[I_XPOS] < 0 || iaGridCoords[I_XPOS] >= iNumbCols
				|| iaGridCoords[I_YPOS] < 0 || iaGridCoords[I_YPOS] >= iNumbRows)
			return null;
		else
			return iaGridCoords;
	}

	/**
	 * Integer division truncates toward zero, so pixels just left of or above the grid, up to 49
	 * px, still give column or row 0; getClickedGrid rejects them beforehand.
	 */
	private int getGridX(int iX) {
		return (iX - I_GRID_LEFT) / iGridSize;
	}

	private int getGridY(int iY) {
		return (iY - I_GRID_UP) / iGridSize;
	}

	private int getGridDeg(int iDir) {
		return iDir / 90;
	}

	private int getRealX(int iX) {
		return I_GRID_LEFT + iX * iGridSize;
	}

	private int getRealY(int iY) {
		return I_GRID_UP + iY * iGridSize;
	}
	
	private int getRealDeg(int iDir) {
		return iDir * 90;
	}

	//zeichnet die rote Passagierbox (Größe nach benötigten Passagieren)
	//und darin einen Smiley für jeden eingesammelten Passagier
	private void placeSmileyCounts(Graphics2D g2d) {
		// The passenger box starts below the five buttons, at 5*30+10 = 160, and is 35 px high per
		// required passenger.
		int iUp =  IA_BUTTONS.length * I_BUTTON_SPACE + 10;
		int iDown = iUp + iNumberOfRequiredPassengers*I_SMILEY_SPACE;
		g2d.setColor(Color.RED);
		g2d.drawLine(I_SMILEY_COUNT_LEFT, iUp, I_SMILEY_COUNT_RIGHT, iUp);
		g2d.drawLine(I_SMILEY_COUNT_LEFT, iDown, I_SMILEY_COUNT_RIGHT, iDown);
		g2d.drawLine(I_SMILEY_COUNT_LEFT, iUp, I_SMILEY_COUNT_LEFT, iDown);
		g2d.drawLine(I_SMILEY_COUNT_RIGHT, iUp, I_SMILEY_COUNT_RIGHT, iDown);
		for(int i = 0; i < iNumberOfPassengers; i++){
			g2d.drawImage(biSmileySmall, I_SMILEY_COUNT_LEFT+3, iUp + i*I_SMILEY_SPACE + 3, this);
		}
	}

	//Zeichnungsfunktion für die Bricks und Smileys innerhalb des Grids
	private void placeBricks(Graphics2D g2d) {
		g2d.drawImage(biBricks[I_BRICK_CRL], I_BRICK_LEFT, I_BRICK_UP, this);
		g2d.drawImage(biBricks[I_BRICK_CRL], I_BRICK_LEFT,
				I_GRID_UP + I_GRID_SIZE_S * iNumbRows, this);
		// The right border lies at 44 + 50*cols + 25, which equals 69 + 50*cols, the right edge of
		// the grid.
		g2d.drawImage(biBricks[I_BRICK_CRR], I_BRICK_LEFT
				+ I_GRID_SIZE_S * iNumbCols + I_BRICK_SIZE / 2, I_BRICK_UP,
				this);
		g2d.drawImage(biBricks[I_BRICK_CRR], I_BRICK_LEFT
				+ I_GRID_SIZE_S * iNumbCols + I_BRICK_SIZE / 2,
				I_GRID_UP + I_GRID_SIZE_S * iNumbRows, this);
		for (int i = 0; i < iNumbCols; i++) {
			g2d.drawImage(biBricks[I_BRICK_UPD], I_GRID_LEFT + i * I_GRID_SIZE_S,
					I_BRICK_UP, this);
			g2d.drawImage(biBricks[I_BRICK_UPD], I_GRID_LEFT + i * I_GRID_SIZE_S,
					I_GRID_UP + I_GRID_SIZE_S * iNumbRows, this);
		}
		for (int i = 0; i < iNumbRows; i++) {
			g2d.drawImage(biBricks[I_BRICK_LFT], I_BRICK_LEFT, I_GRID_UP + i
					* I_GRID_SIZE_S, this);
			g2d.drawImage(biBricks[I_BRICK_RGT], I_BRICK_LEFT + I_GRID_SIZE_S
					* iNumbCols + I_BRICK_SIZE / 2, I_GRID_UP + i * I_GRID_SIZE_S, this);
		}
		for (int iR = 0; iR < iNumbRows; iR++) {
			for (int iC = 0; iC < iNumbCols; iC++) {
				if (iaGridContent[I_GRID_CONTENT_FIGURE][iC][iR] == GamegridConfigSettings.I_GRID_CONT_BRICK) {
					g2d.drawImage(biBricks[I_BRICK_MID], getRealX(iC), getRealY(iR),
							this);
				} else if (iaGridContent[I_GRID_CONTENT_FIGURE][iC][iR] == GamegridConfigSettings.I_GRID_CONT_SMILY) {
					g2d.drawImage(biSmiley, getRealX(iC), getRealY(iR), this);
				}
			}
		}
	}

	//Zeichnungsfunktion für das Fahrzeug innerhalb des Grids
	private void placeCar(Graphics2D g2d) {
		// The car is drawn inside the cell, offset by the line width.
		placeAndRotate(biCurrentCar, iCarPosX + iGridLineWidth, iCarPosY + iGridLineWidth, iCarDir, g2d);
	}

	//Zeichnungsfunktion, die dem paintChildren übergeben wird
	private void placeGraphics(Graphics2D g2d) {
		//Buttons werden in einer Schleife auf die PixelArea gemalt, gemäß ihrer Zustände (gedrückt und ungedrückt)
		for (int i = 0; i < IA_BUTTONS.length; i++) {
			g2d.drawImage(biButtons[iaButtonState[i]][i], IA_BUTTONS[i][I_XPOS],
					IA_BUTTONS[i][I_YPOS], I_BUTTON_WIDTH, I_BUTTON_HEIGHT, this);
		}

		g2d.setStroke(new BasicStroke(iGridLineWidth));
		int iWidth = iNumbCols * iGridSize;
		g2d.setColor(new Color(200, 200, 255));
		for (int iH = 0; iH <= iNumbRows; iH++) {
			g2d.drawLine(I_GRID_LEFT, I_GRID_UP + iH * iGridSize, I_GRID_LEFT + iWidth,
					I_GRID_UP + iH * iGridSize);
		}
		int iHeight = iNumbRows * iGridSize;
		for (int iV = 0; iV <= iNumbCols; iV++) {
			g2d.drawLine(I_GRID_LEFT + iV * iGridSize, I_GRID_UP, I_GRID_LEFT + iV * iGridSize,
					I_GRID_UP + iHeight);
		}
		// Kaestchen im Grid fuellen
		for (int iR = 0; iR < iNumbRows; iR++)
			for (int iC = 0; iC < iNumbCols; iC++) {
				// Schleife ueber alle columns und rows
				int iColorValue = iaGridContent[I_GRID_CONTENT_RECT][iC][iR];
				// 0xFF marks a cell that has never been passed; it is left unfilled so the white
				// background shows.
				if (iColorValue == 0xFF)
					continue;
				else {
					g2d.setColor(new Color(iColorValue, iColorValue, iColorValue));
					g2d.fillRect(I_GRID_LEFT - 1 + iGridLineWidth + iC
							* iGridSize, I_GRID_UP - 1 + iGridLineWidth + iR * iGridSize,
							iGridSize - iGridLineWidth, iGridSize - iGridLineWidth);
				}
			}
		
		// The car is drawn before the bricks and smileys, so they are painted over it.
		placeCar(g2d);
		placeBricks(g2d);
		placeSmileyCounts(g2d);
		placeTextInfo(g2d);

	}

	public void placeTextInfo(Graphics2D g2d) {
		//graue Textbox mit schwarzem Rahmen
		g2d.setColor(new Color(200, 200, 200));
		g2d.fillRect(I_TEXTBOX_LEFT, I_TEXTBOX_UP, I_TEXTBOX_WIDTH, I_TEXTBOX_HEIGHT);
		g2d.setColor(new Color(0, 0, 0));
		g2d.drawRect(I_TEXTBOX_LEFT, I_TEXTBOX_UP, I_TEXTBOX_WIDTH, I_TEXTBOX_HEIGHT);
		Font font = new Font("Courier New", Font.PLAIN, I_FONT_SIZE);
		g2d.setFont(font);
		g2d.drawString(
			"Anzahl Schritte: " + iStepCounter 
				+ "   Anzahl Aktionen: " + iMoveCounter,
			I_TEXTBOX_LEFT + 5, I_TEXTBOX_UP + 14);
	}

	//Hilfsfunktion eines Bildes welches rotiert wird
	public void placeAndRotate(BufferedImage img, int iX, int iY, int degree,
			Graphics2D g2d) {
		transform.setToTranslation(iX, iY);
		// The rotation pivot is the centre of a 46 px car, at 23,23 from the drawing origin.
		transform.rotate(Math.toRadians(degree), iCarSize / 2, iCarSize / 2);
		g2d.drawImage(img, transform, null);
	}

	public boolean continueSequence() {
		// The next element is fetched before the current one is checked, because activating it
		// also evaluates it through the calculator.
		nextElement = currentElement.activateCurrentElementAndGetNext(calculator);
		if (getPlayStatus() == I_STATUS_PAUSE2 || 
				getPlayStatus() == I_STATUS_PAUSE1)
			sCurrentEditor.showRunStepStatus(currentElement);
		// An action ID of -1 or a calculator error stops the sequence; both elements are cleared,
		// so the method returns false unless a termination check below returns first.
		if (calculator.errorOccured() || currentElement.getiActionID() == StructAction.I_EXECUTION_ERROR) {
			JOptionPane.showMessageDialog(null, calculator.getsErrorMessage(), "Ausführungsfehler!", JOptionPane.ERROR_MESSAGE);
			currentElement = null; nextElement = null;
		
		} else 
			if (currentElement.getiActionID() >= StructAction.I_TYPE_MOVE_FORWARD) { // Bewegungs- und Drehaktionen
				iStep++;
				tMotionThread.setDirections(getMoveCoords(currentElement.getiActionID()));
			}
		
		currentElement = nextElement;
		
		// 1: alle Passagiere, 2: Anzahl Aktionen, 3: Anzahl Schritte
		switch (configSettings.getiTermination()){
			case GamegridConfigSettings.I_TERMINATE_PASSENGERS: 
				if (iNumberOfPassengers >= iNumberOfRequiredPassengers)
					return false;
				break;
			case GamegridConfigSettings.I_TERMINATE_ACTIONS:
				// an action just started counts too, since it is still carried out
				if (iMoveCounter + (carMoves() ? 1 : 0) >= configSettings.getiTerminationNumber())
					return false;
				break;
			case GamegridConfigSettings.I_TERMINATE_STEPS:
				if (iStepCounter >= configSettings.getiTerminationNumber())
					return false;
				break;
		}
		
		if (currentElement != null) return true;
		else return false;
	}

	//Bereichsanpassung für PixelArea des Scollpanes
	private void updateScrollArea() {
		// The scroll area covers the grid plus 10 px margin and 50 px extra at the bottom for the
		// lower wall row.
		port.setPreferredSize(new Dimension(I_GRID_LEFT + iNumbCols * iGridSize + 10,
				I_GRID_UP + iNumbRows * iGridSize + 10 + 50));
		// the scroll pane takes the new size at once, not only at the next layout
		port.revalidate();
	}

	//dient zur Änderung, wenn der Nutzer die Grid-Größe wechselt
	public void updateXYValues() {
		int iOldCols = iNumbCols, iOldRows = iNumbRows;
		// takeoverConfig also sizes the scroll area
		takeoverConfig();
		// the grid arrays follow a changed number of columns or rows
		if (iNumbCols != iOldCols || iNumbRows != iOldRows)
			setGridValues();
		repaint();
	}

	private void toggleFigure(int iX, int iY) {
		// The cell the car stands on cannot be toggled; each click cycles empty, obstacle,
		// passenger.
		if (getGridX(iCarPosX) != iX || getGridY(iCarPosY) != iY){
			switch (iaGridContent[I_GRID_CONTENT_FIGURE][iX][iY]) {
				case GamegridConfigSettings.I_GRID_CONT_BLANK: iaGridContent[I_GRID_CONTENT_FIGURE][iX][iY] = GamegridConfigSettings.I_GRID_CONT_BRICK; break; // 0. -> hindernis
				case GamegridConfigSettings.I_GRID_CONT_BRICK: iaGridContent[I_GRID_CONTENT_FIGURE][iX][iY] = GamegridConfigSettings.I_GRID_CONT_SMILY; break; // Hindernis -> smiley 
				case GamegridConfigSettings.I_GRID_CONT_SMILY: iaGridContent[I_GRID_CONTENT_FIGURE][iX][iY] = GamegridConfigSettings.I_GRID_CONT_BLANK; break; // Smiley -> 0
				default: break;
			}
			configSettings.setFigureAt(iX, iY, iaGridContent[I_GRID_CONTENT_FIGURE][iX][iY]);
			// Rebuilding from the configuration keeps the required passenger count in step with
			// the edit.
			setGridValues();
		}
	}

	public void mouseClicked(MouseEvent arg0) {

	}

	public void mouseEntered(MouseEvent arg0) {

	}

	public void mouseExited(MouseEvent arg0) {

	}

	public void mousePressed(MouseEvent arg0) {
		// Clicks at x <= 32 are treated as the button column; all others are grid clicks, which
		// are only accepted while the game is off.
		if(arg0.getX()<= I_BUTTON_LEFT + I_BUTTON_HEIGHT){
			int iFoundButton = getPushedButton(arg0.getX(), arg0.getY());
			// Only an active button is shown pushed; the action itself takes place on release.
			if (iFoundButton > -1 && iaButtonState[iFoundButton] == I_BUTTON_ACTIVE)
				iaButtonState[iFoundButton] = I_BUTTON_PUSHED;
			mySelf.repaint();
		} else {
			int[]iClickedGrid = getClickedGrid(arg0.getX(), arg0.getY());
			if (iPlayStatus == I_STATUS_OFF && iClickedGrid != null) {
				toggleFigure(iClickedGrid[I_XPOS], iClickedGrid[I_YPOS]);
				mySelf.repaint();
			}
		}

	}

	public void mouseReleased(MouseEvent arg0) {
		if(arg0.getX()<= I_BUTTON_LEFT + I_BUTTON_HEIGHT){
			int iFoundButton = getPushedButton( arg0.getX(), arg0.getY() );
			if( iFoundButton > -1 ){
				if( iPlayStatus == I_STATUS_OFF ) {
					//Stop ist deaktiviert
					if( iFoundButton == I_BUTTON_PLAY ) {
						// The run starts in the status of its button, so the pause buttons begin it
						// paused.
						startNewThread( I_STATUS_PLAY );
					}else if( iFoundButton == I_BUTTON_PAU1 ) {
						startNewThread( I_STATUS_PAUSE1 );
					} else if( iFoundButton == I_BUTTON_PAU2 ) {
						startNewThread( I_STATUS_PAUSE2 );
					}
				} else if( iPlayStatus == I_STATUS_PLAY ) { //Spiel wird abgespielt
					if( iFoundButton == I_BUTTON_STOP ) {
						// Stop sets the status to off first, so the thread leaves its loops before
						// the car is reset.
						setPlayStatus( I_STATUS_OFF );
						updateButtons( );
						placeCarToStart( );
					} else if( iFoundButton == I_BUTTON_PAU1 ) {
						setPlayStatus( I_STATUS_PAUSE1 );
					} else if( iFoundButton == I_BUTTON_PAU2 ) {
						setPlayStatus( I_STATUS_PAUSE2 );
					}
				} else if( iPlayStatus == I_STATUS_PAUSE1 ) { //Spiel geht Aktion fuer Aktion durch
					if( iFoundButton == I_BUTTON_STOP ) {
						setPlayStatus( I_STATUS_OFF );
						updateButtons( );
						placeCarToStart( );
					} else if( iFoundButton == I_BUTTON_PLAY ) {
						setPlayStatus( I_STATUS_PLAY );
					} else if( iFoundButton == I_BUTTON_SSTP ) {
						bStepMove = true;
					}
				} else if( iPlayStatus == I_STATUS_PAUSE2 ) { //Spiel geht Befehl fuer Befehl durch
					if( iFoundButton == I_BUTTON_STOP ) {
						setPlayStatus( I_STATUS_OFF );
						updateButtons( );
						placeCarToStart( );
					} else if( iFoundButton == I_BUTTON_PLAY ) {
						setPlayStatus( I_STATUS_PLAY );
					} else if( iFoundButton == I_BUTTON_SSTP ) {
						bStepStep = true;
					}
				}
				updateButtons( );
				mySelf.repaint( );
			}
		}
	}

	public void setPlayStatus( int iPlayStatus ){
		this.iPlayStatus = iPlayStatus;
	}

	public int getPlayStatus( ){
		return iPlayStatus;
	}

	public void setConfigSettings(GamegridConfigSettings configSettings) {
		this.configSettings = configSettings;
	}

	public int getPushedButton( int iX, int iY ){
		for( int i = 0; i < IA_BUTTONS.length; i++ ) {
			// Hit test on the 22x22 squares in IA_BUTTONS, edges included; for example y = 45 at x
			// = 15 hits button 1 at (10,40).
			if( iX >= IA_BUTTONS[i][I_XPOS] && iX <= IA_BUTTONS[i][I_XPOS] + I_BUTTON_HEIGHT &&
				iY >= IA_BUTTONS[i][I_YPOS] && iY <= IA_BUTTONS[i][I_YPOS] + I_BUTTON_WIDTH )
				return i;
		}
		return -1;
	}


	public void reSetiCarDir() {
		// Folds the 360 produced by the 270-to-0 turn back to 0.
		if (iCarDir >= 360) iCarDir -= 360;
	}
	
	public void writeToError(String sErrorMessage) {
		try{
			// Appends to the log in the working directory; if writing fails, the message is shown
			// in a dialog instead.
			try (BufferedWriter out = new BufferedWriter(new FileWriter("StructomatError.log", true))) {
				out.write(new Date() + ": " + sErrorMessage);
				out.newLine();
			}
		}catch (Exception e){
			JOptionPane.showMessageDialog(this,
				"Error while writing log file: \n" + e.getMessage() + 
				"\n\n" + sErrorMessage,
				"Error while writing log file!", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	//Hilfsklasse für die Durchführung der Befehle
	//bekommt von mySelf die Koordinaten des zu machenden Move

	class CarMovementThread extends Thread{

		private StructomatGrid sGrid;
		private int iXFrom, iYFrom, iXTo, iYTo, iDFrom, iDTo;
		private int iMoveDirX, iMoveDirY, iMoveDirDeg;
		private boolean bIsRunning;

		public CarMovementThread(String str, StructomatGrid sGrid){
			super(str);
			this.sGrid = sGrid;
		}

		//übernimmt Start und Ziel und berechnet die Schrittweiten für Bewegung und Drehung
		public void setDirections(int[] iCurrentMoveAction){
			iXFrom = iCurrentMoveAction[I_MOVE_FROM_X_POS];
			iYFrom = iCurrentMoveAction[I_MOVE_FROM_Y_POS];
			iXTo = iCurrentMoveAction[I_MOVE_TO_X_POS];
			iYTo = iCurrentMoveAction[I_MOVE_TO_Y_POS];
			iDFrom = iCurrentMoveAction[I_MOVE_FROM_DIR_POS];
			iDTo = iCurrentMoveAction[I_MOVE_TO_DIR_POS];
			// Only the sign of each axis is derived here; the size comes from iStepMove, set by
			// the speed level in placeCarToStart.
			if (iXTo < iXFrom) iMoveDirX = -1 * sGrid.iStepMove;
			else if (iXFrom < iXTo) iMoveDirX = sGrid.iStepMove;
			else iMoveDirX = 0;
			if (iYTo < iYFrom) iMoveDirY = -1 * sGrid.iStepMove;
			else if (iYFrom < iYTo) iMoveDirY = sGrid.iStepMove;
			else iMoveDirY = 0;
			if (iDFrom != iDTo) {
				// Turning left from 0 to 270 is treated as 360 down to 270, so the angle steps by
				// -iStepTurn through 90 degrees instead of sweeping +270 the long way; the car's
				// own angle is lifted to 360 as well so it starts on the same scale.
				if (iDFrom == 0 && iDTo == 270) { iDFrom = 360; sGrid.iCarDir = 360; }
				// Turning right from 270 to 0 is treated as 270 up to 360, a +90 sweep;
				// reSetiCarDir later folds the final 360 back to 0.
				if (iDFrom == 270 && iDTo == 0) iDTo = 360;
			}
			// The step sign follows the adjusted angles, for example 360 to 270 gives -iStepTurn
			// and 270 to 360 gives +iStepTurn.
			if (iDTo < iDFrom) iMoveDirDeg = -1 * sGrid.iStepTurn;
			else if (iDFrom < iDTo) iMoveDirDeg= sGrid.iStepTurn;
			else iMoveDirDeg = 0;
		}

		//Liefert Wahrheitswert des Statuses, ob das Fahrzeug am gesetzten Bestimmungsort angekommen ist
		public boolean targetNotReached(){
			// The car has not arrived while any axis or the angle is still short of its target in
			// the direction it moves; a zero step counts as the non-positive branch, so it is only
			// compared with ">" there.
			if (iMoveDirX > 0){
				if (sGrid.iCarPosX < iXTo) return true;
			} else {
				if (sGrid.iCarPosX > iXTo) return true;
			}
			if (iMoveDirY > 0){
				if (sGrid.iCarPosY < iYTo) return true;
			}else {
				if (sGrid.iCarPosY > iYTo) return true;
			}
			if (iMoveDirDeg > 0){
				if (sGrid.iCarDir < iDTo) return true;
			}else {
				if (sGrid.iCarDir > iDTo) return true;
			}

			// On arrival the position and angle are snapped to the exact target, so the loop still
			// ends on the grid even if a step size overshoots it.
			sGrid.iCarPosX = iXTo;
			sGrid.iCarPosY = iYTo;
			sGrid.iCarDir = iDTo;
			// The angle is folded back below 360 before the next move reads iCarDir/90, which has
			// only cases 0 to 3.
			sGrid.reSetiCarDir( );
			// The trace is darkened only after arrival, so the cell of the new position is the one
			// that gets marked.
			sGrid.markOldPosition();
			sGrid.carMoves(false);
			// The neighbour values are recomputed from the new cell before the next structogram
			// element is evaluated.
			sGrid.updateSystemValues();
			sGrid.bStepMove = false;
			sGrid.iMoveCounter++;

			return false;
		}

		//beschreibt die Ausgangskoordinaten neu, da grad ein Move oder Turn gemacht wurde
		public void calculateCoords(){
			sGrid.iCarPosX += iMoveDirX;
			sGrid.iCarPosY += iMoveDirY;
			sGrid.iCarDir += iMoveDirDeg;
		}

		public boolean isRunning(){
			return bIsRunning;
		}

		public void run( ){
			bIsRunning = true;

			boolean bContinueRunning = true;

			//Hauptbefehlsschleife für die Führung des Hauptprogramms
			//für das ständige Verschieben von Pixel innerhalb des Icons
			while( true ) {
				// In Pause1 the thread waits, polling every 100 ms, until a single-step click sets
				// bStepMove; targetNotReached clears it again after each completed move.
				while( !sGrid.bStepMove && sGrid.getPlayStatus() == I_STATUS_PAUSE1 ) {
					try {
						sleep( 100 );
					} catch(InterruptedException e) { 
						writeToError(e.toString());
					}
				}
				// In Pause2 the thread waits until a single-step click sets bStepStep, which is
				// cleared right after so that each click releases exactly one command.
				while( !sGrid.bStepStep && sGrid.getPlayStatus() == I_STATUS_PAUSE2 ) {
					try {
						sleep( 100 );
					} catch(InterruptedException e) { 
						writeToError(e.toString());
					}
				}
				sGrid.bStepStep = false;
				if (sGrid.getPlayStatus() != I_STATUS_OFF ) {
					// A step is counted only while the run goes on, so Stop leaves the reset count.
					sGrid.iStepCounter++;
					// In Play the movement loop repaints on its own; in the pause modes the panel
					// is repainted once here so the new step count shows before the command.
					if (sGrid.getPlayStatus() != I_STATUS_PLAY) sGrid.repaint( );

					bContinueRunning = sGrid.continueSequence();
	
					//Fahrzeug fährt und bewegt sich soweit, bis "erkannt" wird, dass der Bestimmungsort erreicht wurde
					while (sGrid.carMoves() && targetNotReached( ) && !sGrid.bCrashed 
							&& sGrid.getPlayStatus( ) != I_STATUS_OFF ) {
						calculateCoords( );
						sGrid.repaint( );
						//Threadpause (Fahrgeschwindigkeit)
						try {
							sleep(sGrid.iSpeedTime);
						} catch (InterruptedException e) { 
							writeToError(e.toString());
						}
					}
				}
				// After each command the car and the counters are shown as they are.
				sGrid.repaint();
	
				// The thread ends on a crash, when continueSequence reports no further element or
				// a met termination condition, or after Stop; startNewThread checks bIsRunning
				// before it creates a new thread.
				if (sGrid.bCrashed || !bContinueRunning || sGrid.getPlayStatus() == I_STATUS_OFF ) {
					bIsRunning = false;
					return;
				}
			}
		}
	}


}
