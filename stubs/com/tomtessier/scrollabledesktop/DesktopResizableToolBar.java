/*
 * Stand-in for the scrollable-desktop library (com.tomtessier.scrollabledesktop), which no registry
 * serves: a small working replacement, written from Structomat's calls and holding only them.
 */
package com.tomtessier.scrollabledesktop;

import javax.swing.ButtonGroup;
import javax.swing.JToolBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Toolbar of the scrollable desktop with one toggle button per open frame: the button of the
 * active frame is pressed, clicking a button selects its frame, and a closed frame's button goes.
 */
public class DesktopResizableToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	private ButtonGroup bgFrameButtons = new ButtonGroup();

	public DesktopResizableToolBar() {
		setFloatable(false);
	}

	/**
	 * Adds the button of a new frame of the given desktop.
	 */
	void addFrameButton(final BaseInternalFrame frame, final JScrollableDesktopPane sdp) {
		final BaseToggleButton bButton = new BaseToggleButton(" " + frame.getTitle() + " ");
		bButton.addActionListener(e -> sdp.setSelectedFrame(frame));
		bgFrameButtons.add(bButton);
		add(bButton);
		frame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameActivated(InternalFrameEvent e) {
				bButton.setSelected(true);
			}

			public void internalFrameClosed(InternalFrameEvent e) {
				bgFrameButtons.remove(bButton);
				remove(bButton);
				revalidate();
				repaint();
			}
		});
		revalidate();
	}
}
