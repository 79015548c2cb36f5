/*
 * Moves one point of a curve in curve-local coordinates. When the model uses control points,
 * indices divisible by 3 are anchors and the others are control points. Dragging an anchor carries
 * both adjacent points along by the same displacement. With CTRL latched, the anchor's next point
 * goes to the cursor and the previous point is mirrored through the anchor. A dragged control
 * point keeps its opposite control point mirrored through the shared anchor, but only if the two
 * were symmetric when the drag began; setHandle checks this through applyMove. The curve origin is
 * re-read after each update because changing the points can move it.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableCurve;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.ui.PointGeometry;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class CurvePointMoveOperation extends PointMoveOperation
{

  private EditableCurve curve;
  private int pointIndex;
  private int neighborIndex = 0;
  private int anchorIndex = 0;
  private boolean collinear = false;

  private double originX, originY; // we operate in parent coordinates, but figures might start at arbitrary position
  /**
   * Holds the target position of the dragged point relative to the curve origin, reused on every
   * update.
   */
  private PrecisionPoint delta = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
  private PrecisionPoint curPoint = new PrecisionPoint();
  private PrecisionPoint tempPoint = new PrecisionPoint();
  /**
   * Holds the CTRL state as latched by setModifiers; update reads this flag rather than the live
   * modifier.
   */
  private boolean ctrlPressed = false;

  public CurvePointMoveOperation(IEditable editable) {
    super(editable);
    curve = (EditableCurve) editable;
    originX = ((IPositionable) editable).getX();
    originY = ((IPositionable) editable).getY();
  }

  @Override
  public void setHandle(AbstractHandle handle) {
    super.setHandle(handle);
    pointIndex = ((PointHandle) handle).getPointIndex();
    originX = curve.getX();
    originY = curve.getY();
    // The start location is fixed and symmetry is tested before any point has moved.
    setStartLocation(handle.getLocation());
    applyMove();
  }

  @Override
  public void setModifiers(int modifiers) {
    super.setModifiers(modifiers);
    // When the ALT state differs from the latched flag mid-drag, the move is rolled back and
    // replayed at the same cursor position.
    if (getLocation() != null && isModifier(ALT) ^ ctrlPressed) {
      Point loc = getLocation();
      rollback();
      setLocation(loc);
      update();
    } else {
      ctrlPressed = isModifier(CTRL);
    }
  }

  public void update() {
    boolean controlPoints = curve.getModel().isControlPoints();

    // Screen coordinates are divided by the scale, then made relative to the origin. For example,
    // x = 300 at scale 2 with originX = 100 gives 50.
    delta.setPreciseX(getLocation().preciseX() / getHandle().getScale() - originX);
    delta.setPreciseY(getLocation().preciseY() / getHandle().getScale() - originY);

    if (!isModifier(ALT)) {
      getSnapManager().snap(delta);
    }
    // Groupable curves are rotated back by their own rotation, so the point lands in the unrotated
    // local frame.
    if (curve instanceof AbstractGroupableEditable) { // undo the curve's rotation
      PointGeometry.rotate(delta, -curve.getRotation());
    }

    Utilities.round(delta);
    PointList points = null;
    // For IOriginable curves, the points are read from the origin model, which is swapped in
    // temporarily and then restored before the points are written back.
    if (curve instanceof IOriginable) {
      // get points associated with original shape that's put into parent container
      AbstractGraphicalElement saveOri = curve.getModel();
      AbstractModelElement orig = ((IOriginable) curve).getOrigin();
      curve.setModel(orig);
      points = curve.getPoints();
      curve.setModel(saveOri);
    }
    else {
      points = curve.getPoints();
    }
    if (controlPoints) {
      if (pointIndex % 3 == 0) {
        if (ctrlPressed) {
          points.setPoint(delta, pointIndex + 1);
          points.getPoint(curPoint, pointIndex);
          // The neighbour before anchor 0 wraps around to the last point. With 9 points, index 0
          // takes index 8.
          int index = (pointIndex == 0) ? points.size() - 1 : pointIndex - 1;
          // The mirror point is 2·anchor − cursor. For anchor (10,10) and cursor (14,10) it is
          // (6,10).
          tempPoint.setPreciseLocation(curPoint.preciseX() * 2 - delta.preciseX(), curPoint.preciseY() * 2 - delta.preciseY());
          Utilities.round(tempPoint);
          points.setPoint(tempPoint, index);
        } else {
          points.getPoint(curPoint, pointIndex);
          points.setPoint(delta, pointIndex);
          int index = (pointIndex == 0) ? points.size() - 1 : pointIndex - 1;
          points.getPoint(tempPoint, index);

          // Both neighbours are shifted by the anchor's displacement (delta − old anchor), which
          // keeps their offsets from the anchor unchanged.
          tempPoint.setPreciseLocation(tempPoint.preciseX() + delta.preciseX() - curPoint.preciseX(),
              tempPoint.preciseY() + delta.preciseY() - curPoint.preciseY());
          Utilities.round(tempPoint);
          points.setPoint(tempPoint, index);

          points.getPoint(tempPoint, pointIndex + 1);
          tempPoint.setPreciseLocation(tempPoint.preciseX() + delta.preciseX() - curPoint.preciseX(),
              tempPoint.preciseY() + delta.preciseY() - curPoint.preciseY());
          Utilities.round(tempPoint);
          points.setPoint(tempPoint, pointIndex + 1);
        }
      } else {
        // When the handles were symmetric at the start, the opposite control point is mirrored
        // through the anchor as 2·anchor − delta.
        if (collinear && !ctrlPressed) {
          points.getPoint(curPoint, anchorIndex);
          tempPoint.setPreciseLocation(curPoint.preciseX() * 2 - delta.preciseX(), curPoint.preciseY() * 2 - delta.preciseY());
          Utilities.round(tempPoint);
          points.setPoint(tempPoint, neighborIndex);
        }
        Utilities.round(delta);
        points.setPoint(delta, pointIndex);
      }

    } else {
      Utilities.round(delta);
      points.setPoint(delta, pointIndex);
    }

    curve.setPoints(points);
    if (isValidation()) {
      setValid(((IValidateable)curve).validate(Collections.emptySet()));
    }

    // Remember the curve's new origin
    originX = curve.getX();
    originY = curve.getY();
  }

  /**
   * Finds the anchor and opposite control point for a dragged control point, then records whether
   * they are symmetric. Index 4 gives anchor 3 and neighbour 2, and index 1 wraps to the last
   * point. Index 5 gives anchor 6 and neighbour 7, and the last index wraps to anchor 0 and
   * neighbour 1. Curves without control points leave collinear false.
   */
  private void applyMove() {
    if (curve.getModel().isControlPoints()) {
      PointList pl = curve.getModel().getPointList();
      if (pointIndex % 3 == 1) {
        if (pointIndex == 1) {
          neighborIndex = pl.size() - 1;
        } else {
          neighborIndex = pointIndex - 2;
        }
        anchorIndex = pointIndex - 1;

      } else {
        if (pointIndex == pl.size() - 1) {
          neighborIndex = 1;
          anchorIndex = 0;
        } else {
          neighborIndex = pointIndex + 2;
          anchorIndex = pointIndex + 1;
        }
      }
      Point cur = pl.getPoint(pointIndex);
      Point anchor = pl.getPoint(anchorIndex);
      Point neighbor = pl.getPoint(neighborIndex);
      // A value of cur − 2·anchor + neighbour near zero means the anchor is the midpoint of the
      // pair. For example, (0,0), (5,5) and (10,10) give 0.
      collinear = Math.abs(cur.preciseX() - 2 * anchor.preciseX() + neighbor.preciseX()) < 1e-3
          && Math.abs(cur.preciseY() - 2 * anchor.preciseY() + neighbor.preciseY()) < 1e-3;
    }
  }

  protected void finalize() {
    // Normalization happens only when the operation is committing, so a cancelled drag leaves the
    // curve as it is.
    if (!committing) {
      return;
    }
    if (curve instanceof INormalizable) {
      ((INormalizable) curve).normalize(null);
    }
  }
}
