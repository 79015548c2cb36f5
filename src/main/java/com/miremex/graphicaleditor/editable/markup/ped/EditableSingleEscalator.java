/*
 * Gives an Escalator a read-only position in the editor: every read recomputes it from the model,
 * and the setters leave the model untouched. An escalator inside an EscalatorGroup is placed by
 * rotating its offset within the group by the group's rotation and adding the group's X/Y;
 * otherwise its own X/Y is used.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableSingleEscalator extends AbstractOriginableEditable<Escalator> {
    /**
     * Reused on every getPosition call, so callers get the same mutable instance, overwritten by
     * the next read.
     */
    private PrecisionPoint position = new PrecisionPoint();

    public EditableSingleEscalator(Escalator model) {
        super(model);
    }

    @Override
    public void setX(double x) {
    }

    @Override
    public double getX() {
        return getPosition().preciseX();
    }

    @Override
    public void setY(double y) {
    }

    @Override
    public double getY() {
        return getPosition().preciseY();
    }

    @Override
    public Point getPosition() {
        computePosition(position, getOrigin());
        return position;
    }

    private static void computePosition(PrecisionPoint point, Escalator model) {
        if (model.getParent() instanceof EscalatorGroup) {
            EscalatorGroup parent = (EscalatorGroup) model.getParent();
            PrecisionPoint pf = new PrecisionPoint(0, 0);
            Utilities.getEscalatorPosition(pf, model);

            double x = parent.getX();
            double y = parent.getY();

            // The offset is rotated before the translation so it turns with the group about the
            // group's position.
            PointGeometry.rotate(pf, parent.getRotation());
            point.setPreciseLocation(x, y);
            point.translate(pf);
        } else {
            point.setPreciseLocation(model.getX(), model.getY());
        }
    }

    @Override
    public void setPosition(Point point) {
    }

    @Override
    public void setPosition(double x, double y) {
    }
}
