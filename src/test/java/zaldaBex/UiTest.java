package zaldaBex;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Base of the tests that start the program: each test gets a new main window, and what it left
 * open is closed after it.
 */
public abstract class UiTest {

	/**
	 * A test still running after 90 seconds fails, so a hung wait cannot stall the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(90);

	protected StructomatDesktop desktop;

	@Before
	public void setUp() {
		desktop = Ui.start();
	}

	@After
	public void tearDown() {
		Ui.stop();
	}
}
