/*
 * Draws a statechart transition as a smoothed polyline with an arrowhead at its last point and,
 * unless the source is a Branch, a trigger icon placed along the line. update() rebuilds the state
 * that paintFigure() reads: the SWT Path, the icon position, the arrow position and angle, and the
 * bounds. Points are relative to the transition's x/y, so paintFigure translates by that origin
 * and containsPoint subtracts it. The figure owns the Path, replacing it on each update and
 * releasing it in dispose().
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class TransitionFigure extends AbstractFigure implements Disposable
{
    /**
     * Property names this figure reports through getRelevantProperties(); one set is shared by
     * every instance.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] { "x", "y", "pointlist changed", "Connection Source", "Connection Target", "Trigger Type", "Icon Offset", "Default Transition" });

    private Transition transition;
    private PrecisionPoint iconPosition = new PrecisionPoint();
    private boolean showIcon = false;
    private Path path;
    private Point arrowPosition = new Point();
    private int arrowAngle;

    public TransitionFigure(Transition transition)
    {
        super(transition);
        this.transition = transition;
    }

    @Override
    public Set<String> getRelevantProperties()
    {
        return TransitionFigure.relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics graphics)
    {
        graphics.setAntialias(SWT.ON);
        graphics.setLineWidth(2);
        graphics.translate((float) this.transition.getX(), (float) this.transition.getY());

        Color color = ColorConstants.black;
        // A transition missing either end is drawn red.
        if (this.transition.getSource() == null || this.transition.getTarget() == null)
        {
            color = ColorConstants.red;
        }

        boolean isIgnored = ModelUtilities.isIgnored(this.transition);
        // A default transition leaving a Branch is drawn dashed, and turns red when it is not
        // ignored and another non-ignored default transition leaves the same branch.
        if (this.transition.isDefaultTransition() && this.transition.getSource() instanceof Branch)
        {
            Branch branch = (Branch) this.transition.getSource();

            boolean hasDefaultTrans = false;
            for (IConnection conn : branch.getOutgoingConnections())
            {
                // Skipping itself keeps a lone default transition from counting as its own
                // competitor.
                if (conn == this.transition)
                {
                    continue;
                }
                if (conn instanceof Transition)
                {
                    Transition trans = (Transition) conn;
                    if (trans.isDefaultTransition() && !ModelUtilities.isIgnored(trans))
                    {
                        hasDefaultTrans = true;
                        break;
                    }
                }
            }
            if (hasDefaultTrans && !isIgnored)
            {
                color = ColorConstants.red;
            }

            graphics.setLineStyle(Graphics.LINE_CUSTOM);
            graphics.setLineDash(new int[] { 4, 4 });
        }
        else
        {
            graphics.setLineStyle(Graphics.LINE_SOLID);
        }

        graphics.setForegroundColor(color);
        graphics.drawPath(this.path);

        // pushState/popState stop the icon drawing's changes to graphics state from reaching the
        // arrow drawn next.
        if (this.showIcon)
        {
            graphics.pushState();
            DrawUtilities.drawTransionIcon(graphics, this.iconPosition, this.transition.getTrigger());
            graphics.popState();
        }

        // The arrow polygon is drawn in a frame moved to the last point and rotated so its local
        // +x axis follows the final segment.
        graphics.translate(this.arrowPosition.x, this.arrowPosition.y);
        graphics.rotate(this.arrowAngle);
        graphics.setBackgroundColor(color);
        graphics.fillPolygon(FigureConstants.TRANSITION_ARROW);
    }

    @Override
    public void update()
    {
        PointList pl = this.transition.getPointList();

        // The icon is shown for every transition except those whose source is a Branch.
        this.showIcon = !(this.transition.getSource() instanceof Branch);

        // Bounds start as the box of the points, then grow to cover a 20x20 square around the
        // icon; an icon at (50,0) adds the box from (40,-10) to (60,10).
        Utilities.findBoundsOfPoints(this.bounds, pl);
        if (this.showIcon)
        {
            PointGeometry.findPointAtOffset(pl, this.iconPosition, this.transition.getIconOffset());

            double r = 10.0;

            PrecisionRectangle iconBounds = new PrecisionRectangle();
            iconBounds.setPreciseLocation(this.iconPosition.preciseX() - r, this.iconPosition.preciseY() - r);
            iconBounds.setPreciseSize(2.0 * r, 2.0 * r);
            this.bounds.union(iconBounds);
        }

        // The previous Path is disposed before it is replaced, so each update leaves only one
        // native path alive.
        if (this.path != null)
        {
            this.path.dispose();
        }
        this.path = new Path(null);
        DrawUtilities.addSmoothPolyline(this.path, pl, 10.0, true);

        // Arrow geometry
        if (pl.size() > 1)
        {
            // With fewer than two points the arrow keeps its previous position and angle.
            // Otherwise the angle comes from the last segment and is truncated to whole degrees:
            // from (0,10) to (10,10) gives 0, and from (10,0) to (10,10) gives 90.
            Point lp1 = new Point();
            Point lp2 = new Point();
            pl.getPoint(lp1, pl.size() - 1);
            pl.getPoint(lp2, pl.size() - 2);

            this.arrowPosition = lp1;
            this.arrowAngle = (int) Math.toDegrees(Math.atan2((double) lp1.y - lp2.y, (double) lp1.x - lp2.x));
        }

        // Bounds are computed relative to the transition and only here moved to its x/y, then
        // grown by 4 on each side.
        this.bounds.translate(this.transition.getX(), this.transition.getY());
        this.bounds.expand(4, 4);
    }

    @Override
    public boolean containsPoint(double a_x, double a_y, int tolerance)
    {
        // Converts the query point into the same relative space as the point list.
        double x = a_x - this.transition.getX();
        double y = a_y - this.transition.getY();

        PointList pl = this.transition.getPointList();
        Point p1 = new Point();
        Point p2 = new Point();

        for (int i = 1; i < pl.size(); ++i)
        {
            pl.getPoint(p1, i - 1);
            pl.getPoint(p2, i);

            // Zero-length segments are skipped, so d below is never zero when dividing.
            if (p1.equals(p2))
            {
                continue;
            }

            // Projects the point onto each segment: u is the distance along it and v the distance
            // across it, both truncated to int. For the segment (0,0)-(10,0) with tolerance 4, the
            // point (5,3) gives u=5 and v=3, a hit; the point (15,0) gives u=15, past 10+4, a
            // miss.
            int dx = p2.x - p1.x;
            int dy = p2.y - p1.y;
            double d = Math.sqrt(dx * dx + dy * dy);
            double ux = dx / d;
            double uy = dy / d;

            // coordinates of the point along and across the segment
            double px = x - p1.x;
            double py = y - p1.y;
            int u = (int) (px * ux + py * uy);
            int v = (int) (py * ux - px * uy);
            if (v > -tolerance && v <= tolerance && u > -tolerance && u <= (int) d + tolerance)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void dispose()
    {
        if (this.path != null)
        {
            this.path.dispose();
        }
    }
}
