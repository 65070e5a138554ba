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

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private RootElement root = new RootElement("Rechnen");
	private CalculatorEngine calculator = new CalculatorEngine(root.getAlVariables());

	private void variable(String sName, int iValue) {
		new StructInteger(sName, root, root).setiValue(iValue);
	}

	@Test
	public void termsKeepPrecedenceBracketsAndSigns() {
		variable("x", 5);
		assertEquals(14, calculator.calculateTerm("2+3*4"));
		assertEquals(20, calculator.calculateTerm("(2+3)*4"));
		assertEquals(4, calculator.calculateTerm("7%3+10/3"));
		assertEquals(-7, calculator.calculateTerm("3-2*#x"));
		assertEquals(-6, calculator.calculateTerm("-3*2"));
		assertFalse(calculator.errorOccured());
	}

	@Test
	public void logicTermsCompareAndCombineWithSystemVariables() {
		variable("a", 5);
		root.updateSystemVariables(new int[] {0, 1, 1, 0, 2, 3, 4, 3, 5, 1, 2});
		assertTrue(calculator.calculateLogicTerm("(#vorne=1)&(#xpos>=3)"));
		assertFalse(calculator.calculateLogicTerm("(#links=1)|(#pasg=#pers)"));
		assertFalse(calculator.calculateLogicTerm("(#dir=2)^(#ypos<>4)"));
		assertTrue(calculator.calculateLogicTerm("!(#startx<#rechts)&(#a*2=10)"));
		assertTrue(calculator.calculateLogicTerm("#a!=3"));
		assertFalse(calculator.errorOccured());
	}

	@Test
	public void failingTermsSetTheirMessage() {
		new StructInteger("y", root, root).setInitialized(false);
		assertEquals(0, calculator.calculateTerm("#y+1"));
		assertEquals("Variable wurde noch nicht zugewiesen!", calculator.getsErrorMessage());
		assertFalse(calculator.checkCalculationTermValidity("2++3"));
		assertEquals("Doppelte Operatoren sind nicht erlaubt!", calculator.getsErrorMessage());
		assertFalse(calculator.checkLogicValidity("(#y=1)(#y=2)"));
		assertFalse(calculator.checkVariableExists("#nix+1"));
		assertEquals("Variable nix nicht deklariert!", calculator.getsErrorMessage());
	}
}
