/*
 * Holds one game-grid configuration (grid size, start position and heading, termination rule,
 * trace and speed switches, and a column-by-row grid of figure codes) and converts it to and from
 * XML. readDOMValues walks a parsed DOM tree in a fixed element order and pushes each value
 * through the public setters. toXMLString writes the same elements in the same order, so the two
 * must be changed together. Every setter raises a shared "must save" flag when the value differs;
 * only mustNotSave clears it. Changing the column or row count reallocates the figure grid through
 * resizeFigureGrid.
 */
package zaldaBex;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GamegridConfigSettings {
	
	/**
	 * Speed codes; the default speed is medium (1).
	 */
	public static final int I_CAR_SPEED_SLOW = 0;
	public static final int I_CAR_SPEED_MEDIUM = 1;
	public static final int I_CAR_SPEED_FAST = 2;
	public static final int I_CAR_SPEED_XFAST = 3;
	
	
	/**
	 * Heading and termination codes share the values 0 to 3, so an int field holds either kind
	 * only by context.
	 */
	public static final int I_CAR_HEADS_E = 0;
	public static final int I_TERMINATE_NATURAL = 0;
	public static final int I_TERMINATE_PASSENGERS = 1;
	public static final int I_TERMINATE_ACTIONS = 2;
	public static final int I_TERMINATE_STEPS = 3;
	
	
	public static final int I_CAR_HEADS_S = 1;
	public static final int I_CAR_HEADS_W = 2;
	public static final int I_CAR_HEADS_N = 3;

	/**
	 * Cell codes stored in iaFigureGrid; readFigure accepts only 0 to 2 from a file, so BEENTHERE
	 * (3) is never loaded.
	 */
	public static final int I_GRID_CONT_BLANK = 0;
	public static final int I_GRID_CONT_BRICK = 1;
	public static final int I_GRID_CONT_SMILY = 2;
	public static final int I_GRID_CONT_BEENTHERE = 3;
	
	//Einstellungen
	private int iSpeed = I_CAR_SPEED_MEDIUM;
	private int iNumberCols = 10;
	private int iNumberRows = 10;
	private int iStartX = 5;
	private int iStartY = 5;
	private int iTerminationNumber = 30;
	private int iTermination = I_TERMINATE_NATURAL;
	private int iStartD = I_CAR_HEADS_E;
	private boolean bChooseRandom = false;
	private boolean bChooseTrace = false;
	//Inhalte
	private int[][] iaFigureGrid;
	/**
	 * Raised by every setter that changes a value and by setFigureAt; read with bMustSave() and
	 * cleared only by mustNotSave().
	 */
	private boolean bMustSave = false;
	private String sConfigName = "No_Name";
	
	//Datei-Stuktur
	public static final String S_XML_ROOT = "structomatconfig";
	public static final String S_XML_ATTR_VERSION = "verision";
	//Deutlich hardcodierte Struktur...
	public static final String S_XML_NAME = "name";
	public static final String S_XML_GRID = "gridsize";
	public static final String S_XML_COLS = "columns";
	public static final String S_XML_ROWS = "rows";
	public static final String S_XML_START = "startpos";
	public static final String S_XML_START_X = "X";
	public static final String S_XML_START_Y = "Y";
	public static final String S_XML_START_D = "D";
	public static final String S_XML_START_R = "random";
	public static final String S_XML_TERMINATION = "termination";
	public static final String S_XML_TERMINATION_TYPE = "type";
	public static final String S_XML_TERMINATION_NUMB = "number";
	public static final String S_XML_TRACE = "trace";
	public static final String S_XML_SPEED = "speed";
	public static final String S_XML_FIGURES = "gridfigures";
	public static final String S_XML_FIGURE = "figure";
	public static final String S_XML_FIGURE_X = "X";
	public static final String S_XML_FIGURE_Y = "Y";
	public static final String S_XML_FIGURE_T = "type";
	
	public GamegridConfigSettings()
	{
		// Indexed [column][row], so the first index is X and the second is Y.
		iaFigureGrid = new int[iNumberCols][iNumberRows];
	}

	/**
	 * Copies the overlapping region of the old grid into a grid of the current size and fills the
	 * rest with blank. For example, going from 10x10 to 12x8 keeps columns 0 to 9 and rows 0 to 7,
	 * leaves columns 10 and 11 blank and drops rows 8 and 9.
	 */
	public void resizeFigureGrid()
	{
		int[][] iaNewFigureGrid;
		iaNewFigureGrid = new int[iNumberCols][iNumberRows];
		for (int iR = 0; iR < iNumberRows; iR++)
		{
			for (int iC = 0; iC < iNumberCols; iC++)
			{
				// The old grid may be smaller in either direction, so both lengths are checked
				// before indexing.
				if (iaFigureGrid.length > iC && iaFigureGrid[iC].length > iR)
					iaNewFigureGrid[iC][iR] = iaFigureGrid[iC][iR];
				else
					iaNewFigureGrid[iC][iR] = I_GRID_CONT_BLANK;
			}
		}
		
		iaFigureGrid = iaNewFigureGrid;
	} //resizeFigureGrid
	
	/**
	 * Coordinates outside the grid are ignored without error, but the save flag is still raised.
	 */
	public void setFigureAt(int iX, int iY, int iFigure)
	{
		if (iX < iNumberCols && iX >= 0
				&& iY < iNumberRows && iY >= 0)
			iaFigureGrid[iX][iY] = iFigure;
		bMustSave = true; //Es könnte ein neuer Inhalt sein...
	} //setFigureAt
	
	/**
	 * Out-of-range lookups return blank, so callers can probe neighbours at the edge; for example,
	 * getFigureAt(-1, 0) gives 0.
	 */
	public int getFigureAt(int iX, int iY)
	{
		if (iX < iNumberCols && iX >= 0
				&& iY < iNumberRows && iY >= 0)
			return iaFigureGrid[iX][iY];
		else
			return I_GRID_CONT_BLANK;
	} //getFigureAt
	
	/**
	 * Only a real change resizes the grid, so setting the same count keeps the figures and the
	 * save flag as they are; a negative count makes the array allocation throw
	 * NegativeArraySizeException.
	 */
	public void setiNumberCols(int iNumberCols) {
		if (iNumberCols != this.iNumberCols)
		{
			this.iNumberCols = iNumberCols;
			bMustSave = true;
			resizeFigureGrid();
		}
	}

	public int getiNumberCols() {
		return iNumberCols;
	}

	public void setiNumberRows(int iNumberRows) {
		if (iNumberRows != this.iNumberRows)
		{
			this.iNumberRows = iNumberRows;
			bMustSave = true;
			resizeFigureGrid();
		}
	}

	public int getiNumberRows() {
		return iNumberRows;
	}

	public void setiStartX(int iStartX) {
		if (iStartX != this.iStartX)
			bMustSave = true;
		this.iStartX = iStartX;
	}

	public int getiStartX() {
		return iStartX;
	}

	public void setiStartY(int iStartY) {
		if (iStartY != this.iStartY)
			bMustSave = true;
		this.iStartY = iStartY;
	}

	public int getiStartY() {
		return iStartY;
	}

	public void setiStartD(int iStartD) {
		if (iStartD != this.iStartD)
			bMustSave = true;
		this.iStartD = iStartD;
	}

	public int getiStartD() {
		return iStartD;
	}

	public void setbChooseRandom(boolean bChooseRandom) {
		if (bChooseRandom != this.bChooseRandom)
			bMustSave = true;
		this.bChooseRandom = bChooseRandom;
	}

	public boolean isbChooseRandom() {
		return bChooseRandom;
	}

	public void setsConfigName(String sConfigName) {
		if (!sConfigName.equals(this.sConfigName))
			bMustSave = true;
		this.sConfigName = sConfigName;
	}

	public String getsConfigName() {
		return sConfigName;
	}
	
	public boolean bMustSave()
	{
		return bMustSave;
	} //bMustSave
	
	public void mustNotSave()
	{
		bMustSave = false;
	} //mustNotSave
	
	/**
	 * Returns false on the first element that is missing, out of order or unparsable, leaving any
	 * fields already set changed. Exact child counts match the compact layout toXMLString writes.
	 * Because values go through the setters, a successful load normally leaves the save flag
	 * raised.
	 */
	public boolean readDOMValues(StructomatDesktop sCaller, Node node) {
		Node nCurrent;
		NodeList nlChilds;
		
		// The grid is emptied first, so the column and row setters below resize from an empty grid
		// and keep nothing from the previous configuration; it keeps the current size, so the
		// object stays usable after an early failure.
		iaFigureGrid = new int[iNumberCols][iNumberRows];
		
		// Expects the Document node itself, not its root element; a file that could not be parsed
		// gives none.
		if (node == null || !node.getNodeName().equals("#document"))
			return false;
		//1. Level: root-Element (kap.)
		if (node.getChildNodes().getLength() != 1)
			return false;
		else
			node = node.getChildNodes().item(0);
		if (!node.getNodeName().equals(S_XML_ROOT))
			return false;
		else
			if (!sCaller.checkVersion(node.getAttributes().item(0).getTextContent()))
				return false;
		
		//Weiter gehts mit den grossen Gruppen (Settings & Figures)
		nlChilds = node.getChildNodes();
		// Seven groups in fixed order: name, gridsize, startpos, termination, trace, speed,
		// gridfigures.
		if (nlChilds.getLength() != 7)
			return false;
		
		//Name
		nCurrent = nlChilds.item(0);
		if (!nCurrent.getNodeName().equals("name"))
			return false;
		else 
			setsConfigName(nCurrent.getTextContent());

		//Grid-Size
		nCurrent = nlChilds.item(1);
		if (!nCurrent.getNodeName().equals("gridsize"))
			return false;
		else {
			if (nCurrent.getChildNodes().getLength() != 2)
				return false;
			else {
				nCurrent = nCurrent.getChildNodes().item(0);
				if (!nCurrent.getNodeName().equals("columns"))
					return false;
				else
				{
					try {
						// A non-number, or a negative count that makes the resize throw, is caught
						// here and turns into false.
						setiNumberCols(Integer.parseInt(nCurrent.getTextContent()));
					}catch(Exception ex){
						return false;
					}
				}
				// nCurrent was moved down to the columns child, so the gridsize node is fetched
				// again before its second child is read.
				nCurrent = nlChilds.item(1);
				nCurrent = nCurrent.getChildNodes().item(1); //Tochter nr1 (von 0 ab)...
				if (!nCurrent.getNodeName().equals("rows"))
					return false;
				else
				{
					try {
						setiNumberRows(Integer.parseInt(nCurrent.getTextContent()));
					}catch(Exception ex){
						return false;
					}
				}
			}
		}
		// Reset again after both sizes are known, so the figures loaded below land in a blank grid
		// of the final size.
		iaFigureGrid = new int[iNumberCols][iNumberRows];
		
		//Start-Position
		nCurrent = nlChilds.item(2);
		if (!nCurrent.getNodeName().equals("startpos"))
			return false;
		else {
			if (nCurrent.getChildNodes().getLength() != 4)
				return false;
			else {
				nCurrent = nCurrent.getChildNodes().item(0);
				if (!nCurrent.getNodeName().equals("X"))
					return false;
				else
				{
					try {
						setiStartX(Integer.parseInt(nCurrent.getTextContent()));
					}catch(Exception ex){
						return false;
					}
				}

				nCurrent = nlChilds.item(2);
				nCurrent = nCurrent.getChildNodes().item(1); //Tochter nr1 (von 0 ab)...
				if (!nCurrent.getNodeName().equals("Y"))
					return false;
				else
				{
					try {
						setiStartY(Integer.parseInt(nCurrent.getTextContent()));
					}catch(Exception ex){
						return false;
					}
				}

				nCurrent = nlChilds.item(2);
				nCurrent = nCurrent.getChildNodes().item(2); //Tochter nr2 (von 0 ab)...
				if (!nCurrent.getNodeName().equals("D"))
					return false;
				else
				{
					try {
						setiStartD(Integer.parseInt(nCurrent.getTextContent()));
					}catch(Exception ex){
						return false;
					}
				}
				nCurrent = nlChilds.item(2);
				nCurrent = nCurrent.getChildNodes().item(3); //Tochter nr3 (von 0 ab)...
				if (!nCurrent.getNodeName().equals("random"))
					return false;
				else
				{
					try {
						// Boolean.parseBoolean does not throw; any text other than "true" (in any
						// letter case) yields false.
						setbChooseRandom(Boolean.parseBoolean(nCurrent.getTextContent()));
					}catch(Exception ex){
						return false;
					}
				}				
			}
		}

		//Termination - Juhu, ein Wrapper!
		nCurrent = nlChilds.item(3);
		if (!nCurrent.getNodeName().equals("termination"))
			return false;
		else {
			if (nCurrent.getChildNodes().getLength() != 2)
				return false;
			else {
				nCurrent = nCurrent.getChildNodes().item(0);
				if (!nCurrent.getNodeName().equals("type"))
					return false;
				else
				{
					try {
						setiTermination(Integer.parseInt(nCurrent.getTextContent()));
					}catch(Exception ex){
						return false;
					}
				}
				nCurrent = nlChilds.item(3);
				nCurrent = nCurrent.getChildNodes().item(1); //Tochter nr1 (von 0 ab)...
				if (!nCurrent.getNodeName().equals("number"))
					return false;
				else
				{
					try {
						setiTerminationNumber(Integer.parseInt(nCurrent.getTextContent()));
					}catch(Exception ex){
						return false;
					}
				}
			}
		}
		
		//Ablaufverfolgung
		nCurrent = nlChilds.item(4);
		if (!nCurrent.getNodeName().equals("trace"))
			return false;
		else
		{
			// Unlike the other fields, any text is accepted here and anything other than "true"
			// reads as false.
			setbChooseTrace(Boolean.parseBoolean(nCurrent.getTextContent()));
		}
		
		//Geschwindigkeit
		nCurrent = nlChilds.item(5);
		if (!nCurrent.getNodeName().equals("speed"))
			return false;
		else
		{
			try {
				setiSpeed(Integer.parseInt(nCurrent.getTextContent()));
			}catch(Exception ex){
				return false;
			}
		}
		
		//Figuren!!!
		nCurrent = nlChilds.item(6);
		if (!nCurrent.getNodeName().equals("gridfigures"))
			return false;
		else
		{
			// An empty gridfigures element is valid and leaves every cell blank.
			for (int i = 0; i<nCurrent.getChildNodes().getLength(); i++)
			{
				if (readFigure(nCurrent.getChildNodes().item(i)) == false)
					return false;
			}
		}
		return true;
	}

	/**
	 * Parses one figure element with exactly X, Y and type children in that order. It rejects
	 * coordinates outside the current grid and codes outside 0 to 2 before storing, so a bad
	 * figure fails the whole load instead of being silently dropped by setFigureAt.
	 */
	private boolean readFigure(Node current) {
		//Eine kleine Kiste! Das X, das Y und der Type..
		 Node nCurrent = current;
		 int iX = 0;
		 int iY = 0;
		 int iType = 0;
		 
		 if (!nCurrent.getNodeName().equals("figure"))
			{return false;}

		if (nCurrent.getChildNodes().getLength() != 3)
			return false;

		//X
		nCurrent = nCurrent.getChildNodes().item(0);
		if(!nCurrent.getNodeName().equals("X")) return false;
		else {
			try {
				iX = Integer.parseInt(nCurrent.getTextContent());
			}catch(Exception ex){
				return false;
	  			}
			}

		//Y
		nCurrent = current;
		nCurrent = nCurrent.getChildNodes().item(1); //Tochter nr1 (von 0 ab)...
		if(!nCurrent.getNodeName().equals("Y")) return false;
		else {
			try {
				iY = Integer.parseInt(nCurrent.getTextContent());
			}catch(Exception ex){
				return false;
	  			}
			}
		
		//Type
		nCurrent = current;
		nCurrent = nCurrent.getChildNodes().item(2); //Tochter nr2 (von 0 ab)...
		if(!nCurrent.getNodeName().equals("type")) return false;
		else {
			try {
				iType = Integer.parseInt(nCurrent.getTextContent());
			}catch(Exception ex){
				return false;
	  			}
			}
		
		//Bereichspruefung vor setFigureAt
		if( iX < 0 || iX >= iNumberCols ||
		 	iY < 0 || iY >= iNumberRows ||
		 	iType < I_GRID_CONT_BLANK || iType > I_GRID_CONT_SMILY)
			return false;
		
		setFigureAt(iX, iY, iType);
		return true;
	}

	public String toXMLString() {
		String sReturnString = "";
		
		sReturnString = "<" + S_XML_ROOT + " " + S_XML_ATTR_VERSION + "=\"";
		sReturnString += StructomatDesktop.S_VERSION;
		sReturnString += "\">";
		sReturnString +="<" + S_XML_NAME + ">";
		sReturnString += DOMParser.formatXMLString(getsConfigName());
		sReturnString += "</" + S_XML_NAME + ">";
		sReturnString +="<" + S_XML_GRID + ">";
		sReturnString +="<" + S_XML_COLS + ">";
		sReturnString += DOMParser.formatXMLString(""+ getiNumberCols());
		sReturnString += "</" + S_XML_COLS + ">";
		sReturnString +="<" + S_XML_ROWS + ">";
		sReturnString += DOMParser.formatXMLString(""+ getiNumberRows());
		sReturnString += "</" + S_XML_ROWS + ">";
		sReturnString += "</" + S_XML_GRID + ">";
		sReturnString +="<" + S_XML_START + ">";
		sReturnString +="<" + S_XML_START_X + ">";
		sReturnString += DOMParser.formatXMLString(""+ getiStartX());
		sReturnString += "</" + S_XML_START_X + ">";
		sReturnString += "<" + S_XML_START_Y + ">";
		sReturnString += DOMParser.formatXMLString(""+ getiStartY());
		sReturnString += "</" + S_XML_START_Y + ">";
		sReturnString += "<" + S_XML_START_D + ">";
		sReturnString += DOMParser.formatXMLString(""+ getiStartD());
		sReturnString += "</" + S_XML_START_D + ">";
		sReturnString += "<" + S_XML_START_R + ">";
		sReturnString += DOMParser.formatXMLString("" + isbChooseRandom());
		sReturnString += "</" + S_XML_START_R + ">";
		sReturnString += "</" + S_XML_START + ">";
		sReturnString +="<" + S_XML_TERMINATION + ">";
		sReturnString +="<" + S_XML_TERMINATION_TYPE + ">";
		sReturnString +=  DOMParser.formatXMLString("" + getiTermination());
		sReturnString +="</" +   S_XML_TERMINATION_TYPE + ">";
		sReturnString +="<" + S_XML_TERMINATION_NUMB + ">";
		sReturnString += DOMParser.formatXMLString("" + getiTerminationNumber());
		sReturnString +="</" + S_XML_TERMINATION_NUMB + ">";
		sReturnString += "</" + S_XML_TERMINATION + ">";
		sReturnString +="<" + S_XML_TRACE + ">";
		sReturnString += DOMParser.formatXMLString("" + isbChooseTrace());
		sReturnString += "</" + S_XML_TRACE + ">";
		sReturnString +="<" + S_XML_SPEED + ">";
		sReturnString += DOMParser.formatXMLString(""+ getiSpeed());
		sReturnString += "</" + S_XML_SPEED + ">";
		sReturnString +="<" + S_XML_FIGURES + ">";
		// Walks the grid row by row and writes only non-blank cells; for example, cell [2][1]
		// holding 1 becomes <figure><X>2</X><Y>1</Y><type>1</type></figure>.
		for (int iR = 0; iR<iNumberRows; iR++)
		{
			for (int iC = 0; iC<iNumberCols; iC++)
			{
				if (iaFigureGrid[iC][iR] != I_GRID_CONT_BLANK)
				{
					sReturnString +="<" + S_XML_FIGURE + ">";
					
					sReturnString += "<" + S_XML_FIGURE_X + ">";
					sReturnString += ""+ iC;
					sReturnString += "</" + S_XML_FIGURE_X + ">";

					sReturnString += "<" + S_XML_FIGURE_Y + ">";
					sReturnString += ""+ iR;
					sReturnString += "</" + S_XML_FIGURE_Y + ">";
					
					sReturnString += "<" + S_XML_FIGURE_T + ">";
					sReturnString += "" + iaFigureGrid[iC][iR];
					sReturnString += "</" + S_XML_FIGURE_T + ">";

					sReturnString +="</" + S_XML_FIGURE + ">";
					
				}
 				
			}
		}
		sReturnString +="</" + S_XML_FIGURES + ">";
		sReturnString +="</" + S_XML_ROOT + ">";
		
		return sReturnString;
	} //toXMLString

	public void setbChooseTrace(boolean bChooseTrace) {
		if (bChooseTrace != this.bChooseTrace)
			bMustSave = true;
		this.bChooseTrace = bChooseTrace;
	}

	public boolean isbChooseTrace() {
		return bChooseTrace;
	}

	public void setiTerminationNumber(int iTerminationNumber) {
		if (iTerminationNumber != this.iTerminationNumber)
			bMustSave = true;
		this.iTerminationNumber = iTerminationNumber;
	}

	public int getiTerminationNumber() {
		return iTerminationNumber;
	}

	public void setiTermination(int iTermination) {
		if (iTermination != this.iTermination)
			bMustSave = true;
		this.iTermination = iTermination;
	}

	public int getiTermination() {
		return iTermination;
	}

	public void setiSpeed(int iSpeed) {
		if (iSpeed != this.iSpeed)
			bMustSave = true;
		this.iSpeed = iSpeed;
	}

	public int getiSpeed() {
		return iSpeed;
	} 
	

}
