/*
 * Editable for a lane connector described by a point list. normalize moves the element's x/y by
 * the first point and replaces the list with its relative form. setPoints flags the points as
 * custom before storing them. validate rejects a six-point list whose points 0 and 3 are equal.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.ui.PointListUtils;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class EditableLaneConnector extends AbstractOriginableEditable<LaneConnector> implements
    INormalizable, IPointable, IValidateable {

  public EditableLaneConnector(LaneConnector model) {
    super(model);
  }

  @Override
  public void normalize(IEditable parent) {
    PointList pl = model.getPointList();
    Point firstPoint = pl.getFirstPoint();
    // Does nothing when the first point is already at the origin. Otherwise, for example, x/y
    // (100,50) with first point (5,-2) become (105,48) before the list is made relative.
    if (firstPoint.x != 0 || firstPoint.y != 0) {
      //move x/y to follow points
      setX(getX() + firstPoint.preciseX());
      setY(getY() + firstPoint.preciseY());
      model.setPointList(PointListUtils.toRelative(pl));
    }
  }

  @Override
  public PointList getPoints() {
    // Returns draw2d's copy, so edits by callers do not reach the model's list.
    return model.getPointList().getCopy();
  }

  @Override
  public void setPoints(PointList pl) {
    // Any explicit point assignment marks the connector as having custom points.
    if (!model.isCustomPoints()) {
      model.setCustomPoints(true);
    }
    model.setPointList(pl);
  }

  /**
   * @return number of connector points
   */
  @Override
  public int getPointsCount() {
    return model.getPointList().size();
  }

  /**
   * @return connector point with passed index
   */
  @Override
  public Point getPoint(int index) {
    return model.getPointList().getPoint(index);
  }

  @Override
  public boolean validate(Set<AbstractModelElement> selection) {
    // Only six-point lists are checked. Lists of any other size always pass.
    if (model.getPointList().size() == 6) {
      Point point = getPoint(0);
      Point point1 = getPoint(3);
      return !point.equals(point1);
    }
    return true;
  }
}
