/*
 * Gives an element an XZ rotation handle and a label handle, with lights as a special case. For a
 * Light3D, both the rotation handle and RotateXZOperation exist only when the actual light type is
 * spot or directional. Every other element always has them. While the editor is active, a property
 * listener recreates the handles when a light-type property changes, so switching a light to spot
 * adds the rotation handle.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateXZHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.RotateXZOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RotatableXZEditor extends GenericEditor {
	
	private PropertyChangeListener lightTypeListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Because && binds tighter than ||, the Light3D source check applies only to "Light
			// Type"; a "Light Predefined Type" event triggers recreation whatever its source.
			if (evt.getSource() instanceof Light3D && "Light Type".equals(evt.getPropertyName())
					|| "Light Predefined Type".equals(evt.getPropertyName())) {
				recreateHandles();
			}
		}
	};
	
	private AbstractModelElement modelElement;

	public RotatableXZEditor(AbstractModelElement modelElement, IEditable editTarget) {
		super(modelElement, editTarget);
		this.modelElement = modelElement;
	}

	@Override
	protected void createHandles() {
		// The light type is read on every call, so recreateHandles always reflects the current
		// type.
		if (modelElement instanceof Light3D) {
			LightTypeEnum lightType = ((Light3D)modelElement).getActualLightType();
			if (lightType == LightTypeEnum.spot || lightType == LightTypeEnum.directional) {
				handles.add(new RotateXZHandle(editable));
			}
		} else {
			handles.add(new RotateXZHandle(editable));
		}
		
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editable));
		}		
	}
	
	@Override
	public void activate() {
		super.activate();
		modelElement.addPropertyChangeListener(lightTypeListener);
		
	}

	@Override
	public void deactivate() {
		super.deactivate();
		modelElement.removePropertyChangeListener(lightTypeListener);
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> operation) {
		if (operation == RotateXZOperation.class) {
			// Mirrors createHandles: a light supports rotation only as spot or directional, and a
			// non-light element always does.
			if (modelElement instanceof Light3D) {
				LightTypeEnum lightType = ((Light3D)modelElement).getActualLightType();
				if (lightType == LightTypeEnum.spot || lightType == LightTypeEnum.directional) {
					return true;
				} else {
					return false;
				}
			}
			return true;
		}
		return super.supportsOperation(operation);
	}
	
	

}
