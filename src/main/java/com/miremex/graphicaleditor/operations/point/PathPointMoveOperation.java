/*
 * Moves a point of a path stored in groups of three. Indices divisible by 3 are vertices, and the
 * two points after each vertex are its control points. setHandle records the index and the origin,
 * then checks whether a dragged control point lies opposite its partner through the group's
 * vertex. Each update maps the cursor into editable-local coordinates and snaps it in parent
 * coordinates. It then moves a vertex through PathPositions, or moves a control point and, when
 * the pair was opposite and CTRL is not latched, swings the partner to stay opposite. On commit, a
 * vertex dropped onto its neighbouring vertex removes three points before the path is normalized.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableWall;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.point.PathHandle;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.PathPositions;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

public class PathPointMoveOperation extends PointMoveOperation {

  private IEditable editable;
  private int pointIndex;
  private int nextIndex = 0;
  private int prevIndex = 0;
  private boolean collinear = false;

  private double originX, originY; // we operate in parent coordinates, but figures might start at arbitrary position
  private PrecisionPoint targetPoint = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
  private PrecisionPoint prevPoint = new PrecisionPoint();
  private PrecisionPoint curPoint = new PrecisionPoint();
  private PrecisionPoint nextPoint = new PrecisionPoint();
  private PrecisionPoint tempPoint = new PrecisionPoint();
  private boolean ctrlPressed = false;

  /**
   * The largest deviation from a straight 180° angle, in degrees, that still counts as opposite.
   */
  private static final double TOLERANCE = 5.0;


  public PathPointMoveOperation(IEditable editable) {
    super(editable);
    this.editable = editable;
    originX = ((IPositionable) editable).getX();
    originY = ((IPositionable) editable).getY();
  }

  @Override
  public void setHandle(AbstractHandle handle) {
    super.setHandle(handle);
    pointIndex = ((PathHandle) handle).getPointIndex();
    originX = ((IPositionable) editable).getX();
    originY = ((IPositionable) editable).getY();
    setStartLocation(handle.getLocation());
    applyMove();
  }

  @Override
  public void setModifiers(int modifiers) {
    super.setModifiers(modifiers);
    if (getLocation() != null && isModifier(ALT) ^ ctrlPressed) {
      Point loc = getLocation();
      rollback();
      setLocation(loc);
      update();
    } else {
      ctrlPressed = isModifier(CTRL);
    }
  }

  private void applyMove() {
    PointList pl = ((IPointable) editable).getPoints();
    if (pointIndex > 0) {
      // The vertex is always the first index of the group. Index 4 gives vertex 3 and partner 5,
      // and index 5 gives vertex 3 and partner 4.
      if (pointIndex % 3 == 1) {
        nextIndex = pointIndex + 1;
        prevIndex = pointIndex - 1;
      } else {
        nextIndex = pointIndex - 1;
        prevIndex = pointIndex - 2;
      }
      pl.getPoint(prevPoint, prevIndex);
      pl.getPoint(curPoint, pointIndex);
      pl.getPoint(nextPoint, nextIndex);

      Vector v = new Vector(prevPoint);
      double angle = PointGeometry
          .getAngle(new Vector(curPoint).getSubtracted(v), new Vector(nextPoint).getSubtracted(v));
      // The pair counts as opposite when the angle from the vertex to each control point differs
      // from 180° by less than 5°.
      collinear = Math.abs(angle - 180) < TOLERANCE;
    }
  }

  @Override
  public void rollback() {
    setLocation(getStartHandleLocation());
    // Passing true skips snapping, so the exact start position is restored.
    applyMove(true);
  }

  public void update() {
    applyMove(false);
  }

  private void applyMove(boolean rollback)
  {
    targetPoint.setPreciseX(getLocation().preciseX() / getHandle().getScale() - originX);
    targetPoint.setPreciseY(getLocation().preciseY() / getHandle().getScale() - originY);

    // The editable's position is added before snapping and subtracted afterwards, so snapping
    // works in parent coordinates. An editable at (100,50) with a local point (10,0) snaps at
    // (110,50) and is then shifted back.
    PrecisionDimension size = new PrecisionDimension(0, 0);
    if (editable instanceof AbstractGraphicalEditable) {
      AbstractGraphicalEditable e = (AbstractGraphicalEditable) editable;
      size.setPreciseSize(e.getX(), e.getY());
    }
    if (!isModifier(ALT) && !rollback) {
      targetPoint.translate(size);
      getSnapManager().snap(targetPoint);
      // Walls additionally snap their vertices through the wall's own snap.
      if (pointIndex % 3 == 0 && editable instanceof EditableWall) {
        ((EditableWall) editable).snap(targetPoint);
      }
      targetPoint.translate(size.getNegated());
    }

    PointList pl = ((IPointable) editable).getPoints();
    if (pointIndex % 3 == 0) {
      // Here the live CTRL state is used. With CTRL, only the vertex moves and PathPositions
      // recomputes the control points of this group and of the previous one. Without CTRL,
      // movePoint moves the vertex.
      if (isModifier(CTRL)) {
        pl.setPoint(targetPoint, pointIndex);
        PathPositions.updateControlPoints(pointIndex, pl);
        PathPositions.updateControlPoints(pointIndex - 3, pl);
      } else {
        PathPositions.movePoint(pointIndex, targetPoint, pl);
      }
      // Nine points are rounded, starting one group before the vertex, which covers every group
      // the move touched.
      Utilities.round(pl, pointIndex - 3, 9);
    } else {
      if (pointIndex % 3 == 1) {
        nextIndex = pointIndex + 1;
        prevIndex = pointIndex - 1;
      } else {
        nextIndex = pointIndex - 1;
        prevIndex = pointIndex - 2;
      }
      pl.getPoint(prevPoint, prevIndex);
      pl.getPoint(curPoint, pointIndex);
      pl.getPoint(nextPoint, nextIndex);

      Vector v = new Vector(prevPoint);
      Vector versorNew = new Vector(targetPoint).getSubtracted(v);
      double distNext = new Vector(nextPoint).getSubtracted(v).getLength();
      double distNew = versorNew.getLength();

      if (!PointGeometry.isZero(distNew)) {
        // The partner is placed on the far side of the vertex along the new direction and keeps
        // its old distance. With the vertex at (0,0), a target at (3,4) (distance 5) and a partner
        // distance of 10, the partner goes to (−6,−8).
        tempPoint = v.getSubtracted(versorNew.getMultiplied(distNext / distNew)).toPoint();
      } else {
        // When the target sits on the vertex, there is no direction to follow, so the partner
        // stays where it is.
        tempPoint = nextPoint;
      }

      Utilities.round(targetPoint);
      pl.setPoint(targetPoint, pointIndex);
      if (collinear && !ctrlPressed) {
        Utilities.round(tempPoint);
        pl.setPoint(tempPoint, nextIndex);
      }
    }
    ((IPointable) editable).setPoints(pl);

    if (isValidation()) {
      setValid(((IValidateable)editable).validate(Collections.emptySet()));
    }

    // Remember the editable's new origin
    originX = ((IPositionable) editable).getX();
    originY = ((IPositionable) editable).getY();
  }

  protected void finalize() {
    if (!committing) {
      return;
    }
    IPointable pointable = (IPointable) editable;
    // Merging is tried only when the path has more than six points.
    if (pointable.getPointsCount() > 6) {
      // The vertex matched the next vertex, so its whole group is removed. Three removals are made
      // at the same index because each removal shifts the list left.
      if (pointIndex < pointable.getPointsCount() - 3 && pointIndex % 3 == 0 && pointable.getPoint(pointIndex + 3).equals(targetPoint)) {
        pointable.removePoint(pointIndex);
        pointable.removePoint(pointIndex);
        pointable.removePoint(pointIndex);
      }
      // The same merge is applied when the vertex matches the previous vertex.
      if (pointIndex > 0 && pointIndex % 3 == 0 && pointable.getPoint(pointIndex - 3).equals(targetPoint)) {
        pointable.removePoint(pointIndex);
        pointable.removePoint(pointIndex);
        pointable.removePoint(pointIndex);
      }
    }

    if (editable instanceof INormalizable) {
      ((INormalizable) editable).normalize(null);
    }
  }
}
