/*
 * Resizes a stock symmetrically about its centre. setHandle stores the start size and a base point
 * equal to the scaled start location minus that size, so in updateEditable the pointer minus the
 * base point equals the initial size plus the drag. That value is snapped, doubled against the
 * initial size, rounded and written as width and height. A connectable stock is then reconnected
 * and a validateable one is checked.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.ui.Messages;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class StockResizeOperation extends AbstractHandleOperation {

	private EditableStock stock;
	protected Dimension initialSize;
	protected PrecisionPoint basePoint = new PrecisionPoint(0,0);
	
	public StockResizeOperation(EditableStock stock) {
		this.stock = stock;
		operationString = "" + Messages.resizeOperationName + " " + stock.getModel().getName();
		setValidation(stock instanceof IValidateable);
	}
	
	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		if (stock != null) {
			// Must run before any update, because updateEditable reads both initialSize and
			// basePoint.
			this.initialSize = stock.getSize();
			basePoint.setPreciseLocation(getStartLocation().preciseX()/handle.getScale()-initialSize.preciseWidth(), getStartLocation().preciseY()/handle.getScale()-initialSize.preciseHeight());
		}
	}

	@Override
	public void update() {
		updateEditable();
		super.update();
	}
	
	protected void updateEditable() {
		PrecisionPoint location = new PrecisionPoint(getLocation().preciseX()/getHandle().getScale()-basePoint.preciseX(), getLocation().preciseY()/getHandle().getScale()-basePoint.preciseY());
		getSnapManager().snap(location);
		// Example: initial width 40 and a pointer moved 5 units right give location.x 45 and width
		// 2*45-40 = 50, so each side grows by the drag distance.
		double width = 2 * location.preciseX()-initialSize.preciseWidth(), height = 2 * location.preciseY()-initialSize.preciseHeight();

        double rw = Utilities.getRounded(width);
        double rh = Utilities.getRounded(height);
        stock.setWidth(rw);
        stock.setHeight(rh);
		if (stock instanceof Connectable) {
			stock.connect(Collections.<AbstractModelElement>emptySet());
		}
		if (isValidation() && stock instanceof IValidateable) {
			setValid(stock.validate(Collections.<AbstractModelElement>emptySet()));
		}
	}
	
	/**
	 * Restores only the size captured in setHandle.
	 */
	@Override
	public void rollback() {
		stock.setSize(initialSize);
	}
	
	@Override
	public String getCoordinatesMessage() {
		return String.format(Messages.sizeCoordinatesFormat, stock.getWidth(), stock.getHeight());
	}
	
}
