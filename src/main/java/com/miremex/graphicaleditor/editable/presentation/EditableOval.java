/*
 * Maps an oval's radii to editor width and height, with width always twice radius X. A circle
 * keeps only radius X, so its height reads and writes that same radius and any resize becomes
 * uniform. The center offset is zero for every oval.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableOval extends AbstractGroupableRotatableEditable<Oval>
    implements IResizable, IRotatable
{

  /**
   * Besides position and rotation, both radii and the line width are reported as affected.
   */
  private final static Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Rotation",
      "Radius X", "Radius Y", "Line Width");

  /**
   * Static and shared by all ovals, so callers must not write to the returned array.
   */
  private final static double[] centerDelta = new double[] { 0, 0 };

  public EditableOval(Oval model)
  {
    super(model);
  }

  @Override
  public double getHeight()
  {
    if (model.isCircle())
    {
      return model.getRadiusX() * 2;
    }
    else
    {
      return model.getRadiusY() * 2;
    }
  }

  @Override
  public Dimension getSize()
  {
    return new PrecisionDimension(getWidth(), getHeight());
  }

  @Override
  public double getWidth()
  {
    return model.getRadiusX() * 2;
  }

  @Override
  public void setHeight(double height)
  {
    if (model.isCircle())
    {
      // A circle has one radius, so setting its height also changes its width.
      model.setRadiusX(height / 2);
    }
    else
    {
      model.setRadiusY(height / 2);
    }

  }

  @Override
  public void setWidth(double width)
  {
    model.setRadiusX(width / 2);
  }

  @Override
  public void setSize(Dimension size)
  {
    // Passes the precise sizes, so fractional values survive.
    setSize(size.preciseWidth(), size.preciseHeight());
  }

  @Override
  public void setSize(double width, double height)
  {
    if (model.isCircle())
    {
      // The larger side becomes the diameter: setSize(40, 60) on a circle sets radius X to 30.
      setWidth(Math.max(width, height));
    }
    else
    {
      setWidth(width);
      setHeight(height);
    }
  }

  @Override
  public double[] getCenterDelta()
  {
    return centerDelta;
  }

  @Override
  public Set<String> getAffectedProperties()
  {
    return affectedProperties;
  }
}
