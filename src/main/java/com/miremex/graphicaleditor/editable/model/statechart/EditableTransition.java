/*
 * Adapts a state-chart Transition for editing. The element keeps an absolute position (x, y)
 * through the base class, and the model stores its polyline as points relative to that position,
 * with the first point as the source end and the last as the target end. Changing an end converts
 * it to relative coordinates and asks StateChartHelper for a connectable under the location; when
 * one is found, the end is snapped onto it, aiming from the neighbouring point. normalize re-snaps
 * connected ends and shifts the position so the first point becomes (0, 0). Most methods share the
 * scratch points tempPoint and tempPoint2, so their contents last only until the next call.
 */
package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableTransition extends AbstractStateChartEditable<Transition> implements
    INormalizable, IPointable, EditableStateConnection {

  /**
   * Property names returned by getAffectedProperties; every caller is handed this same static set.
   */
  private final static Set<String> affectedPropertyNames =
      Utilities.createHashSet(new String[]{"x", "y", "pointlist changed"});

  public EditableTransition(Transition model) {
    super(model);
  }

  /**
   * Scratch point overwritten by setPoint, insertPoint, the end setters, normalize and the connect
   * methods, so it carries no state from one call to the next.
   */
  protected PrecisionPoint tempPoint = new PrecisionPoint();
  /**
   * Second scratch point, holding the neighbouring point that sets the approach direction in
   * normalize and the connect methods.
   */
  protected PrecisionPoint tempPoint2 = new PrecisionPoint();

  @Override
  public void setX(double x) {
    setPosition(x, getY());
  }

  @Override
  public void setY(double y) {
    setPosition(getX(), y);
  }

  @Override
  public void setPosition(double x, double y) {
    // Only the element's origin moves and the relative point list is left as it is, so the whole
    // polyline shifts with it; setX and setY both route through here.
    super.setX(x);
    super.setY(y);
  }

  @Override
  public Point getPoint(int index) {
    // The point is relative to the element position; draw2d PointList.getPoint(int) builds a new
    // Point, so callers may change it without touching the model.
    return model.getPointList().getPoint(index);
  }

  @Override
  public PointList getPoints() {
    // A copy, so a caller's edits reach the model only when the list is handed back through
    // setPoints.
    return model.getPointList().getCopy();
  }

  @Override
  public void setPoints(PointList pointList) {
    model.setPointList(pointList);
  }

  @Override
  public void setPoint(Point point, int index) {
    // End points are not written directly: index 0 and the last index are made absolute and passed
    // to the end setters, which may connect them and snap them onto a connectable, while a middle
    // index is written into a copied list. Example: with the element at (100, 50), point (5, 3)
    // for index 0 becomes (105, 53) for setSourcePoint, which subtracts the position again.
    if (index == 0) {
      // Copied first so the caller's point, which may be tempPoint, is not shifted before the end
      // setters reuse tempPoint.
      Point absolutePoint = point.getCopy();
      absolutePoint.translate(new PrecisionPoint(getX(), getY()));
      setSourcePoint(absolutePoint);
    } else if (index == getPointsCount() - 1) {
      Point absolutePoint = point.getCopy();
      absolutePoint.translate(new PrecisionPoint(getX(), getY()));
      setTargetPoint(absolutePoint);
    } else {
      PointList pointList = getPoints();
      pointList.setPoint(point, index);
      setPoints(pointList);
    }
  }

  /**
   * Sets point at given index to given coordinates.
   *
   * @param x     - new x
   * @param y     - new y
   * @param index - point index
   */
  @Override
  public void setPoint(double x, double y, int index) {
    // Goes through the tempPoint scratch; setPoint either copies it or writes its values into a
    // list before tempPoint is reused.
    tempPoint.setPreciseX(x);
    tempPoint.setPreciseY(y);
    setPoint(tempPoint, index);
  }

  /**
   * Adds point with given coordinates to the end of the list of points.
   *
   * @param x - x-coordinate
   * @param y - y-coordinate
   */
  @Override
  public void addPoint(double x, double y) {
    // Works on a copy and hands the whole list back through setPoints, like insertPoint and
    // removePoint; the new point becomes the target end without any snapping or reconnecting.
    PointList pointList = getPoints();
    pointList.addPoint(new PrecisionPoint(x, y));
    setPoints(pointList);
  }

  @Override
  public void addPoint(Point point) {
    this.addPoint(point.x, point.y);
  }

  @Override
  public void insertPoint(Point point, int index) {
    PointList pointList = getPoints();
    pointList.insertPoint(point, index);
    setPoints(pointList);
  }

  /**
   * Inserts point with given coordinates at given position in the list of points.
   *
   * @param x     - x-coordinate
   * @param y     - y-coordinate
   * @param index - point index
   */
  public void insertPoint(int x, int y, int index) {
    tempPoint.x = x;
    tempPoint.y = y;
    insertPoint(tempPoint, index);
  }

  /**
   * Removes the point at the given index from the list of points.
   *
   * @param index - index of the point to be removed.
   */
  @Override
  public void removePoint(int index) {
    // Removing index 0 or the last index makes a neighbour the new end, and that neighbour is
    // neither snapped nor reconnected here.
    PointList pointList = getPoints();
    pointList.removePoint(index);
    setPoints(pointList);
  }

  @Override
  public int getPointsCount() {
    return model.getPointList().size();
  }

  @Override
  public Set<String> getAffectedProperties() {
    return affectedPropertyNames;
  }

  @Override
  public boolean isSourceConnected() {
    return (model.getSource() != null);
  }

  @Override
  public boolean isTargetConnected() {
    return (model.getTarget() != null);
  }

  @Override
  public void setSourcePoint(Point location) {
    // location is absolute; at least two points are needed because point 1 sets the approach
    // direction.
    PointList pointList = getPoints();
    // Nothing is excluded from this search, unlike connectSource; a null result means no
    // connectable was found at the location.
    IConnectable source = StateChartHelper.findConnectableTarget(location, this, Collections.<AbstractModelElement>emptySet());
    if (source != null) {
      PrecisionPoint relativeNextPoint = new PrecisionPoint(pointList.getPoint(1));
      relativeNextPoint.translate(new PrecisionPoint(getX(), getY()));
      tempPoint.setLocation(location);
      // The snap works in absolute coordinates and leaves its result in tempPoint, so the
      // neighbour is made absolute first and tempPoint is shifted back to relative afterwards.
      StateChartHelper.findConnectablePoint(source, tempPoint, relativeNextPoint);
      tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
    } else {
      tempPoint.setPreciseLocation(location.preciseX() - getX(), location.preciseY() - getY());
    }
    // A null source clears any previous connection, so moving the end off a connectable
    // disconnects it.
    model.setSource(source);
    pointList.setPoint(tempPoint, 0);
    setPoints(pointList);
  }

  @Override
  public void setTargetPoint(Point location) {
    // Mirror of setSourcePoint for the last point, with the second-to-last point giving the
    // approach direction.
    PointList pointList = getPoints();
    IConnectable target = StateChartHelper.findConnectableTarget(location, this, Collections.<AbstractModelElement>emptySet());
    if (target != null) {
      PrecisionPoint relativeNextPoint = new PrecisionPoint(pointList.getPoint(getPointsCount() - 2));
      relativeNextPoint.translate(new PrecisionPoint(getX(), getY()));
      tempPoint.setLocation(location);
      StateChartHelper.findConnectablePoint(target, tempPoint, relativeNextPoint);
      tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
    } else {
      tempPoint.setLocation(new PrecisionPoint(location.preciseX() - getX(), location.preciseY() - getY()));
    }
    model.setTarget(target);
    pointList.setPoint(tempPoint, getPointsCount() - 1);
    setPoints(pointList);
  }

  @Override
  public Point getSourcePoint() {
    // getPoint returns a fresh Point, so shifting it to absolute coordinates leaves the model list
    // untouched.
    Point sourcePoint = getPoint(0);
    sourcePoint.translate(new PrecisionPoint(getX(), getY()));
    return sourcePoint;
  }

  @Override
  public Point getTargetPoint() {
    Point sourcePoint = getPoint(getPointsCount() - 1);
    sourcePoint.translate(new PrecisionPoint(getX(), getY()));
    return sourcePoint;
  }

  /**
   * Snaps connected end points onto their connectables and moves the element
   * so that the first point of the list is at (0, 0).
   */
  @Override
  public void normalize(IEditable diagramElement) {
    // Both end snaps write into the same copy, so the target step sees the list with the source
    // already snapped; each snap is done in absolute coordinates and shifted back.
    PointList points = model.getPointList().getCopy();
    if (model.getSource() != null) {
      points.getPoint(tempPoint, 0);
      points.getPoint(tempPoint2, 1);
      tempPoint.translate(new PrecisionPoint(getX(), getY()));
      tempPoint2.translate(new PrecisionPoint(getX(), getY()));
      StateChartHelper.findConnectablePoint(model.getSource(), tempPoint, tempPoint2);
      tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
      points.setPoint(tempPoint, 0);
      model.setPointList(points);
    }
    if (model.getTarget() != null) {
      points.getPoint(tempPoint, points.size() - 1);
      points.getPoint(tempPoint2, points.size() - 2);
      tempPoint.translate(new PrecisionPoint(getX(), getY()));
      tempPoint2.translate(new PrecisionPoint(getX(), getY()));
      StateChartHelper.findConnectablePoint(model.getTarget(), tempPoint, tempPoint2);
      tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
      points.setPoint(tempPoint, points.size() - 1);
      model.setPointList(points);
    }
    // The origin then moves by the first point's offset and every point shifts back by it, so
    // absolute positions stay put. Example: an element at (100, 50) with first point (10, -4)
    // moves to (110, 46) and the list is translated by (-10, 4), which puts the first point at (0,
    // 0).
    Point topLeftLocation = points.getFirstPoint();
    if ((topLeftLocation.x != 0) || (topLeftLocation.y != 0)) {
      PointList newPointList = points.getCopy();

      super.setX(getX() + topLeftLocation.x);
      super.setY(getY() + topLeftLocation.y);

      newPointList.translate(-topLeftLocation.x, -topLeftLocation.y);
      model.setPointList(newPointList);
    }
  }

  @Override
  public boolean validate(Set<AbstractModelElement> excludeElements) {
    // The helper check runs only when the base validation passes.
    return super.validate(excludeElements) &&
        StateChartHelper.validateTransition(model.getSource(), model.getTarget());
  }

  @Override
  public void connectSource(Point location, Set<AbstractModelElement> excludeElements) {
    // Acts only on an unconnected source, so an existing connection is never replaced; the search
    // skips excludeElements.
    if (model.getSource() == null) {
      IConnectable connectable = StateChartHelper.findConnectableTarget(location, this, excludeElements);
      if (connectable != null) {
        // The end is snapped as in setSourcePoint, but the list is written back only when the
        // snapped point differs from the current first point; the source is recorded either way.
        PointList pointList = model.getPointList();
        tempPoint.setLocation(location);
        tempPoint2.setLocation(pointList.getPoint(1));
        tempPoint2.translate(new PrecisionPoint(getX(), getY()));
        StateChartHelper.findConnectablePoint(connectable, tempPoint, tempPoint2);
        tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
        if (!tempPoint.equals(pointList.getFirstPoint())) {
          pointList.setPoint(tempPoint, 0);
          setPoints(pointList);
        }
        model.setSource(connectable);
      }
    }
  }

  @Override
  public void connectTarget(Point location, Set<AbstractModelElement> excludeElements) {
    // Mirror of connectSource for the last point, aimed from the second-to-last point.
    if (model.getTarget() == null) {
      IConnectable connectable = StateChartHelper.findConnectableTarget(location, this, excludeElements);
      if (connectable != null) {
        PointList pointList = model.getPointList();
        tempPoint.setLocation(location);
        tempPoint2.setLocation(pointList.getPoint(pointList.size() - 2));
        tempPoint2.translate(new PrecisionPoint(getX(), getY()));
        StateChartHelper.findConnectablePoint(connectable, tempPoint, tempPoint2);
        tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
        if (!tempPoint.equals(pointList.getLastPoint())) {
          pointList.setPoint(tempPoint, pointList.size() - 1);
          setPoints(pointList);
        }
        model.setTarget(connectable);
      }
    }
  }

  @Override
  public void connect(Set<AbstractModelElement> excludeElements) {
    // Each end is tried at its current absolute position, and a side that is already connected is
    // left unchanged.
    this.connectSource(getSourcePoint(), excludeElements);
    this.connectTarget(getTargetPoint(), excludeElements);
  }

  @Override
  public void drop(Set<AbstractModelElement> excludes) {
    // A connected end is cleared unless excludes contains it; a state-chart element with no parent
    // stays connected, and any other connectable that is not excluded is cleared.
    if (model.getSource() != null) {
      if (!excludes.contains(model.getSource())) {
        boolean shouldReset = true;

        if (model.getSource() instanceof AbstractStateChartElement) {
          shouldReset = ((AbstractStateChartElement) model.getSource()).getParent() != null;
        }

        if (shouldReset) {
          getModel().setSource(null);
        }
      }
    }

    if (model.getTarget() != null) {
      if (!excludes.contains(model.getTarget())) {
        boolean shouldReset = true;

        if (model.getTarget() instanceof AbstractStateChartElement) {
          shouldReset = ((AbstractStateChartElement) model.getTarget()).getParent() != null;
        }

        if (shouldReset) {
          getModel().setTarget(null);
        }
      }
    }
  }

  @Override
  public void setSource(IConnectable source) {
    // Skips the model call when Utilities.equals reports the value unchanged.
    if (!Utilities.equals(source, getModel().getSource())) {
      getModel().setSource(source);
    }
  }

  @Override
  public void setTarget(IConnectable target) {
    if (!Utilities.equals(target, getModel().getTarget())) {
      getModel().setTarget(target);
    }
  }

  @Override
  public boolean isSourceHanging() {
    // arePointsChanging returns true in this class, so both hanging checks give false unless a
    // subclass overrides it.
    return (!arePointsChanging() && getOrigin().getSource() == null);
  }

  @Override
  public boolean isTargetHanging() {
    return (!arePointsChanging() && getOrigin().getTarget() == null);
  }

  @Override
  public boolean arePointsChanging() {
    return true;
  }

  @Override
  public IConnectable getSource() {
    return getModel().getSource();
  }

  @Override
  public IConnectable getTarget() {
    return getModel().getTarget();
  }

  public double getIconOffset() {
    return model.getIconOffset();
  }

  public void setIconOffset(double v) {
    model.setIconOffset(v);
  }
}
