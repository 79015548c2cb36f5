// Stands in for draw2d's SWTEventDispatcher; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * The plain dispatcher: it follows the figure under the mouse (or the one that captured the
 * mouse by a press, until the release) and shows that figure's cursor on the control. Figures
 * here take no key, focus or wheel input of their own, so those events end here.
 */
public class SWTEventDispatcher extends EventDispatcher {
	private IFigure root, underCursor, captured;
	private Control control;

	@Override
	public void setRoot(IFigure root) {
		this.root = root;
	}

	@Override
	public void setControl(Control control) {
		this.control = control;
	}

	protected void updateFigureUnderCursor(MouseEvent me) {
		underCursor = root == null ? null : root.findFigureAt(me.x, me.y);
	}

	@Override
	protected void updateCursor() {
		if (control != null && !control.isDisposed()) {
			IFigure target = captured != null ? captured : underCursor;
			control.setCursor(target == null ? null : target.getCursor());
		}
	}

	private void track(MouseEvent me) {
		updateFigureUnderCursor(me);
		updateCursor();
	}

	@Override
	public void dispatchMouseMoved(MouseEvent me) {
		track(me);
	}

	@Override
	public void dispatchMouseEntered(MouseEvent me) {
		track(me);
	}

	@Override
	public void dispatchMouseExited(MouseEvent me) {
		underCursor = null;
		updateCursor();
	}

	@Override
	public void dispatchMouseHover(MouseEvent me) {
		track(me);
	}

	/**
	 * A press here only moves the cursor and the capture, whereas draw2d's dispatcher also hands
	 * the mouse event to the target figure, so no figure's mouse listener is ever called through
	 * this stub.
	 */
	@Override
	public void dispatchMousePressed(MouseEvent me) {
		track(me);
		setCapture(underCursor);
	}

	@Override
	public void dispatchMouseReleased(MouseEvent me) {
		releaseCapture();
		track(me);
	}

	@Override
	public void dispatchMouseDoubleClicked(MouseEvent me) {
		track(me);
	}

	@Override
	public void dispatchMouseWheelScrolled(Event e) {
	}

	/**
	 * The key, traverse, focus and wheel events are dropped in this stub, whereas draw2d sends key
	 * and focus events to the figure that owns the focus.
	 */
	@Override
	public void dispatchKeyPressed(KeyEvent e) {
	}

	@Override
	public void dispatchKeyReleased(KeyEvent e) {
	}

	@Override
	public void dispatchKeyTraversed(TraverseEvent e) {
	}

	@Override
	public void dispatchFocusLost(FocusEvent e) {
	}

	@Override
	public void dispatchFocusGained(FocusEvent e) {
	}

	@Override
	protected AccessibilityDispatcher getAccessibilityDispatcher() {
		return null;
	}

	@Override
	public boolean isCaptured() {
		return captured != null;
	}

	@Override
	protected void setCapture(IFigure figure) {
		captured = figure;
	}

	@Override
	protected void releaseCapture() {
		captured = null;
	}

	/** A figure that wants the keys gets them through the control, which takes the focus. */
	@Override
	public void requestFocus(IFigure figure) {
		if (control != null && !control.isDisposed())
			control.forceFocus();
	}

	/** The focus stays with the control; no figure holds it apart from it. */
	@Override
	public void requestRemoveFocus(IFigure figure) {
	}
}
