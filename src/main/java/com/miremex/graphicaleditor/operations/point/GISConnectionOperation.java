/*
 * Drags a connection end the way ConnectionOperation does, except that snapping is turned off. For
 * GIS routes the coordinate text shows the dragged end's model point as GIS coordinate strings,
 * with the x value formatted with true and the y value with false. Any other connection uses the
 * inherited message.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRoute;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.util.GISUtils;

import org.eclipse.draw2d.geometry.Point;

public class GISConnectionOperation extends ConnectionOperation {

	public GISConnectionOperation(IEditable connection) {
		super(connection);
	}

	protected boolean doSnap() {
		return false;
	}
	@Override
	public String getCoordinatesMessage() {
		if(connection instanceof EditableGISRoute) {
			EditableGISRoute route = (EditableGISRoute) connection;
			AbstractPointableGIS graphical = (AbstractPointableGIS) route.getModel();
			// Point 0 is used for the source end and the last point for the target end. Both are
			// read from the model's point list.
			int index = (type == 0 ? 0 : route.getPointsCount() - 1);
			Point toolTipPoint = graphical.getPointList().getPoint(index);
			String xString = GISUtils.toGISCoordString(toolTipPoint.preciseX(), true);
			String yString = GISUtils.toGISCoordString(toolTipPoint.preciseY(), false);
			
			return String.format("%s  %s", xString, yString); 
		}
		else return super.getCoordinatesMessage();
	}
}
