/*
 * Shows a small square handle on the feedback layer for each listed point of a polyline and
 * highlights the one under the mouse. mouseMove measures the distance from the pointer to each
 * listed point, placed by the element's position, and picks the first one closer than 10. It then
 * sets the cursor and calls setIndex, which records the choice and repaints the old and new
 * handles so that paintFigure can tint the selected one. Handles are stored in the inherited
 * feedbacks map under their point index, and setIndex looks them up by that same index.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.events.MouseEvent;

/**
 * This Tool is used to handle with places to set
 * points in polyline.
 */
public class PointSelectionTool extends AbstractSelectionTool {

    /**
     * The same object as element, cast once so that its point list can be read directly.
     */
    private IPolylineModel polyline;
    /**
     * -1 means no point is under the pointer.
     */
    private int selectedIndex = -1;
    /**
     * Indices into the polyline's point list; only these points get handles and are hit-tested.
     */
    private Set<Integer> pointIndices;

    public PointSelectionTool(AbstractGraphicalElement element, Set<Integer> pointIndices) {
        super(element);
        this.pointIndices = pointIndices;
        // Throws ClassCastException if element is not an IPolylineModel.
        polyline = (IPolylineModel)element;
    }

    @Override
    protected void createFeedbacks() {
        for(Integer index: pointIndices) {
            PointFeedback feedback = new PointFeedback(index);
            feedbacks.put(index, feedback);
            getViewer().getFeedbackLayer().add(feedback);
            // The zoom becomes the handle's scale, which getBounds multiplies into model
            // coordinates.
            feedback.setScale(zoom);
        }
    }

    /**
     * Both handles are looked up before selectedIndex changes, so the previous one is repainted
     * too and loses its tint; if the index is unchanged, the same handle is repainted twice.
     */
    public void setIndex(int index) {
        AbstractFeedback cur = feedbacks.get(index);
        AbstractFeedback pre = feedbacks.get(selectedIndex);
        selectedIndex = index;
        if(cur != null) cur.repaint();
        if(pre != null) pre.repaint();
    }

    public int getIndex() {
        return selectedIndex;
    }

    @Override
    public boolean mouseMove(MouseEvent me) {
        // With context-menu panning, a right-button drag pans and hover detection is skipped.
        if(CONTEXT_MENU_TYPE) {
            if(panningTool.beginPanIfDragged(me)) {
                return true;
            }
        }
        updatePoint(me);
        double x = element.getX();
        double y = element.getY();
        int i = -1;
        PrecisionPoint p = new PrecisionPoint();
        PointList list = polyline.getPointList();
        for(Integer index: pointIndices) {
            list.getPoint(p, index);
            // Point list coordinates are relative to the element, so the element origin is added:
            // a point at (10, 0) on an element at (100, 50) is tested at (110, 50).
            p.translate(x, y);
            double dist = p.getDistance(point);
            // The first index within range wins, so among overlapping handles the set's iteration
            // order decides.
            if(dist < 10) {
                i = index;
                break;
            }
        }
        if(i != -1) {
            setCursor(MireMexCursors.GE_HANDLE);
        } else {
            setCursor(MireMexCursors.GE_NORMAL);
        }
        // Also called with -1, which clears the previous highlight.
        setIndex(i);
        return super.mouseMove(me);
    }

    class PointFeedback extends AbstractFeedback {

        int index;
        PrecisionPoint location = new PrecisionPoint();
        /**
         * draw2d's getPoint returns a new Point, so this is the point's position when the handle
         * was built.
         */
        Point modelPoint;
        /**
         * Half the side of the drawn square; bounds grow one unit more so the outline is not
         * clipped.
         */
        int halfSize = 3;

        public PointFeedback(int pointIndex) {
            index = pointIndex;
            modelPoint = ((IPolylineModel) element).getPointList().getPoint(pointIndex);
        }

        @Override
        public Rectangle getBounds() {
            // For example, element x 100, point x 10 and scale 2 give 220.
            location.setPreciseX((element.getX() + modelPoint.preciseX()) * scale);
            location.setPreciseY((element.getY() + modelPoint.preciseY()) * scale);
            bounds.setLocation(location);
            bounds.setSize(0, 0);
            // A zero-size rectangle at location grown by 4 each way gives an 8 by 8 box centred on
            // the point.
            bounds.expand(halfSize + 1, halfSize + 1);
            return bounds;
        }

        @Override
        protected void paintFigure(Graphics graphics) {
            // location is filled in by getBounds, so painting relies on getBounds having run
            // first.
            graphics.translate(location);

            graphics.setBackgroundColor(ColorConstants.white);
            int x = -halfSize;
            int y = -halfSize;
            int width = 2*halfSize;
            int height = 2*halfSize;
            // A 6 by 6 white square from -3 to +3 around the point.
            graphics.fillRectangle(x, y, width, height);

            if(index == PointSelectionTool.this.selectedIndex) {
                graphics.setBackgroundColor(ColorConstants.blue);
                // Translucent blue laid over the white fill marks the hovered point.
                graphics.setAlpha(100);
                graphics.fillRectangle(x, y, width, height);
            }

            // Alpha is reset so the outline is drawn opaque.
            graphics.setAlpha(255);
            graphics.drawRectangle(x, y, width, height);
        }
    };
}
