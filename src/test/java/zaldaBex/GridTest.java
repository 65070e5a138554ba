/*
 * Runs structograms on the game grid and checks the car, the counters, the crash flag and the cell
 * contents, reading grid fields by name. The grid is driven by mouse presses dispatched to its
 * viewport: a column of buttons sits at the left and cells of 50 pixels start from (69, 35). A run
 * happens on the grid's motion thread. Tests join that thread before reading results, or poll a
 * variable while the run is paused. The first two numbers of a configuration are columns and rows,
 * as the scroll test shows.
 */
package zaldaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.tomtessier.scrollabledesktop.JScrollableDesktopPane;

/**
 * The game grid: showing it, its cells, and running the active structogram with its buttons.
 */
public class GridTest extends UiTest {

	/**
	 * These are button indices from top to bottom, each button 30 pixels below the one before.
	 */
	private static final int I_PLAY = 0, I_STOP = 1, I_PAUSE1 = 2, I_PAUSE2 = 3, I_STEP = 4;

	/**
	 * Set by grid() and by the active structogram test; value() reads variables from its root.
	 */
	private StructomatEditor editor;

	/** Loads the structogram, then the configuration, which opens the grid. */
	private StructomatGrid grid(String sConfig, String sChildren) {
		editor = Ui.load(desktop, "Fahrt", sChildren);
		Ui.menu(desktop, "Lade Konfigruation");
		Ui.choose(Ui.write(sConfig, "grid.stmgrd"));
		// The grid exists only once the load has been handled, so this polls in 20 ms steps.
		while (desktop.getGrid() == null) {
			Ui.sleep(20);
		}
		Ui.idle();
		return desktop.getGrid();
	}

	/** Presses and releases the mouse on the grid, at a button or in a cell. */
	private static void click(StructomatGrid grid, int iX, int iY) {
		JViewport port = Ui.get(grid, "port");
		// Both events go into one queued task, so nothing else runs between press and release.
		SwingUtilities.invokeLater(() -> {
			port.dispatchEvent(new MouseEvent(port, MouseEvent.MOUSE_PRESSED, 0, 0, iX, iY, 1, false, MouseEvent.BUTTON1));
			port.dispatchEvent(new MouseEvent(port, MouseEvent.MOUSE_RELEASED, 0, 0, iX, iY, 1, false, MouseEvent.BUTTON1));
		});
		Ui.idle();
	}

	private static void button(StructomatGrid grid, int iButton) {
		// Button i is hit at (15, 15+30i); the step button, index 4, is at (15, 135).
		click(grid, 15, 15 + 30 * iButton);
	}

	private static void cell(StructomatGrid grid, int iColumn, int iRow) {
		// A cell is hit 10 pixels inside its top left corner; cell (2, 1) is hit at (69+100+10,
		// 35+50+10) = (179, 95).
		click(grid, 69 + 50 * iColumn + 10, 35 + 50 * iRow + 10);
	}

	private static void awaitEnd(StructomatGrid grid) {
		try {
			// Joining the motion thread waits until the run has finished or been stopped.
			grid.getMotionThread().join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		Ui.idle();
	}

	private void awaitValue(String sVariable, int iValue) {
		// Polls at most 500 times, 20 ms apart, which is about 10 seconds. It returns without
		// failing, so the caller's next assertion decides.
		for (int i = 0; i < 500 && value(sVariable) != iValue; i++) {
			Ui.sleep(20);
		}
	}

	private int value(String sVariable) {
		return editor.getSeRoot().getVariableByName(sVariable).getIntegerValue();
	}

	private static int figure(StructomatGrid grid, int iColumn, int iRow) {
		int[][][] iaGridContent = Ui.get(grid, "iaGridContent");
		// The first index picks the figure layer, then column and row follow.
		return iaGridContent[StructomatGrid.I_GRID_CONTENT_FIGURE][iColumn][iRow];
	}

	@Test
	public void showGridOpensItsFrameWithCarAndButtons() {
		Ui.menu(desktop, "Zeige Spielfeld");
		Ui.idle();
		StructomatGrid grid = desktop.getGrid();
		JInternalFrame frame = desktop.gridFrame;
		assertEquals("Spielfeld", frame.getTitle());
		assertSame(grid, frame.getContentPane().getComponent(0));
		assertTrue(frame.isSelected());
		assertNotNull(Ui.get(grid, "biCar"));
		assertNotNull(Ui.get(grid, "biBricks"));
		// The car is at pixel 69 + 5*50 = 319, the left edge of column 5.
		assertEquals(69 + 5 * 50, (int) Ui.get(grid, "iCarPosX"));
		assertFalse(Ui.dialogOpen());
	}

	@Test
	public void runDrivesTurnsCollectsAndCrashesIntoObstaclesAndWalls() {
		// Three moves on a 5 by 3 grid with one figure. The run ends after them without a crash,
		// with one passenger picked up.
		StructomatGrid grid = grid(Ui.config(5, 3, 0, 1, 0, 0, Ui.figure(1, 1, 2)),
				Ui.move(2) + Ui.move(4) + Ui.move(2));
		button(grid, I_PLAY);
		awaitEnd(grid);
		assertEquals(1, value("xpos"));
		assertEquals(2, value("ypos"));
		assertEquals(1, value("dir"));
		assertEquals(1, value("pasg"));
		assertEquals(3, (int) Ui.get(grid, "iMoveCounter"));
		assertFalse(Ui.get(grid, "bCrashed"));
		int[][][] iaGridContent = Ui.get(grid, "iaGridContent");
		// The rectangle value of cell (1, 1) has dropped below 0xFF.
		assertTrue(iaGridContent[StructomatGrid.I_GRID_CONTENT_RECT][1][1] < 0xFF);

		button(grid, I_STOP);
		// Clicking cell (1, 2) changes its figure, and the next run crashes into it with ypos
		// still 1.
		cell(grid, 1, 2);
		button(grid, I_PLAY);
		awaitEnd(grid);
		assertTrue(Ui.get(grid, "bCrashed"));
		assertEquals(1, value("ypos"));

		// With the reloaded settings the run crashes with xpos at 4.
		rerun(grid, Ui.config(5, 3, 4, 1, 0, 0, ""));
		assertTrue(Ui.get(grid, "bCrashed"));
		assertEquals(4, value("xpos"));
	}

	/** Loads the configuration into the open grid and runs the structogram anew. */
	private void rerun(StructomatGrid grid, String sConfig) {
		Ui.menu(desktop, "Lade Konfigruation");
		Ui.choose(Ui.write(sConfig, "grid.stmgrd"));
		Ui.idle();
		// Stop comes before play so that play starts a fresh run under the new configuration.
		button(grid, I_STOP);
		button(grid, I_PLAY);
		awaitEnd(grid);
	}

	@Test
	public void stopRulesEndTheRunAfterThatManyActionsStepsOrPassengers() {
		StructomatGrid grid = grid(Ui.config(10, 1, 0, 0, 2, 2, ""),
				Ui.declare("x", "0") + Ui.move(2) + Ui.move(2) + Ui.move(2) + Ui.move(2) + Ui.move(2));
		button(grid, I_PLAY);
		awaitEnd(grid);
		assertEquals(2, (int) Ui.get(grid, "iMoveCounter"));
		assertEquals(2, value("xpos"));
		// Other stop settings end the run at xpos 1, and at xpos 3 after one passenger.
		rerun(grid, Ui.config(10, 1, 0, 0, 3, 2, ""));
		assertEquals(1, value("xpos"));
		rerun(grid, Ui.config(10, 1, 0, 0, 1, 0, Ui.figure(3, 0, 2)));
		assertEquals(3, value("xpos"));
		assertEquals(1, value("pasg"));
	}

	@Test
	public void gridShowsTheCountersAfterEachCommandAndNoStepAfterStop() {
		StructomatGrid grid = grid(Ui.config(5, 1, 0, 0, 0, 0, ""), Ui.declare("x", "0") + Ui.move(2) + Ui.move(2));
		int[] iaShown = new int[2];
		// This RepaintManager records both counters each time the grid asks to be repainted, so
		// the last values shown are captured.
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent component, int iX, int iY, int iWidth, int iHeight) {
				if (component == grid) {
					iaShown[0] = Ui.get(grid, "iStepCounter");
					iaShown[1] = Ui.get(grid, "iMoveCounter");
				}
				super.addDirtyRegion(component, iX, iY, iWidth, iHeight);
			}
		});
		try {
			button(grid, I_PLAY);
			awaitEnd(grid);
			// The counters show three steps for the three elements, two of which are moves.
			assertEquals(3, iaShown[0]);
			assertEquals(2, iaShown[1]);
		} finally {
			// Restores the default manager even when an assertion has failed.
			RepaintManager.setCurrentManager(null);
		}
		// After a stop, a pause followed by another stop must run no step, so the step counter
		// stays 0.
		button(grid, I_STOP);
		button(grid, I_PAUSE2);
		button(grid, I_STOP);
		awaitEnd(grid);
		assertEquals(0, (int) Ui.get(grid, "iStepCounter"));
	}

	@Test
	public void headLoopDrivesUntilTheWall() {
		// The loop repeats while #vorne is 0 and ends with xpos at 3, without a crash.
		StructomatGrid grid = grid(Ui.config(4, 1, 0, 0, 0, 0, ""), Ui.loop("hloop", "(#vorne=0)", Ui.move(2)));
		button(grid, I_PLAY);
		awaitEnd(grid);
		assertEquals(3, value("xpos"));
		assertFalse(Ui.get(grid, "bCrashed"));
	}

	@Test
	public void pausesStepByActionOrByCommandAndStopResets() {
		StructomatGrid grid = grid(Ui.config(5, 1, 0, 0, 0, 0, ""), Ui.declare("x", "1") + Ui.move(2) + Ui.move(2));
		// Pausing before play runs nothing for 300 ms.
		button(grid, I_PAUSE2);
		Ui.sleep(300);
		assertEquals(0, (int) Ui.get(grid, "iStepCounter"));
		// One step runs only the declaration: x becomes 1 and the car has not moved.
		button(grid, I_STEP);
		awaitValue("x", 1);
		assertEquals(0, value("xpos"));

		JScrollableDesktopPane sdp = Ui.get(desktop, "sdp");
		// The editor whose structogram is running cannot be closed.
		Ui.edt(() -> sdp.setSelectedFrame(editor.getMyInternalFrame()));
		Ui.menu(desktop, "Struktogramm schließen");
		assertEquals("Fahrt ist gerade Aktiv!", Ui.message());

		button(grid, I_STOP);
		awaitEnd(grid);
		// Stop puts the car back to pixel 69, which is column 0.
		assertEquals(69, (int) Ui.get(grid, "iCarPosX"));
		// In this pause mode, one step runs through to the first move and stays paused there 300
		// ms later.
		button(grid, I_PAUSE1);
		button(grid, I_STEP);
		awaitValue("xpos", 1);
		Ui.sleep(300);
		assertEquals(1, value("xpos"));
		assertEquals(StructomatGrid.I_STATUS_PAUSE1, grid.getPlayStatus());
		// Play resumes from the pause and finishes the second move.
		button(grid, I_PLAY);
		awaitEnd(grid);
		assertEquals(2, value("xpos"));
	}

	@Test
	public void termThatFailsStopsTheRunWithItsMessage() {
		StructomatGrid grid = grid(Ui.config(5, 1, 0, 0, 0, 0, ""),
				Ui.cond("(#vorne=5)", Ui.declare("y", "1"), "") + Ui.declare("x", "0") + Ui.calc("x", "#y") + Ui.move(2));
		button(grid, I_PLAY);
		assertEquals("Variable wurde noch nicht zugewiesen!", Ui.message());
		awaitEnd(grid);
		assertEquals(0, value("xpos"));
	}

	@Test
	public void arraysAreDeclaredAndReadWithLiteralAndVariableSizes() {
		StructomatGrid grid = grid(Ui.config(5, 1, 0, 0, 0, 0, ""), Ui.declare("arr[3]", "7") + Ui.declare("n", "4")
				+ Ui.declare("b[#n]", "2") + Ui.declare("big[12]", "5") + Ui.declare("x", "0")
				+ Ui.calc("x", "#arr[1]+#b[3]+#big[11]"));
		button(grid, I_PLAY);
		awaitEnd(grid);
		assertFalse(Ui.dialogOpen());
		assertEquals(14, value("x"));
	}

	@Test
	public void clickingACellCyclesItsFigureExceptUnderTheCarOrWhileRunning() {
		StructomatGrid grid = grid(Ui.config(5, 2, 0, 0, 0, 0, ""), Ui.move(2));
		// Each click cycles the figure 0, 1, 2 and back to 0.
		cell(grid, 2, 1);
		assertEquals(1, figure(grid, 2, 1));
		cell(grid, 2, 1);
		assertEquals(2, figure(grid, 2, 1));
		cell(grid, 2, 1);
		assertEquals(0, figure(grid, 2, 1));
		// Cell (0, 0), under the car, does not change, and no cell changes once the grid is
		// paused.
		cell(grid, 0, 0);
		assertEquals(0, figure(grid, 0, 0));
		button(grid, I_PAUSE2);
		cell(grid, 3, 1);
		assertEquals(0, figure(grid, 3, 1));
	}

	private static void type(JDialog dialog, String sField, String sText) {
		JTextField field = Ui.get(dialog, sField);
		// Listeners get a focus lost event, as if the user had left the field.
		Ui.edt(() -> {
			field.setText(sText);
			for (FocusListener listener : field.getFocusListeners()) {
				listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
			}
		});
	}

	private static void select(JDialog dialog, String sCombo, int iIndex) {
		JComboBox<?> combo = Ui.get(dialog, sCombo);
		Ui.edt(() -> combo.setSelectedIndex(iIndex));
	}

	@Test
	public void scrollAreaFollowsTheLoadedColumnsAndRows() {
		StructomatGrid grid = grid(Ui.config(14, 12, 0, 0, 0, 0, ""), Ui.move(2));
		JViewport port = Ui.get(grid, "port");
		// The viewport is 69 + 14*50 + 10 = 779 pixels wide and 35 + 12*50 + 60 = 695 high.
		assertEquals(new Dimension(69 + 14 * 50 + 10, 35 + 12 * 50 + 60), port.getSize());
		Ui.menu(desktop, "Lade Konfigruation");
		Ui.choose(Ui.write(Ui.config(16, 3, 0, 0, 0, 0, ""), "grid.stmgrd"));
		Ui.idle();
		// Loading 16 columns widens it to 69 + 16*50 + 10 = 879.
		assertEquals(69 + 16 * 50 + 10, port.getWidth());
	}

	@Test
	public void configEditorRefusesBadInputAndTakesTheRest() {
		Ui.menu(desktop, "Konfiguriere Spielfeld");
		JDialog configEditor = Ui.dialog();
		// The start x of 10 and the column count abc are refused, so 5 and 10 stay, and the name
		// keeps No_Name. Start y, rows, the stop rule and the speed are taken.
		type(configEditor, "jTextStartposX", "10");
		type(configEditor, "jTextNumberColumns", "abc");
		type(configEditor, "jTextStartposY", "3");
		type(configEditor, "jTextNumberRows", "4");
		type(configEditor, "jTextConfigname", "Mein Feld");
		select(configEditor, "jComboBoxTermination", 3);
		type(configEditor, "jTextTermination", "12");
		select(configEditor, "jComboBoxSpeed", 2);
		Ui.press(configEditor, "OK");
		Ui.idle();
		GamegridConfigSettings settings = Ui.get(desktop, "configSettings");
		assertEquals(5, settings.getiStartX());
		assertEquals(10, settings.getiNumberCols());
		assertEquals(4, settings.getiNumberRows());
		assertEquals(3, settings.getiStartY());
		assertEquals("No_Name", settings.getsConfigName());
		// Index 3 of the termination box is the steps rule.
		assertEquals(GamegridConfigSettings.I_TERMINATE_STEPS, settings.getiTermination());
		assertEquals(12, settings.getiTerminationNumber());
		assertEquals(2, settings.getiSpeed());
	}

	@Test
	public void closingTheGridOffersToSaveAChangedConfiguration() {
		Ui.menu(desktop, "Zeige Spielfeld");
		Ui.idle();
		StructomatGrid grid = desktop.getGrid();
		Ui.menu(desktop, "Konfiguriere Spielfeld");
		JDialog configEditor = Ui.dialog();
		select(configEditor, "jComboBoxSpeed", 3);
		Ui.press(configEditor, "OK");
		Ui.idle();

		// Closing the frame by its default action with unsaved changes asks whether to save.
		SwingUtilities.invokeLater(desktop.gridFrame::doDefaultCloseAction);
		JDialog question = Ui.dialog();
		assertEquals("Konfiguration speichern?", String.valueOf(Ui.child(question, JOptionPane.class).getMessage()));
		Ui.answer(question, "Nein");
		Ui.idle();
		// Declining hides the frame and deactivates the grid. Zeige shows it active again, and
		// Schließe removes the grid entirely.
		assertFalse(grid.isActive());
		assertFalse(desktop.gridFrame.isShowing());

		Ui.menu(desktop, "Zeige Spielfeld");
		Ui.idle();
		assertTrue(desktop.getGrid().isActive());
		Ui.menu(desktop, "Schließe Spielfeld");
		Ui.idle();
		assertEquals(null, desktop.getGrid());
		assertFalse(desktop.gridFrame.isShowing());
	}

	@Test
	public void activeStructogramMenuPicksWhatTheGridRuns() {
		editor = Ui.load(desktop, "Fahrt", Ui.move(2));
		// Selecting Struktogramm in the submenu before the grid opens makes its root the one the
		// grid runs.
		Ui.edt(Ui.find(Ui.submenu(desktop), "Struktogramm")::doClick);
		Ui.menu(desktop, "Zeige Spielfeld");
		Ui.idle();
		StructomatGrid grid = desktop.getGrid();
		assertSame(Ui.editor(desktop, "Struktogramm").getSeRoot(), Ui.get(grid, "sCurrentRoot"));
		JMenuItem item = Ui.find(Ui.submenu(desktop), "Fahrt");
		// Picking Fahrt switches both the grid's root and the desktop's active editor.
		Ui.edt(item::doClick);
		assertSame(editor.getSeRoot(), Ui.get(grid, "sCurrentRoot"));
		assertSame(editor, desktop.getActiveEditor());
	}
}
