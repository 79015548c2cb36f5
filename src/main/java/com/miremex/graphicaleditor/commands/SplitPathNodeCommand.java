/*
 * Splits a path at a given point onto an existing node supplied by the caller. Inside a workspace
 * transaction, execute records the path's points and ends and finds the split vertex or segment.
 * When the point is not on the first or last vertex, it cuts the point list, adds a clone for the
 * second half from the node to the original target, and raises or lowers the node to the clone's
 * height. It then queues child update and offset commands and runs them in order. undo reverses
 * them before restoring the path, and redo reapplies the stored state before replaying them.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.ui.SpurCommandFactory;
import com.miremex.ui.PointListUtils;
import com.miremex.ui.PathPositions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * T is a markup that is at once a polyline, a connection and a segment model, so one field can be
 * cast to each of these views.
 */
@SuppressWarnings("nls")
public class SplitPathNodeCommand<T extends AbstractMarkup & IPolylineModel & IConnection & ISegmentModel> 
		extends AbstractCommand implements IHasExtraCommand {

	/**
	 * Kept in registration order: execute and redo run them forward, undo runs them in reverse.
	 */
	private List<ICommand> extraCommands = new ArrayList<ICommand>();

	private IContainer container;
	private PrecisionPoint connectionPoint;

	private T pathToSplit;

	/**
	 * Restored by undo together with both ends and the node's initialZ.
	 */
	private PointList initialPoints; //for undo
	private IConnectable initialTarget;
	private IConnectable initialSource;

	/**
	 * Second half from the node to the original target; null when no interior split happened,
	 * which also makes redo skip the point and target changes.
	 */
	private T newPath;
	private IConnectable newNode;
	private PointList splitPoints;

	/**
	 * Node height before and after the split; newZ is only set when a clone was made.
	 */
	private double initialZ;
	private double newZ;

	/**
	 * Constructor
	 * @param parent			the parent container of the path
	 * @param element			the path to split
	 * @param newNode			the node to which the split parts will be connected
	 * @param connectionPoint	the point at which the path is split
	 */
	public SplitPathNodeCommand(AbstractContainerElement parent, T element, IConnectable newNode, PrecisionPoint connectionPoint) {
		super(parent);
		this.container = ObjModelUtils.findContainer(parent, element);
		this.pathToSplit = element;
		this.newNode = newNode;
		// The height is saved up front because execute may change it.
		if (newNode instanceof IXYZ) {
			this.initialZ = ((IXYZ) newNode).getZ();
		}
		this.connectionPoint = connectionPoint;
	}

	public void undo() {
		// Reverse order undoes the commands queued last first.
		for (int i = extraCommands.size() - 1; i > -1; i--) {
			extraCommands.get(i).undo();
		}
		boolean acquireTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
			removeElement(newPath);
			if (initialPoints != null) {
				((IPolylineModel) pathToSplit).setPointList(initialPoints);
				((IConnection) pathToSplit).setSource(initialSource);
				((IConnection) pathToSplit).setTarget(initialTarget);
				if (newNode instanceof IXYZ) {
					((IXYZ) newNode).setZ(initialZ);
				}
			}
		} finally {
			if (acquireTransaction) {
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}
		super.undo();
	}

	public void redo() {
		boolean acquireTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
			if (newPath != null) {
				container.addModelElement(newPath);
			}
			// The first half is restored only together with a clone, because an end-vertex split
			// changes no points.
			if (splitPoints != null && newPath != null) {
				((IPolylineModel) pathToSplit).setPointList(splitPoints);
				((IConnection) pathToSplit).setTarget(newNode);
			}
			if (newPath != null && newNode instanceof IXYZ) {
				((IXYZ) newNode).setZ(newZ);
			}
		} finally {
			if (acquireTransaction) {
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}
		for (ICommand command : extraCommands) {
			command.redo();
		}
		super.redo();
	}

	@SuppressWarnings("unchecked")
	public void execute() {
		boolean acquireTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
			if (pathToSplit != null) {
				this.initialSource = ((IConnection) pathToSplit).getSource();
				this.initialTarget = ((IConnection) pathToSplit).getTarget();
				this.initialPoints = ((IPolylineModel) pathToSplit).getPointList();
				PointList points = ((IPolylineModel) pathToSplit).getPointList().getCopy();
				// Three entries per vertex, so 12 entries give a last index of 3; isAtStartOrEnd
				// uses the vertex lookup only.
				int lastPointIndex = points.size() / 3 - 1;
				int connectedFragmentIndex = PathPositions.getVertexIndex((IPolylineModel) pathToSplit, connectionPoint);
				boolean isAtStartOrEnd = (connectedFragmentIndex == 0) || (connectedFragmentIndex == lastPointIndex);
				// Below -1 the point is on no vertex, and the segment lookup supplies the cut
				// index.
				if (connectedFragmentIndex < -1) {
					connectedFragmentIndex = PathPositions.getSegmentIndex(connectionPoint, pathToSplit, points);
				}
				// Ok, if connection point is within path. i.e. if splitting is possible
				if (connectedFragmentIndex >= -1) {
					// Fill "splitPoints", which will be a PointList for a SourcePathToSplit,
					// with points taken from initial points
					splitPoints = points.getCopy();
					// With 12 entries and index 2, 12 - 9 = 3 entries go from the end, keeping
					// vertices 0 to 2; below, 6 entries go from the front of pl, keeping vertices
					// 2 and 3.
					for (int i = 3 * (connectedFragmentIndex + 1); i < points.size(); i++) {
						splitPoints.removePoint(splitPoints.size() - 1);
					}
					// Fill "pl", which will be a PointList for a Target pathToSplit,
					// with points taken from initial points
					PointList pl = points.getCopy();
					for (int i = 0; i < 3 * connectedFragmentIndex; i++) {
						pl.removePoint(0);
					}
					// in case we don't split between edge vertices, add new cloned pathToSplit
					if (!isAtStartOrEnd) {
						newPath = SplitCommand.createClone(pathToSplit);
						// The clone's position is the path's position plus the second half's first
						// vertex, and toRelative rebases its points to that position.
						Vector3D point0 = ((PointList3D) pl).getPoint3D(0);
						newPath.setX(pathToSplit.getX() + point0.getX());
						newPath.setY(pathToSplit.getY() + point0.getY());
						newPath.setZ(pathToSplit.getZ() + point0.getZ());
						((IPolylineModel) newPath).setPointList(PointListUtils.toRelative(pl));
						((IConnection) newPath).setSource(newNode);
						((IConnection) newPath).setTarget(initialTarget);
						newPath.setName(generateName());
						this.container.addModelElement(newPath);
						((IPolylineModel) pathToSplit).setPointList(splitPoints);
						((IConnection) pathToSplit).setTarget(newNode);
						// The node takes the clone's height, which is pathToSplit's z plus the
						// first vertex z of the second half.
						if (newNode instanceof IXYZ) {
							newZ = newPath.getZ();
							((IXYZ) newNode).setZ(newZ);
						}
					}
				}
				// Queues child update commands through addExtraCommand, so they run in the loop
				// below.
				SplitCommand.addChildrenUpdateCommands(pathToSplit, newPath, this);
				// A conveyor node on a conveyor uses the connection offset, and a point node on a
				// plain path uses its radius; any other pairing queues no offset commands.
				Double offset = null;
				if ((newNode instanceof AbstractConveyorNode) && (pathToSplit instanceof Conveyor)) {
					offset = MaterialUtilities.getConnectionOffset((Conveyor) pathToSplit, (AbstractConveyorNode) newNode);
				} else if ((newNode instanceof PointNode) && ((Object) pathToSplit instanceof Path)) {
					offset = ((PointNode) newNode).getRadius();
				}
				if (offset != null) {
					// false for pathToSplit, which ends at the node after an interior split; true
					// for the clone, which starts there.
					SpurCommandFactory.addOffsetCommands((ISegmentModel) pathToSplit, offset, false, this);
					if (newPath != null) {
						SpurCommandFactory.addOffsetCommands((ISegmentModel) newPath, offset, true, this);
					}
				}
			}
			// Runs within the same transaction, after the model changes above.
			for (ICommand command : this.extraCommands) {
				command.execute();
			}
		} finally {
			if (acquireTransaction) {
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	/**
	 * Detaches the element from its parent when that parent is a container, and also from this
	 * command's container; null is ignored.
	 */
	private void removeElement(AbstractModelElement element) {
		if (element != null) {
			AbstractModelElement parent = element.getParent();
			if (parent instanceof IContainer) {
				((IContainer)parent).removeModelElement(element);
			}
			container.removeModelElement(element);
		}
	}

	private String generateName() {
		final String baseName = pathToSplit.getName();
		return container.getFreeElementName(baseName);
	}

	/**
	 * Commands registered during execute, before the run loop, are executed by that loop.
	 */
	public void addExtraCommand(ICommand com) {
		extraCommands.add(com);
	}
}
