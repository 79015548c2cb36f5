/*
 * Extends road markup with a length along the road. The road's segments are shifted out to the
 * chosen border and cached separately for each direction sign. Offsets are then measured along
 * these shifted segments. After each move, the offset is corrected when the element's far end
 * lands approximately on either end of the shifted path. Subclasses define how length is read and
 * written.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.SegmentOffsetter;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.PathPositions;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class AbstractEditableSideRoadElement<T extends AbstractSideRoadMarkup>
    extends AbstractEditableRoadElement<T> {

  /**
   * Caches filled by createSegments for the matching direction sign; both are cleared only when
   * the parent is not a Road.
   */
  private List<ShiftedSegment> forwardSegments;
  private List<ShiftedSegment> backwardSegments;


  public AbstractEditableSideRoadElement(T markup) {
    super(markup);
  }

  @Override
  public void setPosition(double x, double y) {
    super.setPosition(x, y);
    if (model.getParent() instanceof ISegmentModel) {
      ISegmentModel parent = (ISegmentModel) model.getParent();
      double shiftedOffset = getShiftedOffset();
      // Far end of the element along the shifted path, for example shifted offset 40, sign -1 and
      // length 15 give 25.
      double endingOffset = shiftedOffset + getSign() * getLength();
      double totalSegmentsLength = PathPositions.getLength(getShiftedSegments());
      //keep the element within the segment bounds
      if (PointGeometry.approxEquals(endingOffset, totalSegmentsLength)) { //correct offset
        // When the far end matches the path length, the offset becomes the shifted offset plus
        // that small difference.
        setOffset(shiftedOffset + totalSegmentsLength - endingOffset);
      }
      if (PointGeometry.approxEquals(0.0, endingOffset)) { //fix offset
        // When the far end falls at zero, the point at distance getLength on the shifted path is
        // found, and its offset on the parent path becomes the new offset.
        getPointByOffset(tmp, getLength());
        setOffset(PathPositions.getOffsetOfPoint(parent, tmp));
      }
    }
  }

  public void getPointByOffset(PrecisionPoint point, double offset) {
    if (model.getParent() instanceof ISegmentModel) {
      AbstractGraphicalElement parent = (AbstractGraphicalElement) (ISegmentModel) model.getParent();
      PathPositions.pointAt(getShiftedSegments(), point, offset);
      // Shifted segments are relative to the parent, so the point is moved by the parent's
      // location.
      point.translate(parent.getX(), parent.getY());
    }
  }

  public List<ShiftedSegment> getShiftedSegments() {
    // The effective direction sign picks which cache to use. A miss builds and caches new
    // segments.
    boolean forward = getRightDirectionSign() > 0;
    if (forward && forwardSegments != null) {
      return forwardSegments;
    }
    if (!forward && backwardSegments != null) {
      return backwardSegments;
    }
    return createSegments();
  }

  public double getShiftedOffset() {
    double result = getOffset();
    if (model.getParent() instanceof ISegmentModel) {
      ISegmentModel parent = (ISegmentModel) model.getParent();
      // Converts the base-path offset into a point, then measures that point along the shifted
      // segments. This overwrites the shared tmp point.
      PathPositions.pointAt(parent.getSegments(), tmp, getOffset());
      result = PathPositions.getOffsetOfPoint(getShiftedSegments(), tmp);
    }
    return result;
  }

  public List<ShiftedSegment> createSegments() {
    // A non-Road parent yields an empty list and clears both caches.
    List<ShiftedSegment> segments = Collections.emptyList();
    if (model.getParent() instanceof Road) {
      Road parent = (Road) model.getParent();
      segments = SegmentOffsetter.offsetSegments(parent.getSegments(), getShift(parent));
      if (getRightDirectionSign() > 0) {
        forwardSegments = segments;
      } else {
        backwardSegments = segments;
      }
    } else {
      forwardSegments = backwardSegments = null;
    }
    return segments;
  }

  public abstract double getLength();

  public abstract void setLength(double length);

  public double getWidth() {
    return RoadUtilities.getSideRoadWidth((AbstractMarkup) getOrigin());
  }

  /**
   * Width stays derived from the road, so this setter does nothing.
   */
  public void setWidth(double width) {
    //width can't be changed
  }

  @Override
  public void setOnForwardSide(boolean onForwardSide) {
    model.setOnForwardSide(onForwardSide);
  }
}
