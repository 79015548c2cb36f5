package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ToolManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Abstract implementation of tool interface.
 */
public abstract class AbstractTool implements IDroppableTool, ITool {
		
	// to detect whether tool was activated
	private transient boolean activated;

	/** <code>true</code> if context menu is shown on mouse release. Otherwise context menu is shown on mouse press */
	protected final static boolean CONTEXT_MENU_TYPE = 
			"win32".equals(Platform.getWS()) || "wpf".equals(Platform.getWS());

	/** On Windows usually Ctrl */
	protected static final int CTRL = SWT.MOD1;
	/** usually Shift */
	protected static final int SHIFT = SWT.MOD2;
	/** usually Alt */
	protected static final int ALT = SWT.MOD3;
	
	/**
	 * Returns true if passed mouse event has passed modifier
	 */
	protected boolean isModifier(MouseEvent e, int modifier) {
		// Any overlap counts, so a combined mask such as CTRL | SHIFT matches when either key is
		// held.
		if ((e.stateMask & modifier) != 0) {
			return true;
		}
		return false;
	}
	
	/** Manager of this tool */
	private ToolManager toolManager;
	
	/** Last point where mouse was locating */
	private PrecisionPoint lastPoint = new PrecisionPoint();
		
	public ToolManager getToolManager() {
		return toolManager;
	}

	public void activate(ToolManager toolManager) {
	    activated = true;
	    this.toolManager = toolManager;
	}

	public void deactivate() {
	    activated = false;
	}

	
	/**
	 * Should return true if this tool will receive all mouse, key and focus events after activation
	 */
	public boolean isCatchAll() {
		// Every default handler below returns this value, so events are reported as unconsumed
		// unless a subclass catches all.
		return false;
	}
	
	/**
	 * Checks whether we activated this tool
	 */
	public boolean isActivated() {
		return activated;
	}
	
	public ITool getParent() {
		return null;
	}
	
	public boolean focusGained(FocusEvent e) {
		return isCatchAll();
	}

	public boolean focusLost(FocusEvent e) {
		return isCatchAll();
	}

	public boolean keyDown(KeyEvent e) {
		return isCatchAll();
	}

	public boolean keyTraversed(TraverseEvent e) {
		return isCatchAll();
	}

	public boolean keyUp(KeyEvent e) {
		return isCatchAll();
	}

	public boolean mouseDoubleClick(MouseEvent e) {
		return isCatchAll();
	}

	public boolean mouseDown(MouseEvent e) {
		// The context location is captured on the same event that opens the menu: on press here,
		// on release in mouseUp.
		if (!CONTEXT_MENU_TYPE) {
			lastPoint.setLocation(e.x, e.y);
			translateEventToModel(lastPoint);
		}
		return isCatchAll();
	}
	
	public boolean mouseHover(MouseEvent e) {
		return isCatchAll();
	}
	
	public boolean mouseMove(MouseEvent e) {
		return isCatchAll();
	}
	
	public boolean mouseUp(MouseEvent e) {
		if (CONTEXT_MENU_TYPE) {
			lastPoint.setLocation(e.x, e.y);
			translateEventToModel(lastPoint);
		}
		return isCatchAll();
	}

	public boolean mouseWheelScrolled(Event event) {
		// The wheel is always processed, whatever isCatchAll() returns.
		performMouseWheel(event);
		return isCatchAll();
	}

	
	public boolean mouseEntered(MouseEvent me) {
		return isCatchAll();
	}

	public boolean mouseExited(MouseEvent me) {
		return isCatchAll();
	}

	public boolean zoomChanged(double zoom) {
		return isCatchAll();
	}

	/**
	 * Updates the cursor in case the tool is currently in a state in which
	 * cursor should be changed.
	 * <P>
	 * Subclasses may override to change the cursor of the current state.
	 * 
	 */
	protected void updateCursor() {
		// toolManager is only assigned in activate(), so this guard also prevents a null manager
		// before the first activation. After deactivate() the manager is kept, but the cursor is
		// no longer touched.
		if (activated) {
			getToolManager().getViewer().setCursor(getCursor());
		}
	}

	/**
	 * Setts new coordinates status string
	 */	
	protected void setCoordinatesStatus(String text) {
		if (activated) {
			getToolManager().getViewer().setStatusMessage(text, "com.miremex.actions.status.coordinates");
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	// Coordinates recalculations

	/**
	 * Translates point coordinates from view to model.
	 */
	public void translateEventToModel(PrecisionPoint p) {
		// Order matters: scroll is removed first, in viewer pixels, and then the zoom. For
		// example, absolute (200, 100) at zoom 2 gives model (100, 50).
		translateEventToAbsolute(p);
		// takes into account current viewer's zoom
		double zoom = getToolManager().getViewer().getZoomManager().getZoom();
		// At zoom 1 the division is skipped.
		if (zoom != 1) {					
			p.setPreciseX(p.preciseX() / zoom);
			p.setPreciseY(p.preciseY() / zoom);
		}
	}

	/**
     * Actually point coordinates translating is done in viewer.
	 */
	protected void translateEventToAbsolute(Point p) {
		getToolManager().getViewer().translateToAbsolute(p);
	}

	/**
	 * For internal tool.
	 */
	public FigureCanvasViewer getViewer() {
		return getToolManager().getViewer();
	}
	
	///////////////////////////////////////////////////////////////
	// DnD
	
	public boolean dragEnter(DropTargetEvent event) {
		return isCatchAll();
	}

	public boolean dragLeave(DropTargetEvent event) {
		return isCatchAll();
	}

	public boolean dragOperationChanged(DropTargetEvent event) {
		return isCatchAll();
	}

	public boolean dragOver(DropTargetEvent event) {
		return isCatchAll();
	}

	public boolean drop(DropTargetEvent event) {
		return isCatchAll();
	}

	public boolean dropAccept(DropTargetEvent event) {
		return isCatchAll();
	}

	public Point getContextLocation() {
		// Returns the field itself, in model coordinates, so the next press or release overwrites
		// what callers hold.
		return lastPoint;
	}	
	
	//////////////////////////////////////////////////////////////
	// Mouse wheel
	
	protected void performMouseWheel(Event event) {
		// Ctrl+wheel zooms around the cursor. The cursor point is divided by the old zoom and
		// multiplied by the new one, and the view shifts by the difference. For example, absolute
		// (100, 50) going from zoom 1 to 2 becomes (200, 100), so the view moves by (100, 50).
		// Point is integer, so fractions are lost.
		if ((event.stateMask & AbstractTool.CTRL) > 0) {
			Point position = new Point(event.x, event.y);
			getViewer().translateToAbsolute(position);
			Point rescaledPosition = position.getCopy();
			rescaledPosition.scale(1 / getViewer().getZoomManager().getZoom());
			Point location = getViewer().getFigureCanvas().getViewport().getViewLocation();
			if (event.count > 0) {
				getViewer().getZoomManager().zoomIn();				
			} else {
				getViewer().getZoomManager().zoomOut();
			}			
			rescaledPosition.scale(getViewer().getZoomManager().getZoom());
			location.translate(rescaledPosition.x - position.x, rescaledPosition.y - position.y);
			getViewer().getFigureCanvas().getViewport().setViewLocation(location.x, location.y);

			
		} else if ((event.stateMask & AbstractTool.SHIFT) > 0) {
			final int PAN_SPEED = 15;
			Point location = getViewer().getFigureCanvas().getViewport().getViewLocation();
			// This pans horizontally by 15 pixels per wheel step, against the sign of count. For
			// example, count 3 moves the view 45 pixels left.
			location.translate(-event.count * PAN_SPEED, 0);
			getViewer().getFigureCanvas().getViewport().setViewLocation(location.x, location.y);
		}
	}
}
