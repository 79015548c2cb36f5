/*
 * Round-trips an object array through the SWT clipboard with ObjectTransfer and checks that the
 * very same array instance comes back.
 */
package com.miremex.objectmodel.support.dnd;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class ObjectTransferTest {

	@Test
	void clipboardGivesBackTheCopiedObjects() {
		Display display = Display.getDefault();
		Clipboard clipboard = new Clipboard(display);
		try {
			Object[] copied = { "a", 1 };
			clipboard.setContents(new Object[] { copied }, new Transfer[] { ObjectTransfer.getInstance() });
			assertSame(copied, clipboard.getContents(ObjectTransfer.getInstance()));
		} finally {
			// An SWT Clipboard holds system resources and is disposed even when the assertion
			// fails.
			clipboard.dispose();
		}
	}
}
