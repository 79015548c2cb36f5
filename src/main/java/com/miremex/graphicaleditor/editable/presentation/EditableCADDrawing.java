/*
 * Edits a CADDrawing's size by passing width and height straight to the model, with grouped
 * positioning from AbstractGroupableEditable. Although it declares IRotatable, it extends the
 * non-rotating base, so getRotation returns only the groups' summed rotation and setRotation
 * leaves the model unchanged. getCenterDelta reports half the width and height.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableCADDrawing extends AbstractGroupableEditable<CADDrawing> implements IResizable, IRotatable {
  public EditableCADDrawing(CADDrawing model) {
    super(model);
  }

  private final static Set<String> affectedPropertyNames = Utilities.createHashSet(new String[]{
      "x", "y", "Rotation", "Width", "Height", "Line Width"
  });

  @Override
  public Dimension getSize() {
    return new PrecisionDimension(model.getWidth(), model.getHeight());
  }

  @Override
  public void setSize(Dimension d) {
    // Reads Dimension's int width and height fields, so any fraction held by a PrecisionDimension
    // is dropped.
    setSize(d.width, d.height);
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
  public void setHeight(double height) {
    model.setHeight(height);
  }

  @Override
  public double getWidth() {
    return model.getWidth();
  }

  @Override
  public void setWidth(double width) {
    model.setWidth(width);
  }

  @Override
  public Set<String> getAffectedProperties() {
    return affectedPropertyNames;
  }

  /**
   * One array refilled on each getCenterDelta call; every caller gets this same instance, so its
   * values hold only until the next call.
   */
  private double[] centerDelta = new double[]{0, 0};

  @Override
  public double[] getCenterDelta() {
    centerDelta[0] = model.getWidth() / 2.;
    centerDelta[1] = model.getHeight() / 2.;
    return centerDelta;
  }
}
