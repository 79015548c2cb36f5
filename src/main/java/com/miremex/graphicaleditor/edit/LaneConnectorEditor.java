/*
 * Edits a lane connector drawn as a path. It puts path handles on its points and adds two junction
 * handles for the lanes it joins at the source and target roads. Moving is refused, and a
 * lane-connect operation is built from the viewer. The rest of the behaviour comes from
 * WallEditor, whose element and target fields hold the model and its editable.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadJunction;
import com.miremex.graphicaleditor.handles.RoadJunctionHandle;
import com.miremex.graphicaleditor.handles.point.PathHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LaneConnectOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.support.RoadEnd;

/**
 * Editor for lane connector: creates additional handles for road junction.
 *
 */
public class LaneConnectorEditor extends WallEditor<LaneConnector, EditableLaneConnector> {

	/**
	 * Constructor
	 * @param model lane connector
	 * @param editable editable lane connector
	 */
	public LaneConnectorEditor(LaneConnector model,
			EditableLaneConnector editable) {
		super(model, editable);
	}

	@Override
	protected void createHandles() {
		// count is the number of points in the connector's stored polyline.
		int count = ((IPolylineModel) element).getPointList().size();
		boolean connection = target instanceof Connection;
		boolean skipFirstLast = true;
		boolean controlPts = element instanceof IControlPoints && ((IControlPoints)element).isControlPoints();
		for (int ind = 0; ind < count; ++ind) {
			// Index 0 and index count-3 never get a handle.
			if (skipFirstLast && (ind == 0 || ind == count - 3)) {
				continue;
			}
			// Every third point gets a handle. The points in between get one only when the model
			// uses control points and they are switched on.
			if (ind % 3 == 0) {
				handles.add(new PathHandle(target, ind));
			} else if (controlPts) {
				handles.add(new PathHandle(target, ind));
			}
		}
		
		// The connector's parent must be a RoadJunction, and its source and target must be Roads,
		// or these casts fail.
		RoadJunction junction = (RoadJunction) element.getParent();
		Road sourceRoad = (Road) element.getSource();
		Road targetRoad = (Road) element.getTarget();
		RoadEnd sourceEnd = new RoadEnd(sourceRoad, junction);
		RoadEnd targetEnd = new RoadEnd(targetRoad, junction);
		EditableRoadJunction editableJunction = new EditableRoadJunction(junction);
		
		// The source-side handle is built with true and the target-side handle with false. Each is
		// tied to the lane the connector uses on that road end.
		handles.add(new RoadJunctionHandle(editableJunction, sourceEnd, element.getSourceLane(), true));
		handles.add(new RoadJunctionHandle(editableJunction, targetEnd, element.getTargetLane(), false));
	}

	@Override
	public IEditor createEditor() {
		// Gives a new editor on the same model and editable.
		return new LaneConnectorEditor(element, target);
	}
	
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		if (operationClass == LaneConnectOperation.class) {
			// Built from the viewer rather than the editable, and created before any support
			// check.
			return (T) new LaneConnectOperation(getViewer());
		}
		return super.createOperation(operationClass);
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		
		// Moving is refused for MoveOperation and all its subclasses before the parent is asked.
		if (MoveOperation.class.isAssignableFrom(operationClass)) {
			return false;
		}

		return super.supportsOperation(operationClass);
	}

}
