/*
 * Builds the edit command, the resize operations and the handles for a point node being edited.
 * createCommand starts from the generic edit command and appends extra commands in a fixed order.
 * A path split is added when the node is placed on a path. Radius-change commands are added when
 * the edited copy's radius differs from the model's. An update is added for each conveyor
 * connected to a controlled conveyor node. supportsOperation and createOperation agree on two
 * resize operations, each gated on the editable's type, and createHandles adds the matching
 * handles to the generic ones.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.SplitPathNodeCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.editable.markup.ISplitPath;
import com.miremex.graphicaleditor.editable.markup.material.AbstractEditableControlledNode;
import com.miremex.graphicaleditor.handles.resize.ConveyorNodeHandle;
import com.miremex.graphicaleditor.handles.resize.PointNodeHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.ConveyorNodeResizeOperation;
import com.miremex.graphicaleditor.operations.resize.IntersectionResizeOperation;
import com.miremex.objectmodel.commands.UpdateConveyorCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.ui.SpurCommandFactory;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PointNodeEditor extends GenericEditor {
	public PointNodeEditor(AbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	@Override
	public EditCommand createCommand() {
		// The generic command is built first so that the split, radius and conveyor commands below
		// are attached to it in that order.
		EditCommand cmd = super.createCommand();
		// if the point node is placed on a path, split the path and add to command
		if (editable instanceof ISplitPath) {
			ISplitPath editablePath = (ISplitPath) editable;
			// The split command receives the container group, the path to split, the node's origin
			// as the connectable and the node's current position.
			AbstractContainerElement parentGroup = getContainerElement();
			ISegmentModel pathToSplit = editablePath.getPathToSplit();
			// A null path means the node is not being dropped onto a path, so no split is added.
			if (pathToSplit != null) {
				// These casts assume that an ISplitPath editable also implements IOriginable and
				// IPositionable; any other editable would throw ClassCastException here.
				IOriginable origin = (IOriginable) editable;
				IPositionable positionable = (IPositionable) editable;
				// The position is copied into a new PrecisionPoint so the command keeps the value
				// as it is at this moment.
				PrecisionPoint position = new PrecisionPoint(positionable.getPosition());
				SplitPathNodeCommand<?> splitCommand = new SplitPathNodeCommand(parentGroup,
						(AbstractMarkup) pathToSplit, (IConnectable) origin.getOrigin(), position);
				cmd.addExtraCommand(splitCommand);
			}
		}
		// if radius was changed, add radius change commands
		if (editable instanceof EditablePointNode) {
			PointNode source = (PointNode) model;
			EditablePointNode node = (EditablePointNode) editable;
			// The edited copy (node.getModel()) is compared with the original model; equal radii
			// add nothing, while for example 5 against 8 adds the commands that set the radius to
			// 8.
			if (node.getModel().getRadius() != source.getRadius()) {
				cmd.addAll(SpurCommandFactory.createRadiusCommands(source, node.getModel().getRadius()));
			}
		}
		// update connected conveyors
		if (editable instanceof AbstractEditableControlledNode) {
			AbstractEditableControlledNode ctrlNode = (AbstractEditableControlledNode) editable;
			// The origin is assumed to be an AbstractControlledConveyorNode; each connected
			// conveyor gets its own UpdateConveyorCommand, and a node with no connections adds
			// none.
			AbstractControlledConveyorNode<?> origin = (AbstractControlledConveyorNode<?>) ctrlNode.getOrigin();
			for (Conveyor conv : origin.getConnections()) {
				UpdateConveyorCommand command = new UpdateConveyorCommand(conv);
				cmd.addExtraCommand(command);
			}
		}
		return cmd;
	}

	@Override
	public <T extends IOperation> T createOperation(Class<T> operation) {
		// The supportsOperation check guards the casts below, because each operation is reported
		// as supported only when the editable has the type that operation needs; any other class
		// falls through to the generic editor.
		if (supportsOperation(operation)) {
			if (operation == IntersectionResizeOperation.class) {
				return (T) new IntersectionResizeOperation((EditablePointNode) editable);
			} else if (operation == ConveyorNodeResizeOperation.class) {
				return (T) new ConveyorNodeResizeOperation((AbstractEditableControlledNode) editable);
			}
		}
		return super.createOperation(operation);
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> operation) {
		if (operation == IntersectionResizeOperation.class) {
			return editable instanceof EditablePointNode;
		}
		if (operation == ConveyorNodeResizeOperation.class) {
			return editable instanceof AbstractEditableControlledNode;
		}
		return super.supportsOperation(operation);
	}

	@Override
	protected void createHandles() {
		super.createHandles();
		if (editable instanceof EditablePointNode) {
			handles.add(new PointNodeHandle((EditablePointNode) editable));
		}
		// The conveyor-node handle appears only for turntables and turn stations with at least one
		// connection, and it assumes their editable is an AbstractEditableControlledNode.
		if ((model instanceof Turntable || model instanceof TurnStation)
				&& ((AbstractConveyorNode) model).getConnections().size() > 0) {
			handles.add(new ConveyorNodeHandle((AbstractEditableControlledNode) editable));
		}

	}
}
