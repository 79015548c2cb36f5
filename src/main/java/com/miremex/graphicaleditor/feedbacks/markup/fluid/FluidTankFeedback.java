/*
 * Draws a tank as a circle outline of its diameter, centered on its scaled position, and reports a
 * box around that circle. Both methods work out the scaled size on their own from the editable and
 * the inherited scale, so they agree without sharing any state of their own.
 */
package com.miremex.graphicaleditor.feedbacks.markup.fluid;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidTank;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class FluidTankFeedback extends AbstractFeedback {

  private EditableFluidTank editable;

  public FluidTankFeedback(EditableFluidTank editable) {
    super();
    this.editable = editable;
  }

  protected void paintFigure(Graphics graphics) {

    float size  = (float) (editable.getDiameter() * scale);
    float half = size/2;
    
    graphics.translate(Utilities.doubleToInteger(editable.getX() * scale),
        Utilities.doubleToInteger(editable.getY() * scale));

    Path path = new Path(null);
    // The arc's box starts at minus half the size, which centers the circle on the translated
    // origin, and a 360-degree sweep closes it.
    path.addArc(-half, -half, size, size, 0, 360);
    graphics.drawPath(path);
    // An SWT Path holds a native resource, so it is disposed after each paint.
    path.dispose();
  }
  
  public org.eclipse.draw2d.geometry.Rectangle getBounds() {
    PrecisionRectangle rect = new PrecisionRectangle();

    double size = editable.getDiameter() * scale;
    double half = size/2;

    
    // The location is the scaled center minus half the scaled diameter; for x 100, diameter 20 and
    // scale 2, size is 40 and the left edge is 180.
    rect.setPreciseLocation(editable.getX() * scale - half, editable.getY() * scale - half);

    rect.setPreciseSize(size, size);

    // This widens the box by 2 per side, so the 40-wide box above becomes 44 wide starting at 178.
    rect.expand(2,2);

    bounds.setBounds(rect);

    return bounds;
  }

}
