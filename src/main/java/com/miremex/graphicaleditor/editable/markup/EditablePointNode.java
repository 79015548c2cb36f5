/*
 * Editable point node for markup connections. It carries a flag that marks use in the network
 * editor, and its radius reads and writes through to the model.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.markup.rail.AbstractEditablePointNode;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;

public class EditablePointNode extends AbstractEditablePointNode<PointNode> implements MarkupConnectable {

    // Tells that model is network editor model
    private boolean networkEditor = false;

    public EditablePointNode(PointNode model) {
        super(model);
    }

    public boolean isNetworkEditor() {
        return networkEditor;
    }

    public void setNetworkEditor(boolean networkEditor) {
        this.networkEditor = networkEditor;
    }

    public double getRadius() {
        return model.getRadius();
    }

    public void setRadius(double radius) {
        model.setRadius(radius);
    }
}
