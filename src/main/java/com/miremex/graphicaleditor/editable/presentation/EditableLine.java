/*
 * Edits a two-point line stored as a start position (x, y) plus an offset (dX, dY) to the end.
 * Points are expressed relative to the start, so point 0 is always (0, 0) and point 1 is the
 * offset. Moving point 0 shifts the start and shrinks the offset by the same amount, which keeps
 * the end fixed. The point count is fixed at two, so adding or removing points throws, and
 * rotation can be read but not set.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableLine extends AbstractGroupableEditable<Line>
    implements IOriginable, IPointable, IRotatable
{

  /**
   * Element reported as the origin; it starts as the wrapped model.
   */
  private Line origin;

  public EditableLine(Line model)
  {
    super(model);
    this.origin = model;
  }

  @Override
  public Point getPoint(int pointIndex)
  {
    return getPrecisePoint(pointIndex);
  }

  public PrecisionPoint getPrecisePoint(int pointIndex)
  {
    if (pointIndex == 0)
    {
      // The first point is the local origin, (0, 0) whatever the line's position.
      return new PrecisionPoint();
    }
    else if (pointIndex == 1)
    {
      return new PrecisionPoint(model.getDX(), model.getDY());
    }
    else
      throw new IndexOutOfBoundsException();
  }

  @Override
  public void setPoint(double x, double y, int pointIndex)
  {
    // For point 0, x/y are a shift relative to the current start, not an absolute position.
    if (pointIndex == 0)
    {
      // cache x/y
      double cacheX = model.getX();
      double cacheY = model.getY();
      double cacheAX = model.getDX();
      double cacheAY = model.getDY();

      // set absolute x/y
      model.setX(cacheX + x);
      model.setY(cacheY + y);

      // set second point, line stay the same on graphical editor
      model.setDX(cacheAX - x);
      // Subtracting the shift keeps the end fixed: start (10, 10), offset (30, 0) and setPoint(5,
      // 2, 0) give start (15, 12) and offset (25, -2), with the end still at (40, 10).
      model.setDY(cacheAY - y);
    }
    else if (pointIndex == 1)
    {
      // Point 1 is already in local coordinates, so it becomes the offset directly and the start
      // is untouched.
      model.setDX(x);
      model.setDY(y);
    }
    else
      throw new IndexOutOfBoundsException();
  }

  @Override
  public void setPoint(Point point, int pointIndex)
  {
    setPoint(point.preciseX(), point.preciseY(), pointIndex);
  }

  @Override
  public int getPointsCount()
  {
    return 2;
  }

  @Override
  public PointList getPoints()
  {
    PointList result = new PointList();
    result.addPoint(getPoint(0));
    result.addPoint(getPoint(1));
    return result;
  }

  @Override
  public void setPoints(PointList points)
  {
    // Both points are read in the line's current local frame using their integer x/y. The first
    // point moves the start, and the offset is recomputed from the pair. For example, (2, 3) and
    // (12, 3) on a start of (10, 10) give start (12, 13) and offset (10, 0).
    if (points.size() != 2)
    {
      throw new IllegalArgumentException("Line should have exactly two points");
    }
    // set absolute x/y
    model.setX(model.getX() + points.getFirstPoint().x);
    model.setY(model.getY() + points.getFirstPoint().y);
    // set second point in local coordinates
    model.setDX(points.getLastPoint().x - points.getFirstPoint().x);
    model.setDY(points.getLastPoint().y - points.getFirstPoint().y);
  }

  @Override
  public void removePoint(int pointIndex)
  {
    throw new UnsupportedOperationException("Can't remove a point from the line");
  }

  @Override
  public void addPoint(double x, double y)
  {
    throw new UnsupportedOperationException("Can't add a point from the line");
  }

  @Override
  public void addPoint(Point point)
  {
    throw new UnsupportedOperationException("Can't add a point from the line");
  }

  @Override
  public float getRotation()
  {
    return super.getRotation();
  }

  /**
   * In this context - rotation is only available query, but not changes.
   */
  @Override
  public void setRotation(float angle)
  {
    // do not implement
  }

  @Override
  public AbstractModelElement getOrigin()
  {
    return origin;
  }

  @Override
  public void setOrigin(AbstractModelElement origin)
  {
    // Casts, so a non-Line origin throws ClassCastException.
    this.origin = (Line)origin;
  }
}
