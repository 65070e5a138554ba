/*
 * Stand-in for the scrollable-desktop library (com.tomtessier.scrollabledesktop), which no registry
 * serves: a small working replacement, written from Structomat's calls and holding only them.
 */
package com.tomtessier.scrollabledesktop;

import javax.swing.JToggleButton;

/**
 * The toolbar button of one internal frame; its text is the frame title padded with a space on
 * each side.
 */
public class BaseToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	public BaseToggleButton(String sText) {
		super(sText);
	}
}
