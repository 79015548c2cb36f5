/*
 * Base figure for markup placed along the side of a road; subclasses supply the editable helper in
 * their constructors. When the parent is a Road, update offsets the road's segments to the
 * element's centerline and clips them to the element's span. It then builds the outline through
 * addToPath and takes the bounds and fill color from the road. Without a Road parent the figure is
 * a plain length-by-width rectangle at the model's position. paintFigure draws the cached path
 * shifted by offset, and containsPoint tests distance to the clipped centerline.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.SegmentOffsetter;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.PathPositions;
import com.miremex.ui.LineSegment;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public abstract class AbstractSideFigure extends AbstractShapeFigure {

	protected AbstractSideRoadMarkup model;
	/**
	 * Assigned by subclass constructors; update and addToPath dereference it, so it must be set
	 * before update runs.
	 */
	protected AbstractEditableSideRoadElement<?> editable;

	/**
	 * The road's position when on a road, otherwise the model's; both path and segments are
	 * relative to it.
	 */
	private PrecisionPoint offset = new PrecisionPoint();
	private Path path;
	private FigureColor color = new FigureColor();
	/**
	 * Empty until update runs for an element on a Road.
	 */
	private List<ShiftedSegment> segments = Collections.emptyList();
	/**
	 * Used by containsPoint; it stays 10 until update reads the editable's width.
	 */
	private double width = 10;

	public AbstractSideFigure(AbstractSideRoadMarkup model) {
		super(model);
		this.model = model;
	}

	@Override
	protected void paintFigure(Graphics graphics) {

		graphics.translate(offset);

		graphics.setAntialias(SWT.ON);
		double lineWidth = 1;
		if (model.getParent() instanceof Road) {
			// Outlines match the road's delimiter line width, or 1 when the element is not on a
			// road.
			lineWidth = Utilities.getDelimiterLineWidth((Road)model.getParent());
		}
		graphics.setLineWidthFloat((float)lineWidth);
		graphics.setLineJoin(SWT.JOIN_ROUND);

		if (color.isVisible()) {
			// White outline, fill taken from the road's background color.
			graphics.setForegroundColor(ColorConstants.white);
			color.setBackground(graphics);
			graphics.fillPath(path);
			graphics.drawPath(path);
		}
	}

	@Override
	public void update() {
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		path = new Path(null);

		if (model.getParent() instanceof Road) {
			final Road road = (Road)model.getParent();
			offset.setPreciseLocation(road.getX(), road.getY());
			// Called before the width, shift and shifted segments are read from the editable.
			editable.createSegments();
			width = editable.getWidth();
			// Centerline offset equals shift plus signed half width; shift 12, sign -1 and width 8
			// give 8.
			final double offsetValue = editable.getShift(road) + editable.getRightDirectionSign() * width / 2d;
			segments = SegmentOffsetter.offsetSegments(road.getSegments(), offsetValue);
			// Clipped with the same rule as the outline, so hit testing covers only the drawn
			// span.
			segments = clipSegments(segments, editable);
		}
		else {
			offset.setPreciseLocation(model.getX(), model.getY());
		}

		addToPath(path, editable, 1);
		Utilities.findBoundsOfPath(bounds, path);
		bounds.translate(offset);
		// The 5-unit margin is added after the translation to absolute coordinates.
		bounds.expand(5, 5);

		final Integer color2 = RoadUtilities.getRoadBackgroundColor(model.getParent());
		final MaterialEnum material = RoadUtilities.getRoadBackgroundMaterial(model.getParent());
		// The fill follows the parent's background color and material.
		color.createColor(this, color2, material);
	}

	/**
	 * Clip segments to prevent stretching outside road.
	 */
	private static List<ShiftedSegment> clipSegments(List<ShiftedSegment> segments, AbstractEditableSideRoadElement<?> editable) {
		final double shiftedOffset = editable.getShiftedOffset();
		// On the forward side the element starts at its offset; otherwise it extends backward from
		// it by its length.
		double start = ((AbstractSideRoadMarkup)editable.getModel()).isOnForwardSide() ? shiftedOffset : shiftedOffset - editable.getLength();
		final double totalLength = PathPositions.getLength(segments);
		final double length = editable.getLength();
		// Example with total 100 and length 30: start -10 becomes 0..30; start 80 gives 80..100
		// (cut 20); start 120 gives end 100 and start 97, so 3 units remain. The max with 1 keeps
		// the cut length at least 1.
		start = Math.max(0, start);
		double end = Math.min(totalLength, start + length);
		start = Math.min(start, totalLength - 3);
		segments = SegmentOffsetter.cutSegments(segments, start, Math.max(1, end - start));
		return segments;
	}

	public static void addToPath(Path path, AbstractEditableSideRoadElement<?> editable, double scale) {
		final AbstractSideRoadMarkup model = (AbstractSideRoadMarkup)editable.getModel();
		if (model.getParent() instanceof Road) {
			// A signed full width, pointing to the side given by the right-direction sign.
			final double offset = editable.getRightDirectionSign() * editable.getWidth();
			// side1 is the clipped edge along the road, and side2 is parallel to it one width
			// away.
			List<ShiftedSegment> side1 = clipSegments(editable.getShiftedSegments(), editable);
			List<ShiftedSegment> side2 = SegmentOffsetter.offsetSegments(side1, offset);

			if (editable.getModel() instanceof BusStop) {
				// trim side2
				final double angle = Math.toRadians(55);
				final double ratio = 1 / Math.tan(angle);
				final double length = PathPositions.getLength(side2);
				final double trimBy = Math.min(editable.getWidth(), length / 2) * ratio;
				side2 = SegmentOffsetter.cutSegments(side2, trimBy, length - trimBy * 2);
			}

			List<ShiftedSegment> side2r = SegmentOffsetter.reverseSegments(side2);

			final double len1 = PathPositions.getLength(side1);
			final double len2 = PathPositions.getLength(side2);

			final PrecisionPoint start1 = new PrecisionPoint();
			final PrecisionPoint end1 = new PrecisionPoint();
			final PrecisionPoint start2 = new PrecisionPoint();
			final PrecisionPoint end2 = new PrecisionPoint();
			// The endpoints are taken before side1 is extended below, so len1 and end1 refer to
			// the clipped edge only.
			PathPositions.pointAt(side1, start1, 0);
			PathPositions.pointAt(side1, end1, len1);
			PathPositions.pointAt(side2, start2, 0);
			PathPositions.pointAt(side2, end2, len2);

			// Closes a ring: along side1, across to side2's end, back along reversed side2, then
			// across to start1.
			side1.add(new LineSegment(end1, end2));
			side1.addAll(side2r);
			side1.add(new LineSegment(start2, start1));
			DrawUtilities.addSegmentsToPath(path, side1, scale);
			path.close();

			if (model instanceof ParkingLot) {
				final ParkingLot lot = (ParkingLot) model;

				final PrecisionPoint segment1Point = new PrecisionPoint();
				final double offsetStep;
				if (lot.getType() == ParkingTypeEnum.PARALLEL) {
					// Parallel lots space their dividers by parking-space length; other types use
					// the side-road width.
					offsetStep = RoadUtilities.getParkingSpaceLength((ParkingLot)editable.getOrigin(), lot);
				} else {
					offsetStep = RoadUtilities.getSideRoadWidth((AbstractMarkup)editable.getOrigin());
				}

				// Draws count minus 1 dividers between spaces. For 4 spaces they fall at one, two
				// and three steps, and any at or beyond len1 are skipped.
				for (int i = 1; i < lot.getParkingSpaceCount(); i++) {
					double segment1Offset = offsetStep * i;
					if (segment1Offset < len1) {
						PathPositions.pointAt(side1, segment1Point, segment1Offset);
						// Each divider runs perpendicular to side1 from the near edge, moved by
						// the signed width to the far edge.
						final Vector direction = PathPositions.directionAt(side1, segment1Offset).getOrthogonalComplement();
						final PrecisionPoint p1 = new PrecisionPoint(segment1Point);
						final PrecisionPoint p2 = PointGeometry.moveAlong(new PrecisionPoint(segment1Point), direction, offset);

						// These points are scaled by hand because addSegmentsToPath applied the
						// scale only to the outline.
						p1.performScale(scale);
						p2.performScale(scale);

						DrawUtilities.pathMoveTo(path,  p1);
						DrawUtilities.pathLineTo(path, p2);
					}
				}
			}
		}
		else {
			// Off a road the outline is an unscaled rectangle at the origin.
			path.addRectangle(0, 0, (float)editable.getLength(), (float)editable.getWidth());
		}
	}

	/**
	 * The element's centerline along its road (relative to the road's position; empty off a road).
	 */
	public List<ShiftedSegment> getSegments() {
		// Returns the list update assigned, not a copy.
		return segments;
	}

	@Override
	public void dispose() {
		super.dispose();
		Utilities.dispose(path);
		color.dispose();
	}

	@Override
	public boolean containsPoint(double x, double y, int selectionTolerance) {
		// Converted to offset-relative coordinates, which is how segments are stored.
		x -= offset.preciseX();
		y -= offset.preciseY();
		// Half the width is added so that any point inside the strip counts as a hit, along with
		// those within the tolerance of its edge.
		return PathPositions.isNearPath(segments, x, y, selectionTolerance + width / 2d);
	}
}
