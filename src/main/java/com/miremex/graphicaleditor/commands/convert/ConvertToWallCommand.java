/*
 * Builds one wall with the same geometry as a Rectangle, Oval, Polyline or Line in the same
 * container. A rectangle or oval maps to a RectangleWall or OvalWall that keeps its size, while a
 * polyline or line becomes a Wall made from a point list. That list holds three points per anchor,
 * gets control points from PathPositions, and is rotated by the old shape's rotation. Every result
 * then gets the old element's graphical properties and appearance.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Creates one wall that has the same geometry as the original Rectangle, Oval, Polyline or Line.
 */
public class ConvertToWallCommand extends AbstractConvertCommand {
    public ConvertToWallCommand(AbstractContainerElement oldContainer, AbstractModelElement oldModelElement) {
        super(oldContainer, oldModelElement);
    }

    @Override
    protected AbstractModelElement create(AbstractModelElement oldElement) {
        return createWall(oldElement);
    }

    /**
     * The branches are tried in order and the first matching type wins. If none match, the result
     * stays null and is still passed to the copy helpers.
     */
    private AbstractModelElement createWall(AbstractModelElement oldElement) {
        AbstractWall newWall = null;
        // Only width and height are carried over here; no point list is built for the rectangle
        // case.
        if (oldElement instanceof Rectangle) {
            Rectangle oldRect = (Rectangle) oldElement;
            RectangleWall rw = (RectangleWall) ElementCreator.create(RectangleWall.class, getContainer());
            rw.setWidth(oldRect.getWidth());
            rw.setHeight(oldRect.getHeight());
            newWall = rw;
        } else if (oldElement instanceof Oval) {
            Oval oldOval = (Oval) oldElement;
            OvalWall ow = (OvalWall) ElementCreator.create(OvalWall.class, getContainer());
            ow.setRadiusX(oldOval.getRadiusX());
            ow.setRadiusY(oldOval.getRadiusY());
            newWall = ow;
        } else if (oldElement instanceof Polyline) {
            Polyline line = (Polyline) oldElement;
            Wall wall = (Wall) ElementCreator.create(Wall.class, getContainer());
            PointList oldPoints = line.getPointList();

            //add position hints
            PointList newPoints = oldPoints.getCopy();
            // The copy is cleared before it is refilled, so that no old points remain in front of
            // the tripled ones.
            newPoints.setSize(0);

            int size = oldPoints.size();
            //a repeated end point makes the wall closed; the duplicate is skipped
            boolean closed = false;
            // For example, the points A, B, C, A give a size of 3, so the wall is built from nine
            // points for A, B and C.
            if(oldPoints.getFirstPoint().equals(oldPoints.getLastPoint())){
                closed = true;
                size--;
            }

            // Each kept point is added three times, so the list length is always three times size.
            for (int i = 0; i < size; i++) {
                newPoints.addPoint(oldPoints.getPoint(i));
                newPoints.addPoint(oldPoints.getPoint(i));
                newPoints.addPoint(oldPoints.getPoint(i));
            }
            // Control points are computed after the whole list is built, one call per anchor index
            // from 0 to size minus 1.
            for (int i = 0; i < size; i++) {
                PathPositions.updateControlPoints(i, newPoints);
            }

            // The rotation is applied to every point, control points included, after they are
            // computed, so the rotated wall keeps their layout.
            float rotation = ConvertHelper.getRotaion(line);
            PrecisionPoint point = new PrecisionPoint();
            for(int i = 0; i < newPoints.size(); i++){
                newPoints.getPoint(point, i);
                PointGeometry.rotate(point, rotation);
                newPoints.setPoint(point, i);
            }

            wall.setPointList(newPoints);
            // The wall is closed if the polyline was already closed or if its end point repeated
            // its first.
            wall.setClosed(line.isClosed() || closed);

            newWall = wall;
        } else if (oldElement instanceof Line) {
            Line line = (Line) oldElement;
            Wall wall = (Wall) ElementCreator.create(Wall.class, getContainer());

            // Twelve zeroed doubles, in which entries 6 and 7 take the line's DX and DY.
            double[] pts = new double[3*4];
            pts[6] = line.getDX();
            pts[7] = line.getDY();
            PointList3D newPoints = new PointList3D(pts);


            // The anchor count is the list size divided by three, matching the tripled layout of
            // the polyline case.
            int size = newPoints.size() / 3;
            for (int i = 0; i < size; i++) {
                PathPositions.updateControlPoints(i, (PointList) newPoints);
            }
            float rotation = ConvertHelper.getRotaion(line);
            PrecisionPoint point = new PrecisionPoint();
            for(int i = 0; i < newPoints.size(); i++){
                newPoints.getPoint(point, i);
                PointGeometry.rotate(point, rotation);
                newPoints.setPoint(point, i);
            }

            // No closed flag is set for a line, unlike the polyline branch.
            wall.setPointList((PointList) newPoints);
            newWall = wall;
        }
        ConvertHelper.copyGraphicalProperties(oldElement, newWall);
        ConvertHelper.copyAppearance(oldElement, newWall);
        return newWall;
    }
}
