/*
 * Shows feedback for a group either through one feedback per graphical child or, when it is a
 * satellite or has no children, as a marker at the group's position. getBounds builds the child
 * feedbacks from the model's children the first time, or when their count changes, hands each the
 * group's scale and operation, and returns the union of their bounds. paintFigure paints those
 * children, or the marker when there are none. setScale and setOperation pass new values to any
 * children already built, so the children keep following the group between rebuilds.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Group figure feedback for operations
 *
 */
public class GroupFeedback extends AbstractFeedback {
    
    private EditableGroup group;
    /**
     * Null until the first non-satellite getBounds call. A satellite feedback never builds this
     * list.
     */
    private ArrayList<IFeedback> childFeedbacks;

    /**
     * Feedback in scale of figure
     * @param ec figure
     */
    public GroupFeedback(EditableGroup ec) {
        group = ec;
    }

    /**
     * Paint the figure
     */
    @Override
    protected void paintFigure(Graphics graphics) {
        if (childFeedbacks != null && childFeedbacks.size() > 0) {
            for (IFeedback childF : childFeedbacks) {
                childF.paint(graphics);
                // Returns the graphics to the last pushed state so that one child's translation
                // and rotation do not carry into the next child.
                graphics.restoreState();
            }
        }
        else {
            graphics.translate(Utilities.doubleToInteger(group.getX()*scale), Utilities.doubleToInteger(group.getY()*scale));
            graphics.rotate(group.getRotation());
            // Satellite marker: filled and outlined arrow polygons, with 18-pixel lines along the
            // x and y axes.
            if (satellite) {
                graphics.fillPolygon(FigureConstants.COORDINATES_AXE_X_ARROW);
                graphics.fillPolygon(FigureConstants.COORDINATES_AXE_Y_ARROW);
                graphics.drawLine(0, 0, 18, 0);
                graphics.drawLine(0, 0, 0, 18);
                graphics.drawPolygon(FigureConstants.COORDINATES_AXE_X_ARROW);
                graphics.drawPolygon(FigureConstants.COORDINATES_AXE_Y_ARROW);
            }
            else {
                // k caps the marker at full size, so it shrinks when zoomed out but never grows.
                // At scale 0.5 the values are a = 1, b = 2, d = 3 and D = 7.
                double k = Math.min(1, scale);
                int a = (int)(3.0 * k), b = (int)(5.0 * k), d = (int)(7.0 * k), D = (int)(14.0 * k);
                graphics.drawLine(0, a, 0, b);
                graphics.drawLine(a, 0, b, 0);
                graphics.drawLine(0, -b, 0, -a);
                graphics.drawLine(-b, 0, -a, 0);
                graphics.drawOval(-d, -d, D, D);
            }
        }
    }

    /**
     * Get figure bounds
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Rectangle getBounds() {
        // create feedbacks for child elements
        if (!satellite && (childFeedbacks == null || childFeedbacks.size() != (group.getModel().getGraphicalChildren().size()))) {
            // The list is rebuilt from scratch only when there are no feedbacks yet or the child
            // count has changed. A child replaced without changing the count keeps its old
            // feedback.
            childFeedbacks = new ArrayList<IFeedback>(group.getModel().getGraphicalChildren().size());
            for (AbstractModelElement child : (Collection<AbstractModelElement>) (Collection) group.getModel().getGraphicalChildren()) {
                IFeedback childF = FeedbackFactory.createFeedback(EditableFactory.createEditable(child));
                childFeedbacks.add(childF);
                ((AbstractFeedback) childF).setScale(getScale());
                ((AbstractFeedback) childF).setOperation(operationClass, satellite);
            }
        }
        // get united bounds
        if (childFeedbacks != null && childFeedbacks.size() > 0) {
            // The first child's bounds are copied rather than unioned, so the group's previous
            // bounds cannot widen the result.
            boolean first = true;
            for (IFeedback feedback : childFeedbacks) {
                if (first) {
                    bounds.setBounds(feedback.getBounds());
                    first = false;
                }
                else
                    bounds.union(feedback.getBounds());
            }
        }
        else {
            // Half-size of the square around the position: 40 for the satellite's 18-pixel axes
            // and arrows, and 16 for the marker circle, whose radius is at most 7.
            int size = this.satellite ? 40 : 16;
            bounds.x = Utilities.doubleToInteger(group.getX()*scale) - size;
            bounds.y = Utilities.doubleToInteger(group.getY()*scale) - size;
            bounds.width = 2 * size;
            bounds.height = 2 * size;
        }
        return bounds;
    }

    /**
     * Set scale for group and its children
     * @param scale
     */
    @Override
    public void setScale(double scale) {
        // Children take the group's stored scale rather than the argument, so they always match
        // whatever the superclass kept.
        super.setScale(scale);
        if (childFeedbacks != null)
            for (IFeedback f : childFeedbacks)
                ((AbstractFeedback) f).setScale(this.getScale());
    }

    /**
     * Set operation for group and its children
     * @param operation
     */
    @Override
    public void setOperation(Class<? extends IOperation> operation, boolean isSatellite) {
        // The same satellite flag goes to every child already built. Children created later get
        // the operation in getBounds.
        super.setOperation(operation, isSatellite);
        if (childFeedbacks != null)
            for (IFeedback f : childFeedbacks)
                ((AbstractFeedback) f).setOperation(operation, isSatellite);
    }
}
