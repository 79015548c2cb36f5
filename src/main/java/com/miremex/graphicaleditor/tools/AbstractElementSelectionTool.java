/*
 * Lets the user pick model elements by hovering. figures maps each pickable element to its figure,
 * feedbacks maps it to a feedback on the viewer's feedback layer, and elementToState keeps the
 * state an element returns to after losing the highlight. Mouse moves find the element under the
 * pointer, highlight it, restore the previous one and switch the cursor. This class's feedbacks
 * map shadows the parent's map of the same name, so zoom changes and deactivation handle both
 * maps.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.markup.road.AbstractStateFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.events.MouseEvent;

/**
 * Base class for model element selection tools. Elements that can be picked are
 * looked up among the keys of the {@code figures} map.
 *
 * @param <T> type of elements in selection
 */
public abstract class AbstractElementSelectionTool<T extends AbstractModelElement> extends AbstractSelectionTool {

    protected PrecisionPoint pointAbsolute = new PrecisionPoint();
    protected Map<AbstractModelElement, AbstractFeedback> feedbacks = new HashMap<>();
    protected Map<AbstractModelElement, AbstractFigure> figures = new HashMap<>();
    protected AbstractModelElement currentElement;
    protected Map<T, AbstractStateFeedback.State> elementToState = new HashMap<>();

    public AbstractElementSelectionTool() {
    }

    public AbstractElementSelectionTool(AbstractGraphicalElement element) {
        super(element);
    }

    /**
     * Searches in two passes: a tight tolerance of 1/zoom first, then a wider one of 0.5 +
     * 10/zoom, so a direct hit beats a nearby figure. At zoom 2 these are 0.5 and 5.5. Within one
     * pass, the hash map order decides between several hits.
     */
    protected AbstractModelElement findElement(Point p) {
        double excludeWiderThen = 0.5 + 10.0 / this.zoom;
        double includeLowerThen = 1.0 / this.zoom;
        for (AbstractModelElement a : figures.keySet()) {
            AbstractFigure current = figures.get(a);
            if (current.containsPoint(p, includeLowerThen)) {
                return a;
            }
        }
        for (AbstractModelElement a : figures.keySet()) {
            AbstractFigure current = figures.get(a);
            if (current.containsPoint(p, excludeWiderThen)) {
                return a;
            }
        }
        return null;
    }

    protected AbstractFeedback createFeedback(final AbstractModelElement element) {
        // The new feedback takes the current zoom as its scale and is registered so that
        // zoomChanged and deactivate reach it.
        AbstractFeedback feedback = (AbstractFeedback) FeedbackFactory.createFeedback(EditableFactory.createEditable(element));
        feedback.setScale(this.zoom);
        getViewer().getFeedbackLayer().add(feedback);
        feedbacks.put(element, feedback);
        return feedback;
    }

    protected void setCurrentElement(final AbstractModelElement element, boolean forse) {
        // With forse and the same element, both steps hit that element, so it ends in its stored
        // state rather than highlighted.
        boolean change = forse ? true : (currentElement != element);
        if (element != null && change) changeFeedbackState(element, AbstractStateFeedback.State.higlight);
        if (currentElement != null && change) changeFeedbackState(currentElement, elementToState.get(currentElement));
        currentElement = element;
    }

    protected void changeFeedbackState(AbstractModelElement mmr, AbstractStateFeedback.State state) {
        final AbstractFeedback feedback = feedbacks.get(mmr);
        // Elements without a state feedback, including those never given a feedback, are left as
        // they are.
        if (feedback instanceof AbstractStateFeedback) {
            ((AbstractStateFeedback) feedback).setState(state);
            feedback.repaint();
        }
    }

    @Override
    public boolean zoomChanged(double zoom) {
        for (AbstractFeedback feedback : feedbacks.values()) {
            feedback.setScale(zoom);
        }
        return super.zoomChanged(zoom);
    }

    protected void translateEvent(MouseEvent me) {
        point.x = me.x;
        point.y = me.y;
        // Both points come from the same raw event: point is converted to model coordinates and
        // pointAbsolute to absolute ones.
        this.pointAbsolute.setLocation(point);
        this.translateEventToModel(point);
        this.translateEventToAbsolute(pointAbsolute);
    }

    protected void performMouseMove(Point point) {
        AbstractModelElement mmr = findElement(point);
        if (mmr != null) {
            setCurrentElement(mmr, false);
            setCursor(MireMexCursors.GE_ADD_TO_GROUP);
        } else {
            setCurrentElement(null, false);
            setCursor(MireMexCursors.GE_OVER);
        }
    }

    @Override
    public void deactivate() {
        // Removes only this class's map; the parent deactivate then clears its own map and
        // restores the hidden figures.
        for (AbstractFeedback fb : feedbacks.values()) {
            getViewer().getFeedbackLayer().remove(fb);
        }
        super.deactivate();
    }
}
