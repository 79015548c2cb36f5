/*
 * Creates a GIS region when one is dropped onto a GIS map. The command's element factory makes a
 * fresh region and shifts a copy of its default outline by the drop offset from the map origin. It
 * converts that copy's points to latitude and longitude using the map's projection, then stores
 * the converted list and the offset as the region's position.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.ElementCreator;

import org.eclipse.draw2d.geometry.Point;

public class DroppedGISRegion extends AbstractDroppedGIS<GISRegion> {

	public DroppedGISRegion(DropTool tool) {
		super(tool);
	}

	public DroppedGISRegion(DropTool tool, GISRegion element) {
		super(tool, element);
	}

	@Override
	protected AbstractCreateCommand createCommand(AbstractContainerElement container, Point location, GISMap map) {
		return new AbstractCreateCommand(container, map, location) {

			@Override
			protected AbstractModelElement createElement() {
				return createGISRegion();
			}

			private AbstractModelElement createGISRegion() {
				GISRegion region = (GISRegion) ElementCreator.createElement(GISRegion.class, getContainer());

				// parent is the map passed to the command; its origin is subtracted to get the
				// map-local drop offset.
				AbstractGraphicalElement gisMap = (AbstractGraphicalElement) parent;
				double x = location.preciseX() - gisMap.getX();
				double y = location.preciseY() - gisMap.getY();

				// The outline is copied rather than changed in place; the cast assumes the copy is
				// a PrecisionPointList.
				PrecisionPointList pts = (PrecisionPointList) region.getPointList().getCopy();
				// Each vertex is shifted by the offset, e.g. a vertex at (10, 0) with offset (50,
				// 30) becomes (60, 30), before projection.
				pts.translate(x, y);

				// calculate latitude-longitude
				Utilities.convertToLatLon(pts, GISUtils.createProjection(map));

				region.setPointList(pts);
				region.setX(x);
				region.setY(y);

				return region;
			}

		};
	}

}
