/*
 * Binds an edit operation to a handle, using a copy of the handle's position as the start
 * location. startHandleLocation is set only while it is still null, so later setStartLocation
 * calls move the base start but keep the handle's first position.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.handles.AbstractHandle;

import org.eclipse.draw2d.geometry.Point;

public abstract class AbstractHandleOperation extends AbstractEditOperation {

	protected AbstractHandle handle;
	private Point startHandleLocation;
	protected String operationString = "";

	public void setHandle(AbstractHandle handle) {
		this.handle = handle;
		// Copied so that the handle moving during the drag does not alter the recorded start.
		this.startHandleLocation = handle.getPosition().getCopy();
		setStartLocation(startHandleLocation);
	}
	
	public AbstractHandle getHandle() {
		return handle;
	}
	
	@Override
	public void setStartLocation(Point point) {
		if (startHandleLocation == null) {
			startHandleLocation = point;
		}
		super.setStartLocation(point);
	}

	public Point getStartHandleLocation() {
		return startHandleLocation;
	}

	public String getOperationString() {
		return operationString;
	}

}
