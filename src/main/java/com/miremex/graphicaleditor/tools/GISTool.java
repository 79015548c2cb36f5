/*
 * Runs in-place editing of one GIS map element: while active, it turns mouse, key, wheel and
 * drag-and-drop events on the editor canvas into map selection, dragging, panning and zooming.
 * Activation clones the map into an EditableGISMap and wraps it in a custom GISMapEditor, then
 * installs listeners, a dim figure and a search panel that deactivate removes again. A mouse press
 * sets a small state machine that the matching release turns into selection changes, and real
 * drags are handed to an embedded DragTool that returns control when it finishes. Wheel and +/-
 * zooms change only the clone, and a 300 ms debounce timer then builds and executes one edit
 * command. Editing ends on Escape, a double click, a left click outside the map or removal of a
 * GISMap from the container.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.edit.CreateRouteAction;
import com.miremex.actions.edit.EditGISMapAction;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.edit.GISMapEditor;
import com.miremex.graphicaleditor.edit.GenericEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISMap;
import com.miremex.graphicaleditor.figures.markup.gis.GISMapFigure;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.graphicaleditor.helpers.SelectionHelper;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.GISMoveOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The overridden fillContexMenu replaces the viewer's context menu with map-specific actions while
 * this tool is active.
 */
public class GISTool extends AbstractTool implements IHasCustomMenuTool
{
	/**
	 *  States of the state machine
	 */
	
	private static final int STATE_IDLE = 0;
	/**
	 * Set when Ctrl-pressing an element that is already selected, so that the release removes it
	 * from the selection instead of the press.
	 */
	private static final int STATE_DESELECT_PENDING = 1;
	private static final int STATE_SELECT_NEXT = 2;
	private static final int STATE_DRAG = 3;
	private static final int STATE_ADD_TO_SELECTION = 4;
	private static final int STATE_BLOCK_SELECT = 5;
	private static final int STATE_CONTEXT_MENU = 6;
	
	/**
	 * Reset to STATE_IDLE on every mouse up, when the drag tool finishes, and when panning or
	 * block selection takes over a gesture.
	 */
	private int state = STATE_IDLE;
	
	/**
	 * Element remembered at press time for use at release; the deselect case removes exactly this
	 * element.
	 */
	private AbstractModelElement pendingElement = null;
	
	/**
	 * Cursor shown over empty map area; it is static, so all instances share it.
	 */
	private static Cursor defaultCursor = MireMexCursors.GE_NORMAL;
	
	/**
	 * Next section: reused temp objects.
	 */
	private PrecisionRectangle mapBounds = new PrecisionRectangle();
	
	/**
	 * Model coordinates of the last press; screenPoint holds the same event in absolute
	 * coordinates for handle hit tests.
	 */
	private PrecisionPoint pressPoint = new PrecisionPoint();
	
	private Point screenPoint = new Point();
	
	/**
	 * Model location of the last mouse move, used for the hover cursor and the coordinate readout.
	 */
	private PrecisionPoint hoverPoint = new PrecisionPoint();
	
	/**
	 * Scratch copy that is converted to latitude/longitude, so that hoverPoint stays in model
	 * space.
	 */
	private PrecisionPoint coordinatePoint = new PrecisionPoint();
	
	/**
	 * The real model element; zooming changes only the clone inside editableMap, and reaches
	 * gisMap only through the scheduled edit command.
	 */
	private GISMap gisMap;
	
	private EditableGISMap editableMap;
	
	private GISMapFigure mapFigure;
	
	/**
	 * Built by createMapEditor; it is made the current editor whenever the map itself is zoomed,
	 * dragged or selected.
	 */
	private GenericEditor mapEditor;

	/**
	 * Created on each activation and disposed on deactivation; hidden during drags and shown again
	 * afterwards and on viewport changes.
	 */
	private GISSearch search;
	
	/**
	 * Last cursor applied; applyCursor compares against it to skip redundant cursor updates.
	 */
	private Cursor currentCursor;

	private DimFigure dimFigure;

	private BlockSelectionTool selectionTool;

	private PanningTool panningTool;

	private DropTool dropTool;

	
	/**
	 * Moves the selection; its overrides tie it back to this tool and give map-specific cursors
	 * and arrow-key deltas.
	 */
	private DragTool dragTool = new DragTool()
	{
		@Override
		public ITool getParent()
		{
			return GISTool.this;
		}
		
		@Override
		protected void finish()
		{
			// Returns control to this tool in idle state and restores the editor that was current
			// before mouseMove switched to the map editor.
			deactivate();
			GISTool.this.state = STATE_IDLE;
			getToolManager().setActiveTool(GISTool.this);
			if (previousEditor != null && previousEditor != mapEditor)
			{
				getViewer().setCurrentEditor(previousEditor);
				previousEditor = null;
			}
			applyCursor(defaultCursor);
			search.show();
		}
		
		@Override
		public Cursor getCursor()
		{
			// The closed hand shows only while the map itself is moved with the mouse, not during
			// keyboard moves or moves of other elements.
			if (getViewer().getCurrentEditor() == mapEditor && initiatedByMouse)
			{
				return MireMexCursors.GE_GRAB_CLOSED_HAND;
			}
			return super.getCursor();
		}
		
		@Override
		protected Dimension getDelta(KeyEvent e, int dragCounter)
		{
			// Elements other than the map keep the default keyboard deltas.
			if (getViewer().getCurrentEditor() != mapEditor)
			{
				return super.getDelta(e, dragCounter);
			}
			
			// Shift or Alt gives 1-unit steps; otherwise the step is 50, capped at a third of the
			// map's larger side. For a 120x90 map the cap is 40, so the step is 40; for a 600x400
			// map the cap is 200, so the step is 50.
			boolean fine = (e.stateMask & (SHIFT | ALT)) > 0;
			int cap = (int) (Math.max(gisMap.getWidth(), gisMap.getHeight()) / 3.0);
			int step = fine ? 1 : Math.min(cap, 50);
			
			// Signs are inverted relative to the arrow: Left gives +step in x and Up gives +step
			// in y. Any other key leaves a zero delta.
			Dimension increment = new PrecisionDimension();
			if (e.keyCode == SWT.ARROW_LEFT)
				increment.setSize(step, 0);
			else if (e.keyCode == SWT.ARROW_RIGHT)
				increment.setSize(-step, 0);
			else if (e.keyCode == SWT.ARROW_UP)
				increment.setSize(0, step);
			else if (e.keyCode == SWT.ARROW_DOWN)
				increment.setSize(0, -step);
			
			return increment;
		}
	};
	
	/**
	 * Registered as a display-wide filter; it cancels wheel events aimed at the figure canvas
	 * only, so other widgets still scroll normally.
	 */
	private Listener canvasListener = new Listener()
	{	
		@Override
		public void handleEvent(Event event) 
		{
			if (event.widget.equals(getViewer().getFigureCanvas()))
				event.doit = false;
		}
	};
	
	/**
	 * Fires on any change of the horizontal or vertical range model, so the search panel is
	 * re-shown after the viewport scrolls.
	 */
	private PropertyChangeListener viewportListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			search.show();
		}
	};
	
	private PropertyChangeListener childListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Reacts to the removal of any GISMap child, not only the edited one, by switching
			// back to the default tool.
			if ("Child removed".equals(evt.getPropertyName()) 
				&& evt.getOldValue() instanceof GISMap)
			{
				getViewer().getToolManager().setDefaultTool();
			}
		}
	};
	
	/**
	 * Editor that was current before a drag or zoom switched to mapEditor; the drag tool's finish
	 * or the scheduled command restores it and then clears it.
	 */
	private IEditor previousEditor;

	/**
	 * Only creates helpers that need the map; viewer-dependent setup happens in activate.
	 */
	public GISTool(GISMap map)
	{
		gisMap = map;
		panningTool = new PanningTool(this);
		selectionTool = new BlockSelectionTool(this);
		dimFigure = new DimFigure(map);
	}
	
	@Override
	public boolean dragEnter(DropTargetEvent e)
	{
		// A fresh DropTool is made for each drag entering the canvas and immediately becomes the
		// active tool.
		dropTool = new DropTool(this);
		getToolManager().setActiveTool(dropTool);
		dropTool.dragEnter(e);
		return true;
	}
	
	@Override
	public boolean dropAccept(DropTargetEvent e)
	{
		// Drops are accepted only between a dragEnter and the drop that consumes the drop tool.
		if (dropTool != null)
		{
			return true;
		}
		return false;
	}
		
	
	@Override
	public boolean drop(DropTargetEvent e)
	{
		if (dropTool != null)
		{
			getToolManager().setActiveTool(dropTool);
			dropTool.drop(e);
			// Cleared, so a later dropAccept refuses until the next dragEnter.
			dropTool = null;
		}
		
		return true;
	}
	
	@Override
	public void activate(ToolManager manager)
	{
		super.activate(manager);
		// Without a map the tool hands over to the default tool at once; deactivate then only runs
		// the base cleanup.
		if (gisMap == null)
		{
			manager.setDefaultTool();
			return;
		}
		
		getViewer().getContainerElement().addPropertyChangeListener(childListener);
		
		mapFigure = (GISMapFigure) getViewer().getFigureManager().getFigureByModelElement(gisMap);
		// The map bounds are captured here only and used for every inside/outside test during the
		// session.
		mapBounds.setBounds(mapFigure.getBounds());
		
		// Zoom and pan previews act on this clone; setOrigin links it back to the real element for
		// the command.
		GISMap map = gisMap.clone();
		map.setParent(gisMap.getParent());
		
		editableMap = new EditableGISMap(map);
		editableMap.setFigure(mapFigure);
		editableMap.setOrigin(gisMap);
		createMapEditor();
		getViewer().setCurrentEditor(mapEditor);
		
		// suppress native wheel scrolling of the canvas while the map is edited
		Display.getDefault().addFilter(SWT.MouseWheel, canvasListener);
		
		applyCursor(defaultCursor);
		
		getViewer().getFeedbackLayer().add(dimFigure);
		getViewer().getZoomManager().addZoomListener(dimFigure);
		dimFigure.zoomChanged(getViewer().getZoomManager().getZoom());
		
		search = new GISSearch(gisMap, getViewer());
		search.initiateComposite();
		
		getViewer().getFigureCanvas().getViewport().getHorizontalRangeModel().addPropertyChangeListener(viewportListener);
		getViewer().getFigureCanvas().getViewport().getVerticalRangeModel().addPropertyChangeListener(viewportListener);
		
		getViewer().repaint(true);
	}

		
	private void createMapEditor()
	{
		mapEditor = new GISMapEditor(gisMap, editableMap)
		{
			@Override
			public EditCommand createCommand()
			{
				// Drops any pending x/y change and resets the clone's position to the original, so
				// the command built here never moves the map and carries only its other changes,
				// such as scale and zoom location.
				if (command != null)
				{
					command.removeProperty("x");
					command.removeProperty("y");
					EditableGISMap map = editableMap;
					map.getModel().setX(gisMap.getX());
					map.getModel().setY(gisMap.getY());
				}
				return super.createCommand();
			}
			
			@Override
			public boolean supportsOperation(Class<? extends IOperation> type)
			{
				// Cloning is refused, so clone operations are not offered for the map in this
				// mode.
				if (type == CloneOperation.class)
				{
					return false;
				}
				return super.supportsOperation(type);
			}
			
			@Override
			public <T extends IOperation> T createOperation(Class<T> type)
			{
				// Move requests become GISMoveOperation on the editable map instead of a plain
				// move.
				if (type == MoveOperation.class)
				{
					return (T) new GISMoveOperation(editable);
				}
				return super.createOperation(type);
			}
			
			@Override
			protected void createHandles()
			{
				
			}
		};
	}
	
	@Override
	public void deactivate()
	{
		System.err.println("GISTool.deactivate():");
		if (isActivated())
		{
			if (gisMap == null)
			{
				super.deactivate();
				return;
			}
			// Undoes what activate installed: listeners, the dim figure, the search panel and the
			// wheel filter, and restores the normal cursor and layer visibility.
			getViewer().setCursor(MireMexCursors.GE_NORMAL);
			getViewer().getHandleLayer().setVisible(true);
			getViewer().getFeedbackLayer().setVisible(true);
			getViewer().getZoomManager().removeZoomListener(dimFigure);
			getViewer().getFeedbackLayer().remove(dimFigure);
			getViewer().getFigureCanvas().getViewport().getHorizontalRangeModel().removePropertyChangeListener(viewportListener);
			getViewer().getFigureCanvas().getViewport().getVerticalRangeModel().removePropertyChangeListener(viewportListener);
			getViewer().getContainerElement().removePropertyChangeListener(childListener);
			search.dispose();
			Display.getDefault().removeFilter(SWT.MouseWheel, canvasListener);
			// Listeners are told about the selection left behind once map editing ends.
			getViewer().notifySelectionListeners();
			mapFigure = null;
			
			super.deactivate();
		}
	}
	
	@Override
	public boolean mouseDown(MouseEvent e)
	{
		super.mouseDown(e);
		// Gives the canvas keyboard focus so Escape, +/- and arrow keys reach keyDown.
		getViewer().getFigureCanvas().setFocus();
		search.hideOptionsPanel();
		
		// Set local point locations
		
		screenPoint.setLocation(e.x, e.y);
		// pressPoint is copied from the raw event before screenPoint is translated, because each
		// gets a different translation.
		pressPoint.setLocation(screenPoint);
		translateEventToAbsolute(screenPoint);
		translateEventToModel(pressPoint);
		
		// A left click outside the map leaves map editing. A click on another element is still
		// processed below and selects it; a click on empty space or the map's edge ends here.
		if (e.button == 1 && !mapBounds.contains(pressPoint))
		{
			returnToContainer();
			AbstractModelElement hit = findElementAt2(pressPoint, false);
			if (hit == null || hit == gisMap)
			{
				return true;
			}
		}
		
		if (e.button == 1)
		{
			// A handle under the pointer takes precedence over element selection and gets its own
			// HandleTool.
			AbstractHandle handle = SelectionTool.findHandle(screenPoint, getViewer());
			if (handle != null)
			{
				getToolManager().setActiveTool(new HandleTool(handle, e));
				return true;
			}
		}
		
		AbstractModelElement m = findElementAt2(pressPoint, false);
		if (e.button == 1)
		{
			// Shift takes precedence over Ctrl when both are held.
			if (isModifier(e, SHIFT))
			{
				shiftSelect(e, m);
			}
			else if (isModifier(e, CTRL))
			{
				toggleSelection(e, m);
			}
			else
			{
				selectElement(e, m);
			}
		}
		// A right press selects like a plain left press; when CONTEXT_MENU_TYPE is set it also
		// records a pan start, so a right-drag pans.
		if (e.button == 3)
		{
			selectElement(e, m);
			if (CONTEXT_MENU_TYPE)
				panningTool.rememberPanStart(e);
		}
		
		return true;
	}

	/**
	 * A press on empty area or on the map selects the map alone, unless it already is the sole
	 * selection, which avoids resetting the selection and editor. Either way a drag is armed, so
	 * press-and-move drags the current selection.
	 */
	private void selectElement(MouseEvent e, AbstractModelElement m)
	{
		if (m == null || m == gisMap)
		{
			@SuppressWarnings("unchecked")
			Collection<AbstractModelElement> sel = getViewer().getSelectedElements();		
			if (!sel.contains(gisMap) || sel.size() > 1)
			{	
				getViewer().setSelectionToElement(gisMap, true);
				getViewer().setCurrentEditor(mapEditor);
			}
		}
		else
		{
			getViewer().setSelectionToElement(m, true);
		}

		state = STATE_DRAG;
		dragTool.initDragging(e);
	};
	
	/**
	 * With Ctrl, a press on the map or on empty space starts block selection (only the map case
	 * clears the selection first). A selected element is removed on release, and an unselected one
	 * is added at once.
	 */
	private void toggleSelection(MouseEvent e, AbstractModelElement m)
	{
		if (m == gisMap)
		{
			getViewer().setSelectionEmpty(false);
			selectionTool.initSelecting(e);
			state = STATE_BLOCK_SELECT;
		}
		else if (m != null)
		{	
			@SuppressWarnings("unchecked")
			Collection<AbstractModelElement> sel = getViewer().getSelectedElements();			
			if (sel.contains(m))
			{
				state = STATE_DESELECT_PENDING;
				pendingElement = m;
			}
			else
			{
				getViewer().addElementToSelection(m, false);
				state = STATE_ADD_TO_SELECTION;
			}
		}
		else
		{
			selectionTool.initSelecting(e);
			state = STATE_BLOCK_SELECT;
		}
	}
	
	/**
	 * Works like Ctrl toggling, except that an already selected element is never removed; the
	 * press arms a drag instead.
	 */
	private void shiftSelect(MouseEvent e, AbstractModelElement m)
	{
		if (m == gisMap)
		{
			getViewer().setSelectionEmpty(false);
			selectionTool.initSelecting(e);
			state = STATE_BLOCK_SELECT;
		}
		else if (m != null)
		{
			@SuppressWarnings("unchecked")
			Collection<AbstractModelElement> sel = getViewer().getSelectedElements();			
			if (!sel.contains(m))
			{
				getViewer().addElementToSelection(m, false);
				state = STATE_ADD_TO_SELECTION;
			}
			else
			{
				state = STATE_DRAG;
				pendingElement = m;
				dragTool.initDragging(e);
			}
		}
		else
		{
			selectionTool.initSelecting(e);
			state = STATE_BLOCK_SELECT;
		}
	}
	
	@Override
	public boolean mouseMove(MouseEvent e)
	{
		// Panning and block selection own the rest of the gesture once they start, so the state
		// machine goes back to idle.
		if (CONTEXT_MENU_TYPE && panningTool.beginPanIfDragged(e))
		{
			state = STATE_IDLE;
			return true;
		}
		if (state == STATE_BLOCK_SELECT && selectionTool.trySelecting(e))
		{
			state = STATE_IDLE;
			return true;
		}
				
		screenPoint.setLocation(e.x, e.y);
		hoverPoint.setLocation(screenPoint);
		translateEventToAbsolute(screenPoint);
		translateEventToModel(hoverPoint);
		
		// Only after the drag threshold is passed: a selection that consists of GIS elements
		// switches to the map editor, remembering the previous editor for DragTool.finish, and the
		// search panel is hidden while dragging.
		if (state == STATE_DRAG && dragTool.checkMouseDragStarted(e))
		{
			@SuppressWarnings("unchecked")
			Collection<AbstractModelElement> sel = getViewer().getSelectedElements(); 
			if (ObjModelUtils.isGISSelection(sel))
			{
				previousEditor = getViewer().getCurrentEditor();
				getViewer().setCurrentEditor(mapEditor);
			}
			getToolManager().setActiveTool(dragTool);
			search.hideAll();
		}
		else
		{
			updateHoverCursor();
		}
		
		updateCoordinatesStatus();
		
		return true;
	}
	
	/**
	 * Outside the map it shows the normal cursor; inside, a handle's cursor comes first, then
	 * GE_OVER over another element, else the default cursor.
	 */
	private void updateHoverCursor()
	{
		if (mapBounds.contains(hoverPoint))
		{
			AbstractHandle handle = SelectionTool.findHandle(screenPoint, getViewer());
			if (handle != null)
			{
				applyCursor(handle.getCursor());
			}
			else
			{
				AbstractModelElement m = findElementAt2(hoverPoint, false);
				if (m == null || m == gisMap)
				{
					applyCursor(defaultCursor);
				}
				else
				{
					applyCursor(MireMexCursors.GE_OVER);
				}
			}
		}
		else
		{
			applyCursor(MireMexCursors.GE_NORMAL);
		}
	}
	
	private void updateCoordinatesStatus()
	{
		// Converts map-relative model coordinates to lat/lon with the figure's projection;
		// longitude comes from x and latitude from y, joined by two spaces.
		coordinatePoint.setPreciseLocation(hoverPoint);
		Utilities.convertToRelative(coordinatePoint, gisMap);
		Utilities.convertToLatLon(coordinatePoint, mapFigure.getProjection());
		
		String lon = GISUtils.toGISCoordString(coordinatePoint.preciseX(), true);
		String lat = GISUtils.toGISCoordString(coordinatePoint.preciseY(), false);
		
		setCoordinatesStatus(String.format("%s  %s", lon, lat));
	}
	
	@Override
	public boolean mouseUp(MouseEvent e)
	{
		updateHoverCursor();
		if (e.button == 1)
		{
			updateHoverCursor();
			switch (state)
			{
				case STATE_DESELECT_PENDING:
					getViewer().removeElementFromSelection(pendingElement, true);
					break;
				
				case STATE_SELECT_NEXT:
					AbstractModelElement pending = pendingElement;
					// Cycles to the next element under the press point; if there is none, it takes
					// the top element there and climbs context containers until the parent is null
					// or an AbstractContainerElement.
					AbstractModelElement m = SelectionHelper.findNextElementAt(pendingElement, pressPoint, getViewer());
					if (m == null)
					{
						m = findElementAt2(pressPoint, false);
						AbstractModelElement parent;
						while ((parent = SelectionHelper.getContextContainer(m)) != null && !(parent instanceof AbstractContainerElement))
						{
							m = parent;
						}
					}
					
					if (pendingElement != m)
					{
						getViewer().setSelectionToElement(m, true);
					}
					if (getViewer().isForcedSelectionNotification())
					{
						getViewer().notifySelectionListeners();
					}
					break;
				
				// A press that armed a drag but never moved ends here as a click, and listeners
				// are notified of the selection made at press time.
				case STATE_DRAG:
					pending = pendingElement;
					getViewer().notifySelectionListeners();
					break;
				
				case STATE_ADD_TO_SELECTION:
					getViewer().notifySelectionListeners();
					break;
				
				case STATE_BLOCK_SELECT:
					getViewer().notifySelectionListeners();
					break;
			}
		}
		else if (e.button == 3)
		{
			if (state == STATE_CONTEXT_MENU)
			{
				getViewer().setSelectionToElement(pendingElement, true);
			}
		}
		// Every release, whatever its button, returns the state machine to idle.
		state = STATE_IDLE;
		return super.mouseUp(e);
	}
	
	
	
	/**
	 * Runs once the debounce delay has passed: it clears zoomPending first so the next zoom starts
	 * a new timer, commits the editor's changes as a command, resets the feedback and restores the
	 * previous editor. It does nothing once the tool is deactivated.
	 */
	Runnable editCommandTask = new Runnable()
	{
		@Override
		public void run()
		{
			zoomPending = false;
			if (isActivated())
			{
				EditCommand command = mapEditor.createCommand();
				if (command != null)
				{
					command.executeInStack();
					mapEditor.updateFeedbackOperation(null, false);
					if (previousEditor != null && previousEditor != mapEditor)
					{
						getViewer().setCurrentEditor(previousEditor);
						previousEditor = null;
					}
				}
			}
		};
	};
	
	/**
	 * True while editCommandTask is queued on the display timer.
	 */
	boolean zoomPending = false;

	/**
	 * A delay of -1 cancels the queued task before it is requeued, so rapid input yields one
	 * command 300 ms after the last event: ticks at 0, 100 and 200 ms give a single run at 500 ms.
	 */
	private void scheduleCommand()
	{
		int time = 300;
		if (zoomPending)
		{	
			Display.getCurrent().timerExec(-1, editCommandTask);
			Display.getCurrent().timerExec(time, editCommandTask);
		}
		else
		{
			Display.getCurrent().timerExec(time, editCommandTask);
			zoomPending = true;
		}
	}
	
	
	@Override
	public boolean mouseWheelScrolled(Event event)
	{
		PrecisionPoint zoomPoint = new PrecisionPoint(event.x, event.y);
		translateEventToModel(zoomPoint);
		
		// The zoom stays centred under the pointer when it is inside the map, and otherwise at the
		// map centre, in map-relative coordinates.
		if (mapBounds.contains(zoomPoint))
		{
			Utilities.convertToRelative(zoomPoint, gisMap);
		}
		else
		{
			zoomPoint.setPreciseLocation(gisMap.getWidth() / 2.0, gisMap.getHeight() / 2.0);
		}
		
		// Ctrl gives fine steps of 1, otherwise 10; a positive wheel count gives a positive step,
		// which lowers the scale.
		boolean precise = (event.stateMask & CTRL) > 0;
		int step = precise ? 1 : 10;
		step = event.count > 0 ? step : -step;
		zoomStep(step, zoomPoint.x, zoomPoint.y);
		scheduleCommand();
		return false;
	}
		
	/**
	 * The new scale is start / 2^(step/10): step 10 halves it (100000 becomes 50000), step -10
	 * doubles it, and step 1 divides it by about 1.072.
	 */
	private void zoomStep(int step, double x, double y)
	{
		if (getViewer().getCurrentEditor() != mapEditor)
		{
			previousEditor = getViewer().getCurrentEditor();
			getViewer().setCurrentEditor(mapEditor);
		}
		long startScale = editableMap.getScale();
		double scale = startScale / Math.pow(2, (double) step / 10);
		double maxScale = editableMap.getProjection().getMaxScale() / (2 * mapFigure.getBorderCoef() + 1);
		double minScale = editableMap.getProjection().getMinScale();
		
		// A target outside the allowed range is dropped when it would not increase the scale;
		// otherwise it is clamped below.
		if (scale > maxScale || scale < minScale)
		{
			if (scale <= startScale)
				return;
		}
		
		// Coarse steps round to one significant digit and fine steps to two, before clamping to
		// the range.
		int step2 = Math.abs(step) > 1 ? 1 : 2;
		scale = Math.min(maxScale, Math.max(minScale, roundScale(scale, step2)));
		// Coarse zooms animate in six equal increments, each repainted at once; from 100000 to
		// 50000 the increment is about -8333, so the first frame is about 91667. Fine zooms jump
		// in one increment.
		int zoomDegree = Math.abs(step) > 1 ? 6 : 1;
		double startDelta = scale - startScale;
		double d = startDelta / zoomDegree;
		
		for (int i = 1; i <= zoomDegree; i++)
		{
			zoomAt(x, y, startScale + d * i);
			getViewer().getFigureCanvas().getViewport().getUpdateManager().performUpdate();
		}
	}
	
	/**
	 * Scales below 10000 are only rounded to integers. Otherwise lim keeps relativeDigits
	 * significant digits: 53713 with 1 digit gives lim 10000, then 50000; with 2 digits it gives
	 * lim 1000, then 54000.
	 */
	private double roundScale(double scale, int relativeDigits)
	{
		double result = scale;
		double log = Math.floor(Math.log10(scale));
		if (log < 4)
		{
			return Math.round(result);
		}
		double lim = Math.pow(10, (log - relativeDigits + 1));
		double mod = lim * Math.round(scale / lim);
		result = mod;
		return Math.round(result);
	}
		
	private void zoomAt(double x, double y, double scale)
	{
		// Keeps the geographic point at (x,y) fixed: its lat/lon is taken under the old
		// projection, the scale and projection are changed, it is projected back, and the map is
		// panned by the difference.
		PrecisionPoint zoomLoc = new PrecisionPoint(x, y);
		PrecisionPoint latlon = new PrecisionPoint(x, y);
		Utilities.convertToLatLon(latlon, editableMap.getProjection());
		
		editableMap.setScale((long)scale);
		editableMap.setZoomLocation(zoomLoc);
		mapEditor.updateFeedbackOperation(GISMoveOperation.class, false);
		editableMap.updateProjection();
		Utilities.convertToXY(latlon, editableMap.getProjection());
		
		double deltaX = latlon.preciseX() - zoomLoc.preciseX();
		double deltaY = latlon.preciseY() - zoomLoc.preciseY();
		editableMap.pan(-deltaX, -deltaY);
	}
	
	@Override
	public boolean keyDown(KeyEvent e)
	{
		// Escape leaves map editing before any other key handling.
		if (e.character == SWT.ESC)
		{
			returnToContainer();
			return true;
		}
		
		int x = (int) (gisMap.getWidth() / 2.0);
		int y = (int) (gisMap.getHeight() / 2.0);
		
		boolean precise = (e.stateMask & CTRL) > 0;
		int step = precise ? 1 : 10;
		// + and - zoom around the map centre, with Ctrl for fine steps.
		if (e.character == '+')
		{
			zoomStep(step, x, y);
		}
		if (e.character == '-')
		{
			zoomStep(-step, x, y);
		}
		// Runs after every key except Escape, restarting the debounce timer.
		scheduleCommand();
		if (panningTool.handlePanKey(e))
		{
			return true;
		}
		// The drag tool is made active to try a keyboard move; if it yields no operation, control
		// comes back to this tool at once.
		if (dragTool.checkKeyboardDragStarted(e))
		{
			getToolManager().setActiveTool(dragTool);
			if (dragTool.getOperation() != null)
			{
				dragTool.keyDown(e);
			}
			else
			{
				getToolManager().setActiveTool(this);
			}
			return true;
		}
		return super.keyDown(e);
	}
	
	@Override
	public boolean mouseDoubleClick(MouseEvent e)
	{
		returnToContainer();
		return super.mouseDoubleClick(e);
	}
	
	private void returnToContainer()
	{
		// The map is left selected under an ordinary editor built for it alone, with its map
		// editor deactivated.
		getToolManager().setDefaultTool();
		mapEditor.deactivate();
		
		List<AbstractModelElement> list = new ArrayList<AbstractModelElement>();
		list.add(gisMap);
		getViewer().setCurrentEditor(EditorFactory.createEditor(list));
	}
	
	@Override
	public void fillContexMenu(IMenuManager manager)
	{
		// The menu is rebuilt from scratch; the map-edit action always ends up last.
		manager.removeAll();
		
		if (CONTEXT_MENU_TYPE)
		{
			ContextMenuHelper.addGisActions(getViewer(), manager, gisMap);
		}
		else
		{
			CreateRouteAction from = new CreateRouteAction(getViewer(), gisMap, CreateRouteAction.Type.FROM)
			{
				@Override
				public void run()
				{
					// Resets the state machine and cursor before the route action runs, so no
					// pending press state survives the menu.
					GISTool.this.state = STATE_IDLE;
					updateCursor();
					super.run();
				}
			};
			
			CreateRouteAction to = new CreateRouteAction(getViewer(), gisMap, CreateRouteAction.Type.TO)
			{
				@Override
				public void run()
				{
					GISTool.this.state = STATE_IDLE;
					updateCursor();
					super.run();
				}
			};
			
			manager.add(from);
			manager.add(to);
			manager.add(new Separator());
		}
		manager.add(new EditGISMapAction(getViewer(), gisMap));
	}
	
	private AbstractModelElement findElementAt2(Point pt, boolean openedContainersOnly)
	{
		// Hit test with a tolerance of 5 through the figure manager.
		return getViewer().getFigureManager().findElementAt(pt, 5, openedContainersOnly, false);
	}

	@Override
	public Cursor getCursor()
	{
		// Null until applyCursor first runs during activation.
		return currentCursor;
	}

	private void applyCursor(Cursor cursor)
	{
		if(currentCursor != cursor)
		{	
			currentCursor = cursor;
			updateCursor();
		}
	}
}
