/*
 * Holds an action id string; the private constructor keeps the class from being instantiated.
 */
package com.miremex.ui;

/** Ids of actions that com.miremex.actions.ActionsConstants does not list. */
public final class ActionIds {
	public static final String TABLE_FUNCTION_TO_SCHEDULE = "com.miremex.actions.edit.converttabletoschedule"; //$NON-NLS-1$

	private ActionIds() {
	}
}
