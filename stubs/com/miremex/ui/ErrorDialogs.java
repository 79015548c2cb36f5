/*
 * Stand-in for the licence mechanism's dialogs (outside this program): the recovery choice when
 * no licence is found, and the refusals of what the edition does not allow (PaletteElementsPolicy
 * for element classes, ReferenceChecker for the edition's limits). The dialogs are real: the user
 * chooses.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.views.palette.PaletteElementsPolicy;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Dialogs of the licence and the edition. */
public final class ErrorDialogs {
	/** The recovery actions, as the indexes of the buttons of the recovery dialog. */
	public static final int EXIT = 0, RETRY = 1;

	static final String TITLE = "Licence";

	private ErrorDialogs() {
	}

	/**
	 * Asks the user what to do when no licence was found.
	 * @return EXIT, RETRY, or -1 when the dialog was closed without a choice
	 */
	public static int getRecoveryAction() {
		return new MessageDialog(shell(), TITLE, null, "No valid licence was found.", MessageDialog.ERROR, RETRY,
				"Exit", "Retry").open();
	}

	/** Tells the user that the licence is checked again. */
	public static void reportRecovery() {
		MessageDialog.openInformation(shell(), TITLE, "The licence is checked again.");
	}

	public static void showError(String message) {
		MessageDialog.openError(shell(), TITLE, message);
	}

	/** Whether adding count elements of the type to the scope stays in the edition's limits; tells the user if not. */
	public static boolean check(AbstractModelElement scope, Class<?> type, int count) {
		return report(ReferenceChecker.getInstance().checkReferences(scope, type, count));
	}

	/** Whether the edition allows the elements in the container; tells the user if not. */
	public static boolean checkElementsAllowed(AbstractContainerElement container, Collection<?> elements) {
		return report(problem(container, elements));
	}

	/** Whether the edition allows the pasted elements in the container; tells the user if not. */
	public static boolean checkPasteAllowed(AbstractContainerElement container, Collection<?> elements) {
		return report(problem(container, elements));
	}

	/** Whether the edition allows dropping the elements into the container, without telling. */
	public static boolean isDropAllowed(AbstractContainerElement container, Collection<?> elements) {
		return problem(container, elements) == null;
	}

	private static boolean report(String problem) {
		if (problem != null) {
			showError(problem);
		}
		return problem == null;
	}

	/** The first refusal: an element class the edition lacks, or a limit the elements would pass. */
	private static String problem(AbstractContainerElement container, Collection<?> elements) {
		Map<Class<?>, Integer> counts = new LinkedHashMap<>();
		for (Object element : elements) {
			String refused = PaletteElementsPolicy.checkElementAccess(element.getClass());
			if (refused != null) {
				return refused;
			}
			counts.merge(element.getClass(), 1, Integer::sum);
		}
		for (Map.Entry<Class<?>, Integer> count : counts.entrySet()) {
			String error = ReferenceChecker.getInstance().checkReferences(container, count.getKey(), count.getValue());
			if (error != null) {
				return error;
			}
		}
		return null;
	}

	private static Shell shell() {
		Display display = Display.getCurrent();
		return display != null ? display.getActiveShell() : null;
	}
}
