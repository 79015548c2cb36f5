/*
 * Draws a small circled cross at a group's position, shown only for a group with no graphical
 * children that is not inside an embedded object or presentation figure. The marker keeps a fixed
 * screen size: the bounds shrink as zoom grows, and paint scales by 1/zoom before drawing in fixed
 * pixel sizes. Zoom levels below 1 are clamped to 1.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.ui.services.IDisposable;

/**
 * Draws a marker for a group that has no graphical children.
 */
public class GroupFigure extends AbstractShapeFigure implements ZoomListener, PropertyChangeListener, IDisposable {

    private static final Set<String> relevantProperties = Utilities.createHashSet(
        new String[] {
            "x", "y",
            "Rotation"
        }
    );

    private Group group;
    private double zoom = 1;

    public GroupFigure(Group group) {
        super(group);
        this.group = group;
    }

    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    public void update() {
        // Hidden inside embedded object or presentation figures, and whenever the group has
        // children, which are drawn instead.
        setVisible(
            (!(getParent() instanceof EmbeddedObjectFigure) && !(getParent() instanceof EmbeddedObjectPresentationFigure)) &&
            (group.getGraphicalChildren().size() == 0)
        );
        // Half-size of the bounds in model units: 9 screen pixels at the current zoom, rounded up.
        // Example: zoom 2 gives ceil(4.5) = 5, so the bounds are 10 by 10 around the group point.
        double d = Math.ceil(9 / zoom);
        bounds.setPreciseLocation(
            group.getX() - d,
            group.getY() - d
        );
        // For a nested group, the point is made absolute through the enclosing group before the
        // bounds are centred on it.
        if (group.getGroup() != null) {
            double[] points = new double[] {
                group.getX(),
                group.getY()
            };
            Utilities.convertToAbsolute(points, group.getGroup());
            bounds.setPreciseLocation(
                points[0] - d,
                (int) points[1] - d
            );
        }
        bounds.setPreciseSize(d * 2, d * 2);
    }

    public Rectangle getBounds() {
        return bounds;
    }

    protected void paintFigure(Graphics g) {

        // Translating by position times zoom after scaling by 1/zoom puts the origin at the group
        // point, while the marker keeps its pixel sizes on screen.
        g.scale(1 / zoom);
        g.setAntialias(SWT.ON);
        g.setLineWidth(1);
        g.setLineStyle(Graphics.LINE_SOLID);
        g.translate((float)(group.getX() * zoom), (float)(group.getY() * zoom));
        g.rotate(group.getRotation());

        // A black outer ring and cross, then a white ring one pixel inside it and a short white
        // cross.
        final int d = 7;
        g.setForegroundColor(ColorConstants.black);
        g.drawOval(-d, -d, 2*d, 2*d);
        g.drawLine(0, -d+1, 0, d-1);
        g.drawLine(-d+1, 0, d-1, 0);

        g.setForegroundColor(ColorConstants.white);
        g.drawOval(-d+1, -d+1, 2*d-2, 2*d-2);
        g.drawLine(0, -2, 0, 2);
        g.drawLine(-2, 0, 2, 0);
    }

    /**
     * Clamped to at least 1; update runs again so the bounds follow the new zoom.
     */
    public void zoomChanged(final double level) {
        this.zoom = Math.max(1, level);
        update();
    }

    /**
     * Property events are received but cause no action here.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
    }
}
