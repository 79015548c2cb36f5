/*
 * Renders a connector as a polyline with rounded corners and end markers, and decides whether a
 * point hits it. update() rebuilds the SWT path and the figure bounds from the connector's point
 * list. It snaps the first and last points to their connectables through resolvePoint, which also
 * records the end locations that painting and hit testing use. When an end is an embedded
 * reference whose object class is resolved, the figure listens to that class, and on child or icon
 * changes it rebuilds and repaints. update() must run before painting, and dispose() releases the
 * path and the listeners.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

@SuppressWarnings("restriction")
public class ConnectorFigure extends AbstractFigure implements Disposable, PropertyChangeListener
{
  private Connector connector;
  /**
   * Native SWT path in connector-relative coordinates; every update() disposes the previous one
   * and builds a new one, and paintFigure draws it after shifting by the connector position.
   */
  private Path path;
  /**
   * Location of the source end marker, written by resolvePoint whenever index 0 is resolved,
   * including during containsPoint; paintFigure draws the marker here after undoing the connector
   * translation.
   */
  private Point sourcePoint = new Point();
  private Point targetPoint = new Point();
  /**
   * Direction in radians of the first segment, from atan2 in update(); paintFigure adds π so the
   * external marker at the source faces away from the line.
   */
  private double sourceAngle;
  /**
   * Direction in radians of the last segment processed by update(); it rotates the target's
   * external marker unchanged.
   */
  private double targetAngle;
  /**
   * Scratch rectangle shared by every instance because it is static; containsPoint overwrites it
   * before each use, so its value only matters within one call.
   */
  private static PrecisionRectangle hitArea = new PrecisionRectangle();

  private static final boolean isCarbon = "carbon".equals(Platform.getWS()); //$NON-NLS-1$

  /**
   * Source reference currently listened to; update() compares it by identity with
   * connector.getSource() to decide whether to re-attach, and it stays null while the object class
   * is unresolved, so each update() retries.
   */
  private EmbeddedConnectableReference sourceReference;
  private ActiveObjectClass sourceObjectClass;
  private EmbeddedConnectableReference targetReference;
  private ActiveObjectClass targetObjectClass;
  
  /**
   * Listeners for embedded ends are registered at once, but the path and bounds exist only after
   * update() runs.
   */
  public ConnectorFigure(Connector connector)
  {
    super(connector);
    this.connector = connector;
    if (connector.getSource() instanceof EmbeddedConnectableReference)
      attachSource();
    if (connector.getTarget() instanceof EmbeddedConnectableReference)
      attachTarget();
    
  }
  
  /**
   * Connector property names this figure declares relevant: position, point list and both ends.
   */
  private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "pointlist changed", "Connection Source", "Connection Target");
  @Override
  public Set<String> getRelevantProperties()
  {
    return relevantProperties;
  }
  
  /**
   * The source must be an EmbeddedConnectableReference, since it is cast unchecked; listening and
   * recording the reference happen only when the embedded object's class reference is resolved.
   */
  private void attachSource()
  {
    EmbeddedObject object = ((EmbeddedConnectableReference) connector.getSource()).getEmbeddedObject(); 
    if (object.getAocReference().isResolved())
    {
      sourceObjectClass = (ActiveObjectClass) object.getAocReference().getElement();
      sourceObjectClass.addPropertyChangeListener(this);
      sourceReference = (EmbeddedConnectableReference) connector.getSource();
    }
  }

  private void attachTarget()
  {
    EmbeddedObject object = ((EmbeddedConnectableReference) connector.getTarget()).getEmbeddedObject();
    if (object.getAocReference().isResolved())
    {
      targetObjectClass = (ActiveObjectClass) object.getAocReference().getElement();
      targetObjectClass.addPropertyChangeListener(this);
      targetReference = (EmbeddedConnectableReference) connector.getTarget();
    }
  }
  
  /**
   * Clearing sourceReference makes the next update() see a mismatch and attach to whatever the
   * source then is.
   */
  private void detachSource()
  {
    if (sourceObjectClass != null)
      sourceObjectClass.removePropertyChangeListener(this);
    sourceReference = null;
  }
  
  private void detachTarget()
  {
    if (targetObjectClass != null)
      targetObjectClass.removePropertyChangeListener(this);
    targetReference = null;
  }

  /**
   * Events come from the object classes attached at the ends. Every accepted event runs the same
   * refresh: copy the old bounds, rebuild via update(), union with the new bounds and repaint that
   * area, so both where the connector was and where it now lies are redrawn.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Indicator changes are ignored.
    if ("Indicators changed".equals(evt.getPropertyName()) || "Indicator added".equals(evt.getPropertyName()) || "Indicator removed".equals(evt.getPropertyName())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      return;
    // Refresh this figure only when the child changes its icon.
    if (evt.getSource() instanceof AbstractGraphicalElement)
    {
      AbstractGraphicalElement element = (AbstractGraphicalElement) evt.getSource();
      // Graphical-element events refresh when the property is the public flag or the embedded
      // icon, or when the element is both public and an embedded icon; any other element event is
      // dropped.
      if (evt.getPropertyName() == "PublicElement" || evt.getPropertyName() == "Embedded Icon" || (element.isPublicFlag() && element.isEmbeddedIcon())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      {
        Rectangle rect = getBounds().getCopy();
        update();
        rect.union(getBounds());
        repaint(rect);
      }
    }
    else if (evt.getPropertyName() == "Child added") //$NON-NLS-1$
    {
      // Child added or removed on an attached class refreshes regardless of which child changed.
      Rectangle rect = getBounds().getCopy();
      update();
      rect.union(getBounds());
      repaint(rect);
    }
    else if (evt.getPropertyName() == "Child removed") //$NON-NLS-1$
    {
      Rectangle rect = getBounds().getCopy();
      update();
      rect.union(getBounds());
      repaint(rect);
    }
  }

  @Override
  protected void paintFigure(Graphics graphics)
  {
    graphics.setAntialias(SWT.ON);
    graphics.setLineStyle(Graphics.LINE_SOLID);
    Color color = ColorConstants.black;
    // The line turns red when the source is missing, or when the target is missing and the
    // connector is not ignored.
    if (connector.getSource() == null || (connector.getTarget() == null && !isIgnored()))
      color = ColorConstants.red;
    graphics.setForegroundColor(color);
    // The path holds connector-relative coordinates, so the graphics are shifted by the connector
    // position for drawPath and shifted back before the end markers are drawn at sourcePoint and
    // targetPoint.
    graphics.translate((float)connector.getX(), (float)connector.getY());
    graphics.setLineWidthFloat(1.0f);
    graphics.drawPath(path);
    graphics.translate(-(float)connector.getX(), -(float)connector.getY());

    graphics.setLineWidth(1);
    graphics.setBackgroundColor(ColorConstants.black);
    graphics.setForegroundColor(ColorConstants.gray);

    if (connector.getSource() != null)
    {
      // An end on a port, directly or through an embedded reference's item, gets the drawEndpoint
      // marker; any other end gets a small filled dot.
      if (connector.getSource() instanceof Port
        || connector.getSource() instanceof EmbeddedConnectableReference && ((EmbeddedConnectableReference) connector.getSource()).getItem() instanceof Port)
      {
        drawEndpoint(graphics, sourcePoint);
      }
      else
      {
        graphics.fillOval(sourcePoint.x - 2, sourcePoint.y - 2, 4, 4);
        graphics.drawOval(sourcePoint.x - 2, sourcePoint.y - 2, 4, 4);
        
        // An end on an external formula variable, directly or through a resolved embedded
        // reference, also gets the external marker polygon.
        boolean isExternal = false;
        if (connector.getSource() instanceof AbstractFormulaVariable)
        {
          isExternal = ((AbstractFormulaVariable) connector.getSource()).isExternal();
        }
        else if (connector.getSource() instanceof EmbeddedConnectableReference)
        {
          EmbeddedConnectableReference ref = (EmbeddedConnectableReference) connector.getSource();
          if (ref.isResolved() && ref.getItem() instanceof AbstractFormulaVariable)
          {
            isExternal = ((AbstractFormulaVariable) ref.getItem()).isExternal();
          }
        }
        if (isExternal)
        {
          graphics.pushState();
          graphics.translate(sourcePoint.x, sourcePoint.y);
          // Rotating by π plus the first segment's angle turns the marker to point away from the
          // line at the source; pushState and popState confine the translation and rotation to
          // this marker.
          graphics.rotate((float) Math.toDegrees(Math.PI + sourceAngle));
          graphics.fillPolygon(FigureConstants.FLOWAUX_EXTERNAL_POINTS);
          graphics.popState();
        }
      }
    }
    if (connector.getTarget() != null)
    {
      if (connector.getTarget() instanceof Port 
        || connector.getTarget() instanceof EmbeddedConnectableReference && ((EmbeddedConnectableReference) connector.getTarget()).getItem() instanceof Port)
      {
        drawEndpoint(graphics, targetPoint);
      }
      else
      {
        graphics.fillOval(targetPoint.x - 2, targetPoint.y - 2, 4, 4);
        graphics.drawOval(targetPoint.x - 2, targetPoint.y - 2, 4, 4);
        
        boolean isExternal = false;
        if (connector.getTarget() instanceof AbstractFormulaVariable)
        {
          isExternal = ((AbstractFormulaVariable) connector.getTarget()).isExternal();
        }
        else if (connector.getTarget() instanceof EmbeddedConnectableReference)
        {
          EmbeddedConnectableReference ref = (EmbeddedConnectableReference) connector.getTarget();
          if (ref.isResolved() && ref.getItem() instanceof AbstractFormulaVariable)
          {
            isExternal = ((AbstractFormulaVariable) ref.getItem()).isExternal();
          }
        }
        if (isExternal)
        {
          graphics.pushState();
          graphics.translate(targetPoint.x, targetPoint.y);
          // At the target the last segment's angle is used unchanged, so the marker follows the
          // line's direction.
          graphics.rotate((float) Math.toDegrees(targetAngle));
          graphics.fillPolygon(FigureConstants.FLOWAUX_EXTERNAL_POINTS);
          graphics.popState();
        }
      }
    }
  }

  /**
   *  Style of the marker drawn at a connector end attached to a port.
   */
  private static final int DEFAULT_ENDPOINT = 4;
  /**
   * Picks a marker style through a switch on a constant; with DEFAULT_ENDPOINT at 4, only case 4
   * runs, and the 0.5 line width set first holds for every style unless a case overrides it.
   */
  private void drawEndpoint(Graphics graphics, Point point)
  {
    final int endpoint = DEFAULT_ENDPOINT;
    graphics.setLineWidthFloat(0.5f);
    switch(endpoint)
    {
    case 0:
      graphics.setBackgroundColor(ColorConstants.black);
      graphics.setForegroundColor(ColorConstants.black);

      graphics.fillOval(point.x - 2, point.y - 2, 4, 4);
      graphics.drawOval(point.x - 2, point.y - 2, 4, 4);
      break;
      
    case 1:
      // White border
      graphics.setBackgroundColor(ColorConstants.white);
      graphics.setForegroundColor(ColorConstants.white);

      graphics.fillOval(point.x - 3, point.y - 3, 6, 6);
      graphics.drawOval(point.x - 3, point.y - 3, 6, 6);

      // Black center
      graphics.setBackgroundColor(ColorConstants.black);
      graphics.setForegroundColor(ColorConstants.black);
      
      graphics.fillOval(point.x - 2, point.y - 2, 4, 4);
      graphics.drawOval(point.x - 2, point.y - 2, 4, 4);
      break;
      
    case 2:
      graphics.setBackgroundColor(ColorConstants.white);
      graphics.fillOval(point.x - 3, point.y - 3, 6, 6);
      
      graphics.setForegroundColor(ColorConstants.black);
      graphics.setAlpha(128);
      graphics.drawOval(point.x - 3, point.y - 3, 6, 6);
      graphics.setAlpha(255);
      break;
      
    case 3:
      // White border
      graphics.setBackgroundColor(ColorConstants.white);
      graphics.setForegroundColor(ColorConstants.white);
      
      graphics.fillOval(point.x - 2, point.y - 2, 4, 4);
      graphics.drawOval(point.x - 2, point.y - 2, 4, 4);
      
      // Black center
      graphics.setBackgroundColor(ColorConstants.black);
      graphics.setForegroundColor(ColorConstants.black);
      
      graphics.fillOval(point.x - 1, point.y - 1, 2, 2);
      graphics.drawOval(point.x - 1, point.y - 1, 2, 2);
      break;
      
    case 4:
    {
      int size = 5;
      int offset = size/2;
      // White border
      graphics.setBackgroundColor(ColorConstants.white);
      graphics.setForegroundColor(ColorConstants.white);
      
      // Size 5 with offset 2 spans point.x-2 to point.x+3, centred at point.x+0.5; shifting by
      // -0.5 recentres it on the point, and the shift is undone before the 4-pixel centre, whose
      // offset 2 already centres it.
      graphics.translate(-0.5f, -0.5f);
      graphics.fillOval(point.x - offset, point.y - offset, size, size);
      graphics.drawOval(point.x - offset, point.y - offset, size, size);
      
      // Dark gray center
      graphics.translate(0.5f, 0.5f);
      Color color = FigureConstants.CONNECTOR_DIM_GRAY;
      graphics.setBackgroundColor(color);
      graphics.setForegroundColor(color);
      size = 4;
      offset = size/2;
      graphics.fillOval(point.x - offset, point.y - offset, size, size);
      graphics.drawOval(point.x - offset, point.y - offset, size, size);
      break;
    }
    
    case 5:
    {
      int size = 4;
      int offset = size/2;
      // White border
      graphics.setBackgroundColor(ColorConstants.white);
      graphics.setForegroundColor(ColorConstants.white);
      
      graphics.fillOval(point.x - offset, point.y - offset, size, size);
      graphics.drawOval(point.x - offset, point.y - offset, size, size);
      
      // Black center
      graphics.setBackgroundColor(ColorConstants.black);
      graphics.setForegroundColor(ColorConstants.black);
      size = 3;
      offset = size/2;
      graphics.translate(-0.5f, -0.5f);
      graphics.fillOval(point.x - offset, point.y - offset, size, size);
      graphics.drawOval(point.x - offset, point.y - offset, size, size);
      graphics.translate(0.5f, 0.5f);
      break;
    }
      
    case 6:
    {
      graphics.setLineWidthFloat(1f);
      int size = 4;
      int offset = size/2;
      Rectangle rect = new Rectangle(point.x - offset, point.y - offset, size, size);
      int c = 1;
      graphics.setForegroundColor(ColorConstants.lightGray);
      graphics.drawRoundRectangle(rect, c, c);

      graphics.setLineWidthFloat(1f);
      graphics.setBackgroundColor(ColorConstants.gray);
      graphics.setForegroundColor(ColorConstants.gray);
      size = 2;
      offset = size/2;
      rect = new Rectangle(point.x - offset, point.y - offset, size, size);

      graphics.setAntialias(SWT.OFF);
      c = 0;
      graphics.fillRoundRectangle(rect, c, c);
      graphics.drawRoundRectangle(rect, c, c);
      graphics.setAntialias(SWT.ON);
      
      graphics.setBackgroundColor(ColorConstants.black);
      graphics.setForegroundColor(ColorConstants.black);
      size = 2;
      offset = size/2;
      rect = new Rectangle(point.x - offset, point.y - offset, size, size);
      break;
    }
      
    case 7:
    {
      // The path is disposed right after use because SWT paths hold native resources.
      Path p = new Path(null);
      float d = 4f;
      float r = d/2f;
      p.addArc((float)(-r + point.preciseX()), (float)(-r + point.preciseY()), 2f*r, 2f*r, 0f, 360f);
      
      graphics.setBackgroundColor(ColorConstants.gray);
      graphics.setForegroundColor(ColorConstants.gray);
      graphics.fillPath(p);
      graphics.drawPath(p);
      p.dispose();
      break;
    }
      
    }
    
  }

  /**
   * Copies list entry index into the given point and returns that same object. For the first and
   * last index, when that end exists and is not an unresolved embedded reference, ConnectionHelper
   * moves the point onto the connectable; a copy goes into sourcePoint or targetPoint, and then
   * the connector position is subtracted to return connector-relative coordinates. Otherwise the
   * list point is stored unchanged. With a one-point list, index 0 takes only the source branch.
   */
  private Point resolvePoint(Point point, int index, PointList pointList)
  {
    pointList.getPoint(point, index);
    if (index == 0) // source point index
    {
      if (connector.getSource() != null && !(connector.getSource() instanceof EmbeddedConnectableReference && !((EmbeddedConnectableReference) connector.getSource()).isResolved()))
      {
        ConnectionHelper.findConnectablePoint(connector.getSource(), point);
        sourcePoint = point.getCopy();
        point.translate(new PrecisionPoint(-connector.getX(), -connector.getY()));
      }
      else
        sourcePoint.setLocation(point);
    }
    else if (index == pointList.size() - 1) // target point index
    {
      if (connector.getTarget() != null && !(connector.getTarget() instanceof EmbeddedConnectableReference && !((EmbeddedConnectableReference) connector.getTarget()).isResolved()))
      {
        ConnectionHelper.findConnectablePoint(connector.getTarget(), point);
        targetPoint = point.getCopy();
        point.translate(new PrecisionPoint(-connector.getX(), -connector.getY()));
      }
      else
        targetPoint.setLocation(point);
    }
    return point;
  }

  /**
   * Re-attaches listeners first, then rebuilds path and bounds; a changed end is found by
   * identity, and ends that are neither embedded references nor null skip the listener handling.
   */
  @Override
  public void update()
  {
    if ((connector.getSource() instanceof EmbeddedConnectableReference || connector.getSource() == null) && connector.getSource() != sourceReference)
    {
      if (sourceReference != null)
        detachSource();
      if (connector.getSource() != null)
        attachSource();
    }
    if ((connector.getTarget() instanceof EmbeddedConnectableReference || connector.getTarget() == null) && connector.getTarget() != targetReference)
    {
      if (targetReference != null)
        detachTarget();
      if (connector.getTarget() != null)
        attachTarget();
    }
    PointList pointList = connector.getPointList();
    // bounds briefly holds min x and min y in x and y, and max x and max y in width and height,
    // starting from opposite extremes so the first point sets all four.
    bounds.x = Integer.MAX_VALUE;
    bounds.y = Integer.MAX_VALUE;
    bounds.width = Integer.MIN_VALUE;
    bounds.height = Integer.MIN_VALUE;
    
    if (path != null && !path.isDisposed())
      path.dispose();
    path = new Path(null);
    
    // point, point1 and point2 are reused buffers for the current, next and previous vertex,
    // because resolvePoint writes into the object it is given.
    Point point = new Point();
    Point point1 = new Point();
    Point point2 = new Point();
    for (int i = 0; i < pointList.size(); i++)
    {
      point = resolvePoint(point, i, pointList);

      if (point.x < bounds.x)
        bounds.x = point.x;
      if (point.x > bounds.width)
        bounds.width = point.x;
      if (point.y < bounds.y)
        bounds.y = point.y;
      if (point.y > bounds.height)
        bounds.height = point.y;
      
      if (i == 0)
      {
        path.moveTo(point.x, point.y);
        path.lineTo(point.x, point.y);
      }
      else
      {
        // Each later vertex either ends in a straight lineTo or gets an arc that starts depth
        // pixels before it along the incoming segment; resolving the previous index again also
        // refreshes sourcePoint when i is 1.
        Point prevPoint = resolvePoint(point2, i - 1, pointList);
        double depth = 5d;
        double length = Math.hypot(point.y - prevPoint.y, point.x - prevPoint.x);
        
        // A segment shorter than one pixel is skipped, with no line drawn to this vertex.
        if (length < 1d)
        {
          // do not draw anything
          continue;
        }
        // depth is capped at half the segment so the corner cut-backs at its two ends cannot
        // overlap; a 6-pixel segment gives depth 3.
        if (length < 2d*depth)
        {
          depth = length/2d;
        }
        // sourceAngle is taken only at i == 1, while targetAngle is overwritten on each pass and
        // ends with the last processed segment.
        double prevAngle = Math.atan2((double)point.y - prevPoint.y, (double)point.x - prevPoint.x);
        if (i == 1)
          sourceAngle = prevAngle;
        targetAngle = prevAngle;
        
        double nextAngle;
        // Out point: the vertex pulled back by depth against the incoming direction, where the
        // corner arc starts.
        double outX = point.x - depth*Math.cos(prevAngle);
        double outY = point.y - depth*Math.sin(prevAngle);
        if (i < pointList.size() - 1)
        {
          Point nextPoint = resolvePoint(point1, i + 1, pointList);
          if (point2.equals(point) || point1.equals(point))
          {
            path.lineTo(point.x, point.y);
          }
          else
          {
            double nextLength = Math.hypot(point.y - nextPoint.y, point.x - nextPoint.x);
            if (nextLength < 1d)
            {
              // do not draw anything
              continue;
            }
            // depth is capped again by half the outgoing segment, and the out point is recomputed
            // with the smaller depth.
            if (nextLength < 2d*depth)
            {
              depth = nextLength/2d;
              outX = point.x - depth*Math.cos(prevAngle);
              outY = point.y - depth*Math.sin(prevAngle);
            }
            nextAngle = Math.atan2((double)nextPoint.y - point.y, (double)nextPoint.x - point.x);
            
            // radius is 5·tan((π − turn)/2), with turn = nextAngle − prevAngle, and its sign gives
            // the side of the turn. A right-angle turn gives 5·tan(π/4) = 5, while a nearly
            // straight turn with a positive sign grows past 500 and falls back to a straight line.
            double radius = 5d*Math.tan((Math.PI - nextAngle + prevAngle)/2d);
            if (radius < 500)
            {
              // The centre lies radius away from the out point, perpendicular to the incoming
              // direction. Heading right (prevAngle 0) and turning down (nextAngle π/2) gives
              // centre (outX, outY+5), startAngle 180−0−90 = 90 and extent (360−90)%360 − 360 =
              // −90, so the arc runs from the out point at the top of that circle to its right
              // side.
              double arcCenterX = outX + radius*Math.sin(-prevAngle);
              double arcCenterY = outY + radius*Math.cos(-prevAngle);
              
              float startAngle = 180f - (float)Math.toDegrees(prevAngle) - 90f*(float)Math.signum(radius);
              float extendAngle = (360f - (float)Math.toDegrees(nextAngle - prevAngle))%360f;
              if (radius > 0f)
                extendAngle -= 360f;
              double r = Math.abs(radius);
              
              float d = (float) (2*r);
              path.addArc((float)(arcCenterX - r), (float)(arcCenterY - r), d, d, startAngle, extendAngle);
            }
            else
            {
              path.lineTo(point.x, point.y);
            }
          }
        }
        else
        {
          path.lineTo(point.x, point.y);
        }
      }
    }
    
    // Turns the min and max values into canvas bounds with a 15-pixel margin on every side;
    // relative x from 0 to 100 with connector x 50 gives bounds.x 35 and width 130.
    final int margin = 15;
    bounds.width += margin*2 - bounds.x;
    bounds.height += margin*2 - bounds.y;
    bounds.x += connector.getX() - margin;
    bounds.y += connector.getY() - margin;
  }

  /**
   * Clicks within tolerance plus 8 pixels of either end marker are rejected, so the connector is
   * not picked there. Otherwise the query is moved into connector-relative coordinates and tested
   * against each non-empty segment; resolving the vertices also refreshes sourcePoint and
   * targetPoint.
   */
  @Override
  public boolean containsPoint(double x, double y, int tolerance)
  {
    // Don't select this connector if selection is made near source or target points  
    if (sourcePoint != null)
    {
      // The square reaches tolerance + 8 to each side of (x, y); with tolerance 2 it is 20 pixels
      // wide.
      final int off = 8;
      hitArea.setPreciseLocation(x - tolerance - off, y - tolerance - off);
      hitArea.setPreciseSize(2*tolerance + 2*off, 2*tolerance + 2*off);
      if (hitArea.contains(sourcePoint))
        return false;
    }
    if (targetPoint != null)
    {
      final int off = 8;
      hitArea.setPreciseLocation(x - tolerance - off, y - tolerance - off);
      hitArea.setPreciseSize(2 * tolerance + 2 * off, 2 * tolerance + 2 * off);
      if (hitArea.contains(targetPoint))
        return false;
    }
    
    x -= connector.getX();
    y -= connector.getY();
    PointList points = connector.getPointList();
    Point point = new Point();
    Point point1 = new Point();
    
    for (int i = 1; i < points.size(); i++)
    {
      resolvePoint(point, i-1, points);
      resolvePoint(point1, i, points);
      if (point.equals(point1))
        continue;

      int dx = point1.x - point.x;
      int dy = point1.y - point.y;
      double len = Math.sqrt(dx*dx + dy*dy);
      double cosine = dx/len;
      double sine = dy/len;

      // Rotating the offset into the segment's frame gives rotatedx along the segment and rotatedy
      // across it. For a segment from (0,0) to (10,0) with tolerance 3, the query (5,2) gives
      // rotatedx 5 and rotatedy 2, a hit, while (14,0) gives rotatedx 14, beyond 10+3, a miss.
      double translatedx = x - point.x;
      double translatedy = y - point.y;
      
      int rotatedx = (int)(translatedx*cosine + translatedy*sine);
      int rotatedy = (int)(translatedy*cosine - translatedx*sine);
      
      // The band is half-open: rotatedy of exactly -tolerance misses, but +tolerance hits.
      if (rotatedy > -tolerance && rotatedy <= tolerance && rotatedx > -tolerance && rotatedx <= (int)len + tolerance)
        return true;
    }
    return false;
  }
  
  /**
   * Releases the native path and unregisters from whichever object classes were recorded at either
   * end.
   */
  @Override
  public void dispose()
  {
    if (path != null && !path.isDisposed())
      path.dispose();

    if (sourceObjectClass != null)
      sourceObjectClass.removePropertyChangeListener(this);
    if (targetObjectClass != null)
      targetObjectClass.removePropertyChangeListener(this);
  }
}
