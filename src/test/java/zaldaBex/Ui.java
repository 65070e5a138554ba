package zaldaBex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Test helper that works the program's windows as a user does: it clicks menu items and buttons,
 * and answers each modal dialog from the test thread, so no test waits on one.
 */
class Ui {

	/**
	 * Upper bound for each wait on a dialog or a new editor; past it the test fails.
	 */
	private static final long L_TIMEOUT_MS = 10000;

	// dialogs already handed to a test
	private static Set<Window> setSeenDialogs = new HashSet<Window>();

	/**
	 * The window is built on the event thread; the one-slot array carries it out of the lambda,
	 * and invokeAndWait ensures it is set before return.
	 */
	static StructomatDesktop start() {
		StructomatDesktop[] desktop = new StructomatDesktop[1];
		edt(() -> desktop[0] = new StructomatDesktop());
		return desktop[0];
	}

	/** Closes every window the test left open, also those that closing another one opens. */
	static void stop() {
		// Twenty rounds 50 ms apart, about one second, so a window that appears only after others
		// are disposed is still closed.
		for (int i = 0; i < 20; i++) {
			edt(() -> {
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
			});
			sleep(50);
		}
	}

	/**
	 * Call only from the test thread: invokeAndWait throws when called on the event thread.
	 */
	static void edt(Runnable run) {
		try {
			SwingUtilities.invokeAndWait(run);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks a menu item of the main window, found by its text in any menu or submenu. */
	static void menu(StructomatDesktop desktop, String sText) {
		JMenuItem item = find(desktop.getFrame().getJMenuBar(), sText);
		assertNotNull(sText, item);
		// Only queued, not waited for: the click may open a modal dialog, which blocks until the
		// test answers it.
		SwingUtilities.invokeLater(item::doClick);
	}

	/**
	 * Null when no item has the text. A JMenu is a JMenuItem, so a submenu whose title matches is
	 * returned itself.
	 */
	static JMenuItem find(MenuElement menu, String sText) {
		for (MenuElement element : menu.getSubElements()) {
			if (element instanceof JMenuItem && ((JMenuItem) element).getText().equals(sText)) {
				return (JMenuItem) element;
			}
			JMenuItem found = find(element, sText);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Right-clicks the element in the editor, then clicks the item reached by the texts in its
	 * context menu, e.g. "Unterhalb einfügen", "Sequenz".
	 */
	static void popup(StructomatEditor editor, StructElement element, String... saPath) {
		// Waited for, so the context menu is already visible when the loop below looks for it.
		click(editor, element, 1, true);
		// Only these five menus are searched; the first visible one is used.
		JPopupMenu[] popups = {editor.puContextMenuCondition, editor.puContextMenuSequence,
				editor.puContextMenuHLoop, editor.puContextMenuFLoop, editor.puContextMenuCLoop};
		for (JPopupMenu popup : popups) {
			if (popup.isVisible()) {
				MenuElement item = popup;
				for (String sText : saPath) {
					item = find(item, sText);
					assertNotNull(sText, item);
				}
				// Hidden first and waited for; the click itself is only queued, as it may open a
				// modal dialog.
				edt(() -> popup.setVisible(false));
				// saPath needs at least one text: with none, item stays the popup menu and this
				// cast fails.
				SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
				return;
			}
		}
		fail("no context menu");
	}

	/** Presses the mouse on the element, as often as given, without waiting for what follows. */
	static void click(StructomatEditor editor, StructElement element, int iCount, boolean bPopup) {
		Runnable press = () -> {
			for (int i = 1; i <= iCount; i++) {
				int iX = element.getSensitiveXCoord() + 5;
				int iY = element.getSensitiveYCoord() + 5;
				// The click count runs 1, 2, ... so iCount 2 arrives as a double click; only the
				// press carries the popup flag.
				editor.port.dispatchEvent(new MouseEvent(editor.port, MouseEvent.MOUSE_PRESSED, 0, 0, iX, iY, i, bPopup, MouseEvent.BUTTON1));
				editor.port.dispatchEvent(new MouseEvent(editor.port, MouseEvent.MOUSE_RELEASED, 0, 0, iX, iY, i, false, MouseEvent.BUTTON1));
				editor.port.dispatchEvent(new MouseEvent(editor.port, MouseEvent.MOUSE_CLICKED, 0, 0, iX, iY, i, false, MouseEvent.BUTTON1));
			}
		};
		// A popup press is waited for so the menu shows before popup() looks; a plain click is
		// only queued, as what it starts may wait on a modal dialog.
		if (bPopup) {
			edt(press);
		} else {
			SwingUtilities.invokeLater(press);
		}
	}

	/** Clicks the button with this text inside the container, without waiting for what follows. */
	static void press(Container container, String sText) {
		// Button texts may be null, so the comparison starts from sText.
		AbstractButton button = (AbstractButton) child(container,
				component -> component instanceof AbstractButton && sText.equals(((AbstractButton) component).getText()));
		assertNotNull(sText, button);
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits for the next dialog that opens. */
	static JDialog dialog() {
		long lEnd = System.currentTimeMillis() + L_TIMEOUT_MS;
		while (System.currentTimeMillis() < lEnd) {
			for (Window window : Window.getWindows()) {
				// add() is false for a dialog handed out before, so each dialog is returned once.
				if (window instanceof JDialog && window.isShowing() && setSeenDialogs.add(window)) {
					return (JDialog) window;
				}
			}
			sleep(20);
		}
		fail("no dialog opened");
		// Not reached, as fail throws.
		return null;
	}

	/** True when a dialog is open that no test was handed yet. */
	static boolean dialogOpen() {
		// Lets queued events open their dialogs before looking.
		idle();
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing() && !setSeenDialogs.contains(window)) {
				return true;
			}
		}
		return false;
	}

	static <T> T child(Container container, Class<T> type) {
		return type.cast(child(container, type::isInstance));
	}

	/** The first component inside the container that passes the test, searched depth first. */
	static Component child(Container container, Predicate<Component> test) {
		for (Component component : container.getComponents()) {
			// The container itself is not tested, and a match is returned without searching inside
			// it.
			Component found = test.test(component) ? component
					: component instanceof Container ? child((Container) component, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of the next message dialog, which is closed with its default answer. */
	static String message() {
		JDialog dialog = dialog();
		String sMessage = String.valueOf(child(dialog, JOptionPane.class).getMessage());
		answer(dialog, JOptionPane.CLOSED_OPTION);
		return sMessage;
	}

	/** Answers an option dialog with one of its options, an input dialog with a text, or cancels for null. */
	static void answer(JDialog dialog, Object answer) {
		JOptionPane pane = child(dialog, JOptionPane.class);
		edt(() -> {
			if (answer == null) {
				// A null answer cancels option and input dialogs alike.
				pane.setValue(JOptionPane.CANCEL_OPTION);
			} else if (pane.getWantsInput()) {
				// Set before the value, because setting the value closes the dialog and the input
				// is read after that.
				pane.setInputValue(answer);
				pane.setValue(JOptionPane.OK_OPTION);
			} else {
				// The answer must be one of the pane's options, or an Integer such as
				// JOptionPane.YES_OPTION when it has none.
				pane.setValue(answer);
			}
		});
	}

	/** Picks the file in the next file chooser, or cancels it for null. */
	static void choose(File file) {
		JFileChooser chooser = child(dialog(), JFileChooser.class);
		edt(() -> {
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/** Waits until the event queue has handled what is in it. */
	static void idle() {
		// The pause lets events posted from other threads arrive; the empty task returns once
		// everything queued before it is handled, not what that queues later.
		sleep(50);
		edt(() -> { });
	}

	static void sleep(long lMillis) {
		try {
			Thread.sleep(lMillis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads a private field, also one declared in a superclass. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object object, String sField) {
		try {
			// Unchecked: a wrong T shows up as ClassCastException where the caller uses the value.
			return (T) field(object, sField).get(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object object, String sField) {
		// From the object's class upward; a subclass field hides one of the same name above it.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(sField);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(sField);
	}

	static JMenu submenu(StructomatDesktop desktop) {
		return get(desktop, "subMenuStructogramms");
	}

	static File temp(String sName) {
		// nanoTime keeps repeated loads of the same name apart; deleteOnExit removes the file when
		// the JVM ends.
		File file = new File(System.getProperty("java.io.tmpdir"), "structomat-" + System.nanoTime() + "-" + sName);
		file.deleteOnExit();
		return file;
	}

	static File write(String sText, String sName) {
		File file = temp(sName);
		try {
			// Written here and read in read() as UTF-8, so non-ASCII text comes back unchanged.
			Files.write(file.toPath(), sText.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return file;
	}

	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Loads the structogram through the menu "Lade Struktogramm" and returns its new editor. */
	static StructomatEditor load(StructomatDesktop desktop, String sName, String sChildren) {
		menu(desktop, "Lade Struktogramm");
		// The editor is found by the name inside the file, not by the file name.
		choose(write(structogram(sName, sChildren), sName + ".stmstrct"));
		return editor(desktop, sName);
	}

	static StructomatEditor editor(StructomatDesktop desktop, String sName) {
		Map<String, StructomatEditor> htEditors = get(desktop, "htInternalFrames");
		long lEnd = System.currentTimeMillis() + L_TIMEOUT_MS;
		// Polls every 20 ms up to L_TIMEOUT_MS; a timeout fails in assertNotNull below.
		while (!htEditors.containsKey(sName) && System.currentTimeMillis() < lEnd) {
			sleep(20);
		}
		idle();
		assertNotNull(sName, htEditors.get(sName));
		return htEditors.get(sName);
	}

	// Structogram files as the program writes them

	static String structogram(String sName, String sChildren) {
		return "<structomatism verision=\"" + StructomatDesktop.S_VERSION + "\"><name>" + sName
				+ "</name><children>" + sChildren + "</children></structomatism>";
	}

	private static String action(int iType, String sDeclared, String sEquation, String sTerm) {
		// "a[3]" gives type="i", "x" gives type="I", "" gives no type attribute.
		String sType = sDeclared.contains("[") ? " type=\"i\"" : sDeclared.equals("") ? "" : " type=\"I\"";
		// Only sTerm is escaped; sDeclared and sEquation go in raw and must not hold XML special
		// characters such as < or &.
		return "<action><type>" + iType + "</type><declared" + sType + ">" + sDeclared + "</declared><equation>"
				+ sEquation + "</equation><actterm>" + DOMParser.formatXMLString(sTerm) + "</actterm></action>";
	}

	static String declare(String sName, String sTerm) {
		// Action type 1 here, 0 in calc(); every element gets ID 0.
		return "<sequence ID=\"0\">" + action(1, sName, "", sTerm) + "</sequence>";
	}

	static String calc(String sTarget, String sTerm) {
		return "<sequence ID=\"0\">" + action(0, "", sTarget, sTerm) + "</sequence>";
	}

	/** A movement (2 forward, 3 back) or turn (4 right, 5 left). */
	static String move(int iType) {
		return "<sequence ID=\"0\">" + action(iType, "", "", "") + "</sequence>";
	}

	static String cond(String sTerm, String sTrue, String sFalse) {
		return "<condition ID=\"0\"><condterm>" + DOMParser.formatXMLString(sTerm) + "</condterm><children_true>" + sTrue
				+ "</children_true><children_false>" + sFalse + "</children_false></condition>";
	}

	/** A head-controlled ("hloop") or foot-controlled ("floop") loop. */
	static String loop(String sTag, String sTerm, String sBody) {
		return "<" + sTag + " ID=\"0\"><condterm>" + DOMParser.formatXMLString(sTerm) + "</condterm><children>" + sBody + "</children></" + sTag + ">";
	}

	/** A grid configuration file: start at X/Y heading east, fastest speed, trace on. */
	static String config(int iCols, int iRows, int iX, int iY, int iTermination, int iNumber, String sFigures) {
		return "<structomatconfig verision=\"" + StructomatDesktop.S_VERSION + "\"><name>Test</name><gridsize><columns>"
				+ iCols + "</columns><rows>" + iRows + "</rows></gridsize><startpos><X>" + iX + "</X><Y>" + iY
				+ "</Y><D>0</D><random>false</random></startpos><termination><type>" + iTermination + "</type><number>"
				+ iNumber + "</number></termination><trace>true</trace><speed>3</speed><gridfigures>" + sFigures
				+ "</gridfigures></structomatconfig>";
	}

	/** A figure of a configuration: 1 obstacle, 2 passenger. */
	static String figure(int iX, int iY, int iType) {
		return "<figure><X>" + iX + "</X><Y>" + iY + "</Y><type>" + iType + "</type></figure>";
	}

	static String cloop(String sCounter, String sInit, String sTerm, String sStep, String sBody) {
		// The counter is declared by a type 1 action with sInit as its term; sStep goes in
		// unescaped.
		return "<cloop ID=\"0\"><condterm>" + DOMParser.formatXMLString(sTerm) + "</condterm>" + action(1, sCounter, "", sInit) + "<step>" + sStep
				+ "</step><children>" + sBody + "</children></cloop>";
	}
}
