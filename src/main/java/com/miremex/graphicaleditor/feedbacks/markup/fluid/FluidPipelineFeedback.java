/*
 * Draws a pipeline's polyline as editing feedback. getBounds reloads the editable's points, scales
 * them, stores them in points and derives the bounds from them. paintFigure translates to the
 * editable's scaled position and draws whatever list getBounds last stored.
 */
package com.miremex.graphicaleditor.feedbacks.markup.fluid;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidPipeline;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class FluidPipelineFeedback extends AbstractFeedback {

  protected PointList points = new PointList();

  private EditableFluidPipeline editable;

  public FluidPipelineFeedback(EditableFluidPipeline editable) {
    super();
    this.editable = editable;
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    graphics.translate(Utilities.doubleToInteger(editable.getX() * scale),
        Utilities.doubleToInteger(editable.getY() * scale));

    graphics.drawPolyline(points);
  }

  @Override
  public org.eclipse.draw2d.geometry.Rectangle getBounds() {
    points = editable.getPoints();
    Utilities.scalePoints(points, scale);
    // The points are relative to the editable's origin, so the box is found locally and then
    // shifted by the scaled x and y.
    Utilities.findBoundsOfPoints(bounds,points);
    bounds.translate(editable.getX() * scale, editable.getY() * scale);
    // This adds 5 on every side; a box at x 10 with width 40 becomes x 5 with width 50.
    bounds.expand(5, 5);
    return bounds;
  }
  
}
