/*
 * Lets the editor attach loose connection ends to a port. connect measures the port's bounds and
 * binds a hanging source or target to the port's origin when its end point lies inside them, or
 * unbinds it when the end point no longer does. validate then checks each binding to this port
 * with ConnectionHelper.validateConnection and reuses the bounds from the last connect, so connect
 * must run first.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.ports.Port;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditablePort extends AbstractGraphicalEditable<Port> implements ConnectionConnectable, IOriginable, IValidateable {
	
	/**
	 * Empty until setHangingConnections is called; every entry is cast to EditableConnection, so
	 * any other kind fails with ClassCastException.
	 */
	private Set<IHangingConnection> connections = Collections.emptySet();
	private Port origin;
	/**
	 * Filled by connect and read by validate; before the first connect it is an empty rectangle.
	 */
	private PrecisionRectangle portBounds = new PrecisionRectangle();
	
	public EditablePort(Port model) {
		super(model);
		// The origin starts as the wrapped port; setOrigin may point it at another port, and ends
		// are bound to the origin, not to the model.
		setOrigin(model);
	} 

	@Override
	public Port getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(AbstractModelElement origin) {
		this.origin = (Port) origin;
	}

	@Override
	public void connect(Set<AbstractModelElement> selectedElements) {
		// check if port and connection or hanging connection end intersects with this port
		
		ConnectionHelper.getBoundsOf(portBounds, getModel());
		
		for (IHangingConnection iconnection : connections) {
			EditableConnection connection = (EditableConnection)iconnection; 
			if (connection.isSourceHanging()) {
				// point of source hanging connection intersects with this port
				if (portBounds.contains(connection.getSourcePoint())) {
					connection.setSource(getOrigin());
				} else if (((IConnection)connection.getModel()).getSource() == getOrigin()) {
					// the connection was hanging
					connection.setSource(null);				
				}
			}
			
			if (connection.isTargetHanging()) {
				// point of target hanging connection intersects with this port
				if (portBounds.contains(connection.getTargetPoint())) {
					connection.setTarget(getOrigin());
				} else if (((IConnection)connection.getModel()).getTarget() == getOrigin()) {
					// the connection was hanging
					connection.setTarget(null);					
				}
			}
		}
	}

	@Override
	public void drop(Set<AbstractModelElement> selectedElements) {			
	}

	@Override
	public void setHangingConnections(Set<IHangingConnection> connections) {
		this.connections = connections;
	}

	@Override
	public boolean validate(Set<AbstractModelElement> connectable) {
		for (IHangingConnection iconnection : connections) {
			EditableConnection connection = (EditableConnection)iconnection; 
			// Connections whose own origin is among the given elements are not checked.
			if (connectable.contains(connection.getOrigin())) {
				continue;
			}

			IConnection newModel = (IConnection) connection.getModel();
			
			// The source check needs only the binding, while the target check also requires the
			// target point to lie inside the bounds from the last connect.
			if (connection.isSourceHanging()
			&& (newModel.getSource() == getOrigin())) {
				if (!ConnectionHelper.validateConnection(getOrigin(), newModel.getTarget(), newModel)) {
					return false;					
				}
			}
			
			if (connection.isTargetHanging()
			&& portBounds.contains(connection.getTargetPoint())
			&& (newModel.getTarget() == getOrigin())) {
				if (!ConnectionHelper.validateConnection(newModel.getSource(), getOrigin(), newModel)) {
					return false;					
				}				
			}
		}	

		return true;
	}

}
