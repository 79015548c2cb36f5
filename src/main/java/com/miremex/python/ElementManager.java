/*
 * Lets script-side callers edit models: it creates, deletes, connects and inspects model elements
 * and library blocks, and converts a model to a JSON structure and back. Callers pass
 * PythonOMElementWrapper handles, which the shared Wrapper resolves to model elements, and results
 * are wrapped again before they are returned. Most edits run as commands on the workspace command
 * stack inside a synchronous UI-thread call, and exceptions are captured there and rethrown on the
 * calling thread. Block features depend on wrapper.SUPPORT_BLOCKS. Building a structure runs in
 * three phases: create every element, then apply names, positions and parameters, then connect
 * blocks.
 */
package com.miremex.python;

import com.miremex.components.palletecomposites.GraphicsItemDescriptor;
import com.miremex.components.palletecomposites.ParsePicturesUtils;
import com.miremex.engine.UtilitiesStream;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailwayNetwork;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.CreateConnectorCommand;
import com.miremex.graphicaleditor.commands.DropCommand;
import com.miremex.graphicaleditor.edit.EOEditor;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.ObjectModelFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OMWall;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.SegmentModelImpl;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServices;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.python.dto.model.BlockInstance;
import com.miremex.python.dto.model.Connector;
import com.miremex.python.dto.model.ElementConnection;
import com.miremex.python.dto.model.ElementInstance;
import com.miremex.python.dto.model.ModelStructure;
import com.miremex.python.dto.model.XY;
import com.miremex.serialization.BasicOMSerializerImpl;
import com.miremex.ui.UIUtils;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.PathPositions;
import com.miremex.util.AMESelection;
import com.miremex.util.CloneSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.IdGenerator;
import com.miremex.views.modeltree.commands.DeleteCommand;
import com.miremex.views.palette.model.PictureItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Holds no per-call state besides the Wrapper, which converts between handles and elements, and
 * the workspace, whose models are searched when a handle sits directly under the workspace.
 */
public class ElementManager {
	private final Wrapper wrapper;
	private final MiremexWorkspace workspace;
	/**
	 * Maps a child class to the class its parent must be assignable to, as checked in
	 * isValidParent; for example a BusStop is accepted only under a Road. The lookup is Map.get on
	 * the child's exact runtime class, so only a child whose class is exactly a key gets the rule.
	 * Map.of makes the map immutable.
	 */
	private static final Map<Class<?>, Class<?>> specialDroppedElements = Map.of(
			RailStopline.class, RailTrack.class,
			RoadStopline.class, Road.class,
			BusStop.class, Road.class,
			ParkingLot.class, Road.class,
			ConveyorSimpleStation.class, Conveyor.class,
			ConveyorSpur.class, Conveyor.class,
			PositionOnConveyor.class, Conveyor.class,
			Escalator.class, EscalatorGroup.class
	);

	/**
	 * Element classes that createElement accepts by name when SUPPORT_BLOCKS is off; the requested
	 * name is compared with Wrapper.getClassName of each entry.
	 */
	public static final Class<?>[] availableItems = {
			Path.class,
			RectangleNode.class,
			PolygonNode.class,
			PointNode.class,
			Attractor.class,
			Network.class,
			Conveyor.class,
			ConveyorSpur.class,
			PositionOnConveyor.class,
			TransferTable.class,
			Turntable.class,
			TurnStation.class,
			ConveyorSimpleStation.class,
			CustomStation.class,
			ConveyorNetwork.class,
			Robot.class,
			Crane.class,
			OverheadCrane.class,
			OverheadCraneBridge.class,
			RackStorage.class,
			StackerCraneSystem.class,
			Lift.class,
			Wall.class,
			RectangleWall.class,
			OvalWall.class,
			TargetLine.class,
			EscalatorGroup.class,
			Elevator.class,
			Pathway.class,
			Escalator.class,
			RailTrack.class,
			RailStopline.class,
			RailwayNetwork.class,
			RailroadSwitch.class,
			Road.class,
			RoadJunction.class,
			RoadStopline.class,
			BusStop.class,
			ParkingLot.class,
			RoadNetwork.class,
			StorageTank.class,
			Pipe.class,
			BulkConveyorBelt.class,
	};

	/**
	 * Cache of library palette blocks keyed by block name, null until the first
	 * getLibraryItems(true) call fills it.
	 */
	private static Map<String, OMActiveObjectClass> libraryBlocks;

	/**
	 * Returns an empty map without touching the cache when blocks are unsupported. Otherwise it
	 * builds the cache once and hands the same map to every later call. Collectors.toMap throws
	 * IllegalStateException if two palette blocks share a name.
	 */
	static Map<String, OMActiveObjectClass> getLibraryItems(boolean supportBlocks) {
		if (!supportBlocks) {
			return Collections.emptyMap();
		}
		if (libraryBlocks == null) {
			libraryBlocks = InternalPythonAPIUtils
					.streamLibraryPaletteBlocks(l -> true)
					.collect(Collectors.toMap(OMAbstractModelElement::getName, l -> l));
		}
		return libraryBlocks;
	}

	public ElementManager(
			Wrapper wrapper,
			MiremexWorkspace workspace
	) {
		this.wrapper = wrapper;
		this.workspace = workspace;
	}

	/**
	 * With blocks off, an unknown name is rejected here: for example "Conveyor" passes and "Foo"
	 * throws UnsupportedOperationException. With blocks on, any name gets through and is resolved
	 * later, either to a model class or to a library block. The parent handle is refreshed first.
	 * The new element is dropped into the parent's container but given the parent itself as its
	 * parent.
	 */
	public PythonOMElementWrapper createElement(
			PythonOMElementWrapper parentWrapper,
			String className
	) {
		if (!wrapper.SUPPORT_BLOCKS &&
				Arrays.stream(ElementManager.availableItems)
						.noneMatch(c -> Wrapper.getClassName(c).equals(className))) {
			throw new UnsupportedOperationException("Unsupported element class: %s".formatted(className));
		}
		OMAbstractModelElement parent = wrapper.unwrapElementWithRefresh(parentWrapper);
		OMAbstractContainerElement container = ModelUtilities.getContainer(parent);
		return wrapper.wrap(createElement(container, parent, className));
	}

	@SneakyThrows
	public void deleteElement(PythonOMElementWrapper elementWrapper) {
		// Refreshing re-resolves the handle so the element deleted is the one currently in the
		// model.
		OMAbstractModelElement element = wrapper.unwrapElementWithRefresh(elementWrapper);
		AtomicReference<Exception> ref = new AtomicReference<>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		// syncExec runs the command on the UI thread and blocks until it finishes, so the
		// exception stored in ref is visible once it returns; @SneakyThrows lets the checked
		// exception leave this method undeclared.
		display.syncExec(() -> {
			try {
				MiremexWorkspace.getCommandStack().execute(new DeleteCommand(element));
			} catch (Exception e) {
				ref.set(e);
			}
		});
		if (ref.get() != null) {
			throw ref.get();
		}
	}

	/**
	 * Returns null both for elements that are not connections and for connections whose source is
	 * not a model element, for example when the source pole is empty.
	 */
	public PythonOMElementWrapper getSource(PythonOMElementWrapper elementWrapper) {
		var element = wrapper.unwrapElementWithRefresh(elementWrapper);
		if (element instanceof IConnection connection) {
			var source = connection.getSource();
			if (source instanceof OMAbstractModelElement sourceElement) {
				return wrapper.wrap(sourceElement);
			}
		}
		return null;
	}

	/**
	 * Mirrors getSource for the target pole, with the same null results.
	 */
	public PythonOMElementWrapper getTarget(PythonOMElementWrapper elementWrapper) {
		var element = wrapper.unwrapElementWithRefresh(elementWrapper);
		if (element instanceof IConnection connection) {
			var source = connection.getTarget();
			if (source instanceof OMAbstractModelElement sourceElement) {
				return wrapper.wrap(sourceElement);
			}
		}
		return null;
	}

	/**
	 * Returns null rather than an empty list for elements that are not connectable. Connections
	 * that are not model elements are dropped, and the list returned by toList cannot be modified.
	 */
	public Collection<PythonOMElementWrapper> getIncomingConnections(PythonOMElementWrapper elementWrapper) {
		var element = wrapper.unwrapElementWithRefresh(elementWrapper);
		if (element instanceof IConnectable connectable) {
			return connectable.getIncomingConnections().stream()
					.filter(c -> c instanceof OMAbstractModelElement)
					.map(c -> wrapper.wrap((OMAbstractModelElement) c))
					.toList();
		}
		return null;
	}

	/**
	 * Same as getIncomingConnections, over the outgoing side.
	 */
	public Collection<PythonOMElementWrapper> getOutgoingConnections(PythonOMElementWrapper elementWrapper) {
		var element = wrapper.unwrapElementWithRefresh(elementWrapper);
		if (element instanceof IConnectable connectable) {
			return connectable.getOutgoingConnections().stream()
					.filter(c -> c instanceof OMAbstractModelElement)
					.map(c -> wrapper.wrap((OMAbstractModelElement) c))
					.toList();
		}
		return null;
	}

	/**
	 * Clears one pole by setting "Connection Source" or "Connection Target" to null. It then
	 * appends a DropCommand that re-drops the connection with the create command from an editor,
	 * and runs both as one compound on the command stack. The editor gets the parent active object
	 * class as its container and is activated before createCommand is called.
	 */
	@SneakyThrows
	private void disconnect(
			OMAbstractModelElement element,
			boolean isSourcePole
	) {
		AtomicReference<Exception> ref = new AtomicReference<>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> {
			try {
				CompoundCommand compoundCommand = new CompoundCommand();
				if (isSourcePole) {
					compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(
							element, "Connection Source", null));
				} else {
					compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(
							element, "Connection Target", null));
				}
				IEditor editor = EditorFactory.createEditor(List.of((AbstractModelElement) element));
				editor.setContainer(ModelUtilities.getParentAoc(element));
				editor.activateSimple();
				var createCommand = editor.createCommand();
				compoundCommand.addCommand(new DropCommand(ModelUtilities.getContainer(element),
						List.of((AbstractModelElement) element), createCommand, true));
				MiremexWorkspace.getCommandStack().execute(compoundCommand);
			} catch (Exception e) {
				ref.set(e);
			}
		});
		if (ref.get() != null) {
			throw ref.get();
		}
	}

	/**
	 * Reports failures with both element names in the message and keeps the original exception as
	 * the cause.
	 */
	@SneakyThrows
	void connect(OMAbstractModelElement element1, OMAbstractModelElement element2, boolean isElement1Source) {
		try {
			connect(wrapper.wrap(element1), wrapper.wrap(element2), isElement1Source);
		} catch (Exception e) {
			throw new Exception("Couldn't connect '%s' to '%s': %s"
					.formatted(
							InternalPythonAPIUtils.formatName(element1),
							InternalPythonAPIUtils.formatName(element2),
							e.getMessage()
					), e);
		}
	}

	/**
	 * isSourcePole chooses which pole of the first element receives the second one: true sets its
	 * source, false its target. A null second handle disconnects that pole instead. The geometry
	 * check runs before any UI work, so a misplaced connection fails without changing the model.
	 */
	@SneakyThrows
	public void connect(
			PythonOMElementWrapper wrapper1,
			PythonOMElementWrapper wrapper2,
			boolean isSourcePole
	) {
		OMAbstractModelElement e1 = wrapper.unwrapElementWithRefresh(wrapper1);
		var element1 = e1;
		// Only a connection can be the first argument; anything else is rejected before commands
		// are built.
		if (!(element1 instanceof IConnection connection)) {
			throw new UnsupportedOperationException("Not a connection: '%s'".formatted(InternalPythonAPIUtils.formatName(element1)));
		}

		if (wrapper2 == null) {
			disconnect(e1, isSourcePole);
			return;
		}

		OMAbstractModelElement e2 = wrapper.unwrapElementWithRefresh(wrapper2);
		var element2 = e2;
		// The second element must be connectable, which covers both nodes and other connections.
		if (!(element2 instanceof IConnectable element2Connectable)) {
			throw new UnsupportedOperationException("Not a connectable: '%s'".formatted(InternalPythonAPIUtils.formatName(element2)));
		}
		checkConnectionAllowed(e1, e2, isSourcePole);
		AtomicReference<Exception> ref = new AtomicReference<>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> {
			try {
				// acquireTransaction reports whether this call opened a transaction, and the
				// finally block ends it only in that case, so an enclosing transaction is left
				// open for its owner.
				boolean useTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
				try {
					CompoundCommand compoundCommand = new CompoundCommand();
					if (isSourcePole) {
						compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(
								e1, "Connection Source", element2Connectable));
					} else {
						compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(
								e1, "Connection Target", element2Connectable));
					}
					// When two connections are joined, the reverse link is set as well: setting
					// the first one's source to the second also sets the second one's target to
					// the first, and the other way round.
					if (element2Connectable instanceof IConnection && element1 instanceof IConnectable) {
						if (isSourcePole) {
							compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(
									e2, "Connection Target", element1));
						} else {
							compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(
									e2, "Connection Source", element1));
						}
					}
					// The property changes are executed directly and the editor is built while the
					// new link is in place. The compound is then undone, so the model is back to
					// its earlier state before the command stack runs the full compound with the
					// drop added.
					compoundCommand.execute();
					IEditor editor = EditorFactory.createEditor(List.of((AbstractModelElement) e2));
					editor.setContainer(ModelUtilities.getParentAoc(e1));
					editor.activateSimple();
					compoundCommand.undo();
					var createCommand = editor.createCommand();
					compoundCommand.addCommand(new DropCommand(
							ModelUtilities.getContainer(e1),
							List.of((AbstractModelElement) e1),
							createCommand, true));
					try {
						MiremexWorkspace.getCommandStack().execute(compoundCommand);
					} catch (Exception e) {
						// On failure the compound is undone again, and the error is reported as
						// InvalidConnectionException with the names ordered by isSourcePole; the
						// original exception is not attached.
						compoundCommand.undo();
						throw new InvalidConnectionException(
								isSourcePole ? e1.getName() : e2.getName(),
								isSourcePole ? e2.getName() : e1.getName()
						);
					}
				} finally {
					if (useTransaction) {
						MiremexWorkspace.getWorkspace().endTransaction();
					}
				}
			} catch (Exception e) {
				ref.set(e);
			}
		});
		if (ref.get() != null) {
			throw ref.get();
		}
	}

	/**
	 * Only connections that are polylines are checked, and an empty point list on either side
	 * skips the check. Against another polyline, the connection's end point must lie near that
	 * polyline's segments. Against anything else, the end point in absolute coordinates must be
	 * within getEpsilon of the target's position in both x and y. For example, a connection at
	 * (100,50) whose last point is (20,0) ends at (120,50); a point node at (118,51) with radius 5
	 * allows 6, the deltas are 2 and 1, and the check passes.
	 */
	@SneakyThrows
	private void checkConnectionAllowed(
			OMAbstractModelElement element1,
			OMAbstractModelElement element2,
			boolean isSourcePole
	) {
		if (element1 instanceof IPolylineModel polyline) {
			if (polyline.getPointList().size() == 0) {
				return;
			}
			if (element2 instanceof IPolylineModel polyline2) {
				if (polyline2.getPointList().size() == 0) {
					return;
				}
				// Rectangle and polygon nodes get each point added three times, the same triple
				// form that processExtraPoints writes for new polylines.
				boolean showAllNodes = polyline2 instanceof RectangleNode
						|| polyline2 instanceof PolygonNode;
				OMPoint cp = getConnectionPoint(polyline, isSourcePole);
				checkIntersects(element1, element2, getSegmentModel(polyline2, showAllNodes), cp);
			} else {
				OMPoint cp = getConnectionPoint(polyline, isSourcePole);
				double elemX = ((OMAbstractGraphicalElement) element1).getX();
				double elemY = ((OMAbstractGraphicalElement) element1).getY();
				double connectionX = ((OMAbstractGraphicalElement) element2).getX();
				double connectionY = ((OMAbstractGraphicalElement) element2).getY();
				// For elements placed at an offset, the reference point is the point at that
				// offset along the connection's own path, moved by the connection's position.
				if (element2 instanceof IOffset offset) {
					ISegmentModel sm = getSegmentModel(polyline, false);
					PrecisionPoint point = new PrecisionPoint();
					PathPositions.pointAt(sm, point, offset.getOffset());
					point.translate(elemX, elemY);
					connectionX = point.x;
					connectionY = point.y;
				}
				double d = getEpsilon(element2);
				double deltaX = Math.abs(cp.preciseX() + elemX - connectionX);
				double deltaY = Math.abs(cp.preciseY() + elemY - connectionY);
				if (deltaX > d || deltaY > d) {
					throw new InvalidConnectionException(
							isSourcePole ? element1.getName() : element2.getName(),
							isSourcePole ? element2.getName() : element1.getName()
					);
				}
			}
		}
	}

	/**
	 * Returns a point node's radius plus 1, so radius 5 allows 6. Other connectables that are not
	 * polylines allow the larger of their bounds' width and height, but at least 1. Everything
	 * else allows 1. For the polyline that checkIntersects passes in, the result is 1 unless it is
	 * a point node.
	 */
	private double getEpsilon(OMAbstractModelElement element) {
		if (element instanceof OMPointNode pointNode) {
			return pointNode.getRadius() + 1;
		} else if (element instanceof IConnectable && !(element instanceof IPolylineModel)) {
			if (element instanceof OMAbstractGraphicalElement ele) {
				PrecisionRectangle preciseRectangle = new PrecisionRectangle();
				ConnectionHelper.getBoundsOf(preciseRectangle, (AbstractGraphicalElement) ele);
				return Math.max(1, Math.max(preciseRectangle.width, preciseRectangle.height));
			}
		}
		return 1;
	}

	/**
	 * Converts the connection point to absolute coordinates, then to the segment owner's local
	 * coordinates by subtracting that element's position. The resulting point must lie within the
	 * tolerance of the segments. For example, an end at (120,50) checked against a path at
	 * (100,40) is tested at local point (20,10).
	 */
	@SneakyThrows
	private void checkIntersects(OMAbstractModelElement position,
								 OMAbstractModelElement segModel,
								 ISegmentModel sm,
								 OMPoint cp)
	{
		double du = getEpsilon(position);
		double cx = ((OMAbstractGraphicalElement) position).getX() + cp.preciseX();
		double cy = ((OMAbstractGraphicalElement) position).getY() + cp.preciseY();
		double cxr = ((OMAbstractGraphicalElement) segModel).getX();
		double cyr = ((OMAbstractGraphicalElement) segModel).getY();
		boolean intersects = PathPositions.isNearPath(sm.getSegments(), cx - cxr, cy - cyr, du);
		if (!intersects) {
			throw new InvalidConnectionException(position.getName(), segModel.getName());
		}
	}

	/**
	 * Returns the first point for the source pole and the last point for the target pole; callers
	 * check first that the list is not empty.
	 */
	private OMPoint getConnectionPoint(
			IPolylineModel model,
			boolean isSourcePole
	) {
		if (isSourcePole) {
			return model.getPointList().get(0);
		} else {
			return model.getPointList().get(model.getPointList().size() - 1);
		}
	}

	/**
	 * Copies the polyline's points into a 2D list, tripling each one when asked, and converts it
	 * to a 3D list for the element. The segment model is then built with an empty list as the
	 * first argument.
	 */
	private ISegmentModel getSegmentModel(
			IPolylineModel l,
			boolean repeatPoints
	) {
		OMPointList<?> oml = l.getPointList();
		GPointList pointList = new GPointList();
		for (OMPoint p : oml) {
			pointList.addPoint(p);
			if (repeatPoints) {
				pointList.addPoint(p);
				pointList.addPoint(p);
			}
		}
		GPointList3D pl3 = ModelUtilities.preparePointList3D(pointList, (OMAbstractGraphicalElement) l, false);
		SegmentModelImpl segmentModel = new SegmentModelImpl();
		segmentModel.updateSegmets(new GPointList(), pl3);
		return segmentModel;
	}

	/**
	 * Resolves through the handle's parent chain instead of a refresh; an element that is not an
	 * IContainer fails with ClassCastException.
	 */
	public Collection<PythonOMElementWrapper> getChildren(PythonOMElementWrapper elementWrapper) {
		return ((IContainer) getElement(elementWrapper)).getChildren().stream().map(wrapper::wrap).toList();
	}

	/**
	 * Unlike toList in the connection getters, Collectors.toList here gives the caller a list it
	 * can modify.
	 */
	public Collection<PythonOMElementWrapper> getAnimationElements(PythonOMElementWrapper elementWrapper) {
		return ((OMActiveObjectClass) wrapper.unwrapTypedElement(elementWrapper)).getGraphicalChildren().stream()
				.map(wrapper::wrap)
				.collect(Collectors.toList());
	}

	/**
	 * Walks up the handle's parents recursively. A handle whose parent is the workspace is looked
	 * up among the workspace models, a handle whose parent is a model is looked up among that
	 * model's active object classes, and any deeper handle is looked up by name in its parent. For
	 * example, element "conv" in class "Main" of model "M" resolves M, then Main in M, then conv
	 * in Main.
	 */
	public OMAbstractModelElement getElement(PythonOMElementWrapper elementWrapper) {
		if (MiremexWorkspace.class.getSimpleName().equals(elementWrapper.parent().typeName())) {
			return wrapper.getElement(elementWrapper, workspace.getContext().getModels());
		}
		OMAbstractModelElement parent = getElement(elementWrapper.parent());
		var parentElement = parent;
		if (parentElement instanceof OMModel model) {
			return wrapper.getElement(elementWrapper, model.getActiveObjectClasses());
		} else {
			return wrapper.getElement(parent, elementWrapper.name());
		}
	}

	public PythonOMElementWrapper refreshElement(PythonOMElementWrapper elementWrapper) {
		return wrapper.refreshElement(elementWrapper);
	}

	public PythonOMElementWrapper getElement(PythonOMElementWrapper parent, String elementName) {
		return wrapper.getElement(parent, elementName);
	}

	/**
	 * A parent must be a container that accepts the child, must match any class that
	 * specialDroppedElements requires for the child, and for attractors must be a rectangle or
	 * polygon node.
	 */
	private boolean isValidParent(OMAbstractModelElement child, OMAbstractModelElement parent) {
		var parentContainerer = parent;
		if (!(parentContainerer instanceof IContainer container) || !container.acceptAsChild(child)) {
			return false;
		}
		Class<?> requiredParent = specialDroppedElements.get(child.getClass());
		if (requiredParent != null && !requiredParent.isAssignableFrom(parent.getClass())) {
			return false;
		}
		if (child instanceof OMAttractor &&
				!(container instanceof RectangleNode) && !(container instanceof PolygonNode)) {
			return false;
		}
		return true;
	}

	/**
	 * Passes no key hint, so an invalid-parent error names the item itself.
	 */
	OMAbstractModelElement createElement(OMAbstractContainerElement container, OMAbstractModelElement parent, String shortName) {
		return createElement(container, parent, shortName, null);
	}

	/**
	 * A short name is tried first as model class "OM" plus the name, so "Conveyor" looks up
	 * "OMConveyor". If there is no such class, it is looked up as a library block. An unknown name
	 * gives an empty list, so reading the first item fails inside the runnable and that exception
	 * is rethrown to the caller. For a block the first item is the embedded object, never its
	 * presentation, because that is the order createEmbeddedObject adds them.
	 */
	@SneakyThrows
	private OMAbstractModelElement createElement(OMAbstractContainerElement container, OMAbstractModelElement parent, String shortName, String keyHint) {
		AtomicReference<OMAbstractModelElement> ref = new AtomicReference<>();
		AtomicReference<Exception> exception = new AtomicReference<>();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				Class<? extends OMAbstractModelElement> theClass = ObjectModelFactory.getBySimpleName("OM" + shortName);
				List<OMAbstractModelElement> items;
				if (theClass == null) {
					items = createEmbeddedObject(shortName, container);
				} else {
					items = List.of(ObjectModelFactory.newAME(theClass, container));
				}
				for (OMAbstractModelElement item : items) {
					// Parentage is checked for every item, including a block's presentation,
					// before anything is dropped, so one invalid item stops the whole drop.
					if (!isValidParent(item, parent)) {
						throw new UnsupportedOperationException(
								"'%s' is not a valid parent for '%s'".formatted(
										InternalPythonAPIUtils.formatName(parent),
										InternalPythonAPIUtils.notEmptyOrElse(keyHint, () -> InternalPythonAPIUtils.formatName(item))
								));
					}
					// A new attractor starts at its parent node's position.
					if (item instanceof OMAttractor attractor && parent instanceof OMAbstractGraphicalElement graphicalElement) {
						attractor.setX(graphicalElement.getX());
						attractor.setY(graphicalElement.getY());
					}
					// A new bridge gets a parking position that is valid alongside the crane's
					// existing bridges, computed in meters with the new bridge already in the list
					// and converted to the crane's units.
					if (item instanceof OMOverheadCraneBridge bridge && parent instanceof OMOverheadCrane crane) {
						List<OMOverheadCraneBridge> bridges = new ArrayList<>(crane.getBridges());
						bridges.add(bridge);
						double parkingLocation = MaterialUtilities.getValidBridgeLocation(
								crane, bridges, crane.getNumberOfBridges(), 0);
						IUnitValue<Double, LengthUnits> userParkingLocation = ScaleUtilities.toUnits(
								parkingLocation, crane, LengthUnits.METER);
						bridge.setParkingPosition(userParkingLocation);
					}
					// The parent is set before the drop, and it can differ from the container used
					// as the drop target.
					item.setParent(parent);
				}
				DropCommand dropCommand = new DropCommand((AbstractContainerElement) container, (List) items, null, true);
				MiremexWorkspace.getCommandStack().execute(dropCommand);
				ref.set(items.get(0));
			} catch (Exception e) {
				exception.set(e);
			}
		});
		if (exception.get() != null) {
			throw exception.get();
		}
		return ref.get();
	}

	/**
	 * Lists the embedded blocks of an active object class. The result is empty when blocks are
	 * unsupported or the element is not a class, and the handle is resolved without a refresh.
	 */
	public Collection<PythonOMElementWrapper> getBlocks(PythonOMElementWrapper elementWrapper) {
		if (!wrapper.SUPPORT_BLOCKS) {
			return Collections.emptyList();
		}
		OMAbstractModelElement element = wrapper.unwrapElement(elementWrapper);
		if (element instanceof OMActiveObjectClass activeObjectClass) {
			return activeObjectClass.getEmbeddedObjects().stream()
					.map(wrapper::wrap)
					.collect(Collectors.toList());
		}
		return Collections.emptyList();
	}

	/**
	 * Returns the first block whose name matches exactly, or throws ElementNotFoundException.
	 */
	public PythonOMElementWrapper getBlock(PythonOMElementWrapper elementWrapper, String blockName) {
		return ((OMActiveObjectClass) wrapper.unwrapTypedElement(elementWrapper)).getEmbeddedObjects().stream()
				.filter(x -> x.getName().equals(blockName))
				.map(wrapper::wrap)
				.findFirst()
				.orElseThrow(() -> new ElementNotFoundException(blockName));
	}

	/**
	 * Returns the first element that ModelUtilities.findElements finds under the class for this
	 * name, or throws ElementNotFoundException.
	 */
	public PythonOMElementWrapper getAgentElement(PythonOMElementWrapper elementWrapper, String elementName) {
		return ModelUtilities.findElements((OMActiveObjectClass) wrapper.unwrapTypedElement(elementWrapper), elementName, false, new ArrayList<>()).stream()
				.findFirst()
				.map(wrapper::wrap)
				.orElseThrow(() -> new ElementNotFoundException(elementName));
	}

	/**
	 * Scans every connector of the block's parent class and adds the block at the other end
	 * whenever this block is the source or the target. A block linked by two connectors appears
	 * twice, and a connector from the block to itself adds the block twice.
	 */
	public Collection<PythonOMElementWrapper> getConnectedBlocks(PythonOMElementWrapper elementWrapper) {
		if (!wrapper.SUPPORT_BLOCKS) {
			return Collections.emptyList();
		}
		OMAbstractModelElement element = wrapper.unwrapElement(elementWrapper);
		List<PythonOMElementWrapper> connectedBlocks = new ArrayList<>();
		if (element instanceof OMEmbeddedObject block) {
			List<? extends OMConnector> allConnectors = ModelUtilities.getParentAoc(block).getConnectors();
			for (var connector : allConnectors) {
				var source = connector.getSource();
				if (source instanceof EmbeddedConnectableReference ref && ref.getEmbeddedObject() == block) {
					var target = connector.getTarget();
					if (target instanceof EmbeddedConnectableReference ref2 && ref2.getEmbeddedObject() != null) {
						connectedBlocks.add(wrapper.wrap(ref2.getEmbeddedObject()));
					}
				}
				var target = connector.getTarget();
				if (target instanceof EmbeddedConnectableReference ref && ref.getEmbeddedObject() == block) {
					var source2 = connector.getSource();
					if (source2 instanceof EmbeddedConnectableReference ref2 && ref2.getEmbeddedObject() != null) {
						connectedBlocks.add(wrapper.wrap(ref2.getEmbeddedObject()));
					}
				}
			}
		}
		return connectedBlocks;
	}

	/**
	 * Creates the converter block in the source block's class, 50 units right of and below the
	 * source block, then wires source port to "in" and "out" to the target port through
	 * connectBlocks.
	 */
	private PythonOMElementWrapper createIntermediateBlock(PythonOMElementWrapper source, OMEmbeddedObject sourceBlock, String sourcePort, PythonOMElementWrapper target, OMEmbeddedObject targetBlock, String targetPort, String intermediateBlock) {
		PythonOMElementWrapper intermediate = createElement(wrapper.wrap(ModelUtilities.getParentAoc(sourceBlock)), intermediateBlock);
		ModelUtilities.setPropertyValue(wrapper.unwrapElement(intermediate), "x", sourceBlock.getX() + 50);
		ModelUtilities.setPropertyValue(wrapper.unwrapElement(intermediate), "y", sourceBlock.getY() + 50);
		connectBlocks(source, sourcePort, intermediate, "in");
		connectBlocks(intermediate, "out", target, targetPort);
		return intermediate;
	}

	void connectBlocks(OMEmbeddedObject block, String port, OMEmbeddedObject block2, String port2) {
		connectBlocks(wrapper.wrap(block), port, wrapper.wrap(block2), port2);
	}

	/**
	 * A target port whose name starts with "out" is rejected. A fluid block connected to a
	 * non-fluid one gets a FluidToAgent converter in between, with "agentPerAmount" set to "true";
	 * the opposite direction gets AgentToFluid. The name checks stop the recursion: when
	 * createIntermediateBlock connects the converter to its neighbour, the converter's name
	 * matches, so the plain branch runs.
	 */
	@SneakyThrows
	public void connectBlocks(PythonOMElementWrapper block, String port, PythonOMElementWrapper block2, String port2) {
		OMEmbeddedObject block_ = (OMEmbeddedObject) wrapper.unwrapTypedElement(block);
		OMEmbeddedObject block2_ = (OMEmbeddedObject) wrapper.unwrapTypedElement(block2);
		if (port2.startsWith("out")) {
			throw new Exception(String.format("Port '%s' of '%s' block cannot be used as in port", port2, block2_.getName()));
		}
		if (isFluid(block_) && !isFluid(block2_) && !block_.getAocReference().getElementName().equals("FluidToAgent")) {
			PythonOMElementWrapper intermediate = createIntermediateBlock(block, block_, port, block2, block2_, port2, "FluidToAgent");
			InternalPythonAPIUtilsEx.syncExecInGUIThread(() -> {
				InternalPythonAPIUtils.setCodeParameterValue((OMEmbeddedObject) wrapper.unwrapTypedElement(intermediate), "agentPerAmount", "true");
			});
		} else if (!isFluid(block_) && isFluid(block2_) && !block2_.getAocReference().getElementName().equals("AgentToFluid")) {
			createIntermediateBlock(block, block_, port, block2, block2_, port2, "AgentToFluid");
		} else {
			InternalPythonAPIUtilsEx.syncExecInGUIThread(() -> {
				try {
					// An editable wrapper and an activated editor for the source block are needed
					// because the connector is created from the wrapper's port mapping.
					EditableEO editableEO1 = new EditableEO((EmbeddedObject) block_);
					EOEditor editor1 = new EOEditor((AbstractModelElement) block_, editableEO1);
					editor1.setContainer(ModelUtilities.getParentAoc(block_));
					editor1.activateSimple();

					OMPort port__ = ((OMActiveObjectClass) (block_.getAocReference().getElement()))
							.getPorts().stream()
							.filter(p -> p.getName().equals(port))
							.findFirst()
							.orElseThrow(() -> new Exception(String.format("Unable to find port '%s' in block '%s'", port, block_.getName())));

					OMPort port2__ = ((OMActiveObjectClass) (block2_.getAocReference().getElement()))
							.getPorts().stream()
							.filter(p -> p.getName().equals(port2))
							.findFirst()
							.orElseThrow(() -> new Exception(String.format("Unable to find port '%s' in block '%s'", port2, block2_.getName())));

					// Only the source side is checked: a source port that already starts a
					// connector from this block is refused, while the target port may take several
					// connections.
					if (ModelUtilities.getParentAoc(block_).getConnectors().stream()
							.filter(connector -> {
								if (connector.getSource() instanceof OMEmbeddedConnectableReference ref) {
									if (ref.getEmbeddedObject() == block_ && port.equals(ref.getItemName())) {
										return true;
									}
								}
								return false;
							})
							.findFirst()
							.isPresent()) {
						throw new Exception(String.format("Port '%s' in block '%s' is already connected to another port", port, block_.getName()));
					}

					// Maps the source port to a reference to the target block and its port, which
					// is what CreateConnectorCommand turns into a connector.
					Map<Port, EmbeddedConnectableReference> map = new HashMap<Port, EmbeddedConnectableReference>();
					map.put((Port) port__, new EmbeddedConnectableReference((EmbeddedObject) block2_, port2__));
					editableEO1.setPortToObject(map);
					CreateConnectorCommand command = new CreateConnectorCommand(ModelUtilities.getContainer(block_), editableEO1);
					MiremexWorkspace.getCommandStack().execute(command);
				} catch (Throwable thrown) {
					// sneakyThrow lets checked exceptions pass through a Runnable unchanged.
					throw sneakyThrow(thrown);
				}
			});
		}
	}

	/**
	 * A block counts as fluid when the full name of its class's package contains the lowercase
	 * substring "fluid"; the test is case-sensitive.
	 */
	private static boolean isFluid(OMEmbeddedObject block) {
		return block.getAocReference().getPackageReference().getFullName().contains("fluid");
	}

	/**
	 * Returns the port names of the block's class in the order that class lists them.
	 */
	public String[] getPorts(PythonOMElementWrapper block) {
		return ((OMActiveObjectClass) ((OMEmbeddedObject) wrapper.unwrapTypedElement(block)).getAocReference().getElement()).getPorts().stream()
				.map(OMPort::getName)
				.toArray(String[]::new);
	}

	/**
	 * Returns an empty list when blocks are unsupported, because the library map is empty then, or
	 * when no library block has this name.
	 */
	private List<OMAbstractModelElement> createEmbeddedObject(String shortName, OMAbstractContainerElement parent) {
		OMActiveObjectClass toCreate = getLibraryItems(wrapper.SUPPORT_BLOCKS).get(shortName);
		if (toCreate == null) {
			return Collections.emptyList();
		}
		return createEmbeddedObject(toCreate, parent);
	}

	/**
	 * Names the block after its class with the first letter lower-cased, so "Source" gives
	 * "source"; an empty class name would make substring throw. The label sits 15 units above the
	 * block. When the class's presentation is visible, a second item named, for example,
	 * "source_presentation" is added and parented to the container.
	 */
	private List<OMAbstractModelElement> createEmbeddedObject(OMActiveObjectClass toCreate, OMAbstractContainerElement parent) {
		if (!wrapper.SUPPORT_BLOCKS) {
			return Collections.emptyList();
		}
		List<OMAbstractModelElement> items = new ArrayList<>();
		String name = toCreate.getName().substring(0, 1).toLowerCase() + toCreate.getName().substring(1);
		EmbeddedObject eo = new EmbeddedObject(name, toCreate);
		eo.setId(IdGenerator.getId());
		OMLabel label = ObjectModelFactory.newLabel(eo);
		label.setY(-15);
		eo.setLabel(label);
		items.add(eo);
		if (ModelUtilities.isPresentationVisible(toCreate)) {
			EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
			presentation.setId(IdGenerator.getId());
			presentation.setName(eo.getName() + "_presentation");
			eo.setPresentation(presentation);
			presentation.setLabel(new Label(presentation));
			presentation.setParent(parent);
			if (parent instanceof OMActiveObjectClass) {
				ObjModelUtils.setupPresentation(presentation, (OMActiveObjectClass) parent);
			}
			items.add(presentation);
		}
		return items;
	}

	/**
	 * Indexes every constant of every unit enum by its constant name, for reading "/UNIT/code"
	 * values in createModelStructure. Collectors.toMap throws while the manager is being built if
	 * two unit enums share a constant name.
	 */
	private final Map<String, IUnitEnum> unitsByName = Stream.of(UnitType.values())
			.map(UnitType::getEnumClass)
			.filter(Objects::nonNull)
			.flatMap(c -> Stream.of(c.getEnumConstants()))
			.collect(Collectors.toMap(u -> u.name(), u -> u));

	private final Pattern dotPattern = Pattern.compile("\\.");

	/**
	 * Catches any Exception: it logs it and returns text starting with "Failed with error: " in
	 * place of the JSON.
	 */
	public String getModelStructure(
			PythonOMElementWrapper model
	) {
		try {
			OMModel model_ =wrapper.unwrapModel(model);
			return internalGetModelStructure(model_);
		} catch (Exception e) {
			ErrorHandlingUtils.log(e, "Failed to get model structure");
			return "Failed with error: " + InternalPythonAPIUtils.formatException(e);
		}
	}

	/**
	 * Prefixes of trimmed launch-output lines to drop, such as stack-trace lines starting with "at
	 * ".
	 */
	private static final List<String> errorsToSkip = List.of("at ", "[attachme]", "Picked up JAVA_TOOL_OPTIONS");

	/**
	 * Model error indicators come first. Only if they are blank does it fall back to the last
	 * launch output, trimmed line by line, without skipped prefixes and blank lines. Both joins
	 * use the two characters backslash and n, not a line break.
	 */
	public String getModelRunErrors(
			PythonOMElementWrapper model
	) {
		try {
			OMModel model_ =wrapper.unwrapModel(model);
			String errors = ((Model)model_).getIndicators(true).stream()
					.filter(i -> i.getType() == IndicatorTypeEnum.ERROR)
					.map(Indicator::getMessage)
					.collect(Collectors.joining("\\n"));
			if (errors.isBlank()) {
				errors = Arrays.stream(MiremexWorkspace.getGlobalContext().getModelWorkSupport(model_).getLastLaunchErrors().split(
						"\\n"))
						.map(String::trim)
						.filter(l -> !errorsToSkip.stream().anyMatch(l::startsWith))
						.filter(l -> !l.isBlank())
						.collect(Collectors.joining("\\n"));
			}
			return errors;
		} catch (Exception e) {
			ErrorHandlingUtils.log(e, "Failed to get model run errors");
			return "Failed with error: " + InternalPythonAPIUtils.formatException(e);
		}
	}

	/**
	 * Records a parameter only when it is not ignored, not hidden, has a value and differs from
	 * its default. Action parameters go to actions and the rest to params, both as the value's
	 * toString under the parameter value's name.
	 */
	private void fillElementParamsAndActions(
			OMEmbeddedObject object,
			Map<String, String> params,
			Map<String, String> actions
	) {
		List<? extends OMParamValue> paramValues = object.getParamValues();
		for (OMParamValue p : paramValues) {
			if (p.isIgnored()) {
				continue;
			}
			if (ModelUtilities.isParameterHidden(object, ModelUtilities.getParentAOC(object), p.getParameter())) {
				continue;
			}
			ICodeValue value = p.getValue();
			if (value == null) {
				continue;
			}
			ICodeValue dv = p.getParameter().getDefaultValue();
			if (dv != null && dv.equals(value)) {
				continue;
			}
			if (p.getParameter().getModificator() == ModificatorEnum.ACTION) {
				actions.put(p.getName(), value.toString());
			} else {
				params.put(p.getName(), value.toString());
			}
		}
	}

	/**
	 * Property names never exported as element params: identity, position, display settings,
	 * connection ends and similar entries.
	 */
	private static Set<String> propertiesToSkip = new HashSet<>();

	static {
		propertiesToSkip.add("Name");
		propertiesToSkip.add("Description");
		propertiesToSkip.add("x");
		propertiesToSkip.add("y");
		propertiesToSkip.add("Exclude From Build");
		propertiesToSkip.add("PublicElement");
		propertiesToSkip.add("Log");
		propertiesToSkip.add("Shape Draw Mode");
		propertiesToSkip.add("Show label");
		propertiesToSkip.add("Show At Runtime");
		propertiesToSkip.add("Font");
		propertiesToSkip.add("Parameters");
		propertiesToSkip.add("Connection Source");
		propertiesToSkip.add("Connection Target");
		propertiesToSkip.add("Data Items");
		propertiesToSkip.add("Plot Expressions");
		propertiesToSkip.add("pointlist changed");
	}

	/**
	 * Builds one ModelStructure per active object class, keyed by class name in model order.
	 * Blocks with unresolved class references are left out. Connectors are kept only when both
	 * ends resolve, as "block.port" strings; for example block "source" port "out" to block
	 * "queue" port "in" gives from "source.out" and to "queue.in". Elements, statechart
	 * connections, scale and model name follow, and the whole map is serialized to JSON.
	 */
	private String internalGetModelStructure(OMModel model) {
		Map<String, ModelStructure> res = new LinkedHashMap<>();
		for (var aoc : model.getActiveObjectClasses()) {
			ModelStructure ms = new ModelStructure();
			Map<String, BlockInstance> blocks = new LinkedHashMap<>();
			for (var b : aoc.getEmbeddedObjects()) {
				if (!b.getAocReference().isResolved()) {
					continue;
				}
				var bi = new BlockInstance();
				bi.setType(InternalPythonAPIUtils.getBlockType(b));
				bi.setX(Double.toString(b.getX()));
				bi.setY(Double.toString(b.getY()));
				Map<String, String> blockParams = new HashMap<>();
				Map<String, String> actions = new HashMap<>();
				fillElementParamsAndActions(b, blockParams, actions);
				bi.setParams(blockParams);
				bi.setActions(actions);
				blocks.put(b.getName(), bi);
			}
			ms.setBlocks(blocks);
			List<Connector> connectors = new ArrayList<>();
			for (var c : aoc.getConnectors()) {
				var that = new Connector();
				if (c.getSource() instanceof EmbeddedConnectableReference source && source.isResolved()) {
					that.setFrom(source.getEmbeddedObject().getName() + "." + source.getItemName());
				}
				if (c.getTarget() instanceof EmbeddedConnectableReference target && target.isResolved()) {
					that.setTo(target.getEmbeddedObject().getName() + "." + target.getItemName());
				}
				if (that.isConnectedFrom() && that.isConnectedTo()) {
					connectors.add(that);
				}
			}
			ms.setConnectors(connectors);
			Map<String, ElementInstance> elementInstances = new HashMap<>();
			for (var e : ObjModelUtils.collectElements(aoc, Set.of(OMAbstractModelElement.class), true, Set.of(IReadContainer.class), true)) {
				ElementInstance ei = new ElementInstance();
				ei.setType(e.getObjectTypeName());
				// An element's parent is stored by name only, which createModelStructure later
				// resolves against the names it has created.
				ei.setParent(((AbstractModelElement)e).getParent().getName());
				Map<String, String> elementParams = new HashMap<>();
				Map<String, String> actions = new HashMap<>();
				if (e instanceof ILibraryControlledElement lc) {
					fillElementParamsAndActions(lc.getLibraryController(), elementParams, actions);
				}
				var selection = new AMESelection((AbstractModelElement)e);
				// Fresh instance of the same type, used to skip properties left at their defaults
				OMAbstractModelElement defaultInstance = ObjectModelFactory.newAME(ObjectModelFactory.impl2itfc(e.getClass()));

				// A property is exported only when its show condition holds; a condition that
				// throws skips the property.
				List<PropertyEntry> properties = AnnotationAnalyser.getPropertyEntries((AbstractModelElement)e);
				for (var p : properties) {
					boolean isShowed;
					try {
						isShowed = p.getShowCondition().isShowed(selection);
					} catch (Exception ignored) {
						continue;
					}
					if (!isShowed) {
						continue;
					}
					if (p.getPropertyName() == null || propertiesToSkip.contains(p.getPropertyName())) {
						continue;
					}
					var value = ModelUtilities.getPropertyValue(e, p.getPropertyName());
					if (value == null || value.toString().trim().isBlank()) {
						continue;// no value - no fun
					}
					// Comparison uses equals on the values read from this element and from the
					// fresh default instance.
					if (value.equals(ModelUtilities.getPropertyValue(defaultInstance, p.getPropertyName()))) {
						continue;
					}
					elementParams.put(p.getPropertyName(), value.toString());
				}

				ei.setParams(elementParams);
				ei.setActions(actions);
				elementInstances.put(e.getName(), ei);
			}
			List<ElementConnection> elementConnections = new ArrayList<>();
			// Only statechart elements that are connections are listed, and only when both ends
			// are model elements.
			for (var e : aoc.getStateChartElements()) {
				if (e instanceof IConnection c) {
					var that = new ElementConnection();
					if (c.getSource() instanceof OMAbstractModelElement source) {
						that.setFrom(source.getName());
					}
					if (c.getTarget() instanceof OMAbstractModelElement target) {
						that.setTo(target.getName());
					}
					if (that.getFrom() != null && that.getTo() != null) {
						elementConnections.add(that);
					}
				}
			}
			ms.setElements(elementInstances);
			ms.setElementConnections(elementConnections);
			// The scale is exported as pixels-per-meter text.
			ms.setScale(Utilities.getPixelsPerMeterText(aoc.getScale()));
			ms.setModelName(model.getName());
			res.put(aoc.getName(), ms);
		}
		return AIDTOSerializers.writeJSON(res);
	}

	/**
	 * Parses the JSON description, builds the structure under the given class and logs the
	 * collected messages and exceptions. It returns null on full success, otherwise a brief
	 * summary of the exceptions.
	 */
	public String createModelStructure(
			PythonOMElementWrapper parent,
			String description
	) {
		var ms = AIDTOSerializers.readModelStructure(description);
		List<String> infoMessages = new ArrayList<>();
		List<Exception> exceptions = new ArrayList<>();
		createModelStructure(parent, ms, infoMessages, exceptions);
		InternalPythonAPIUtils.logInfo(infoMessages, getClass().getSimpleName());
		InternalPythonAPIUtils.logExceptions(exceptions, getClass().getSimpleName());
		return exceptions.isEmpty() ? null : InternalPythonAPIUtils.formatExceptionsBriefly(exceptions, "Model creation");
	}

	/**
	 * Throws at once when blocks are unsupported. Otherwise it collects errors per element and
	 * continues, and returns every created element by its requested name, including elements whose
	 * later phases failed.
	 */
	Map<String, OMAbstractModelElement> createModelStructure(
			PythonOMElementWrapper parent,
			ModelStructure ms,
			List<String> infoMessages,
			List<Exception> exceptions
			) {
		if (!wrapper.SUPPORT_BLOCKS) {
			throw new UnsupportedOperationException("Current configuration doesn't allow to create flowchart blocks, so the model structure can't be created.");
		}
		Objects.requireNonNull(infoMessages);
		Objects.requireNonNull(exceptions);

		OMActiveObjectClass object = (OMActiveObjectClass) wrapper.unwrapElementWithRefresh(parent);
		Map<String, OMAbstractModelElement> preCreatedElements = new HashMap<>();
		Map<String, OMEmbeddedObject> createdBlocks = new HashMap<>();
		UtilitiesStream.streamOfElements(ms.getBlocks().entrySet(), ms.getElements().entrySet())
				.forEach(e -> {
					try {
						var name = e.getKey();
						var block = e.getValue();
						var actualParent = (OMAbstractModelElement) object;
						// An element's parent name is looked up among the elements created so far
						// in this pass; an unknown name or a non-container leaves the element
						// directly in the class.
						if (block instanceof ElementInstance ei && ei.getParent() != null) {
							var parentElement = preCreatedElements.get(ei.getParent().trim());
							if (parentElement instanceof IContainer) {
								actualParent = parentElement;
							}
						}
						final OMAbstractModelElement elementParent = actualParent;
						// The requested name is passed as the key hint so a parent error names the
						// element as the description calls it.
						OMAbstractModelElement toAdd = ExceptionUtil.uncheck(
								() -> createElement(object, elementParent, block.getType(), name));
						preCreatedElements.put(name, toAdd);
						if (toAdd instanceof OMEmbeddedObject eo) {
							createdBlocks.put(name, eo);
						}
					} catch (Exception ex) {
						// keep going so that the other elements still get created
						exceptions.add(ex);
					}
				});
		// names, coordinates and parameter values are applied once all elements exist
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> {
			UtilitiesStream.streamOfElements(ms.getBlocks().entrySet(), ms.getElements().entrySet())
					.forEach(e -> {
						var blockName = e.getKey();
						try {
							var description = e.getValue();
							var source = Objects.requireNonNull(preCreatedElements.get(blockName),
									() -> "Element '%s' not found".formatted(blockName));
							// Created elements keep default names until this point, when they are
							// renamed to their keys.
							source.setName(blockName);
							// Children of a services element are shifted by the described
							// coordinates, because their own positions are kept relative to that
							// offset.
							if (source instanceof OMServices services) {
								for (var child : services.getChildren()) {
									child.setX(child.getX() + Double.parseDouble(description.getX()));
									child.setY(child.getY() + Double.parseDouble(description.getY()));
								}
							}
							if (source instanceof OMAbstractGraphicalElement ege) {
								ege.setX(Double.parseDouble(description.getX()));
								ege.setY(Double.parseDouble(description.getY()));
							}
							// Only element entries carry extra points, so only they get a point
							// list rebuilt.
							if (source instanceof IPolylineModel3D sourcePolyline && description instanceof ElementInstance el) {
								processExtraPoints(sourcePolyline, el);
							}
						} catch (Exception ex) {
							// Any failure in this pass, including a missing element or an
							// unparsable number, is reported as a coordinate problem for that
							// name.
							exceptions.add(new Exception("Couldn't parse coordinates of '%s'".formatted(blockName), ex));
						}
					});
			for (var e : ms.getBlocks().entrySet()) {
				// The try covers a whole block, so the first bad value ends that block's remaining
				// parameters. A block that failed to create is missing from createdBlocks and
				// fails here as well.
				try {
					var description = e.getValue();
					String blockName = e.getKey();
					Map<String, String> params = description.getParams();
					Map<String, String> actions = description.getActions();
					OMEmbeddedObject block = createdBlocks.get(blockName);
					for (var p : block.getParamValues()) {
						var parameter = p.getParameter();
						if (parameter == null) {
							continue;
						}
						Map<String, String> map = parameter.getModificator() == ModificatorEnum.ACTION
								? actions
								: params;
						// Looks up the parameter's name with its first letter upper-cased, so
						// "delayTime" is read from key "DelayTime".
						var value = map.get(StringUtilities.toUpperCaseFirstLetter(parameter.getName()));
						if (value == null) {
							continue;
						}
						if (value == null) {
							continue;
						}
						// Only one kind is renamed per value: a value containing both names has
						// only "PolygonNode" replaced.
						if (value.contains("PolygonNode")) {
							value = value.replace("PolygonNode", "PolygonalNode");
						} else if (value.contains("RectangleNode")) {
							value = value.replace("RectangleNode", "RectangularNode");
						}
						var dv = parameter.getDefaultValue();
						// "self." is kept only where the parameter's default value starts with it
						if (ModelUtilities.isEmpty(dv) || !dv.getCode().trim().startsWith("self.")) {
							value = value.replace("self.", "");
						} else if (!value.trim().startsWith("self.")) {
							// For example, with default "self.queue", the value "queue" becomes
							// "self.queue"; with default "10", the value "self.x" becomes "x". The
							// replace removes every "self." in the value.
							value = "self." + value.trim();
						}

						ICodeValue valueToSet;
						// values of the form "/UNIT/code" carry a unit
						if (value.startsWith("/")) {
							// For example "/METER/5" gives unit name "METER" and code "5". A value
							// without a second slash makes substring throw, and an unknown unit
							// name makes requireNonNull throw; both are collected for that block.
							String unitEnumName = value.substring(1, value.indexOf('/', 1));
							IUnitEnum unitEnumValue = Objects.requireNonNull(unitsByName.get(unitEnumName));
							String v = value.substring(value.indexOf('/', 1) + 1);
							valueToSet = new CodeUnitValue(v, unitEnumValue);
						} else {
							valueToSet = new CodeValue(value);
						}
						p.setValue(valueToSet);
					}
				} catch (Exception ex) {
					exceptions.add(ex);
				}
			}
		});

		// Connectors run after the UI-thread pass, since connectBlocks and the creation of any
		// converter block do their own UI-thread dispatch. A name missing from createdBlocks
		// yields null and the failure is collected.
		for (var c : ms.getConnectors()) {
			try {
				connectBlocks(
						createdBlocks.get(c.getFromBlock()),
						c.getFromPort(),
						createdBlocks.get(c.getToBlock()),
						c.getToPort()
				);
			} catch (Exception e) {
				exceptions.add(e);
			}
		}
		return preCreatedElements;
	}

	/**
	 * Also returns true for an empty list; a coordinate that is not a number throws
	 * NumberFormatException.
	 */
	private static boolean allZeroPoints(List<XY> points) {
		return points.stream().allMatch(p -> PointGeometry.isZero(Double.parseDouble(p.getX()))
				&& PointGeometry.isZero(Double.parseDouble(p.getY())));
	}

	/**
	 * Builds a new point list relative to the element, with each point stored three times and
	 * starting with the origin. Extra points come in absolute coordinates. For example, an element
	 * at (100,50) with points (200,50) and (200,150) gets (0,0), (100,0) and (100,100). Without
	 * usable points, a wall gets a 1-unit default and anything else 100 units along x.
	 */
	private static <T extends IPolylineModel3D> void processExtraPoints(T sourcePolyline, ElementInstance el) {
		var source = (OMAbstractGraphicalElement)sourcePolyline;
		var points = el.getExtraPoints();
		GPointList3D newPoints = new GPointList3D();
		add3Times(newPoints, 0, 0);
		if (points != null && !points.isEmpty() && !allZeroPoints(points)) {
			double[][] arr = points.stream()
					.map(x -> new double[]{Double.parseDouble(x.getX()), Double.parseDouble(x.getY())})
					.toArray(double[][]::new);
			int lastIndex = arr.length - 1;
			// a conveyor drawn right to left is reversed so that it starts at its last point
			if (source instanceof OMConveyor && arr[lastIndex][0] < source.getX()) {
				// For example, a conveyor at (300,0) with points (200,0) and (100,0) moves to
				// (100,0) and gets the points (200,0) and (300,0), which become relative (100,0)
				// and (200,0).
				double[][] revPoints = new double[arr.length][2];
				revPoints[lastIndex][0] = source.getX();
				revPoints[lastIndex][1] = source.getY();
				source.setX(arr[lastIndex][0]);
				source.setY(arr[lastIndex][1]);
				for (int i = 0; i < lastIndex; i++) {
					revPoints[i] = arr[lastIndex - 1 - i];
				}
				arr = revPoints;
			}
			double x0 = source.getX();
			double y0 = source.getY();
			for (double[] point : arr) {
				add3Times(newPoints, point[0] - x0, point[1] - y0);
			}
		} else if (sourcePolyline instanceof OMWall) {
			add3Times(newPoints, 1., 0.);
		} else {
			add3Times(newPoints, 100., 0.);
		}
		sourcePolyline.setPointList((OMPointList) newPoints);
	}

	/**
	 * Each point is stored as three identical entries, the form the point lists built here use.
	 */
	private static void add3Times(GPointList3D newPoints, double dx, double dy) {
		newPoints.addPoint(dx, dy);
		newPoints.addPoint(dx, dy);
		newPoints.addPoint(dx, dy);
	}

	/**
	 * Finds the 3D object by picture name among the bundled 3D object descriptors and drops a copy
	 * under the parent.
	 */
	OMAbstractModelElement createStandard3DObject(String name, OMAbstractModelElement parent) {
		return createStandardResourceObject(name, parent, "/resources/3dobjects.xml");
	}

	/**
	 * Same as createStandard3DObject, over the bundled picture descriptors.
	 */
	OMAbstractModelElement createStandardPictureObject(String name, OMAbstractModelElement parent) {
		return createStandardResourceObject(name, parent, "/resources/pictures.xml");
	}

	/**
	 * Scans the descriptors for an exact picture name. For the first match whose picture container
	 * has animation-layer elements, it clones the first such element, parents the clone to the
	 * parent and drops it into the parent's container, with the original mapped to the clone. The
	 * drop runs on the UI thread. It returns null when no descriptor qualifies.
	 */
	private OMAbstractModelElement createStandardResourceObject(String name, OMAbstractModelElement parent, String resourcePath) {
		List<GraphicsItemDescriptor> itemDescriptors =
				ParsePicturesUtils.getItemDescriptors(resourcePath, MireMexGraphicalEditorPlugin.getDefault());
		BasicOMSerializerImpl serializer = new BasicOMSerializerImpl();
		for (var item : itemDescriptors) {
			String pictureName = item.getPictureName();
			if (!name.equals(pictureName)) {
				continue;
			}
			Image itemImage = item.getPictureImage();
			var pictureItem = new PictureItem(pictureName, itemImage, UIUtils.readPictureAOC(serializer, item), "/resources/pictures.xml");
			pictureItem.getContainer().setParent(item.getModel());
			var iterator = ObjModelUtils.getAnimationLayerElements(pictureItem.getContainer()).iterator();
			if (iterator.hasNext()) {
				var o = iterator.next();
				var destContainer = ModelUtilities.getContainer(parent);
				var newO = (OMAbstractAnimationLayerElement) CloneSupport.clone(o);
				newO.setParent(parent);
				Map<OMAbstractModelElement, OMAbstractModelElement> elementsMap = new HashMap<>();
				elementsMap.put(o, newO);
				DropCommand cmd = new DropCommand(destContainer, List.of((AbstractModelElement) newO), null, true, (Map) elementsMap);
				PlatformUI.getWorkbench().getDisplay().syncExec(() -> MiremexWorkspace.getCommandStack().execute(cmd));
				return newO;
			}
		}
		return null;
	}

	// rethrows a checked exception from code that cannot declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original Throwable is thrown as it is; the
		// RuntimeException return type only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}

}
