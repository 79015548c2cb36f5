/*
 * Wraps a Camera3D model element so the editor can read and change its X and Z rotation, passing
 * each get and set straight to the model held by the base class. It also reports a fixed set of
 * property names that editing this element affects.
 */
package com.miremex.graphicaleditor.editable.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;

import java.util.Set;

public class EditableCamera3D extends AbstractGroupableEditable<Camera3D>
	implements IRotatableXZ
{
	/**
	 * One set shared by every instance and returned as is by getAffectedProperties, so a caller
	 * that changed it would change the answer for every camera.
	 */
	private static final Set<String> AFFECTED_PROPERTIES = Utilities.createHashSet(new String[]{
			"x", "y",
			"Rotation X", "Rotation Z"});

	private Camera3D camera;

	public EditableCamera3D(Camera3D camera) {
		super(camera);
		this.camera = camera;
	}

	public float getRotationX() {
		return model.getRotationX();
	}

	public float getRotationZ() {
		return model.getRotationZ();
	}

	public void setRotationX(float angle) {
		model.setRotationX(angle);
	}

	public void setRotationZ(float angle) {
		model.setRotationZ(angle);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return AFFECTED_PROPERTIES;
	}
}
