/*
 * Makes any Control type resizable with grouped positioning, passing width and height straight to
 * the model and reporting half of each as the center delta.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.controls.Control;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableControl<T extends Control> extends AbstractGroupableEditable<T> implements IResizable {
  /**
   * Lists no rotation property; this class implements IResizable but not IRotatable.
   */
  private final static Set<String> affectedPropertyNames = Utilities.createHashSet(new String[]{
      "x", "y", "Width", "Height"
  });

  @Override
  public Set<String> getAffectedProperties() {
    return affectedPropertyNames;
  }

  public EditableControl(T model) {
    super(model);
  }

  @Override
  public Dimension getSize() {
    return new PrecisionDimension(getModel().getWidth(), getModel().getHeight());
  }

  @Override
  public void setSize(Dimension d) {
    // Uses Dimension's int width and height fields, so any fraction in a PrecisionDimension is
    // dropped.
    model.setWidth(d.width);
    model.setHeight(d.height);
  }

  @Override
  public void setSize(double width, double height) {
    model.setWidth(width);
    model.setHeight(height);
  }

  @Override
  public double getHeight() {
    return model.getHeight();
  }

  @Override
  public void setHeight(double h) {
    model.setHeight(h);
  }

  @Override
  public double getWidth() {
    return model.getWidth();
  }

  @Override
  public void setWidth(double width) {
    model.setWidth(width);
  }

  /**
   * One array refilled on each call and shared by every caller of getCenterDelta.
   */
  private double[] centerDelta = {0, 0};

  @Override
  public double[] getCenterDelta() {
    centerDelta[0] = getModel().getWidth() / 2.;
    centerDelta[1] = getModel().getHeight() / 2.;
    return centerDelta;
  }
}
