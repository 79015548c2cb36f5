/*
 * Extends an existing polyline by continuing line creation from its last point, or from its first
 * point when reversed, while working on a clone of the element. init builds an editable for the
 * clone and starts a PropertyChangeCommand listening. It reverses the points if needed, so the end
 * being extended is last, places location on that end and sets up the creation operation and
 * feedback. finish undoes the reversal, stops listening and points the command at the original
 * model. If the result is accepted and valid, it runs the command through an EditCommand and
 * selects the model; otherwise it clears the selection. Every path through finish returns to the
 * default tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.operations.PointableCreateOperation;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PolylineModificationTool extends LineCreationTool implements IModificationTool {
    /**
     * The original element; all edits are made on the clone held in element until finish.
     */
    private AbstractModelElement model;
    /**
     * True when the polyline is extended from its first point instead of its last.
     */
    private boolean reversed;

    /**
     * This constructor leaves model null and reversed false.
     */
    public PolylineModificationTool(Class<? extends AbstractModelElement> clazz) {
        super(clazz);
    }

    public PolylineModificationTool(AbstractModelElement modelElement, boolean reversed) {
        super(modelElement.getClass());
        model = modelElement;
        this.reversed = reversed;
        // The clone receives the edits, so the original is untouched until the command is
        // executed.
        this.element = (AbstractModelElement) modelElement.clone();
    }

    @Override
    public void init(boolean needSelectedPoint) {
        getViewer().setSelectionEmpty(false);
        AbstractContainerElement parent = getViewer().getContainerElement();

        editable = EditableFactory.createEditable(element);

        // Runs before the null check below; instanceof is false for null, so a missing editable
        // skips this block.
        if(editable instanceof IOriginable) {
            IOriginable originable = (IOriginable)editable;
            originable.getOrigin().setParent(getViewer().getContainerElement());
            originable.setOrigin(model);
        }

        // No editable exists for this element type: the tool returns to the default tool and sets
        // up nothing else.
        if(editable == null) {
            getToolManager().setDefaultTool();
            return;
        }

        // Listening starts before the optional reversal; finish reverses the points back before
        // stopListen.
        command = new PropertyChangeCommand(parent, editable.getModel());
        command.startListen();

        // Throws ClassCastException if the editable does not support points.
        IPointable pe = (IPointable) editable;

        if(this.reversed) {
            // The list is copied and reversed, then passed back through setPoints so the editable
            // sees the change.
            PointList pointList = pe.getPoints().getCopy();
            pointList.reverse();
            pe.setPoints(pointList);
        }
        PointList pointList = pe.getPoints();
        // After the optional reversal this is the end being extended; the list needs at least one
        // point or getPoint fails.
        Point selectedPoint = pointList.getPoint(pointList.size() - 1);

        if(needSelectedPoint) {
            pe.addPoint(location);
        }

        AbstractGraphicalElement me = (AbstractGraphicalElement)element;
        startLocation.setPreciseLocation(me.getX(), me.getY());
        location.setLocation(startLocation);
        // location becomes the absolute position of that end: origin (100, 50) plus point (20, 30)
        // gives (120, 80).
        location.translate(selectedPoint);

        operation = new PointableCreateOperation(editable);
        // The start is marked as already set, so the operation continues from the existing end
        // instead of waiting for a first click.
        operation.setStartLocationSet(true);
        operation.setStartLocation(startLocation);
        operation.setLocation(location);
        operation.update();

        feedback = FeedbackFactory.createFeedback(editable);
        getViewer().getLayer("Feedback Layer").add(feedback);
        ((AbstractFeedback) feedback).setScale(getViewer().getZoomManager().getZoom());

        feedback.setOperation(operation.getClass(), false);

        getViewer().getLayer("Feedback Layer").repaint();
        getViewer().setCursor(MireMexCursors.GE_CROSS);

        // A sentinel far from any real point.
        lastAddedPoint = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    protected void finish() {
        // Restores the original point order before the recording stops.
        if(reversed) {
            IPointable pe = (IPointable) editable;
            PointList pointList = pe.getPoints().getCopy();
            pointList.reverse();
            pe.setPoints(pointList);
        }

        command.stopListen();
        // The changes recorded on the clone's editable are aimed at the original model.
        command.setElement(model);

        // Unless both checks pass, nothing is executed and the selection is cleared.
        if (elementAccepted()) {
            if (isValid()) {
                AbstractContainerElement parent = getViewer().getContainerElement();
                // Wrapping the command puts it on the undo stack under the MODIFY_POLYLINE label.
                EditCommand cmd = new EditCommand(parent, command, null);
                cmd.executeInStack(GraphicalEditorMessages.MODIFY_POLYLINE);
                getViewer().setCursor(MireMexCursors.GE_NORMAL);
                getToolManager().setDefaultTool();
                // The original model is selected, not the clone.
                getViewer().setSelectionToElement(model, true);
            } else {
                getViewer().setSelectionEmpty(true);
                getToolManager().setDefaultTool();
            }
        } else {
            getViewer().setSelectionEmpty(true);
            getToolManager().setDefaultTool();
        }
    }
}
