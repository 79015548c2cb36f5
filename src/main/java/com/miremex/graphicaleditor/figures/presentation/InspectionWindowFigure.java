/*
 * Draws an inspection window: a bordered box with a header strip, a button area on the right of
 * the header, a title, content text and, optionally, an arrow from the window center toward a
 * point on a connected element. update() derives the header, border, text and button colors from
 * the model's fill and text colors, then sets bounds that cover both the window and the connected
 * figure. setConnectedElementFigure supplies the connected element, a supplier for its figure and
 * a resolver for child figures; the figure is fetched on first use and cached until that setter is
 * called again. Painting translates to the window origin and then works in window-local
 * coordinates.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Rasterizer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.markup.road.ParkingLotFigure;
import com.miremex.internal.util.ColorUtils;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.InspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.PathPositions;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class InspectionWindowFigure extends AbstractShapeFigure {
    /**
     * Property names returned by getRelevantProperties.
     */
    private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[]{
            "x",
            "y",
            "INSPECTION_WINDOW_WIDTH",
            "INSPECTION_WINDOW_HEIGHT",
            "INSPECTION_WINDOW_CONNECTED_ELEMENT",
            "INSPECTION_WINDOW_FILL_COLOR",
            "INSPECTION_WINDOW_TEXT_COLOR",
            "SHOW_INSPECTION_WINDOW_ARROW"});

    /**
     * Header strip height in pixels; twice this value (50) is also the cap on the button area's
     * width.
     */
    private static final Integer HEADER_HEIGHT = 25;
    private static final Integer PADDING = 5;
    /**
     * The arrow's base runs from (w/2-4, h/2-4) to (w/2+4, h/2+4) around the window center.
     */
    private static final Integer ARROW_HALF_SIZE = 4;
    /**
     * The arrow's tip is widened by this amount on each side of the end point, giving it a
     * 2-pixel-wide blunt end.
     */
    private static final Integer ARROW_INSET = 1;
    private static final Integer BORDER_WIDTH = 1;

    /**
     * Created in update() and released in dispose().
     */
    protected Color headerFillColor;
    protected Color textColor;
    protected Color buttonsColor;
    protected Color headerTextColor;

    protected InspectionWindow inspectionWindow;
    /**
     * Asked for the connected figure only while connectedFigure is still null.
     */
    private Supplier<IFigure> figureSupplier;
    private OMAbstractModelElement connectedElement;
    /**
     * Cached result of figureSupplier; cleared by setConnectedElementFigure.
     */
    private IFigure connectedFigure;
    /**
     * Maps each child of a container element to its figure when the arrow target is a container.
     */
    private Function<OMAbstractModelElement, IFigure> figureResolver;

    public InspectionWindowFigure(InspectionWindow elem) {
        super(elem);
        this.inspectionWindow = elem;
    }

    /**
     * If the supplier returns null, nothing is cached and the supplier is asked again on the next
     * call.
     */
    private IFigure resolveConnectedFigure() {
        if (connectedFigure == null && figureSupplier != null) {
            connectedFigure = figureSupplier.get();
        }
        return connectedFigure;
    }

    @Override
    public void paintFigure(Graphics graphics) {
        // Nothing is drawn on offscreen rasterizer graphics.
        if (Rasterizer.isOffscreenGraphics(graphics)) {
            return;
        }
        // The arrow end points below are computed in absolute coordinates and converted back by
        // subtracting the window's x and y.
        graphics.translate((float) inspectionWindow.getX(), (float) inspectionWindow.getY());
        graphics.setAntialias(SWT.ON);
        graphics.setBackgroundColor(fillColor);
        graphics.setForegroundColor(lineColor);
        graphics.setLineAttributes(new LineAttributes(BORDER_WIDTH));

        // Width 80 gives min(50, 40) = 40; width 300 gives 50.
        int buttonWidth = (int) Math.min(2 * HEADER_HEIGHT, inspectionWindow.getWidth() / 2.0);
        graphics.drawRectangle(BORDER_WIDTH, BORDER_WIDTH, (int) inspectionWindow.getWidth() - 2 * BORDER_WIDTH, (int) inspectionWindow.getHeight() - 2 * BORDER_WIDTH);
        Path path = new Path(Display.getCurrent());
        IFigure figure = resolveConnectedFigure();
        Rectangle bounds = figure == null ? null : figure.getBounds();
        // For a container, the union of its child figures' bounds replaces the container figure's
        // bounds, e.g. children (0,0,10,10) and (20,5,10,10) give (0,0,30,15).
        if (figure instanceof ContainerFigure && connectedElement instanceof IReadContainer) {
            IReadContainer container = (IReadContainer) connectedElement;
            bounds = null;
            for (Object childObj : container.getChildren()) {
                OMAbstractModelElement child = (OMAbstractModelElement) childObj;
                IFigure childFigure = figureResolver.apply(child);
                if (childFigure == null) {
                    continue;
                }
                Rectangle childBounds = childFigure.getBounds();
                if (bounds == null) {
                    bounds = new Rectangle(childBounds);
                } else {
                    int x = Math.min(bounds.x, childBounds.x);
                    int y = Math.min(bounds.y, childBounds.y);
                    int w = Math.max(bounds.x + bounds.width, childBounds.x + childBounds.width) - x;
                    int h = Math.max(bounds.y + bounds.height, childBounds.y + childBounds.height) - y;
                    bounds = new Rectangle(x, y, w, h);
                }
            }
            // No child had a figure, so the container figure's own bounds are used.
            if (bounds == null) {
                bounds = figure.getBounds();
            }
        }

        // The first matching case picks the arrow target, so an element that is an ISegmentModel
        // never reaches the Pipe, Polyline or bounds-center cases.
        float endX = 0;
        float endY = 0;
        if (connectedElement instanceof  ISegmentModel) {
            ISegmentModel segmentModel = (ISegmentModel) connectedElement;
            PrecisionPoint midpoint = computeSegmentMidpoint(segmentModel);
            endX = (float) midpoint.preciseX();
            endY = (float) midpoint.preciseY();
        } else if (figure instanceof ParkingLotFigure) {
            ParkingLotFigure parkingLot = (ParkingLotFigure) figure;
            PrecisionPoint midpoint = computeSegmentMidpoint(new ISegmentModel() {
                @Override
                public List<ShiftedSegment> getSegments() {
                    return parkingLot.getSegments();
                }
            });
            // The parking lot's segment midpoint is shifted by the parent's x and y when the
            // parent is a graphical element.
            OMAbstractModelElement parent = connectedElement.getParent();
            if (parent instanceof OMAbstractGraphicalElement) {
                OMAbstractGraphicalElement parentElem = (OMAbstractGraphicalElement) parent;
                midpoint.translate(parentElem.getX(), parentElem.getY());
            }
            endX = (float) midpoint.preciseX();
            endY = (float) midpoint.preciseY();
        } else if (connectedElement instanceof Pipe) {
            Pipe pipe = (Pipe) connectedElement;
            Point midpoint = pipe.getPointList().getMidpoint();
            // The point-list midpoint is shifted by the pipe's own position.
            midpoint.translate(pipe.getX(), pipe.getY());
            endX = (float) midpoint.preciseX();
            endY = (float) midpoint.preciseY();
        } else if (connectedElement instanceof Polyline) {
            Polyline polyline = (Polyline) connectedElement;
            OMPointList pointList = polyline.getPointList();
            double[] x = new double[pointList.size()];
            double[] y = new double[pointList.size()];
            for (int i = 0; i < pointList.size(); i++) {
                x[i] = ((OMPoint3D) pointList.get(i)).getX();
                y[i] = ((OMPoint3D) pointList.get(i)).getY();
            }
            // Closed polylines use GeometryUtils.centroid and open ones use
            // GeometryUtils.polylineCentroid.
            double[] center = polyline.isClosed() ? GeometryUtils.centroid(x, y) : GeometryUtils.polylineCentroid(x, y);
            double dx = polyline.getX();
            double dy = polyline.getY();
            Group g = polyline.getGroup();
            // Adds the offset of each enclosing group, e.g. a polyline at (5,5) in a group at
            // (10,0) inside a group at (0,20) gives (15,25).
            while (g != null) {
                dx += g.getX();
                dy += g.getY();
                g = g.getGroup();
            }
            // The centroid is truncated to whole pixels.
            endX = (int) (center[0] + dx);
            endY = (int) (center[1] + dy);
        } else if (figure != null) {
            // Integer division: a width of 7 puts the center 3 pixels from bounds.x.
            endX = bounds.x + bounds.width / 2;
            endY = bounds.y + bounds.height / 2;
        }

        // The arrow is filled with fillColor and outlined with lineColor before the window body,
        // so the body fill drawn afterwards covers the arrow's inner part near the center.
        if (figure != null && inspectionWindow.isShowArrow()) {
            path.moveTo((float) (endX - inspectionWindow.getX() - ARROW_INSET), (float) (endY - inspectionWindow.getY() - ARROW_INSET));
            path.lineTo(
                    (float) inspectionWindow.getWidth() / 2 - ARROW_HALF_SIZE,
                    (float) inspectionWindow.getHeight() / 2 - ARROW_HALF_SIZE);
            path.lineTo(
                    (float) inspectionWindow.getWidth() / 2 + ARROW_HALF_SIZE,
                    (float) inspectionWindow.getHeight() / 2 + ARROW_HALF_SIZE);
            path.lineTo(
                    (float) (endX - inspectionWindow.getX() + ARROW_INSET),
                    (float) (endY - inspectionWindow.getY() + ARROW_INSET));
            path.moveTo((float) (endX - inspectionWindow.getX() - ARROW_INSET), (float) (endY - inspectionWindow.getY() - ARROW_INSET));

            graphics.fillPath(path);
            graphics.drawPath(path);
        }
        // The path is disposed even when no arrow was drawn, since it is created unconditionally.
        path.dispose();
        // The body is filled from HEADER_HEIGHT downward; the header and buttons are painted over
        // the top strip afterwards.
        graphics.fillRectangle(BORDER_WIDTH, HEADER_HEIGHT, (int) inspectionWindow.getWidth() - 2 * BORDER_WIDTH, (int) inspectionWindow.getHeight() - HEADER_HEIGHT - BORDER_WIDTH);
        graphics.setBackgroundColor(headerFillColor);
        graphics.fillRectangle(BORDER_WIDTH, BORDER_WIDTH, (int) inspectionWindow.getWidth() - 2 * BORDER_WIDTH, HEADER_HEIGHT);
        graphics.setBackgroundColor(buttonsColor);
        // The button area sits flush with the right edge of the header.
        graphics.fillRectangle((int) inspectionWindow.getWidth() - buttonWidth, BORDER_WIDTH, buttonWidth - BORDER_WIDTH, HEADER_HEIGHT - BORDER_WIDTH);
        // The GC only measures text with the label font; it is disposed in the finally block even
        // if drawing fails.
        GC gc = new GC(Display.getCurrent());
        try {
            gc.setFont(FigureConstants.LABEL_FONT);
            graphics.setForegroundColor(headerTextColor);
            // The title width reserves 2*HEADER_HEIGHT for the buttons; with no connected element,
            // the not-connected message is shown instead of a name.
            drawFittedText(gc, graphics, inspectionWindow.getConnectedElement() == null ? GraphicalEditorMessages.NOT_CONNECTED_TITLE : inspectionWindow.getConnectedElement().getName(),  inspectionWindow.getWidth() - PADDING - 2 * HEADER_HEIGHT, PADDING, PADDING);
            graphics.setForegroundColor(textColor);
            drawFittedText(gc, graphics, GraphicalEditorMessages.INSPECTION_WINDOW_CONTENT,  inspectionWindow.getWidth() - PADDING , PADDING, HEADER_HEIGHT + PADDING);
        } finally {
            gc.dispose();
        }
    }

    /**
     * Finds the point at half of the summed segment lengths; PathPositions.pointAt writes it into
     * the new PrecisionPoint.
     */
    private PrecisionPoint computeSegmentMidpoint(ISegmentModel segmentModel) {
        PrecisionPoint midpoint = new PrecisionPoint();
        PathPositions.pointAt(segmentModel, midpoint, segmentModel.getSegments().stream().collect(Collectors.summingDouble(ShiftedSegment::length))/2);
        return midpoint;
    }

    // Trims the text from the end until it fits into maxWidth
    private void drawFittedText(GC gc, Graphics graphics, String s, double maxWidth, int x, int y) {
        // A non-positive width draws nothing at all.
        if(maxWidth <= 0) return;
        while(gc.textExtent(s).x > maxWidth) s = s.substring(0, s.length() - 1);
        graphics.drawString(s, x, y);
    }

    @Override
    public Rectangle getBounds() {
        return super.getBounds();
    }

    @Override
    public void update() {
        // Header, border and button colors are adjustments of the model colors via
        // ColorUtils.adjust; the title and content text both use the model text color.
        createFillColor(inspectionWindow.getInspectionWindowFillColor());
        java.awt.Color awtFillColor = new java.awt.Color(inspectionWindow.getInspectionWindowFillColor());
        java.awt.Color awtTextColor = new java.awt.Color(inspectionWindow.getInspectionWindowTextColor());
        java.awt.Color headerColor = ColorUtils.adjust(awtFillColor, 0.1, 1.5);
        java.awt.Color lineColor = ColorUtils.adjust(awtFillColor, 0.5, 0.5);
        java.awt.Color buttonColor = ColorUtils.adjust(awtTextColor, 0.12, 1.0);
        createLineColor(lineColor.getRGB());
        headerFillColor = createColor(headerColor.getRGB(), headerFillColor);
        textColor = createColor(awtTextColor.getRGB(), textColor);
        headerTextColor = createColor(awtTextColor.getRGB(), headerTextColor);
        buttonsColor = createColor(buttonColor.getRGB(), buttonsColor);

        // The window rectangle expanded by 4 on each side is passed to
        // Utilities.findBoundsOfPoints.
        double borderWidth = 4;
        double minX = inspectionWindow.getX() - borderWidth;
        double maxX = inspectionWindow.getX() + inspectionWindow.getWidth() + borderWidth;
        double minY = inspectionWindow.getY() - borderWidth;
        double maxY = inspectionWindow.getY() + inspectionWindow.getHeight() + borderWidth;
        double[] outerPoints = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
        Utilities.findBoundsOfPoints(bounds, outerPoints);
        IFigure figure = resolveConnectedFigure();
        // Without a connected figure, the bounds are just the window rectangle.
        if (figure == null) {
            super.bounds.setPreciseBounds(inspectionWindow.getX(), inspectionWindow.getY(), inspectionWindow.getWidth(), inspectionWindow.getHeight());
        } else {
            // Union of the window and the connected figure, so the arrow area is covered, e.g.
            // window (100,100,50,40) with figure (10,20,30,30) gives (10,20,140,120).
            double boundsX = Math.min(figure.getBounds().x, inspectionWindow.getX());
            double boundsY = Math.min(figure.getBounds().y, inspectionWindow.getY());
            double maxRight = Math.max(figure.getBounds().x + figure.getBounds().width, inspectionWindow.getX() + inspectionWindow.getWidth());
            double maxBottom = Math.max(figure.getBounds().y + figure.getBounds().height, inspectionWindow.getY() + inspectionWindow.getHeight());
            super.bounds.setPreciseBounds(boundsX, boundsY, maxRight - boundsX, maxBottom - boundsY);
        }
    }

    @Override
    public Set<String> getRelevantProperties() {
        return RELEVANT_PROPERTIES;
    }

    /**
     * The int overload tests with zero expansion.
     */
    public boolean containsPoint(int x, int y) {
        return containsPoint(x, y, 0);
    }

    @Override
    public boolean containsPoint(double x, double y, int expansion) {
        double[] points = new double[] {x, y};
        // Converts the point to the parent's coordinates and then to the window's local ones.
        Utilities.convertToRelative(points, inspectionWindow.getParent());
        Utilities.translatePoints(points, -inspectionWindow.getX(), -inspectionWindow.getY());
        // A hit lies in [-expansion, width+expansion) horizontally and the same range vertically,
        // e.g. with width 50 and expansion 2, x=-2 hits and x=52 misses; the arrow is not part of
        // this test.
        if (!(points[0] < -expansion || points[0] >= inspectionWindow.getWidth() + expansion || points[1] < -expansion || points[1] >= inspectionWindow.getHeight() + expansion)) {
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        // Releases the four colors created in update(); disposeColor skips colors that are null
        // because update() never ran, or that are already disposed.
        super.dispose();
        disposeColor(headerFillColor);
        disposeColor(textColor);
        disposeColor(buttonsColor);
        disposeColor(headerTextColor);
    }

    private void disposeColor(Color color) {
        if (color != null && !color.isDisposed()) {
            color.dispose();
        }
    }

    public void setConnectedElementFigure(OMAbstractModelElement connectedElement, Supplier<IFigure> figureSupplier, Function<OMAbstractModelElement, IFigure> figureResolver) {
        this.connectedElement = connectedElement;
        this.figureSupplier = figureSupplier;
        this.figureResolver = figureResolver;
        // Clears the cache so the next resolveConnectedFigure call asks the new supplier.
        this.connectedFigure = null;
    }
}
