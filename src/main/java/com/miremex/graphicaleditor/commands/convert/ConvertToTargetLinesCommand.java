/*
 * Turns a Polyline, Rectangle or Line into a TargetLine in the same container. Each branch builds
 * a point list and a line colour from the source, and then the shared graphical properties are
 * copied. A rectangle is reduced to a short horizontal line, which is moved after the copy so that
 * it sits at the rectangle's middle.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.ElementCreator;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Creates TargetLine from Polyline, Rectangle or Line.
 */
public class ConvertToTargetLinesCommand extends AbstractConvertCommand {
    public ConvertToTargetLinesCommand(AbstractContainerElement oldContainer, AbstractModelElement oldModelElement) {
        super(oldContainer, oldModelElement);
    }

    @Override
    AbstractModelElement create(AbstractModelElement oldElement) {
        TargetLine newElement = null;

        if (oldElement instanceof Polyline) {
            Polyline pl = (Polyline) oldElement;
            newElement = (TargetLine) ElementCreator.create(TargetLine.class, getContainer());
            // The copied points and colour make the target follow the polyline's exact shape.
            newElement.setPointList((PointList) pl.getPointList().getCopy());
            newElement.setLineColor(pl.getLineColor());
        } else if (oldElement instanceof Rectangle) {
            Rectangle rect = (Rectangle) oldElement;
            newElement = (TargetLine) ElementCreator.create(TargetLine.class, getContainer());
            // A rectangle has no line colour to take, so its fill colour becomes the target's line
            // colour.
            newElement.setLineColor(rect.getFillColor());
            // The line is 20 units long, from -10 to 10 on the X axis, centred on the element's
            // own origin.
            PointList pl = new PointList();
            pl.addPoint(new PrecisionPoint(-10, 0));
            pl.addPoint(new PrecisionPoint(10, 0));
            newElement.setPointList(pl);
        } else if (oldElement instanceof Line) {
            Line line = (Line) oldElement;
            newElement = (TargetLine) ElementCreator.create(TargetLine.class, getContainer());
            PointList pl = new PointList();
            // The points are relative to the element position, so the second point is the line's
            // DX and DY offset from the start.
            pl.addPoint(new PrecisionPoint(0, 0));
            pl.addPoint(new PrecisionPoint(line.getDX(), line.getDY()));
            newElement.setLineColor(line.getLineColor());
            newElement.setPointList(pl);
        }
        // This must run before the rectangle shift below, because the shift adds to the X and Y
        // set here.
        ConvertHelper.copyGraphicalProperties(oldElement, newElement);
        if (oldElement instanceof Rectangle) {
            Rectangle rect = (Rectangle) oldElement;
            // Half of each size moves the origin to the rectangle centre. For example, if X was
            // copied as 100 and the width is 40, X becomes 120.
            newElement.setX(newElement.getX() + rect.getWidth() / 2.0);
            newElement.setY(newElement.getY() + rect.getHeight() / 2.0);
        }
        return newElement;
    }

}
