/*
 * Feedback for a container element, built from one feedback per non-container descendant with
 * nested containers flattened. When not a satellite, getBounds rebuilds the child list if it is
 * missing or its size differs from the container's direct child count. It then returns the union
 * of the child bounds, or a square around the origin when there are none. paintFigure paints each
 * child in turn, and setScale passes the scale on to them.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class NestedFeedback extends AbstractFeedback {
    IEditable editable;

    private ArrayList<IFeedback> feedbacks;

    public NestedFeedback(IEditable editable){
        this.editable = editable;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        if (feedbacks == null || feedbacks.size() <= 0) {
            return;
        }
        for (IFeedback feedback : feedbacks){
            feedback.paint(graphics);
            // Each child changes translation and colour while painting, so the graphics is reset
            // to its last saved state before the next child.
            graphics.restoreState();
        }
    }

    @Override
    public Rectangle getBounds() {
        IGraphicalContainer model = (IGraphicalContainer) editable.getModel();
        if (!satellite && ( feedbacks == null || feedbacks.size() != model.getGraphicalChildren().size())){
            feedbacks = new ArrayList<>(model.getGraphicalChildren().size());
            Collection<? extends AbstractModelElement> children = model.getGraphicalChildren();
            createChildFeedbacks(children);
        }
        if (feedbacks != null && feedbacks.size() > 0){
            boolean firstEntry = true;
            for (IFeedback feedback : feedbacks){
                if (firstEntry){
                    // The first child's bounds are copied rather than unioned, so bounds from an
                    // earlier call do not leak into the result.
                    bounds.setBounds(feedback.getBounds());
                    firstEntry = false;
                } else{
                    bounds.union(feedback.getBounds());
                }
            }
        } else {
            // With no children the box is a square centred on the origin with side 2 * delta: 80
            // by 80 for a satellite and 32 by 32 otherwise.
            int delta = satellite ? 40 : 16;
            bounds.x = -delta;
            bounds.y = -delta;
            bounds.width = 2 * delta;
            bounds.height = 2 * delta;
        }
        return bounds;
    }

    /**
     * Recurses into nested containers, so only non-container elements get feedbacks. Each new
     * feedback takes this feedback's operation hint and scale, and the casts require the factory
     * to return an AbstractFeedback.
     */
    private void createChildFeedbacks(Collection<? extends AbstractModelElement> children) {
        for (AbstractModelElement child : children){
            if (ModelUtilities.isNestedContainer(child)){
                createChildFeedbacks(((IGraphicalContainer)child).getGraphicalChildren());
            } else {
                IFeedback f1 = FeedbackFactory.createFeedback(EditableFactory.createEditable(child));
                feedbacks.add(f1);
                ((AbstractFeedback)f1).setOperation(this.operationClass, satellite);
                ((AbstractFeedback)f1).setScale(scale);
            }
        }
    }

    /**
     * Children created later receive the scale in createChildFeedbacks, so both paths keep them at
     * the same scale.
     */
    @Override
    public void setScale(double value) {
        super.setScale(value);
        if (feedbacks != null){
            for (IFeedback feedback : feedbacks){
                ((AbstractFeedback)feedback).setScale(value);
            }
        }
    }
}
