/*
 * Edits an Arc whose size is held as radii: width and height are twice the radii, and setting them
 * halves and rounds the value. For a circle only the x radius is used, so height reads and writes
 * it too, and setSize forces both sides to the larger one. Grouping and compound rotation come
 * from AbstractGroupableRotatableEditable.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableArc extends AbstractGroupableRotatableEditable<Arc> implements IResizable, IRotatable {

  public EditableArc(Arc model) {
    super(model);
  }

  private final static Set<String> affectedPropertyNames = Utilities.createHashSet(new String[]{
      "x", "y", "Rotation", "Radius X", "Radius Y", "Line Width"
  });

  @Override
  public double getHeight() {
    if (model.isCircle()) {
      return model.getRadiusX() * 2;
    }

    return model.getRadiusY() * 2;
  }

  @Override
  public Dimension getSize() {
    return new PrecisionDimension(getWidth(), getHeight());
  }

  @Override
  public double getWidth() {
    return model.getRadiusX() * 2;
  }

  @Override
  public void setWidth(double width) {
    // Example: a width of 25 is halved to 12.5 and passed through Utilities.getRounded before
    // becoming the x radius.
    width = Utilities.getRounded(width / 2);

    model.setRadiusX(width);
  }

  @Override
  public void setHeight(double height) {
    height = Utilities.getRounded(height / 2);

    if (model.isCircle()) {
      model.setRadiusX(height);
    } else {
      model.setRadiusY(height);
    }
  }

  @Override
  public void setSize(Dimension d) {
    setSize(d.preciseWidth(), d.preciseHeight());
  }

  @Override
  public void setSize(double width, double height) {
    if (model.isCircle()) {
      // Example: 40 by 30 on a circle becomes 40 by 40, so setWidth and setHeight both write the
      // same x radius.
      width = height = Math.max(width, height);
    }

    setWidth(width);
    setHeight(height);
  }

  public void setStartAngle(double startAngle) {
    model.setStartAngle(startAngle);
  }

  public double getStartAngle() {
    return model.getStartAngle();
  }

  public void setAngle(double angle) {
    model.setAngle(angle);
  }

  public double getAngle() {
    return model.getAngle();
  }

  @Override
  public double[] getCenterDelta() {
    // Returns Utilities.ZERO_DELTA rather than half the size, unlike the rectangular editables in
    // this package.
    return Utilities.ZERO_DELTA;
  }

  @Override
  public Set<String> getAffectedProperties() {
    return affectedPropertyNames;
  }

}
