/*
 * Moves an editable by the drag offset from the position it had when the operation was created.
 * Pointer locations are divided by the handle scale before they reach MoveOperation, and update
 * adds the resulting delta to the recorded start. Each update drops connections, applies the
 * offset, limited to one axis with SHIFT, then reconnects using the exclusion set and validates.
 * The constructor also fills a four-value corner array from the editable's size, centre offset,
 * rotation and position, and sets up validation with the origin excluded. The coordinates message
 * shows latitude and longitude for GIS points and X/Y otherwise.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISPoint;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.EditorStrings;

import java.util.Collections;
import java.util.HashSet;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class GISMoveOperation extends MoveOperation 
{
	protected IEditable editable;
	
	private PrecisionPoint initialPosition2 = new PrecisionPoint();
	private String operationLabel;
	
	public GISMoveOperation(IEditable editable)
	{
		super(editable);
		this.editable = editable;
		if(editable instanceof IPositionable)
		{
			// This is the base for every later delta; without an IPositionable it stays at (0,0).
			initialPosition2 = (PrecisionPoint) ((IPositionable) editable).getPosition();
		}
		// Field initialisers run before this body, so bounds2 is already a four-element array, and
		// writing through bounds fills it.
		double[] bounds = bounds2;
		
		if(editable instanceof IResizable)
		{
			IResizable re = (IResizable) editable;
			double width = re.getWidth();
			double height = re.getHeight();
			// These are two opposite corners, (x,y) then (x,y), of the box around the centre. They
			// are shifted by the centre offset, rotated about the origin and moved to the
			// position; width 10 and height 4 at (100,50) with no offset or rotation give
			// 95,48,105,52.
			bounds[0] = -width/2;
			bounds[1] = -height/2;
			bounds[2] = width/2;
			bounds[3] = height/2;
			Utilities.translatePoints(bounds, re.getCenterDelta()[0], re.getCenterDelta()[1]);
			if(editable instanceof IRotatable)
			{
				Utilities.rotatePoints(bounds, ((IRotatable)editable).getRotation(), 0, 0); 
			}
			Utilities.translatePoints(bounds, initialPosition2.x, initialPosition2.y);
		}
		else
		{
			// Without a size, both corners collapse onto the position.
			bounds[0] = bounds[2] = initialPosition2.x;
			bounds[1] = bounds[3] = initialPosition2.y;
		}
		
		if (editable instanceof IValidateable)
		{
			setValidation(true);
			exclusions = new HashSet<AbstractModelElement>(1, 1.0f);
			exclusions.add(((IValidateable) editable).getOrigin());
		}
		
		
		operationLabel = GraphicalEditorMessages.GIS_MOVE + " " + editable.getModel().getName();
	}

	public String getStatusMessage()
	{
		return GraphicalEditorMessages.GIS_MOVE_STATUS;
	}

	public String getCoordinatesMessage()
	{
		if(editable instanceof EditableGISPoint)
		{
			EditableGISPoint en = (EditableGISPoint) editable;
			String lat = GISUtils.toGISCoordString(en.getModel().getLatitude(), true);
			String lon = GISUtils.toGISCoordString(en.getModel().getLongitude(), false);
			return String.format("%s=%s, %s=%s", EditorStrings.LATITUDE_LABEL, lat, EditorStrings.LONGITUDE_LABEL, lon);
		}
		else if(editable != null)
		{
			IPositionable positionable = (IPositionable) editable;
			return String.format("X=%4.1f, Y=%4.1f", positionable.getX(), positionable.getY());
		}
		else
		{
			//multi
			if(editables != null)
			{
				return GraphicalEditorMessages.MULTIPLE_GIS_MOVE;
			}
			return super.getCoordinatesMessage();
		}
	}

	public void setStartLocation(Point location) 
	{
		// Without a handle the point is passed through unscaled; with one, for example, (300,150)
		// at scale 1.5 becomes (200,100) before the superclass stores it.
		if(getHandle() != null)
		{
			double scale = getHandle().getScale();
			location = new PrecisionPoint(location.x / scale, location.y / scale);
		}
		super.setStartLocation(location);
	}
	
	/**
	 * Sets the current location.
	 *
	 * @param   location  The current location.
	 */
	public void setLocation(Point location) 
	{
		// This uses the same conversion as setStartLocation, so the start point and the current
		// point are always in the same units.
		if(getHandle() != null)
		{
			double scale = getHandle().getScale();
			location = new PrecisionPoint(location.x / scale, location.y / scale);
		}
		super.setLocation(location);
	}
	
	public void update()
	{
		moveSingle();
	}

	private void moveSingle()
	{
		IPositionable model = (IPositionable) editable;

		// Connections are dropped before the move and rebuilt after it with the exclusion set, so
		// links follow the new position.
		if (editable instanceof Connectable)
			((Connectable) editable).drop(Collections.<AbstractModelElement>emptySet());
		Dimension delta = getDelta();
		if (isModifier(SHIFT))
		{
			// SHIFT keeps only the dominant axis: a delta of (7,-3) becomes (7,0), and when the
			// magnitudes are equal the width is zeroed.
			if (Math.abs(delta.preciseWidth()) > Math.abs(delta.preciseHeight()))
				delta.setHeight(0);
			else
				delta.setWidth(0);
		}
		model.setPosition(initialPosition2.preciseX() + delta.preciseWidth(), initialPosition2.preciseY() + delta.preciseHeight());

		if (editable instanceof Connectable)
			((Connectable) editable).connect(exclusions);

		if (isValidation())
			setValid(((IValidateable) editable).validate(exclusions));
	}
	
	public void commit()
	{
		super.commit();
	}
	
	public String getOperationString()
	{
		return operationLabel;
	}
	
	public Point getInitialPosition() 
	{
		return initialPosition2;
	}	
	double[] bounds2 = new double[4];
	
}
