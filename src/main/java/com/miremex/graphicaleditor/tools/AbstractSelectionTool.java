/*
 * Runs a modal selection mode over the viewer. Activation disables key bindings, reads the zoom
 * and moves every current feedback-layer figure into a hidden list. It then lets subclasses add
 * feedbacks via createFeedbacks, registers the disabler and hides the handle layer; deactivation
 * undoes each step. A left click returns to the default tool and calls finish, and a right click
 * may start panning. Escape or focus loss also return to the default tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.IDisabler;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public abstract class AbstractSelectionTool extends AbstractTool {
	
	protected Cursor cursor;
	protected PanningTool panningTool = new PanningTool(this);
	protected double zoom;
	protected Map<Integer, AbstractFeedback> feedbacks = new HashMap<Integer, AbstractFeedback>();
	protected PrecisionPoint point = new PrecisionPoint();
	private List<IFigure> hiddenFigures = new ArrayList<IFigure>();
	protected AbstractGraphicalElement element;
	// everything except the tool's own element is disabled
	protected IDisabler disabler  = candidate -> candidate != element;
	
	public AbstractSelectionTool() {
	}	
	
	public AbstractSelectionTool(AbstractGraphicalElement element) {
		this.element = element;
	}

	protected void setCursor(Cursor cursor) {
		// Compares by identity, so updateCursor runs only when a different cursor is set.
		if (this.cursor != cursor) {
			this.cursor = cursor;
			updateCursor();
		}
	}
	
	@Override
	public Cursor getCursor() {
		return this.cursor;
	}	
	
	public void finish() {		
	}
	
	protected void createFeedbacks() {		
	}

	protected void exit() {
		// Does nothing once the tool is inactive, so a repeated call is ignored.
		if (isActivated()) getToolManager().setDefaultTool();
	}

	@Override
	public boolean mouseDown(MouseEvent me) {		
		if (me.button == 3) {
			if (CONTEXT_MENU_TYPE) {
				this.panningTool.rememberPanStart(me);
			} 
		} else if (me.button == 1) {
			if (isActivated()) {
				getToolManager().setDefaultTool();
			}
			finish();
		}
		return super.mouseDown(me);
	}

	@Override
	public boolean zoomChanged(final double zoom) {
		// Existing feedbacks are rescaled at once; the stored zoom serves feedbacks made later.
		this.zoom = zoom;
		for (AbstractFeedback fb : feedbacks.values()) {
			fb.setScale(zoom);
		}
		return super.zoomChanged(zoom);
	}
	
	@Override
	public boolean keyDown(KeyEvent keyEvent) {
		if (keyEvent.character == SWT.ESC) {
			this.getToolManager().setDefaultTool();
		}
		return super.keyDown(keyEvent);
	}
	
	@Override
	public boolean focusLost(FocusEvent e) {
		this.getToolManager().setDefaultTool();
		return true;
	}
	
	@Override
	public void deactivate() {	
		ActionUtilities.setKeyBindigsEnabled(true);
		IFigure feedbackLayer = getViewer().getFeedbackLayer();
		for (AbstractFeedback fb : feedbacks.values()) {
			feedbackLayer.remove(fb);
		}
		for (IFigure f : hiddenFigures) {
			// Figures already back on the layer are not added a second time.
			if (!feedbackLayer.getChildren().contains(f)) {
				feedbackLayer.add(f);
			}
		}
		this.feedbacks.clear();
		getViewer().getFigureManager().removeDisabler(disabler);
		getViewer().repaint(true);
		getViewer().showDimLayer(false);
		getViewer().getHandleLayer().setVisible(true);
		super.deactivate();
	}
	
	@Override
	public void activate(ToolManager toolManager) {
		ActionUtilities.setKeyBindigsEnabled(false);
		super.activate(toolManager);
		// Zoom is read before createFeedbacks so new feedbacks can take the current scale.
		this.zoom = getViewer().getZoomManager().getZoom();
		this.setCursor(MireMexCursors.GE_NORMAL);
		IFigure feedbackLayer = getViewer().getFeedbackLayer();
		// Copying the children first lets the loop remove them from the layer without changing the
		// list it iterates.
		this.hiddenFigures.addAll(feedbackLayer.getChildren());
		for (IFigure f : hiddenFigures) {
			if (feedbackLayer.getChildren().contains(f)) {
				feedbackLayer.remove(f);
			}
		}
		// Subclass feedbacks are created after the layer is emptied, so only they remain visible
		// while the tool is active.
		this.createFeedbacks();		
		getViewer().getFigureManager().addDisabler(disabler);
		getViewer().repaint(true);
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().setVisible(false);
	}
	
	protected void updatePoint(MouseEvent me) {
		this.point.x = me.x;
		this.point.y = me.y;
		translateEventToModel(point);
	}

}
