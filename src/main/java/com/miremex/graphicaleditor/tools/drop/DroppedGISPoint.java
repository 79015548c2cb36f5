/*
 * Creates a GIS point when one is dropped onto a GIS map. The returned command builds the point in
 * the command's container and stores its position as an offset from the map's top-left corner. It
 * then derives latitude and longitude from that offset through the map's projection.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.ElementCreator;

import org.eclipse.draw2d.geometry.Point;

public class DroppedGISPoint extends AbstractDroppedGIS<GISPoint> {

	public DroppedGISPoint(DropTool tool) {
		super(tool);
	}

	public DroppedGISPoint(DropTool tool, GISPoint element) {
		super(tool, element);
	}

	@Override
	protected AbstractCreateCommand createCommand(AbstractContainerElement container, Point location, GISMap map) {
		return new AbstractCreateCommand(container, map, location) {

			@Override
			protected AbstractModelElement createElement() {
				return createGISPoint();
			}

			private AbstractModelElement createGISPoint() {
				GISPoint point = (GISPoint) ElementCreator.createElement(GISPoint.class, getContainer());

				// parent is the map handed to the command. Subtracting its origin makes the
				// location map-local, e.g. a drop at (250, 130) on a map at (200, 100) gives (50,
				// 30).
				AbstractGraphicalElement gisMap = (AbstractGraphicalElement) parent;
				double x = location.preciseX() - gisMap.getX();
				double y = location.preciseY() - gisMap.getY();
				double[] xy = {x, y};
				// The conversion overwrites xy in place, so afterwards xy[0] is read as latitude
				// and xy[1] as longitude. x and y still hold the map-local offset for setX and
				// setY.
				Utilities.convertToLatLon(xy, GISUtils.createProjection(map));

				point.setX(x);
				point.setY(y);
				point.setLatitude(xy[0]);
				point.setLongitude(xy[1]);

				return point;
			}
		};
	}

}
