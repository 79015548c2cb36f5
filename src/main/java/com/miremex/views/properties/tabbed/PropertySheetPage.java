/*
 * Overrides refresh so that one static, volatile flag shared by all pages can suppress it. The
 * flag is read anew on every call.
 */
package com.miremex.views.properties.tabbed;

/**
 * The properties view's page. While {@link #disableNotifications} is set (the Python API changes
 * many properties at once), the page does not refresh on each model change.
 */
public class PropertySheetPage extends org.eclipse.ui.views.properties.PropertySheetPage {
	public static volatile boolean disableNotifications = false;

	@Override
	public void refresh() {
		if (!disableNotifications) {
			super.refresh();
		}
	}
}
