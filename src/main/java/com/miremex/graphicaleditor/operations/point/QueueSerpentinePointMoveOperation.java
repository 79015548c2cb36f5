/*
 * Moves a point of a queue serpentine and then recomputes the radii so that every group keeps one
 * height. The pointer is converted, snapped and made relative exactly as for a pathway. For a
 * point whose index is divisible by three, the height at that point is read before the move, and
 * every group's radius is then recomputed for that height. For any other point, its group's radius
 * is set from its distance to the group's first point. The height is then read from the new shape,
 * and every other group is recomputed to match.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Special {@class PointMoveOperation} for queue serpentine class,
 * that recomputes the radii to keep one height.
 */
public class QueueSerpentinePointMoveOperation extends PointMoveOperation {

    private PrecisionPoint precisePoint = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);

    EditableQueueSerpentine serpentine;

    public QueueSerpentinePointMoveOperation(IEditable editable) {
        super(editable);
        serpentine = (EditableQueueSerpentine)editable;
    }

    @Override
    public void update() {
        precisePoint.setPreciseX(getLocation().preciseX() / getHandle().getScale());
        precisePoint.setPreciseY(getLocation().preciseY() / getHandle().getScale());
        if (!isModifier(ALT)) {
            getSnapManager().snap(precisePoint);
        }
        precisePoint.setPreciseX(precisePoint.preciseX() - initialX);
        precisePoint.setPreciseY(precisePoint.preciseY() - initialY);
        PointList res = serpentine.getPoints();

        if(index % 3 == 0){

            // Read before setPoint, so the move changes the positions but not the height used for
            // the other groups.
            double height = PathwayUtilities.getHeight(res, index);

            res.setPoint(precisePoint, index);

            // res.size()/3 groups are recomputed; with 10 points these are the groups at 0, 3 and
            // 6.
            for(int i=0;i<res.size()/3;i++){
                double newRadius = PathwayUtilities.getRadiusByHeight(res, 3*i, height);
                PathwayUtilities.setRadius(res, 3*i, newRadius);
            }
        }
        else{
            PrecisionPoint p2 = new PrecisionPoint();
            res.getPoint(p2, 3*(index/3));
            // Integer division finds the group start, e.g. index 4 is measured from point 3.
            double r = precisePoint.getDistance(p2);
            PathwayUtilities.setRadius(res, index, r);
            double height = PathwayUtilities.getHeight(res, index);

            for(int i=0;i<res.size()/3;i++){
                // The dragged group is skipped so the radius just set from the pointer is not
                // overwritten.
                if(i == index/3) continue;
                double newRadius = PathwayUtilities.getRadiusByHeight(res, 3*i, height);
                PathwayUtilities.setRadius(res, 3*i, newRadius);
            }
        }
        serpentine.setPoints(res);
        if (isValidation()) {
            setValid(((IValidateable)serpentine).validate(Collections.emptySet()));
        }

        // Refreshed after setPoints so the next update is relative to the serpentine's current
        // position.
        initialX = serpentine.getX();
        initialY = serpentine.getY();
    }
}
