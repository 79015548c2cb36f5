/*
 * Editable network port, a point node that can link to markup and conveyors. Its connect defers to
 * the point-node logic only while the origin has no connections yet. Once a port has any
 * connection, later connect passes leave it unchanged.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.markup.material.ConvweyorConnectable;
import com.miremex.graphicaleditor.editable.markup.rail.AbstractEditablePointNode;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;

import java.util.Set;

public class EditableNetworkPort extends AbstractEditablePointNode<NetworkPort> implements MarkupConnectable, ConvweyorConnectable {

    public EditableNetworkPort(NetworkPort model) {
        super(model);
    }


    @Override
    public void connect(Set<AbstractModelElement> modelElements) {
        if (getOrigin().getConnections().size() > 0) {
            // do not connect ports which already have any connections
            return;
        }
        super.connect(modelElements);
    }
}
