package zaldaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.tomtessier.scrollabledesktop.BaseToggleButton;
import com.tomtessier.scrollabledesktop.DesktopResizableToolBar;
import com.tomtessier.scrollabledesktop.JScrollableDesktopPane;

public class DesktopTest {

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private StructomatDesktop desktop;

	@Before
	public void setUp() {
		desktop = Ui.start();
	}

	@After
	public void tearDown() {
		Ui.stop();
	}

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
		assertEquals(3, menuBar.getMenuCount());
		assertEquals("Struktogramm", menuBar.getMenu(0).getText());
		assertEquals("Spielfeld", menuBar.getMenu(1).getText());
		assertEquals("?", menuBar.getMenu(2).getText());
		JScrollableDesktopPane sdp = Ui.get(desktop, "sdp");
		JInternalFrame frame = sdp.getSelectedFrame();
		assertEquals("Struktogramm", frame.getTitle());
		assertTrue(frame.getContentPane().getComponent(0) instanceof StructomatEditor);
		assertEquals(List.of(" Struktogramm "), buttonTexts());
		assertTrue(desktop.getFrame().isShowing());
		assertFalse(Ui.dialogOpen());
	}
}
