/*
 * Recomputes a conveyor's first and last vertices from what its source and target are, and keeps
 * the old and new point lists for undo and redo. The list holds three points per vertex: the
 * vertex first, then its two control points. They are relative to the conveyor's X and Y. moveEnd
 * shifts a whole triple by one amount, so the curve keeps its shape near the end.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.util.MaterialUtilities;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Brings a conveyor's end vertices to where its ends are connected (after a node or a connected
 * conveyor moved): to the rim of a node with a radius (its centre for a point node), beside the
 * parent conveyor for a spur, to the position of another connected element. Control points move
 * with their vertex. Undo gives the conveyor its former points.
 */
public class UpdateConveyorCommand implements ICommand {
	private final Conveyor conveyor;
	private PointList oldPoints;
	private PointList newPoints;

	public UpdateConveyorCommand(Conveyor conveyor) {
		this.conveyor = conveyor;
	}

	@Override
	public void execute() {
		// Copies are stored and handed over, so the stored lists and the conveyor's own list are
		// never the same object.
		oldPoints = conveyor.getPointList().getCopy();
		PointList points = conveyor.getPointList().getCopy();
		int n = points.size() / 3;
		// With fewer than two vertices there is no separate start and end vertex, so nothing
		// moves.
		if (n >= 2) {
			moveEnd(points, 0, 1, conveyor.getSource());
			moveEnd(points, n - 1, n - 2, conveyor.getTarget());
		}
		newPoints = points;
		conveyor.setPointList(newPoints.getCopy());
	}

	/** Moves vertex (and its control points) to the connection point of end; next is its neighbour. */
	private void moveEnd(PointList points, int vertex, int next, IConnectable end) {
		// An end that is not a graphical element, null included, leaves the vertex where it is.
		if (!(end instanceof AbstractGraphicalElement node)) {
			return;
		}
		double ox = conveyor.getX(), oy = conveyor.getY();
		PrecisionPoint target = new PrecisionPoint();
		if (end instanceof ConveyorSpur spur) {
			MaterialUtilities.getConnectionPoint(target, spur, spur, conveyor);
		} else {
			// The target lies radius away from the node, on the line towards the neighbouring
			// vertex. Example: node at (100, 100), radius 10, neighbour at absolute (130, 140)
			// gives dx 30, dy 40, length 50, k 0.2 and target (106, 108). With radius 0, or with
			// the neighbour on the node, the target is the node's position.
			double radius = end instanceof AbstractConveyorNode<?> n ? MaterialUtilities.getConnectionOffset(conveyor, n) : 0;
			PrecisionPoint towards = point(points, 3 * next);
			double dx = towards.preciseX() + ox - node.getX(), dy = towards.preciseY() + oy - node.getY();
			double length = Math.hypot(dx, dy);
			double k = length > 0 ? radius / length : 0;
			target.setPreciseLocation(node.getX() + dx * k, node.getY() + dy * k);
		}
		PrecisionPoint current = point(points, 3 * vertex);
		// Target is absolute while the points are relative, so the conveyor's origin is subtracted
		// to get the shift.
		double shiftX = target.preciseX() - ox - current.preciseX(), shiftY = target.preciseY() - oy - current.preciseY();
		for (int k = 0; k < 3; k++) {
			PrecisionPoint p = point(points, 3 * vertex + k);
			p.setPreciseLocation(p.preciseX() + shiftX, p.preciseY() + shiftY);
			points.setPoint(p, 3 * vertex + k);
		}
	}

	private static PrecisionPoint point(PointList points, int index) {
		PrecisionPoint p = new PrecisionPoint();
		points.getPoint(p, index);
		return p;
	}

	@Override
	public void undo() {
		conveyor.setPointList(oldPoints.getCopy());
	}

	@Override
	public void redo() {
		conveyor.setPointList(newPoints.getCopy());
	}

	@Override
	public String getCommandName() {
		return "Update Conveyor";
	}
}
