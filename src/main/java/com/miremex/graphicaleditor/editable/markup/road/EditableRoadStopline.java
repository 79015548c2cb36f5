/*
 * Edits a stop line on a road through two handle points whose positions come from the lane indices
 * stored on the model, not from stored coordinates. getPrecisePoint turns a lane index into a
 * point along the road's offset normal. setPoint projects a dragged coordinate onto the same
 * normal and rounds it back to a lane index. setPosition copies the lanes from the origin and
 * clamps them to the lane count of the chosen road side. The two points are exposed only while the
 * stop line has no junction.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

public class EditableRoadStopline extends AbstractEditableRoadElement<RoadStopline> implements IPointable {

	public EditableRoadStopline(RoadStopline model) {
		super(model);
	}

	public Point getPoint(int i) {
		return getPrecisePoint(i);
	}

	public PrecisionPoint getPrecisePoint(int i) {
		// Only indices above 1 are rejected; any index other than 0 is read as the left end.
		if(i > 1) {
			throw new IndexOutOfBoundsException();
		}
		if(model.getParent() instanceof Road) {
			Road road = (Road) model.getParent();
			double laneWidth = RoadUtilities.getLaneWidth(road);
			PrecisionPoint preciseResult = new PrecisionPoint();
			int laneCount = model.isOnForwardSide() ? road.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(road);
			// Point 0 follows the right lane and point 1 follows the left lane.
			int lane = (i == 0) ? model.getRightLane() : model.getLeftLane();
			double side = RoadUtilities.getRightDirectionSign(road, model.isOnForwardSide());
			Vector normal = PathPositions.getOffsetVector(road, getOffset());
			// setPoint applies the same negated side sign, so reading and writing a point use one
			// direction and stay inverse to each other.
			PointGeometry.scale(normal, -side);
			// The point starts at (0,0) and moves laneWidth times the lane, capped at the lane
			// count; e.g. width 3.5 and lane 2 of 4 gives 7, while lane 6 is capped to 4 and gives
			// 14.
			PointGeometry.moveAlong(preciseResult, normal, laneWidth * Math.min(laneCount, lane));
			return preciseResult;
		}
		//todo: think what the point should be by default
		return (i == 0) ? new PrecisionPoint(0, -10) : new PrecisionPoint(0, 10);
	}


	public void setPoint(double x, double y, int i) {
		if(i > 1) {
			throw new IndexOutOfBoundsException();
		}
		if(model.getParent() instanceof Road) {
			Road road = (Road) model.getParent();
			double side = RoadUtilities.getRightDirectionSign(road, model.isOnForwardSide());
			Vector normal = PathPositions.getOffsetVector(road, getOffset());
			PointGeometry.scale(normal, -side);
			// Projects the dragged point onto the normal; a negative projection is raised to 0
			// below, so it lands on lane 0.
			double distSquare = normal.getDotProduct(new Vector(x, y));
			// E.g. a projection of 5.0 with lane width 3.5 gives 1.43, which rounds to lane 1.
			int lane = (int) Math.round(Math.max(distSquare, 0) / RoadUtilities.getLaneWidth(road));
			int laneCount = model.isOnForwardSide() ? road.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(road);
			lane = Math.min(lane, laneCount);
			// The right end moves only while it stays below the left lane, and the left end only
			// while it stays above the right lane, so the ends never meet or cross; any other drag
			// is ignored.
			if(i == 0) {
				if(lane < model.getLeftLane()) {
					model.setRightLane(lane);
				}
			} else if(i == 1) {
				if(lane > model.getRightLane()) {
					model.setLeftLane(lane);
				}
			}
		}
	}

	@Override
	public void setPosition(double x, double y) {
		super.setPosition(x, y);
		// With no junction, the lanes are restored from the origin, the left lane is capped at the
		// lane count, and the right lane falls back to 0 when it would reach that count.
		if(model.getJunction() == null) {
			model.setLeftLane(getOrigin().getLeftLane());
			model.setRightLane(getOrigin().getRightLane());
			if(model.getParent() instanceof Road) {
				Road road = (Road) model.getParent();
				int laneCount = model.isOnForwardSide() ? road.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(road);
				if(getOrigin().getLeftLane() > laneCount) {
					model.setLeftLane(laneCount);
				}
				if(getOrigin().getRightLane() >= laneCount) {
					model.setRightLane(0);
				}
			}
		} else {
			// With a junction only the road side is synced back from the origin; the lanes are
			// left as they are.
			if(model.isOnForwardSide() != getOrigin().isOnForwardSide()) {
				model.setOnForwardSide(getOrigin().isOnForwardSide());
			}
		}
	}

	@Override
	public void setOffset(double value) {
		super.setOffset(value);
	}

	public void setPoint(org.eclipse.draw2d.geometry.Point point, int i) {
		setPoint(point.preciseX(), point.preciseY(), i);
	}

	public int getPointsCount() {
		// A junction stop line reports zero points, although getPoints still builds two.
		return (model.getJunction() == null) ? 2 : 0;
	}

	public PointList getPoints() {
		PointList points = new PointList();
		points.addPoint(getPoint(0));
		points.addPoint(getPoint(1));
		return points;
	}

	public void setPoints(PointList pointList) {
		// Accepts only two-point lists and otherwise leaves the model unchanged.
		if(pointList.size() != 2) {
			throw new IllegalArgumentException("Line should have exactly two points");
		}
	}

	public void removePoint(int i) {
		throw new UnsupportedOperationException("Can't remove a point from the line");
	}

	public void addPoint(double x, double y) {
		throw new UnsupportedOperationException("Can't add a point from the line");
	}

	public void addPoint(org.eclipse.draw2d.geometry.Point point) {
		throw new UnsupportedOperationException("Can't add a point from the line");
	}
}
