/*
 * Event names for indicator bookkeeping, with tests that let listeners tell such events, or events
 * with no values, apart from real property changes.
 */
package com.miremex.objectmodel.support.propertysource;

import java.beans.PropertyChangeEvent;
import java.util.Set;

/**
 * Kinds of property change events that are not changes of an element's properties.
 */
public final class PropertyConstants {
	public static final String INDICATOR_ADDED = "Indicator added";
	public static final String INDICATOR_REMOVED = "Indicator removed";
	public static final String INDICATORS_CHANGED = "Indicators changed";

	/**
	 * Matched by exact, case-sensitive event name.
	 */
	private static final Set<String> SERVICE_PROPERTIES = Set.of(INDICATOR_ADDED, INDICATOR_REMOVED, INDICATORS_CHANGED);

	private PropertyConstants() {
	}

	/** An event that only announces that something changed: it carries neither value. */
	public static boolean isSimpleFire(PropertyChangeEvent evt) {
		// An event with only one of its two values null is not a simple fire.
		return evt.getOldValue() == null && evt.getNewValue() == null;
	}

	/** An event about the element's bookkeeping (its indicators), not about its properties. */
	public static boolean isServicePropertyChange(PropertyChangeEvent evt) {
		return SERVICE_PROPERTIES.contains(evt.getPropertyName());
	}
}
