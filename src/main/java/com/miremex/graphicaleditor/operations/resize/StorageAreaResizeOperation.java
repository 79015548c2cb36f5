/*
 * Moves the aisle edge of a storage area by drags measured in the storage's own rotated frame. The
 * constructor captures the starting aisle and storage heights and the aisle side. Each update
 * recomputes the aisle height from the drag and applies it only when accept() finds the edge
 * outside the storage body. A connectable storage is dropped before the change and reconnected
 * after it. Only the one-aisle layout changes anything. commit keeps the result when the final
 * position is accepted and otherwise restores all five captured values.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.ui.Messages;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class StorageAreaResizeOperation extends AbstractHandleOperation {
	
	protected EditableStorage editable;
	
	private PrecisionPoint mouseLocation = new PrecisionPoint();
	private String operationString;
	
	protected double initialAisleHeight;
	protected double initialStorageHeight;
	protected double initialRightAisleHeight;
	protected double initialRightStorageHeight;
	protected boolean initialAisleBelow;

	public StorageAreaResizeOperation(EditableStorage storage, String operationString) {
		this.editable = storage;
		this.operationString = operationString;
		// Captured here rather than in a handle callback, so these are the values at the time the
		// operation is built.
		this.initialStorageHeight = editable.getStorageHeght();
		this.initialAisleHeight = editable.getAisleHeght();
		this.initialAisleBelow = editable.isAisleBelow();
		this.initialRightStorageHeight = editable.getRightStorageHeight();
		this.initialRightAisleHeight = editable.getRightAisleHeight();
	}

	public StorageAreaResizeOperation(EditableStorage storage) {
		this(storage, "Resize");
	}

	@Override
	public void update() {
		// Dropping before the change and connecting afterwards brackets the resize; both calls get
		// empty element sets.
		if (editable instanceof Connectable) {
			editable.drop(Collections.<AbstractModelElement>emptySet());
		}
		updateEditable();
		if (editable instanceof Connectable) {
			editable.connect(Collections.<AbstractModelElement>emptySet());
		}
	}
	
	protected void updateEditable() {
		double delta = 0;
		boolean aisleBelow = false;
		switch (editable.getModel().getType()) {
		case oneAisle:
			// Aisle edge position relative to the storage: height + aisleHeight when below,
			// -|aisleHeight| when above. Example: height 100, aisle 20 below gives 120. A drag of
			// +10 gives 130, so the aisle becomes 30 below. A drag of -30 gives 90, which falls
			// inside the body: delta becomes 0 and nothing is applied.
			delta = initialAisleBelow ? editable.getHeight() + initialAisleHeight : -Math.abs(initialAisleHeight);
			delta = delta + getDeltaHeight();
			if (delta >= editable.getHeight()) {
				delta = delta - editable.getHeight();
				aisleBelow = true;
			} else if (delta <= 0){
				aisleBelow = false;
			} else {
				delta = 0;
			}
			// accept() recomputes the same position from the pointer; when that position is inside
			// the body, the aisle keeps its last applied height and side.
			if (accept()) {
				delta = Utilities.getRounded(delta);
				editable.setAisleHeght(delta);
	            editable.setAisleBelow(aisleBelow);
			}
			break;
		case twoAisles:
			break;			
		}
	}
	
	public double getDeltaHeight() {
		mouseLocation.setLocation(getLocation());
		float angle = editable.getRotation();
		double scale = handle.getScale();
		double[] points = new double[2];
		points[0] = mouseLocation.preciseX()/scale;
		points[1] = mouseLocation.preciseY()/scale;
		double[] startPoint = new double[2];
		startPoint[0] = getStartLocation().preciseX()/scale;
		startPoint[1] = getStartLocation().preciseY()/scale;
		// Both points are rotated by the negative rotation about the storage's x and y, so the y
		// difference is measured along the storage's height axis whatever its rotation.
		Utilities.rotatePoints(points, -angle, editable.getX(), editable.getY());
		Utilities.rotatePoints(startPoint, -angle, editable.getX(), editable.getY());
		double delta = points[1] - startPoint[1];
		if(!isModifier(ALT)){
			delta = getSnapManager().getSnapped(delta);
		}
		return delta;
	}
	
	public boolean accept(){
		double delta = initialAisleBelow ? editable.getHeight() + initialAisleHeight : -Math.abs(initialAisleHeight);
		delta = delta + getDeltaHeight();
		return delta >= editable.getHeight() || delta <= 0;
	}
	
	@Override
	public void commit() {
		if(accept()){
			super.commit();
		}else{
			editable.setAisleHeght(initialAisleHeight);
			editable.setStorageHeght(initialStorageHeight);
			editable.setRightStorgeHeight(initialRightStorageHeight);
			editable.setRihtAisleHeight(initialRightAisleHeight);
			editable.setAisleBelow(initialAisleBelow);
		}
	}
	
	@Override
	public String getOperationString() {
		return operationString;
	}

	@Override
	public String getStatusMessage() {
		return Messages.resizeStatusMessage;
	}

	@Override
	public String getCoordinatesMessage() {
		// An aisle above is stored as a zero or negative height, so the absolute value is shown.
		return String.format("Aisle Height=%4.1f", Math.abs(editable.getAisleHeght()));
	}

}
