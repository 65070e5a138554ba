/*
 * Stand-in for the scrollable-desktop library (com.tomtessier.scrollabledesktop), which no registry
 * serves: a small working replacement, written from Structomat's calls and holding only them.
 */
package com.tomtessier.scrollabledesktop;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A desktop of internal frames inside a scroll pane, with a toolbar that holds one button per
 * frame. The toolbar is a direct child of this panel.
 */
public class JScrollableDesktopPane extends JPanel {

	private static final long serialVersionUID = 1L;

	// frames are placed this far apart, so a new one never hides the one before
	private static final int I_CASCADE_STEP = 25;

	private DesktopResizableToolBar toolBar = new DesktopResizableToolBar();
	private Icon defaultFrameIcon;
	private int iFrameCount = 0;

	// grows with its frames, so the scroll bars reach every frame
	private JDesktopPane desktop = new JDesktopPane() {
		private static final long serialVersionUID = 1L;

		public Dimension getPreferredSize() {
			Rectangle rArea = new Rectangle();
			for (JInternalFrame frame : getAllFrames()) {
				rArea = rArea.union(frame.getBounds());
			}
			return new Dimension(rArea.x + rArea.width, rArea.y + rArea.height);
		}
	};

	public JScrollableDesktopPane() {
		super(new BorderLayout());
		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(desktop), BorderLayout.CENTER);
	}

	/**
	 * Icon shown in the title bar of every frame added later.
	 */
	public void registerDefaultFrameIcon(Icon icon) {
		defaultFrameIcon = icon;
	}

	/**
	 * Opens the panel in a new frame with its toolbar button, shown and selected.
	 */
	public BaseInternalFrame add(String sTitle, JPanel content) {
		BaseInternalFrame frame = new BaseInternalFrame(sTitle);
		frame.getContentPane().add(content);
		if (defaultFrameIcon != null) {
			frame.setFrameIcon(defaultFrameIcon);
		}
		frame.pack();
		int iOffset = I_CASCADE_STEP * (iFrameCount++ % 10);
		frame.setLocation(iOffset, iOffset);
		desktop.add(frame);
		toolBar.addFrameButton(frame, this);
		frame.setVisible(true);
		setSelectedFrame(frame);
		desktop.revalidate();
		return frame;
	}

	public JInternalFrame getSelectedFrame() {
		return desktop.getSelectedFrame();
	}

	/**
	 * Brings the frame to the front, activates it and scrolls it into view.
	 */
	public void setSelectedFrame(JInternalFrame frame) {
		try {
			frame.setIcon(false);
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			return;
		}
		frame.toFront();
		desktop.scrollRectToVisible(frame.getBounds());
	}

	/**
	 * Closes the frame; its toolbar button goes with it and the desktop activates the next frame.
	 */
	public void remove(JInternalFrame frame) {
		frame.dispose();
		desktop.remove(frame);
		desktop.revalidate();
		desktop.repaint();
	}
}
