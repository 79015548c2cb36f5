/*
 * Draws a group of parallel escalator lanes laid along x, each one a filled strip made of a lower
 * landing, a stepped section and an upper landing. On each lane go a dashed step grid, solid
 * cross-lines at the landing edges, a thick outline on its long sides and a direction arrow.
 * update fills hitArea in local unrotated coordinates, sets bounds by translating and rotating an
 * enlarged contour, and creates the balustrade color. paintFigure draws hitArea and uses
 * balustradeColor, so update has to run before painting. containsPoint maps a point back into the
 * local frame and tests it against hitArea.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class EscalatorFigure extends AbstractFigure implements Disposable{

  private EscalatorGroup escalatorGroup;

  /**
   * Local-frame rectangle with its origin at the group's x,y; set in update, drawn as the dashed
   * frame and used for hit tests.
   */
  private PrecisionRectangle hitArea = new PrecisionRectangle();
  /**
   * Created in update only when the balustrade is solid; released in dispose.
   */
  private FigureColor balustradeColor = new FigureColor();

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }

  public EscalatorFigure(EscalatorGroup eGroup) {
    super(eGroup);
    escalatorGroup = eGroup;
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    graphics.setAntialias(SWT.ON);
    graphics.translate((float)escalatorGroup.getX(), (float)escalatorGroup.getY());
    float rotation = escalatorGroup.getRotation();
    graphics.rotate(Utilities.getFixed45Angle(rotation));
    // Rotated drawing switches to 1-pixel lines with flat caps and miter joins.
    if (rotation != 0) {
      graphics.setLineAttributes(new LineAttributes(1, SWT.CAP_FLAT, SWT.JOIN_MITER));
    }

    int nEscalators = escalatorGroup.getEscalators().size();
    float lowerLandingLength = (float)(escalatorGroup.getLowerLandingLength());
    float upperLandingLength = (float)(escalatorGroup.getUpperLandingLength());
    float escalatorLength = (float)(escalatorGroup.getLength());
    float escalatorWidth = (float)escalatorGroup.getWidth();
    double intw = escalatorGroup.getInternalBalustradeWidth();
    // Lane pitch: lane i starts at y = i*(width + internal balustrade), e.g. width 10 and internal
    // 2 put lanes at 0, 12, 24.
    double y = escalatorWidth + intw;
    if (escalatorGroup.isSolidBalustrade() && balustradeColor.isVisible()) {
      balustradeColor.setBackground(graphics);
      // The left balustrade lies at negative y above lane 0, internal strips start at each lane's
      // lower edge, and the right strip follows the last lane. With three lanes of width 10 and
      // internal 2, the strips are at y 10 and 22 and the right one at 34. A single lane has no
      // internal strips.
      fillBalustrade(graphics, -escalatorGroup.getLeftBalustradeWidth(), escalatorGroup.getLeftBalustradeWidth());
      double balustradeY = escalatorWidth;
      for (int i=0; i < nEscalators - 1; i++) {
        fillBalustrade(graphics, balustradeY, intw);
        balustradeY += escalatorWidth + intw;
      }
      fillBalustrade(graphics, balustradeY, escalatorGroup.getRightBalustradeWidth());
    }

    // Geometry for all lanes is collected into four paths so each is stroked once with its own
    // style after the loop; all four are disposed at the end.
    Path gridPath = new Path(null);
    Path stepsPath = new Path(null);
    Path outLine = new Path(null);
    Path arrowPath = new Path(null);
    int i = 0;
    for (Escalator e : escalatorGroup.getEscalators()) {
      float y0 = (float)(i * y);
      float y1 = y0 + escalatorWidth;
      float left0 = 0;
      // Full lane length across both landings and the stepped section; the outline covers only the
      // long sides, while the ends come from stepsPath.
      float left1 = escalatorLength + upperLandingLength + lowerLandingLength;
      outLine.moveTo(left0, y0);
      outLine.lineTo(left0 + left1, y0); // outline
      outLine.moveTo(left0, y1);
      outLine.lineTo(left0 + left1, y1); // outline


      // background
      graphics.setBackgroundColor(FigureColors.ESCALATOR_STAIRS_COLOR.getColor(isIgnored()));
      graphics.setAlpha(getAlpha());
      graphics.fillRectangle(new PrecisionRectangle(left0, y0, left1, escalatorWidth));
      // grid
      float step = 8;  // stair height
      // Dashed lines every 8 units across the stepped section only; a length of 30 gives lines at
      // offsets 0, 8, 16 and 24 past the lower landing.
      for (float x = 0; x < escalatorLength; x += step) {
        gridPath.moveTo(lowerLandingLength + x, y0);
        gridPath.lineTo(lowerLandingLength + x, y1);
      }
      // steps
      float[] kx = { 0, lowerLandingLength, lowerLandingLength + escalatorLength, left1 };
      for (float x : kx) {
        stepsPath.moveTo(left0 + x, y0);
        stepsPath.lineTo(left0 + x, y1);
      }

      // direction arrow
      int k = Utilities.getDirectionSign(e);
      float ah = 3;
      float al = 11;
      float xc = lowerLandingLength + escalatorLength/2.0f + (k * 10);
      float yc = y0 + escalatorWidth/2.0f;
      float[] ax = { 0, k * al, 0};
      float[] ay = { -ah, 0, ah };
      for (int j = 0; j < ax.length; j++) {
        ax[j] += xc;
        ay[j] += yc;
      }
      // Starting at the last vertex and drawing to all three closes the triangle, so fillPath
      // fills it.
      arrowPath.moveTo(ax[ax.length - 1], ay[ay.length - 1]);
      for (int j = 0; j < ax.length; j++) {
        arrowPath.lineTo(ax[j], ay[j]);
      }
      arrowPath.moveTo(xc - 2 * k * 10, yc);
      arrowPath.lineTo(xc, yc);

      i++;
    }

    // Dashed:
    graphics.setLineWidth(1);
    // The grid uses a 2-on, 2-off dash; the frame below sets the same pattern in int form.
    graphics.setLineDash(new float[] { 2, 2 });
    graphics.setLineStyle(SWT.LINE_CUSTOM);

    graphics.drawPath(gridPath);

    graphics.setLineStyle(SWT.LINE_CUSTOM);
    graphics.setLineDash(new int[] { 2, 2 });
    // draw dashed frame
    graphics.drawRectangle(hitArea);

    // The rest (solid lines)
    graphics.setLineStyle(SWT.LINE_SOLID);
    graphics.drawPath(stepsPath);

    graphics.setLineWidth(2);
    graphics.drawPath(outLine);

    graphics.setLineWidth(1);
    // The arrow is filled with the background color last set in the lane loop, then outlined with
    // the foreground color.
    graphics.fillPath(arrowPath);
    graphics.drawPath(arrowPath);

    outLine.dispose();
    gridPath.dispose();
    stepsPath.dispose();
    arrowPath.dispose();
  }

  private void fillBalustrade(Graphics graphics, double y, double width) {
    // A balustrade strip spans the full lane length including both landings.
    fillRect(graphics, 0, y, escalatorGroup.getLength() + escalatorGroup.getLowerLandingLength() + escalatorGroup.getUpperLandingLength(), width);
  }

  /**
   * Building a float Path lets fractional coordinates reach fillPath.
   */
  private void fillRect(Graphics graphics, double x, double y, double w, double h) {
    Path p = new Path(null);
    p.addRectangle((float)x, (float)y, (float)w, (float)h);
    graphics.fillPath(p);
    p.dispose();
  }

  @Override
  public void update() {
    // Margin added around the contour so the bounds enclose the drawing with a gap of 5 units.
    double extraZoneGap = 5;

    double total_length = escalatorGroup.getLength();
    double escWidth = ModelUtilities.getEscalatorWidth(escalatorGroup);
    double lowerLandingLength = escalatorGroup.getLowerLandingLength();
    double upperLandingLength = escalatorGroup.getUpperLandingLength();
    double leftWidth = escalatorGroup.getLeftBalustradeWidth();
    double rightWidth = escalatorGroup.getRightBalustradeWidth();
    // The hit rectangle starts at -leftWidth and is as tall as escWidth plus both balustrade
    // widths, so it covers the lanes and the outer balustrades.
    hitArea.setPreciseBounds(0, -leftWidth, total_length + upperLandingLength + lowerLandingLength, escWidth + leftWidth + rightWidth);

    // define contours of the element
    double left = -extraZoneGap;
    double top = -leftWidth - extraZoneGap;
    double right = total_length + upperLandingLength + lowerLandingLength + extraZoneGap;
    double bottom = escWidth + rightWidth + extraZoneGap;

    // Corners are moved to the group position and rotated about it, and bounds become the box
    // around them. E.g. no rotation, position (100,50), length 40, no landings, balustrades 2
    // each, escWidth 20: the contour runs from (95,43) to (145,77).
    double[] points = new double[] { left, top, right, top, right, bottom, left, bottom };   // left top -> right top -> right bottom -> left bottom
    Utilities.translatePoints(points, escalatorGroup.getX(), escalatorGroup.getY());
    Utilities.rotatePoints(points, escalatorGroup.getRotation(), escalatorGroup.getX(), escalatorGroup.getY());        // rotated points around (x, y)
    Utilities.findBoundsOfPoints(bounds, points);

    // The color is rebuilt only for solid balustrades, matching the isSolidBalustrade check in
    // paintFigure.
    if (escalatorGroup.isSolidBalustrade()) {
      balustradeColor.createColor(this, escalatorGroup.getBalustradeColor(), null);
    }
  }

  @Override
  public boolean containsPoint(double px, double py, int tolerance) {
    // Applies the inverse of the local-to-model transform, translating back and then rotating by
    // the negative angle about the origin, before testing hitArea.
    double[] p = { px, py };
    Utilities.translatePoints(p, -escalatorGroup.getX(), -escalatorGroup.getY());
    Utilities.rotatePoints(p, -escalatorGroup.getRotation(), 0, 0);
    return hitArea.contains(p[0], p[1]);
  }

  /**
   * Integer overload that delegates with tolerance 0.
   */
  public boolean containsPoint(int px, int py) {
    return containsPoint(px, py, 0);
  }

  @Override
  public void dispose() {
    balustradeColor.dispose();
  }

  /**
   * Names of the model properties this figure reports through getRelevantProperties.
   */
  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
    "x",
    "y",
    "Width",
    "Height",
    "Length",
    "Child added",
    "Child removed",
    "Internal Balustrade Width",
    "Left Balustrade Width",
    "Lower Landing Length",
    "Number Of Escalators",
    "Rigth Balustrade Width",
    "Upper Landing Length",
    "Escalator Movement Direction",
    "Escalator Balustrade Color",
    "Escalator Solid Balustrade",
    "Rotation"
  });
}
