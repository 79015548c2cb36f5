/*
 * Builds a new line-like model element point by point from mouse input on the editor viewer. The
 * first left press calls start, which creates the element and its editable, a
 * PropertyChangeCommand that records property edits, a create operation and a feedback figure on
 * the "Feedback Layer". After that, moves and presses pass the snapped model location to the
 * operation. Single-segment editables finish on the first mouse-up, while polylines gain a point
 * on each mouse-up and end on a double-click or Enter. finish turns the result into an undoable
 * create command, and right-button drags are handed to a PanningTool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.markup.ped.AbstractDifferenceEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableLine;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.operations.ConnectionCreateOperation;
import com.miremex.graphicaleditor.operations.PointableCreateOperation;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.GraphicalEditorMessages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class LineCreationTool extends AbstractCreationTool
{
	/**
	 * Passed to the factory or ElementCreator in start and to CreateCommand in finish; snap also
	 * uses it to decide whether snapping applies.
	 */
	protected Class<? extends AbstractModelElement> elementClass;
	protected AbstractModelElement element;
	/**
	 * A non-null editable marks a creation in progress: mouseDown starts one only while it is
	 * null, and mouseMove, mouseUp and Enter act only once it is set.
	 */
	protected IEditable editable;
	protected IFeedback feedback;
	protected PropertyChangeCommand command;
	protected PointableCreateOperation operation;
	/**
	 * Current pointer position in model coordinates, after zoom translation and snapping; it is
	 * handed to the operation through setLocation.
	 */
	protected PrecisionPoint location = new PrecisionPoint();
	/**
	 * Model position of the first press; for a GISRegion, start replaces it with the map's
	 * position.
	 */
	protected PrecisionPoint startLocation = new PrecisionPoint();
	/**
	 * Location of the last added polyline point, so a repeated mouse-up at the same spot adds no
	 * duplicate; keyDown sets it to Integer.MAX_VALUE so the next mouse-up always adds.
	 */
	protected PrecisionPoint lastAddedPoint = new PrecisionPoint();
	protected ElementFactory factory;
	protected PanningTool panningTool;
	/**
	 * Values are written onto the new element right after the property command starts listening,
	 * so they are recorded with it.
	 */
	protected Map<String, Object> setupProperties;
	
	public LineCreationTool(Class<? extends AbstractModelElement> elementClass)
	{
		this.elementClass = elementClass;
		// The panning sub-tool gets this tool as its parent so it can hand control back when
		// panning ends.
		panningTool = new PanningTool(this);
	}
	
	@Override
	public void setElementFactory(ElementFactory factory)
	{
		this.factory = factory;
	}
	
	@Override
	public void activate(ToolManager toolManager)
	{
		super.activate(toolManager);
		// Key bindings stay off for the whole life of the tool and deactivate turns them back on;
		// keyDown handles Escape, Delete, Backspace, Ctrl+Z and Enter itself.
		ActionUtilities.setKeyBindigsEnabled(false);
	}

	@Override
	public void deactivate()
	{
		ActionUtilities.setKeyBindigsEnabled(true);
		// Removes a feedback figure that is still shown, for example when Escape leaves the tool
		// before finish.
		if(feedback != null)
		{
			getViewer().getLayer("Feedback Layer").remove(feedback);
			feedback = null;
		}
		super.deactivate();
	}

	/**
	 * Returns false after switching to the default tool in three cases: the container rejects the
	 * element, a GIS element under an ActiveObjectClass has no map at the start point, or no
	 * editable can be made; in each of them editable stays null.
	 */
	protected boolean start()
	{
		AbstractContainerElement container = getViewer().getContainerElement();
		if(factory != null)
			element = (AbstractModelElement)factory.create(elementClass, container);
		else
			element = ElementCreator.create(elementClass, container);
		// The element is built before this check so acceptAsChild judges the actual instance.
		if(!container.acceptAsChild(element))
		{
			getToolManager().setDefaultTool();
			return false;
		}

		getViewer().setSelectionEmpty(false);
		
		// Flows get a listener that bends a three-point list through its midpoint; finish removes
		// it.
		if(element instanceof Flow)
			element.addPropertyChangeListener(pointListener);
							
		if(element instanceof AbstractPointableGIS && container instanceof ActiveObjectClass)
		{	
			// GIS elements are placed under the map found at the start location instead of
			// directly in the container.
			GISMap map = ToolUtilities.findGISMap((ActiveObjectClass)container, startLocation);
			
			if(map != null)
				element.setParent(map);
			else
			{
				getToolManager().setDefaultTool();
				return false;
			}
		}

		editable = (EditableFactory.createEditable(element));
		if(editable instanceof IOriginable)
		{
			AbstractModelElement origin = ((IOriginable)editable).getOrigin();
			// An origin without a parent is attached to the container so it has a place in the
			// model tree.
			if(origin.getParent() == null)
				origin.setParent(container);
		}
		
		if(editable == null)
		{
			getToolManager().setDefaultTool();
			return false;
		}
		
		// Recording starts before setupProperties are applied, so those values become part of the
		// command that CreateCommand uses in finish.
		command = new PropertyChangeCommand(container, editable.getModel());
		command.startListen();
		
		if (setupProperties != null) {
			for (Map.Entry<String, Object> e : setupProperties.entrySet()) {
				command.getElement().setPropertyValue(e.getKey(), e.getValue());
			}			
		}
		
		snap(startLocation);
		((IPointable)editable).setPoints(new PointList(new int[4]));
		
		if(editable instanceof Connection)
			operation = new ConnectionCreateOperation(editable);
		else
			operation = new PointableCreateOperation(editable);

		// A GISRegion stores point 0 relative to its map, and the operation's start location
		// becomes the map position with the start already marked as set.
		if(element instanceof GISRegion)
		{
			GISMap map = ((AbstractPointableGIS)element).getGISMap();
			
			PrecisionPoint location = new PrecisionPoint(startLocation);
			Utilities.convertToRelative(location, map);
			
			((IPointable)editable).setPoint(location, 0);
			
			startLocation.setPreciseLocation(map.getX(), map.getY());
			
			operation.setStartLocationSet(true);
		}
		
		operation.setStartLocation(startLocation);
		operation.setLocation(location);
		operation.update();
		
		// The feedback is scaled to the current zoom, and zoomChanged keeps it in step afterwards.
		double zoom = getViewer().getZoomManager().getZoom();		
		
		feedback = FeedbackFactory.createFeedback(editable);
        getViewer().getLayer("Feedback Layer").add(feedback);
        ((AbstractFeedback)feedback).setScale(zoom);
		feedback.setOperation(operation.getClass(), false);
		getViewer().getLayer("Feedback Layer").repaint();
		getViewer().setCursor(getCursor());
		
		lastAddedPoint.setLocation(location);

		return true;
	}

	private PropertyChangeListener pointListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if(evt.getSource() == element && "pointlist changed".equals(evt.getPropertyName()))
			{
				PointList pl = (PointList)evt.getNewValue();
				// Once a flow's list has three points, the middle one moves to the integer
				// midpoint of the first and last, e.g. (0,0) and (10,5) give (5,2) because
				// division truncates.
				if(pl.size() == 3)
					pl.setPoint(new Point((pl.getFirstPoint().x + pl.getLastPoint().x) / 2, (pl.getFirstPoint().y + pl.getLastPoint().y) / 2), 1);
			}
		}
	};

	protected void snap(PrecisionPoint location)
	{
		// Snapping is skipped for every GIS element class, both for the start point and during
		// moves.
		if(!AbstractPointableGIS.class.isAssignableFrom(elementClass))
			getViewer().getSnapManager().snap(location);
	}
	
	/**
	 * Called after each move, press and point removal, so the operation and the feedback always
	 * reflect the latest location.
	 */
	protected void update()
	{
		operation.setLocation(location);
		operation.update();
		getViewer().getLayer("Feedback Layer").repaint();
	}
	
	/**
	 * Detaches the flow listener, normalizes the editable, stops recording and clears the
	 * command's element before any create command runs, then either commits and selects the result
	 * or discards it; both paths end in a tool switch.
	 */
	protected void finish()
	{	
		if(element instanceof Flow)
			element.removePropertyChangeListener(pointListener);
		
		if(editable instanceof INormalizable)
			((INormalizable)editable).normalize(null);
		
		command.stopListen();
		command.setElement(null);
		getViewer().setCursor(MireMexCursors.GE_NORMAL);
		
		// A PolygonNode needs at least three points, and isValid rejects two identical points or a
		// failed operation check.
		if(elementAccepted() && isValid())
		{
			AbstractModelElement result = null;
			if(element instanceof AbstractPointableGIS)
			{
				// GIS elements already exist under their map, so an anonymous create command
				// returns this very instance, with the map as the target container.
				new AbstractCreateCommand(getViewer().getContainerElement(), (IContainer)element.getParent(), new PrecisionPoint())				
				{
					@Override
					protected AbstractModelElement createElement()
					{
						return LineCreationTool.this.element;
					}	
				}.executeInStack("" + GraphicalEditorMessages.commandNamePrefix + element.getObjectTypeName());
				
				result = element;
			}
			else
			{
				// Other elements are recreated by CreateCommand from elementClass and the recorded
				// property changes, so the result is a new instance rather than element.
				CreateCommand create = new CreateCommand(getViewer().getContainerElement(), elementClass, command);
				if(factory != null)
					create.setElementFactory(factory);
				create.executeInStack("" + GraphicalEditorMessages.commandNamePrefix + element.getObjectTypeName());
				
				result = create.getCreatedInstance();
			}
			
			getViewer().setSelectionToElement(result, true);
							
			// A shown label leads straight into label editing, but only while this tool is still
			// active.
			if(result instanceof AbstractGraphicalElement && ((AbstractGraphicalElement)result).isShowLabel() && isActivated())
				getToolManager().setActiveTool(new LabelEditTool((AbstractGraphicalElement)result, false));
			else
			{
				getViewer().notifySelectionListeners();
				getToolManager().setDefaultTool();
			}
		}
		else
		{
			getViewer().setSelectionEmpty(true);
			getToolManager().setDefaultTool();
		}
	}

	/**
	 * Validation counts only when isValidation is true; a two-point list with equal points is
	 * always rejected.
	 */
	protected boolean isValid()
	{
		boolean isDegenerate = false;
		if(editable instanceof IPointable)
		{
			PointList pl = ((IPointable)editable).getPoints();
			if(pl.size() == 2)
				isDegenerate = pl.getPoint(0).equals(pl.getPoint(1));
		}
		
		boolean isValid = !operation.isValidation() || operation.isValid();
		return !isDegenerate && isValid;
	}	
	
	protected boolean elementAccepted()
	{
		if(element instanceof PolygonNode)
			return ((PolygonNode)element).getPointList().size() > 2;
		return true;
	}
	
	@Override
	public boolean mouseMove(MouseEvent me)
	{
		// A right-button drag past the panning threshold switches to the PanningTool and consumes
		// the event, but only when CONTEXT_MENU_TYPE is set.
		if(CONTEXT_MENU_TYPE && panningTool.beginPanIfDragged(me))
			return true;
		
		if(isActivated() && editable != null)
		{
			location.setLocation(me.x, me.y);
			translateEventToModel(location);
			snap(location);
			update();
			
			// The feedback is marked as wrong while the operation's check fails.
			if(operation.isValidation())
				((AbstractFeedback)feedback).setOperationIsWrong(!operation.isValid());
		}
		return super.mouseMove(me);
	}
	
	@Override
	public boolean mouseDown(MouseEvent me)
	{
		// The right button never creates points; it only records a pan anchor.
		if(me.button == 3)
		{
			if(CONTEXT_MENU_TYPE)
				panningTool.rememberPanStart(me);
		}
		else
		{		
			if(isActivated())
			{
				location.setLocation(me.x, me.y);
				translateEventToModel(location);
				snap(location);

				// The first press starts creation at that point; later presses only refresh the
				// preview, because points are added on mouse-up.
				if(editable == null)
				{
					startLocation.setLocation(location);
					lastAddedPoint.setLocation(startLocation);
					start();
				}
				else
					update();
				getViewer().getLayer("Feedback Layer").repaint();
				return true;
			}
		}
		return super.mouseDown(me);
	}
	
	@Override
	public boolean mouseUp(MouseEvent me)
	{
		if(isActivated() && editable != null)
		{
			location.setLocation(me.x, me.y);
			translateEventToModel(location);
			snap(location);
			boolean singleSegment = editable instanceof EditableLine || editable instanceof AbstractDifferenceEditable;
			if(singleSegment)
			{
				// A click without a drag gives the single segment a second point at (80,60), so
				// isValid does not discard it as degenerate.
				if(location.equals(startLocation))
					((IPointable)editable).setPoint(80.0, 60.0, 1);
				finish();
			}
			else
			{
				// Press and release at one spot add the point once; a second release there adds
				// nothing until the pointer moves.
				if(!location.equals(lastAddedPoint))
				{
					operation.addPolylinePoint();
					lastAddedPoint.setLocation(location);
				}

				update();
			}
		}
		return super.mouseUp(me);
	}
	
	@Override
	public boolean mouseDoubleClick(MouseEvent me)
	{
		// Removing double point
		try
		{
			// Operations that cannot remove points throw UnsupportedOperationException, which is
			// ignored so that commit and finish still run.
			operation.removePolylinePoint();
			update();
		}
		catch(UnsupportedOperationException uoe){}

		operation.commit();

		finish();
		return true;
	}

    @Override
    public boolean keyDown(KeyEvent e)
    {
        if (e.character == '\u001B') // escape
        {
            // Escape abandons the creation; switching to the default tool lets deactivate remove
            // the feedback.
            getToolManager().setDefaultTool();
            return true;
        }

        // Delete, Backspace, or z with the CTRL state bit drop the last polyline point; resetting
        // lastAddedPoint lets the next mouse-up add a point even at the same place.
        if (operation != null && (e.character == '\u007F' || e.character == '\b' || (e.keyCode == 'z' && (e.stateMask & CTRL) != 0)))
        {
            operation.removePolylinePoint();
            operation.update();
            lastAddedPoint.setLocation(Integer.MAX_VALUE, Integer.MAX_VALUE);
            getViewer().getLayer("Feedback Layer").repaint();
        }

        // Enter finishes only a creation that has already started.
        if (e.character == '\r' && editable != null)
        {
            finish();
        }
        return super.keyDown(e);
    }
	
	@Override
	public Cursor getCursor()
	{
		return MireMexCursors.GE_CROSS;
	}
	
	@Override
	public boolean focusLost(FocusEvent fe)
	{
		// Losing focus rolls back the pending operation before leaving the tool.
		if(operation != null)
			operation.rollback();
		getToolManager().setDefaultTool();
		return true;
	}
	
	@Override
	public boolean zoomChanged(double newZoom)
	{
		if(feedback != null)
		{
			 ((AbstractFeedback)feedback).setScale(newZoom);
			 getViewer().getLayer("Feedback Layer").repaint();
		}		
		return super.zoomChanged(newZoom);
	}
}
