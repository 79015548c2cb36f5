/*
 * Edits a 3D object element on top of GenericEditor. It adds a resize handle and its operation
 * only when the editable has a valid renderer. While active, the editor listens to its model and
 * rebuilds the handles whenever the file name property changes, so the resize handle appears or
 * disappears as the renderer's validity changes.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.handles.resize.Object3DResizeHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.Object3DResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class Object3DEditor extends GenericEditor
{
	/**
	 * Registered only between activate and deactivate. Property names other than the file name are
	 * ignored.
	 */
	protected PropertyChangeListener listener = new PropertyChangeListener()
	{

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if ("File Name".equals(evt.getPropertyName()))
				recreateHandles();
		}

	};

	public Object3DEditor(AbstractModelElement model, IEditable editable)
	{
		super(model, editable);
	}

	@Override
	public void activate()
	{
		super.activate();
		model.addPropertyChangeListener(listener);
	}

	@Override
	public void deactivate()
	{
		model.removePropertyChangeListener(listener);
		super.deactivate();
	}

	@Override
	protected void createHandles()
	{
		super.createHandles();
		// The editable must be an EditableObject3D, or this cast throws.
		EditableObject3D editable = (EditableObject3D) this.editable;
		if (editable.hasValidRenderer())
		{
			// Inserted at index 0 so it sits ahead of every handle the base class created.
			handles.add(0, new Object3DResizeHandle(editable));
		}
	}

	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass)
	{
		// Only the exact class is matched; a subclass of the resize operation falls through to the
		// base editor.
		if (operationClass == Object3DResizeOperation.class)
			return (T) new Object3DResizeOperation((EditableObject3D) editable);
		return super.createOperation(operationClass);
	}

}
