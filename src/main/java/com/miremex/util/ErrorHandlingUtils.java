/*
 * Sends errors to a started plug-in's log as error statuses, or to Logger when no plug-in is given
 * or it has no bundle. showErrorDialog first logs the error, then opens an error dialog built from
 * the same kind of status. createStatus takes the status id from the plug-in's bundle, or falls
 * back to a fixed id.
 */
package com.miremex.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Logs errors to a plug-in's log (or to {@link Logger} when the plug-in runs outside a started
 * platform) and shows them to the user.
 */
public class ErrorHandlingUtils {
	private static final String PLUGIN_ID = "com.miremex"; //$NON-NLS-1$

	public static void log(Throwable t) {
		// String.valueOf turns a throwable without a message into the text "null".
		log(null, String.valueOf(t.getMessage()), t);
	}

	public static void log(Throwable t, String message) {
		log(null, message, t);
	}

	public static void log(Plugin plugin, Throwable t) {
		log(plugin, String.valueOf(t.getMessage()), t);
	}

	public static void log(Plugin plugin, String message, Throwable t) {
		// A plug-in without a bundle has no usable log, so it is treated like no plug-in.
		if (plugin != null && plugin.getBundle() != null) {
			plugin.getLog().log(createStatus(plugin, message, t));
		} else {
			Logger.log(t, message);
		}
	}

	public static void warning(String message) {
		// The message goes in as an argument, not as the format, so any percent sign in it is
		// printed as it is and not read as a format specifier.
		Logger.warning("%s", message); //$NON-NLS-1$
	}

	public static void error(String message) {
		Logger.error("%s", message); //$NON-NLS-1$
	}

	public static void showErrorDialog(String message, Throwable t) {
		showErrorDialog(null, message, t);
	}

	/**
	 * Logs the error and shows it in an error dialog over the active shell.
	 */
	public static void showErrorDialog(Plugin plugin, String message, Throwable t) {
		log(plugin, message, t);
		// getCurrent is non-null only on a thread that owns a display; otherwise the default
		// display is used.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Shell shell = display.getActiveShell();
		ErrorDialog.openError(shell, null, message, createStatus(plugin, message, t));
	}

	private static IStatus createStatus(Plugin plugin, String message, Throwable t) {
		String id = plugin != null && plugin.getBundle() != null ? plugin.getBundle().getSymbolicName() : PLUGIN_ID;
		// With a throwable, the dialog details show its own message instead of the given message;
		// the given message is still the dialog's main text.
		String detail = t == null ? message : String.valueOf(t.getMessage());
		return new Status(IStatus.ERROR, id, IStatus.OK, detail, t);
	}
}
