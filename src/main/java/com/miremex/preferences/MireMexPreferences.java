/*
 * Lazily creates one shared preference store that is tied to no file, and sets its defaults on
 * first use.
 */
package com.miremex.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The program's preferences with their defaults.
 */
public class MireMexPreferences {
	private static IPreferenceStore store;

	/**
	 * Synchronized, so concurrent first calls create the store and set its defaults only once.
	 */
	public static synchronized IPreferenceStore getPreferenceStore() {
		if (store == null) {
			store = new PreferenceStore();
			// These are defaults only: values set later override them, and resetting a value
			// returns it to these.
			store.setDefault("MireMex.GraphicalCoordinatesNumericPrecision", 1); //$NON-NLS-1$
			store.setDefault("MireMex.GraphicalAnglePrecision", 1); //$NON-NLS-1$
			store.setDefault("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock", true); //$NON-NLS-1$
			store.setDefault("MireMex.ConnectionFlowChartsBySingleClickOnPort", true); //$NON-NLS-1$
		}
		return store;
	}
}
