/*
 * Loads, saves and exports structograms and grid configurations through the desktop menus and a
 * file chooser. Each test compares the written file or the restored state with what was loaded.
 * S_ALL_KINDS has an element of every kind, so one round trip covers each kind's XML. Refused
 * files must open no editor and must leave the settings and the grid as they were.
 */
package zaldaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Saving, loading and exporting structograms and grid configurations through the menus.
 */
public class FileTest extends UiTest {

	/**
	 * Contains a declaration, a condition with both branches filled, a head loop, a foot loop and
	 * a counting loop.
	 */
	private static final String S_ALL_KINDS = Ui.declare("x", "3") + Ui.cond("(#x>2)&(#vorne<1)", Ui.move(2), Ui.move(5))
			+ Ui.loop("hloop", "(#x<5)", Ui.calc("x", "#x+1")) + Ui.loop("floop", "(#x>3)", Ui.calc("x", "#x-1"))
			+ Ui.cloop("i0", "0", "(#i0<3)", "1", Ui.move(3));

	/**
	 * The desktop's map of open editors, with one entry per open structogram.
	 */
	private Map<String, StructomatEditor> editors() {
		return Ui.get(desktop, "htInternalFrames");
	}

	/** Reads the dialogs that open until the expected message; error log dialogs come first. */
	private static void expectMessage(String sExpected) {
		// Reads at most five dialogs. When none matches, the final assertEquals fails and shows
		// the expected text.
		for (int i = 0; i < 5; i++) {
			if (Ui.message().equals(sExpected)) {
				return;
			}
		}
		assertEquals(sExpected, "not shown");
	}

	@Test
	public void savedStructogramLoadsBackWhole() {
		Ui.menu(desktop, "Lade Struktogramm");
		// The title is written escaped as A&amp;B in the file and shown as A&B.
		Ui.choose(Ui.write(Ui.structogram("A&amp;B", S_ALL_KINDS), "ab.stmstrct"));
		StructomatEditor editor = Ui.editor(desktop, "A&B");
		File file = Ui.temp("saved.stmstrct");
		Ui.menu(desktop, "Speichere Struktogramm");
		Ui.choose(file);
		Ui.idle();
		// ID attributes are removed on both sides, so the comparison ignores whatever IDs saving
		// assigns.
		assertEquals(Ui.structogram("A&amp;B", S_ALL_KINDS).replace("ID=\"0\"", ""),
				Ui.read(file).replaceAll(" ID=\"\\d+\"", " "));
		// Saving clears the must-save flag.
		assertFalse(editor.getSeRoot().isbMustSave());

		Ui.menu(desktop, "Lade Struktogramm");
		Ui.choose(file);
		// Loading a title that is already open is refused, so the editors stay the default one and
		// A&B.
		assertEquals("Struktogramm A&B existiert bereits. Bitte umbenennen!", Ui.message());
		assertEquals(2, editors().size());

		Ui.edt(() -> desktop.renameFrame("A&B", "Alt"));
		Ui.menu(desktop, "Lade Struktogramm");
		Ui.choose(file);
		StructomatEditor loaded = Ui.editor(desktop, "A&B");
		// The reloaded tree writes back exactly the saved text.
		assertEquals(Ui.read(file), loaded.getSeRoot().toXMLString());
		assertEquals(editor.getSeRoot().getAlElements().size(), loaded.getSeRoot().getAlElements().size());
	}

	@Test
	public void refusedFilesOpenNoEditorAndDoNotSpoilTheNextLoad() {
		// Both tags are renamed, and the message names the wrong tag and the expected one.
		String sWrongTag = Ui.structogram("Falsch", Ui.move(2)).replace("action>", "aktion>");
		Ui.menu(desktop, "Lade Struktogramm");
		Ui.choose(Ui.write(sWrongTag, "tag.stmstrct"));
		assertEquals("aktion anstatt action", Ui.message());

		// A file version newer than S_VERSION is refused with both versions shown, and no editor
		// opens.
		String sNewer = Ui.structogram("Neuer", Ui.move(2)).replace(StructomatDesktop.S_VERSION, "1.3.0");
		Ui.menu(desktop, "Lade Struktogramm");
		Ui.choose(Ui.write(sNewer, "newer.stmstrct"));
		assertEquals("Version der Software: 1.2.1\nVersion des Files: 1.3.0", Ui.message());
		assertFalse(Ui.dialogOpen());
		assertEquals(1, editors().size());

		// A valid file still loads afterwards with its two elements.
		StructomatEditor editor = Ui.load(desktop, "Gut", Ui.move(2) + Ui.move(4));
		assertEquals(2, editor.getSeRoot().getAlElements().size());
	}

	@Test
	public void exportWritesTheDrawnStructogram() throws Exception {
		StructomatEditor editor = Ui.load(desktop, "Bild", S_ALL_KINDS);
		File file = Ui.temp("bild.png");
		Ui.menu(desktop, "Exportiere Struktogramm");
		Ui.choose(file);
		Ui.idle();
		BufferedImage image = ImageIO.read(file);
		// The image is 3 pixels larger than the root's lower right point in each direction.
		assertEquals(editor.getSeRoot().getiXLowerRightPoint() + 3, image.getWidth());
		assertEquals(editor.getSeRoot().getiYLowerRightPoint() + 3, image.getHeight());
	}

	@Test
	public void savedConfigurationLoadsBackAndBrokenOnesAreRefused() {
		String sConfig = Ui.config(5, 3, 0, 1, 2, 7, Ui.figure(1, 1, 2) + Ui.figure(4, 2, 1));
		Ui.menu(desktop, "Lade Konfigruation");
		Ui.choose(Ui.write(sConfig, "grid.stmgrd"));
		Ui.idle();
		StructomatGrid grid = desktop.getGrid();
		GamegridConfigSettings settings = Ui.get(desktop, "configSettings");
		// The settings hold the values from the loaded file.
		assertEquals(1, settings.getiStartY());
		assertEquals(2, settings.getFigureAt(1, 1));
		File file = Ui.temp("saved.stmgrd");
		Ui.menu(desktop, "Speichere Konfiguration");
		Ui.choose(file);
		Ui.idle();
		// Saving writes the same text that was loaded.
		assertEquals(sConfig, Ui.read(file));
		assertFalse(settings.bMustSave());

		Ui.menu(desktop, "Lade Konfigruation");
		Ui.choose(Ui.write("kein XML", "broken.stmgrd"));
		expectMessage("Das File konnte aufgrund Strukturfehlern nicht geladen werden!");
		Ui.menu(desktop, "Lade Konfigruation");
		// A figure outside the grid counts as a structure error, just as text that is not XML
		// does.
		Ui.choose(Ui.write(Ui.config(5, 3, 0, 1, 2, 7, Ui.figure(1, 3, 1)), "outside.stmgrd"));
		expectMessage("Das File konnte aufgrund Strukturfehlern nicht geladen werden!");
		// Refused loads keep the same settings object and grid, and the grid stays active.
		assertSame(settings, Ui.get(desktop, "configSettings"));
		assertSame(grid, desktop.getGrid());
		assertTrue(grid.isActive());
	}
}
