/*
 * Merges two polyline paths whose ends meet into remain and removes inPath. setInitialValues
 * records remain's points and its affected end, inPath's ends and container, and builds the merged
 * vertex list in container coordinates before converting it back relative to remain. execute
 * recomputes this from the current state and applies it, redo applies the stored result again, and
 * undo restores what was recorded. Each vertex is six numbers: position, incoming control point
 * and outgoing control point.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Joins a path (inPath) to an end of another path (remain) that one of its ends touches: remain
 * takes inPath's points on that side (and the connection of inPath's far end), and inPath is
 * removed from its container. Point lists hold three entries per vertex (vertex, incoming and
 * outgoing control point), relative to the element's position.
 *
 * @param <T> the kind of path that remains
 */
public class MergePathCommand<T extends AbstractGraphicalElement & IPolylineModel & IConnection & ISegmentModel>
		implements ICommand {
	/** The path merged into remain and then removed (subclasses may set it in setInitialValues). */
	protected AbstractGraphicalElement inPath;
	/**
	 * The path that is extended and kept.
	 */
	protected final T remain;
	/** True if inPath's source end touches remain, false if its target end does. */
	private final boolean inPathSourceTouches;
	/** True if the touched end is remain's last point, false if it is its first. */
	private final boolean atRemainEnd;

	/**
	 * Copy of remain's points before the merge, restored by undo.
	 */
	private PointList oldPoints;
	private PointList newPoints;
	/**
	 * Connection at the extended end of remain; it is replaced by newEnd, the far end of inPath.
	 */
	private IConnectable oldEnd;
	private IConnectable newEnd;
	private IConnectable inSource;
	private IConnectable inTarget;
	private IContainer inParent;
	/**
	 * inPath's next sibling in its container, so undo reinserts it at the same place.
	 */
	private com.miremex.objectmodel.elements.AbstractModelElement inFollowing;

	public MergePathCommand(AbstractGraphicalElement inPath, T remain, boolean inPathSourceTouches, boolean atRemainEnd) {
		this.inPath = inPath;
		this.remain = remain;
		this.inPathSourceTouches = inPathSourceTouches;
		this.atRemainEnd = atRemainEnd;
	}

	/** Works out the merged path from the current state of both paths. */
	protected void setInitialValues() {
		oldPoints = remain.getPointList().getCopy();
		oldEnd = atRemainEnd ? remain.getTarget() : remain.getSource();
		IConnection in = (IConnection) inPath;
		inSource = in.getSource();
		inTarget = in.getTarget();
		// The far end of inPath is the one that does not touch remain.
		newEnd = inPathSourceTouches ? inTarget : inSource;
		// inPath's parent must be an IContainer, or the cast throws.
		inParent = (IContainer) inPath.getParent();

		List<double[]> rest = vertices(remain.getPointList(), remain.getX(), remain.getY());
		List<double[]> added = vertices(((IPolylineModel) inPath).getPointList(), inPath.getX(), inPath.getY());
		// orient the added vertices so that the touching one is next to remain
		boolean touchingFirst = inPathSourceTouches;
		// The touching vertex must come first in added when remain grows at its end, and last when
		// it grows at its start. inPath's source is its first vertex, so the list is reversed when
		// these differ: a touching source with remain growing at its start is reversed, leaving
		// the source vertex last, next to remain's first.
		if (touchingFirst != atRemainEnd) {
			added = reversed(added);
		}
		List<double[]> merged = new ArrayList<>();
		if (atRemainEnd) {
			merged.addAll(rest);
			// The joint keeps remain's position and incoming control point but takes inPath's
			// outgoing control point, because the path now continues into inPath's vertices.
			double[] joint = merged.remove(merged.size() - 1);
			double[] first = added.get(0);
			merged.add(new double[] { joint[0], joint[1], joint[2], joint[3], first[4], first[5] });
			// inPath's touching vertex is not kept as a separate vertex; it is merged into the
			// joint.
			merged.addAll(added.subList(1, added.size()));
		} else {
			merged.addAll(added.subList(0, added.size() - 1));
			double[] last = added.get(added.size() - 1);
			double[] joint = rest.get(0);
			// At remain's start the joint keeps remain's position and outgoing control point and
			// takes its incoming control point from inPath's last vertex.
			merged.add(new double[] { joint[0], joint[1], last[2], last[3], joint[4], joint[5] });
			merged.addAll(rest.subList(1, rest.size()));
		}
		PrecisionPointList<?> points = new PrecisionPointList<>();
		for (double[] v : merged) {
			for (int k = 0; k < 6; k += 2) {
				// Back to remain-relative coordinates by subtracting remain's position from every
				// point; each vertex is written as position, incoming, outgoing.
				points.addPoint(v[k] - remain.getX(), v[k + 1] - remain.getY());
			}
		}
		newPoints = points;
	}

	/** The vertices (x, y, in x, in y, out x, out y) in container coordinates. */
	private static List<double[]> vertices(PrecisionPointList<?> points, double dx, double dy) {
		List<double[]> result = new ArrayList<>();
		PrecisionPoint p = new PrecisionPoint();
		// i + 2 < size keeps only complete triples: 7 points give 2 vertices, and the seventh
		// point is ignored.
		for (int i = 0; i + 2 < points.size(); i += 3) {
			double[] v = new double[6];
			for (int k = 0; k < 3; k++) {
				points.getPoint(p, i + k);
				v[2 * k] = p.preciseX() + dx;
				v[2 * k + 1] = p.preciseY() + dy;
			}
			result.add(v);
		}
		return result;
	}

	/** The vertices in reverse order, each with its control points swapped. */
	private static List<double[]> reversed(List<double[]> vertices) {
		List<double[]> result = new ArrayList<>();
		for (int i = vertices.size() - 1; i >= 0; i--) {
			double[] v = vertices.get(i);
			// Swapping the control points keeps the curve's shape when its direction flips: the
			// old outgoing point becomes the incoming one.
			result.add(new double[] { v[0], v[1], v[4], v[5], v[2], v[3] });
		}
		return result;
	}

	@Override
	public void execute() {
		// Recomputed on every execute, so the merge reflects the paths as they are when it runs.
		setInitialValues();
		apply();
	}

	private void apply() {
		// inPath is taken out before its ends are cleared; undo reverses these steps in the
		// opposite order.
		inFollowing = Containment.remove(inParent, inPath);
		// the removed path lets go of both ends
		((IConnection) inPath).setSource(null);
		((IConnection) inPath).setTarget(null);
		// A copy is set, so the stored newPoints stays unchanged for redo.
		remain.setPointList(newPoints.getCopy());
		setEnd(newEnd);
	}

	@Override
	public void undo() {
		// Restores remain's end and points first, then puts inPath back and reconnects its
		// original ends.
		setEnd(oldEnd);
		remain.setPointList(oldPoints.getCopy());
		Containment.putBack(inParent, inPath, inFollowing);
		((IConnection) inPath).setSource(inSource);
		((IConnection) inPath).setTarget(inTarget);
	}

	@Override
	public void redo() {
		apply();
	}

	private void setEnd(IConnectable end) {
		// Target when remain grows at its last point, source when it grows at its first.
		if (atRemainEnd) {
			remain.setTarget(end);
		} else {
			remain.setSource(end);
		}
	}

	@Override
	public String getCommandName() {
		return "Merge Paths";
	}
}
