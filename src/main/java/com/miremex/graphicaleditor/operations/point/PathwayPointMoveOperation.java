/*
 * Moves one point of a pathway during a handle drag while keeping the radii around it unchanged.
 * update divides the pointer location by the handle scale to get model units, snaps it unless ALT
 * is held, and makes it relative to the pathway position recorded at the previous update. A point
 * whose index is divisible by three is moved with the radii of its own group and the groups before
 * and after it restored afterwards. Any other point only sets its group's radius to its distance
 * from that group's first point.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePathway;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Special {@class PointMoveOperation} for pathway class,
 * that keep radius parameters static.
 */
public class PathwayPointMoveOperation extends PointMoveOperation{

    private PrecisionPoint precisePoint = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);

    EditablePathway pathway;

    public PathwayPointMoveOperation(IEditable editable) {
        super(editable);
        pathway = (EditablePathway)editable;
    }

    @Override
    public void update() {
        precisePoint.setPreciseX(getLocation().preciseX() / getHandle().getScale());
        precisePoint.setPreciseY(getLocation().preciseY() / getHandle().getScale());
        if (!isModifier(ALT)) {
            getSnapManager().snap(precisePoint);
        }
        // The position is subtracted only after snapping, so the snap works on absolute model
        // coordinates.
        precisePoint.setPreciseX(precisePoint.preciseX() - initialX);
        precisePoint.setPreciseY(precisePoint.preciseY() - initialY);
        PointList points = pathway.getPoints();

        // Indices 0, 3, 6 and so on start a group of three points; the other indices are read as
        // radius points of their group.
        if(index % 3 == 0){
            double[] radii = new double[3];
            for(int i=0;i<3;i++){
                // The offsets are +3, 0 and -3, so for index 6 the radii at 9, 6 and 3 are saved
                // before the move.
                radii[i] = PathwayUtilities.getRadius(points, index - 3*(i-1));
            }

            points.setPoint(precisePoint, index);

            for(int i=0;i<3;i++){
                PathwayUtilities.setRadius(points, index - 3*(i-1), radii[i]);
            }
            // The rounding starts three points before the moved index, at the first of the groups
            // whose radii were just restored.
            Utilities.round(points, index-3,9);
        }
        else{
            PrecisionPoint p2 = new PrecisionPoint();
            // Integer division gives the first point of the group, e.g. index 7 gives 3*(7/3) = 6.
            points.getPoint(p2, 3*(index/3));
            double r = precisePoint.getDistance(p2);
            PathwayUtilities.setRadius(points, index, r);
            Utilities.round(points, index,3);
        }
        pathway.setPoints(points);
        if (isValidation()) {
            setValid(((IValidateable)pathway).validate(Collections.emptySet()));
        }

        // Re-read after setPoints so the next update measures against the pathway's current
        // position.
        initialX = pathway.getX();
        initialY = pathway.getY();
    }
}
