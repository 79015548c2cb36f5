/*
 * Splits a segment path where an edited path's source or target end meets it, and joins the pieces
 * through a new node. The constructor picks the path to split from that end and records where the
 * end lies. execute runs doIt inside a workspace transaction. doIt stores the path's points and
 * ends for undo, cuts its point list at the split vertex or segment, and creates the node. When
 * the split is not on the first or last vertex, it also adds a clone that carries the second half.
 * doIt then records the final ends and queues follow-up commands for offsets, stoplines, lane
 * connectors and height; undo reverses these first and redo replays them last.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CreateStoplinesCommand;
import com.miremex.objectmodel.commands.HasExtraCommandImpl;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.commands.UpdateStoplinesCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3D;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.SpurCommandFactory;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.PointListUtils;
import com.miremex.ui.PathPositions;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Straight;

/**
 * T is a markup that is at once a polyline, a connection and a segment model, so one field can be
 * cast to each of these views.
 */
@SuppressWarnings("nls")
public class SplitPathCommand<T extends AbstractMarkup & IPolylineModel & IConnection & ISegmentModel> extends AbstractCommand implements IHasExtraCommand {

	/**
	 * Follow-up commands queued during doIt and through addExtraCommand; they run at the end of
	 * doIt, are undone before the model changes and redone after them.
	 */
	protected HasExtraCommandImpl extraCommands = new HasExtraCommandImpl();

	/**
	 * The segment path that the edited path's chosen end meets; null when that end is not a
	 * segment model, and then doIt changes nothing.
	 */
	protected T pathToSplit;
	/**
	 * Path joined to the new node: the create command's instance when it has one, otherwise the
	 * edited path's origin; set in doIt.
	 */
	protected T originPath;
	/**
	 * Second half of the split path, running from the new node to the original target; stays null
	 * when the split falls on the first or last vertex.
	 */
	private T clonedPath;

	protected IContainer container;
	/**
	 * Container the new node is re-added to on redo; the constructor sets it to the path's own
	 * container.
	 */
	protected IContainer nodeParent;
	protected AbstractGraphicalElement newNode;
	/**
	 * SOURCE or TARGET, telling which end of the edited path meets pathToSplit; the constructor
	 * rejects any other value.
	 */
	protected int type;
	public final static int SOURCE = 0;
	public final static int TARGET = 1;
	/**
	 * Location of the edited path's chosen end, used both to find where pathToSplit is cut and to
	 * place the new node.
	 */
	protected PrecisionPoint connectionPoint = new PrecisionPoint();
	protected CreateCommand createCommand;
	protected EditableConnectableSegments<? extends IConnectable> editablePath;

	/**
	 * Read before the split; undo puts it back together with initialSource and initialTarget.
	 */
	protected PointList originalPoints; //for undo
	protected IConnectable initialTarget;
	protected IConnectable initialSource;

	/**
	 * First half's points and pathToSplit's ends as left by doIt, reapplied by redo; splitPoints
	 * stays null when no split position was found.
	 */
	protected PointList splitPoints;
	protected IConnectable finalTarget;
	protected IConnectable finalSource;

	/**
	 * Constructor
	 * @param parent		the parent container of the path
	 * @param element		the editable path to split
	 * @param type			the type of the first part of the split path to which the new node will be connected - source or target
	 */
	public SplitPathCommand(AbstractContainerElement parent, EditableConnectableSegments<? extends IConnectable> element, int type) {
		super(parent);
		// The container that holds the path model receives the new node and the clone.
		this.container = ObjModelUtils.findContainer(parent, element.getModel());
		this.nodeParent = container;
		this.editablePath = element;
		this.type = type;
		IConnectable s = ((IConnection) element.getModel()).getSource();
		IConnectable t = ((IConnection) element.getModel()).getTarget();
		// The chosen end decides both which connected element is split and which end point becomes
		// the connection point.
		switch (type) {
		case SOURCE:
			this.pathToSplit = (T) ((s instanceof ISegmentModel) ? s : null);
			this.connectionPoint.setLocation(element.getSourcePoint());
			break;
		case TARGET:
			this.pathToSplit = (T) ((t instanceof ISegmentModel) ? t : null);
			this.connectionPoint.setLocation(element.getTargetPoint());
			break;
		default:
			throw new IllegalArgumentException("Unknown type");
		}
	}
	
	/**
	 * Constructor
	 * @param parent		the parent container of the path
	 * @param element		the editable path to split
	 * @param type			the type of the first part of the split path to which the new node will be connected - source or target
	 * @param createCommand the create command whose created instance, if any, is used as the origin path
	 */
	public SplitPathCommand(AbstractContainerElement parent, EditableConnectableSegments<? extends IConnectable> element, int type, CreateCommand createCommand) {
		this(parent, element, type);
		this.createCommand = createCommand;
	}

	public void redo() {
		boolean acquireTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
			if (newNode != null && nodeParent != null) {
				nodeParent.addModelElement(newNode);
			}
			if (clonedPath != null) {
				container.addModelElement(clonedPath);
			}
			// Ends are reapplied only when execute found a split position. The point list is
			// replaced only when a clone exists, because a split at an end vertex keeps the points
			// unchanged.
			if (splitPoints != null) {
				if (type == SOURCE) {
					((IConnection) originPath).setSource((IConnectable) newNode);
					editablePath.setSource((IConnectable) newNode);
				} else if (type == TARGET) {
					((IConnection) originPath).setTarget((IConnectable) newNode);	
					editablePath.setTarget((IConnectable) newNode);
				}
				if (clonedPath != null) {
					((IPolylineModel) pathToSplit).setPointList(splitPoints);
				}
				((IConnection) pathToSplit).setTarget(finalTarget);
				((IConnection) pathToSplit).setSource(finalSource);
			}
		} catch(Exception e) {
			// Failures are printed and swallowed, so the transaction still ends and the extra
			// commands are still redone.
			e.printStackTrace();
		} finally {
			if (acquireTransaction) {
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}
		// Extra commands replay after the model state is back, which matches their place at the
		// end of doIt.
		extraCommands.redo();
	}
	
	/**
	 * Detaches the element from its current parent when that parent is a container, and also from
	 * the command's container; null is ignored, so undo can pass a clone that was never made.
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

	public void undo() {
		// Undone first, the reverse of doIt where they run last, so each sees the split state it
		// was built on.
		extraCommands.undo();
		boolean acquireTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
			removeElement(newNode);
			removeElement(clonedPath);
			// originalPoints is set only when doIt got past its null check on pathToSplit, so the
			// restore happens only in that case.
			if (originalPoints != null) {
				((IPolylineModel) pathToSplit).setPointList(originalPoints);
				((IConnection) pathToSplit).setSource(initialSource);
				((IConnection) pathToSplit).setTarget(initialTarget);	
			}
		} finally {
			if (acquireTransaction) {
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}
		super.undo();
	}
	
	public void execute() {
		boolean acquireTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
			doIt();
		} finally {
			if (acquireTransaction) {
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void doIt() {
		// When the chosen end was not a segment model, nothing is split and only the extra
		// commands run.
		if (pathToSplit != null) {
			this.initialSource = ((IConnection) pathToSplit).getSource();
			this.initialTarget = ((IConnection) pathToSplit).getTarget();
			this.originalPoints = ((IPolylineModel) pathToSplit).getPointList();
			if (createCommand != null && createCommand.getCreatedInstance() != null) {
				originPath = (T) createCommand.getCreatedInstance();
			} else {
				originPath = (T) editablePath.getOrigin();
			}
			// The edited path's chosen end is detached here and is reconnected to the new node
			// once a split position is found.
			switch (type) {
				case SOURCE:
					((IConnection) originPath).setSource(null);
					editablePath.setSource(null);
					break;
				case TARGET:
					((IConnection) originPath).setTarget(null);
					editablePath.setTarget(null);
					break;
			}
			PointList points = ((IPolylineModel) pathToSplit).getPointList().getCopy();
			// The size counts three entries per vertex, so 12 entries give vertices 0 to 3 and a
			// last index of 3.
			int lastPointIndex = points.size() / 3 - 1;
			int connectedFragmentIndex = PathPositions.getVertexIndex((IPolylineModel) pathToSplit, connectionPoint);
			// Taken from the vertex lookup alone, so a position found later by the segment lookup
			// always counts as an interior split.
			boolean isAtStartOrEnd =
					(connectedFragmentIndex == 0) || (connectedFragmentIndex == lastPointIndex);
			// A value below -1 means the point lies on no vertex; the segment lookup then supplies
			// the index used for the cut.
			if (connectedFragmentIndex < -1) {
				connectedFragmentIndex = PathPositions.getSegmentIndex(connectionPoint, pathToSplit, points);
			}
			// Ok, if connection point is within path. i.e. if splitting is possible
			if (connectedFragmentIndex >= -1) {
				// Fill "splitPoints", which will be a PointList for a SourcePathToSplit,
				// with points taken from initial points
				splitPoints = points.getCopy();
				// With 12 entries and split index 1, 12 - 6 = 6 entries are removed from the end,
				// which leaves vertices 0 and 1.
				for (int i = 3 * (connectedFragmentIndex + 1); i < points.size(); i++) {
					splitPoints.removePoint(splitPoints.size() - 1);
				}
				// Fill "pl", which will be a PointList for a Target pathToSplit,
				// with points taken from initial points
				PointList pl = points.getCopy();
				// With index 1, 3 entries go from the front, leaving vertices 1 to 3, so both
				// halves share the split vertex.
				for (int i = 0; i < 3 * connectedFragmentIndex; i++) {
					pl.removePoint(0);
				}
				// create node for interchange at the split point
				newNode = createNode(isAtStartOrEnd);
				newNode.setX(connectionPoint.preciseX());
				newNode.setY(connectionPoint.preciseY());
				if (newNode instanceof PointNode) {
					((PointNode) newNode).setFakeNode(true);
				}
				newNode.setShowLabel(false);
				container.addModelElement(newNode);
				// in case we don't split between edge vertices, add new cloned pathToSplit
				if (!isAtStartOrEnd) {
					// The clone is placed at the path's position plus the first vertex of the
					// second half, and its points are rebased to that origin by toRelative.
					clonedPath = SplitCommand.createClone(pathToSplit);
					Vector3D point0 = ((PointList3D) pl).getPoint3D(0);
					clonedPath.setX(pathToSplit.getX() + point0.getX());
					clonedPath.setY(pathToSplit.getY() + point0.getY());
					clonedPath.setZ(pathToSplit.getZ() + point0.getZ());
					((IPolylineModel) clonedPath).setPointList(PointListUtils.toRelative(pl));
					((IConnection) clonedPath).setSource(((IConnectable) newNode));
					((IConnection) clonedPath).setTarget(initialTarget);
					clonedPath.setName(generateName());
					container.addModelElement(clonedPath);
					((IPolylineModel) pathToSplit).setPointList(splitPoints);
					((IConnection) pathToSplit).setTarget(((IConnectable) newNode));
				} else {
					// At an end vertex the points stay as they are and only the matching end of
					// pathToSplit moves to the new node: index 0 replaces its source, any other
					// index its target.
					if (connectedFragmentIndex == 0) {
						((IConnection) pathToSplit).setSource((IConnectable) newNode);
					} else {
						((IConnection) pathToSplit).setTarget((IConnectable) newNode);						
					}
				} 
				if (type == SOURCE) {
					((IConnection) originPath).setSource((IConnectable) newNode);
					editablePath.setSource((IConnectable) newNode);
				} else if (type == TARGET) {
					((IConnection) originPath).setTarget((IConnectable) newNode);	
					editablePath.setTarget((IConnectable) newNode);
				}
			}
			// The ends are recorded after the split so redo can set them again without repeating
			// the lookup.
			finalTarget = ((IConnection) pathToSplit).getTarget();
			finalSource = ((IConnection) pathToSplit).getSource();
			// Child update commands and offset commands are queued through this command and run by
			// extraCommands.execute below.
			SplitCommand.addChildrenUpdateCommands(pathToSplit, clonedPath, this);
			updateSegmentOffsets();
			// When the heights differ, a property change command moves originPath to pathToSplit's
			// height.
			if (originPath.getZ() != pathToSplit.getZ()) {
				addExtraCommand(PropertyChangeCommandFactory.createCommand(originPath, "z", pathToSplit.getZ()));
			}
		}
		this.extraCommands.execute();
	}
	
	/**
	 * Queues offset commands at the new node for each path. The flag passed with a path is true
	 * when the node is its source: always for the clone, for pathToSplit only after its source
	 * moved at vertex 0, and for originPath when type is SOURCE.
	 */
	private void updateSegmentOffsets() {
		if (pathToSplit instanceof Conveyor) {
			// The offset computed from pathToSplit is applied to originPath, and the one computed
			// from originPath is applied to pathToSplit and the clone.
			double offsetForOldPath = MaterialUtilities
					.getConnectionOffset((Conveyor) pathToSplit, (AbstractConveyorNode) newNode);
			double offsetForNewPath = MaterialUtilities.getConnectionOffset((Conveyor) originPath,
					(AbstractConveyorNode) newNode);
			if (clonedPath != null) {
				SpurCommandFactory.addOffsetCommands((ISegmentModel) clonedPath, offsetForNewPath, true, extraCommands);
			}
			SpurCommandFactory.addOffsetCommands((ISegmentModel) pathToSplit, offsetForNewPath,
					((IConnection) pathToSplit).getSource() == newNode, extraCommands);
			SpurCommandFactory.addOffsetCommands((ISegmentModel) originPath, offsetForOldPath, type == SOURCE, extraCommands);
		}
		
		// A plain path meeting a point node gets the node's radius as its offset on all three
		// paths.
		if ((Object) pathToSplit instanceof Path && newNode instanceof PointNode) {
			double nodeRadius = ((PointNode) newNode).getRadius();
			if (clonedPath != null) {
				SpurCommandFactory.addOffsetCommands((ISegmentModel) clonedPath, nodeRadius, true, extraCommands);
			}
			SpurCommandFactory.addOffsetCommands((ISegmentModel) pathToSplit, nodeRadius, ((IConnection) pathToSplit).getSource() == newNode, extraCommands);
			SpurCommandFactory.addOffsetCommands((ISegmentModel) originPath, nodeRadius, type == SOURCE, extraCommands);
		}
		
		if (pathToSplit instanceof Road) {
			Road cloned = (Road) clonedPath;
			Road source = (Road) pathToSplit;
			Road target = (Road) originPath;
			RoadNetwork sourceNet = RoadUtilities.getNetwork(source);
			RoadNetwork targetNet = RoadUtilities.getNetwork(target);
			// Starts from the source network's lane width. When both networks exist, the one with
			// more graphical children wins, and a tie keeps the larger width; for example, 4
			// children at 3.5 against 6 children at 3.0 gives 3.0.
			double laneWidth = RoadUtilities.getLaneWidth(sourceNet);
			if (sourceNet != null && targetNet != null) {
				int sourceNetCount = sourceNet.getGraphicalChildren().size();
				int targetNetCount = targetNet.getGraphicalChildren().size();
				if (targetNetCount > sourceNetCount) {
					laneWidth = RoadUtilities.getLaneWidth(targetNet);
				} else if (sourceNetCount == targetNetCount) {
					laneWidth = Math.max(laneWidth, RoadUtilities.getLaneWidth(targetNet));
				}
			}
			// Widest of the three roads, with an absent clone counting as 0; a widest road of 10.5
			// gives an offset of 2 × 10.5 / 3 = 7.0.
			double maxRoadWidth = Math.max(Math.max(
					cloned != null ? RoadUtilities.getRoadWidth(cloned, laneWidth) : 0.0,
					RoadUtilities.getRoadWidth(target, laneWidth)),
					RoadUtilities.getRoadWidth(source, laneWidth));
			double offsetFraction = 2.0 * maxRoadWidth / 3.0;
			RoadJunction roadJunction = null;
			if (newNode instanceof RoadJunction) {
				roadJunction = (RoadJunction) newNode;
			}
			if (cloned != null) {
				SpurCommandFactory.addOffsetCommands((ISegmentModel) clonedPath, offsetFraction, true, extraCommands);
				// clean stoplines and lane connectors on existing junction
				if (initialTarget instanceof RoadJunction) {
					RoadJunction oldTargetJunction = (RoadJunction) initialTarget;
					extraCommands.addExtraCommand(new UpdateStoplinesCommand(cloned));
					extraCommands.addExtraCommand(new ResetLaneConnectorsCommand(oldTargetJunction, (Road) pathToSplit));
					extraCommands.addExtraCommand(new ResetLaneConnectorsCommand(oldTargetJunction, cloned));
				}
			} else if (roadJunction != null) {
				roadJunction.setFakeNode(true);
			}
			SpurCommandFactory.addOffsetCommands((ISegmentModel) pathToSplit, offsetFraction, ((IConnection) pathToSplit).getSource() == newNode, extraCommands);
			SpurCommandFactory.addOffsetCommands((ISegmentModel) originPath, offsetFraction, type == SOURCE, extraCommands);
			// Rebuilds the stoplines of both roads, then the lane connectors and stoplines of the
			// new junction.
			extraCommands.addExtraCommand(new UpdateStoplinesCommand(source));
			extraCommands.addExtraCommand(new UpdateStoplinesCommand(target));
			extraCommands.addExtraCommand(new ResetLaneConnectorsCommand(roadJunction));
			extraCommands.addExtraCommand(new CreateStoplinesCommand(roadJunction));
		}
	}

	/**
	 * Chooses the node class from the exact runtime class of the edited path's model, so
	 * subclasses fall through to PointNode, and creates the node in the container.
	 */
	@SuppressWarnings("unchecked")
	private AbstractGraphicalElement createNode(boolean isAtStartOrEnd) {
		Class<?> nodeParentClass = editablePath.getModel().getClass();
		Class<?> nodeClass = null;
		if (nodeParentClass.equals(RailTrack.class)) {
			nodeClass = RailroadSwitch.class;
		} else if (nodeParentClass.equals(Road.class)) {
			nodeClass = RoadJunction.class;
		} else if (nodeParentClass.equals(Conveyor.class)) {
			if (isAtStartOrEnd) {
				nodeClass = ConveyorPointNode.class;
			} else {
				List<?> segments = ((Conveyor) editablePath.getModel()).getSegments();
				// For an interior conveyor split, compares the split segment of pathToSplit with
				// the edited conveyor's first segment (SOURCE) or its last segment (TARGET).
				int lastSegmentIndex = (type == SOURCE) ? 0 : segments.size() - 1;
				ShiftedSegment splitSegment = PathPositions.findSegment((ISegmentModel) pathToSplit, (Point) connectionPoint);
				ShiftedSegment otherSegment = (ShiftedSegment) segments.get(lastSegmentIndex);
				Straight first = new Straight(splitSegment.getStart(), splitSegment.getEnd());
				Straight second = new Straight(otherSegment.getStart(), otherSegment.getEnd());
				// Straight.getAngle returns degrees, so this is the deviation from a right angle:
				// 88.5 gives 1.5 and a TransferTable, while 60 gives 30 and a Turntable.
				double angle =  90d - first.getAngle(second);
				if (Math.abs(angle) < 3d) { // the segments are nearly perpendicular
					nodeClass = TransferTable.class;
				} else {
					nodeClass = Turntable.class;
				}
			}
		} else {
			nodeClass = PointNode.class;
		}
		return (AbstractGraphicalElement) ElementCreator.createElement(nodeClass, container);
	}
	
	/**
	 * Unique container name based on originPath's name, used for the clone.
	 */
	private String generateName() {
		final String baseName = originPath.getName();
		return container.getFreeElementName(baseName);
	}
	
	/**
	 * Helpers such as SplitCommand.addChildrenUpdateCommands register their commands here through
	 * this command.
	 */
	public void addExtraCommand(ICommand com) {
		extraCommands.addExtraCommand(com);
	}
}
