package com.miremex.components;

import org.eclipse.swt.SWT;

/**
 * Facts of the windowing platform the widgets run on.
 */
public class ComponentUtils {
	/** True on the GTK (Linux) platform. */
	public static final boolean LINUX = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$
}
