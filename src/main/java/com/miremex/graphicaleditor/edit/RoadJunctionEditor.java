/*
 * Edits a road junction, giving a handle to each lane of each road end that meets it and building
 * commands that keep lane connectors and stoplines in step. createHandles walks incoming roads,
 * then outgoing ones, wrapping each in a RoadEnd flagged false or true. For each end,
 * createRoadEndHandles adds forward lane handles, then backward ones. createCommand adds an update
 * of the junction's lane connectors, then per-road commands for each road among the edited
 * satellites.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.handles.RoadJunctionHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LaneConnectOperation;
import com.miremex.objectmodel.commands.CreateStoplinesCommand;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.commands.UpdateStoplinesCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.support.RoadEnd;

import java.util.Collection;

public class RoadJunctionEditor extends GenericEditor {

	private RoadJunction junction;

	public RoadJunctionEditor(AbstractModelElement model, IEditable editable) {
		super(model, editable);
		junction = (RoadJunction) model;		
	}

	@Override
	protected void createHandles() {
		// The raw cast lets the connection collections be iterated as IConnection; connections
		// that are not roads are skipped.
		for (IConnection r : (Collection<IConnection>) (Collection) junction.getIncomingConnections()) {
			if (r instanceof Road) {
				Road road = (Road) r;
				RoadEnd end = new RoadEnd(road, junction, false);
				createRoadEndHandles(end);
			}
		}
		for (IConnection r : (Collection<IConnection>) (Collection) junction.getOutgoingConnections()) {
			if (r instanceof Road) {
				Road road = (Road) r;
				RoadEnd end = new RoadEnd(road, junction, true);
				createRoadEndHandles(end);
			}
		}
	}

	private void createRoadEndHandles(RoadEnd end) {
		// For example, an end with 2 forward lanes and 1 backward lane gets handles (0, forward),
		// (1, forward) and (0, backward).
		for (int i = 0; i < end.getForwardLanesCount(); i++) {
			RoadJunctionHandle handle = new RoadJunctionHandle(editable, end, i, true);
			handles.add(handle);
		}
		for (int i = 0; i < end.getBackwardLanesCount(); i++) {
			RoadJunctionHandle handle = new RoadJunctionHandle(editable, end, i, false);
			handles.add(handle);
		}
	}

	@Override
	public <T extends IOperation> T createOperation(Class<T> operation) {
		if (operation == LaneConnectOperation.class) {
			// This operation is built from the viewer rather than from the editable.
			return (T) new LaneConnectOperation(getViewer());
		}
		return super.createOperation(operation);
	}

	@Override
	public EditCommand createCommand() {
		EditCommand command = super.createCommand();
		command.addExtraCommand(new UpdateLaneConnectorsCommand(junction));
		for (AbstractModelElement m : satellitesToEditables.keySet()) {
			if (m instanceof Road && satellitesToEditables.get(m) instanceof EditableRoad) {
				Road road = (Road) m;
				EditableRoad editRoad = (EditableRoad) satellitesToEditables.get(m);
				// Because && binds tighter than ||, either end qualifies when the edited copy
				// newly connects that end to this junction; such a road has its lane connectors
				// reset and stoplines created.
				if (road.getSource() != editRoad.getSource() && editRoad.getSource() == junction
						|| road.getTarget() != editRoad.getTarget() && editRoad.getTarget() == junction) {
					command.addExtraCommand(new ResetLaneConnectorsCommand(junction, road));
					command.addExtraCommand(new CreateStoplinesCommand(junction, road));
				}
				// This check uses the model road, so roads already attached to the junction before
				// the edit get their stoplines updated.
				if (road.getSource() == junction || road.getTarget() == junction) {
					command.addExtraCommand(new UpdateStoplinesCommand(road));
				}
			}
		}
		return command;
	}
}
