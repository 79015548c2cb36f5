/*
 * Edits a link stored as a start position (x, y) plus a direction vector, shown as a fixed
 * two-point line. The first point is always (0,0) relative to the start, and the second is the
 * direction. Moving the first point shifts the start while keeping the far end in place, and
 * points cannot be added or removed. drop snaps unselected ends onto their connectables before the
 * inherited drop runs.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.Link;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableLink extends EditableConnection<Link> {

	public EditableLink(Link model) {
		super(model);
	}

	/**
	 * The distance is stored in the model's height.
	 */
	public void setDistance(double d) {
		model.setHeight(d);
	}

	public double getDistance() {
		return model.getHeight();
	}

	@Override
	public Point getPoint(int index) {
		// Point 0 is the link's own start, so it is always returned as (0,0); any index other than
		// 0 or 1 throws.
		if (index == 0) {
			return new Point();
		} else if (index == 1) {
			Point p = model.getDirection();
			return new Point(p.x, p.y);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setPoint(double x, double y, int index) {
		if (index == 0) {
			// x and y act as offsets: the start moves by them and the direction shrinks by the
			// same amount, so the end stays put; for example, start (100,100) and direction (50,0)
			// with setPoint(10,5,0) give start (110,105) and direction (40,-5), with the end still
			// at (150,100).
			model.setX(model.getX() + x);
			model.setY(model.getY() + y);

			Point p = model.getDirection();
			p.x -= x;
			p.y -= y;
			model.setDirection(p);
		} else if (index == 1) {
			// Point 1 becomes the new direction, relative to the start.
			Point direction = model.getDirection();
			direction.setLocation(new PrecisionPoint(x, y));
			model.setDirection(direction);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setPoint(Point point, int index) {
		setPoint(point.x, point.y, index);
	}

	@Override
	public int getPointsCount() {
		return 2;
	}

	@Override
	public PointList getPoints() {
		PointList list = new PointList();
		list.addPoint(getPoint(0));
		list.addPoint(getPoint(1));
		return list;
	}

	@Override
	public void setPoints(PointList list) {
		if (list.size() != 2)
			throw new IllegalArgumentException("Line should have exactly two points");
		// Example: points (10,0) and (60,20) move the start by (10,0) and set the direction to
		// (50,20).
		model.setX(model.getX() + list.getFirstPoint().x);
		model.setY(model.getY() + list.getFirstPoint().y);
		model.setDirection(new PrecisionPoint(
				list.getLastPoint().x - list.getFirstPoint().x,
				list.getLastPoint().y - list.getFirstPoint().y));
	}

	@Override
	public void removePoint(int index) {
		throw new UnsupportedOperationException("Can't remove a point from the line");
	}

	@Override
	public void addPoint(double x, double y) {
		throw new UnsupportedOperationException("Can't add a point from the line");
	}

	@Override
	public void addPoint(Point point) {
		throw new UnsupportedOperationException("Can't add a point from the line");
	}

	@Override
	public void normalize(IEditable oldEidtable) {
		// unnecessary
	}

	@Override
	public void drop(Set<AbstractModelElement> selectedElements) {
		// The source end is handled first: the start moves to the source's connectable point and
		// the direction is kept, so the target end moves with it unless the target branch below
		// recomputes the direction from the new start.
		if (getSource() != null && !selectedElements.contains(model.getSource()) && getSource() instanceof AbstractGraphicalElement) {
			Point aocLoc = new Point();
			ConnectionHelper.findConnectablePoint(getSource(), aocLoc);
			setX(aocLoc.preciseX());
			setY(aocLoc.preciseY());
		}
		if (getTarget() != null && !selectedElements.contains(model.getTarget()) && getTarget() instanceof AbstractGraphicalElement) {
			Point aocLoc = new Point();
			ConnectionHelper.findConnectablePoint(getTarget(), aocLoc);
			
			model.setDirection(new PrecisionPoint(aocLoc.preciseX() - getX(), aocLoc.preciseY() - getY()));
		}
		super.drop(selectedElements);
	}

	@Override
	public boolean validate(Set<AbstractModelElement> connectable) {
		// Connection must be valid and the link must have a non-zero length
		return   ConnectionHelper.validateConnection(model.getSource(), model.getTarget(), getModel())
		      && (model.getDirection().x != 0 || model.getDirection().y != 0);
	}
}
