/*
 * Edits and continues an existing path element on a clone of it, using the machinery of
 * PathCreationTool. init builds the editable, makes the original its origin, records property
 * changes, optionally reverses direction, places the continuation point, and creates the operation
 * and the feedback. finish repeats the reversal and replays the recorded changes onto the original
 * through an EditCommand. Reversal is done once in init and once in finish, so the swap of
 * connection source and target cancels out.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.ui.PointListUtils;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class PathModificationTool extends PathCreationTool implements IModificationTool
{
	/**
	 * The element being edited; the tool works on element, a clone, and only finish applies the
	 * recorded changes to this original.
	 */
	private AbstractModelElement original;
	boolean reversed;
		
	public PathModificationTool(Class<? extends AbstractModelElement> elementClass)
	{
		super(elementClass);
	}

	public PathModificationTool(AbstractModelElement original, boolean reversed)
	{
		super(original.getClass());
		this.original = original;
		this.reversed = reversed;
		// Editing happens on a clone so the original stays unchanged until finish.
		this.element = (AbstractModelElement)original.clone();
	}

	@Override
	public void init(boolean startCreation)
	{
		getViewer().setCursor(MireMexCursors.GE_CROSS);
		getViewer().setSelectionEmpty(false);

		AbstractContainerElement container = getViewer().getContainerElement();
		createEditable();
		
		if(editable instanceof IOriginable)
			((IOriginable)editable).setOrigin(original);
	
		command = new PropertyChangeCommand(container, editable.getModel());
		command.startListen();
		IPointable pointable = (IPointable)editable;
		
		if(reversed)
		{			
			// The points are shifted by the editable's position into absolute coordinates and
			// passed through PointListUtils, and the resulting first point becomes the new
			// position.
			PrecisionPointList pl = (PrecisionPointList)pointable.getPoints();
			IPositionable positionable = (IPositionable)editable;
			pl.translate(positionable.getX(), positionable.getY());
			PointList pl1 = PointListUtils.toPointList(pl);
			Point pos = pl1.getFirstPoint();
						
			pointable.setPoints(PointListUtils.toPrecisionPointList(pl1));
			positionable.setPosition(pos);
			
			if(editable.getModel() instanceof IConnection)
			{	
				IConnection conn = (IConnection)editable.getModel();
				IConnectable x = conn.getSource();
				conn.setSource(conn.getTarget());
				conn.setTarget(x);
			}
		}
	
		AbstractGraphicalElement ge = (AbstractGraphicalElement)element;
		PointList pl = pointable.getPoints();
		// The point third from the end is the base for continuing; location is that point offset
		// by the element's position, e.g. position (50,40) and point (10,0) give (60,40).
		Point point = pl.getPoint(pl.size() - 3);
		startLocation.setPreciseLocation(ge.getX(), ge.getY());
		location.setLocation(startLocation);
		location.translate(point);
		// Integer.MAX_VALUE matches no real location, so the first mouse-up always adds a point.
		lastAddedPoint.setLocation(Integer.MAX_VALUE, Integer.MAX_VALUE);
		if(startCreation)
		{
			// With startCreation that point is appended three times.
			pointable.addPoint(point);
			pointable.addPoint(point);
			pointable.addPoint(point);
		}
		
		createOperation();
		// The operation is told that the start is already placed and is credited with two
		// mouse-ups before any input arrives.
		operation.setStartLocationSet(true);
		operation.incMouseUps();
		operation.incMouseUps();
		
		createFeedback();
	}
	
	@Override
	protected void finish()
	{
		// The same transformation as in init runs again, and the second swap restores the
		// connection's original source and target.
		if(reversed)
		{
			IPointable pointable = (IPointable)editable;
			IPositionable positionable = (IPositionable)editable;
			PrecisionPointList pprl = (PrecisionPointList)PointListUtils.toPointList(pointable.getPoints());
			pprl.translate(positionable.getX(), positionable.getY());
			Point pos = pprl.getFirstPoint();
			
			pointable.setPoints((PrecisionPointList)PointListUtils.toPrecisionPointList(pprl));
			positionable.setPosition(pos);
			
			if(editable.getModel() instanceof IConnection)
			{	
				IConnection conn = (IConnection)editable.getModel();
				IConnectable x = conn.getSource();
				conn.setSource(conn.getTarget());
				conn.setTarget(x);
			}
		}

		command.stopListen();
		// Pointing the command at the original makes the EditCommand apply the recorded changes to
		// it rather than to the clone.
		command.setElement(original);

		if(isValid())
		{
			AbstractContainerElement container = getViewer().getContainerElement();
			EditCommand edit = new EditCommand(container, command, null);

			createAdditionalCommands(edit, original);
			
			edit.executeInStack("Create " + element.getObjectTypeName());
			getViewer().setCursor(MireMexCursors.GE_NORMAL);
			getToolManager().setDefaultTool();
			getViewer().setSelectionToElement(original, true);
			getViewer().repaint(false);
		}
		else
		{
			getViewer().setSelectionEmpty(true);
			getToolManager().setDefaultTool();
		}
	}
}
