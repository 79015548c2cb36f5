/*
 * Formats messages with String.format and forwards them to one java.util.logging logger, using its
 * info, warning and severe levels and attaching any throwable.
 */
package com.miremex.util;

import java.util.logging.Level;

/**
 * The program's log: messages are format strings ({@link String#format}) with their arguments.
 */
public class Logger {
	private static final java.util.logging.Logger log = java.util.logging.Logger.getLogger("com.miremex"); //$NON-NLS-1$

	public static void info(String format, Object... args) {
		log.info(String.format(format, args));
	}

	public static void warning(String format, Object... args) {
		log.warning(String.format(format, args));
	}

	public static void error(String format, Object... args) {
		log.severe(String.format(format, args));
	}

	/**
	 * A throwable without a message is logged with the text "null".
	 */
	public static void log(Throwable t) {
		log(t, String.valueOf(t.getMessage()));
	}

	public static void log(Throwable t, String message) {
		log.log(Level.SEVERE, message, t);
	}
}
