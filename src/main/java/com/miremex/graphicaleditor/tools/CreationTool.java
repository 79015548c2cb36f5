/*
 * Creates one model element of a given class per press, drag and release. mouseDown translates the
 * press into model coordinates and calls start. start builds the element, checks that the viewed
 * container accepts it, and wraps it in an editable. Positionable editables get a listening
 * PropertyChangeCommand and a create operation anchored at the snapped start; other editables are
 * created at once and the tool resets. Drags reshape the preview through update, and the release
 * calls finish, which executes a CreateCommand carrying the recorded changes and selects the new
 * instance. MOD2 held during a drag forces equal width and height; Esc or focus loss returns to
 * the default tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.operations.CreateOperation;
import com.miremex.graphicaleditor.operations.RectangularCreateOperation;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementFactory;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class CreationTool extends AbstractCreationTool {

    protected IEditable editable;
    /**
     * Created lazily by the first update and removed and cleared on deactivate.
     */
    protected IFeedback feedback;
    protected AbstractModelElement element;
    protected Class<? extends AbstractModelElement> elementClass;

    protected PrecisionPoint startLocation = new PrecisionPoint();
    protected PrecisionPoint location = new PrecisionPoint();

    /**
     * Set only by a left press in mouseDown, so moves and releases without a prior press in this
     * activation go to the superclass.
     */
    boolean isDragging = false;

    protected CreateOperation operation;
    protected PropertyChangeCommand command;
    /**
     * Held true between keyDown and keyUp of the MOD2 key, and read on each drag move.
     */
    private boolean constrainProportions;
    private ElementFactory elementFactory;

    public CreationTool(Class<? extends AbstractModelElement> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public void setElementFactory(ElementFactory elementFactory) {
        this.elementFactory = elementFactory;
    }

    /**
     * A rejected element or a class with no editable ends creation by switching to the default
     * tool before any operation or command is set up.
     */
    protected void start() {
        getViewer().setSelectionEmpty(false);
        AbstractContainerElement container = getViewer().getContainerElement();

        if (elementFactory != null) {
            element = elementFactory.create(elementClass, container);
        } else {
            element = ElementCreator.createElement(elementClass, container);
        }

        if (!container.acceptAsChild(element)) {
            getToolManager().setDefaultTool();
            return;
        }

        editable = EditableFactory.createEditable(element);

        if (editable == null) {
            getToolManager().setDefaultTool();
            return;
        }


        if (editable instanceof IOriginable) {
            ((IOriginable) editable).getOrigin().setParent(getViewer().getContainerElement());
        }

        if (editable instanceof IPositionable) {
            command = new PropertyChangeCommand(container, editable.getModel());
            command.startListen();


            if (editable instanceof IResizable) {
                operation = new RectangularCreateOperation(editable);
            } else {
                operation = new CreateOperation(editable);
            }

            // startLocation is snapped in place, so the same point is used both as the operation's
            // anchor and as its first location.
            getViewer().getSnapManager().snap(startLocation);
            operation.setLocation(startLocation);
            operation.setStartLocation(startLocation);
            operation.update();

            getViewer().setCursor(MireMexCursors.GE_CROSS);
        } else {
            // A non-positionable element needs no drag; it is created at once under the undo label
            // "Create Element". This local command shadows the field.
            CreateCommand command = new CreateCommand(getViewer().getContainerElement(), elementClass);
            command.executeInStack("Create Element");
            getToolManager().setDefaultTool();
        }
    }

    /**
     * The feedback figure is created on first use and scaled to the current zoom. Each call then
     * snaps location in place before passing it to the operation.
     */
    protected void update() {
        if (feedback == null) {
            feedback = FeedbackFactory.createFeedback(editable);
            getViewer().getLayer("Feedback Layer").add(feedback);
            ((AbstractFeedback) feedback).setScale(getViewer().getZoomManager().getZoom());
        }

        getViewer().getSnapManager().snap(location);

        operation.setLocation(location);
        operation.update();

        getViewer().getLayer("Feedback Layer").repaint(); // TODO: repaint only region occupied by feedback
    }

    /**
     * Listening stops first so later changes aren't recorded, and the element is detached from the
     * recorded command before it is wrapped in a CreateCommand. That command creates the real
     * instance in the viewed container, under the undo label "Create" plus the type name. This
     * needs the command and element prepared by start's positionable branch.
     */
    protected void finish() {

        command.stopListen();
        command.setElement(null); // free the element

        CreateCommand command = new CreateCommand(getViewer().getContainerElement(), elementClass, this.command);

        if (elementFactory != null) {
            command.setElementFactory(elementFactory);
        }


        command.executeInStack("Create " + element.getObjectTypeName());

        getViewer().setCursor(MireMexCursors.GE_NORMAL);
        getViewer().setSelectionToElement(command.getCreatedInstance(), false);

        if (element instanceof AbstractGraphicalElement && ((AbstractGraphicalElement) element).isShowLabel() && ((AbstractGraphicalElement) element).getLabel() != null) {
            // When the new element shows a label, the tool goes straight into label editing on the
            // created instance; selection listeners are notified only on the other branch.
            getToolManager().setActiveTool(new LabelEditTool((AbstractGraphicalElement) command.getCreatedInstance(), false));
        } else {
            getToolManager().setDefaultTool();
            getViewer().notifySelectionListeners();
        }
    }

    @Override
    public void activate(ToolManager toolManager) {
        super.activate(toolManager);
        isDragging = false;
    }

    @Override
    public void deactivate() {
        // The feedback is cleared so the next start creates a fresh one on the layer.
        if (feedback != null) {
            getViewer().getLayer("Feedback Layer").remove(feedback);
            feedback = null;
        }
        isDragging = false;
        super.deactivate();
    }

    /**
     * Mouse press - start creating element.
     *
     * @param me mouse event
     */
    @Override
    public boolean mouseDown(MouseEvent me) {
        if (isActivated() && me.button == 1) {
            startLocation.setLocation(me.x, me.y);
            translateEventToModel(startLocation);
            start();
            isDragging = true;
            return true;
        } else {
            return super.mouseDown(me);
        }
    }

    /**
     * Mouse drag - update element feedback size.
     *
     * @param me mouse event
     */
    @Override
    public boolean mouseMove(MouseEvent me) {
        // The constraint makes width equal height: the shorter side is extended to the longer,
        // keeping its direction. E.g. start (0,0), pointer (30,-50): dxabs 30 < dyabs 50, so x
        // becomes 0 + 1*50 = 50, giving a 50x50 square up and to the right. If dx is 0, dxsgn is 0
        // and x stays at the start, so the width remains zero.
        if (isActivated() && isDragging && ((me.stateMask & SWT.BUTTON1) != 0)) {
            location.setLocation(me.x, me.y);
            translateEventToModel(location);
            if (constrainProportions) {
                double dx = location.preciseX() - startLocation.preciseX();
                double dy = location.preciseY() - startLocation.preciseY();

                double dxabs = Math.abs(dx);
                double dyabs = Math.abs(dy);
                double dxsgn = Math.abs(dx) == 0 ? 0 : dxabs / dx;
                double dysgn = Math.abs(dy) == 0 ? 0 : dyabs / dy;

                if (dxabs < dyabs) {
                    location.setPreciseX(startLocation.preciseX() + dxsgn * dyabs);
                } else {
                    location.setPreciseY(startLocation.preciseY() + dysgn * dxabs);
                }
            }

            update();
        }
        // The superclass still sees every move, including those already handled above.
        return super.mouseMove(me);
    }

    /**
     * Mouse release - finish element creation.
     *
     * @param me mouse event
     */
    @Override
    public boolean mouseUp(MouseEvent me) {
        if (isActivated() && isDragging && me.button == 1) {
            finish();
            return true;
        } else {
            return super.mouseUp(me);
        }
    }

    @Override
    public boolean keyDown(KeyEvent ke) {
        // Escape abandons creation; deactivate then removes the feedback.
        if (ke.keyCode == SWT.ESC) {
            getToolManager().setDefaultTool();
            return true;
        }
        if (ke.keyCode == SWT.MOD2) {
            constrainProportions = true;
        }

        return super.keyDown(ke);
    }

    @Override
    public boolean focusLost(FocusEvent fe) {
        getToolManager().setDefaultTool(); // the same as on escape
        return true;
    }

    @Override
    public boolean keyUp(KeyEvent ke) {
        if (ke.keyCode == SWT.MOD2) {
            constrainProportions = false;
        }

        return super.keyUp(ke);
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_CROSS;
    }
}
