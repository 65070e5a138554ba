package zaldaBex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Test helper that works the program's windows as a user does: it clicks menu items and buttons,
 * and answers each modal dialog from the test thread, so no test waits on one.
 */
class Ui {

	private static final long L_TIMEOUT_MS = 10000;

	// dialogs already handed to a test
	private static Set<Window> setSeenDialogs = new HashSet<Window>();

	static StructomatDesktop start() {
		StructomatDesktop[] desktop = new StructomatDesktop[1];
		edt(() -> desktop[0] = new StructomatDesktop());
		return desktop[0];
	}

	/** Closes every window the test left open. */
	static void stop() {
		edt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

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
		SwingUtilities.invokeLater(item::doClick);
	}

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

	/** Clicks the button with this text inside the container, without waiting for what follows. */
	static void press(Container container, String sText) {
		AbstractButton button = button(container, sText);
		assertNotNull(sText, button);
		SwingUtilities.invokeLater(button::doClick);
	}

	private static AbstractButton button(Container container, String sText) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && sText.equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			if (component instanceof Container) {
				AbstractButton found = button((Container) component, sText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the next dialog that opens. */
	static JDialog dialog() {
		long lEnd = System.currentTimeMillis() + L_TIMEOUT_MS;
		while (System.currentTimeMillis() < lEnd) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && setSeenDialogs.add(window)) {
					return (JDialog) window;
				}
			}
			sleep(20);
		}
		fail("no dialog opened");
		return null;
	}

	/** True when a dialog is open that no test was handed yet. */
	static boolean dialogOpen() {
		idle();
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing() && !setSeenDialogs.contains(window)) {
				return true;
			}
		}
		return false;
	}

	static <T> T child(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = child((Container) component, type);
				if (found != null) {
					return found;
				}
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

	/** Answers an option dialog with one of its options, or an input dialog with a text. */
	static void answer(JDialog dialog, Object answer) {
		JOptionPane pane = child(dialog, JOptionPane.class);
		edt(() -> {
			if (pane.getWantsInput()) {
				pane.setInputValue(answer);
				pane.setValue(JOptionPane.OK_OPTION);
			} else {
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
			return (T) field(object, sField).get(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object object, String sField, Object value) {
		try {
			field(object, sField).set(object, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object object, String sField) {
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
		File file = new File(System.getProperty("java.io.tmpdir"), "structomat-" + System.nanoTime() + "-" + sName);
		file.deleteOnExit();
		return file;
	}
}
