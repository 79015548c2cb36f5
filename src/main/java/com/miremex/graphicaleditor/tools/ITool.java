/*
 * Defines the lifecycle and the input callbacks of an editor tool. A tool is activated with its
 * manager, receives focus, key, mouse, wheel and zoom callbacks while it is active, and is then
 * deactivated. Each callback returns whether the event was consumed; false passes the event on to
 * the parent tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.ToolManager;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Event;

/**
 * A tool of the graphical editor. The ToolManager keeps a chain of tools linked by
 * {@link #getParent()}; events go from the active tool up the chain until a tool answers true
 * (consumed).
 */
public interface ITool {

	void activate(ToolManager toolManager);

	/** The manager that activated the tool (null before the first activation). */
	ToolManager getToolManager();

	void deactivate();

	boolean isActivated();

	/** The tool below this one in the chain (taking back the events this one leaves), or null. */
	ITool getParent();

	Cursor getCursor();

	boolean focusGained(FocusEvent e);

	boolean focusLost(FocusEvent e);

	boolean keyDown(KeyEvent e);

	boolean keyTraversed(TraverseEvent e);

	boolean keyUp(KeyEvent e);

	boolean mouseDoubleClick(MouseEvent e);

	boolean mouseDown(MouseEvent e);

	boolean mouseHover(MouseEvent e);

	boolean mouseMove(MouseEvent e);

	boolean mouseUp(MouseEvent e);

	boolean mouseWheelScrolled(Event event);

	boolean mouseEntered(MouseEvent e);

	boolean mouseExited(MouseEvent e);

	/**
	 * Zoom changes travel the chain like input events and carry the new zoom factor.
	 */
	boolean zoomChanged(double zoom);
}
