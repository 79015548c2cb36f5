// Stands in for draw2d's EventDispatcher; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Receives the canvas's SWT input events from the {@link LightweightSystem} and passes them on
 * into the figure world; it also keeps mouse capture and keyboard focus among the figures.
 */
public abstract class EventDispatcher {
	/** Answers the accessibility questions that the canvas forwards, for its figures. */
	public abstract static class AccessibilityDispatcher extends AccessibleControlAdapter {
	}

	public abstract void dispatchFocusGained(FocusEvent e);

	public abstract void dispatchFocusLost(FocusEvent e);

	public abstract void dispatchKeyPressed(KeyEvent e);

	public abstract void dispatchKeyReleased(KeyEvent e);

	public abstract void dispatchKeyTraversed(TraverseEvent e);

	public abstract void dispatchMouseDoubleClicked(MouseEvent e);

	public abstract void dispatchMouseEntered(MouseEvent e);

	public abstract void dispatchMouseExited(MouseEvent e);

	public abstract void dispatchMouseHover(MouseEvent e);

	public abstract void dispatchMouseMoved(MouseEvent e);

	public abstract void dispatchMousePressed(MouseEvent e);

	public abstract void dispatchMouseReleased(MouseEvent e);

	/**
	 * Abstract here, so every subclass must implement it; in draw2d's EventDispatcher it is a
	 * concrete method with an empty body that subclasses may override.
	 */
	public abstract void dispatchMouseWheelScrolled(Event e);

	/** The helper the canvas's accessibility support asks, or null for none. */
	protected abstract AccessibilityDispatcher getAccessibilityDispatcher();

	public abstract boolean isCaptured();

	protected abstract void setCapture(IFigure figure);

	protected abstract void releaseCapture();

	public abstract void requestFocus(IFigure figure);

	public abstract void requestRemoveFocus(IFigure figure);

	public abstract void setControl(Control control);

	public abstract void setRoot(IFigure root);

	protected abstract void updateCursor();
}
