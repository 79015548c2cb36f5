/*
 * Draws a road junction as a filled area in the road background color. update() asks RoadUtilities
 * for the road ends meeting at the junction and gathers their base segments. It then builds the
 * outline path and bounds from those ends and creates the fill color. paintFigure fills the
 * outline, then strokes the base segments 2 units wide in the same color. The outline builders are
 * public and static, so they work from any list of road ends, with separate shapes for two or more
 * ends, one end, or none.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.objectmodel.support.SegmentEnd;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RoadJunctionFigure extends AbstractShapeFigure {
    private Path outline;
    /**
     * Road ends and their base segments are rebuilt from scratch on every update.
     */
    private List<RoadEnd> roadEnds = new ArrayList<>();
    private List<ShiftedSegment> baseSegments = new ArrayList<>();
    private RoadJunction junction;
    private FigureColor backgroundColor = new FigureColor();
    private static final Set<String> relevantProperties = Utilities.createHashSet(
            "x",
            "y",
            "Rotation"
    );

    public RoadJunctionFigure(RoadJunction junction) {
        super(junction);
        this.junction = junction;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.setAntialias(SWT.ON);
        graphics.setLineJoin(SWT.JOIN_MITER);
        graphics.setLineWidth(0);
        graphics.translate((float) junction.getX(), (float) junction.getY());

        if (backgroundColor.isVisible()) {
            backgroundColor.setForeground(graphics);
            backgroundColor.setBackground(graphics);
            graphics.fillPath(outline);
        }

        // Stroking the road-end edges 2 units wide in the fill color widens the painted area by 1
        // unit along those edges.
        if (backgroundColor.isVisible()) {
            Path path = new Path(null);
            baseSegments.forEach(segment -> segment.addToPath(path, 1, true));
            backgroundColor.setForeground(graphics);
            graphics.setLineWidth(2);
            graphics.drawPath(path);
            path.dispose();
        }
    }

    @Override
    public void update() {
        roadEnds.clear();
        RoadUtilities.createRoadEnds(junction, roadEnds);

        baseSegments.clear();
        for (RoadEnd roadEnd : roadEnds) {
            baseSegments.addAll(roadEnd.createBaseSegments(false));
        }

        // The old outline is disposed only if one exists and is not already disposed, since each
        // SWT Path holds native resources.
        if (outline != null && !outline.isDisposed())
            outline.dispose();

        outline = createRoundedOutline(roadEnds, 1);
        Utilities.findBoundsOfPath(bounds, outline);
        bounds.translate(junction.getX(), junction.getY());
        // Bounds are moved to absolute coordinates and padded by 5 on every side.
        bounds.expand(5, 5);

        Integer roadBackgroundColor = RoadUtilities.getRoadBackgroundColor(junction);
        MaterialEnum roadBackgroundMaterial = RoadUtilities.getRoadBackgroundMaterial(junction);
        backgroundColor.createColor(this, roadBackgroundColor, roadBackgroundMaterial);
    }

    /**
     * With two or more ends, walks them in list order, wrapping from the last back to the first.
     * For each end it appends its base segments and then the right-side segments that link it to
     * the next end. Example: three ends are linked 0→1, 1→2, 2→0. With one end or none, the
     * polygon from createPolygonOutline is traced with straight lines instead.
     */
    public static Path createRoundedOutline(List<RoadEnd> roadEnds, double zoom) {
        Path path = new Path(null);

        if (roadEnds.size() > 1) {
            List<ShiftedSegment> outlineSegments = new ArrayList<>();
            int size = roadEnds.size();
            for (int i = 0; i < size; i++) {
                SegmentEnd prev = roadEnds.get(i);
                SegmentEnd next = roadEnds.get((i + 1) % size);

                outlineSegments.addAll(prev.createBaseSegments(true));
                outlineSegments.addAll(prev.createRightSideSegments(next));
            }

            DrawUtilities.addSegmentsToPath(path, outlineSegments, 1);
        } else {
            PointList polygon = createPolygonOutline(roadEnds, new PointList());
            PrecisionPoint buff = new PrecisionPoint();
            for (int i = 0; i < polygon.size(); i++) {
                polygon.getPoint(buff, i);
                if (i == 0) DrawUtilities.pathMoveTo(path, buff);
                else DrawUtilities.pathLineTo(path, buff);
            }
        }

        return path;
    }

    /**
     * Appends to the given list and returns it. Two or more ends give, for each consecutive pair,
     * the right end point of one and the left end point of the next. With no ends, the default
     * junction outline is used.
     */
    public static PointList createPolygonOutline(List<RoadEnd> roadEnds, PointList points) {
        int size = roadEnds.size();

        if (size > 1) {
            int count = roadEnds.size();
            for (int j = 0; j < count; j++) {
                RoadEnd prev = roadEnds.get(j);
                RoadEnd next = roadEnds.get((j + 1) % count);

				PrecisionPoint prevRight = prev.getRightEndPoint();
				PrecisionPoint nextLeft = next.getLeftEndPoint();

				points.addPoint(prevRight);
                points.addPoint(nextLeft);
			}
        } else if (size == 1) {
            RoadEnd firstEnd = roadEnds.get(0);
            // A lone end must belong to a Road, since the cast fails otherwise.
            Road road = (Road) firstEnd.getElement();

            double laneWidth = RoadUtilities.getLaneWidth(road);
            double roadWidth = RoadUtilities.getRoadWidth(road);
            int rightLanes = firstEnd.getRightLanesCount();
            int leftLanes = firstEnd.getLeftLanesCount();
            double delimiterWidth = RoadUtilities.getDelimiterWidth(road);
            // These offsets reach one lane beyond the outermost lane on each side, plus half the
            // delimiter. Example: 2 right lanes of width 3 with delimiter 1 give 3 × 3 + 0.5 =
            // 9.5.
            double shiftedRight = (rightLanes + 1) * laneWidth + delimiterWidth / 2;
            double shiftedLeft = -((leftLanes + 1) * laneWidth + delimiterWidth / 2);
            PrecisionPoint shiftedRightPoint = firstEnd.getPoint(shiftedRight);
            PrecisionPoint shiftedLeftPoint = firstEnd.getPoint(shiftedLeft);
            PrecisionPoint rightPoint = firstEnd.getRightEndPoint();
            PrecisionPoint leftPoint = firstEnd.getLeftEndPoint();

            // Tangent points are taken at distances laneWidth, laneWidth + roadWidth and one more
            // lane width, from both the edge points and the shifted points.
            PrecisionPoint nextRight = firstEnd.getTangentPoint(rightPoint, laneWidth);
            PrecisionPoint shiftedNextRight = firstEnd.getTangentPoint(shiftedRightPoint, laneWidth);
            PrecisionPoint prevRight = firstEnd.getTangentPoint(shiftedRightPoint, laneWidth + roadWidth);
            PrecisionPoint shiftedPrevRight = firstEnd.getTangentPoint(rightPoint, laneWidth + roadWidth);
            PrecisionPoint prevRightLane = firstEnd.getTangentPoint(rightPoint, laneWidth + roadWidth + laneWidth);

            PrecisionPoint nextLeft = firstEnd.getTangentPoint(leftPoint, laneWidth);
            PrecisionPoint shiftedNextLeft = firstEnd.getTangentPoint(shiftedLeftPoint, laneWidth);
            PrecisionPoint prevLeft = firstEnd.getTangentPoint(shiftedLeftPoint, laneWidth + roadWidth);
            PrecisionPoint shiftedPrevLeft = firstEnd.getTangentPoint(leftPoint, laneWidth + roadWidth);
            PrecisionPoint prevLeftLane = firstEnd.getTangentPoint(leftPoint, laneWidth + roadWidth + laneWidth);

            PointGeometry.addPoints(points,
                    rightPoint, nextRight, shiftedNextRight,
                    prevRight, shiftedPrevRight, prevRightLane,
                    prevLeftLane, shiftedPrevLeft,
                    prevLeft, shiftedNextLeft, nextLeft, leftPoint);
        } else {
            points.addAll(new PointList(FigureConstants.JUNCTION_DEFAULT_OUTLINE));
        }
        return points;
    }

    @Override
    public void dispose() {
        super.dispose();
        Utilities.dispose(outline);
        backgroundColor.dispose();
    }
}
