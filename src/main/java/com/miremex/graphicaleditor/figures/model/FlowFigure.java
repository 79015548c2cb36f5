/*
 * Draws a flow connection as a hollow pipe with a valve, end ticks, an arrow and clouds for free
 * ends, and hit-tests it. update() reads the flow's point list and snaps its first and last points
 * to the attached source and target through getConnectionPoint. It stores the results in shared
 * fields: the SWT path, the tick, valve and cloud points, three angles, the bounds, the embedded
 * flag and the fill color. paintFigure and containsPoint only read those fields, so update must
 * run before either one. dispose releases the path and color that update creates.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.Flow;

import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class FlowFigure extends AbstractFigure implements Disposable
{
  private static final boolean carbonPlatform = "carbon".equals(Platform.getWS());
  /**
   * Property names returned by getRelevantProperties.
   */
  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x","y","pointlist changed", "Valve Index","Connection Source","Connection Target","Color","Array","Constant","External"});
  private Flow flow;
  /**
   * Pipe outline in flow-relative coordinates; rebuilt and the old one disposed on every update,
   * and null until the first update.
   */
  private Path path;

  public FlowFigure(Flow flow)
  {
    super(flow);
    this.flow = flow;
  }

  public Set<String> getRelevantProperties()
  {
    return relevantProperties;
  }

  /**
   * Two modes. An embedded flow draws only a 14 px valve circle. Otherwise it strokes the path at
   * width 9 and then at width 7 in the fill color, which leaves a 1 px border on each side of a
   * hollow pipe. The ticks, valve, arrow and clouds are then drawn, each inside its own
   * pushState/popState.
   */
  protected void paintFigure(Graphics graphics)
  {
    graphics.setAntialias(SWT.ON);
    graphics.setLineStyle(SWT.LINE_SOLID);
    graphics.setLineWidth(1);

    if (embedded)
    {
      graphics.setLineStyle(flow.isExternal() ? SWT.LINE_DOT : SWT.LINE_SOLID);
      final int size = 7;
      // The translation is in absolute coordinates and puts the origin at the top-left of a 14x14
      // box centred on the valve point.
      graphics.translate((float)(flow.getX()+valvePoint.x-size), (float)(flow.getY()+valvePoint.y-size));
      if (color == null)
      {
        graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
        graphics.setBackgroundPattern(FigurePatterns.SD.getPattern(getAlpha()));
      }
      else
      {
        graphics.setForegroundColor(ColorConstants.black);
        graphics.setBackgroundColor(color);
      }
      graphics.fillOval(0, 0, size*2, size*2);
      graphics.drawOval(0, 0, size*2, size*2);
      if (!flow.isExternal() && flow.isConstant())
      {
        final int width = size*2;
        graphics.setForegroundColor(ColorConstants.black);
        graphics.setLineWidth(1);  
        // Constant marker: two lines at y=6 and y=8 straddle the circle centre (y=7) and reach 3
        // px past each side.
        graphics.drawLine(-3, 6, width+3, 6);
        graphics.drawLine(-3, 8, width+3, 8);
      }
    }
    else
    {
      graphics.translate((float)flow.getX(), (float)flow.getY());
      graphics.setLineWidthFloat(9);
      graphics.setForegroundColor(color == null ? FigureConstants.SD_LINE_COLOR : ColorConstants.black);
      graphics.drawPath(path);
      graphics.setLineWidthFloat(7);      
      graphics.setForegroundColor(color == null ? ColorConstants.white : color);
      graphics.drawPath(path);

      graphics.setLineWidthFloat(1);
      graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
      if (flow.getSource() == null)
      {
        graphics.pushState();
        graphics.translate(sourceCloudPoint.x, sourceCloudPoint.y);
        graphics.setBackgroundColor(ColorConstants.white);
        graphics.fillPath(FigureConstants.FLOW_CLOUD_PATH);
        graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
        graphics.drawPath(FigureConstants.FLOW_CLOUD_PATH);
        graphics.popState();
      }

      // slightly nudge rotations that fall on an exact diagonal
      float angle = 0;
      // Example: at 45° sin and cos are both 0.7071, so the difference is 0 and the rotation
      // becomes 45.1°. At 44.5° the difference is 0.0124, so no nudge is applied.
      if (Math.abs(Math.abs(Math.sin(Math.toRadians(sourceAngle)))-Math.abs(Math.cos(Math.toRadians(sourceAngle)))) < 0.01f)
        angle = 0.1f;
      graphics.pushState();
      graphics.translate(startTickPoint.x, startTickPoint.y);
      graphics.rotate(sourceAngle+angle);
      // After rotating by the flow direction, this vertical line is an 8 px tick across the pipe.
      graphics.drawLine(0, -4, 0, 4);
      graphics.popState();
      graphics.pushState();
      graphics.setLineStyle(flow.isExternal() ? SWT.LINE_DOT : SWT.LINE_SOLID);
      graphics.translate(valvePoint.x, valvePoint.y);
      angle = 0;
      if (Math.abs(Math.abs(Math.sin(Math.toRadians(valveAngle)))-Math.abs(Math.cos(Math.toRadians(valveAngle)))) < 0.01f)
        angle = 0.1f;
      graphics.rotate(valveAngle+angle);
      if (color == null)
      {
        graphics.setBackgroundPattern(FigurePatterns.SD.getPattern(getAlpha()));
        graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
      }
      else
      {
        graphics.setForegroundColor(ColorConstants.black);
        graphics.setBackgroundColor(color);
      }
      // The valve polygon is rotated to valveAngle, the direction between the valve's neighbouring
      // points.
      graphics.fillPolygon(FigureConstants.FLOW_VALVE_POINTS);
      graphics.drawPolygon(FigureConstants.FLOW_VALVE_POINTS);
      if (!flow.isExternal() && flow.isConstant())
      {
        final int width = 14;
        graphics.setForegroundColor(ColorConstants.black);
        // Constant marker in the rotated frame: 14 px lines centred on the valve at y=-1 and y=1.
        graphics.drawLine(-width/2, -1, width/2, -1);
        graphics.drawLine(-width/2, -1, width/2, -1);
        graphics.drawLine(-width/2, 1, width/2, 1);
      }
      graphics.popState();
      
      graphics.pushState();
      graphics.translate(endTickPoint.x, endTickPoint.y);
      angle = 0;
      if (Math.abs(Math.abs(Math.sin(Math.toRadians(targetAngle)))-Math.abs(Math.cos(Math.toRadians(targetAngle)))) < 0.01f)
        angle = 0.1f;
      graphics.rotate(targetAngle+angle);
      if (color == null)
      {
        graphics.setBackgroundColor(ColorConstants.white);
        graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
      }
      else
      {
        graphics.setBackgroundColor(color);
        graphics.setForegroundColor(ColorConstants.black);
      }
      graphics.fillPolygon(FigureConstants.FLOW_ARROW);
      // The arrow is filled, then outlined with an open polyline rather than a closed polygon.
      graphics.drawPolyline(FigureConstants.FLOW_ARROW);
      graphics.popState();
      if (flow.getTarget() == null)
      {
        graphics.pushState();
        graphics.translate(targetCloudPoint.x, targetCloudPoint.y);
        graphics.setBackgroundColor(ColorConstants.white);
        graphics.fillPath(FigureConstants.FLOW_CLOUD_PATH);
        graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
        graphics.drawPath(FigureConstants.FLOW_CLOUD_PATH);
        graphics.popState();
      }
    }
  }

  /**
   * Fills and returns the given point with list entry index, in flow-relative coordinates. For the
   * first or last index with an attached element, the point is shifted to absolute coordinates for
   * ConnectionHelper.findConnectablePoint and shifted back. With a single-point list, index 0 is
   * handled only as the source end.
   */
  private Point getConnectionPoint(Point point, int index, PointList list)
  {
    list.getPoint(point, index);
    if (index == 0)
    {
      if (flow.getSource() != null)
      {
        point.translate(new PrecisionPoint(flow.getX(),flow.getY()));
        ConnectionHelper.findConnectablePoint(flow.getSource(),point);
        point.translate(new PrecisionPoint(-flow.getX(),-flow.getY()));
      }
    }
    else if (index == list.size()-1)
    {
      if (flow.getTarget() != null)
      {
        point.translate(new PrecisionPoint(flow.getX(),flow.getY()));
        ConnectionHelper.findConnectablePoint(flow.getTarget(),point);
        point.translate(new PrecisionPoint(-flow.getX(),-flow.getY()));
      }
    }
    return point;
  }
  
  /**
   * Anchor points computed by update in flow-relative coordinates, shared by paintFigure and
   * containsPoint.
   */
  private Point startTickPoint = new Point();
  private Point endTickPoint = new Point();
  private Point valvePoint = new Point();
  private Point sourceCloudPoint = new Point();
  private Point targetCloudPoint = new Point();
  
  /**
   * SWT color owned by this figure, built from flow.getColor(); null selects the default line
   * color and pattern.
   */
  protected Color color;
  /**
   * Segment directions in degrees, from atan2 of the end segments and of the valve's neighbours.
   */
  private float targetAngle;
  private float sourceAngle;
  private float valveAngle;
  /**
   * True when the parent is an EmbeddedObjectFigure; then only the valve is drawn, and the bounds
   * shrink to it.
   */
  private boolean embedded;

  public void update()
  {
    PointList list = flow.getPointList();
    // Sentinels: during the loop, x/y hold the minimum and width/height hold the maximum
    // coordinate seen.
    bounds.x = Integer.MAX_VALUE;
    bounds.y = Integer.MAX_VALUE;
    bounds.width = Integer.MIN_VALUE;
    bounds.height = Integer.MIN_VALUE;

    if (path != null)
    {
      path.dispose();
    }
    path = new Path(null);

    Point curPoint = new Point();
    Point nextPoint = new Point();
    Point prevPoint = new Point();
    for (int i = 0; i < list.size(); ++i)
    {
      // Each point is snapped before it updates the extent, so the bounds follow the attached
      // ends.
      getConnectionPoint(curPoint, i, list);
      if (curPoint.x < bounds.x) bounds.x = curPoint.x;
      if (curPoint.x > bounds.width) bounds.width = curPoint.x;
      if (curPoint.y < bounds.y) bounds.y = curPoint.y;
      if (curPoint.y > bounds.height) bounds.height = curPoint.y;
      if (i == 0)
      {
        // The moveTo here is superseded at i==1, where the path restarts at the pipe head.
        path.moveTo(curPoint.x, curPoint.y);
        path.lineTo(curPoint.x, curPoint.y);
      }
      else
      {
        // The corner radius starts at 10 and is capped at half the segment length; segments under
        // 1 px are skipped entirely.
        double radius = 10;
        getConnectionPoint(prevPoint, i-1, list);
        double lineLength = Math.hypot(curPoint.y - prevPoint.y, curPoint.x - prevPoint.x);
        if (lineLength<1)
          continue;
        if ((lineLength) < radius*2)
        {
          radius = (lineLength / 2);
        }
        double angle = Math.atan2(curPoint.y - prevPoint.y, curPoint.x - prevPoint.x);
        if (i == 1)
        {
          double headWidth = 4;
          sourceAngle = (float)Math.toDegrees(angle);
          // headWidth grows from 4 at 0° to 8 at 45°, where sin·cos reaches 0.5.
          headWidth += Math.abs(Math.sin(angle)*Math.cos(angle))*8; 
          double distanceToBounds = 0;
          // With a source, the pipe start is pushed out along the first segment past the source's
          // bounds plus headWidth. Without one it stays at the first point.
          if (flow.getSource() != null)
            distanceToBounds = headWidth+ConnectionHelper.getDistanceToBounds(flow.getSource(),sourceAngle);
          double headEndX = prevPoint.x + distanceToBounds * Math.cos(angle);
          double headEndY = prevPoint.y + distanceToBounds * Math.sin(angle);
          path.moveTo((float)headEndX,(float)headEndY);
          path.lineTo((float)headEndX,(float)headEndY);
          startTickPoint.setLocation((int)Math.round(headEndX),(int)Math.round(headEndY));
          double distance = Math.hypot(prevPoint.x - headEndX, prevPoint.y - headEndY);
          if (flow.getSource() == null)
            sourceCloudPoint.setLocation((int)(prevPoint.x-20*Math.cos(angle)),(int)(prevPoint.y-17*Math.sin(angle)));
        }

        double lineEndX = curPoint.x - radius * Math.cos(angle);
        double lineEndY = curPoint.y - radius * Math.sin(angle);
        // Interior vertices join the path as straight corners. A vertex whose following segment is
        // under 1 px is not added.
        if (i < list.size()-1)
        {
          getConnectionPoint(nextPoint, i+1, list);
          lineLength = Math.hypot(curPoint.y - nextPoint.y, curPoint.x - nextPoint.x);
          if (lineLength<1)
            continue;
          if ((lineLength) < radius*2)
          {
            radius = (lineLength / 2);
            lineEndX = curPoint.x - radius * Math.cos(angle);
            lineEndY = curPoint.y - radius * Math.sin(angle);
          }
          angle = (Math.PI - Math.atan2(nextPoint.y - curPoint.y, nextPoint.x - curPoint.x) + angle)/2;
          double control = curPoint.x + radius * Math.tan(angle);
          path.lineTo(curPoint.x,curPoint.y);
          double length = Math.hypot(curPoint.x - prevPoint.x, curPoint.y - prevPoint.y);
        }
        else
        {
          double headLength = 0;
          targetAngle = (float)Math.toDegrees(angle);
          if (flow.getTarget() != null)
            headLength+=ConnectionHelper.getDistanceToBounds(flow.getTarget(),targetAngle)+4;
          double arrowHeadX = curPoint.x - headLength * Math.cos(angle);
          double arrowHeadY = curPoint.y - headLength * Math.sin(angle);
          double distance = Math.hypot(arrowHeadX - prevPoint.x, arrowHeadY - prevPoint.y);
          endTickPoint.setLocation((int)Math.round(arrowHeadX),(int)Math.round(arrowHeadY));
          // The pipe ends 16 px before the arrow tip, leaving room for the arrow polygon.
          double headLineEndX = arrowHeadX - 16 * Math.cos(angle);
          double headLineEndY = arrowHeadY - 16 * Math.sin(angle);
          path.lineTo((float)headLineEndX,(float)headLineEndY);
          if (flow.getTarget() == null)
            targetCloudPoint.setLocation((int)(curPoint.x+19*Math.cos(angle)),(int)(curPoint.y+15*Math.sin(angle)));
        }
      }
    }
    // The margin is 15 px when both ends are attached, and 40 px when a cloud may be drawn beyond
    // a free end.
    final int border = flow.getSource() != null && flow.getTarget() != null ? 15 : 40;
    // Converts max to size and min to an absolute origin. Example: x from 10 to 110 with border 15
    // gives width 110+30-10=130 and x=10+flowX-15.
    bounds.width+=2*border - bounds.x;
    bounds.height+=2*border - bounds.y;
    bounds.x+=flow.getX() - border;
    bounds.y+=flow.getY() - border;
    embedded = getParent() instanceof EmbeddedObjectFigure;
    // The valve uses the raw list point. The valve index needs a point on each side, because its
    // neighbours give the valve direction.
    valvePoint = list.getPoint(flow.getValveIndex());
    Point valveStraightPoint = new Point();
    getConnectionPoint(valveStraightPoint,flow.getValveIndex()-1,list);
    Point valveStraightPoint2 = new Point();
    getConnectionPoint(valveStraightPoint2,flow.getValveIndex()+1,list);
    valveAngle = (float)Math.toDegrees(Math.atan2(valveStraightPoint2.y-valveStraightPoint.y, valveStraightPoint2.x-valveStraightPoint.x));
    if (embedded)
    {
      final int valveSize = 10;
      // Embedded bounds are a 20x20 absolute square around the valve, larger than the 14 px circle
      // drawn there.
      bounds.setPreciseBounds(flow.getX()+valvePoint.x - valveSize, flow.getY()+valvePoint.y - valveSize, valveSize*2, valveSize*2);
    }
    // The fill color is rebuilt on every update, so a changed model color takes effect here.
    createFillColor(flow.getColor());
  }

  /**
   * Disposes the previous SWT color before replacing it, so only one color is held at a time; a
   * null argument leaves none.
   */
  protected void createFillColor(Integer color)
  {
    if (this.color != null && !this.color.isDisposed())
    {
      this.color.dispose();
    }
    if (color != null)
    {
      this.color = Utilities.createSWTColor(color);
    }
    else
    {
      this.color = null;
    }
  }

  /**
   * Takes absolute coordinates. The first segment starts at startTickPoint and the last ends at
   * endTickPoint, so the test covers the drawn pipe, not the raw end points.
   */
  public boolean containsPoint(double x, double y, int tolerance)
  {
    final double x0 = x-flow.getX();
    final double y0 = y-flow.getY();
    PointList list = flow.getPointList();
    PrecisionRectangle buffer = new PrecisionRectangle();
    for (int i=1; i<list.size(); i++)
    {
      Point startPoint = i==1?startTickPoint:list.getPoint(i-1);
      Point endPoint = i==list.size()-1?endTickPoint:list.getPoint(i);
      if (startPoint.equals(endPoint))
        continue;
      int lineX = endPoint.x-startPoint.x;
      int lineY = endPoint.y-startPoint.y;
      double vectorLength = Math.sqrt(lineX*lineX + lineY*lineY);
      double unitX = lineX/vectorLength;
      double unitY = lineY/vectorLength;
      double startX = x0-startPoint.x;
      double startY = y0-startPoint.y;
      // Projection along the segment and signed perpendicular distance (a cross product), both
      // truncated toward zero. Example: segment (0,0)-(100,0), tolerance 3, point (50,2):
      // projection 50, distance 2, a hit; point (104,0) has projection 104 > 103, a miss.
      int projection = (int)(startX*unitX + startY*unitY);
      int distance = (int)(startY*unitX - startX*unitY);
      // distance to the line and to the beginning and the end of segment
      if ((distance>-tolerance)&&(distance<=tolerance))
      if ((projection>-tolerance)&&(projection<=(int)vectorLength+tolerance))
      {
        // A point inside the bounds of the attached target or source returns false, so it is not
        // claimed by the flow.
        if (flow.getTarget() != null)
        {
          ConnectionHelper.getBoundsOf(buffer, (AbstractGraphicalElement) flow.getTarget());
          if (buffer.contains(new PrecisionPoint(x0,y0)))
            return false;
        }
        if (flow.getSource() != null)
        {
          ConnectionHelper.getBoundsOf(buffer, (AbstractGraphicalElement) flow.getSource());
          if (buffer.contains(new PrecisionPoint(x0,y0)))
            return false;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Releases the SWT path and color created by update and createFillColor.
   */
  public void dispose()
  {
    if (path != null)
    {
      path.dispose();
    }
    if (color != null && !color.isDisposed())
    {
      color.dispose();
    }
  }
}
