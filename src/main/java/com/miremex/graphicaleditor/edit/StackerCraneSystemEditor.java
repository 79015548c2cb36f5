/*
 * Edits a stacker crane system model through its editable counterpart. When the system holds at
 * least one crane, createHandles builds five offset and length handles plus four I/O clicker
 * handles, all aimed at the crane the editable reports as selected. With no cranes, it leaves the
 * handle list empty. supportsOperation accepts only StackerCraneOperation. createOperation builds
 * that operation or a StackerCraneIOClickerOperation bound to the editable system, and a blank
 * edit operation for any other requested type.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCraneSystem;
import com.miremex.graphicaleditor.handles.StackerCraneIOClickerHandle;
import com.miremex.graphicaleditor.handles.point.StackerCraneCraneOffsetHandle;
import com.miremex.graphicaleditor.handles.resize.StackerCraneBaseLengthHandle;
import com.miremex.graphicaleditor.handles.resize.StackerCraneRailOffsetHandle;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.StackerCraneIOClickerOperation;
import com.miremex.graphicaleditor.operations.StackerCraneIOClickerOperationObserver;
import com.miremex.graphicaleditor.operations.StackerCraneOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneIOSystemLocationEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneSystem;

/**
 * The Class StackerCraneSystemEditor.
 * 
 * Editor of Stacker Crane System
 *
 */
public class StackerCraneSystemEditor extends GenericEditor {
	/**
	 * Instantiates a new stacker crane system editor.
	 *
	 * @param model the model
	 * @param editable the editable
	 */
	public StackerCraneSystemEditor(AbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	/**
	 * Gets the edited stacker crane system.
	 *
	 * @return the stacker crane system
	 */
	private StackerCraneSystem getStackerCraneSystem() {
		// The cast assumes the constructor was given a StackerCraneSystem; any other model element
		// fails here with ClassCastException when handles are built.
		return (StackerCraneSystem) model;
	}

	/**
	 * Gets the editable stacker crane system.
	 *
	 * @return the editable stacker crane system
	 */
	private EditableStackerCraneSystem getEditableStackerCraneSystem() {
		return (EditableStackerCraneSystem) editable;
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.edit.GenericEditor#createHandles()
	 */
	@Override
	protected void createHandles() {
		// Cleared first so that each rebuild starts from an empty list and the same crane's
		// handles are not added twice.
		handles.clear();
		// getSelectedCrane is only consulted when at least one crane exists; an empty system gets
		// no handles at all.
		if (!getStackerCraneSystem().getStackerCranes().isEmpty()) {
			handles.add(new StackerCraneCraneOffsetHandle(getEditableStackerCraneSystem().getSelectedCrane()));
			// The TOP and BOTTOM variants of the base-length and rail-offset handles come from one
			// handle class each, told apart by the Type value.
			handles.add(new StackerCraneBaseLengthHandle(getEditableStackerCraneSystem().getSelectedCrane(),
					StackerCraneBaseLengthHandle.Type.TOP));
			handles.add(new StackerCraneBaseLengthHandle(getEditableStackerCraneSystem().getSelectedCrane(),
					StackerCraneBaseLengthHandle.Type.BOTTOM));
			handles.add(new StackerCraneRailOffsetHandle(getEditableStackerCraneSystem().getSelectedCrane(),
					StackerCraneRailOffsetHandle.Type.TOP));
			handles.add(new StackerCraneRailOffsetHandle(getEditableStackerCraneSystem().getSelectedCrane(),
					StackerCraneRailOffsetHandle.Type.BOTTOM));
			// One observer is shared by the four clicker handles, one per I/O location, and each
			// handle is registered with it below, so the observer holds all four handles of the
			// selected crane.
			StackerCraneIOClickerOperationObserver observer = new StackerCraneIOClickerOperationObserver();
			StackerCraneIOClickerHandle handleBL = new StackerCraneIOClickerHandle(
					getEditableStackerCraneSystem().getSelectedCrane(), StackerCraneIOSystemLocationEnum.BACK_LEFT,
					observer);
			StackerCraneIOClickerHandle handleBR = new StackerCraneIOClickerHandle(
					getEditableStackerCraneSystem().getSelectedCrane(), StackerCraneIOSystemLocationEnum.BACK_RIGHT,
					observer);
			StackerCraneIOClickerHandle handleFL = new StackerCraneIOClickerHandle(
					getEditableStackerCraneSystem().getSelectedCrane(), StackerCraneIOSystemLocationEnum.FRONT_LEFT,
					observer);
			StackerCraneIOClickerHandle handleFR = new StackerCraneIOClickerHandle(
					getEditableStackerCraneSystem().getSelectedCrane(), StackerCraneIOSystemLocationEnum.FRONT_RIGHT,
					observer);
			// Clicker handles go into clickerHandles, a list kept apart from handles.
			clickerHandles.add(handleBL);
			clickerHandles.add(handleBR);
			clickerHandles.add(handleFL);
			clickerHandles.add(handleFR);
			observer.addHandle(handleBL);
			observer.addHandle(handleBR);
			observer.addHandle(handleFL);
			observer.addHandle(handleFR);
		}
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.edit.GenericEditor#supportsOperation(java.lang.Class)
	 */
	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		// Class objects are compared by identity, so only StackerCraneOperation itself is
		// accepted, not a subclass of it.
		if (operationClass == StackerCraneOperation.class) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.edit.GenericEditor#createResizeHandles()
	 */
	@Override
	protected void createResizeHandles() {
	}

	@Override

	public <T extends IOperation> T createOperation(Class<T> type) {
		if (type == StackerCraneOperation.class) {
			// Both operations receive the whole editable system rather than the single selected
			// crane that the handles use.
			return (T) new StackerCraneOperation(getEditableStackerCraneSystem());
		}
		if (type == StackerCraneIOClickerOperation.class) {
			return (T) new StackerCraneIOClickerOperation(getEditableStackerCraneSystem());
		}
		// The cast to T is unchecked, so this fallback only fits callers whose T is
		// AbstractEditOperation or a supertype such as IOperation.
		return (T) new AbstractEditOperation() {
		};
	}
}
