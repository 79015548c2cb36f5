package com.miremex.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Widget;

/** Checks the value a user entered into a widget; a validation dialog shows the status. */
public interface WidgetValidator {
	/** Status.OK_STATUS when the widget's value is acceptable, else a status with the message why not. */
	IStatus validate(Widget source);
}
