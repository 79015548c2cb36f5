/*
 * Lets a conveyor spur (split) be edited as a piece that sits beside its parent conveyor's path,
 * at an arc-length offset and on one side chosen by a sign. setPosition projects a requested point
 * onto the parent path, stores the offset, may flip the side, and places the model one full
 * conveyor width to that side. Copies of the parent's segments shifted by half the width are
 * cached per side and used to turn offsets into points. addToPath builds a closed outline between
 * a cut of those shifted segments and an outer edge, which is either a wider parallel path or the
 * end edge of a connected conveyor.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.markup.EditableOffset;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.ui.LineSegment;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.SegmentOffsetter;
import com.miremex.ui.ShiftedSegment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Path;

public class EditableConveyorSplit
  extends EditableOffset<ConveyorSpur>
  implements ConvweyorConnectable
{
  // cached shifted segments for the right side and the left side of the parent path
  private List<ShiftedSegment> rightSideSegments;
  /**
   * Each cache is filled by createSegments for whichever side is current and returned by
   * getShiftedSegments from then on; both are cleared only when createSegments runs while the
   * parent is not a segment model.
   */
  private List<ShiftedSegment> leftSideSegments;
  
  public EditableConveyorSplit(ConveyorSpur spur)
  {
    super(spur);
  }
  
  @Override
  public void setPosition(double x, double y)
  {
    // Without a segment-model parent there is no path to snap to, so the requested coordinates are
    // stored unchanged.
    if ((this.model.getParent() instanceof ISegmentModel))
    {
      ISegmentModel parentSegments = (ISegmentModel)this.model.getParent();
      PrecisionPoint requestedPoint = new PrecisionPoint(x, y);
      // The offset is the arc-length position of the path point nearest the request; the point and
      // the tangent direction at that offset are then read back so the final placement lies
      // exactly beside the path.
      double offset = PathPositions.getOffsetOfPoint(parentSegments, requestedPoint);
      PrecisionPoint pathPoint = new PrecisionPoint();
      PathPositions.getPointAtOffset(parentSegments, pathPoint, offset);
      Vector direction = PathPositions.directionAt(parentSegments, offset);
      // The sign of this distance picks the side: positive means the forward (right) side.
      double signedDistance = PathPositions.getSignedDistance(parentSegments, requestedPoint);
      double distance = Math.abs(signedDistance);
      // A point exactly on the path (distance 0) keeps the current side.
      if (signedDistance != 0.0D)
      {
        boolean forward = signedDistance > 0.0D;
        // the side may only change while unconnected and, for a copy, once dragged far enough from the path
        boolean canSwitchSide = ((getOrigin() == getModel()) || (distance > 15.0D)) && (getOrigin().getConnections().isEmpty());
        // Example: a copy dragged 10 px onto the other side keeps its side; at 20 px, with no
        // connections on the origin, it flips.
        if ((forward != isOnForwardSide()) && (canSwitchSide)) {
          setOnForwardSide(forward);
        }
      }
      // The offset is stored before the shift is computed, and the shift uses the side as just
      // updated.
      setOffset(offset);
      double widthInPixels = MaterialUtilities.getWidthInPixels((Conveyor)getOrigin().getParent());
      // The shift is a full width, not half. With a width of 12 on the left side the shift is -12,
      // so the model lands 12 px left of the path point.
      double shift = getSign() * widthInPixels;
      PrecisionPoint shiftedPoint = PointGeometry.shiftPerpendicular(new PrecisionPoint(pathPoint), direction, shift);
      this.model.setX(shiftedPoint.preciseX());
      this.model.setY(shiftedPoint.preciseY());
    }
    else
    {
      this.model.setX(x);
      this.model.setY(y);
    }
  }
  
  /**
   * The offset is measured along the shifted segments, which are relative to the parent, so the
   * result is moved into absolute coordinates by adding the parent's location. The point is left
   * untouched when the parent is not a segment model.
   */
  public void getPointByOffset(PrecisionPoint point, double offset)
  {
    if ((this.model.getParent() instanceof ISegmentModel))
    {
      AbstractGraphicalElement parent = (AbstractGraphicalElement)(ISegmentModel)this.model.getParent();
      PathPositions.pointAt(getShiftedSegments(), point, offset);
      point.translate(parent.getX(), parent.getY());
    }
  }
  
  public double getRightDirectionSign()
  {
    return this.model.isOnRightSide() ? 1 : -1;
  }
  
  public List<ShiftedSegment> getShiftedSegments()
  {
    // i is 1 for the right side; the cached list for the current side is returned if present,
    // otherwise it is built and cached.
    int i = getRightDirectionSign() > 0.0D ? 1 : 0;
    if ((i != 0) && (this.rightSideSegments != null)) {
      return this.rightSideSegments;
    }
    if ((i == 0) && (this.leftSideSegments != null)) {
      return this.leftSideSegments;
    }
    return createSegments();
  }
  
  /**
   * Maps an offset on the parent path to the matching offset on the shifted side path, whose
   * length differs from the parent's around bends. It finds the parent point at the stored offset,
   * then that point's offset along the shifted segments. Without a segment-model parent the raw
   * offset is returned.
   */
  public double getShiftedOffset()
  {
    double d = getOffset();
    if ((this.model.getParent() instanceof ISegmentModel))
    {
      // tmp is a scratch point that this call overwrites.
      PathPositions.pointAt(((ISegmentModel)this.model.getParent()).getSegments(), tmp, getOffset());
      d = PathPositions.getSegmentsOffsetOfPoint(getShiftedSegments(), tmp);
    }
    return d;
  }
  
  /**
   * The parent segments are offset by a signed half width. Example: width 12 on the right gives
   * +6, on the left -6. The result is cached under the current side.
   */
  public List<ShiftedSegment> createSegments()
  {
    List segments = Collections.emptyList();
    if ((this.model.getParent() instanceof ISegmentModel))
    {
      segments = SegmentOffsetter.offsetSegments(((ISegmentModel)this.model.getParent()).getSegments(), getHalfWidthOffset());
      if (getRightDirectionSign() > 0.0D) {
        this.rightSideSegments = segments;
      } else {
        this.leftSideSegments = segments;
      }
    }
    else
    {
      // Both caches are dropped and an empty list is returned.
      this.rightSideSegments = null;
      this.leftSideSegments = null;
    }
    return segments;
  }
  
  private double getHalfWidthOffset()
  {
    return (this.model.getParent() instanceof ISegmentModel) ? MaterialUtilities.getWidthInPixels((Conveyor)getOrigin().getParent()) / 2.0D * getSign() : 0.0D;
  }
  
  /**
   * Falls back to 20 px when no conveyor is given.
   */
  private double getDoubleWidth(Conveyor conveyor)
  {
    if (conveyor != null) {
      return 2.0D * MaterialUtilities.getWidthInPixels(conveyor);
    }
    return 20.0D;
  }
  
  /**
   * The forward side is stored in the model as its right-side flag.
   */
  public boolean isOnForwardSide()
  {
    return this.model.isOnRightSide();
  }
  
  public double getSign()
  {
    return this.model.isOnRightSide() ? 1 : -1;
  }
  
  public void setOnForwardSide(boolean forward)
  {
    this.model.setOnRightSide(forward);
  }
  
  /**
   * Draws into path coordinates relative to the parent conveyor: the inner edge runs along the
   * shifted path from the start offset to the end offset, a connector reaches the outer edge, the
   * outer edge runs back in reverse, and a connector closes the shape.
   */
  public void addToPath(Path path, double scale)
  {
    if ((this.model.getParent() instanceof Conveyor))
    {
      Conveyor parent = (Conveyor)this.model.getParent();
      PrecisionPoint startPoint = new PrecisionPoint();
      PrecisionPoint endPoint = new PrecisionPoint();
      Conveyor connected = null;
      // Only the first connection is used.
      Collection connections = getOrigin().getConnections();
      if (!connections.isEmpty()) {
        connected = (Conveyor)connections.iterator().next();
      }
      Conveyor originParent = (Conveyor)getOrigin().getParent();
      // Without a connection, before and after are each one width of the origin's parent. Example:
      // width 10 gives an opening spanning 10 on each side of the split offset.
      double gap = getDoubleWidth(connected != null ? connected : originParent);
      double before = gap / 2.0D;
      double after = gap / 2.0D;
      List outerSegments = null;
      if (connected != null)
      {
        // The last argument says whether the connected conveyor starts at this split's origin, so
        // the end used is the one touching the split.
        ConveyorEnd end = new ConveyorEnd(connected, null, connected.getSource() == getOrigin());
        // The dot product measures how far the connected conveyor's end, reversed, points along
        // the parent path at the split.
        double dotProduct = end.getDirection().getMultiplied(-1.0D).getDotProduct(PathPositions.directionAt(parent.getSegments(), getOffset()));
        double widthInPixels = MaterialUtilities.getWidthInPixels(connected);
        // Example with width 10: dot 0.5 gives after 5 and before 10; dot -1 gives after 10 and
        // before 0; a perpendicular joint (dot 0) gives 10 on both sides.
        after = widthInPixels - widthInPixels * (dotProduct > 0.0D ? dotProduct : 0.0D);
        before = widthInPixels - widthInPixels * (dotProduct < 0.0D ? -dotProduct : 0.0D);
        outerSegments = new ArrayList<>();
        // The near corner is the end's left point on the forward side and its right point
        // otherwise; the far corner is the other one.
        PrecisionPoint nearPoint = isOnForwardSide() ? end.getLeftEndPoint() : end.getRightEndPoint();
        PrecisionPoint farPoint = !isOnForwardSide() ? end.getLeftEndPoint() : end.getRightEndPoint();
        // Both corners are made relative to the parent, then moved by the split point minus the
        // origin point, so the end edge follows the split when this copy's offset differs from the
        // origin's.
        PointGeometry.translateByLocation(farPoint, parent, -1.0D);
        PointGeometry.translateByLocation(nearPoint, parent, -1.0D);
        PrecisionPoint splitPoint = new PrecisionPoint();
        PrecisionPoint originPoint = new PrecisionPoint();
        PathPositions.getPointAtOffset(originParent, originPoint, getOrigin().getOffset());
        PathPositions.getPointAtOffset(parent, splitPoint, getOffset());
        PointGeometry.translateByPoint(farPoint, splitPoint, 1.0D);
        PointGeometry.translateByPoint(nearPoint, splitPoint, 1.0D);
        PointGeometry.translateByPoint(farPoint, originPoint, -1.0D);
        PointGeometry.translateByPoint(nearPoint, originPoint, -1.0D);
        // With a connection, the outer edge is this single end segment.
        outerSegments.add(new LineSegment(nearPoint, farPoint));
      }
      double shiftedOffset = getShiftedOffset();
      double startOffset = shiftedOffset - before;
      double endOffset = shiftedOffset + after;
      getPointByOffset(startPoint, startOffset);
      getPointByOffset(endPoint, endOffset);
      // The start and end points are made relative to the parent again, because the segment lists
      // they are projected onto are parent-relative.
      startPoint.translate(-parent.getX(), -parent.getY());
      endPoint.translate(-parent.getX(), -parent.getY());
      if (connected == null)
      {
        // Without a connection, the outer edge is a parallel path a further 0.75 width out.
        // Example: width 12 on the right gives 6 + 9 = 15 from the center line. It is cut between
        // the projections of the start and end points.
        double outerShift = MaterialUtilities.getWidthInPixels(originParent) * 0.75D;
        List outerPath = SegmentOffsetter.offsetSegments(parent.getSegments(), getHalfWidthOffset() + outerShift * getSign());
        double outerStart = PathPositions.getSegmentsOffsetOfPoint(outerPath, startPoint);
        double outerEnd = PathPositions.getSegmentsOffsetOfPoint(outerPath, endPoint);
        outerSegments = SegmentOffsetter.cutSegments(outerPath, outerStart, outerEnd - outerStart);
      }
      List shiftedSegments = getShiftedSegments();
      double innerStart = PathPositions.getSegmentsOffsetOfPoint(shiftedSegments, startPoint);
      double innerEnd = PathPositions.getSegmentsOffsetOfPoint(shiftedSegments, endPoint);
      // The inner edge is cut from the shifted segments. Both it and outerSegments need at least
      // one segment, or the get calls below throw.
      List outline = SegmentOffsetter.cutSegments(shiftedSegments, innerStart, innerEnd - innerStart);
      PrecisionPoint innerFirst = ((ShiftedSegment)outline.get(0)).getStart();
      PrecisionPoint innerLast = ((ShiftedSegment)outline.get(outline.size() - 1)).getEnd();
      PrecisionPoint outerFirst = ((ShiftedSegment)outerSegments.get(0)).getStart();
      PrecisionPoint outerLast = ((ShiftedSegment)outerSegments.get(outerSegments.size() - 1)).getEnd();
      // Joining inner end to outer end, then the outer edge reversed, then outer start back to
      // inner start keeps the outline one continuous loop before path.close.
      outline.add(new LineSegment(innerLast, outerLast));
      outline.addAll(SegmentOffsetter.reverseSegments(outerSegments));
      outline.add(new LineSegment(outerFirst, innerFirst));
      DrawUtilities.addSegmentsToPath(path, outline, scale);
      path.close();
    }
    else
    {
      // Without a conveyor parent a 20 by 10 placeholder rectangle, scaled and centered on the
      // origin, is drawn.
      float width = (float)(20.0D * scale);
      float height = (float)(10.0D * scale);
      path.addRectangle(-width / 2.0F, -height / 2.0F, width, height);
    }
  }
  
  /**
   * The connection hooks of this class do nothing.
   */
  @Override
  public void setHangingConnections(Set<IHangingConnection> connections) {}
  
  @Override
  public void connect(Set<AbstractModelElement> elements) {}
  
  @Override
  public void drop(Set<AbstractModelElement> elements) {}
}
