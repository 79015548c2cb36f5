/*
 * Edits the points of any Polyline subtype through the model's point list. Reads come straight
 * from the model's list. Each change instead works on a copy, which is edited and then handed back
 * whole through setPointList, so the model always receives complete lists.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/*
 * Adapter for elements based on Polyline 
 */
public class EditablePolyline<T extends Polyline> extends AbstractGroupableEditable<T>
    implements IPointable
{

  /**
   * Changes are reported as position plus a single whole-list property, not per point.
   */
  private final static Set<String> affectedProperties = Utilities.createHashSet("x", "y",
      "pointlist changed");

  public EditablePolyline(T model)
  {
    super(model);
  }

  @Override
  public Point getPoint(int pointIndex)
  {
    return ((Polyline)model).getPointList().getPoint(pointIndex);
  }

  @Override
  public PointList getPoints()
  {
    // Returns a copy, so callers can change it without touching the model; the setters below rely
    // on this.
    return ((Polyline)model).getPointList().getCopy();
  }

  @Override
  public void setPoints(PointList points)
  {
    ((Polyline)model).setPointList(points);
  }

  @Override
  public void setPoint(Point point, int pointIndex)
  {
    PointList points = getPoints(); // copy
    // Edits the copy; the model sees the change only when the whole list is written back.
    points.setPoint(point, pointIndex);
    setPoints(points);
  }

  @Override
  public void setPoint(double x, double y, int pointIndex)
  {
    setPoint(new PrecisionPoint(x, y), pointIndex);
  }

  @Override
  public void addPoint(double x, double y)
  {
    PointList points = getPoints(); // copy
    // The new point is appended after the current last point.
    points.addPoint(new PrecisionPoint(x, y));
    setPoints(points);
  }

  @Override
  public void addPoint(Point point)
  {
    addPoint(point.preciseX(), point.preciseY());
  }

  @Override
  public void insertPoint(Point point, int index)
  {
    PointList points = getPoints(); // copy
    // Points at and after index shift one place later.
    points.insertPoint(point, index);
    setPoints(points);
  }

  @Override
  public void insertPoint(double x, double y, int index)
  {
    insertPoint(new PrecisionPoint(x, y), index);
  }

  @Override
  public void removePoint(int pointIndex)
  {
    PointList points = getPoints(); // copy
    // The remaining points after pointIndex move down one index.
    points.removePoint(pointIndex);
    setPoints(points);
  }

  @Override
  public int getPointsCount()
  {
    return ((Polyline)model).getPointList().size();
  }

  @Override
  public Set<String> getAffectedProperties()
  {
    return affectedProperties;
  }
}
