/*
 * Lets a 3D window be grouped, moved and resized but not rotated. Width and height are read from
 * and written to the model directly, and the center offset is half the window's size.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableWindow3D extends AbstractGroupableEditable<Window3D>
 implements IResizable
{
  
  /**
   * There is no rotation entry, since this editable has no rotation support.
   */
  private final static Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Width", "Height");

  private double[] centerDelta = new double[] { 0, 0 };

  public EditableWindow3D(Window3D model)
  {
    super(model);
  }

  public Dimension getSize()
  {
    return new PrecisionDimension(model.getWidth(), model.getHeight());
  }

  public void setSize(Dimension size)
  {
    // Goes through Dimension's integer fields, so fractional sizes from the caller are lost.
    setSize(size.width, size.height);
  }

  @Override
  public void setSize(double width, double height)
  {
    model.setWidth(width);
    model.setHeight(height);
  }

  public double getHeight()
  {
    return model.getHeight();
  }

  public void setHeight(double height)
  {
    model.setHeight(height);
  }

  public double getWidth()
  {
    return model.getWidth();
  }

  public void setWidth(double width)
  {
    model.setWidth(width);
  }

  @Override
  public Set<String> getAffectedProperties()
  {
    return affectedProperties;
  }
  
  @Override
  public double[] getCenterDelta()
  {
    // Recomputed into one reused array on each call; for example 640 x 480 gives {320, 240}.
    centerDelta[0] = model.getWidth() / 2;
    centerDelta[1] = model.getHeight() / 2;
    return centerDelta;
  }
  
}
