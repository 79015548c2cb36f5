/*
 * Stands in for a dimension dragged onto the editor. While the drag is in progress, a temporary
 * Parameter with its label hidden is moved through a generic editor and a move operation. On drop,
 * it opens the new-dimension wizard for the viewer's model and does not place that Parameter, then
 * switches back to the default tool if the drop tool is still active. initialize must run before
 * createEditor or createOperation, because both use the parameter and editable it builds.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.actions.createnew.NewDimensionAction;
import com.miremex.graphicaleditor.edit.GenericEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.ElementCreator;

import org.eclipse.swt.dnd.DND;

public class DroppedDimension extends AbstractDroppedElement<Dimension> {

	/**
	 * Placeholder element built in initialize in the viewer's current container; null until then.
	 */
	Parameter parameter;
	private IEditable editable;

	public DroppedDimension(DropTool tool) {
		super(tool);
	}

	public DroppedDimension(DropTool tool, Dimension element) {
		super(tool, element);
	}

	@Override
	public IEditor createEditor() {
		// Keeps the editor in the inherited field as well as returning it.
		editor = new GenericEditor(parameter, editable);
		return editor;
	}

	@Override
	public MoveOperation createOperation() {
		return new MoveOperation(editable);
	}

	@Override
	public void initialize() {
		AbstractContainerElement container = tool.getViewer().getContainerElement();
		parameter = (Parameter) ElementCreator.createElement(Parameter.class, container);
		parameter.setShowLabel(false);
		// The editable is shared by the editor and the move operation, so both act on the same
		// placeholder.
		editable = EditableFactory.createEditable(parameter);

		// The superclass initialization runs last, after parameter and editable exist.
		super.initialize();
	}

	@Override
	public void performDrop(DropTool tool) {
		// Only the model is passed and the second argument is null, so what gets created is
		// decided by the wizard.
		NewDimensionAction.openWizard(tool.getViewer().getContainerElement().getModel(), null);

		if (tool.isActivated()) {
			tool.getToolManager().setDefaultTool();
		}
	}

	@Override
	public int getAllowedDropOperations() {
		// drop leads to run wizard
		return DND.DROP_COPY;
	}

}
