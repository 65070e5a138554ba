/*
 * Edits structograms in running editors and checks the element tree, the root's variables and the
 * drawn width after each edit. The helpers open an element's context menu, choose an action type
 * in ActionEditor, fill its name and term fields, then press Validierung or OK. Messages raised by
 * the dialogs are read back and compared. Structograms are either the default one or loaded from
 * parts such as declare, move, cond, loop and cloop. elements(editor) then gives the flat element
 * list that the tests index into.
 */
package zaldaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Editing a structogram in StructomatEditor: context menus, the three edit dialogs and deleting.
 */
public class EditorTest extends UiTest {

	/**
	 * Sets the text of a field found by its name. No focus events are sent, unlike the helper of
	 * the same name in GridTest.
	 */
	private static void type(JDialog dialog, String sField, String sText) {
		JTextField field = Ui.get(dialog, sField);
		Ui.edt(() -> field.setText(sText));
	}

	/** Picks the action type; a refusal opens a message dialog, so this does not wait. */
	private static void choose(JDialog dialog, int iIndex) {
		JComboBox<?> combo = Ui.get(dialog, "jComboBoxActionType");
		// invokeLater returns at once, so a modal message raised by the selection does not block
		// the test thread, which reads it afterwards.
		SwingUtilities.invokeLater(() -> combo.setSelectedIndex(iIndex));
		Ui.idle();
	}

	/** Opens ActionEditor on the element, picks the type and fills both fields. */
	private static JDialog fill(StructomatEditor editor, StructElement element, int iType, String sName, String sTerm) {
		Ui.popup(editor, element, "Editieren");
		JDialog actionEditor = Ui.dialog();
		choose(actionEditor, iType);
		type(actionEditor, "jTextVariableName", sName);
		type(actionEditor, "jTextCalculationTerm", sTerm);
		return actionEditor;
	}

	/** Opens ActionEditor on the element as a declaration and presses "Validierung". */
	private static JDialog validateDeclaration(StructomatEditor editor, StructElement element, String sName, String sTerm) {
		// Index 1 of the action type list is a declaration.
		JDialog actionEditor = fill(editor, element, 1, sName, sTerm);
		Ui.press(actionEditor, "Validierung");
		return actionEditor;
	}

	/** Opens ActionEditor on the element, fills it as fill does and presses OK. */
	private static void confirm(StructomatEditor editor, StructElement element, int iType, String sName, String sTerm) {
		Ui.press(fill(editor, element, iType, sName, sTerm), "OK");
		Ui.idle();
	}

	private static List<StructElement> elements(StructomatEditor editor) {
		// This holds every element, nested ones included: loops and branches appear together with
		// their contents, which is why the insertion test counts six.
		return editor.getSeRoot().getAlElements();
	}

	@Test
	public void contextMenusInsertEachKindOfElement() {
		StructomatEditor editor = Ui.editor(desktop, "Struktogramm");
		RootElement root = editor.getSeRoot();
		StructElement first = elements(editor).get(0);
		// Each popup path is a menu item and then its submenu item. Inserting below the first
		// element makes the condition the root's second child.
		Ui.popup(editor, first, "Unterhalb einfügen", "Verzweigung");
		Ui.idle();
		StructCondition condition = (StructCondition) root.getElChildElements().getElement(1);
		Ui.popup(editor, condition, "In Wahrzweig einfügen", "Schleife (kopfgest.)");
		Ui.idle();
		Ui.popup(editor, condition, "In Falschzweig einfügen", "Zählschleife");
		Ui.idle();
		// The head loop went into the true branch and the counting loop into the false branch.
		StructHloop hloop = (StructHloop) condition.getElTrueElements().getElement(0);
		Ui.popup(editor, hloop, "In Schleife einfügen", "Schleife (fußgest.)");
		Ui.idle();
		// Inserting above moves first from index 0 to index 1.
		Ui.popup(editor, first, "Oberhalb einfügen", "Sequenz");
		Ui.idle();

		assertEquals(3, root.getElChildElements().getSize());
		assertSame(first, root.getElChildElements().getElement(1));
		assertTrue(root.getElChildElements().getElement(0) instanceof StructSequence);
		assertTrue(condition.getElFalseElements().getElement(0) instanceof StructCloop);
		assertTrue(hloop.getElActionElements().getElement(0) instanceof StructFloop);
		// The six elements are the sequence, first, the condition, the head loop, the foot loop
		// inside it, and the counting loop.
		assertEquals(6, elements(editor).size());
	}

	@Test
	public void editDialogsValidateAndStoreTheirTerms() {
		StructomatEditor editor = Ui.load(desktop, "Edit", Ui.move(2) + Ui.cond("(#vorne=0)", "", ""));
		StructElement sequence = elements(editor).get(0);
		// y is not declared, so validation names it. The literal 3 then passes.
		JDialog actionEditor = validateDeclaration(editor, sequence, "x", "#y+1");
		assertEquals("Variable nicht deklariert: y", Ui.message());
		type(actionEditor, "jTextCalculationTerm", "3");
		Ui.press(actionEditor, "OK");
		Ui.idle();
		// The display string shows the type, the variable with its # and the term.
		assertEquals("Integer: #x = 3", sequence.getSaAction().getsDisplayString());

		StructElement condition = elements(editor).get(1);
		Ui.click(editor, condition, 2, false);
		JDialog conditionEditor = Ui.dialog();
		type(conditionEditor, "jTextConditionTerm", "#x!=3");
		Ui.press(conditionEditor, "Validierung");
		assertEquals("Der Bedingungsterm ist korrekt formatiert.", Ui.message());
		Ui.press(conditionEditor, "OK");
		Ui.idle();
		// The condition keeps the term as typed, with # and !=.
		assertEquals("#x!=3", condition.getcCondition().getsConditionTerm());
	}

	@Test
	public void declarationChecksEveryIndexVariable() {
		StructomatEditor editor = Ui.load(desktop, "Index", Ui.declare("n", "2") + Ui.move(2));
		// Every bracketed index is checked: #n exists but #zz does not, and the message names zz
		// without its #.
		JDialog actionEditor = validateDeclaration(editor, elements(editor).get(1), "m[#n][#zz]", "0");
		assertEquals("Variable existiert nicht zz", Ui.message());
		// n is declared by the first element, so an array of the same name is refused.
		type(actionEditor, "jTextVariableName", "n[2]");
		Ui.press(actionEditor, "Validierung");
		assertEquals("Variable wurde bereits deklariert!", Ui.message());
		Ui.press(actionEditor, "Cancel");
	}

	@Test
	public void editingADeclarationKeepsOnlyTheVariableItDeclares() {
		StructomatEditor editor = Ui.load(desktop, "Umdeklariert",
				Ui.declare("n", "1") + Ui.declare("x", "#n") + Ui.declare("a", "1") + Ui.move(2));
		RootElement root = editor.getSeRoot();
		// The second declaration's term #n uses n, so renaming the first declaration to m is
		// refused.
		JDialog actionEditor = validateDeclaration(editor, elements(editor).get(0), "m", "1");
		assertEquals("Variablendeklartion darf nicht entfallen für: n", Ui.message());
		Ui.press(actionEditor, "Cancel");
		Ui.idle();

		StructElement declaration = elements(editor).get(2);
		// Declaring a as an array replaces the integer of the same name.
		confirm(editor, declaration, 1, "a[2]", "1");
		assertTrue(root.getVariableByName("a") instanceof StructIntegerArray);
		// After the rename only the variable the element now declares remains, so a is gone from
		// the root.
		confirm(editor, declaration, 1, "b", "1");
		assertNull(root.getVariableByName("a"));
		// After this type change, element 3 can declare b itself. Deleting that element then
		// leaves three elements.
		confirm(editor, declaration, 2, "", "");
		confirm(editor, elements(editor).get(3), 1, "b", "1");
		Ui.popup(editor, elements(editor).get(3), "Löschen");
		Ui.idle();
		assertEquals(3, elements(editor).size());
	}

	@Test
	public void loopStepVariableSurvivesReopening() {
		StructomatEditor editor = Ui.load(desktop, "Schritt",
				Ui.declare("k", "2") + Ui.cloop("i0", "0", "(#i0<9)", "1", Ui.move(2)));
		StructElement loop = elements(editor).get(1);
		for (int i = 0; i < 2; i++) {
			Ui.popup(editor, loop, "Editieren");
			JDialog loopEditor = Ui.dialog();
			if (i == 0) {
				// The step width is typed only at the first opening; the second opening and OK
				// must keep it.
				type(loopEditor, "jTextStepwidth", "#k");
			}
			Ui.press(loopEditor, "OK");
			Ui.idle();
			assertTrue(!Ui.dialogOpen());
		}
		// It is stored without its # and linked to the root's own variable k.
		assertEquals("k", loop.getLcLoop().getsStepwidth());
		assertSame(editor.getSeRoot().getVariableByName("k"), loop.getLcLoop().getSvStepwidth());
	}

	@Test
	public void loopEditorGivesTheCounterItsNameBackOnCancelAndKeepsAUsedOne() {
		StructomatEditor editor = Ui.load(desktop, "Zaehler", Ui.declare("x", "0")
				+ Ui.cloop("i0", "0", "(#i0<9)", "1", Ui.move(2)) + Ui.cloop("i1", "0", "(#i1<9)", "1", Ui.calc("x", "#i1")));
		// Renames the counter of the first counting loop to k, validates, then cancels; i0 must
		// come back.
		Ui.popup(editor, elements(editor).get(1), "Editieren");
		JDialog loopEditor = Ui.dialog();
		type(loopEditor, "jTextVariableName", "k");
		Ui.press(loopEditor, "Validierung");
		// The validation message is dismissed without checking its text.
		Ui.message();
		Ui.press(loopEditor, "Cancel");
		Ui.idle();
		assertEquals("i0", elements(editor).get(1).getLcLoop().getSaAction().getSeDeclaredVariable().getsName());

		// Element 3 is the second counting loop. The calculation in its body reads i1, so renaming
		// that counter to m is refused.
		Ui.popup(editor, elements(editor).get(3), "Editieren");
		loopEditor = Ui.dialog();
		type(loopEditor, "jTextVariableName", "m");
		type(loopEditor, "jTextConditionTerm", "(#m<9)");
		Ui.press(loopEditor, "OK");
		assertEquals("Variablendeklartion darf nicht entfallen für: i1", Ui.message());
		Ui.press(loopEditor, "Cancel");
		Ui.idle();
		assertEquals("i1", elements(editor).get(3).getLcLoop().getSaAction().getSeDeclaredVariable().getsName());
	}

	@Test
	public void clicksBesideEveryElementOpenNothing() {
		StructomatEditor editor = Ui.editor(desktop, "Struktogramm");
		Ui.edt(() -> {
			// A popup-trigger press and a two-count click at point (2, 2), which lies beside every
			// drawn element.
			editor.port.dispatchEvent(new MouseEvent(editor.port, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, true, MouseEvent.BUTTON3));
			editor.port.dispatchEvent(new MouseEvent(editor.port, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 2, false, MouseEvent.BUTTON1));
		});
		assertFalse(Ui.dialogOpen());
		// Neither a dialog nor the sequence context menu may appear.
		assertFalse(editor.puContextMenuSequence.isVisible());
	}

	@Test
	public void deletingALoopTakesEverythingInsideIt() {
		// The loop holds a condition, and the condition holds a move.
		StructomatEditor editor = Ui.load(desktop, "Tief",
				Ui.move(2) + Ui.loop("hloop", "(#vorne=0)", Ui.cond("(#links=0)", Ui.move(4), "")));
		Ui.popup(editor, elements(editor).get(1), "Löschen");
		Ui.idle();
		// Deleting the loop at index 1 leaves only the first move, so everything nested goes with
		// it.
		assertEquals(1, elements(editor).size());
		assertEquals(1, editor.getSeRoot().getElChildElements().getSize());
	}

	@Test
	public void deletingADeclarationStillInUseIsRefused() {
		StructomatEditor editor = Ui.load(desktop, "Benutzt", Ui.declare("x", "3") + Ui.cond("(#x>2)", "", "")
				+ Ui.declare("z", "1") + Ui.calc("z", "#z+1") + Ui.declare("n", "2") + Ui.declare("a[#n]", "0")
				+ Ui.declare("k", "0") + Ui.calc("a[#k]", "1"));
		// Each declaration here is used later: x by the condition, z by its own increment, n as an
		// array size and k as an index.
		Ui.popup(editor, elements(editor).get(0), "Löschen");
		assertEquals("Löschung entfernt Deklaration von Variable: x", Ui.message());
		Ui.popup(editor, elements(editor).get(2), "Löschen");
		assertEquals("Löschung entfernt Deklaration von Variable: z", Ui.message());
		Ui.popup(editor, elements(editor).get(4), "Löschen");
		assertEquals("Löschung entfernt Deklaration von Variable: n", Ui.message());
		Ui.popup(editor, elements(editor).get(6), "Löschen");
		assertEquals("Löschung entfernt Deklaration von Variable: k", Ui.message());
		// Every refusal leaves all eight elements in place.
		assertEquals(8, elements(editor).size());

		Ui.popup(editor, elements(editor).get(0), "Editieren");
		JDialog actionEditor = Ui.dialog();
		// Index 0 is another action type. Selecting it alone is refused, because the declaration
		// of x is still in use.
		choose(actionEditor, 0);
		assertEquals("Variablendeklartion darf nicht entfallen für: x", Ui.message());
		Ui.press(actionEditor, "Cancel");
	}

	@Test
	public void countingLoopsTakeTheFirstFreeCounterName() {
		StructomatEditor editor = Ui.editor(desktop, "Struktogramm");
		StructElement first = elements(editor).get(0);
		// Each counting loop inserted below first lands at index 1 and pushes the earlier one
		// down. The second loop gets i1 because i0 is taken.
		Ui.popup(editor, first, "Unterhalb einfügen", "Zählschleife");
		Ui.idle();
		Ui.popup(editor, first, "Unterhalb einfügen", "Zählschleife");
		Ui.idle();
		StructElement loop = editor.getSeRoot().getElChildElements().getElement(1);
		assertEquals("i1", loop.getLcLoop().getSaAction().getSeDeclaredVariable().getsName());
		// Deleting the loop with i0 frees that name, and the next counting loop takes it even
		// though i1 is still in use.
		Ui.popup(editor, editor.getSeRoot().getElChildElements().getElement(2), "Löschen");
		Ui.idle();
		Ui.popup(editor, first, "Unterhalb einfügen", "Zählschleife");
		Ui.idle();
		loop = editor.getSeRoot().getElChildElements().getElement(1);
		assertEquals("i0", loop.getLcLoop().getSaAction().getSeDeclaredVariable().getsName());
	}

	@Test
	public void footLoopShrinksBackWithItsBody() {
		// The nested loops wrap a declaration whose term length sets the structogram's width.
		String sLoop = Ui.loop("floop", "(#vorne=0)", Ui.loop("hloop", "(#links=0)", Ui.move(2)));
		// This is the right edge of the same structogram with a short term, the value the wide one
		// must return to.
		int iNarrow = Ui.load(desktop, "Schmal", Ui.declare("x", "1") + sLoop).getSeRoot().getiXLowerRightPoint();
		StructomatEditor editor = Ui.load(desktop, "Breit",
				Ui.declare("x", "1111+2222+3333+4444+5555+6666+7777+8888+9999") + sLoop);
		Ui.popup(editor, elements(editor).get(0), "Editieren");
		JDialog actionEditor = Ui.dialog();
		// Shortening the term must shrink the foot loop, and with it the root, back to the narrow
		// width.
		type(actionEditor, "jTextCalculationTerm", "1");
		Ui.press(actionEditor, "OK");
		Ui.idle();
		assertEquals(iNarrow, editor.getSeRoot().getiXLowerRightPoint());
	}
}
