/*
 * Builds a polyline markup element, such as a path, wall, road, conveyor or connection, point by
 * point from mouse and keyboard input. The first press (or startFrom) runs beginCreation, which
 * creates the model element, wraps it in an editable, starts a property-change command and sets up
 * an operation and a feedback figure. Mouse moves preview the next point, or a curve tangent while
 * the button is held past a zoom-scaled tolerance, and mouse-ups add points. Double-click, Enter
 * or connecting a connection's target calls finish, which validates the result and runs a
 * CreateCommand carrying merge, split or storage-link extra commands. The right button goes to the
 * panning tool when context menu mode is on.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.convert.ConvertGISSpaceToContinuousAction;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.commands.SplitPathCommand;
import com.miremex.graphicaleditor.edit.PathEditor;
import com.miremex.graphicaleditor.edit.RoadEditor;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePathway;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;
import com.miremex.graphicaleditor.editable.markup.ped.EditableWall;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.operations.PathCreateOperation;
import com.miremex.graphicaleditor.operations.PathwayCreateOperation;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.MergePathCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.PointListUtils;
import com.miremex.ui.PathPositions;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

/**
 * 
 * Turns the mouse into a cross-hair that when pressed creates a path.<br>
 * Each click adds a point, dragging sets a curve tangent, double-click or Enter finishes the path.
 * When context menu mode is enabled, the right mouse button is used by the panning tool.
 * 
 */
public class PathCreationTool extends AbstractCreationTool
{
	/* cache */
	private Class<? extends AbstractModelElement> elementClass;
	/**
	 * Model element under construction. beginCreation creates it through elementFactory if one is
	 * set, otherwise through ElementCreator; finish copies setup properties and elevation into it.
	 */
	protected AbstractModelElement element;
	/**
	 * Element given to startFrom. finish copies its line, shape and elevation properties into the
	 * new element, beginCreation snaps the start point onto it when it is connectable, and a
	 * RoadJunction becomes the parent of a lane connector.
	 */
	protected AbstractModelElement setupElement;
	/**
	 * Stays null until creation begins; mouseDown, mouseMove and mouseUp use a null check to tell
	 * whether a path is already in progress.
	 */
	protected IEditable editable;
	/**
	 * Lives on the "Feedback Layer" from createFeedback until deactivate removes it.
	 */
	protected IFeedback feedback;

	/**
	 * Endpoint handles, created only for Connection editables: index 0 is the source end and index
	 * 1 the target end.
	 */
	protected ConnectionHandle sourceHandle;
	protected ConnectionHandle targetHandle;

	/* tool utils */
	protected PropertyChangeCommand command;
	/**
	 * Receives the start location, current location and tangent point; its mouse-up counter
	 * decides whether dragging a tangent is allowed.
	 */
	protected PathCreateOperation operation;
	/**
	 * Current cursor position in model coordinates after translation and snapping, reused across
	 * events instead of being reallocated.
	 */
	protected PrecisionPoint location = new PrecisionPoint();
	/**
	 * Mirror of the cursor about pressLocation, used as the curve tangent while dragging.
	 */
	protected PrecisionPoint tangentLocation = new PrecisionPoint();
	/**
	 * First point of the path, snapped in beginCreation and handed to the operation.
	 */
	protected PrecisionPoint startLocation = new PrecisionPoint();
	/**
	 * Last point accepted by mouseUp; a release within 2 units of it adds no point, and keyDown
	 * moves it far away so the next release always adds one.
	 */
	protected PrecisionPoint lastAddedPoint = new PrecisionPoint();

	/* create path with element factory if needed */
	private ElementFactory elementFactory;

	/* drag */
	private boolean pressed = false;
	/**
	 * Bit set of FLAG_MOVED and FLAG_DRAGGED, cleared on each mouse-up.
	 */
	private int dragFlags = 0;
	private static final int FLAG_MOVED = 1;
	private static final int FLAG_DRAGGED = 1 << 1;

	/* panning tool */
	private DraggingTangentFigure tangentFigure;
	/**
	 * Location of the last left-button press, the pivot around which the tangent is mirrored.
	 */
	private PrecisionPoint pressLocation;
	private PanningTool panningTool;

	/** constructor */
	public PathCreationTool(Class<? extends AbstractModelElement> elementClass)
	{
		this.elementClass = elementClass;
		// The panning tool gets a reference back to this tool; it only acts when CONTEXT_MENU_TYPE
		// is set.
		this.panningTool = new PanningTool(this);
	}

	@Override
	public void activate(ToolManager manager)
	{
		super.activate(manager);
		// Global key bindings stay off while this tool is active and are turned back on in
		// deactivate.
		ActionUtilities.setKeyBindigsEnabled(false);

		// Must exist before any mouseMove, which calls setPoints on it unconditionally; deactivate
		// removes it and sets it to null.
		tangentFigure = new DraggingTangentFigure();
		getViewer().getFeedbackLayer().add(tangentFigure);
	}

	/**
	 * Starts creation from code at a given point, with fromElement as setup element. skipSnap
	 * leaves the start point off the grid for the first snap, and firstMouseUp makes the next
	 * mouse-up count as a release without adding a point.
	 */
	public void startFrom(Point p, AbstractModelElement fromElement)
	{
		this.setupElement = fromElement;
		// Set beginning location
		location.x = p.x;
		location.y = p.y;
		startLocation.x = p.x;
		startLocation.y = p.y;
		skipSnap = true;
		firstMouseUp = true;
		beginCreation();
		getViewer().getLayer("Feedback Layer").repaint();
	}

	@Override
	public void deactivate()
	{
		ActionUtilities.setKeyBindigsEnabled(true);
		// The handles are removed only inside this branch, so they leave the layer only when a
		// feedback figure exists.
		if (feedback != null)
		{
			getViewer().getLayer("Feedback Layer").remove(feedback);
			feedback = null;

			if (sourceHandle != null)
				getViewer().getLayer("Feedback Layer").remove(sourceHandle);

			if (targetHandle != null)
				getViewer().getLayer("Feedback Layer").remove(targetHandle);
		}

		if (tangentFigure != null)
		{
			getViewer().getFeedbackLayer().remove(tangentFigure);
			tangentFigure = null;
		}

		super.deactivate();
	}

	@Override
	public boolean mouseDown(MouseEvent e)
	{
		// With context menu mode on, a right press only records where panning may start; otherwise
		// the event falls through to the superclass.
		if (e.button == 3)
		{
			if (CONTEXT_MENU_TYPE)
				panningTool.rememberPanStart(e);
		}
		else if (isActivated())
		{
			pressed = true;
			location.setLocation(e.x, e.y);
			translateEventToModel(location);
			snap(location);
			// Copied, because location is mutated by later events while the press point must stay
			// fixed.
			pressLocation = new PrecisionPoint(location);
			// Only the first press creates the element; later presses just move the pivot for a
			// new tangent.
			if (editable == null)
			{
				startLocation.setLocation(location);
				beginCreation();
			}
			getViewer().getLayer("Feedback Layer").repaint();
			return true;
		}

		return super.mouseDown(e);
	}

	// first mouse up must not add point in most cases
	private boolean firstMouseUp = false;

	/**
	 * Snaps location to the grid/guides.<br>
	 * @see #skipSnap
	 * @param location
	 */
	protected void snap(PrecisionPoint location)
	{
		// skipSnap is consumed once, so only the first snap after startFrom bypasses the grid and
		// guides.
		if (skipSnap)
		{
			// snap to element point at first mouse down
			skipSnap = false;
		}
		else
		{
			getViewer().getSnapManager().snap(location);
		}
		// Walls snap to the collected walls as well, even when grid snapping was skipped.
		if (editable instanceof EditableWall)
			((EditableWall) editable).snap(location);
	}

	@Override
	public boolean mouseMove(MouseEvent e)
	{
		// begin panning if drag distance exceeded
		if (CONTEXT_MENU_TYPE && panningTool.beginPanIfDragged(e))
			return true;

		// Events are handled only after creation has begun; before that, moves go to the
		// superclass alone.
		if (isActivated() && editable != null)
		{
			location.setLocation(e.x, e.y);
			translateEventToModel(location);
			snap(location);

			/*
			 * dragging allowed if there are some points created
			 * or tool was used to place Pathways, which always has pressed and tangent points
			 */
			boolean draggingAllowed = operation.getMouseUpsCount() > 0
					|| editable instanceof EditablePathway
					|| editable instanceof EditableQueueSerpentine;

			// Tangent dragging needs the button held, plus either a point already released or a
			// pathway or queue serpentine operation.
			if (pressed && draggingAllowed)
			{
				dragFlags |= FLAG_MOVED;

				// check if was dragged
				double dragTolerance = 35 / getViewer().getZoomManager().getZoom();
				// Tolerance is 35 screen pixels converted to model units: at zoom 2 it is 17.5.
				// Once exceeded, FLAG_DRAGGED stays set until mouse-up, even if the cursor comes
				// back closer.
				if (pressLocation.getDistance(location) > dragTolerance)
				{
					dragFlags |= FLAG_DRAGGED;
				}
				// move tangent point
				tangentLocation.setLocation(pressLocation);
				tangentLocation.translate(pressLocation.getDifference(location));
				// Below the tolerance the operation is left untouched, so a small jitter during a
				// click does not bend the curve.
				if ((dragFlags & FLAG_DRAGGED) != 0)
				{
					// set dragging mode...
					operation.setDragging(true);
					operation.setTangentPoint(tangentLocation);
					operation.setLocation(pressLocation);
					operation.update();
				}

				// point are scaled
				double zoom = getViewer().getZoomManager().getZoom();
				// The figure works in screen coordinates here. The else branch passes the same
				// point twice, and paintFigure then draws nothing, which hides the tangent guide.
				tangentFigure.setPoints(pressLocation.getScaled(zoom), location.getScaled(zoom));
			}
			else
			{
				// Without a drag, the operation previews a straight segment to the cursor.
				operation.setLocation(location);
				tangentFigure.setPoints(location, location);
				operation.update();
			}

			// Validation is turned on only for Connection editables; an invalid state is shown on
			// the feedback rather than blocking the move.
			if (operation.isValidation())
			{
				((AbstractFeedback) feedback).setOperationIsWrong(!operation.isValid());
			}

			getViewer().getFeedbackLayer().repaint();
		}
		return super.mouseMove(e);
	}

	@Override
	public boolean mouseDoubleClick(MouseEvent e)
	{
		// Drops the last polyline point before committing. Operations that cannot remove points
		// throw UnsupportedOperationException, which is ignored so that commit and finish still
		// run.
		try
		{
			operation.removePolylinePoint();
		}
		catch (UnsupportedOperationException ex)
		{
		}
		operation.commit();
		finish();
		return true;
	}

	@Override
	public boolean mouseUp(MouseEvent e)
	{
		if (isActivated() && editable != null)
		{
			// ignore first mouse up which was already performed
			if (firstMouseUp)
			{
				// The release belonging to the gesture that started creation is counted but adds
				// no point.
				firstMouseUp = false;
				operation.incMouseUps();
				return super.mouseUp(e);
			}

			location.setLocation(e.x, e.y);
			translateEventToModel(location);
			snap(location);

			// Releases within 2 units of the last added point add nothing. For example, last
			// (10,10) and release (11,11) is a distance of about 1.41, so no point is added, but
			// the mouse-up is still counted below.
			if (location.getDistance(lastAddedPoint) > 2)
			{
				// Once a connection's target end is attached, the connection is complete, so the
				// release finishes creation instead of adding a point.
				if (editable instanceof Connection && ((Connection) editable).isTargetConnected())
					// finish if connection becomes fixed
					finish();
				else
				{
					// If no mouse-up had been counted yet, an extra one is counted, so the very
					// first added point lifts the count past zero as well.
					operation.addPolylinePoint();
					lastAddedPoint.setLocation(location);
					// new point added, disable first mouse up notification
					if (operation.getMouseUpsCount() == 0)
						operation.incMouseUps();
				}
			}

			// Every handled release increments the count, which mouseMove reads to allow tangent
			// dragging.
			operation.incMouseUps();
			pressed = false;
			dragFlags = 0;
			operation.setDragging(false);
		}
		return super.mouseUp(e);
	}

	/**
	 * Adds type-specific extra commands to command, which must implement IHasExtraCommand or the
	 * cast fails. finish passes null for fromElement.
	 */
	protected void createAdditionalCommands(AbstractCommand command, AbstractModelElement fromElement)
	{
		IHasExtraCommand extraCommand = (IHasExtraCommand) command;
		AbstractContainerElement container = getViewer().getContainerElement();

		if (editable instanceof EditablePath)
		{
			addPathExtraCommands(command, fromElement, (EditablePath) editable);
		}

		if (editable instanceof EditableRoad)
		{
			RoadEditor.createAdditionalCommands(extraCommand, container, (EditableRoad) editable);
		}

		if (editable instanceof EditableConveyor)
		{
			PathEditor.createAdditionalCommands(extraCommand, container, (EditableConveyor) editable);
		}
	}

	/**
	 * Adds editiable path additional commands such as connecting storage,
	 * splitting or merging paths.
	 * @param command
	 * @param fromElement
	 * @param editable
	 */
	private <T extends AbstractMarkup & IPolylineModel & IConnection & ISegmentModel & IControlPoints > void addPathExtraCommands(
			AbstractCommand command,
			AbstractModelElement fromElement,
			EditablePath editable
			)
	{
		IHasExtraCommand extraCommand = (IHasExtraCommand) command;
		CreateCommand createCommand = null;
		if (command instanceof CreateCommand)
			createCommand = (CreateCommand) command;
		AbstractContainerElement container = getViewer().getContainerElement();
		PrecisionPoint locatablePoint = new PrecisionPoint();

		// Source end attached to an existing path: merge or split it.
		if (editable.getSource() instanceof Path)
		{
			Path path = (Path) editable.getSource();
			boolean canMerge = editable.getOrigin().isBidirectional() && path.isBidirectional();
			// Three values per vertex, so a list of size 12 has vertices 0 to 3 and last is 3.
			int last = (int) (path.getPointList().size() / 3) - 1;
			locatablePoint.setLocation(editable.getSourcePoint());
			int inPoint = PathPositions.getVertexIndex(path, locatablePoint);
			// Merging needs both paths bidirectional and the end to land on the first or last
			// vertex of the other path; any other attachment splits that path.
			if (canMerge && (inPoint == 0 || inPoint == last))
			{
				// A CreateMergeCommand reads the new path from the create command when its initial
				// values are set; otherwise the editable's origin is merged directly. The third
				// argument is true for the source end, and the fourth is true when the hit vertex
				// is the last one.
				if (command instanceof CreateCommand)
				{
					if (inPoint == 0)
						extraCommand.addExtraCommand(new CreateMergeCommand<>(createCommand, path, true, false));
					else if (inPoint == last)
						extraCommand.addExtraCommand(new CreateMergeCommand<>(createCommand, path, true, true));
				}
				else
				{
					if (inPoint == 0)
						extraCommand.addExtraCommand(new MergePathCommand(editable.getOrigin(), path, true, false));
					else if (inPoint == last)
						extraCommand.addExtraCommand(new MergePathCommand(editable.getOrigin(), path, true, true));
				}
			}
			else
			{
				// Split index 0 refers to the source end; the target end below uses 1.
				extraCommand.addExtraCommand(new SplitPathCommand<>(container, editable, 0, createCommand));
			}
		}

		if (editable.getTarget() instanceof Path)
		{
			Path path = (Path) editable.getTarget();
			boolean canMerge = editable.getOrigin().isBidirectional() && path.isBidirectional();
			int last = (int) (path.getPointList().size() / 3) - 1;
			locatablePoint.setLocation(editable.getTargetPoint());
			int inPoint = PathPositions.getVertexIndex(path, locatablePoint);
			if (canMerge && (inPoint == 0 || inPoint == last))
			{
				if (command instanceof CreateCommand)
				{
					if (inPoint == 0)
						extraCommand.addExtraCommand(new CreateMergeCommand<>(createCommand, path, false, false));
					else if (inPoint == last)
						extraCommand.addExtraCommand(new CreateMergeCommand<>(createCommand, path, false, true));
				}
				else
				{
					if (inPoint == 0)
						extraCommand.addExtraCommand(new MergePathCommand(editable.getOrigin(), path, false, false));
					else if (inPoint == last)
						extraCommand.addExtraCommand(new MergePathCommand(editable.getOrigin(), path, false, true));
				}
			}
			else
			{
				extraCommand.addExtraCommand(new SplitPathCommand<>(container, editable, 1, createCommand));
			}
		}

		// Storage linking applies only to elements of exactly the Path class, not subclasses, and
		// only to storages on the container's current level.
		if (element.getClass().equals(Path.class) && container instanceof ActiveObjectClass)
		{
			List<Storage> locations = (List<Storage>) (List) ObjModelUtils.findElements(
					((ActiveObjectClass) container).getCurrentLevel(), Storage.class);
			for (final Storage storage : locations)
			{
				// A storage accepts a target only when it has none, and a source only when it is
				// of type twoAisles with no source yet.
				boolean canConnectTarget = storage.getTarget() == null;
				boolean canConnectSource = storage.getType() == StorageTypeEnum.twoAisles && storage.getSource() == null;
				// The boolean passed to isAdjacent selects which side of the storage is tested,
				// matching target (true) or source (false).
				if (canConnectTarget && PointListUtils.isAdjacent(editable.getModel(), storage, true))
					extraCommand.addExtraCommand(new PropertyCommand(
							container,
							storage,
							"Connection Target",
							null)
					{
						@Override
						public void execute()
						{
							// Resolved at execution time: the instance made by the create command,
							// or else fromElement.
							if (command instanceof CreateCommand)
								setValue(((CreateCommand) command).getCreatedInstance());
							else
								setValue(fromElement);
						}
							});
				if (canConnectSource && PointListUtils.isAdjacent(editable.getModel(), storage, false))
					extraCommand.addExtraCommand(new PropertyCommand(
							container,
							storage,
							"Connection Source",
							null)
					{
						@Override
						public void execute()
						{
							if (command instanceof CreateCommand)
								setValue(((CreateCommand) command).getCreatedInstance());
							else
								setValue(fromElement);
						}
							});
			}
		}
	}

	/**
	 * Applies setup properties, stops recording changes, then either executes a CreateCommand
	 * built on the recorded changes or abandons creation. Either way it restores the default tool.
	 */
	protected void finish()
	{
		if (setupElement != null)
			copyLineProperties(setupElement, element);

		// connection with only a target: take the elevation of the target
		if (element instanceof IConnection && ((IConnection) element).getSource() == null &&
				((IConnection) element).getTarget() != null)
		{
			// A connection attached only at its target takes the target's elevation, which
			// overrides any elevation copied from the setup element.
			copyElevation((AbstractModelElement) ((IConnection) element).getTarget(), element);
		}

		// Recording stops before the CreateCommand is built, so the commands it collected are
		// final.
		command.stopListen();
		command.setElement(null);

		if (isValid())
		{
			CreateCommand command = new CreateCommand(getViewer().getContainerElement(), editable.getModel(), this.command);
			if (elementFactory != null)
				command.setElementFactory(elementFactory);
			createAdditionalCommands(command, null);
			// Computed before execution so the container's scale can be adjusted after the element
			// exists.
			ConvertGISSpaceToContinuousAction.MarkupType type = ScaleProcessor.getRequiredScaleType(getViewer().getContainerElement(), element);
			command.executeInStack(GraphicalEditorMessages.createPrefix + element.getObjectTypeName());
			getViewer().setCursor(MireMexCursors.GE_NORMAL);
			getToolManager().setDefaultTool();
			getViewer().setSelectionToElement(command.getCreatedInstance(), true);
			getViewer().repaint(false);
			// Scale is changed only when a type was returned and the container is an
			// ActiveObjectClass.
			if (type != null && getViewer().getContainerElement() instanceof ActiveObjectClass)
			{
				ScaleProcessor.changeAOCScaleIfNeeded(
						(ActiveObjectClass) getViewer().getContainerElement(),
						type);
			}
		}
		else
		{
			// An invalid path creates nothing: no command is executed and the selection is
			// cleared.
			getViewer().setSelectionEmpty(true);
			getToolManager().setDefaultTool();
		}
	}

	/**
	 * Copies line appearance and shape properties of the source element to the created element.
	 * @param from
	 * @param to
	 */
	private void copyLineProperties(AbstractModelElement from, AbstractModelElement to)
	{
		// Copies line color and material, draw mode, elevation, and type-specific sizes. Each
		// group applies only when both elements share the needed type.
		if (to instanceof ILineMaterialEnabled && from instanceof ILineMaterialEnabled)
		{
			ILineMaterialEnabled target = (ILineMaterialEnabled) to;
			ILineMaterialEnabled source = (ILineMaterialEnabled) from;
			// a conveyor keeps its own line material unless copied from another conveyor
			if (!(target instanceof Conveyor && !(from instanceof Conveyor)))
			{
				target.setLineColor(source.getLineColor());
				target.setLineMaterial(source.getLineMaterial());
			}
		}

		if (to instanceof AbstractAnimationLayerElement && from instanceof AbstractAnimationLayerElement)
		{
			((AbstractAnimationLayerElement) to)
					.setDrawMode(((AbstractAnimationLayerElement) from).getDrawMode());
		}

		copyElevation(from, to);

		if (to instanceof Path && from instanceof Path)
		{
			Path sourcePath = (Path) from;
			Path targetPath = (Path) to;
			targetPath.setPathType(sourcePath.getPathType());
			targetPath.setLineWidth(sourcePath.getLineWidth());
			targetPath.setWidth(sourcePath.getWidth());
			targetPath.setBidirectional(sourcePath.isBidirectional());
		}

		// Any AbstractWall can pass its height and line width to a Wall.
		if (to instanceof Wall && from instanceof AbstractWall)
		{
			AbstractWall sourceWall = (AbstractWall) from;
			Wall targetWall = (Wall) to;
			targetWall.setZHeight(sourceWall.getZHeight());
			targetWall.setLineWidth(sourceWall.getLineWidth());
		}

		if (to instanceof Conveyor && from instanceof Conveyor)
		{
			Conveyor sourceConveyor = (Conveyor) from;
			((Conveyor) to).setWidth(sourceConveyor.getWidth());
		}
	}

	/**
	 * Copies z coordinate; offset elements are taken from their parent.
	 * @param from
	 * @param to
	 */
	private void copyElevation(AbstractModelElement from, AbstractModelElement to)
	{
		// Offset elements have no elevation of their own, so the parent's z is used.
		if (from instanceof IOffset)
			from = from.getParent();
		if (to instanceof IXYZ && from instanceof IXYZ)
			((IXYZ) to).setZ(((IXYZ) from).getZ());
	}

	/**
	 * Path is degenerate when the point list has exactly six entries and entries 0 and 3 are
	 * equal; other sizes are not checked. The operation's own result counts only when validation
	 * is enabled.
	 */
	protected boolean isValid()
	{
		boolean degenerate = false;
		PointList points = ((IPointable) editable).getPoints();
		if (points.size() == 6)
			degenerate = points.getPoint(0).equals(points.getPoint(3));
		boolean operationValid = !operation.isValidation() || operation.isValid();
		return !degenerate && operationValid;
	}

	/**
	 * Order matters: the editable needs the element, the command listens on the editable's model,
	 * the operation needs the snapped startLocation, and the feedback needs the operation's class.
	 */
	private void beginCreation()
	{
		getViewer().setCursor(MireMexCursors.GE_CROSS);
		getViewer().setSelectionEmpty(false);
		AbstractContainerElement container = getViewer().getContainerElement();
		if (elementFactory != null)
			element = elementFactory.create(elementClass, container);
		else
			element = ElementCreator.createElement(elementClass, container);

		createEditable();
		// initial placeholder points
		if (editable instanceof IPointable)
		{
			((IPointable) editable)
					.setPoints(new PointList3D(new double[] { 0.0, 0.0, 15.0, 0.0, 40.0, 0.0, 50.0, 0.0, 60.0, 0.0, 70.0, 0.0 }));
		}

		// Property changes on the model are recorded from here until finish calls stopListen.
		command = new PropertyChangeCommand(container, editable.getModel());
		command.startListen();

		// Consumes a pending skipSnap, so after startFrom the start point keeps its given
		// position.
		snap(startLocation);
		// A connectable setup element pulls the start point onto its outline, with segment index 0
		// passed to the editable.
		if (setupElement instanceof IConnectable && editable instanceof EditableConnectableSegments)
		{
			PrecisionPoint point = ((EditableConnectableSegments) editable)
					.snapPointOnElement(startLocation, 0, (IConnectable) setupElement);
			startLocation.setLocation(point);
		}

		createOperation();
		operation.update();
		createFeedback();
		// A fresh object, so later updates to lastAddedPoint do not move startLocation.
		lastAddedPoint = new PrecisionPoint(startLocation);
	}

	protected void createOperation()
	{
		// Pathways and queue serpentines use their own operation, which mouseMove also lets drag
		// before any release.
		if (!(editable instanceof EditablePathway) && !(editable instanceof EditableQueueSerpentine))
			operation = new PathCreateOperation(editable);
		else
			operation = new PathwayCreateOperation(editable);
		// Only connections are validated; finish and mouseMove skip isValid checks otherwise.
		operation.setValidation(editable instanceof Connection);
		operation.setStartLocation(startLocation);
		operation.setLocation(location);
	}

	protected void createFeedback()
	{
		// Inserted at index 0 so it is drawn beneath the layer's other figures.
		feedback = FeedbackFactory.createFeedback(editable);
		getViewer().getLayer("Feedback Layer").add(feedback, 0);
		((AbstractFeedback) feedback).setScale(getViewer().getZoomManager().getZoom());
		feedback.setOperation(operation.getClass(), false);
		getViewer().getLayer("Feedback Layer").repaint();
	}

	protected void createEditable()
	{
		this.editable = EditableFactory.createEditable(element);
		// Originable editables get the container as parent of their origin, so later code can
		// reach its level.
		if (this.editable instanceof IOriginable)
			((IOriginable) this.editable).getOrigin().setParent(getViewer().getContainerElement());

		if (this.editable instanceof EditableWall)
		{
			EditableWall wallEditable = (EditableWall) this.editable;
			// Collects all walls on the origin's level, which EditableWall.snap uses.
			wallEditable.setWalls(ObjModelUtils.collectElements(wallEditable.getOrigin().getLevel(), AbstractWall.class, Level.class));
		}

		if (this.editable instanceof EditableLaneConnector && setupElement instanceof RoadJunction)
			this.editable.getModel().setParent(setupElement);

		// Handles are scaled to the current zoom now; zoomChanged keeps them in step afterwards.
		if (this.editable instanceof Connection)
		{
			double zoom = getViewer().getZoomManager().getZoom();
			sourceHandle = new ConnectionHandle((Connection) this.editable, 0);
			sourceHandle.setScale(zoom);
			getViewer().getLayer("Feedback Layer").add(sourceHandle);
			targetHandle = new ConnectionHandle((Connection) this.editable, 1);
			targetHandle.setScale(zoom);
			getViewer().getLayer("Feedback Layer").add(targetHandle);
		}
	}

	/**
	 * Set by startFrom and cleared by the first snap.
	 */
	private boolean skipSnap = false;

	@Override
	public Cursor getCursor()
	{
		return MireMexCursors.GE_CROSS;
	}

	@Override
	public void setElementFactory(ElementFactory factory)
	{
		elementFactory = factory;
	}

	@Override
	public boolean zoomChanged(double zoom)
	{
		// feedback
		if (feedback != null)
		{
			((AbstractFeedback) feedback).setScale(zoom);
			getViewer().getLayer("Feedback Layer").repaint();
		}

		// handles
		if (sourceHandle != null)
			sourceHandle.setScale(zoom);
		if (targetHandle != null)
			targetHandle.setScale(zoom);

		return super.zoomChanged(zoom);
	}

	@Override
	public boolean keyDown(KeyEvent e)
	{
		if (e.character == SWT.ESC)
		{
			getToolManager().setDefaultTool();
			return true;
		}
		// Delete, Backspace, or Ctrl with key code 0x7A remove the last point, but only once an
		// operation exists.
		if (operation != null && (e.character == SWT.DEL || e.character == SWT.BS ||
				e.keyCode == 0x7A && (e.stateMask & CTRL) != 0))
		{
			operation.removePolylinePoint();
			operation.update();

			// Moving the last point far away ensures the next release always passes the 2-unit
			// distance check and adds a point.
			lastAddedPoint.setLocation(Integer.MAX_VALUE, Integer.MAX_VALUE);
			getViewer().getLayer("Feedback Layer").repaint();
		}

		// press Enter to finish creation
		if (e.character == SWT.CR && operation != null)
			finish();

		return super.keyDown(e);
	}

	/**
	 * Losing focus neither cancels nor finishes the path in progress.
	 */
	@Override
	public boolean focusLost(FocusEvent e)
	{
		// does nothing
		return true;
	}

	/**
	 * Merge command whose input path is the instance created by the given create command.
	 */
	class CreateMergeCommand<T extends AbstractGraphicalElement & IPolylineModel & IConnection & ISegmentModel> extends MergePathCommand<T>
	{

		/**
		 * Passes null as the input path; setInitialValues fills it from the create command's
		 * result before the superclass reads it.
		 */
		private CreateCommand createCommand;

		public CreateMergeCommand(CreateCommand createCommand, T remain, boolean remainInPoint, boolean remainAtEnd)
		{
			super(null, remain, remainInPoint, remainAtEnd);
			this.createCommand = createCommand;
		}

		@Override
		protected void setInitialValues()
		{
			this.inPath = (AbstractGraphicalElement) createCommand.getCreatedInstance();
			super.setInitialValues();
		}
	}

	/** helper figure that is shown as curve path tangent point */
	public class DraggingTangentFigure extends Figure
	{
		/**
		 * Guide drawn from the mirrored tangent point to the cursor, with a small circle at each
		 * end.
		 */
		Point startPoint = new Point();
		Point endPoint = new Point();
		Point tangentPoint = new Point();
		private int[] dashPattern = new int[] { 3, 3 };

		/** set curve points */
		public void setPoints(Point start, Point end)
		{
			this.startPoint.setLocation(start);
			this.endPoint.setLocation(end);
			this.tangentPoint.setLocation(start);
			// Tangent is start + (start − end): start (50,50) and end (60,40) give a tangent at
			// (40,60).
			this.tangentPoint.translate(this.startPoint.getDifference(this.endPoint));

			// set bounds
			this.bounds.x = Math.min(this.tangentPoint.x, this.endPoint.x);
			// Bounds span the tangent and end points plus one pixel, then grow by 15 on each side
			// so the 3-pixel circles are not clipped.
			this.bounds.y = Math.min(this.tangentPoint.y, this.endPoint.y);
			this.bounds.width = Math.abs(this.tangentPoint.x - this.endPoint.x) + 1;
			this.bounds.height = Math.abs(this.tangentPoint.y - this.endPoint.y) + 1;
			this.bounds.expand(15, 15);
		}

		@Override
		protected void paintFigure(Graphics graphics)
		{
			// Equal start and end points mean no drag is in progress, so nothing is painted.
			if (startPoint.getDistance(endPoint) > 0)
			{
				graphics.setForegroundColor(ColorConstants.blue);
				graphics.setBackgroundColor(ColorConstants.white);
				graphics.setLineStyle(SWT.LINE_CUSTOM);
				graphics.setLineDash(dashPattern);
				graphics.drawLine(tangentPoint, endPoint);
				Utilities.dropLineStyle(graphics);
				graphics.setLineStyle(SWT.LINE_SOLID);
				int radius = 3;
				int r = radius;
				graphics.fillOval(tangentPoint.x - r, tangentPoint.y - r, 2 * r, 2 * r);
				graphics.drawOval(tangentPoint.x - r, tangentPoint.y - r, 2 * r, 2 * r);
				graphics.fillOval(endPoint.x - r, endPoint.y - r, 2 * r, 2 * r);
				graphics.drawOval(endPoint.x - r, endPoint.y - r, 2 * r, 2 * r);
			}
		}
	}
}
