/*
 * Default editing tool: a small state machine that turns mouse, keyboard and drag-and-drop input
 * into selection changes or hands control to helper tools. mouseDown sets the next state. A handle
 * press goes to a HandleTool, and a left press selects, toggles or extends depending on the
 * modifier keys, or starts block selection. mouseMove then pans, rubber-band selects, or starts a
 * DragTool, and otherwise updates the hover cursor and the coordinate status. mouseUp completes
 * the deferred actions, such as deselecting, cycling through stacked elements or notifying
 * listeners, and always resets the state. absolutePoint and modelPoint are shared buffers, so
 * mouseUp, mouseDoubleClick and findPortAt all read the point from the most recent mouseDown or
 * mouseMove.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.SelectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class SelectionTool extends AbstractTool implements IDroppableTool {
	/**
	 * Pixel tolerance passed to the figure manager's hit test in findElementAt.
	 */
	public static final int FIGURE_TOLERANCE = 5;

	static final int HANDLE_TOLERANCE = 3;

	/**
	 * The STATE_ constants are set by mouseDown and its click helpers, read by mouseMove and
	 * mouseUp, and reset to STATE_NONE by mouseUp, panning, block selection and double click.
	 */
	private static final int STATE_NONE = 0;

	private static final int STATE_DESELECT = 1;

	private static final int STATE_DRAG_SELECTED = 2;

	private static final int STATE_SELECT_NEW = 3;

	private static final int STATE_ADD_NEW = 4;

	private static final int STATE_BLOCK_SELECTING = 5;

	private static final int STATE_CONTEXT_MENU = 6;

	private int state = STATE_NONE;

	/**
	 * Element whose selection change is deferred until mouseUp: the one to deselect, the start
	 * point for cycling, or the context-menu target.
	 */
	private AbstractModelElement pressedElement = null;

	/**
	 * Set by mouseUp only for plain clicks that keep or make a selection, then read by
	 * mouseDoubleClick to decide what was double-clicked.
	 */
	private AbstractModelElement clickedElement = null;

	private PanningTool panningTool;

	private BlockSelectionTool blockSelectionTool;

	private DragTool dragTool;

	/**
	 * Created on dragEnter and cleared after drop, so dropAccept only accepts while a drag that
	 * entered through this tool is in progress.
	 */
	private DropTool dropTool;

	private Point absolutePoint = new Point();

	private PrecisionPoint modelPoint = new PrecisionPoint();

	/**
	 * Null until the first mouseMove sets a cursor, so getCursor can return null before then.
	 */
	private Cursor currentCursor;

	private IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();

	public SelectionTool() {
		panningTool = new PanningTool(this);
		blockSelectionTool = new BlockSelectionTool(this);
		dragTool = new DragTool();
	}

	@Override
	public void activate(ToolManager toolManager) {
		super.activate(toolManager);
		getViewer().notifySelectionListeners();
	}

	/**
	 * Scans the handle layer from its last child to its first so the topmost handle wins. Only
	 * visible handles within HANDLE_TOLERANCE pixels of the absolute point count, and null is
	 * returned when none match.
	 */
	public static AbstractHandle findHandle(Point p, FigureCanvasViewer viewer) {
		AbstractHandle foundHandle = null;

		List<?> handles = viewer.getHandleLayer().getChildren();
		for (int i = handles.size() - 1; i >= 0; i--) {
			if (handles.get(i) instanceof AbstractHandle) {
				AbstractHandle h = (AbstractHandle) handles.get(i);
				if (h.isVisible() && h.containsPoint(p.x, p.y, HANDLE_TOLERANCE)) {
					foundHandle = h;
					break;
				}
			}
		}

		return foundHandle;
	}

	public boolean mouseDown(MouseEvent me) {
		// Focus is taken so that later key events such as F2 or arrow keys reach this tool.
		getViewer().getFigureCanvas().setFocus();

		absolutePoint.setLocation(me.x, me.y);
		modelPoint.setLocation(absolutePoint);
		translateEventToAbsolute(absolutePoint);
		translateEventToModel(modelPoint);

		AbstractHandle handle;
		// Handles are looked up only for the left button, and a hit bypasses all selection logic
		// below.
		if ((me.button == 1) && ((handle = findHandle(absolutePoint, getViewer())) != null)) {
			getToolManager().setActiveTool(new HandleTool(handle, me));
			return true;
		}

		AbstractModelElement element = findElementAt(modelPoint, true);

		// With the single-click port preference, a press on a port starts a connection, but the
		// press still continues through the selection handling below.
		if (me.button == 1 && (element instanceof EmbeddedObject) && isProcessPortSingleClick()) {
			Port port = findPortAt((EmbeddedObject) element);
			if (port != null) {
				DoubleClickWrapper.createConnectionFrom(modelPoint, getViewer());
			}
		}

		// alt disable "context selection" - otherwise, select parent of selected element, not same host
		if (!isModifier(me, ALT)) {
			// If root container then modelPoint point is outside any container, element could be collected as figure of
			// parent, but this elements
			// shouldn't be selected because tool should try to select parent of this parent
			while (element != null) {
				// Each pass climbs one level: for a shape inside a group inside the edited
				// container, the first pass moves from the shape to the group, and the second pass
				// stops because the group's context is the container, so the group is selected.
				AbstractModelElement context = SelectionHelper.getContextContainer(element);
				// A GIS markup with no parent is treated as sitting directly in the edited
				// container, which ends the climb at it.
				if (element instanceof AbstractGISMarkup && element.getParent() == null) context = getViewer().getContainerElement();
				// A lane connector is replaced by its parent unless some selected element already
				// shares that parent, so the first click picks the whole parent and later clicks
				// can pick connectors.
				if (element instanceof LaneConnector) {
					if (!getViewer().getSelectedElements().contains(element.getParent())) {
						boolean hasCommonParentWithSelectedElement = false;
						for (AbstractModelElement selectedElement : getViewer().getSelectedElements()) {
							if (selectedElement.getParent() == element.getParent()) {
								hasCommonParentWithSelectedElement = true;
								break;
							}
						}
						if (!hasCommonParentWithSelectedElement) {
							element = element.getParent();
						}
					} else {
						// we can't select lane connector, if its parent is already selected, so we need to deselect previous selected elements
						// in otherwise we can't select other lane connectors without CTRL, because they will be shifted togeter
						getViewer().setSelectionEmpty(false);
					}
				}

				if (context == getViewer().getContextContainer() || context == getViewer().getContainerElement()
						|| context instanceof ActiveObjectClass || context instanceof MarkupAggregator) break;
				// A frame is always selected itself and never climbs to its container.
				if (element instanceof Frame) break;

				element = context;
			}
		}

		// If in context container parent is locked container (screen) then we must select this container to give chance to
		// right selection of lock shape
		if (element instanceof AbstractAnimationLayerElement) {
			if (ModelUtilities.isLocked((AbstractAnimationLayerElement) element)) {
				element = findElementAt(modelPoint, false);
				while (element != null) {
					AbstractModelElement context = SelectionHelper.getContextContainer(element);
					if (context instanceof AbstractContainerElement) {
						break;
					}
					element = context;
				}
			}
		}

		if (me.button == 1) {
			dragTool.initDragging(me);
			if (isModifier(me, SHIFT)) {
				extendSelectionOnClick(me, element);
			} else if (isModifier(me, CTRL)) {
				toggleOnClick(me, element);
			} else {
				selectOnClick(me, element);
			}
		} else if (me.button == 3) {
			// A right press on an element that is not already selected defers selection to mouseUp
			// when panning is possible, so a right-drag pan leaves the selection unchanged;
			// otherwise the element is selected at once.
			if (CONTEXT_MENU_TYPE) {
				panningTool.rememberPanStart(me);
			}
			if (SelectionHelper.findSelectedElement(modelPoint, getViewer(), getViewer().getSelectedElements()) == null) {
				if (element != null) {
					if (CONTEXT_MENU_TYPE) {
						pressedElement = element;
						state = STATE_CONTEXT_MENU;
					} else {
						getViewer().setSelectionToElement(element, true);
					}
				}
			}
		}

		return super.mouseDown(me);
	}

	private void selectOnClick(MouseEvent me, AbstractModelElement clickedEl) {
		// Pressing an already-selected element keeps the whole selection so it can be dragged
		// together, and cycling to the element underneath is left to mouseUp.
		AbstractModelElement element = SelectionHelper.findSelectedElement(modelPoint, getViewer(), getViewer().getSelectedElements());
		if (element != null) {
			if (getViewer().isForcedSelectionNotification()) {
				getViewer().addElementToSelection(element, false);
			}
			state = STATE_DRAG_SELECTED;
			pressedElement = element;
		} else if (clickedEl != null) {
			getViewer().setSelectionToElement(clickedEl, false);
			state = STATE_SELECT_NEW;
			pressedElement = clickedEl;
		} else {
			// A plain press on empty space clears the selection before the rubber band starts,
			// unlike the Ctrl and Shift variants, which keep it.
			getViewer().setSelectionEmpty(false);
			blockSelectionTool.initSelecting(me);
			state = STATE_BLOCK_SELECTING;
		}
	}

	private void toggleOnClick(MouseEvent me, AbstractModelElement clickedEl) {
		if (clickedEl != null) {
			if (getViewer().getSelectedElements().contains(clickedEl)) {
				// Deselection waits for mouseUp so that a Ctrl-drag starting on a selected element
				// moves it through DragTool instead of dropping it from the selection.
				state = STATE_DESELECT;
				pressedElement = clickedEl;
			} else {
				getViewer().addElementToSelection(clickedEl, false);
				state = STATE_ADD_NEW;
			}
		} else {
			blockSelectionTool.initSelecting(me);
			state = STATE_BLOCK_SELECTING;
		}
	}

	private void extendSelectionOnClick(MouseEvent me, AbstractModelElement clickedEl) {
		if (clickedEl != null) {
			if (!getViewer().getSelectedElements().contains(clickedEl)) {
				getViewer().addElementToSelection(clickedEl, false);
				state = STATE_ADD_NEW;
			} else {
				// Shift on an already-selected element changes nothing now; mouseUp just records
				// it for a double click and notifies listeners.
				state = STATE_SELECT_NEW;
				pressedElement = clickedEl;
			}
		} else {
			blockSelectionTool.initSelecting(me);
			state = STATE_BLOCK_SELECTING;
		}
	}

	private Port findPortAt(EmbeddedObject entity) {
		EmbeddedObject emb = entity;
		// Null when the embedded object's class cannot be resolved or has no origin location.
		if (!emb.getAocReference().isResolved()) {
			return null;
		}
		double zf = getViewer().getZoomManager().getZoom();
		ActiveObjectClass aoc = (ActiveObjectClass) emb.getAocReference().getElement();
		if (aoc.getPorts().size() > 0 || aoc.getAuxVariables().size() > 0 || aoc.getStockVariables().size() > 0) {
			PrecisionRectangle portRect = new PrecisionRectangle();
			Point origin = PointGeometry.getLocation(aoc, null);
			if (origin == null) {
				return null;
			}
			for (Port _p : aoc.getPorts()) {
				Port p = _p;
				ConnectionHelper.getBoundsOf(portRect, p);
				// Port bounds are in the class's own coordinates, so they are moved by the
				// embedded object's position minus the class origin, then scaled by zoom and
				// compared with absolutePoint. For a port at (10,20) with origin (0,0), an
				// embedding at (100,100) and zoom 2, the rectangle lands at (220,240).
				portRect.translate(new PrecisionPoint(emb.getX() - origin.x, emb.getY() - origin.y)); // контекст
				portRect.scale(zf);
				if (portRect.contains(absolutePoint)) {
					return p;
				}
			}
		}

		return null;
	}

	public boolean mouseMove(MouseEvent me) {
		if (CONTEXT_MENU_TYPE) {
			// Checks run in priority order: panning, then block selection, then drag start; each
			// one consumes the move when it applies.
			if (panningTool.beginPanIfDragged(me)) {
				state = STATE_NONE;
				return true;
			}
		}

		if (state == STATE_BLOCK_SELECTING) {
			if (blockSelectionTool.trySelecting(me)) {
				state = STATE_NONE;
				return true;
			}
		}

		// Every state entered by a press on an element can turn into a drag once DragTool reports
		// that the drag has started.
		if ((state == STATE_SELECT_NEW || state == STATE_DRAG_SELECTED || state == STATE_DESELECT || state == STATE_ADD_NEW)
				&& dragTool.checkMouseDragStarted(me)) {
			getToolManager().setActiveTool(dragTool);
			return true;
		}

		absolutePoint.setLocation(me.x, me.y);
		modelPoint.setLocation(absolutePoint);
		translateEventToAbsolute(absolutePoint);
		translateEventToModel(modelPoint);

		AbstractHandle handle = findHandle(absolutePoint, getViewer());
		if (handle != null) {
			setCurrentCursor(handle.getCursor());
		} else {
			// Hover uses an unforced hit test, unlike mouseDown, and shows the handle cursor over
			// embedded-object ports.
			AbstractModelElement element = findElementAt(modelPoint, false);
			if (element != null) {
				if ((element instanceof EmbeddedObject) && findPortAt((EmbeddedObject) element) != null) {
					setCurrentCursor(MireMexCursors.GE_HANDLE);
				} else {
					setCurrentCursor(MireMexCursors.GE_OVER);
				}
			} else {
				setCurrentCursor(MireMexCursors.GE_NORMAL);
			}
		}
		setCoordinatesStatus(addScaleToText(String.format(GraphicalEditorMessages.coordinatesFormat, new Object[] { Integer.valueOf(modelPoint.x),
				Integer.valueOf(modelPoint.y) })));
		return true;
	}

	private String addScaleToText(String text) {
		String result = text;
		// The pixels-per-meter text is put before the coordinates only when the edited container
		// is an ActiveObjectClass with a scale.
		if ((getViewer().getContainerElement() instanceof ActiveObjectClass)) {
			ActiveObjectClass aoc = (ActiveObjectClass) getViewer().getContainerElement();
			if (aoc.getScale() != null) {
				String scaleText = Utilities.getPixelsPerMeterText(aoc.getScale());
				result = String.format("%s, %s", new Object[] { scaleText, text }); //$NON-NLS-1$
			}
		}
		return result;
	}

	private void setCurrentCursor(Cursor currentCursor) {
		// updateCursor runs only on a real change, so ordinary mouse moves do not reset the cursor
		// each time.
		if (this.currentCursor != currentCursor) {
			this.currentCursor = currentCursor;
			updateCursor();
		}
	}

	public boolean mouseUp(MouseEvent me) {
		if (me.button == 1) {
			clickedElement = null;
			switch (state) {
			case STATE_DESELECT:
				getViewer().removeElementFromSelection(pressedElement, true);
				break;
			case STATE_DRAG_SELECTED:
				clickedElement = pressedElement;
				// A click that did not drag on a selected element cycles to the next element
				// stacked beneath that point. When none is found, it falls back to the topmost
				// element, climbed until its context is a container or a Level.
				AbstractModelElement element = SelectionHelper.findNextElementAt(pressedElement, modelPoint, getViewer());
				if (element == null) { // just select top element
					element = findElementAt(modelPoint, false);
					AbstractModelElement context;
					while ((context = SelectionHelper.getContextContainer(element)) != null) {
						if ((context instanceof AbstractContainerElement)) {
							break;
						}
						if ((context instanceof Level)) {
							break;
						}
						element = context;
					}
				}

				// The selection changes only when cycling found a different element, so a single
				// stacked element stays selected.
				if (pressedElement != element) {
					getViewer().setSelectionToElement(element, true);
				}

				if (getViewer().isForcedSelectionNotification()) getViewer().notifySelectionListeners();

				break;
			case STATE_SELECT_NEW:
				clickedElement = pressedElement;
				getViewer().notifySelectionListeners();
				break;
			case STATE_ADD_NEW:
				getViewer().notifySelectionListeners();
				break;
			case STATE_BLOCK_SELECTING:
				getViewer().notifySelectionListeners();
				break;
			default:
				break;
			}
		} else if (me.button == 3 && state == STATE_CONTEXT_MENU) {
			getViewer().setSelectionToElement(pressedElement, true);
		}
		// Reset after every button, so stale states never carry over to the next press.
		state = STATE_NONE;

		return super.mouseUp(me);
	}

	private AbstractModelElement findElementAt(Point p, boolean force) {
		return getViewer().getFigureManager().findElementAt(p, FIGURE_TOLERANCE, force, false);
	}

	public boolean mouseDoubleClick(MouseEvent me) {
		// When nothing was clicked, or the clicked element is a container, the element under the
		// point is re-hit-tested so a double click inside a container targets its content when
		// that content can be selected.
		if ((clickedElement == null) || (ModelUtilities.isContainer(clickedElement))) {
			AbstractModelElement child = findElementAt(modelPoint, true);
			if (SelectionHelper.canBeSelected(child, Collections.<AbstractModelElement> emptySet())) {
				clickedElement = child;
			}
		}

		if ((me.button == 1) && (clickedElement != null)) {
			PrecisionPoint point = new PrecisionPoint(me.x, me.y);
			translateEventToModel(point);

			getViewer().setSelectionToElement(clickedElement, true);
			AbstractContainerElement parent = ObjModelUtils.getParentContainer(clickedElement);
			// Double-click actions run only for elements that belong directly to the container
			// being edited.
			if (getViewer().getContainerElement() == parent) {
				if ((me.stateMask & SWT.MOD2) > 0) {
					DoubleClickWrapper.figureShiftDoubleClicked(clickedElement, point, getViewer());
				} else {
					// When ports connect on a double click rather than a single press,
					// double-clicking a port starts a connection from modelPoint.
					if ((clickedElement instanceof EmbeddedObject) && !isProcessPortSingleClick()) {
						Port p = findPortAt((EmbeddedObject) clickedElement);
						if (p != null) {
							DoubleClickWrapper.createConnectionFrom(modelPoint, getViewer());
						} else {
							DoubleClickWrapper.figureDoubleClicked(clickedElement, point, getViewer());
						}
					} else {
						DoubleClickWrapper.figureDoubleClicked(clickedElement, point, getViewer());
					}
				}
			}
			state = STATE_NONE;
		} else {
			state = STATE_NONE;
		}

		return true;
	}

	public boolean keyDown(KeyEvent event) {
    // F2 opens label editing but does not return, so the key is still offered to panning and
    // keyboard dragging below.
    if (event.keyCode == SWT.F2)
      editSelectedLabel();

		if (panningTool.handlePanKey(event))
			return true;

		// DragTool is activated for a keyboard drag, and this tool takes back control at once if
		// no drag operation could be created.
		if (dragTool.checkKeyboardDragStarted(event)) {
			getToolManager().setActiveTool(dragTool);

			if (dragTool.getOperation() != null) {
				dragTool.keyDown(event);
			} else {
				getToolManager().setActiveTool(this);
			}

			return true;
		}

		return super.keyDown(event);
	}

  private void editSelectedLabel() {
    if (getViewer().selectionIsEmpty())
      return;
    AbstractModelElement[] selectedElements = getViewer().getSelectedElements().toArray(new AbstractModelElement[0]);
    // Label editing needs exactly one selected graphical element that has a label; otherwise the
    // key is ignored.
    if (selectedElements == null || selectedElements.length != 1)
      return;
    AbstractModelElement selectedElement = selectedElements[0];
    if (!(selectedElement instanceof AbstractGraphicalElement))
      return;
    AbstractGraphicalElement graphicalElement = (AbstractGraphicalElement) selectedElement;
    if (graphicalElement.getLabel() == null)
      return;
    LabelEditTool tool = new LabelEditTool(graphicalElement, false);
    getViewer().getToolManager().setActiveTool(tool);
  }

	public Cursor getCursor() {
		return currentCursor;
	}

	public boolean dragEnter(DropTargetEvent event) {
		// Each drag entering the canvas gets a fresh DropTool, which becomes active and receives
		// this first event.
		dropTool = new DropTool(this);
		getToolManager().setActiveTool(dropTool);
		dropTool.dragEnter(event);
		return true;
	}

	public boolean dropAccept(DropTargetEvent event) {
		if (dropTool != null) {
			return true;
		}
		return false;
	}

	public boolean drop(DropTargetEvent event) {
		if (dropTool != null) {
			// The drop tool is activated again before delegating, and the reference is cleared so
			// a later dropAccept refuses until the next dragEnter.
			getToolManager().setActiveTool(dropTool);
			dropTool.drop(event);
			dropTool = null;
		}

		return true;
	}

	public boolean isProcessPortSingleClick() {
		// When true, a single left press on a port starts a connection; when false,
		// mouseDoubleClick does this instead.
		return preferenceStore.getBoolean("MireMex.ConnectionFlowChartsBySingleClickOnPort");
	}
}
