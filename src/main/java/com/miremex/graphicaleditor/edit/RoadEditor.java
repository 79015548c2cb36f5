/*
 * Builds the edit command for a road together with side commands that keep roads, junctions, lane
 * connectors and stoplines consistent. createCommand takes WallEditor's command and passes it,
 * with the container group and the editable, to the static createAdditionalCommands. Because that
 * method is public and takes an IHasExtraCommand, a CreateCommand can be passed to it as well. It
 * adds a split for each end that now attaches to another road and always adds a stopline update.
 * For each end where the old or new connection is a junction, addJunctionCommands chooses between
 * resetting, updating or deleting lane connectors.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.SplitPathCommand;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.CreateStoplinesCommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.RelatedCommandsFactory;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.commands.UpdateStoplinesCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;

import java.util.ArrayList;

public class RoadEditor extends WallEditor<Road, EditableRoad> {

	public RoadEditor(Road model, EditableRoad editable) {
		super(model, editable);
	}

	@Override
	public IEditor createEditor() {
		return new RoadEditor(element, this.target);
	}

	@Override
	public EditCommand createCommand() {
		EditCommand command = super.createCommand();
		createAdditionalCommands(command, getContainerElement(), target);
		return command;
	}

	public static void createAdditionalCommands(IHasExtraCommand command, AbstractContainerElement group,
			EditableRoad target) {
		IConnectable sourceConn = target.getSource();
		IConnectable targetConn = target.getTarget();
		// A CreateCommand is passed on to the split commands; for any other command they receive
		// null.
		CreateCommand createCommand = command instanceof CreateCommand ? (CreateCommand) command : null;
		if (sourceConn instanceof Road) {
			// Index 0 selects the source end and index 1 the target end of the edited road.
			command.addExtraCommand(new SplitPathCommand<>(group, target, 0, createCommand));
		}
		if (targetConn instanceof Road) {
			command.addExtraCommand(new SplitPathCommand<>(group, target, 1, createCommand));
		}
		// The origin is the road as it is in the model, and getModel() is the edited copy; the
		// copy is given the origin's parent.
		Road editablMarkup = (Road) target.getOrigin();
		Road road = (Road) target.getModel();
		road.setParent(target.getOrigin().getParent());
		command.addExtraCommand(new UpdateStoplinesCommand(editablMarkup));
		// Old ends are read from the origin and new ends from the editable, so comparing them
		// shows whether an end was reconnected.
		IConnectable oldSource = editablMarkup.getSource();
		IConnectable oldTarget = editablMarkup.getTarget();
		if (sourceConn instanceof RoadJunction || oldSource instanceof RoadJunction) {
			addJunctionCommands(command, editablMarkup, road, oldSource, sourceConn);
		}

		if (targetConn instanceof RoadJunction || oldTarget instanceof RoadJunction) {
			addJunctionCommands(command, editablMarkup, road, oldTarget, targetConn);
		}
	}

	/**
	 * Choice per end: with the same connection, the origin road gets its lane connectors reset and
	 * stoplines created, and a different road object only updates the junction's lane connectors.
	 * With a changed connection, a move onto a junction resets at the new junction and leaving a
	 * junction deletes connectors at the old one. Going from one junction to another does both.
	 */
	private static void addJunctionCommands(IHasExtraCommand command, Road editablMarkup, Road road,
			IConnectable oldConn, IConnectable newConn) {
		boolean oldJunction = oldConn instanceof RoadJunction;
		boolean newJunction = newConn instanceof RoadJunction;
		if (newConn == oldConn) {
			// same end
			if (road == editablMarkup) {
				// The caller runs this only when one side is a junction, so equal ends mean both
				// are junctions and this cast holds.
				RoadJunction junction = (RoadJunction) newConn;
				addResetLaneCommands(command, editablMarkup, junction);
			} else {
				// stoplines are updated separately
				RoadJunction junction = (RoadJunction) newConn;
				addUpdateLaneCommands(command, editablMarkup, junction);
			}
		} else {
			if (!oldJunction) {
				RoadJunction junction = (RoadJunction) newConn;
				addResetLaneCommands(command, editablMarkup, junction);
			} else if (!newJunction) {
				RoadJunction junction = (RoadJunction) oldConn;
				addDeleteLaneConnectorCommands(command, editablMarkup, junction);
			} else {
				RoadJunction newJunction2 = (RoadJunction) newConn;
				addResetLaneCommands(command, editablMarkup, newJunction2);
				RoadJunction oldJunction2 = (RoadJunction) oldConn;
				addDeleteLaneConnectorCommands(command, editablMarkup, oldJunction2);
			}
		}
	}

	private static void addDeleteLaneConnectorCommands(IHasExtraCommand command, Road markup,
			RoadJunction junction) {
		ArrayList commands = new ArrayList<>();
		// The factory fills the list, and the commands are wrapped in one CompoundCommand so they
		// are added as a single extra command; an empty list still yields a compound.
		RelatedCommandsFactory.deleteLaneConnectors(junction, markup, commands);
		command.addExtraCommand(new CompoundCommand(commands));
	}

	private static void addResetLaneCommands(IHasExtraCommand command, Road markup, RoadJunction junction) {
		command.addExtraCommand(new ResetLaneConnectorsCommand(junction, markup));
		command.addExtraCommand(new CreateStoplinesCommand(junction, markup));
	}

	private static void addUpdateLaneCommands(IHasExtraCommand command, Road markup, RoadJunction junction) {
		command.addExtraCommand(new UpdateLaneConnectorsCommand(junction));
	}

}
