/*
 * Lets a variable serve as an end point for connections that hang loose while they are dragged.
 * The editor passes in the hanging connections. connect recomputes the variable's bounds, attaches
 * each hanging source or target end that lies inside them to the origin variable, and detaches
 * ends that pointed at it but now lie outside. validate checks that these attachments form allowed
 * connections and skips connections whose origin is being removed. bounds is filled by connect and
 * read by validate, so connect has to run first for the target check to see current bounds.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.variables.Variable;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableConnectableVariable extends EditableVariable implements ConnectionConnectable, IOriginable, IValidateable
{

	public static final int PARAMETER = 2;
	public static final int PLAIN_VARIABLE = 3;
	public static final int AUX_VARIABLE = 4;
	public static final int STOCK_VARIABLE = 5;
	public static final int SHADOW_VARIABLE = 6;


    private Variable origin;
    /**
     * Only x and y are reported as affected, and all instances share one set.
     */
    private static final Set<String> affectedProperties = Utilities.createHashSet(new String[]{"x", "y"});

    /**
     * Empty until setHangingConnections is called, so before then connect and validate do nothing.
     */
    private Set<IHangingConnection> hangingConnections = Collections.emptySet();
    /**
     * Reused for every connect call, which refills it from the model.
     */
    private PrecisionRectangle bounds;

    public EditableConnectableVariable(Variable model, int type) {
		super(model, type);
		bounds = new PrecisionRectangle();
		// The origin starts as the model itself; setOrigin casts to Variable, so any other element
		// throws ClassCastException.
		setOrigin(model);
	}

    public Variable getOrigin() {
        return origin;
    }

    public void setOrigin(AbstractModelElement origin) {
        this.origin = (Variable) origin;
    }

    public Set<String> getAffectedProperties() {
        return affectedProperties;
    }

    public void connect(Set<AbstractModelElement> allEditables) {
        ConnectionHelper.getBoundsOf(bounds, getModel());
        for (IHangingConnection hangingConnection : hangingConnections) {
            // The cast requires every hanging connection to be an EditableConnection.
            EditableConnection editableConnection = (EditableConnection) hangingConnection;
            if (editableConnection.isSourceHanging()) {
                if (bounds.contains(editableConnection.getSourcePoint())) {
                    editableConnection.setSource(getOrigin());
                } else {
                    IConnection connection = (IConnection) editableConnection.getModel();
                    // Detaches only ends attached to this variable's origin, so ends that another
                    // variable claimed are left alone.
                    if (connection.getSource() == getOrigin()) {
                        editableConnection.setSource(null);
                    }
                }
            }
            if (editableConnection.isTargetHanging()) {
                if (bounds.contains(editableConnection.getTargetPoint())) {
                    editableConnection.setTarget(getOrigin());
                } else {
                    IConnection connection = (IConnection) editableConnection.getModel();
                    if (connection.getTarget() == getOrigin()) {
                        editableConnection.setTarget(null);
                    }
                }
            }
        }
    }

    public void drop(Set<AbstractModelElement> savedEditables) {

    }

    public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
        this.hangingConnections = hangingConnections;
    }

    public boolean validate(Set<AbstractModelElement> removed) {
        for (IHangingConnection hangingConnection : hangingConnections) {
            EditableConnection editableConnection = (EditableConnection) hangingConnection;
            // Connections whose origin is in the removed set are not checked.
            if (!removed.contains(editableConnection.getOrigin())) {
                IConnection connection = (IConnection) editableConnection.getModel();
                // The source case tests attachment by identity alone, while the target case below
                // also requires the target point to lie in the current bounds.
                if (editableConnection.isSourceHanging() && connection.getSource() == getOrigin()) {
                    if (!ConnectionHelper.validateConnection(getOrigin(), connection.getTarget(), connection)) {
                        return false;
                    }
                }
                if (editableConnection.isTargetHanging() && bounds.contains(editableConnection.getTargetPoint())) {
                    if (connection.getTarget() == getOrigin()) {
                        if (!ConnectionHelper.validateConnection(connection.getSource(), getOrigin(), connection)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
