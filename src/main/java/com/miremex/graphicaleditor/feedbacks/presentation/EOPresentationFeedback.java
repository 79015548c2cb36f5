/*
 * Shows an embedded object presentation as a plain rectangle matching the figure drawn for its
 * origin, placed at the presentation's own position. getBounds finds that figure, measures its
 * offset from the origin's position, applies the same offset to the current position and scales
 * the result. paintFigure then outlines those bounds, so it relies on getBounds having run first
 * to set presentationFigure.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableEOPresentation;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.presentation.EmbeddedObjectPresentationFigure;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Feedback to present embedded object presentation
 *
 */
public class EOPresentationFeedback extends AbstractFeedback {

    private EditableEOPresentation presentation;
    private EmbeddedObjectPresentationFigure presentationFigure;
    /**
     * Offset of the found figure's top-left corner from the origin model's position, in unscaled
     * units.
     */
    private double offsetX, offsetY;

    public EOPresentationFeedback(EditableEOPresentation psEditable) {
        this.presentation = psEditable;
    }

    /**
     * Paint the figure
     */
    @Override
    protected void paintFigure(Graphics graphics) {
        // Nothing is drawn when no figure was found or the figure has no children. Width and
        // height are reduced by one so the outline stays inside the bounds.
        if (presentationFigure != null)
            if (presentationFigure.getChildren().size() > 0)
                graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    /**
     * Get figure bounds
     */
    @Override
    public Rectangle getBounds() {
        presentationFigure = EmbeddedHelper.findPresentationFigure(presentation.getOrigin());
        // When a figure is found but has no children, the bounds from the previous call are left
        // as they were.
        if (presentationFigure != null) {
            // has child figures
            if (presentationFigure.getChildren().size() > 0) {
                if (presentation.getProjection() != null) {
                    presentation.updateProjection();
                }

                AbstractGraphicalElement reference = presentation.getModel();
                EmbeddedObjectPresentation origin = presentation.getOrigin();
                // The editable is switched to the origin model to read its position and then
                // switched back. This way the offset is measured from the origin, while placement
                // uses the current model.
                presentation.setModel(origin);

                double originX = presentation.getX();
                double originY = presentation.getY();

                // Example: a figure at x 120 and an origin at x 100 give offsetX 20. A current x
                // of 300 then places the bounds at 320 before scaling.
                offsetX = presentationFigure.getBounds().x - originX;
                offsetY = presentationFigure.getBounds().y - originY;
                presentation.setModel(reference);

                double refX = presentation.getX();
                double refY = presentation.getY();

                // get the leftmost
                bounds.x = Utilities.getScaled(refX + offsetX, scale);
                bounds.y = Utilities.getScaled(refY + offsetY, scale);
                bounds.width = Utilities.getScaled(presentationFigure.getBounds().width, scale);
                bounds.height = Utilities.getScaled(presentationFigure.getBounds().height, scale);

                // The current position itself is added, so the anchor point is covered even when
                // the figure lies entirely to its right or below it.
                bounds.union(Utilities.getScaled(refX, scale),Utilities.getScaled(refY, scale));
            }
        }
        else {
            // With no figure found, the result is an empty rectangle at the scaled position.
            bounds.x = Utilities.getScaled(presentation.getX(), scale);
            bounds.y = Utilities.getScaled(presentation.getY(), scale);
            bounds.height = bounds.width = 0;
        }
        return bounds;
    }
}
