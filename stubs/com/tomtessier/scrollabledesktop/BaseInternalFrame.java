/*
 * Stand-in for the scrollable-desktop library (com.tomtessier.scrollabledesktop), which no registry
 * serves: a small working replacement, written from Structomat's calls and holding only them.
 */
package com.tomtessier.scrollabledesktop;

import javax.swing.JInternalFrame;

/**
 * An internal frame of the scrollable desktop: closable, resizable, maximizable and iconifiable.
 */
public class BaseInternalFrame extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	public BaseInternalFrame(String sTitle) {
		super(sTitle, true, true, true, true);
	}
}
