/*
 * Draws feedback for a flow being edited: round markers on hanging ends, coloured by state, and
 * for attached flows the path, a target arrowhead and the valve symbol. getBounds builds the
 * geometry from a copy of the model's relative points, snaps both ends onto their connectables,
 * pulls them back outside their boundaries, and derives the arrow and valve angles. paintFigure
 * uses pathPoints, arrowAngle, valvePoint and valveAngle from the latest getBounds call, so
 * getBounds has to run first.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.graphical.connections.Flow;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Feedback for an edited flow and its hanging end points.
 */
public class FlowFeedback extends AbstractFeedback {

  private EditableFlow editableFlow;
  /**
   * Path in model units relative to the flow's x and y; the end points are moved to the edges of
   * the connected elements.
   */
  private PointList pathPoints;
  private Point valvePoint = new Point();
  /**
   * Valve rotation is held in degrees, while arrowAngle is held in radians and converted when
   * painting.
   */
  private float valveAngle;
  private boolean initialized = true;

  private int minX;
  private int minY;
  private double arrowAngle;

  public FlowFeedback(EditableFlow editableFlow) {
    super();
    this.editableFlow = editableFlow;
  }

  @Override
  protected void paintFigure(Graphics g) {
    if (editableFlow.isSourceHanging()) {
      // Markers are red when the operation is wrong, green when the end is connected and white
      // otherwise.
      if (wrong) {
        g.setBackgroundColor(ColorConstants.red);
      } else {
        g.setBackgroundColor(editableFlow.isSourceConnected() ?
                ColorConstants.green :
                ColorConstants.white);
      }

      Point sp = editableFlow.getSourcePoint();
      // The returned point is scaled in place; the 3-pixel marker radius is fixed and does not
      // follow the zoom.
      sp.x = Utilities.getScaled(sp.x, scale);
      sp.y = Utilities.getScaled(sp.y, scale);
      int halfSize = 3;
      g.fillOval(
              sp.x - halfSize,
              sp.y - halfSize,
              halfSize * 2,
              halfSize * 2
      );
      g.drawOval(
              sp.x - halfSize,
              sp.y - halfSize,
              halfSize * 2,
              halfSize * 2
      );

    }
    if (editableFlow.isTargetHanging()) {
      if (wrong) {
        g.setBackgroundColor(ColorConstants.red);
      } else {
        g.setBackgroundColor(editableFlow.isTargetConnected() ?
                ColorConstants.green :
                ColorConstants.white);
      }

      Point sp = editableFlow.getTargetPoint();
      sp.x = Utilities.getScaled(sp.x, scale);
      sp.y = Utilities.getScaled(sp.y, scale);
      int halfSize = 3;
      g.fillOval(
              sp.x - halfSize,
              sp.y - halfSize,
              halfSize * 2,
              halfSize * 2
      );
      g.drawOval(
              sp.x - halfSize,
              sp.y - halfSize,
              halfSize * 2,
              halfSize * 2
      );
    }


    // A hanging flow shows only its end markers, without path, arrow or valve.
    if (editableFlow.isHanging()){
      return;
    }

    g.translate(
            Utilities.getScaled(editableFlow.getX(), scale),
            Utilities.getScaled(editableFlow.getY(), scale)
    );

    g.scale(scale);
    // The line width is divided by the scale so strokes stay one pixel wide; e.g. at scale 2 the
    // width is 0.5.
    g.setLineWidthFloat(1f / ((float) scale));
    g.drawPolyline(pathPoints);

    g.pushState();
    g.translate(.5f, .5f);
    // The arrowhead is drawn at the path end, rotated by arrowAngle converted from radians.
    g.translate(pathPoints.getLastPoint());
    g.rotate((float) Math.toDegrees(arrowAngle));
    g.drawPolyline(FigureConstants.FLOW_ARROW);
    g.popState();

    // This runs after popState, so the valve sits in the flow's scaled frame; the four lines form
    // two triangles meeting at the valve point, rotated along the path.
    g.translate(valvePoint);
    g.rotate(valveAngle);
    g.drawLine(-6, -9, 6, 9);
    g.drawLine(6, 9, -6, 9); // <|
    g.drawLine(-6, 9, 6, -9);
    g.drawLine(6, -9, -6, -9); // |>
  }

  @Override
  public Rectangle getBounds() {
    minX = Integer.MAX_VALUE;
    minY = Integer.MAX_VALUE;

    bounds.width = Integer.MIN_VALUE;
    bounds.height = Integer.MIN_VALUE;

    Flow model = editableFlow.getModel();

    Point source;
    Point target;

    // Working on a copy keeps the model's point list unchanged by the end adjustments below.
    pathPoints = model.getPointList().getCopy();

    /** source -> target */
    // source
    source = pathPoints.getFirstPoint();
    // Ends are moved to absolute coordinates for findConnectablePoint, then back to relative ones.
    source.translate(new PrecisionPoint(model.getX(), model.getY()));

    if (model.getSource() != null) {
      ConnectionHelper.findConnectablePoint(model.getSource(), source);
    }
    source.translate(new PrecisionPoint(-model.getX(), -model.getY()));
    pathPoints.setPoint(source, 0);

    // target
    target = pathPoints.getLastPoint();
    target.translate(new PrecisionPoint(model.getX(), model.getY()));

    if (model.getTarget() != null) {
      ConnectionHelper.findConnectablePoint(model.getTarget(), target);
    }
    target.translate(new PrecisionPoint(-model.getX(), -model.getY()));

    pathPoints.setPoint(target, pathPoints.size() - 1);

    // move source end point out to the boundaries
    if (model.getSource() != null) {
      Point p1 = pathPoints.getPoint(1);
      double sourceAngle = Math.atan2(pathPoints.getFirstPoint().y - p1.y, pathPoints.getFirstPoint().x - p1.x);
      // The pull-back is 4 plus up to 4 extra on diagonals: |sin·cos|·8 is 4 at 45 degrees and 0
      // along the axes, plus the distance to the source's boundary.
      double dist = 4 + Math.abs(Math.sin(sourceAngle) * Math.cos(sourceAngle)) * 8;
      dist += ConnectionHelper.getDistanceToBounds(model.getSource(), (float) Math.toDegrees(sourceAngle));
      source.x -= dist * Math.cos(sourceAngle);
      source.y -= dist * Math.sin(sourceAngle);
      pathPoints.setPoint(source, 0);
    }

    // target arrow on the boundaries
    Point p0 = pathPoints.getPoint(pathPoints.size() - 2);
    // The arrow follows the last segment, and the target is pulled back along that same line by 4
    // plus the boundary distance.
    arrowAngle = Math.atan2(pathPoints.getLastPoint().y - p0.y, pathPoints.getLastPoint().x - p0.x);
    if (model.getTarget() != null) {
      double dist = 4.0 + ConnectionHelper.getDistanceToBounds(model.getTarget(), (float) Math.toDegrees(arrowAngle));
      target.x -= dist * Math.cos(arrowAngle);
      target.y -= dist * Math.sin(arrowAngle);
      pathPoints.setPoint(target, pathPoints.size() - 1);
    }

    // valve rotation
    pathPoints.getPoint(valvePoint, model.getValveIndex());
    // When the valve index is the first or last point, a neighbour lookup throws and the previous
    // valveAngle is kept.
    try {
      Point vp1 = new Point();
      pathPoints.getPoint(vp1, model.getValveIndex() - 1);
      Point vp2 = new Point();
      pathPoints.getPoint(vp2, model.getValveIndex() + 1);
      valveAngle = (float) Math.toDegrees(Math.atan2(vp2.y - vp1.y, vp2.x - vp1.x));
    } catch (IndexOutOfBoundsException e) {
      // valve is flow edge point
    }

    bounds.setBounds(pathPoints.getBounds());
    bounds.translate(new PrecisionPoint(editableFlow.getX(), editableFlow.getY()));
    // The 12-unit margin leaves room for the arrowhead and valve, which reach beyond the path
    // points.
    bounds.expand(12, 12);
    bounds.performScale(scale);

    return bounds;
  }
}
