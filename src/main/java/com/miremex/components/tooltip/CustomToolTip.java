/*
 * Wraps a native SWT balloon tooltip with an information icon that hides itself automatically. Set
 * the header and text first, then show it at display coordinates, or close it.
 */
package com.miremex.components.tooltip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

/**
 * A balloon with a header and a text that points at a place on the screen.
 */
public class CustomToolTip {
	private final ToolTip toolTip;

	public CustomToolTip(Shell shell) {
		toolTip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
		toolTip.setAutoHide(true);
	}

	public void setHeaderText(String text) {
		toolTip.setText(text);
	}

	public void setText(String text) {
		toolTip.setMessage(text);
	}

	/** Shows the balloon pointing at the display point (x, y). */
	public void show(int x, int y) {
		toolTip.setLocation(x, y);
		toolTip.setVisible(true);
	}

	public void close() {
		toolTip.setVisible(false);
	}
}
