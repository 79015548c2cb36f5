/*
 * Maps SWT's platform name to one of three codes and finds the active workbench page, which
 * ElementRefresher relies on for all its work. showView goes through ElementRefresher, so failures
 * are logged and the view is not returned.
 */
package com.miremex.internal.util;

import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The windowing platform the program runs on, and opening of workbench views.
 */
public class PlatformInfo {
	/**
	 * Distinct codes to compare with getPlatform's result.
	 */
	public static final int PLATFORM_WINDOWS = 123;
	public static final int PLATFORM_LINUX = 456;
	public static final int PLATFORM_MAC = 789;

	public static int getPlatform() {
		switch (SWT.getPlatform()) {
		case "win32": //$NON-NLS-1$
			return PLATFORM_WINDOWS;
		case "cocoa": //$NON-NLS-1$
			return PLATFORM_MAC;
		default:
			// Any platform other than win32 or cocoa counts as Linux.
			return PLATFORM_LINUX;
		}
	}

	/** The active page of the active workbench window, or null (no workbench, window or page). */
	public static IWorkbenchPage getActivePage() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Null when no workbench window is active.
		return window == null ? null : window.getActivePage();
	}

	/**
	 * Opens (or brings to front and activates) the view with the given id in the active workbench page.
	 */
	public static void showView(String viewId) {
		ElementRefresher.showView(viewId, IWorkbenchPage.VIEW_ACTIVATE);
	}
}
