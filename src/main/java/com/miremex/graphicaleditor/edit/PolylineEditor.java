/*
 * Edits one model element through CompoundEditor by handing it a one-entry map, and adds label
 * support. supportsOperation reports label moves only for ILabeled targets, and createOperation
 * builds a LabelMoveOperation for that class. All other operations go to the compound editor.
 * activate registers a listener on the label's model and deactivate removes it. Any change to the
 * label then triggers updater.update().
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class PolylineEditor extends CompoundEditor {

	private AbstractModelElement modelElement;
	private IEditable editTarget;
	private Map<AbstractModelElement, IEditable> editables;

	/**
	 * Curve elements get a CurveEditor and all others a PointableEditor, both for the same element
	 * and editable.
	 */
	public PointableEditor createPointableEditor() {
		if (modelElement instanceof Curve) {
			return new CurveEditor(modelElement, editTarget);
		} else {
			return new PointableEditor(modelElement, editTarget);
		}
	}

	public PolylineEditor(AbstractModelElement modelElement, IEditable editTarget) {
		super(createSingleMap(modelElement, editTarget));
		this.modelElement = modelElement;
		this.editTarget = editTarget;
		this.editables = editables;
	}

	private static Map<AbstractModelElement, IEditable> createSingleMap(AbstractModelElement modelElement,
			IEditable editTarget) {
		// Initial capacity 1 with load factor 1.0 sizes the map for exactly the single entry it
		// holds.
		Map<AbstractModelElement, IEditable> map = new HashMap<>(1, 1.0f);
		map.put(modelElement, editTarget);
		return map;
	}

	@Override
	protected void createHandles() {
		super.createHandles();
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editTarget));
		}
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> operation) {
		if (operation == LabelMoveOperation.class) {
			return editTarget instanceof ILabeled;
		}
		return super.supportsOperation(operation);
	}

	@Override
	public <T extends IOperation> T createOperation(Class<T> operation) {
		if (operation == LabelMoveOperation.class) {
			return (T) new LabelMoveOperation(editTarget);
		}
		return super.createOperation(operation);
	}

	@Override
	public void activate() {
		super.activate();
		// A labeled target whose label is null registers nothing; deactivate applies the same
		// checks before removing.
		if (editTarget instanceof ILabeled) {
			EditableLabel label = ((ILabeled) editTarget).getLabel();
			if (label != null) {
				label.getModel().addPropertyChangeListener(labelListener);
			}
		}

	}

	@Override
	public void deactivate() {
		if (editTarget instanceof ILabeled) {
			EditableLabel label = ((ILabeled) editTarget).getLabel();
			if (label != null) {
				label.getModel().removePropertyChangeListener(labelListener);
			}
		}
		super.deactivate();
	}

	/**
	 * Reacts to every property change of the label model, with no filter on the property name.
	 */
	PropertyChangeListener labelListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			updater.update();
		}

	};

}
