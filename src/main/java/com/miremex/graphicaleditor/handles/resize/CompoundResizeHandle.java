/*
 * Resize handle that sits a fixed screen distance beyond an element's edge or corner, with the
 * type bits choosing the side. getPosition computes two points from the element's center delta,
 * half size and rotation: position2 on the element's outline, which it returns, and endPosition a
 * further 10 pixels outward, which getBounds uses for the 7 by 7 hit box and painting. Both come
 * from the shared offsets array, where slots 0 and 1 hold the outline offset and slots 2 and 3 the
 * outer one.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class CompoundResizeHandle extends ResizeHandle {

    private IEditable element;

    private Point position2 = new Point(0, 0);

    private Point endPosition = new Point(0, 0);

    private double[] offsets = new double[]{0, 0, 0, 0};

    private int margin = 10;

    public CompoundResizeHandle(IEditable element, int type) {
        super(element, type);
        this.element = element;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        // Paints from bounds, so it shows the outer point set by getBounds, not the returned
        // position2.
        graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    @Override
    public Point getPosition() {
        IResizable resizable = (IResizable) element;
        double[] delta = resizable.getCenterDelta();
        offsets[0] = delta[0];
        offsets[1] = delta[1];
        // type bits: 1 - horizontal, 2 - horizontal in negative direction, 4 - vertical, 8 - vertical in negative direction
        if ((getType() & 1) > 0)
            offsets[0] += 0.5 * resizable.getWidth() * ((getType() & 2) > 0 ? -1.0 : 1.0);
        // Scaling happens before the margin is added, so the outline offset grows with zoom while
        // the extra gap stays 10 screen units; width 40, zero delta, scale 2 and type 1 give 40
        // and then 50.
        offsets[0] *= scale;
        offsets[2] = offsets[0];
        if ((getType() & 1) > 0)
            offsets[2] += margin * ((getType() & 2) > 0 ? -1.0 : 1.0);

        if ((getType() & 4) > 0)
            offsets[1] += 0.5 * resizable.getHeight() * ((getType() & 8) > 0 ? -1.0 : 1.0);
        offsets[1] *= scale;
        offsets[3] = offsets[1];
        if ((getType() & 4) > 0)
            offsets[3] += margin * ((getType() & 8) > 0 ? -1.0 : 1.0);

        // Rotation is applied to offsets measured from (0, 0), before the element's location is
        // added, so the handles turn about that location.
        if (element instanceof IRotatable)
            Utilities.rotatePoints(offsets, ((IRotatable) element).getRotation(), 0.0, 0.0);

        position2.x = endPosition.x = Utilities.getScaled(((IPositionable) element).getX(), scale);
        // Offsets are truncated to int as they are added to the scaled location.
        position2.x += (int) offsets[0];
        endPosition.x += (int) offsets[2];

        position2.y = endPosition.y = Utilities.getScaled(((IPositionable) element).getY(), scale);
        position2.y += (int) offsets[1];
        endPosition.y += (int) offsets[3];

        return position2;
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        int s = 3;
        bounds.x = endPosition.x - s;
        bounds.y = endPosition.y - s;
        bounds.width = s * 2 + 1;
        bounds.height = s * 2 + 1;
        return bounds;
    }
}
