/*
 * Reads and writes the vertices of polyline elements for the Python side as flat (x, y, z) arrays
 * in the container's coordinates. Both operations resolve the Python element through the shared
 * Wrapper and accept only elements that are both polylines and graphical. getPoints adds the
 * element's own x and y to each stored point, and setPoints subtracts them, so values read can be
 * written back unchanged. Writes run synchronously on the GUI thread as a property change command.
 */
package com.miremex.python;

import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * The points of polyline elements (paths, walls, roads, conveyors, nodes, ...) for the Python
 * side, as flat (x, y, z) triples in the coordinates of the element's container. Changes run on
 * the UI thread through the command stack (undoable), as property changes do.
 */
public class PolylineManager {
	private final Wrapper wrapper;

	public PolylineManager(Wrapper wrapper) {
		this.wrapper = wrapper;
	}

	@PythonAPI
	public Double[] getPoints(PythonOMElementWrapper element) {
		// Element at (100, 50) with a stored point (10, 0) gives the triple 110, 50, 0;
		// two-dimensional points get z 0.
		OMAbstractGraphicalElement e = polyline(element);
		var points = ((IPolylineModel) e).getPointList();
		Double[] result = new Double[points.size() * 3];
		int i = 0;
		for (OMPoint p : points) {
			result[i++] = e.getX() + p.preciseX();
			result[i++] = e.getY() + p.preciseY();
			result[i++] = p instanceof OMPoint3D p3 ? p3.getZ() : 0.0;
		}
		return result;
	}

	/** Sets the points; the element keeps its x, y, so they are stored relative to it. */
	@PythonAPI
	public void setPoints(PythonOMElementWrapper element, Double[] points) {
		OMAbstractGraphicalElement e = polyline(element);
		PointList3D list = new PointList3D();
		// Reads whole triples only; one or two trailing values that do not complete a triple are
		// ignored.
		for (int i = 0; i + 2 < points.length; i += 3) {
			// Stored relative to the element's unchanged x and y, the inverse of getPoints.
			list.addPoint(points[i] - e.getX(), points[i + 1] - e.getY());
			list.setZ(list.size() - 1, points[i + 2]);
		}
		// Blocks until the GUI thread has executed the command; going through the command stack
		// makes the change undoable.
		InternalPythonAPIUtilsEx.syncExecInGUIThread(() -> MiremexWorkspace.getCommandStack()
				.execute(PropertyChangeCommandFactory.createCommand(e, "pointlist changed", list)));
	}

	private OMAbstractGraphicalElement polyline(PythonOMElementWrapper element) {
		var e = wrapper.unwrapElementWithRefresh(element);
		// Both checks are needed: the point list comes from IPolylineModel, while the offset comes
		// from the graphical element.
		if (!(e instanceof IPolylineModel) || !(e instanceof OMAbstractGraphicalElement g)) {
			throw new UnsupportedOperationException("Not a polyline: '%s'".formatted(InternalPythonAPIUtils.formatName(e)));
		}
		return g;
	}
}
