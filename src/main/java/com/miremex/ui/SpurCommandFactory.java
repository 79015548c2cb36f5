/*
 * Builds commands that move the first or last vertex of a polyline path. Each public method
 * gathers its commands in a HasExtraCommandImpl holder, and all of them go through moveEnd.
 * moveEnd copies the point list, moves one vertex with PathPositions.moveControlPoint and wraps
 * the new list in a property change command. The model is not changed while the commands are
 * built.
 */
package com.miremex.ui;

import com.miremex.objectmodel.commands.HasExtraCommandImpl;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.util.MaterialUtilities;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Commands that keep the ends of paths off the nodes they connect to: an end sits on the node's
 * border (a point node's radius, a conveyor node's connection offset, a junction's part of the
 * road width), or beside a spur's conveyor. The ends are moved with their control points, so
 * straight end segments stay straight.
 */
public final class SpurCommandFactory {

	private SpurCommandFactory() {
	}

	/**
	 * Adds to holder the command that moves the path's start (atStart) or end by offset along the
	 * direction of the path there, into the path for a positive offset, out of it for a negative one.
	 */
	public static void addOffsetCommands(ISegmentModel path, double offset, boolean atStart, IHasExtraCommand holder) {
		List<ShiftedSegment> segments = path.getSegments();
		if (segments.isEmpty() || !(path instanceof IPolylineModel polyline))
			return;
		// Distance 0 is the start and the total length is the end, so the same code serves both
		// ends.
		double length = PathPositions.getLength(segments);
		PrecisionPoint end = new PrecisionPoint();
		PathPositions.pointAt(segments, end, atStart ? 0 : length);
		// At the start, the direction of travel already points into the path. At the end it points
		// out of the path, so it is turned around.
		Vector inward = PathPositions.directionAt(segments, atStart ? 0 : length).getMultiplied(atStart ? 1 : -1);
		moveEnd(polyline, atStart, PointGeometry.moveAlong(end, inward, offset), holder);
	}

	/**
	 * The commands that move the ends of the paths connected to the point node by the change of
	 * its radius to newRadius, so they stay on its border.
	 */
	public static List<ICommand> createRadiusCommands(PointNode node, double newRadius) {
		HasExtraCommandImpl holder = new HasExtraCommandImpl();
		// Example: a radius going from 5 to 8 gives a change of 3, so each connected end moves 3
		// units further into its path. A shrinking radius gives a negative change and moves the
		// ends outward.
		double change = newRadius - node.getRadius();
		for (IConnection c : node.getConnections())
			if (c instanceof ISegmentModel path) {
				// A path whose source and target are both this node gets one command for each end.
				if (c.getSource() == node)
					addOffsetCommands(path, change, true, holder);
				if (c.getTarget() == node)
					addOffsetCommands(path, change, false, holder);
			}
		return holder.getExtraCommands();
	}

	/**
	 * The command that moves the start (atStart) or end of the conveyor to the spur's connection
	 * point beside the spur's conveyor (MaterialUtilities.getConnectionPoint).
	 */
	public static List<ICommand> createSpurCommands(Conveyor conveyor, ConveyorSpur spur, boolean atStart) {
		HasExtraCommandImpl holder = new HasExtraCommandImpl();
		PrecisionPoint point = new PrecisionPoint();
		MaterialUtilities.getConnectionPoint(point, spur, spur, conveyor);
		// The connection point comes in the coordinates that the conveyor's x and y are given in.
		// Subtracting them puts it into the conveyor's own coordinates, which its point list uses.
		point.translate(-conveyor.getX(), -conveyor.getY());
		moveEnd(conveyor, atStart, point, holder);
		return holder.getExtraCommands();
	}

	/** Adds the command that sets the polyline's point list with its first or last vertex at p (own coordinates). */
	private static void moveEnd(IPolylineModel polyline, boolean atStart, PrecisionPoint p, IHasExtraCommand holder) {
		// The copy is changed and handed to the command, so the element's current point list is
		// left alone.
		PointList points = polyline.getPointList().getCopy();
		// Fewer than six entries means fewer than two vertices of three entries each, and then no
		// command is added.
		if (points.size() < 6)
			return;
		// The last vertex is the first entry of the last triple, at size − 3.
		PathPositions.moveControlPoint(atStart ? 0 : points.size() - 3, p, points, true);
		holder.addExtraCommand(PropertyChangeCommandFactory.createCommand((OMAbstractGraphicalElement) polyline, "pointlist changed", points)); //$NON-NLS-1$
	}
}
