/*
 * Gives any Rectangle-based element width, height and size editing backed directly by the model,
 * plus a center offset of half its current size. Both setSize overloads keep fractional values.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

/*
 * Generic editable for Rectangle-based elements.
 */
public class EditableRectangle<T extends Rectangle> extends AbstractGroupableRotatableEditable<T>
    implements IResizable
{

  /**
   * Reused across calls; each getCenterDelta call overwrites it, so an array returned earlier
   * changes too.
   */
  private double[] centerDelta;

  public EditableRectangle(T model)
  {
    super(model);
    this.centerDelta = new double[] { 0, 0 };
  }

  @Override
  public Dimension getSize()
  {
    return new PrecisionDimension(((Rectangle)model).getWidth(), ((Rectangle)model).getHeight());
  }

  @Override
  public void setSize(Dimension size)
  {
    // The precise sizes are passed on, so a fractional Dimension keeps its fractions.
    setSize(size.preciseWidth(), size.preciseHeight());
  }

  @Override
  public void setSize(double width, double height)
  {
    ((Rectangle)model).setWidth(width);
    ((Rectangle)model).setHeight(height);
  }

  @Override
  public double getHeight()
  {
    return ((Rectangle)model).getHeight();
  }

  @Override
  public void setHeight(double height)
  {
    ((Rectangle)model).setHeight(height);
  }

  @Override
  public double getWidth()
  {
    return ((Rectangle)model).getWidth();
  }

  @Override
  public void setWidth(double width)
  {
    ((Rectangle)model).setWidth(width);
  }

  @Override
  public double[] getCenterDelta()
  {
    // Example: width 80 and height 30 give {40, 15}.
    centerDelta[0] = ((Rectangle)model).getWidth() / 2;
    centerDelta[1] = ((Rectangle)model).getHeight() / 2;
    return centerDelta;
  }

}
