/*
 * Creates a GIS route when one is dropped onto a GIS map, using the same steps as the region drop.
 * A copy of the new route's default point list is shifted by the drop offset from the map's
 * top-left corner and converted to latitude and longitude with the map's projection. That list is
 * then stored, and the offset becomes the route's position.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.ElementCreator;

import org.eclipse.draw2d.geometry.Point;

public class DroppedGISRoute extends AbstractDroppedGIS<GISRoute> {

	public DroppedGISRoute(DropTool tool) {
		super(tool);
	}

	public DroppedGISRoute(DropTool tool, GISRoute element) {
		super(tool, element);
	}

	@Override
	protected AbstractCreateCommand createCommand(AbstractContainerElement container, Point location, GISMap map) {
		return new AbstractCreateCommand(container, map, location) {

			@Override
			protected AbstractModelElement createElement() {
				return createGISRoute();
			}

			private AbstractModelElement createGISRoute() {
				GISRoute route = (GISRoute) ElementCreator.createElement(GISRoute.class, getContainer());

				// parent is the map given to the command; subtracting its origin turns the viewer
				// location into a map-local offset.
				AbstractGraphicalElement gisMap = (AbstractGraphicalElement) parent;
				double x = location.preciseX() - gisMap.getX();
				double y = location.preciseY() - gisMap.getY();

				// The copy is translated, so a vertex at (0, 0) with offset (50, 30) lands at (50,
				// 30) before conversion.
				PrecisionPointList pts = (PrecisionPointList) route.getPointList().getCopy();
				pts.translate(x, y);
				Utilities.convertToLatLon(pts, GISUtils.createProjection(map));

				route.setPointList(pts);

				// The position is set after the point list, with the same map-local offset used to
				// shift the points.
				route.setX(x);
				route.setY(y);
				return route;
			}
		};
	}

}
