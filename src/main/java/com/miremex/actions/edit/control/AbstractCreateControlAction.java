/*
 * Base for actions that place a control linked to a variable next to that variable, in the
 * viewer's current container. Subclasses supply only the control through createNumericControl. run
 * links the control to the variable by name, offsets its position, adds it through a CreateCommand
 * executed in the stack, and selects it.
 */
package com.miremex.actions.edit.control;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.references.VariableReference;

public abstract class AbstractCreateControlAction extends AbstractViewerAction {

    private static final int OFFSET_X = 50;
    private static final int OFFSET_Y = 50;
    protected Variable var;

    public AbstractCreateControlAction(FigureCanvasViewer viewer, Variable var, String label) {
        super(viewer);
        this.var = var;
        setId("com.miremex.actions.edit.createcontrol");
        setText(label);
    }

    protected abstract Control createNumericControl(AbstractContainerElement parent);

    @Override
    public void run() {
        AbstractContainerElement container = getViewer()
                .getContainerElement();
        Control control = createNumericControl(container);
        // The cast requires every subclass to return a control that implements IVariableLinkable;
        // otherwise it throws ClassCastException.
        IVariableLinkable linkedControl = (IVariableLinkable) control;
        linkedControl.setLink(new VariableReference(var.getName()));
        linkedControl.setLinkTo(true);
        // For a variable at (200, 300), the control lands at (250, 250), to the right of and above
        // it.
        control.setX(var.getX() + OFFSET_X);
        control.setY(var.getY() - OFFSET_Y);
        CreateCommand cmd = new CreateCommand(container, control, null);
        cmd.executeInStack();
        getViewer().setSelectionToElement(control, true);
    }
}
