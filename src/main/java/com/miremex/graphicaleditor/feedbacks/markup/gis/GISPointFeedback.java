/*
 * Draws a GIS point as a translucent blue pin whose tip sits at the point's scaled position, plus
 * a circle of the model's radius centered on that tip. getBounds sizes a box to hold the pin and
 * circle. It also refreshes the scaled map area that paintFigure uses as its clip when a
 * projection exists.
 */
package com.miremex.graphicaleditor.feedbacks.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISPoint;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class GISPointFeedback extends AbstractFeedback {

  private EditableGISPoint editable;
  private PrecisionRectangle clipBounds = new PrecisionRectangle();

  public GISPointFeedback(EditableGISPoint editable) {
    super();
    this.editable = editable;
  }

  public org.eclipse.draw2d.geometry.Rectangle getBounds() {

    int r = editable.getModel().getRadius();
    // The box adds 30 to the diameter for width and 40 for height. With radius 5 it is 40 by 50,
    // centered on x and starting 35 above the point's scaled y.
    double w = 30 + 2 * r;
    double h = 40 + 2 * r;
    // clipBounds is refreshed only here, so the clip used in painting comes from the last
    // getBounds call.
    Utilities.findPreciseBounds(clipBounds, editable.getGISMap());
    clipBounds.scale(scale);

    bounds.x = (int) Math.round(editable.getX() * scale - w / 2);
    bounds.y = (int) Math.round(editable.getY() * scale - 30 - r);
    bounds.width = (int) Math.floor(w);
    bounds.height = (int) Math.floor(h);

    return bounds;
  }

  protected void paintFigure(Graphics graphics) {

    if (editable.getProjection() != null) {
      editable.updateProjection();
      graphics.setClip(clipBounds);
    }
    
    // Here x and y are converted to whole numbers before they are multiplied by scale, unlike the
    // other feedbacks, which scale first.
    graphics.translate((float)(Utilities.doubleToInteger(editable.getX()) * scale), 
        (float)(Utilities.doubleToInteger(editable.getY()) * scale) );

    int pathX = 9, pathY = 3, pathH = 18;
    Path path = new Path(null);
    path.moveTo(0, 0);
    // The pin head is an arc of radius 9 centered 18 above the tip, swept 240 degrees clockwise
    // from 210 degrees. Lines join both ends of the arc to the tip at (0,0).
    path.addArc(-pathX, -pathH -pathX, 2 * pathX, 2 * pathX, 210, -240);
    path.lineTo(0, 0);
    path.close();
    graphics.setBackgroundColor(ColorConstants.blue);
    // The fills use alpha 50, and the outlines are then drawn at full alpha 255.
    graphics.setAlpha(50);
    graphics.fillPath(path);
    graphics.fillOval(-pathY, -pathH -pathY, 2 * pathY, 2 * pathY);
    graphics.setAlpha(255);
    graphics.drawPath(path);
    graphics.drawOval(-pathY, -pathH -pathY, 2 * pathY, 2 * pathY);
    path.dispose();

    int r = editable.getModel().getRadius();
    // The radius circle is centered on the tip, apart from the pin shape.
    graphics.drawOval(-r, -r, 2*r, 2*r);
  }
  
}
