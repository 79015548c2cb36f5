/*
 * Draws a road element as a filled band with lane lines, a divider between the two directions and
 * direction arrows. update() caches everything painting needs: the path length, the outline path
 * along the road's centre segments, the bounds, the four colors, the sideways-offset copies of the
 * centre path for the road body and the lane lines. paintFigure() then strokes those cached paths
 * in layers: body, lane lines, direction divider, then arrows. All geometry is relative to the
 * road's x/y, so painting translates by that origin while the bounds are moved to absolute
 * coordinates. outlinePath is created only in update(), and zoomChanged only stores the zoom used
 * for arrow sizing and placement.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.ui.SegmentOffsetter;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.PathPositions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class RoadFigure extends AbstractShapeFigure implements ZoomListener {
    /**
     * Dash lengths alternate drawn and skipped: the dashed pattern draws 10 units and skips 5,
     * while the single-dashed pattern draws 5 and skips 10.
     */
    private static final float[] dashedPattern = new float[]{10f, 5f};
    private static final float[] singleDashedPattern = new float[]{5f, 10f};
    private Road road;
    private Path outlinePath;

    private FigureColor delimiterColor = new FigureColor();
    private FigureColor backgroundColor = new FigureColor();
    private FigureColor laneDelimiterColor = new FigureColor();
    private FigureColor directionDelimiterColor = new FigureColor();

    /**
     * Maps each offset copy of the centre path to the stroke width that paints it;
     * buildSegmentWidths puts either one whole-road entry or one entry per direction here.
     */
    private Map<List<ShiftedSegment>, Double> segmentWidths = new HashMap<>();
    /**
     * Offset paths for the lines between neighbouring lanes of one direction, rebuilt on every
     * update.
     */
    private List<List<ShiftedSegment>> laneDelimiterSegments = new ArrayList<>();

    /**
     * Last zoom passed to zoomChanged, starting at 1; it sets the minimum arrow stroke and the
     * first arrow's distance from the start.
     */
    private double zoom = 1.0d;
    /**
     * Length of the road path, cached by update() and used only to place the direction arrows.
     */
    private double length;

    /**
     * Property names returned by getRelevantProperties; the set is static and shared by every
     * instance.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(
            "x",
            "y",
            "z",
            "pointlist changed",
            "Backward Lanes Count",
            "Forward Lanes Count",
            "Delimiter Width",
            "Road Delimiter Color",
            "Path bidirection",
            "Width"
    );

    public RoadFigure(Road road) {
        super(road);
        this.road = road;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.setAntialias(SWT.ON);
        // Cached paths are relative to the road origin, so the graphics origin moves there before
        // anything is stroked.
        graphics.translate((float) road.getX(), (float) road.getY());
        graphics.setLineJoin(SWT.JOIN_MITER);

        // The body is painted first so lane lines, the divider and the arrows land on top of it.
        if (backgroundColor.isVisible()) {
            drawSegmentLines(graphics);
        }
        if (laneDelimiterColor.isVisible()) {
            drawLaneDelimiters(graphics);
        }
        if (road.isBidirectional()) {
            // A non-zero delimiter width paints the divider as one solid band of that width along
            // the centre path; a zero width falls back to a thin line in the direction-delimiter
            // style.
            double divider = UnitUtilities.getDoubleValue(road, road.getDelimiterWidth(), 0.0);
            if (divider != 0) {
                if (delimiterColor.isVisible()) {
                    delimiterColor.setForeground(graphics);
                    float lineWidth = (float) divider;
                    graphics.setLineStyle(Graphics.LINE_SOLID);
                    graphics.setLineWidthFloat(lineWidth);
                    graphics.drawPath(outlinePath);
                }
            } else if (directionDelimiterColor.isVisible()) {
                directionDelimiterColor.setForeground(graphics);
                strokeDelimiter(graphics, RoadUtilities.getDirectionDelimiterStyle(road), outlinePath);
            }
        }

        if (backgroundColor.isVisible()) {
            // The arrow stroke is at least one screen pixel (1/zoom), but is capped so eight
            // strokes fit across the forward lanes. Example: lane width 3.5 with 2 forward lanes
            // gives 7; a delimiter line width of 1 would need 8, so the stroke becomes 0.875 and
            // the arrow width 9.625.
            double lineWidth = Math.max(Utilities.getDelimiterLineWidth(road), 1d / zoom);
            double roadWidth = RoadUtilities.getLaneWidth(road) * road.getForwardLanesCount();
            if (roadWidth < 8 * lineWidth)
                lineWidth = roadWidth / 8;
            double arrowWidth = 11 * lineWidth;

            // The first arrow sits 5 + 5/zoom along the path (10 at zoom 1), and the second sits
            // one arrow width plus that distance before the end. Example: length 100, zoom 1,
            // arrow width 11 gives positions 10 and 79, and the second is drawn because 79 exceeds
            // 10 + 22.
            double first = 5 + 5d / zoom;
            double second = length - first - arrowWidth;
            if (length > first + arrowWidth)
                drawDirectionArrows(graphics, first, (float) lineWidth);
            if (length > second && second > first + 2 * arrowWidth)
                drawDirectionArrows(graphics, second, (float) lineWidth);
        }
    }

    /**
     * Finds the point and direction at the given distance along the road, then moves sideways to
     * the middle of the forward lanes. That offset is half the forward lanes width plus half the
     * delimiter, on the side chosen by isRightDirection. It draws the arrow twice: a stroke three
     * times wider in the road color with square caps, then the white arrow at the given width over
     * it.
     */
    private void drawDirectionArrows(Graphics graphics, double linearPosition, float lineWidth) {
        Vector vector = PathPositions.directionAt(road.getSegments(), linearPosition);
        Vector normal = vector.getOrthogonalComplement();
        double roadHalfWidth = RoadUtilities.getLaneWidth(road) * 0.5 * road.getForwardLanesCount() + RoadUtilities.getDelimiterWidth(road) / 2d;

        PrecisionPoint position = new PrecisionPoint();

        PathPositions.pointAt(road.getSegments(), position, linearPosition);
        PointGeometry.moveAlong(position, normal, (RoadUtilities.isRightDirection(road) ? 1 : -1) * roadHalfWidth);

        // thick outline in the road color first, then a thin white arrow on top
        graphics.setLineJoin(SWT.JOIN_MITER);
        graphics.setLineStyle(SWT.LINE_SOLID);
        // The miter limit is saved here and restored after the outline pass, so the white pass and
        // later painting keep the previous limit.
        float miterLimit = graphics.getLineMiterLimit();
        graphics.setLineMiterLimit(2);
        graphics.setLineCap(SWT.CAP_SQUARE);
        graphics.setLineWidthFloat(lineWidth * 3);
        backgroundColor.setBackground(graphics);
        backgroundColor.setForeground(graphics);
        drawArrow(graphics, position, vector, lineWidth);
        graphics.setLineMiterLimit(miterLimit);
        graphics.setLineJoin(SWT.JOIN_MITER);
        graphics.setLineCap(SWT.CAP_FLAT);
        graphics.setLineWidthFloat(lineWidth);
        graphics.setForegroundColor(ColorConstants.white);
        graphics.setBackgroundColor(ColorConstants.white);
        drawArrow(graphics, position, vector, lineWidth);
    }

    private void drawArrow(Graphics graphics, PrecisionPoint position, Vector rise, double lineWidth) {
        // Every arrow dimension is a multiple of the stroke width, so the arrow keeps its
        // proportions when the width is capped for narrow roads.
        DrawUtilities.drawArrow(graphics, position, rise, lineWidth * 5, lineWidth * 6, 1.5 * lineWidth, true, true);
    }

    /**
     * Picks the dash pattern from the style, and uses LINE_CUSTOM only for dashed styles so the
     * pattern applies. A double style strokes three times wider in the current foreground, then
     * overdraws the centre third solid in the current background color. Example: width 1 gives a
     * 3-wide stroke with its middle unit repainted, leaving two 1-unit lines. Callers must set the
     * background color first, and the foreground is restored afterwards.
     */
    private void strokeDelimiter(Graphics graphics, RoadLineStyleEnum delimiterStyle, Path path) {
        float lineWidth = (float) Utilities.getDelimiterLineWidth(road);
        float[] dashPattern = delimiterStyle == RoadLineStyleEnum.SINGLE_DASHED ? singleDashedPattern : dashedPattern;
        int lineStyle = RoadLineStyleEnum.DASHED_STYLES.contains(delimiterStyle) ? Graphics.LINE_CUSTOM : Graphics.LINE_SOLID;

        if (RoadLineStyleEnum.DOUBLE_STYLES.contains(delimiterStyle))
            lineWidth *= 3;

        graphics.setLineDash(dashPattern);
        graphics.setLineStyle(lineStyle);
        graphics.setLineWidthFloat(lineWidth);
        graphics.drawPath(path);

        if (RoadLineStyleEnum.DOUBLE_STYLES.contains(delimiterStyle)) {
            graphics.setLineStyle(Graphics.LINE_SOLID);
            graphics.setLineWidthFloat(lineWidth / 3);
            Color currentForeground = graphics.getForegroundColor();
            graphics.setForegroundColor(graphics.getBackgroundColor());
            graphics.drawPath(path);
            graphics.setForegroundColor(currentForeground);
        }
    }

    /**
     * Strokes each cached offset path in the road color at its mapped width; the local zoom of 1
     * adds the segments unscaled.
     */
    private void drawSegmentLines(Graphics graphics) {
        for (List<ShiftedSegment> points : segmentWidths.keySet()) {
            Double segmentWidth = segmentWidths.get(points);
            if (segmentWidth != null) {
                double zoom = 1;
                double currentSegmentWidth = segmentWidth;
                graphics.setLineStyle(SWT.LINE_SOLID);
                backgroundColor.setForeground(graphics);

                Path path = new Path(null);
                DrawUtilities.addSegmentsToPath(path, points, zoom);
                graphics.setLineWidthFloat((float) currentSegmentWidth);
                graphics.drawPath(path);
                // SWT paths hold native resources, so each temporary path is disposed right after
                // it is stroked.
                path.dispose();
            }
        }
    }

    /**
     * A single band spanning the whole road is used when the delimiter is visible and will be
     * painted over it, when it has zero width, or when one direction has no lanes. That band is
     * shifted by (forward − backward) × laneWidth / 2. Otherwise each direction gets its own band,
     * leaving the delimiter width unpainted between them. Example: 2 forward and 1 backward lanes
     * of width 3 with delimiter 1 give a 6-wide band centred at 3.5 and a 3-wide band centred at
     * −2, leaving the gap from −0.5 to 0.5.
     */
    private void buildSegmentWidths() {
        double laneWidth = RoadUtilities.getLaneWidth(road);
        double delimiterWidth = UnitUtilities.getDoubleValue(road, road.getDelimiterWidth(), 0.0);

        int forwardLanes = RoadUtilities.getRightLanesCount(road);
        int backwardLanes = RoadUtilities.getLeftLanesCount(road);

        List<Double> shifts = new ArrayList<>();
        List<Double> widths = new ArrayList<>();

        // an invisible delimiter of non-zero width leaves a gap between the two directions
        if (delimiterColor.isVisible() || delimiterWidth == 0 || backwardLanes == 0 || forwardLanes == 0) {
            double wholeWidth = RoadUtilities.getRoadWidth(road);
            shifts.add((forwardLanes - backwardLanes) * laneWidth / 2);
            widths.add(wholeWidth);
        } else {
            double forwardWidth = laneWidth * forwardLanes;
            double backwardWidth = laneWidth * backwardLanes;

            double forwardOffset = (forwardWidth + delimiterWidth) / 2d;
            double backwardOffset = -(backwardWidth + delimiterWidth) / 2d;
            shifts.add(forwardOffset);
            widths.add(forwardWidth);
            shifts.add(backwardOffset);
            widths.add(backwardWidth);
        }

        for (int i = 0; i < shifts.size(); i++) {
            List<ShiftedSegment> segments = road.getSegments();
            double shift = shifts.get(i);
            // A zero shift reuses the road's own segment list instead of building an offset copy.
            if (shift != 0)
                segments = SegmentOffsetter.offsetSegments(road.getSegments(), shift);
            segmentWidths.put(segments, widths.get(i));
        }
    }

    /**
     * Adds laneCount − 1 lines for one side, the i-th at (i + 1) × laneWidth + delimiter/2 from
     * the centre, negated for the backward side. Example: 3 lanes of width 3 with delimiter 1 give
     * offsets 3.5 and 6.5; zero or one lane adds none.
     */
    private void buildLaneDelimiters(boolean forward) {
        int laneCount = forward ? RoadUtilities.getRightLanesCount(road) : RoadUtilities.getLeftLanesCount(road);

        double multiplier = forward ? 1 : -1;
        double laneWidth = RoadUtilities.getLaneWidth(road);
        double delimiterWidth = RoadUtilities.getDelimiterWidth(road);
        for (int i = 0; i < laneCount - 1; i++)
            laneDelimiterSegments.add(SegmentOffsetter.offsetSegments(road.getSegments(), multiplier * ((i + 1) * laneWidth + delimiterWidth / 2)));
    }

    private void drawLaneDelimiters(Graphics graphics) {
        RoadLineStyleEnum delimiterStyle = RoadUtilities.getLaneDelimiterStyle(road);
        laneDelimiterColor.setForeground(graphics);
        // The background is set to the road color so double-style lines in strokeDelimiter repaint
        // their centre in that color.
        backgroundColor.setBackground(graphics);
        for (List<ShiftedSegment> points : laneDelimiterSegments) {
            Path path = new Path(null);
            DrawUtilities.addSegmentsToPath(path, points, 1);
            strokeDelimiter(graphics, delimiterStyle, path);
            path.dispose();
        }
    }

    @Override
    public void update() {
        length = PathPositions.getLength(road);
        // The previous outline is disposed before it is replaced, since each SWT Path holds native
        // resources.
        Utilities.dispose(this.outlinePath);

        outlinePath = new Path(null);
        List<ShiftedSegment> segments = road.getSegments();
        DrawUtilities.addSegmentsToPath(outlinePath, segments, 1);
        // Bounds start as the outline's extent relative to the road origin and are moved to
        // absolute coordinates after padding.
        Utilities.findBoundsOfPath(this.bounds, outlinePath);

        // At a sharp corner a mitered stroke reaches beyond half its width, so the padding is half
        // the total width divided by the sine of the miter angle, plus 10. Example: total width 20
        // at an angle of π/6 gives 10 / 0.5 = 20, so a gap of 30.
        double miterAngle = Utilities.getMiterAngle(segments, false);
        double miterWidth = getTotalRoadWidth() / 2 / Math.sin(miterAngle);
        double boundsGap = 10 + miterWidth;
        bounds.expand(boundsGap, boundsGap);
        bounds.translate(road.getX(), road.getY());

        // Colors are created before the segment lists, because buildSegmentWidths reads the
        // delimiter color's visibility.
        laneDelimiterColor.createColor(this, RoadUtilities.getLaneDelimiterColor(road), null);
        directionDelimiterColor.createColor(this, RoadUtilities.getDirectionsDelimitingLineColor(road), null);
        delimiterColor.createColor(this, road.getRoadDelimiterColor(), road.getRoadDelimiterMaterial());
        backgroundColor.createColor(this, RoadUtilities.getRoadBackgroundColor(road), RoadUtilities.getRoadBackgroundMaterial(road));

        // Both lists are cleared before rebuilding; otherwise paths from earlier updates would
        // pile up and be painted again.
        laneDelimiterSegments.clear();
        buildLaneDelimiters(true);
        buildLaneDelimiters(false);
        segmentWidths.clear();
        buildSegmentWidths();
    }

    /**
     * Uses the larger of the two lane counts on both sides, plus the divider, so the width covers
     * the road symmetrically about the centre path. Example: 3 and 1 lanes of width 3 with divider
     * 1 give 1 + 2 × 3 × 3 = 19.
     */
    private double getTotalRoadWidth() {
        double laneWidth = RoadUtilities.getLaneWidth(road);

        int forwardLanes = Math.max(RoadUtilities.getBackwardLanesCount(road), road.getForwardLanesCount());
        double dividerWidth = UnitUtilities.getDoubleValue(road, road.getDelimiterWidth(), 0.0);
        return dividerWidth + 2 * forwardLanes * laneWidth;
    }

    @Override
    public void dispose() {
        super.dispose();
        Utilities.dispose(outlinePath);
        laneDelimiterColor.dispose();
        directionDelimiterColor.dispose();
        backgroundColor.dispose();
        delimiterColor.dispose();
    }

    @Override
    public boolean containsPoint(double x, double y, int tolerance) {
        // Distances are measured from the centre path, so half the total width is added to the
        // caller's tolerance.
        double roadTolerance = tolerance + getTotalRoadWidth() / 2;
        return PathPositions.isNearPath(road, x, y, roadTolerance);
    }

    @Override
    public void zoomChanged(double newZoom) {
        this.zoom = newZoom;
    }
}
