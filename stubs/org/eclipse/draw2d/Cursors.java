// Stands in for draw2d's Cursors; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

/** Common system cursors. */
public class Cursors {
	public static final Cursor HAND = new Cursor(null, SWT.CURSOR_HAND);
	public static final Cursor IBEAM = new Cursor(null, SWT.CURSOR_IBEAM);
}
