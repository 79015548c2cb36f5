/*
 * Makes a conveyor editable so that its ends snap onto conveyor nodes. findConnectablePoint puts
 * the snap point into the inherited tempPoint: the end of a spur, a radial point for a turntable,
 * or, for transfer tables and turn stations, the nearest unblocked direction lined up with the
 * other attached conveyors. snapPointOnElement moves the end there and, for transfer tables and
 * turn stations that already have connections, bends the end segment. Before bending, it keeps
 * point-list snapshots that resetSourcePoints and resetTargetPoints restore. normalize discards
 * these snapshots, and setPoints and connect re-attach cranes after every change.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.IConnectCrane;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

public class EditableConveyor
        extends EditableConnectableSegments<Conveyor>
        implements IConnectCrane, ConvweyorConnectable
{
    /**
     * Snapshots restored by resetSourcePoints/resetTargetPoints; they stay set until normalize
     * clears them.
     */
    private PointList savedSourcePoints = null;
    private PointList savedTargetPoints = null;
    /**
     * Ensures the three extra end points are inserted at most once until a reset or normalize
     * clears it.
     */
    private boolean pointsInserted = false;

    /**
     * Starts as the empty immutable set; setHangingCranes stores whatever set it is given.
     */
    private Set<IEditable> hangingCranes = Collections.emptySet();

    public EditableConveyor(Conveyor model)
    {
        super(model);
    }

    @Override
    public void normalize(IEditable changed)
    {
        // Inherited normalization runs first, then the per-edit snapshots and the insertion flag
        // are dropped.
        super.normalize(changed);
        savedSourcePoints = null;
        savedTargetPoints = null;
        pointsInserted = false;
    }

    @Override
    public PrecisionPoint snapPointOnElement(Point preciseMouse, int idx, IConnectable connectable)
    {
        PointList points = getPoints();
        // tempPoint is seeded with the mouse position, because findConnectablePoint may use it as
        // the reference when choosing the nearest candidate.
        tempPoint.setLocation(preciseMouse);
        boolean isSource = idx == 0;

        findConnectablePoint(connectable, preciseMouse, isSource, PathHelper.getTolerance(getOrigin()));
        // The absolute snapped point is copied out before tempPoint is shifted into route-relative
        // coordinates for comparison with the stored points.
        PrecisionPoint result = new PrecisionPoint(tempPoint);
        tempPoint.translate(-getX(), -getY());

        // When the end is already at the snap point, the points are left unchanged, but the
        // snapped point is still returned.
        if (!tempPoint.equals(points.getPoint(idx)))
        {
            PathPositions.movePoint(idx, tempPoint, points);

            // The segment is bent only for transfer tables and turn stations that already carry at
            // least one connection.
            if ((connectable instanceof TransferTable
                    || connectable instanceof TurnStation)
                    && ((AbstractConveyorNode) connectable).getConnections().size() > 0)
            {
                // Each snapshot is taken only while its end is not yet flagged for reset, so the
                // first snapshot of an edit is kept through later snaps.
                if (!sourceNeedsReset)
                {
                    savedSourcePoints = getPoints();
                }
                if (!targetNeedsReset)
                {
                    savedTargetPoints = getPoints();
                }
                PrecisionPoint basePoint = PointGeometry.getPosition(((AbstractModelElement) connectable));
                PrecisionPoint baseLocal = new PrecisionPoint(basePoint);
                baseLocal.translate(-getX(), -getY());
                // Direction from the node's center toward the snapped point, used to push the
                // adjacent points outward.
                Vector vector = PointGeometry.getDirection(basePoint, result);
                // For a target end on a 7-point list both indices are 1; for a source end they are
                // 0 and 3.
                int basePntIdx = isSource ? 0 : points.size() - 6;
                int prolongPntIdx = isSource ? 3 : points.size() - 6;

                if (PathPositions.isStraightSegment(basePntIdx, points))
                {
                    PrecisionPoint basePnt = new PrecisionPoint();
                    PrecisionPoint prolongPnt = new PrecisionPoint();
                    points.getPoint(basePnt, idx);
                    points.getPoint(prolongPnt, prolongPntIdx);

                    // Three copies of the end point are inserted only when the end, the prolong
                    // point and the node center are not collinear and nothing has been inserted
                    // yet. For a target, this grows 7 points to 10 and moves the prolong index
                    // from 1 to 4, hence the recomputation.
                    if (!PointGeometry.isCollinear(basePnt, prolongPnt, baseLocal) && !pointsInserted)
                    {
                        points.insertPoint(basePnt, idx);
                        points.insertPoint(basePnt, idx);
                        points.insertPoint(basePnt, idx);
                        prolongPntIdx = isSource ? 3 : points.size() - 6;
                        pointsInserted = true;
                    }

                    if (pointsInserted)
                    {
                        // The prolong point is placed 20 units from the snapped end along the
                        // direction, and the control points around it and three positions earlier
                        // are rebuilt.
                        PointGeometry.moveAlong(tempPoint, vector, 20.0);
                        points.setPoint(tempPoint, prolongPntIdx);
                        PathPositions.updateControlPoints(prolongPntIdx, points);
                        PathPositions.updateControlPoints(prolongPntIdx - 3, points);
                    }
                }
                else
                {
                    int i = isSource ? 2 : idx + 1;
                    // On a curved end segment, the neighbouring point is only pushed 10 units from
                    // the snapped end along the direction.
                    PointGeometry.moveAlong(tempPoint, vector, 10.0);
                    points.setPoint(tempPoint, i);
                }
                // Flags the moved end so that the matching reset method restores the snapshot
                // later.
                if (isSource)
                {
                    sourceNeedsReset = true;
                }
                else
                {
                    targetNeedsReset = true;
                }
            }
            // round the points around the moved end
            Utilities.round(points, idx - 3, 9);
            setPoints(points);
        }
        return result;
    }

    @Override
    protected void resetSourcePoints()
    {
        // The saved snapshot takes priority over the inherited reset, and restoring it also
        // re-allows point insertion.
        if (savedSourcePoints != null)
        {
            setPoints(savedSourcePoints);
            pointsInserted = false;
        }
        else
        {
            super.resetSourcePoints();
        }
    }

    @Override
    protected void resetTargetPoints()
    {
        if (savedTargetPoints != null)
        {
            setPoints(savedTargetPoints);
            pointsInserted = false;
        }
        else
        {
            super.resetTargetPoints();
        }
    }

    /**
     * Gives, in absolute coordinates, the point distMm from the node's center in the direction of
     * the conveyor's base point (index 3 from the source side, size minus 6 from the target side).
     */
    public static void projectBasePoint(PrecisionPoint result, Conveyor conveyor, AbstractConveyorNode node, double distMm, boolean isSource)
    {
        PointList points = conveyor.getPointList();
        int idx = isSource ? 3 : points.size() - 6;
        PrecisionPoint basePnt = new PrecisionPoint(points.getPoint(idx));
        basePnt.translate(conveyor.getX(), conveyor.getY());
        /*
         * Compute projected position. Vector between central point and basePoint.
         */
        PrecisionPoint center = PointGeometry.getPosition(node);
        Vector vector = PointGeometry.getDirection(center, basePnt);
        result.setPreciseLocation(center);
        PointGeometry.moveAlong(result, vector, distMm);
    }

    @Override
    protected void findConnectablePoint(IConnectable connectable, Point preciseMouse, boolean isSource, double tolerance)
    {
        // A spur ignores the mouse and the tolerance: the connection point comes directly from
        // MaterialUtilities.
        if (connectable instanceof ConveyorSpur)
        {
            ConveyorSpur spur = (ConveyorSpur) connectable;
            // simple alignment. conveyor links to end of spur
            MaterialUtilities.getConnectionPoint(tempPoint, spur, spur, getOrigin());
            return;
        }
        boolean special = connectable instanceof Turntable
                || connectable instanceof TransferTable
                || connectable instanceof TurnStation;
        if (special)
        {
            // Same base-point index rule as projectBasePoint, applied to this editable's points
            // and shifted to absolute coordinates.
            int ptsCount = isSource ? 3 : getPointsCount() - 6;
            PrecisionPoint center = PointGeometry.getPosition(((AbstractModelElement) connectable));
            PrecisionPoint basePnt = new PrecisionPoint(getPoint(ptsCount));
            basePnt.translate(getX(), getY());
            Vector vector = PointGeometry.getDirection(center, basePnt);

            final AbstractConveyorNode abstractConveyorNode = (AbstractConveyorNode) connectable;

            // y is the node-specific distance from the center used when no other conveyor
            // constrains the position.
            double y = MaterialUtilities.getConnectionOffset(getOrigin(), abstractConveyorNode);
            if (!(connectable instanceof Turntable))
            {
                PrecisionPoint result = new PrecisionPoint(center);
                PointGeometry.moveAlong(result, vector, y);

                // Collects every other conveyor attached to the node, with ConveyorEnd's third
                // argument false for incoming and true for outgoing, then sorts them by
                // ConveyorEnd's ordering.
                List<ConveyorEnd> list = new ArrayList<ConveyorEnd>();
                for (IConnection connection : abstractConveyorNode.getIncomingConnections())
                {
                    if (connection instanceof Conveyor
                            && connection != getOrigin())
                    {
                        list.add(new ConveyorEnd((Conveyor) connection, abstractConveyorNode, false));
                    }
                }
                for (IConnection connection : abstractConveyorNode.getOutgoingConnections())
                {
                    if (connection instanceof Conveyor
                            && connection != getOrigin())
                    {
                        list.add(new ConveyorEnd((Conveyor) connection, abstractConveyorNode, true));
                    }
                }
                Collections.sort(list);
                // With no other conveyors, the end is placed y from the center toward the base
                // point.
                if (list.size() == 0)
                {
                    tempPoint.setPreciseLocation(center.preciseX() + y * vector.x, center.preciseY() + y * vector.y);
                    return;
                }
                ConveyorEnd first = list.get(0);
                // Candidate directions are derived from the first sorted end's angle, converted
                // from degrees to radians with the sign flipped; an angle of 90 gives -π/2.
                double angle = -(first.getAngle()) * Math.PI / 180.0;
                PrecisionPoint origin = new PrecisionPoint(); // nearest non-blocked candidate
                PrecisionPoint current = new PrecisionPoint(); // current point for calculation
                double lastDistance = 10000.0;
                Vector currently = new Vector(0, 0);
                List<Double> angles = new ArrayList<Double>();

                if (connectable instanceof TransferTable)
                {
                    // A transfer table tests four directions 90° apart; for -π/2 these are -π/2,
                    // 0, π/2 and π. A turn station tests only that direction and its opposite.
                    for (int i = 0; i < 4; i++)
                    {
                        angles.add(angle + Math.PI * i / 2.0);
                    }
                }
                else
                {
                    angles.add(angle);
                    angles.add(angle + Math.PI);
                }

                for (Double angTest : angles)
                {
                    double radius = 0;
                    for (ConveyorEnd one : list)
                    {
                        double angOne = -(one.getAngle()) * Math.PI / 180.0;
                        double diff = Math.abs(angTest - angOne);
                        // only ends perpendicular to the tested direction
                        if (PointGeometry.isZero((diff + Math.PI / 2.0) % (2 * Math.PI))
                                || PointGeometry.isZero((diff - Math.PI / 2.0) % (2 * Math.PI))
                                )
                        {
                            radius = Math.max(radius, MaterialUtilities.getWidthInPixels((Conveyor) one.getElement()));
                        }
                    }
                    // Uses half the widest perpendicular conveyor: with widths 40 and 60 the
                    // radius is 30. With no perpendicular conveyor, it falls back to y.
                    radius /= 2.0; // minimal radius for no blocking
                    if (radius == 0)
                    {
                        radius = y;
                    }
                    // candidate point on the tested direction, then the blocking rule
                    currently.x = Math.cos(angTest);
                    // The y component is negated to match the negated angle, so the candidate sits
                    // at radius along (cos, -sin) from the center.
                    currently.y = -Math.sin(angTest);
                    current.setPreciseLocation(center);
                    PointGeometry.moveAlong(current, currently, radius);

                    boolean blocking = false;
                    for (ConveyorEnd one : list)
                    {
                        PrecisionPoint that = new PrecisionPoint(one.getBasePoint());
                        that.translate(center);
                        // A candidate is blocked when another end's base point, offset by the
                        // center, lies within 0.1 of it.
                        if (one.getElement() != getOrigin()
                                && PointGeometry.isNear(that, current, 0.1))
                        {
                            blocking = true;
                        }
                    }
                    double currentDistance = current.getDistance(tempPoint);
                    // Keeps the unblocked candidate nearest to the current tempPoint. Candidates
                    // 10000 or more away are never taken, and if none qualifies, origin stays at
                    // (0, 0).
                    if (lastDistance > currentDistance && !blocking)
                    {
                        lastDistance = currentDistance;
                        origin.setPreciseLocation(current);
                    }
                }
                tempPoint.setPreciseLocation(origin);
            }
            else
            {
                // A turntable has no other conveyors to avoid: the end sits y from the center
                // toward the base point.
                tempPoint.setPreciseLocation(center);
                PointGeometry.moveAlong(tempPoint, vector, y);
            }

        }
        else
        {
            super.findConnectablePoint(connectable, preciseMouse, isSource, tolerance);
        }
    }

    @Override
    public void setPoints(PointList points)
    {
        super.setPoints(points);
        // Cranes are re-attached after every point change, because the conveyor's path may have
        // moved under them.
        connectCranes(model, getOrigin());
    }

    @Override
    public void connect(Set<AbstractModelElement> dragged)
    {
        connectSource(getSourcePoint(), dragged);
        connectTarget(getTargetPoint(), dragged);
        // Unlike the inherited connect, this also re-attaches cranes after both ends have been
        // tried.
        connectCranes(model, getOrigin());
    }

    @Override
    public void setHangingCranes(Set<IEditable> cranes)
    {
        hangingCranes = cranes;
    }

    @Override
    public Set<IEditable> getHangingCranes()
    {
        return hangingCranes;
    }
}
