/*
 * Places a control of a caller-chosen class, created by ElementCreator from controlClass, with the
 * icon found at imagePath.
 */
package com.miremex.actions.edit.control;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.ui.ElementCreator;

public class CreateCustomControlAction extends AbstractCreateControlAction {

    /**
     * This class must produce a control that implements IVariableLinkable, because run in the base
     * action casts the control to that type.
     */
    private Class<? extends Control> controlClass;

    public CreateCustomControlAction(FigureCanvasViewer viewer, Variable var, String label, Class<? extends Control> controlClass, String imagePath) {
        super(viewer, var, label);
        setImageDescriptor(imageManager.findImage(imagePath));
        this.controlClass = controlClass;
    }

    @Override
    protected Control createNumericControl(AbstractContainerElement parent) {
        return ElementCreator.createElement(controlClass, parent);
    }
}
