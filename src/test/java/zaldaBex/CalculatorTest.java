/*
 * Checks how CalculatorEngine evaluates arithmetic and logic terms over the variables of one
 * RootElement. The engine is built from the root's variable list, and variable() adds integers
 * under that root. The tests rely on those variables showing up in the same list, so a #name in
 * the next calculateTerm or calculateLogicTerm resolves to them. Failures return a default result
 * and leave a message, which is read with getsErrorMessage and cleared with resetErrorMessage
 * between cases.
 */
package zaldaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The terms of the structograms, computed by CalculatorEngine over a root's variables as the grid
 * computes them, and actions executed by StructAction.execute.
 */
public class CalculatorTest {

	/**
	 * JUnit fails any test running longer than 60 seconds, so an evaluation that never ends cannot
	 * hang the build.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private RootElement root = new RootElement("Rechnen");
	/**
	 * This is built once per test instance from the root's list, before any variable exists. It
	 * can only see later variables if they are added to that same list.
	 */
	private CalculatorEngine calculator = new CalculatorEngine(root.getAlVariables());

	/**
	 * Creates an integer under the root and assigns it, so terms can refer to it as #sName.
	 */
	private void variable(String sName, int iValue) {
		new StructInteger(sName, root, root).setiValue(iValue);
	}

	@Test
	public void termsKeepPrecedenceBracketsAndSigns() {
		variable("x", 5);
		// Multiplication comes first: 3*4=12, then 2+12=14. With brackets, 2+3=5 and 5*4=20.
		assertEquals(14, calculator.calculateTerm("2+3*4"));
		assertEquals(20, calculator.calculateTerm("(2+3)*4"));
		// 7%3 is 1 and integer division 10/3 is 3, so the sum is 4.
		assertEquals(4, calculator.calculateTerm("7%3+10/3"));
		// x is 5, so 2*5=10 and 3-10=-7. On the next line a leading minus gives -3*2=-6.
		assertEquals(-7, calculator.calculateTerm("3-2*#x"));
		assertEquals(-6, calculator.calculateTerm("-3*2"));
		assertFalse(calculator.errorOccured());
	}

	@Test
	public void logicTermsCompareAndCombineWithSystemVariables() {
		variable("a", 5);
		// Sets the system variables such as #vorne, #xpos and #pers, in the order
		// updateSystemVariables takes them.
		root.updateSystemVariables(new int[] {0, 1, 1, 0, 2, 3, 4, 3, 5, 1, 2});
		// & is and, | is or, ^ is exclusive or and ! negates. Equality is =, inequality is either
		// <> or !=.
		assertTrue(calculator.calculateLogicTerm("(#vorne=1)&(#xpos>=3)"));
		assertFalse(calculator.calculateLogicTerm("(#links=1)|(#pasg=#pers)"));
		assertFalse(calculator.calculateLogicTerm("(#dir=2)^(#ypos<>4)"));
		// A product and a comparison share one bracket: a is 5, so #a*2=10 holds.
		assertTrue(calculator.calculateLogicTerm("!(#startx<#rechts)&(#a*2=10)"));
		assertTrue(calculator.calculateLogicTerm("#a!=3"));
		assertFalse(calculator.errorOccured());
	}

	@Test
	public void namesThatBeginOtherNamesAndNegativeValuesComputeLikeNumbers() {
		variable("x", 1);
		variable("d", -1);
		variable("n", -2);
		root.updateSystemVariables(new int[] {0, 1, 1, 0, 2, 3, 4, 3, 5, 1, 2});
		// #xpos begins with #x, so it must be replaced whole, in either order of operands. With x
		// being 1, both sums are 4 only if #xpos yields its own value of 3.
		assertEquals(4, calculator.calculateTerm("#x+#xpos"));
		assertEquals(4, calculator.calculateTerm("#xpos+#x"));
		assertEquals(-2, calculator.calculateTerm("2*#d"));
		assertTrue(calculator.calculateLogicTerm("#x+#n<0"));
		assertFalse(calculator.errorOccured());
	}

	@Test
	public void partsAndBracketReferencesAreReplacedWhereTheyStand() {
		variable("a", 2);
		variable("b", 12);
		// Each bracketed comparison is evaluated where it stands: 2*3=6 and 12*3=36 both hold.
		assertTrue(calculator.calculateLogicTerm("(#a*3=6)&(#b*3=36)"));
		// Eleven bracketed parts, 1 through 11, sum to 66.
		assertEquals(66, calculator.calculateTerm("(1)+(2)+(3)+(4)+(5)+(6)+(7)+(8)+(9)+(10)+(11)"));
		// (1+2*3)=7 plus eleven ones gives 18.
		assertEquals(18, calculator.calculateTerm("(1)+(1+2*3)+(1)+(1)+(1)+(1)+(1)+(1)+(1)+(1)+(1)+(1)"));
		// The second bracket sums 1 through 12 to 78, and adding 5 gives 83.
		assertEquals(83, calculator.calculateTerm("(5)+(1*1+2*1+3*1+4*1+5*1+6*1+7*1+8*1+9*1+10*1+11*1+12*1)"));
		// Ten false parts are or-ed with a nested bracket whose part 1=1 holds, so the whole term
		// is true.
		assertTrue(calculator.calculateLogicTerm("(1=2)|(1=2)|(1=2)|(1=2)|(1=2)|(1=2)|(1=2)|(1=2)|(1=2)|(1=2)|((1=2)|(1=1))"));
		assertFalse(calculator.errorOccured());
	}

	@Test
	public void failingTermsSetTheirMessage() {
		// y exists but is marked as not initialized, so reading it fails instead of giving a
		// value.
		new StructInteger("y", root, root).setInitialized(false);
		assertEquals(0, calculator.calculateTerm("#y+1"));
		assertEquals("Variable wurde noch nicht zugewiesen!", calculator.getsErrorMessage());
		// Clearing the message makes the next assertion check only that term's own message.
		calculator.resetErrorMessage();
		assertEquals(0, calculator.calculateTerm("7/(2-2)"));
		assertEquals("Division durch 0!", calculator.getsErrorMessage());
		calculator.resetErrorMessage();
		// Modulo by zero reports the same message as division by zero.
		calculator.calculateTerm("7%0+1");
		assertEquals("Division durch 0!", calculator.getsErrorMessage());
		// The validity checks return false and set a message, here for a doubled operator.
		assertFalse(calculator.checkCalculationTermValidity("2++3"));
		assertEquals("Doppelte Operatoren sind nicht erlaubt!", calculator.getsErrorMessage());
		// Two bracketed parts with no operator between them are refused.
		assertFalse(calculator.checkLogicValidity("(#y=1)(#y=2)"));
		// nix is not among the root's variables, and the message names it without its #.
		assertFalse(calculator.checkVariableExists("#nix+1"));
		assertEquals("Variable nix nicht deklariert!", calculator.getsErrorMessage());
	}
}
