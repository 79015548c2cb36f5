/*
 * Converts a single line or rectangle shape into a network element in the same container. The
 * create override picks the result by the old element's runtime type: a BaseLine becomes a Path,
 * and a Rectangle becomes a RectangleNode of the same width and height. createPath is protected so
 * that subclasses can reuse the point conversion with another Path subclass. Both results then get
 * the old element's graphical properties and appearance copied onto them.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.PathPositions;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Creates Path or RectangleNode from another shape element.
 */
public class ConvertToNetworkElementCommand extends AbstractConvertCommand {
    public ConvertToNetworkElementCommand(AbstractContainerElement oldContainer, AbstractModelElement oldModelElement) {
        super(oldContainer, oldModelElement);
    }

    @Override
    AbstractModelElement create(AbstractModelElement oldElement) {
        // Stays null when the old element is neither a BaseLine nor a Rectangle, and is passed to
        // the copy helpers in that state.
        AbstractModelElement newElement = null;
        if (oldElement instanceof BaseLine)
            newElement = createPath(Path.class, oldElement);
        else if (oldElement instanceof Rectangle) {
            Rectangle old = (Rectangle) oldElement;

            RectangleNode rn = (RectangleNode) ElementCreator.create(RectangleNode.class, getContainer());
            rn.setWidth(old.getWidth());
            rn.setHeight(old.getHeight());
            newElement = rn;
        }
        // Runs after the new element exists, so values copied here override any defaults set at
        // creation.
        ConvertHelper.copyGraphicalProperties(oldElement, newElement);
        ConvertHelper.copyAppearance(oldElement, newElement);
        return newElement;
    }


    /**
     * The path keeps one triple of points per original point. With two line points, six points are
     * built, and updateControlPoints is called for anchor indices 0 and 1.
     */
    protected AbstractModelElement createPath(Class<? extends Path> newPathClass, AbstractModelElement oldElement) {
        PointList oldPoints = ConvertHelper.getPointList((BaseLine) oldElement);

        //add position hints 
        PointList newPoints = oldPoints.getCopy();
        // Empties the copy so that it can be refilled with the tripled points.
        newPoints.setSize(0);
        for (int i = 0; i < oldPoints.size(); i++) {
            Point p = oldPoints.getPoint(i);
            newPoints.addPoint(p);
            newPoints.addPoint(p);
            newPoints.addPoint(p);
        }
        int size = newPoints.size();
        // The loop runs size / 3 times, which is the number of original points, because each point
        // was added three times.
        for (int i = 0; i < size / 3; i++) {
            PathPositions.updateControlPoints(i, newPoints);
        }

        Path newElement = (Path) ElementCreator.create(newPathClass, getContainer());
        newElement.setPointList(newPoints);
        return newElement;
    }
}
