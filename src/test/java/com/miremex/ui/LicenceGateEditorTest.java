/*
 * Opens ActiveObjectClassEditor once for each value of the licence mode system property. In every
 * mode, createPartControl must throw IllegalStateException after the user retries and then exits,
 * with Presser answering the dialogs. Comparing the plan with the pressed list shows exactly which
 * dialogs appeared in each mode.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.ui.LicenceDialogTest.Presser;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The editor's licence gate refuses in every mode and ends only when the user chooses to exit. */
class LicenceGateEditorTest {
	@Test
	void theGateRefusesInEveryModeUntilTheUserExits() {
		Shell shell = new Shell(Display.getDefault());
		try {
			for (String mode : new String[] { "1", "2", "3", "4", "0" }) {
				System.setProperty(LicenseStatus.MODE_SETTING, mode);
				// retry (told, except in mode 2), then exit
				List<String> plan = mode.equals("2") ? List.of("Retry", "Exit") : List.of("Retry", "OK", "Exit");
				// A fresh Presser per mode, so its pressed list holds only that mode's dialogs.
				Presser presser = new Presser(plan.toArray(new String[0]));
				ActiveObjectClassEditor editor = new ActiveObjectClassEditor();
				assertThrows(IllegalStateException.class, () -> editor.createPartControl(shell), mode);
				assertEquals(plan, presser.pressed, mode);
			}
		} finally {
			// The property is cleared and the shell disposed even when an assertion fails, so
			// later tests do not see the mode.
			System.clearProperty(LicenseStatus.MODE_SETTING);
			shell.dispose();
		}
	}
}
