/*
 * Base editable for markup placed along a road. Its location is read through RoadUtilities rather
 * than stored fields. A move turns the new point into an offset along the parent road plus a side,
 * then also stores the raw x/y. getShift and getRightDirectionSign combine the side flag with the
 * road's direction flag into a signed distance used by subclasses to offset geometry.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.INotSnapable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.PathPositions;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

public abstract class AbstractEditableRoadElement<T extends AbstractRoadMarkup>
    extends AbstractOriginableEditable<T>
    implements INotSnapable {

  /**
   * Shared scratch point, overwritten by getX, getY and subclass helpers. Its contents hold only
   * until the next call that fills it.
   */
  protected PrecisionPoint tmp = new PrecisionPoint(); //used as temp locator

  public AbstractEditableRoadElement(T markup) {
    super(markup);
  }

  @Override
  public double getX() {
    // getX and getY each compute the full location and keep one coordinate.
    RoadUtilities.getLocation(tmp, model);
    return tmp.preciseX();
  }

  @Override
  public double getY() {
    RoadUtilities.getLocation(tmp, model);
    return tmp.preciseY();
  }

  @Override
  public void setPosition(double x, double y) {
    if (model.getParent() instanceof Road) {
      Road parent = (Road) model.getParent();
      PrecisionPoint newLocation = new PrecisionPoint(x, y);
      // New offset is the distance along the road to the point's position on it. n is the road
      // normal there, and p is the road point at that offset.
      double newOffset = PathPositions.getOffsetOfPoint((ISegmentModel) parent, newLocation);
      Vector n = PathPositions.directionAt(parent, newOffset).getOrthogonalComplement();
      PrecisionPoint p = new PrecisionPoint();
      PathPositions.pointAt(parent, p, newOffset);
      // Only the sign matters: it tells which side of the line through p along n the new point
      // lies on. The 20-unit move just supplies a second point on that line.
      double distanceFromOffset = PointGeometry
          .signedDistance(newLocation, p, PointGeometry.moveAlong(new PrecisionPoint(p), n, 20.0));
      // On a road not in the right direction the sign is flipped, so forward keeps meaning the
      // same side for the model.
      if (!RoadUtilities.isRightDirection(parent)) {
        distanceFromOffset *= -1;
      }
      // A point lying exactly on the line keeps the current side.
      if (distanceFromOffset != 0) {
        setOnForwardSide(distanceFromOffset > 0);
      }
      setOffset(newOffset);
    }
    // Raw coordinates are stored even when the parent is not a Road, in which case offset and side
    // are left untouched.
    model.setX(x);
    model.setY(y);
  }

  /**
   * Find the shift from road forward or backward border depending on {@code model.isOnForwardSide()
   * }.
   */
  public double getShift(Road road) {
    int lanesCount =
        model.isOnForwardSide() ? road.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(road);
    double laneWidth = RoadUtilities.getLaneWidth(road);
    double delimiterWidth = RoadUtilities.getDelimiterWidth(road);
    // Example: delimiter width 2, lane width 3.5, two lanes on the chosen side gives 1 + 7 = 8,
    // negated when the direction sign is -1.
    return getRightDirectionSign() * (delimiterWidth / 2 + laneWidth * lanesCount);
  }

  public double getRightDirectionSign() {
    boolean forwardSide = model.isOnForwardSide();
    if (model.getParent() instanceof Road) {
      Road parent = (Road) model.getParent();
      // Result is true only when the side flag equals the road's direction flag. A forward element
      // on a road not in the right direction therefore gives -1. Without a Road parent, the plain
      // side flag decides.
      forwardSide = forwardSide != RoadUtilities.isRightDirection(parent) ? false : true;
    }
    return forwardSide ? 1 : -1;
  }

  public void setOffset(double offset) {
    double roundedOffset;

    FigureCanvasViewer viewer = ConnectionHelper.getViewer(getOrigin());
    // Snaps through the viewer's snap manager when a viewer exists and snapping is on, otherwise
    // applies the editor's default rounding.
    if (viewer != null && viewer.getSnapManager().isEnabled()) {
      roundedOffset = (viewer.getSnapManager().getSnapped(offset));
    } else {
      roundedOffset = Utilities.getRounded(offset);
    }

    model.setOffset(roundedOffset);
  }

  public double getOffset() {
    return RoadUtilities.getOffset(model);
  }

  public boolean isOnForwardSide() {
    return model.isOnForwardSide();
  }

  /**
   * Unlike getRightDirectionSign, this ignores the road's direction flag.
   */
  public double getSign() {
    return model.isOnForwardSide() ? 1 : -1;
  }

  public void setOnForwardSide(boolean onForwardSide) {
    model.setOnForwardSide(onForwardSide);
  }
}
