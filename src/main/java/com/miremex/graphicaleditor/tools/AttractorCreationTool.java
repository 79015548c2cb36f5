/*
 * Lets the user place attractors on the attractable elements of an active object class, rotate
 * them by dragging, and commit them in one undoable step. Activation builds a hit-test place for
 * each attractable element and display feedbacks for its existing attractors. Each left press
 * snaps the point. It does nothing if an attractor already sits there, adds a pending attractor if
 * the point falls inside an element, and otherwise finishes. Pending attractors live only in
 * feedbacks and maps until finish turns them into a compound create command. The other exits are a
 * double click, Escape and focus loss; deactivate removes all feedback and clears the maps.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.edit.PlacesHelper;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.places.AttractorPlace;
import com.miremex.graphicaleditor.operations.CreateOperation;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementNames;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class AttractorCreationTool extends AbstractCreationTool {
	
	/**
	 * Set on a left press and cleared on every mouse up; mouseMove rotates and draws the tangent
	 * only while it is set.
	 */
	private boolean dragging = false;
	
	/** Cursor of the viewer */
	private Cursor cursor;
	/**
	 * Maps each attractable element to its place figure, which mouseDown hit-tests in view
	 * coordinates and zoomChanged rescales.
	 */
	private Map<AbstractGraphicalElement, AbstractFeedback> elementFeedbacks = new HashMap<AbstractGraphicalElement, AbstractFeedback>();
	/**
	 * Holds feedbacks for both existing attractors and pending ones, so the proximity check in
	 * mouseDown sees all of them.
	 */
	private LinkedHashMap<Attractor, AbstractFeedback> attractorFeedbacks = new LinkedHashMap<Attractor, AbstractFeedback>();
	/**
	 * Holds only pending attractors and their target elements, in insertion order, so the last
	 * entry is always the most recently placed attractor.
	 */
	private LinkedHashMap<Attractor, AbstractGraphicalElement> attractorElements = new LinkedHashMap<Attractor, AbstractGraphicalElement>();
	private PrecisionPoint startPoint = new PrecisionPoint();
	private PrecisionPoint endPoint = new PrecisionPoint();
	private PanningTool panningTool;
	/**
	 * Zoom at activation, refreshed by zoomChanged; it converts model points to view points for
	 * hit tests and scales new feedbacks.
	 */
	private double zoomScale;
	private PlacesHelper placesHelper;
	private DraggingTangentFigure tangentFigure;
	
	/**
	 * This constructor does not create panningTool, which the right-button and mouse-move paths
	 * use on platforms where the context menu opens on release.
	 */
	public AttractorCreationTool() {
		super();
	}

	/**
	 * The class argument is not stored or used.
	 */
	public AttractorCreationTool(Class<? extends AbstractModelElement> objectClass) {
		super();
		panningTool = new PanningTool(this);		  
	}	
	
	//////////////////////////////////////////////////////////////////////
	// ITool
	
	public void activate(ToolManager toolManager) {		
		super.activate(toolManager);
		// Key bindings stay off while the tool is active and are turned back on in deactivate.
		ActionUtilities.setKeyBindigsEnabled(false);
		getViewer().setCursor(MireMexCursors.GE_CROSS);
		placesHelper = new PlacesHelper() {				
			// creates places for each attractable element of the container
			public void createPlaces(List<IFigure> targets) {
				
				// Places are made only for an active object class container; for any other
				// container no place exists, so every left press that misses an attractor
				// finishes.
				AbstractContainerElement containerElement = getViewer().getContainerElement();
				if (containerElement instanceof ActiveObjectClass) {
					for (IAttractable element : ToolUtilities.getAttractableElements((ActiveObjectClass)containerElement)) {
						AttractorPlace place = new AttractorPlace(element);
						place.setScale(getViewer().getZoomManager().getZoom());
						place.getBounds(); // force updating the bounds
						targets.add(place);
						elementFeedbacks.put((AbstractGraphicalElement) element, place);
						// Existing attractors get feedback with a null operation, so they are only
						// displayed.
						for (Attractor a : (Collection<Attractor>) (Collection) element.getAttractors()) {
							AbstractFeedback feedback = (AbstractFeedback) FeedbackFactory.createFeedback(EditableFactory
									.createEditable(a));
							feedback.setOperation(null, true);
							attractorFeedbacks.put(a, feedback);
						}
					}
				}
			}	
		};
		placesHelper.setViewer(getViewer());
		placesHelper.activate();
		
		this.zoomScale = getViewer().getZoomManager().getZoom();		
		// GE_NORMAL is only stored here; updateCursor then applies getCursor(), which is always
		// the cross.
		setCursorIfChanged(MireMexCursors.GE_NORMAL);
		
		IFigure feedbackLayer = getViewer().getFeedbackLayer();
		for (AbstractFeedback f : attractorFeedbacks.values()) {
			f.setScale(zoomScale);
			feedbackLayer.add(f);
		}
		tangentFigure = new DraggingTangentFigure();
		feedbackLayer.add(tangentFigure);
		
		getViewer().repaint(true);
	}
	
	public boolean mouseDown(MouseEvent me) {
		// press right button for panning
		if (me.button == 3) {
			// On other platforms a right press does nothing here.
			if (CONTEXT_MENU_TYPE) {
				panningTool.rememberPanStart(me);
			}
		} else if (me.button == 1) {
			// start dragging
			dragging = true;			    
			startPoint.x = me.x;
			startPoint.y = me.y;
			// Converts view pixels to model units (absolute position divided by zoom); snapping is
			// skipped while Alt is held.
			translateEventToModel(startPoint);
			if (!isModifier(me, ALT)) {				
				getViewer().getSnapManager().snap(startPoint);
			}
						
			boolean addAttractor = true;
			
			// don't create attractor if there is already one around
			PrecisionPoint p = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
			for (Attractor a : attractorFeedbacks.keySet()) {
				p.setPreciseLocation(a.getX(), a.getY());
				AbstractGraphicalElement aElement = null;
				// Attractor coordinates are relative to their element. An attractor at (5,3) in an
				// element at (100,40) lies at (105,43). A click snapped there is at distance 0,
				// below 0.1, so nothing is added and the tool does not finish.
				if (a.getParent() instanceof AbstractGraphicalElement) { // attractor is a child of element
					aElement = (AbstractGraphicalElement)a.getParent();
				} else {
					aElement = attractorElements.get(a); // attractor is added but not to model
				}
				if (aElement != null) {					
					p.translate(aElement.getX(), aElement.getY());
				}
				if (p.getDistance(startPoint) < 0.1) {
					addAttractor = false;
					break;
				}
			}
			
			// add attractor if no attractor around mouse click position
			if (addAttractor) {
				// Places are hit-tested in view coordinates: at zoom 2 the model point (105,43)
				// becomes (210,86).
				Point point = startPoint.getScaled(zoomScale);
				for (AbstractGraphicalElement element: elementFeedbacks.keySet()) {
					if (elementFeedbacks.get(element).containsPoint(point)) {
						Attractor attractor = (Attractor) ElementCreator.createElement(Attractor.class, getViewer()
								.getContainerElement());
						// Stored relative to the element: a click at (105,43) in an element at
						// (100,40) gives (5,3). The parent is set, but the attractor is not added
						// to the model yet.
						attractor.setX(startPoint.preciseX() - element.getX());
						attractor.setY(startPoint.preciseY() - element.getY());
						attractor.setParent(element);
						AbstractFeedback feedback = (AbstractFeedback) FeedbackFactory.createFeedback(EditableFactory
								.createEditable(attractor));
						feedback.setScale(zoomScale);
						feedback.setOperation(CreateOperation.class, false);
						getViewer().getFeedbackLayer().add(feedback);
						
						// storing attractor, not putting it into model yet
						attractorFeedbacks.put(attractor, feedback);
						attractorElements.put(attractor, element);
						addAttractor = false;
						break;
					}
				}
				// The press missed every existing attractor and every element, which ends the
				// placement session.
				if (addAttractor) {
					finish();
				}
			}						
		}
		
		// The superclass records the context menu location.
		return super.mouseDown(me);
	}
	
	public boolean mouseDoubleClick(MouseEvent e) {
		finish();
		return super.mouseDoubleClick(e);
	}
	
	public boolean mouseUp(MouseEvent event) {
		dragging = false;
		// Setting both ends to the same point makes paintFigure draw nothing.
		tangentFigure.setPoints(endPoint, endPoint);
		getViewer().getFeedbackLayer().repaint();
		return super.mouseUp(event);
	}
	
	public boolean mouseMove(MouseEvent event) {
		if (CONTEXT_MENU_TYPE) {
			// activating pan if necessary
			if (panningTool.beginPanIfDragged(event)) {
				return true;
			}		
		}
		
		// process coordinates	
		endPoint.setLocation(event.x, event.y);
    	translateEventToModel(endPoint);    	
    	    	
    	if (dragging) {   	 
			final double zoom = getViewer().getZoomManager().getZoom();
			
	    	Vector v = new Vector(startPoint, endPoint);
	    	double angle = PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, v);
	    	double distance = startPoint.getDistance(endPoint);
	    	
			//obey the snap guides
	    	float snappedAngle = getViewer().getSnapManager().getSnappedAngle((float)angle, distance * zoom);			
	    	
	    	// Rotates the most recently placed pending attractor, whichever press created it.
	    	Attractor a = getLastAttractor();
	    	if (a != null) {
				a.setRotation(snappedAngle);
			}
	    	
	    	double rad = Math.toRadians(snappedAngle);
	    	// Moves the end point onto the snapped direction at the same distance. For example,
	    	// start (0,0) and end (10,1) give a distance of about 10.05; if snapped to 0 degrees,
	    	// the end becomes (10.05,0).
	    	endPoint.setPreciseX(startPoint.preciseX() + distance * Math.cos(rad)); 
	    	endPoint.setPreciseY(startPoint.preciseY() + distance * Math.sin(rad));
	    			
	    	// The tangent figure lives on the feedback layer, so model points are scaled to view
	    	// pixels.
	    	tangentFigure.setPoints(startPoint.getScaled(zoom), endPoint.getScaled(zoom));
			setCoordinatesStatus(String.format(GraphicalEditorMessages.rotationAngleStatus, snappedAngle));
			
			getViewer().getFeedbackLayer().repaint();
    	} else {
    		setCoordinatesStatus("");
    	}    
		return super.mouseMove(event);
	}	
	
	public void finish() {
		// With nothing pending, no command is created.
		if (attractorElements.isEmpty()) {
			// there is not attractors
			// set selection tool
			getToolManager().setDefaultTool();
			return;
		}
		
		// creating attractors and elements map
		final LinkedHashSet<AbstractGraphicalElement> elements = new LinkedHashSet<AbstractGraphicalElement>(attractorElements.values());
		final LinkedHashSet<Attractor> attractorSet = new LinkedHashSet<Attractor>(attractorElements.keySet());
		// Names are made unique for the whole batch within the container before any command is
		// built.
		ObjModelUtils.setUniqueNames(attractorSet, ElementNames.attractor, getViewer()
				.getContainerElement());
		
		final CompoundCommand command = new CompoundCommand(GraphicalEditorMessages.createAttractors);
		// One create command per pending attractor, in placement order. Each targets the
		// attractor's element and uses the attractor's relative position.
		for (final Attractor a : attractorElements.keySet()) {
			final AbstractModelElement element = attractorElements.get(a);
			command.addCommand(new AbstractCreateCommand(getViewer().getContainerElement(), (IContainer) element,
					new PrecisionPoint(a.getX(), a.getY())) {
				protected AbstractModelElement createElement() {
					return a;
				}
			});
		}
				
		// Executing also runs redoEpilogue, so the new attractors end up selected; undo reselects
		// their elements instead.
		AbstractProxyCommand pcommand = new AbstractProxyCommand(getViewer().getContainerElement(), command) {
			
			public void execute() {
				super.execute();
				redoEpilogue();
			}
			
			protected void redoEpilogue() {
				getOpenedEditor().getViewer().setSelectionToElements((Set) attractorSet, true);				
			}
			
			protected void undoEpilogue() {
				getOpenedEditor().getViewer().setSelectionToElements((Set) elements, true);				
			}
		};
		// Switches tools before the command runs.
		getToolManager().setDefaultTool();
		MiremexWorkspace.getCommandStack().execute(pcommand);
	}	
	
	public void deactivate() {
		placesHelper.deactivate();
		ActionUtilities.setKeyBindigsEnabled(true);
		IFigure feedbackLayer = getViewer().getFeedbackLayer();
		for (AbstractFeedback f : attractorFeedbacks.values()) {
			feedbackLayer.remove(f);
		}
		feedbackLayer.remove(tangentFigure);
		getViewer().repaint(true);
		elementFeedbacks.clear();
		attractorFeedbacks.clear();
		attractorElements.clear();
		getViewer().setCursor(MireMexCursors.GE_NORMAL);
		super.deactivate();
	}
	
	 public boolean keyDown(KeyEvent e) {
		 // 27 is the Escape character.
		 if (e.character == 27) {
			 // escape, esc
			 getToolManager().setDefaultTool();
		 }
		 
		 // Removes only the last pending attractor and its feedback; existing attractors are never
		 // in attractorElements, so they cannot be removed here.
		 if (e.character == SWT.DEL || e.character == SWT.BS
		    	  || (e.keyCode == 'z' && (e.stateMask & CTRL) != 0)) { // delete last placed attractor
			 if (!attractorElements.isEmpty()) {
				 Attractor removed = getLastAttractor();
				 AbstractFeedback feedback = attractorFeedbacks.get(removed);
				 attractorFeedbacks.remove(removed);
				 attractorElements.remove(removed);
				 getViewer().getFeedbackLayer().remove(feedback);
			 }
		 }
		return super.keyDown(e);
	}
	
	private Attractor getLastAttractor() {
		Set<Attractor> keys = attractorElements.keySet();
		if (keys.isEmpty()) {
			return null;
		}
		// Copies the keys to an array to reach the last insertion.
		return keys.toArray(new Attractor[0])[keys.size()-1];
	}
	
	private void setCursorIfChanged(Cursor cursor) {
		if (this.cursor != cursor) {
			this.cursor = cursor;
			updateCursor();
		}
	}
	
	public Cursor getCursor() {
		return MireMexCursors.GE_CROSS;
	}
	
	/**
	 * Returns true so the event counts as handled.
	 */
	public boolean focusLost(FocusEvent fe) {
		// force tool switch
		getToolManager().setDefaultTool();
		return true;
	}
	
	 /**
	  * Element places are rescaled too, so the hit tests in mouseDown stay consistent with the new
	  * zoom.
	  */
	 public boolean zoomChanged(double zoom) {
		 zoomScale = zoom;
		 for (AbstractFeedback f : attractorFeedbacks.values()) {
			 f.setScale(zoomScale);
		 }
		 for (AbstractFeedback f : elementFeedbacks.values()) {
			 f.setScale(zoomScale);
		 }
		 return super.zoomChanged(zoom);
	 }	

	/**
	 * The factory is ignored.
	 */
	public void setElementFactory(ElementFactory factory) {
	}
	
	///////////////////////////////////////////////////////////////
	// Inner classes
	
	public class DraggingTangentFigure extends Figure {

		Point startPoint = new Point();
		Point endPoint = new Point();
		
		/**
		 * Three pixels drawn, three skipped.
		 */
		private int[] dashPattern = { 3, 3 };
		
		/**
		 * Bounds enclose the segment, with +1 so a horizontal or vertical line still has extent,
		 * then grow by 15 on every side. For example, (10,20)-(40,25) gives (10,20,31,6), which
		 * becomes (-5,5,61,36).
		 */
		public void setPoints(Point p1, Point p2) {
			startPoint.setLocation(p1);
			endPoint.setLocation(p2);
			// 15 - offset for 100 % details
			bounds.x = Math.min(startPoint.x, endPoint.x);
			bounds.y = Math.min(startPoint.y, endPoint.y);
			bounds.width = Math.abs(startPoint.x - endPoint.x) + 1;
			bounds.height = Math.abs(startPoint.y - endPoint.y) + 1;
			bounds.expand(15, 15);
		}
		
		protected void paintFigure(Graphics graphics) {
			// Ends that coincide draw nothing, including the collapsed state set on mouse up.
			if (startPoint.getDistance(endPoint) > 0.1) {
				graphics.setForegroundColor(ColorConstants.blue);
				graphics.setBackgroundColor(ColorConstants.white);
				graphics.setLineStyle(SWT.LINE_CUSTOM);
				graphics.setLineDash(dashPattern);
				graphics.drawLine(startPoint, endPoint);			
			}
		}	
	}

}
