/*
 * Checks the licence gate's recovery dialog, driving it without a person through Presser. Presser
 * schedules itself on the display timer every 50 ms. The timer fires inside the event loop of each
 * modal dialog while getRecoveryAction blocks, so a planned button can be pressed and the call can
 * return. Each call opens the dialog once and returns the constant for the pressed button.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The recovery dialog of the licence gate gives back the user's choice. */
class LicenceDialogTest {
	/** Presses, in the licence dialogs as they open, the planned buttons in turn; keeps what it pressed. */
	static final class Presser implements Runnable {
		/**
		 * Display.getDefault gives the display of this thread, so the timer runs on the thread
		 * that later blocks in the dialogs.
		 */
		final Display display = Display.getDefault();
		final Deque<String> plan;
		final List<String> pressed = new ArrayList<>();

		Presser(String... plan) {
			this.plan = new ArrayDeque<>(Arrays.asList(plan));
			// The first tick is scheduled by the constructor, so it must be created before the
			// dialog opens.
			display.timerExec(50, this);
		}

		@Override
		public void run() {
			for (Shell shell : display.getShells()) {
				// Only visible shells titled ErrorDialogs.TITLE are searched, and only for the
				// button at the head of the plan.
				Button b = plan.isEmpty() || !shell.isVisible() || !ErrorDialogs.TITLE.equals(shell.getText()) ? null
						: find(shell, plan.peek());
				if (b != null) {
					pressed.add(plan.poll());
					// At most one button is pressed per tick; the break keeps a second dialog from
					// being handled in the same tick.
					b.notifyListeners(SWT.Selection, new Event());
					break;
				}
			}
			if (!plan.isEmpty()) {
				// Rescheduling stops once the plan is empty, so no timer outlives the planned
				// presses.
				display.timerExec(50, this);
			}
		}

		private static Button find(Composite c, String text) {
			for (Control child : c.getChildren()) {
				// Ampersands mark SWT mnemonics, so "&Retry" still matches "Retry".
				if (child instanceof Button b && text.equals(b.getText().replace("&", ""))) {
					return b;
				}
				Button found = child instanceof Composite cc ? find(cc, text) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		}
	}

	@Test
	void theRecoveryDialogGivesTheUsersChoice() {
		Presser presser = new Presser("Retry", "Exit");
		// The first dialog gets Retry and yields RETRY; the second gets Exit and yields EXIT.
		assertEquals(ErrorDialogs.RETRY, ErrorDialogs.getRecoveryAction());
		assertEquals(ErrorDialogs.EXIT, ErrorDialogs.getRecoveryAction());
		assertEquals(List.of("Retry", "Exit"), presser.pressed);
	}
}
