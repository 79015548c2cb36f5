/*
 * Chooses the kind of control from the variable's value type: a check box labelled with the
 * variable name for booleans, and an edit box for every other type.
 */
package com.miremex.actions.edit.control;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;

public class CreateControlAction extends AbstractCreateControlAction {

    public CreateControlAction(FigureCanvasViewer viewer, Variable var, String label) {
        super(viewer, var, label);
        setImageDescriptor(imageManager.findImage("icons/eview16/ControlsPalette_view.gif"));
    }

    @Override
    protected Control createNumericControl(AbstractContainerElement parent) {
        // Only Parameter and PlainVariable supply a type. For any other variable, type stays null
        // and ValueType.valueOf throws NullPointerException.
        String type = null;
        if (var instanceof Parameter) {
            // Upper-casing maps a type such as "boolean" to the constant BOOLEAN. A name with no
            // matching constant makes valueOf throw IllegalArgumentException.
            type = ModelUtilities.getGeneratedType((Parameter) var).toUpperCase();
        } else if (var instanceof PlainVariable) {
            type = ((PlainVariable) var).getType().toUpperCase();
        }
        ValueType valueType = ValueType.valueOf(type);
        Control control = null;
        
        // INT and DOUBLE fall to the default branch and, like STRING, get an edit box.
        switch (valueType) {
            case BOOLEAN:
                CheckBox checkBox = ElementCreator.createElement(CheckBox.class, parent);
                checkBox.setLabelText(var.getName());
                control = checkBox;
                break;
            case STRING:
                control = ElementCreator.createElement(EditBox.class, parent);
                break;
            default:
                control = ElementCreator.createElement(EditBox.class, parent);
                break;
        }

        return control;
    }

    /**
     * The constants must match the upper-cased type names exactly, because valueOf looks them up
     * by name.
     */
    private enum ValueType {
        BOOLEAN, INT, DOUBLE, STRING
    }
}
