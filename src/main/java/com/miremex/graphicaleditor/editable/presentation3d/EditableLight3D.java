/*
 * Adapts a Light3D model to the editor's XZ rotation interface by mapping rotation X and Z onto
 * the model's angle X and angle Z. As a centerable element it reports Utilities.ZERO_DELTA as its
 * center offset.
 */
package com.miremex.graphicaleditor.editable.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;

public class EditableLight3D extends AbstractGroupableEditable<Light3D>
	implements ICenterable, IRotatableXZ
{
	private Light3D light;

	public EditableLight3D(Light3D light) {
		super(light);
		this.light = light;
	}

	/**
	 * The model stores rotation as angles, so each rotation accessor reads or writes
	 * getAngleX/getAngleZ or their setters.
	 */
	public float getRotationX() {
		return model.getAngleX();
	}

	public float getRotationZ() {
		return model.getAngleZ();
	}

	public void setRotationX(float angle) {
		model.setAngleX(angle);
	}

	public void setRotationZ(float angle) {
		model.setAngleZ(angle);
	}

	@Override
	public double[] getCenterDelta() {
		return Utilities.ZERO_DELTA;
	}
}
