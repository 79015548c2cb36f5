/*
 * Reads every shape file of a GIS map and turns each part of each shape into a GIS point, route or
 * region of the map. Each new element gets a create in one compound command, which runs on the
 * workspace command stack. Shapes of other kinds are dropped.
 */
package com.miremex.actions.convert;

import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.ui.ElementCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.action.Action;

/**
 * Converts the shapes of a GIS map's shape files into GIS markup of the map, in one undoable
 * command: points become GIS points, lines GIS routes, polygons GIS regions (a part each).
 */
public class ConvertToMarkupAction extends Action {

	private final GISMap map;

	public ConvertToMarkupAction(GISMap map) {
		super("Convert Shape Files to Markup"); //$NON-NLS-1$
		this.map = map;
	}

	@Override
	public void run() {
		convert();
	}

	/** Converts (see the class comment) and returns the new markup. */
	public List<AbstractModelElement> convert() {
		List<AbstractModelElement> created = new ArrayList<>();
		// The command carries the action's label.
		CompoundCommand command = new CompoundCommand(getText());
		for (GISShapeFile file : map.getShapeFiles()) {
			String name = file.getShapeFileName();
			// Shape files without a file name are skipped.
			if (name == null) {
				continue;
			}
			// A name that cannot be read as given is tried relative to the model's folder; without
			// a model it is used as given.
			if (!new File(name).canRead() && map.getModel() != null) {
				name = new File(map.getModel().getModelFolder(), name).getPath();
			}
			ShapeGISMap.Layer layer = new ShapeGISMap.Layer(name, null, null, null, 0, true);
			// kinds and shapes are parallel lists: kinds.get(s) is the shape type of
			// shapes.get(s).
			List<Integer> kinds = layer.getKinds();
			List<List<double[]>> shapes = layer.getShapes();
			for (int s = 0; s < shapes.size(); s++) {
				// Each part of a multi-part shape becomes its own element.
				for (double[] part : shapes.get(s)) {
					AbstractModelElement element = create(kinds.get(s), part);
					if (element != null) {
						created.add(element);
						command.addCommand(PropertyChangeCommandFactory.createCreateCommand(map, element));
					}
				}
			}
		}
		if (!command.isEmpty()) {
			MiremexWorkspace.getCommandStack().execute(command);
		}
		return created;
	}

	/** The markup of a shape part (lon, lat pairs) of the kind (1 point, 3 line, 5 polygon). */
	private AbstractModelElement create(int kind, double[] lonLat) {
		if (kind == 1) {
			GISPoint point = ElementCreator.createElement(GISPoint.class, map);
			// Only the first pair of a point part is used; pairs are (lon, lat), so [30.5, 50.4]
			// gives latitude 50.4 and longitude 30.5.
			point.setLatitude(lonLat[1]);
			point.setLongitude(lonLat[0]);
			return point;
		}
		// Any other kind gives null, and the caller skips the part.
		if (kind != 3 && kind != 5) {
			return null;
		}
		AbstractPointableGIS element = kind == 3 ? ElementCreator.createElement(GISRoute.class, map)
				: ElementCreator.createElement(GISRegion.class, map);
		PrecisionPointList<?> points = new PrecisionPointList<>();
		// The condition i + 1 < length drops an odd trailing value.
		for (int i = 0; i + 1 < lonLat.length; i += 2) {
			// Stored as (lat, lon) in (x, y), the reverse of the file's order.
			points.addPoint(new PrecisionPoint(lonLat[i + 1], lonLat[i]));
		}
		element.setPointList(points);
		return element;
	}
}
