/*
 * Lets the user hover over the segments of a segmented polyline, highlight one, and click to
 * replace that segment's two control points with ones computed in advance. The constructor clones
 * the element and, on the clone's point list, places the control points of each shiftable segment
 * 25 units from its anchors along directions taken from neighbouring points; the element itself is
 * untouched. mouseMove hit-tests the element's segments with a tolerance of 15/zoom, and setIndex
 * repaints the affected feedbacks. Each SegmentFeedback draws the clone's version of its segment,
 * shown only while hovered, as a preview. A left click on a segment calls finish, which copies the
 * two control points from the clone into a copy of the element's list. It executes that change
 * through a proxy command that reselects the element on execute, undo and redo, and then starts a
 * fresh tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PathPositions;

import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Path;

/**
 * This Tool is used to select a segment of a segmented polyline
 * and apply the shifted control points of that segment.
 */

public class SegmentSelectionTool extends AbstractSelectionTool {
    /**
     * -1 means no segment is under the pointer.
     */
    private int selectedIndex = -1;
    /**
     * element keeps the current points and clone holds the proposed ones.
     */
    protected AbstractGraphicalElement clone; //we need two points lists

    public SegmentSelectionTool(AbstractGraphicalElement element) {
        super(element);

        clone = (AbstractGraphicalElement) element.clone();

        IPolylineModel polylineClone = (IPolylineModel) clone;
        PointList baseList = polylineClone.getPointList();
        PointList resultList = baseList.getCopy();

        List<ShiftedSegment> segments = ((ISegmentModel) element).getSegments();
        // Indices are taken modulo the size, so the last segment's far anchor at 3i+3 wraps to
        // point 0.
        int num = resultList.size();
        for (int i = 0; i < segments.size(); i++) {
            int pointIndex = i * 3;
            // Segments that cannot be shifted only get their control points updated on the result
            // list and are skipped.
            if(!PathPositions.isShiftable(pointIndex, baseList)) {
                PathPositions.updateControlPoints(pointIndex, resultList);
                continue;
            }
            PrecisionPoint cp = new PrecisionPoint();
            PrecisionPoint cp2 = new PrecisionPoint();
            baseList.getPoint(cp, (pointIndex) % num);
            baseList.getPoint(cp2, (pointIndex + 3) % num);

            // By default each direction runs between the segment's two anchors, at 3i and 3i+3.
            Vector direction =  PointGeometry.getDirection(cp, cp2);
            Vector direction2 = PointGeometry.getDirection(cp2, cp);
            // Except for the first segment, the start direction uses point 3i+1 with cp; except
            // for the last, the end direction uses point 3i+5 with cp2.
            if(i >= 1) {
                PrecisionPoint cp0 = new PrecisionPoint();
                baseList.getPoint(cp0, (pointIndex + 1) % num);
                direction = PointGeometry.getDirection(cp0, cp);
            }
            if(i < segments.size() - 1) {
                PrecisionPoint cp3 = new PrecisionPoint();
                baseList.getPoint(cp3, (pointIndex + 5) % num);
                direction2 = PointGeometry.getDirection(cp3, cp2);
            }

            // Each new control point lies 25 model units from its anchor.
            double offset = 25;
            PrecisionPoint cp3 = PointGeometry.moveAlong(new PrecisionPoint(cp), direction, offset);
            PrecisionPoint cp4 = PointGeometry.moveAlong(new PrecisionPoint(cp2), direction2, offset);
            // If the two handle lines cross, the end direction is turned 45 degrees and cp4 is
            // placed again; the result is not checked a second time.
            if(PointGeometry.segmentsIntersect(cp, cp3, cp2, cp4)) {
                Utilities.rotateVectorByDegrees(direction2, 45);
                cp4 = PointGeometry.moveAlong(new PrecisionPoint(cp2), direction2, offset);
            }
            // Only resultList is written, so later iterations still read the original points from
            // baseList.
            resultList.setPoint(cp3, (pointIndex + 2) % num);
            resultList.setPoint(cp4, (pointIndex + 4) % num);

        }
        // The clone now carries the proposed control points that finish copies from.
        polylineClone.setPointList(resultList);
    }

    @Override
    protected void createFeedbacks() {
        // One feedback per segment, keyed by segment index to match setIndex and selectedIndex.
        List<ShiftedSegment> segments = ((ISegmentModel) element).getSegments();
        for(int i = 0; i < segments.size(); i++) {
            SegmentFeedback feedback = new SegmentFeedback(i);
            feedbacks.put(i, feedback);
            getViewer().getFeedbackLayer().add(feedback);
            feedback.setScale(zoom);
        }
    }

    class SegmentFeedback extends AbstractFeedback {
        int segmentIndex;
        ShiftedSegment segment;
        PrecisionPoint precisePoint = new PrecisionPoint();
        private Path path;
        public SegmentFeedback(int i) {
            this.segmentIndex = i;
            // The segment comes from the clone, so the preview shows the proposed control points.
            List<ShiftedSegment> segments = ((ISegmentModel) clone).getSegments();
            segment = segments.get(i);
        }

        @Override
        public Rectangle getBounds() {
            // A new Path is built on every call; the previous one is disposed first to release its
            // SWT resource.
            if(path != null && !path.isDisposed()) {
                path.dispose();
            }
            path = new Path(null);
            segment.addToPath(path, scale, true);

            float[] values = new float[4];
            // getBounds fills x, y, width and height in path coordinates, which are relative to
            // the clone's origin.
            path.getBounds(values);
            // Padding of 18 on each side: path x 10 and width 20, with clone x 5 and scale 2, give
            // x 2 and width 56.
            double range = 36;
            PrecisionRectangle r = new PrecisionRectangle();
            r.setPreciseX(values[0] - range/2 + (clone.getX() * scale));
            r.setPreciseY(values[1] - range/2 + (clone.getY() * scale));
            r.setPreciseWidth(values[2] + range);
            r.setPreciseHeight(values[3] + range);

            bounds.setBounds(r);
            return r;

        }

        @Override
        protected void paintFigure(Graphics graphics) {
            // Only the hovered segment is drawn; the others paint nothing.
            if(segmentIndex == selectedIndex) {
                graphics.translate((float) (clone.getX() * scale), (float) (clone.getY() * scale));
                graphics.drawPath(path);
            }
            // The path is disposed after every paint, so getBounds must rebuild it before the next
            // paint.
            path.dispose();
        }
    }

    public int getIndex() {
        return selectedIndex;
    }

    @Override
    public boolean mouseMove(MouseEvent me) {
        if(CONTEXT_MENU_TYPE) {
            if(panningTool.beginPanIfDragged(me)) {
                return true;
            }
        }
        double x = element.getX();
        double y = element.getY();
        updatePoint(me);
        // Segments are stored relative to the element, so the pointer is shifted into that space.
        point.translate(-x, -y);
        int i = -1;
        List<ShiftedSegment> segments = ((ISegmentModel) element).getSegments();
        for(int j = 0; j < segments.size(); j++) {
            ShiftedSegment seg = segments.get(j);
            // The tolerance shrinks as the zoom grows: at zoom 2 it is 7.5 model units.
            if(seg.isNear(point.preciseX(), point.preciseY(), 15.0/zoom)) {
                i = j;
                break;
            }
        }

        if(i != -1) {
            setCursor(MireMexCursors.GE_HANDLE);
        } else {
            setCursor(MireMexCursors.GE_NORMAL);
        }
        setIndex(i);
        return super.mouseMove(me);
    }

    /**
     * Both feedbacks are fetched before selectedIndex changes, so the old one repaints without its
     * highlight.
     */
    public void setIndex(int index) {
        AbstractFeedback cur = feedbacks.get(index);
        AbstractFeedback pre = feedbacks.get(selectedIndex);
        selectedIndex = index;
        if(cur != null) cur.repaint();
        if(pre != null) pre.repaint();
    }

    @Override
    public boolean mouseDown(MouseEvent me) {
        // The right button only records a pan start, and only with context-menu panning.
        if(me.button == 3) {
            if (CONTEXT_MENU_TYPE) {
                panningTool.rememberPanStart(me);
            }
        } else if(me.button == 1 && isActivated()) {
             // After finish applies the change, a new tool is created from element, so its
             // proposals are computed from the updated points; a click away from any segment just
             // returns to the default tool.
             if(selectedIndex >= 0) {
                 getToolManager().setDefaultTool();
                 finish();
                 getToolManager().setActiveTool(new SegmentSelectionTool(element));
             } else {
                 getToolManager().setDefaultTool();
             }
        }
        // Always returns false.
        return false;
    }

    @Override
    public void finish() {
        AbstractContainerElement parent = getViewer().getContainerElement();
        CompoundCommand compoundCommand = new CompoundCommand<>(parent, -1);
        // Reselect the element after execute, redo and undo
        AbstractProxyCommand compoundProxyCommand = new AbstractProxyCommand(getViewer().getContainerElement(), compoundCommand) {
            @Override
            public void execute() {
                super.execute();
                getOpenedEditor().getViewer().setForcedSelectionNotification(true);
                getOpenedEditor().getViewer().setSelectionToElement(SegmentSelectionTool.this.element, true);
            }
            @Override
            protected void redoEpilogue() {
                super.redoEpilogue();
                getOpenedEditor().getViewer().setForcedSelectionNotification(true);
                getOpenedEditor().getViewer().setSelectionToElement(SegmentSelectionTool.this.element, true);
            }

            @Override
            protected void undoEpilogue() {
                super.undoEpilogue();
                getOpenedEditor().getViewer().setForcedSelectionNotification(true);
                getOpenedEditor().getViewer().setSelectionToElement(SegmentSelectionTool.this.element, true);
            }
        };
        PrecisionPoint p = new PrecisionPoint();
        // With no hovered segment, the proxy is built but never executed.
        if(getIndex() >= 0) {
            // The element's list is copied, so the element changes only when the command runs;
            // only points 3i+2 and 3i+4 take the clone's values.
            PointList pl = ((IPolylineModel)element).getPointList().getCopy();
            PointList pl2 = ((IPolylineModel)clone).getPointList();
            int num = pl.size();
            int pointIndex = getIndex() * 3;
            pl2.getPoint(p, (pointIndex + 2) % num);
            pl.setPoint(p, (pointIndex + 2) % num);
            pl2.getPoint(p, (pointIndex + 4) % num);
            pl.setPoint(p, (pointIndex + 4) % num);
            PropertyCommand propertyCommand = new PropertyCommand(parent, element, "pointlist changed", pl);
            compoundCommand.addCommand(propertyCommand);
            // Running the command puts it on the undo stack under the CHANGE_SEGMENT label.
            compoundProxyCommand.executeInStack(GraphicalEditorMessages.CHANGE_SEGMENT);
        }
    }
}
