/*
 * Drives the running main window through its menus and checks the open structogram frames against
 * the toolbar buttons and the window submenu. Each test works on the desktop that UiTest provides,
 * answers the dialogs a menu item opens, and then reads titles, layers and counts. Ending the
 * program cannot happen inside the test JVM. It is checked by starting this class's main in a
 * child JVM, once for each way of ending.
 */
package zaldaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import org.junit.Test;

import com.tomtessier.scrollabledesktop.BaseToggleButton;
import com.tomtessier.scrollabledesktop.DesktopResizableToolBar;
import com.tomtessier.scrollabledesktop.JScrollableDesktopPane;

/**
 * The main window: its menus, the structogram frames and ending the program.
 */
public class DesktopTest extends UiTest {

	/**
	 * The scrollable desktop keeps a toggle button per internal frame on its toolbar. This returns
	 * their texts in toolbar order, each padded by one space on either side.
	 */
	private List<String> buttonTexts() {
		JScrollableDesktopPane sdp = Ui.get(desktop, "sdp");
		DesktopResizableToolBar toolBar = Ui.child(sdp, DesktopResizableToolBar.class);
		List<String> alTexts = new ArrayList<String>();
		for (int i = 0; i < toolBar.getComponentCount(); i++) {
			alTexts.add(((BaseToggleButton) toolBar.getComponent(i)).getText());
		}
		return alTexts;
	}

	@Test
	public void startShowsMenusAndOneEditorWithoutError() {
		JMenuBar menuBar = desktop.getFrame().getJMenuBar();
		// There are three menus in order: structogram, grid and help.
		assertEquals(3, menuBar.getMenuCount());
		assertEquals("Struktogramm", menuBar.getMenu(0).getText());
		assertEquals("Spielfeld", menuBar.getMenu(1).getText());
		assertEquals("?", menuBar.getMenu(2).getText());
		JScrollableDesktopPane sdp = Ui.get(desktop, "sdp");
		JInternalFrame frame = sdp.getSelectedFrame();
		assertEquals("Struktogramm", frame.getTitle());
		assertTrue(frame.getContentPane().getComponent(0) instanceof StructomatEditor);
		// One button matches the one editor that is open at start.
		assertEquals(List.of(" Struktogramm "), buttonTexts());
		assertTrue(desktop.getFrame().isShowing());
		assertFalse(Ui.dialogOpen());
	}

	private JInternalFrame selected() {
		JScrollableDesktopPane sdp = Ui.get(desktop, "sdp");
		return sdp.getSelectedFrame();
	}

	private void newStructogram(String sTitle) {
		Ui.menu(desktop, "Neues Struktogramm");
		Ui.answer(Ui.dialog(), sTitle);
		Ui.idle();
	}

	@Test
	public void newStructogramGetsADefaultTitleAndRefusesOneAlreadyOpen() {
		// An empty answer gives the default title Struct1.
		newStructogram("");
		assertEquals("Struct1", selected().getTitle());
		Ui.menu(desktop, "Neues Struktogramm");
		Ui.answer(Ui.dialog(), "Struct1");
		assertEquals("Name existiert bereits!", Ui.message());
		// After the refusal the name dialog opens again; cancelling it keeps the two existing
		// frames.
		Ui.answer(Ui.dialog(), null);
		Ui.idle();
		assertEquals(List.of(" Struktogramm ", " Struct1 "), buttonTexts());
		// The submenu has one entry per open structogram, here two.
		assertEquals(2, Ui.submenu(desktop).getItemCount());
	}

	@Test
	public void renameChangesFrameButtonMenuAndProject() {
		StructomatEditor editor = Ui.editor(desktop, "Struktogramm");
		Ui.menu(desktop, "Struktogramm Umbenennen");
		Ui.answer(Ui.dialog(), "Neu");
		Ui.idle();
		assertEquals("Neu", selected().getTitle());
		assertEquals("Neu", editor.getSeRoot().getsProjectName());
		assertEquals(List.of(" Neu "), buttonTexts());
		// The submenu entry is renamed too, and it stays the selected one.
		assertEquals("Neu", Ui.submenu(desktop).getItem(0).getText());
		assertTrue(Ui.submenu(desktop).getItem(0).isSelected());
		Ui.menu(desktop, "Struktogramm Umbenennen");
		// An empty new name leaves the title unchanged.
		Ui.answer(Ui.dialog(), "");
		Ui.idle();
		assertEquals("Neu", selected().getTitle());

		// Renaming to the grid frame's title Spielfeld is refused with false.
		assertFalse(desktop.renameFrame("Neu", "Spielfeld"));
		newStructogram("Zwei");
		Ui.menu(desktop, "Struktogramm Umbenennen");
		Ui.answer(Ui.dialog(), "Neu");
		// Zwei cannot take Neu, the title of the other open frame, so it keeps its own.
		assertEquals("Name existiert bereits!", Ui.message());
		Ui.idle();
		assertEquals("Zwei", selected().getTitle());
	}

	@Test
	public void activeFrameCanBeKeptOnTopAndBack() {
		// The same item toggles the selected frame: first to the palette layer, then back to the
		// default layer.
		Ui.menu(desktop, "Akt. Fenster immer oben");
		Ui.idle();
		assertEquals(JLayeredPane.PALETTE_LAYER.intValue(), selected().getLayer());
		Ui.menu(desktop, "Akt. Fenster immer oben");
		Ui.idle();
		assertEquals(JLayeredPane.DEFAULT_LAYER.intValue(), selected().getLayer());
	}

	@Test
	public void closingOffersToSaveAndKeepsTheLastEditor() {
		Ui.menu(desktop, "Struktogramm schließen");
		// The last open editor cannot be closed.
		assertEquals("Struktogramm ist letztes offenes Struktogramm!", Ui.message());
		newStructogram("Zwei");
		Ui.menu(desktop, "Struktogramm schließen");
		JDialog question = Ui.dialog();
		assertEquals("Struktogramm Zwei speichern?", String.valueOf(Ui.child(question, JOptionPane.class).getMessage()));
		// Declining to save still closes the frame and removes its button and submenu entry.
		Ui.answer(question, "Nein");
		Ui.idle();
		assertEquals(List.of(" Struktogramm "), buttonTexts());
		assertEquals(1, Ui.submenu(desktop).getItemCount());
		assertEquals("Struktogramm", selected().getTitle());
	}

	@Test
	public void aboutShowsTheProgramInfo() {
		Ui.menu(desktop, "About");
		// Only the leading part of the about text is compared.
		assertTrue(Ui.message().startsWith("Stuctomat Ver. 1.2.1 (2012)"));
	}

	/** Starts the program in a JVM of its own, then ends it from its menu or its close button. */
	public static void main(String[] saArgs) {
		// This runs in a child JVM. saArgs[0] set to Beenden ends the program through the menu
		// item; anything else sends a window-closing event to the main frame, as the close button
		// would.
		StructomatDesktop desktop = Ui.start();
		JFrame frame = desktop.getFrame();
		if (saArgs[0].equals("Beenden")) {
			Ui.menu(desktop, "Beenden");
		} else {
			Ui.edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		}
	}

	@Test
	public void exitMenuAndCloseButtonEndTheProgram() throws Exception {
		for (String sWay : new String[] {"Beenden", "close"}) {
			// Starts main of this class with the same Java and class path, so only the desktop's
			// own exit code ends the child.
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), DesktopTest.class.getName(), sWay).inheritIO().start();
			// Waits at most 20 seconds. destroyForcibly leaves no child running in either case,
			// and a child that had not ended fails on bEnded before exitValue is read.
			boolean bEnded = process.waitFor(20, TimeUnit.SECONDS);
			process.destroyForcibly();
			assertTrue(sWay, bEnded);
			// Exit code 0 means the program ended by itself.
			assertEquals(0, process.exitValue());
		}
	}
}
