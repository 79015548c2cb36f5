/*
 * Draws feedback for a connection made of segments. getBounds disposes the previous SWT Path,
 * rebuilds one from the model's segments at the current scale and measures it, shifted by the
 * connection position. paintFigure translates to that position and marks each hanging end with a
 * dot. It then draws either small squares at the interior points, when the connection is hanging,
 * or the path with segment arrows. It disposes the path at the end, so every paint draws the path
 * built by the latest getBounds.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

/**
 * Feedback for editable connectable objects made of segments.
 */
public class ConnectableSegmentsFeedback<T extends AbstractGraphicalElement & ISegmentModel & IPolylineModel & IConnection> extends AbstractFeedback {

    private EditableConnectableSegments<T> connectable;
    /**
     * Scaled segment path, relative to the connection position; rebuilt by getBounds and disposed
     * at the end of each paint.
     */
    private Path path;

    public ConnectableSegmentsFeedback(EditableConnectableSegments<T> editable) {
        connectable = editable;
    }

    @Override
    public Rectangle getBounds() {
        // Frees the previous native path before it is replaced.
        if (path != null && !path.isDisposed()) {
            path.dispose();
        }
        path = new Path(null);
        DrawUtilities.addSegmentsToPath(path, connectable.getModel().getSegments(), scale);
        Utilities.findBoundsOfPath(bounds, path);
        // The path is built relative to the connection, so the bounds are moved to the scaled
        // absolute position.
        bounds.translate(connectable.getX() * scale, connectable.getY() * scale);
        // Grows each side by 10 pixels (20 per dimension) so drawing outside the path, such as the
        // end dots, stays inside the bounds.
        bounds.expand(10, 10);
        return bounds;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate((float) (connectable.getX() * scale), (float) (connectable.getY() * scale));
        if (connectable.isSourceHanging()) {
            drawConnectionEnd(g, true);
        }
        if (connectable.isTargetHanging()) {
            drawConnectionEnd(g, false);
        }
        if (connectable.isHanging()) {
            float squareSize = 6;
            PointList3D points = (PointList3D) connectable.getPoints();
            // Points are read in groups of three, and index 3i starts each group. The first and
            // last groups are skipped; for example 12 points give squares at indices 3 and 6.
            for (int i = 1; i < points.size() / 3 - 1; ++i) {
                int idx = i * 3;
                // Centres the 6-pixel square on the scaled point.
                float x = (float) (-squareSize / 2 + points.get(idx).getX() * scale);
                float y = (float) (-squareSize / 2 + points.get(idx).getY() * scale);
                g.drawRectangle(new PrecisionRectangle(x, y, squareSize, squareSize));
            }
        } else {
            g.drawPath(path);
            DrawUtilities.drawSegmentArrows(g, connectable.getModel().getSegments(), scale);
        }
        this.path.dispose();
    }

    private void drawConnectionEnd(Graphics g, boolean start) {
        // The point is shifted and scaled in place below.
        Point point = start ? connectable.getSourcePoint() : connectable.getTargetPoint();
        boolean connected = start ? connectable.isSourceConnected() : connectable.isTargetConnected();
        // A wrong state always shows red; otherwise a connected end is green and a free end is
        // white.
        if (wrong){
            g.setBackgroundColor(ColorConstants.red);
        } else {
            g.setBackgroundColor(connected ? ColorConstants.green : ColorConstants.white);
        }
        int size = 6;
        // Turns the absolute end point into an offset from the connection, then scales it to match
        // the translated graphics; for example end (110,50), connection (100,40) and scale 2 give
        // (20,20).
        point.translate(new PrecisionPoint(-connectable.getX(), -connectable.getY()));
        point.performScale(scale);
        int sizeHalf = size / 2;
        g.fillOval(point.x - sizeHalf, point.y - sizeHalf, size, size);
        g.drawOval(point.x - sizeHalf, point.y - sizeHalf, size, size);
    }
}
