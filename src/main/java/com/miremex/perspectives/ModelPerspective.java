/*
 * Helpers for the modelling perspective; here, raising the properties view.
 */
package com.miremex.perspectives;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

import com.miremex.internal.util.PlatformInfo;

/**
 * The modelling perspective.
 */
public class ModelPerspective {
	public static final String PROPERTIES_VIEW_ID = "org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$

	/**
	 * Brings the properties view to the top of its folder, if the active page shows it.
	 */
	public static void bringPropertiesOnTop() {
		IWorkbenchPage page = PlatformInfo.getActivePage();
		IViewPart view = page == null ? null : page.findView(PROPERTIES_VIEW_ID);
		// Nothing happens when there is no active page, when the page has no properties view, or
		// when the view is already visible.
		if (view != null && !page.isPartVisible(view)) {
			page.bringToTop(view);
		}
	}
}
