/*
 * Places a diamond handle at the tip of a crane's jib and starts a jib drag operation. The tip is
 * the point at jib length, turned by the jib angle plus the crane rotation, moved to the crane's
 * location and scaled.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.CraneJibOperation;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.geometry.Point;

public class CraneJibHandle extends AbstractDiamondHandle {

	private EditableCrane crane;
	
	public CraneJibHandle(EditableCrane crane) {
		this.crane = crane;
	}

	@Override
	public Point getPosition() {
		position.setPreciseLocation(crane.getLenght(), 0);
		PointGeometry.rotatePoint(position, (float) crane.getModel().getJibAngle() + crane.getRotation());
		position.translate(crane.getX(), crane.getY());
		position.performScale(scale);
		return position;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return CraneJibOperation.class;
	}
	
	@Override
	protected int getHandleSize() {
		// The handle shrinks to 4 when the jib spans 15 pixels or fewer on screen, for example a
		// length of 10 at scale 1.5.
		if (getScale()*crane.getLenght()<=15){
			return 4;
		}
		return 6;
	}

}
