/*
 * Base for editable elements that can sit inside a Group. The model's coordinates are converted to
 * absolute values on reads and back to relative values on writes, through
 * Utilities.convertToAbsolute and convertToRelative, whenever the element is grouped. setX and
 * setY both funnel into setPosition, which converts and rounds only for grouped elements. Rotation
 * is reported as the sum over the chain of enclosing groups, and setting it does nothing at this
 * level.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

public abstract class AbstractGroupableEditable<T extends AbstractGraphicalElement & IGroupable>
    extends AbstractGraphicalEditable<T> implements com.miremex.graphicaleditor.editable.IGroupable {

  protected AbstractGroupableEditable(T model) {
    super(model);
  }

  @Override
  public boolean isGrouped() {
    return model.getGroup() != null;
  }

  public Group getModelGroup() {
    return model.getGroup();
  }

  @Override
  public double getX() {
    if (isGrouped()) {
      // The conversion takes the full coordinate pair, so getX also reads the stored y and keeps
      // only the first part.
      double[] point = new double[]{super.getX(), super.getY()};
      Utilities.convertToAbsolute(point, getModelGroup());
      return point[0];
    }

    return super.getX();
  }

  @Override
  public double getY() {
    if (isGrouped()) {
      double[] point = new double[]{super.getX(), super.getY()};
      Utilities.convertToAbsolute(point, getModelGroup());
      return point[1];
    }

    return super.getY();
  }

  @Override
  public void setX(double x) {
    // Reads the current absolute y so setPosition can convert the pair as a whole.
    setPosition(x, getY());
  }

  @Override
  public void setY(double y) {
    setPosition(getX(), y);
  }

  @Override
  public void setPosition(double x, double y) {
    // Converts back to group-relative coordinates and rounds them with Utilities.getRounded;
    // ungrouped positions are stored as given.
    if (isGrouped()) {
      double[] point = new double[]{x, y};
      Utilities.convertToRelative(point, getModelGroup());
      x = Utilities.getRounded(point[0]);
      y = Utilities.getRounded(point[1]);
    }

    super.setX(x);
    super.setY(y);
  }

  /**
   * Rotation is compound and includes the rotations of all enclosing groups.
   */
  public float getRotation() {
    // Follows getGroup upward until null, adding each group's rotation; an ungrouped element gets
    // 0.
    float result = 0;
    Group parent = getModelGroup();
    while (parent != null) {
      result += parent.getRotation();
      parent = parent.getGroup();
    }
    return result;
  }

  /**
   * Rotation really set in derived classes based on IRotatable interface
   */
  public void setRotation(float rotation) {
    // avoid rotation set for class with IGroupable only.
  }
}
