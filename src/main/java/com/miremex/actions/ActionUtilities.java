/*
 * Static helpers for tools. One switches the workbench key filter and remembers the requested
 * state. The other makes a pending in-place edit commit by sending a fake focus loss. Both act on
 * process-wide state, so callers that turn key bindings off must turn them back on.
 */
package com.miremex.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Helpers the editor's tools and tool bar actions share.
 */
public class ActionUtilities {

	/**
	 * Remembers the last request even when no workbench runs, so isKeyBindingsEnabled reflects it
	 * either way.
	 */
	private static boolean keyBindingsEnabled = true;

	/**
	 * Turns the workbench key bindings on or off. Tools that take keys themselves (Delete, Enter,
	 * Esc, typing in an in-place editor) turn them off while they are active, so the keys reach the
	 * tool instead of triggering the editor's global actions.
	 */
	public static void setKeyBindigsEnabled(boolean enabled) {
		keyBindingsEnabled = enabled;
		// Without a running workbench only the flag changes.
		if (PlatformUI.isWorkbenchRunning()) {
			IBindingService service = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
			if (service != null) {
				service.setKeyFilterEnabled(enabled);
			}
		}
	}

	public static boolean isKeyBindingsEnabled() {
		return keyBindingsEnabled;
	}

	/**
	 * Applies a pending in-place edit (label editor, text editor, property field) before a tool bar
	 * drop-down opens: a click on a tool item does not take the focus, so the control that has it
	 * is told that it lost it, which is where such editors commit.
	 */
	public static void applyChanges() {
		Display display = Display.getCurrent();
		Control focus = display == null ? null : display.getFocusControl();
		if (focus != null && !focus.isDisposed()) {
			// A bare Event is sent; the focus itself stays where it is and only the listeners
			// react.
			focus.notifyListeners(SWT.FocusOut, new Event());
		}
	}
}
