/*
 * Paints GIS map feedback in one of two modes. During an operation, when a figure exists, it fills
 * a gray backdrop, clips to the figure and paints the map image with a zoom correction. Otherwise
 * it draws the rotated outline rectangle. With no operation active and the search bounds locked,
 * it also converts the search area from latitude and longitude through the projection. It then
 * draws that area as a dashed frame, together with a small direction marker. getBounds joins the
 * rotated corners with the figure bounds and adds a wide margin.
 */
package com.miremex.graphicaleditor.feedbacks.markup.gis;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISMap;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.gis.GISMapFigure;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.ui.PointGeometry;
import com.bbn.openmap.proj.Projection;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class GISMapFeedback extends AbstractFeedback {

  private EditableGISMap editable;
  /**
   * This is a buffer reused across paints; getClip writes the current clip into it.
   */
  PrecisionRectangle clip = new PrecisionRectangle();

  public GISMapFeedback(EditableGISMap editable) {
    super();
    this.editable = editable;
  }

  protected void paintFigure(Graphics graphics) {

    GISMapFigure figure = editable.getFigure();

    double w = editable.getWidth() * scale, h = editable.getHeight() * scale;

    // draw image
    
    if (figure != null && operationClass != null) {
      graphics.getClip(clip);
      
      // fill the figure area and clip to it
      {
        // The figure bounds are copied before scaling so the figure's own rectangle stays
        // unchanged, and one extra pixel per side is filled.
        Rectangle rect = figure.getBounds().getCopy();
        rect.scale(scale);
        rect.expand(1, 1);
        PrecisionRectangle rect1 = new PrecisionRectangle(rect);
        graphics.setBackgroundColor(ColorConstants.gray);
        graphics.fillRectangle(rect1);
        graphics.setClip(rect);
      }
      
      graphics.translate(Utilities.doubleToInteger(editable.getX() * scale),
          Utilities.doubleToInteger(editable.getY() * scale));
      
      int dx = 0;
      int dy = 0;
      double sc = 1.0d;
      
      PrecisionPoint locationPoint = editable.getZoomLocation(); 

      // When the origin's scale differs from the editable's, the image is painted at the ratio sc
      // between them. The origin scale is first clamped between the projection's minimum scale and
      // its maximum scale divided by the border factor. For example, origin 2000 and editable
      // 1000, both within limits, give sc = 2.
      if (editable.getOrigin().getScale() != editable.getScale()) {
        Projection p = editable.getProjection();
        double maxZoomLevel = 1.0d  * p.getMaxScale() / (1.0 + 2 * figure.getBorderCoef());
        double minZoomLevel = p.getMinScale();
        sc = 1.0d * Math.min(Math.max(editable.getOrigin().getScale(), minZoomLevel), maxZoomLevel) / editable.getScale();

        // This shift keeps the zoom location fixed on screen: with sc 2, scale 1 and a zoom
        // location at x 50, dx is 50, and the point maps to 50*2 - 50 = 50.
        dx = (int) (locationPoint.preciseX() * (sc-1) * scale);
        dy = (int) (locationPoint.preciseY() * (sc-1) * scale);
      }      
      
      graphics.translate(-dx, -dy);
      
      graphics.scale(scale);
      graphics.scale(sc);
      figure.paintImage(graphics, true, sc);
      
      // Only the zoom shift is reversed here.
      graphics.translate(dx, dy);

    } else {

      graphics.translate(Utilities.doubleToInteger(editable.getX() * scale),
          Utilities.doubleToInteger(editable.getY() * scale));

      // The rotation goes through getFixed45Angle and turns the rectangle about the translated
      // origin, its top-left corner.
      graphics.rotate(Utilities.getFixed45Angle(editable.getRotation()));

      // Width and height are rounded before they are converted to int.
      graphics.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(w)), Utilities.doubleToInteger(Math.round(h)));

    }
    
    // draw search frame and direction
    
    if (figure != null && operationClass == null && editable.getModel().getSearchParameters().isLockSearchBounds()) {
      Projection projection = editable.getProjection();
      if (projection != null) {
        
        // The frame is clipped to the scaled map rectangle plus one pixel per side.
        Rectangle clipRect = new PrecisionRectangle(0, 0, w, h);

        clipRect.expand(1, 1);
        graphics.setClip(clipRect);
        
        GISMap gisMapOrigin = editable.getOrigin();

        double startLat = gisMapOrigin.getSearchParameters().getAreaBottomLatitude();
        double endLat = gisMapOrigin.getSearchParameters().getAreaTopLatitude();

        double startLong = gisMapOrigin.getSearchParameters().getAreaLeftLongitude();
        double endLong = gisMapOrigin.getSearchParameters().getAreaRightLongitude();        

        // The corners are built as (latitude, longitude) pairs, converted to pixels through the
        // projection and then scaled.
        PrecisionPoint leftBottom = new PrecisionPoint(startLat, startLong);
        PrecisionPoint rightTop = new PrecisionPoint(endLat, endLong);
        
        Utilities.convertToXY(leftBottom, projection);
        Utilities.convertToXY(rightTop, projection);
        
        leftBottom.performScale(scale);
        rightTop.performScale(scale);
        
        PrecisionPoint leftTop = new PrecisionPoint(leftBottom.preciseX(), rightTop.preciseY());
        PrecisionPoint rightBottom = new PrecisionPoint(rightTop.preciseX(), leftBottom.preciseY());         
        
        Path myPath = new Path(null);
        
        // If the converted left edge lies left of the right edge, one closed rectangle is drawn.
        // Otherwise the frame is split into two open pieces. Each piece runs from a map edge (x 0
        // or w) to the frame's corners and back to that same edge.
        boolean clockwise = leftBottom.preciseX() < rightTop.preciseX(); 
        {
          if (clockwise) {
            DrawUtilities.pathMoveTo(myPath, leftBottom);
            DrawUtilities.pathLineTo(myPath, leftTop, rightTop, rightBottom);
            myPath.close();
          } else {
            PrecisionPoint left = new PrecisionPoint(0, leftBottom.preciseY());
            PrecisionPoint center = new PrecisionPoint(0, rightTop.preciseY());
            PrecisionPoint centerr = new PrecisionPoint(w, leftBottom.preciseY());
            PrecisionPoint right = new PrecisionPoint(w, rightTop.preciseY());
            
            DrawUtilities.pathMoveTo(myPath, left);
            DrawUtilities.pathLineTo(myPath, rightBottom, rightTop, center);           
            
            DrawUtilities.pathMoveTo(myPath, centerr);
            DrawUtilities.pathLineTo(myPath, leftBottom, leftTop, right);
          }
        }

        
        // The marker is a circle of radius 3 centered 8 left of and 6 below rightTop, with
        // rightTop clamped into the map first. A short diagonal line runs from its center toward
        // the lower right.
        int r = 3;
        int ox = (int)(Math.max(0, Math.min(w, rightTop.x)) - 8.0);
        int oy = (int)(Math.max(0, Math.min(h, rightTop.y)) + 6.0);
        graphics.setAntialias(SWT.ON);
        graphics.drawLine(ox, oy, ox + 2 * r - 1, oy + 2 * r - 1);
        graphics.fillOval(ox - r, oy - r, 2 * r, 2 * r);
        graphics.drawOval(ox - r, oy - r, 2 * r, 2 * r);
        graphics.setAntialias(SWT.OFF);

        graphics.setLineWidth(1);
        // Width and dash style are set after the marker is drawn, so they affect only the frame
        // path.
        graphics.setLineStyle(SWT.LINE_DASH);


        graphics.drawPath(myPath);

        myPath.dispose();
      }
    }
  }

  public org.eclipse.draw2d.geometry.Rectangle getBounds() {
    
    // The box is built from the corners of the w by h rectangle rotated about the origin; the
    // (0,0) corner comes from the fresh rectangle starting there.
    boolean rotated = editable.getRotation() != 0;
    
    double w = editable.getWidth() * scale, h = editable.getHeight() * scale;
    double sin = 0, cos = 0;

    PrecisionRectangle rect = new PrecisionRectangle();
    
    PrecisionPoint p = new PrecisionPoint(w, h);
    if (rotated) {
      double angleRad = Math.toRadians(editable.getRotation());
      sin = Math.sin(angleRad);
      cos = Math.cos(angleRad);
      // The rotation uses the sine and cosine of the editable's angle in degrees, computed once
      // and reused for all three corners.
      PointGeometry.rotatePoint(p, sin, cos);
    }
    rect.union(p);

    p.setPreciseLocation(0, h);
    if (rotated) PointGeometry.rotatePoint(p, sin, cos);
    rect.union(p);

    p.setPreciseLocation(w, 0);
    if (rotated) PointGeometry.rotatePoint(p, sin, cos);
    rect.union(p);
    
    // After rotation, the box is moved to the editable's scaled position and widened by 1 per
    // side.
    p.setPreciseLocation(editable.getX() * scale, editable.getY() * scale);
    rect.translate(p);
    rect.expand(1, 1);

    if (editable.getFigure() != null) {
      // The figure's bounds are shrunk by 2 per side, scaled and merged into the box.
      Rectangle rect2 = new PrecisionRectangle(editable.getFigure().getBounds());
      rect2.shrink(2, 2);
      rect2.scale(scale);
      rect.union(rect2);
    }

    // This adds 500 on each side, so a 100 by 50 box grows to 1100 by 1050.
    rect.expand(400 +100, 400 + 100);

    // The box is rounded outward by getCeilBounds, stored in the inherited bounds field and
    // returned.
    return bounds = Utilities.getCeilBounds(rect);

  }
  
}
