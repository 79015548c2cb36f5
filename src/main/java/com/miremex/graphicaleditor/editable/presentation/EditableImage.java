/*
 * Exposes an image's width, height and center to the editor's resize and rotate handling, and
 * always asks for proportions to be kept. Any explicit width or height change also clears the
 * model's original-size flag.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.Image;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableImage extends AbstractGroupableRotatableEditable<Image> implements IResizable, IRotatable
{

  /**
   * Property names whose changes concern this editable: position, rotation and both dimensions.
   */
  private final static Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Rotation",
      "Width", "Height");

  private double[] centerDelta = new double[] { 0, 0 };

  public EditableImage(Image model)
  {
    super(model);
  }

  @Override
  public Set<String> getAffectedProperties()
  {
    return affectedProperties;
  }

  public Dimension getSize()
  {
    return new PrecisionDimension(model.getWidth(), model.getHeight());
  }

  public void setSize(Dimension size)
  {
    // Dimension's width and height fields are ints, so this overload drops fractional sizes that
    // the double overload keeps.
    setWidth(size.width);
    setHeight(size.height);
  }

  @Override
  public void setSize(double width, double height)
  {
    setWidth(width);
    setHeight(height);
  }

  public double getHeight()
  {
    return model.getHeight();
  }

  public void setHeight(double height)
  {
    model.setHeight(height);
    model.setOriginalSize(false);
  }

  public double getWidth()
  {
    return model.getWidth();
  }

  public void setWidth(double width)
  {
    model.setWidth(width);
    model.setOriginalSize(false);
  }

  public boolean isKeepPropertions()
  {
    return true;
  }

  public double[] getCenterDelta()
  {
    // Half the current size, recomputed on each call into one array owned by this instance; a 100
    // x 40 image gives {50, 20}, and arrays returned earlier see the new values.
    centerDelta[0] = model.getWidth() / 2;
    centerDelta[1] = model.getHeight() / 2;
    return centerDelta;
  }

}
