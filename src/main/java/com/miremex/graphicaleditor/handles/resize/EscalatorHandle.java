/*
 * Diamond-shaped handle on one side of an escalator group, chosen by Type: the two balustrade
 * edges, the upper and lower ends, or an internal line. getPosition starts at the escalator's
 * local center, replaces one coordinate according to the type, adds the escalator location,
 * scales, and rotates about the scaled location. getBounds calls it, so the 9 by 9 hit box follows
 * the point, and getCursor picks one of four resize cursors from the rotation.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.EscalatorResizeOperation;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class EscalatorHandle extends AbstractHandle {

    private Type type;

    private EditableEscalator escalator;

    PrecisionPoint position = new PrecisionPoint();

    public enum Type {
        LEFT, RIGHT, UPPPER, LOWER, INTERNAL
    }

    public EscalatorHandle(IEditable escalator, Type type) {
        this.type = type;
        this.escalator = (EditableEscalator) escalator;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        // A 6 by 6 square rotated 45 degrees is filled as a diamond, then the rotation is undone
        // and a diamond outline one pixel larger (s = 4) is drawn with four straight lines between
        // the tips.
        int s = 3;
        graphics.translate(position.x, position.y);
        graphics.rotate(45F);
        graphics.fillRectangle(-s, -s, 2 * s, 2 * s);
        graphics.rotate(-45F);
        graphics.setForegroundColor(ColorConstants.blue);
        s++;
        graphics.drawLine(0, -s, s, 0);
        graphics.drawLine(s, 0, 0, s);
        graphics.drawLine(0, s, -s, 0);
        graphics.drawLine(-s, 0, 0, -s);
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        int s = 4;
        bounds.x = (int) Math.ceil(position.x) - s;
        bounds.y = (int) Math.ceil(position.y) - s;
        bounds.width = s * 2 + 1;
        bounds.height = s * 2 + 1;
        return bounds;
    }

    @Override
    public Point getPosition() {
        double x = 0, y = 0;
        EscalatorGroup group = escalator.getModel();
        // Defaults to the local center; each case below replaces only one coordinate, so side
        // handles stay centered along the other axis.
        x = escalator.getWidth() / 2.0;
        y = escalator.getHeight() / 2.0;
        switch (type) {
            case LEFT:
                // LEFT sits above the local origin by the left balustrade width, and RIGHT below
                // the full height by the right balustrade width.
                y = -group.getLeftBalustradeWidth();
                break;
            case RIGHT:
                y = escalator.getHeight() + group.getRightBalustradeWidth();
                break;
            case UPPPER:
                x = group.getLowerLandingLength() + group.getLength();
                break;
            case LOWER:
                x = group.getLowerLandingLength();
                break;
            case INTERNAL:
                y = group.getWidth();
                break;
        }
        x = (x + escalator.getX()) * scale;
        y = (y + escalator.getY()) * scale;
        double[] coordinates = new double[]{x, y};
        // The pivot is the scaled escalator location, so the local point (0, 0) stays fixed and
        // every handle turns with the escalator.
        Utilities.rotatePoints(coordinates, escalator.getRotation(), scale * escalator.getX(), scale * escalator.getY());
        position.setPreciseLocation(coordinates[0], coordinates[1]);
        return position;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return EscalatorResizeOperation.class;
    }

    @Override
    public Cursor getCursor() {
        float rotation = escalator.getRotation();
        if (type == Type.LOWER || type == Type.UPPPER)
            rotation += 90F;
        // Adding 22.5 and folding angles above 180 puts the angle into 45 degree sectors around 0,
        // 45, 90 and 135. Rotation 0 gives 22.5 and the north cursor for LEFT; for LOWER it gives
        // 112.5 and the west cursor.
        double angle = PointGeometry.normalizeAngle(rotation + 22.5);
        if (angle > 180.0)
            angle -= 180.0;
        if (0.0 < angle && angle <= 45.0)
            return MireMexCursors.GE_SIZEN;
        else if (45.0 < angle && angle <= 90.0)
            return MireMexCursors.GE_SIZENE;
        else if (90.0 < angle && angle <= 135.0)
            return MireMexCursors.GE_SIZEW;
        else
            return MireMexCursors.GE_SIZENW;
    }

    public Type getType() {
        return type;
    }
}
