/*
 * Hosts a Draw2d figure canvas for graphically editing the children of one container element, and
 * acts as the JFace selection provider for it. The inner Root class builds the viewport and a
 * stack of named layers, with zoom and snap managers tied to the grid layer, and the viewer looks
 * up layers by name through it. Selection lives in an ordered list mirrored by a hash set. Each
 * selection change swaps the current editor and raises a changed flag, and
 * notifySelectionListeners later prunes the list, fires one event and clears the flag.
 * createControl must run before anything that scrolls the canvas, and the context menu is
 * assembled from the active tool each time it is about to show.
 */
package com.miremex.graphicaleditor;

import com.miremex.actions.graphicaleditor.ILocationAction;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.graphicaleditor.helpers.SelectionHelper;
import com.miremex.graphicaleditor.layers.CachedLayeredPane;
import com.miremex.graphicaleditor.layers.DimLayer;
import com.miremex.graphicaleditor.layers.ExtendedFigureCanvas;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.graphicaleditor.layers.ScalableFreeformLayer;
import com.miremex.graphicaleditor.tools.AbstractTool;
import com.miremex.graphicaleditor.tools.IHasCustomMenuTool;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.SelectionTool;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.DimensionProperties;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.objectmodel.metadata.util.RuleEnum;
import com.miremex.python.GenerateAIStuffAction;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.EventDispatcher;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IDisposable;

/**
 * Combines three roles: a canvas host, a layer lookup that delegates to Root, and a selection
 * provider whose empty selection reports the container element itself. Editors are recreated
 * through EditorFactory from the current selection list, so the order and contents of that list
 * decide which editor is active.
 */
public class FigureCanvasViewer implements LayerManager, IMenuListener, ISelectionProvider, IDisposable {

    /**
     * Runs during construction through an overridable factory method, so an override in a subclass
     * executes before that subclass's own field initializers have run.
     */
    private final LightweightSystem lightweightSystem = createLightweightSystem();

    private ExtendedFigureCanvas figureCanvas;
    private IEditor currentEditor;

    /**
     * Stored even while no canvas exists, so that setControl can apply it to the canvas once one
     * is attached.
     */
    private Cursor cursor = MireMexCursors.GE_NORMAL;

    /**
     * Notification walks a copy of this list, so a listener may add or remove listeners while an
     * event is being delivered.
     */
    protected List<ISelectionChangedListener> selectionListeners = new ArrayList<ISelectionChangedListener>(1);

    private FigureManager figureManager;

    private EventDispatcher eventDispatcher;

    private Root rootViewer;

    /**
     * Set by the selection mutators and checked by notifySelectionListeners, which does nothing
     * while it is false. This lets callers change the selection with notification off and announce
     * it later in a single call.
     */
    private boolean selectionChanged = false;
    /**
     * While true, setSelectionToElement re-runs even when the same single element is already
     * selected. It is cleared after each delivered notification.
     */
    private boolean forcedSelectionNotification = false;

    /**
     * The container of the most recently accepted selected element, or the viewer's container
     * element when the selection is empty or was reset.
     */
    private AbstractModelElement contextContainer;

    /**
     * Keeps selection order in the linked list and mirrors its members in a hash set, so contains
     * and containsAll are hash lookups rather than list scans. Membership therefore depends on the
     * elements' equals and hashCode. Order matters because addElementToSelection and
     * setSelectionToElements arrange entries by the container's child order.
     */
    private LinkedList<AbstractModelElement> selectedElements = new LinkedList<AbstractModelElement>() {

        private static final long serialVersionUID = 1L;

        // Shadow set behind contains and containsAll. Each adding and removing override below
        // updates it together with the list.
        private HashSet<AbstractModelElement> elementSet = new HashSet<AbstractModelElement>();

        @Override
        public boolean add(AbstractModelElement o) {
            // The set is touched only after the list accepted the element, so the two stay in
            // step.
            if(super.add(o)) {
                elementSet.add(o);
                return true;
            }
            return false;
        }

        @Override
        public boolean addAll(Collection c) {
            if(super.addAll(c)) {
                elementSet.addAll(c);
                return true;
            }
            return false;
        }

        @Override
        public void clear() {
            // Both structures must be emptied together, or contains would keep reporting elements
            // that are gone from the list.
            super.clear();
            elementSet.clear();
        }

        @Override
        public boolean remove(Object o) {
            // Removes the first matching list entry and then drops the element from the hash set.
            if(super.remove(o)) {
                elementSet.remove(o);
                return true;
            }
            return false;
        }

        @Override
        public boolean contains(Object o) {
            // Answers from the hash set instead of scanning the list.
            return elementSet.contains(o);
        }

        @Override
        public boolean containsAll(Collection c) {
            return elementSet.containsAll(c);
        }

        @Override
        public AbstractModelElement set(int index, AbstractModelElement element) {
            AbstractModelElement old = super.set(index, element);
            if(old != null) {
                elementSet.remove(old);
            }
            return old;
        }

        @Override
        public void add(int index, AbstractModelElement element) {
            super.add(index, element);
            elementSet.add(element);
        }

        @Override
        public boolean addAll(int index, Collection c) {
            if(super.addAll(index, c)) {
                elementSet.addAll(c);
                return true;
            }
            return false;
        }

        @Override
        public void addFirst(AbstractModelElement element) {
            super.addFirst(element);
            elementSet.add(element);
        }

        @Override
        public void addLast(AbstractModelElement element) {
            super.addLast(element);
            elementSet.add(element);
        }

        @Override
        public AbstractModelElement remove(int index) {
            // Looks up the element removed at that position so it can be dropped from the hash set
            // as well.
            AbstractModelElement old = super.remove(index);
            if(old != null) {
                elementSet.remove(old);
            }
            return old;
        }

    };

    /**
     * Disposes the canvas, then the figure manager, then Root, which in turn disposes only its
     * cached layered pane.
     */
    public void dispose() {
        if (figureCanvas != null) {
            figureCanvas.dispose();
        }
        if (figureManager != null) {
            figureManager.dispose();
        }
        rootViewer.dispose();
    }

    /**
     * Creates the canvas around the shared lightweight system. The first call to getRootViewer
     * builds Root and all its layers, and its viewport then becomes both the lightweight system's
     * contents and the canvas viewport. Finally the context container is reset to the container
     * element and a help context id is attached to the canvas.
     */
    public void createControl(Composite parent) {
        ExtendedFigureCanvas control = new ExtendedFigureCanvas(
                parent, 33816576,
                getLightweightSystem());
        setControl(control);

        Viewport viewport = getRootViewer().getViewport();
        getLightweightSystem().setContents(viewport);
        figureCanvas.setViewport(viewport);
        contextContainer = this.getContainerElement();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(figureCanvas, "com.miremex.core.GraphicalEditor");
    }

    /**
     * Created lazily, so the first caller, normally createControl, triggers construction of all
     * layers, the zoom manager and the snap manager.
     */
    public Root getRootViewer() {
        if (rootViewer == null) {
            rootViewer = new Root();
        }
        return rootViewer;
    }

    /**
     * Forces scroll bars to always show and re-applies the stored cursor, so a cursor chosen
     * before the canvas existed takes effect now.
     */
    public void setControl(final ExtendedFigureCanvas control) {
        this.figureCanvas = control;

        figureCanvas.setScrollBarVisibility(FigureCanvas.ALWAYS);

        this.setCursor(getCursor());
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    /**
     * Factory hook called from the field initializer above; subclasses can return a different
     * lightweight system.
     */
    protected LightweightSystem createLightweightSystem() {
        return new LightweightSystem();
    }

    public LightweightSystem getLightweightSystem() {
        return lightweightSystem;
    }

    public ExtendedFigureCanvas getFigureCanvas() {
        return figureCanvas;
    }

    /**
     * Deactivates the previous editor before replacing it, then attaches this viewer to the new
     * one before activating it. Passing null just deactivates the old editor. Passing the same
     * editor again deactivates and then reactivates it.
     */
    public void setCurrentEditor(IEditor editor) {
        if (this.currentEditor != null) {
            this.currentEditor.deactivate();
        }
        this.currentEditor = editor;
        if (this.currentEditor != null) {
            this.currentEditor.setViewer(this);
            this.currentEditor.activate();
        }
    }

    public void setStatusMessage(String message1, String message2) {
    }

    /**
     * The cursor is always remembered, but it is applied only while a live canvas exists. A
     * disposed canvas is skipped to avoid touching a dead SWT widget.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        if (figureCanvas != null && !figureCanvas.isDisposed()) {
            figureCanvas.setCursor(cursor);
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Idempotent: the figure manager is created once, on the first call.
     */
    public void createContents() {
        if (figureManager == null)
            this.figureManager = new FigureManager(this);
    }

    public ZoomManager getZoomManager() {
        return this.getRootViewer().getZoomManager2();
    }

    public SnapManager getSnapManager() {
        return getRootViewer().getSnapManager2();
    }

    public FigureManager getFigureManager() {
        return figureManager;
    }

    public AbstractContainerElement getContainerElement() {
        return null;
    }

    public ToolManager getToolManager() {
        return null;
    }

    public IEditor getCurrentEditor() {
        return currentEditor;
    }

    /**
     * Reads the current scroll position straight from Root's viewport.
     */
    public Point getViewLocation() {
        Viewport viewport = getRootViewer().getViewport();
        return viewport.getViewLocation();
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * When nothing is selected, the result holds the container element, so listeners see the
     * container as selected. Otherwise the elements are returned in list order.
     */
    public ISelection getSelection() {
        if(selectedElements.size() == 0) {
            return new StructuredSelection(getContainerElement());
        }
        return new StructuredSelection(selectedElements.toArray());
    }

    /**
     * Replaces the selection with the model elements of a structured selection. Listeners are told
     * only when the selection actually goes from something to nothing, from nothing to something,
     * or between two non-empty states.
     */
    public void setSelection(ISelection iSelection) {
        boolean notify = false;
        if (!iSelection.isEmpty() && iSelection instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) iSelection;
            // The same single element is already selected.
            if (selection.size() == 1 && selectedElements.size() == 1 && selection.getFirstElement().equals(selectedElements.iterator().next())) {
                // Returning here skips both the editor rebuild and the notification.
                return;
            }

            // Temporarily holds whether the selection was empty before the change; it is combined
            // with the result below.
            notify = selectedElements.isEmpty();

            selectedElements.clear();
            contextContainer = this.getContainerElement();
            for (Object o : ((IStructuredSelection) iSelection).toList()) {
                if (o != null && o instanceof AbstractModelElement) {
                    AbstractModelElement element = (AbstractModelElement) o;
                    AbstractModelElement r = element.getParent();
                    // Walks up the parent chain to the nearest AbstractContainerElement ancestor,
                    // skipping intermediate parents that are not containers.
                    while (r != null && !(r instanceof AbstractContainerElement)) {
                        r = r.getParent();
                    }

                    // Only elements whose nearest container is this viewer's container are kept.
                    // Elements from other diagrams, and non-model objects, are dropped silently.
                    if (r != null && r.equals(getContainerElement())) {
                        selectedElements.add(element);
                        contextContainer = r;
                    }
                }
            }
            // Suppresses notification only when the selection was empty and is still empty. For
            // example, if nothing was selected and every input element belongs to another
            // container, nothing is selected afterwards and no event fires.
            notify = !(notify && selectedElements.isEmpty());
        } else {
            // An empty or non-structured selection clears everything. Notification happens only if
            // something was selected before.
            notify = !selectedElements.isEmpty();
            selectedElements.clear();
            contextContainer = this.getContainerElement();
        }
        if (notify) {
            // The editor is rebuilt only on this path, so a call that leaves the selection empty
            // on both sides keeps the existing editor.
            setCurrentEditor(EditorFactory.createEditor(selectedElements, this.getContainerElement()));
            selectionChanged = true;
            this.notifySelectionListeners();
        }
    }

    /**
     * Makes a single element the whole selection. The early return is bypassed while
     * forcedSelectionNotification is set. A null or non-selectable element leaves the selection
     * empty, yet the editor is still rebuilt and the change flag is still raised.
     */
    public void setSelectionToElement(AbstractModelElement element, boolean isNotified) {
        if (!forcedSelectionNotification && selectedElements.size() == 1 && selectedElements.contains(element)) {
            return;
        }
        selectedElements.clear();
        // Selectability is checked against an empty set, so the previous selection cannot block
        // this element.
        if (element != null && SelectionHelper.canBeSelected(element, Collections.emptySet())) {
            SelectionHelper.cleanSelectedForAddition(element, selectedElements);
            selectedElements.add(element);
            contextContainer = SelectionHelper.getContextContainer(element);
        } else {
            contextContainer = this.getContainerElement();
        }
        setCurrentEditor(EditorFactory.createEditor(selectedElements, this.getContainerElement()));
        selectionChanged = true;
        // With isNotified false, the change stays pending until notifySelectionListeners is
        // called.
        if (isNotified) {
            this.notifySelectionListeners();
        }
    }

    /**
     * Rebuilds the selection from a collection, keeping only elements that pass canBeSelected
     * against those already accepted. The context container ends up as that of the last accepted
     * element, falling back to the viewer's container. The selection is then reordered so that
     * direct children of the context container follow its child order.
     */
    public void setSelectionToElements(Collection<? extends AbstractModelElement> elements, boolean isNotified) {
        selectedElements.clear();

        contextContainer = this.getContainerElement();
        for (AbstractModelElement element : elements) {
            if(SelectionHelper.canBeSelected(element, selectedElements)) {
                SelectionHelper.cleanSelectedForAddition(element, selectedElements);
                selectedElements.add(element);
                contextContainer = SelectionHelper.getContextContainer(element);
                if(contextContainer == null) {
                    contextContainer = this.getContainerElement();
                }
            }
        }

        // Moves each selected direct child to the end of the list in the container's child order.
        // For example, a selection [C, A, X], with children [A, B, C] and X not a direct child,
        // becomes [C, X, A] and then [X, A, C].
        if(contextContainer != null && contextContainer instanceof IContainer) {
            // Counts down as children are moved. It reaches zero, ending the loop early, only when
            // every selected element is a direct child.
            int elementCount = selectedElements.size();

            @SuppressWarnings("unchecked")
            Collection<AbstractModelElement> children = (Collection<AbstractModelElement>) (Collection) ((IContainer) contextContainer).getChildren();
            for(AbstractModelElement child : children) {
                if(selectedElements.contains(child)) {
                    selectedElements.remove(child);
                    selectedElements.add(child);
                    --elementCount;
                    if(elementCount == 0) {
                        break;
                    }
                }
            }
        }

        setCurrentEditor(EditorFactory.createEditor(selectedElements, this.getContainerElement()));
        selectionChanged = true;
        if (isNotified) {
            this.notifySelectionListeners();
        }
    }

    /**
     * Selects everything the user can reach in the container and expects a non-null container
     * element. For an ActiveObjectClass, the level objects are swapped for the current level's
     * graphical children, shadows of stocks, auxiliaries and flows are added, and container links,
     * the agent link and the dataset update properties are excluded. The result still passes
     * through setSelectionToElements, which applies canBeSelected.
     */
    public void setSelectionToAll(boolean isNotified) {
        List<AbstractModelElement> elements = new ArrayList<AbstractModelElement>(
                this.getContainerElement().getGraphicalChildren());

        if (this.getContainerElement() instanceof ActiveObjectClass) {
            ActiveObjectClass aoc = (ActiveObjectClass) this.getContainerElement();

            // Removes the levels themselves so that only the contents of the current level are
            // selected.
            aoc.getLevels().forEach(elements::remove);

            elements.addAll(aoc.getCurrentLevel().getGraphicalChildren());

            for (StockVariable v : aoc.getStockVariables()) {
                if (v.getShadows().size() > 0) {
                    elements.addAll(v.getShadows());
                }
            }
            for (AuxVariable v : aoc.getAuxVariables()) {
                if (v.getShadows().size() > 0) {
                    elements.addAll(v.getShadows());
                }
            }
            for (Flow f : aoc.getFlows()) {
                if (f.getShadows().size() > 0) {
                    elements.addAll(f.getShadows());
                }
            }

            for (ContainerLink link : aoc.getContainerLinks()) {
                elements.remove(link);
            }
            elements.remove(aoc.getAgentLink());
            elements.remove(aoc.getDatasetsUpdateTimeProperties());
        }
        // Prunes single-element networks from the candidate list before the usual per-element
        // filtering.
        SelectionHelper.cleanSingleElementNetworks(elements);
        setSelectionToElements(elements, isNotified);
    }

    public void setForcedSelectionNotification(boolean forceNotification) {
        this.forcedSelectionNotification = forceNotification;
    }

    public boolean isForcedSelectionNotification() {
        return forcedSelectionNotification;
    }

    /**
     * Does nothing unless a change is pending. It first drops elements that fail canBeNotified,
     * iterating a copy so the removal is safe, and rebuilds the editor if anything was dropped. It
     * then sends one event built from getSelection and clears both the changed and the forced
     * flags after every listener has run.
     */
    public void notifySelectionListeners() {
        if (selectionChanged) {
            boolean changed = false;
            Iterator<AbstractModelElement> it = new ArrayList<AbstractModelElement>(selectedElements).iterator();
            while (it.hasNext()) {
                AbstractModelElement e = it.next();
                if (!SelectionHelper.canBeNotified(e)) {
                    selectedElements.remove(e);
                    changed = true;
                }
            }
            if (changed) {
                setCurrentEditor(EditorFactory.createEditor(selectedElements, this.getContainerElement()));
            }

            // Built after pruning, so listeners never receive elements that cannot be notified. An
            // empty selection is reported as the container element.
            SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
            // to avoid ConcurrentModificationException from listeners
            Iterator<ISelectionChangedListener> iter = new ArrayList<ISelectionChangedListener>(
                    selectionListeners).iterator();
            while (iter.hasNext()) {
                iter.next().selectionChanged(event);
            }
            selectionChanged = false;
            forcedSelectionNotification = false;
        }
    }

    /**
     * Gives an empty string for no selection or for a single unnamed element, and "name - type"
     * for one named element. For more elements the count is formatted into
     * SELECTED_ELEMENTS_COUNT; three elements, for example, pass 3.
     */
    public String getSelectionString() {
        if (this.getSelectedElements().size() == 0) {
            return "";
        } else if (this.getSelectedElements().size() == 1) {
            AbstractModelElement e = this.getSelectedElements().iterator().next();
            if (e != null && e.getName() != null) {
                return e.getName() + " - " + e.getObjectTypeName();
            } else {
                return "";
            }
        } else {
            return String.format(GraphicalEditorMessages.SELECTED_ELEMENTS_COUNT, this.getSelectedElements().size());
        }
    }

    /**
     * Adds one element while keeping the selection in the container's child order. An element
     * whose parent container differs from the viewer's container first clears the existing
     * selection, so it replaces rather than extends it. Nothing happens if the element is already
     * selected or fails canBeSelected.
     */
    public void addElementToSelection(AbstractModelElement newElement, boolean notify) {
        if (ObjModelUtils.getParentContainer(newElement) != this.getContainerElement()) {
            selectedElements.clear();
        }

        if (!selectedElements.contains(newElement) && SelectionHelper.canBeSelected(newElement, selectedElements)) {
            SelectionHelper.cleanSelectedForAddition(newElement, selectedElements);
            contextContainer = SelectionHelper.getContextContainer(newElement);

            // The size check runs after cleanSelectedForAddition, so the iterator below always has
            // a first element. Shadows and the listed markup kinds skip ordering and are appended
            // at the end.
            if(contextContainer instanceof IContainer && selectedElements.size() > 0
                    && !(newElement instanceof Shadow)
                    && !(newElement instanceof AbstractGISMarkup)
                    && !(newElement instanceof Attractor)
                    && !(newElement instanceof Escalator)
                    && !(newElement instanceof OverheadCraneBridge)
                    && !(newElement instanceof LaneConnector)
                    && !(newElement instanceof AbstractRoadMarkup)
                    && !(newElement instanceof AbstractMaterialMarkup)) {
                // Flattens Level children one level deep, so elements placed on levels take part
                // in the ordering as if they were direct children.
                Collection<AbstractModelElement> children = ((IContainer) contextContainer).getChildren().stream()
                        .flatMap(child -> {
                            if(child instanceof Level) {
                                return ((Level) child).getChildren().stream();
                            }
                            return Stream.of(child);
                        }).collect(Collectors.toList());
                int index = 0;
                Iterator<AbstractModelElement> selIterator = selectedElements.iterator();
                AbstractModelElement selectedChild = selIterator.next();
                // Walks the children while advancing through the selection in step. For children
                // [A, B, C, D] and selection [A, C], adding B inserts it at index 1, giving [A, B,
                // C]. Adding D passes A and C, runs out of selected elements and appends, giving
                // [A, C, D].
                for(AbstractModelElement child : children) {
                    if(child == newElement) {
                        selectedElements.add(index, newElement);
                        break;
                    } else if(child == selectedChild) {
                        if(selIterator.hasNext()) {
                            selectedChild = selIterator.next();
                            ++index;
                        } else {
                            selectedElements.add(newElement);
                            break;
                        }
                    }
                }
            } else {
                selectedElements.add(newElement);
            }
            setCurrentEditor(EditorFactory.createEditor(selectedElements, this.getContainerElement()));
            selectionChanged = true;
            if (notify) {
                notifySelectionListeners();
            }
        }
    }

    /**
     * No-op for elements that are not selected. The context container is reset only once the
     * selection becomes empty; otherwise it keeps its last value.
     */
    public void removeElementFromSelection(AbstractModelElement element, boolean notify) {
        if (selectedElements.contains(element)) {
            selectedElements.remove(element);
            if (this.selectionIsEmpty()) {
                contextContainer = this.getContainerElement();
            }

            setCurrentEditor(EditorFactory.createEditor(selectedElements, this.getContainerElement()));
            selectionChanged = true;
            if (notify) {
                this.notifySelectionListeners();
            }
        }
    }

    /**
     * Raises the change flag unconditionally, so listeners are notified even if the selection was
     * already empty. Unlike the other mutators, it clears the editor instead of asking
     * EditorFactory for one.
     */
    public void setSelectionEmpty(boolean isNotified) {
        if (!this.selectionIsEmpty()) {
            selectionChanged = true;
        }
        selectedElements.clear();
        setCurrentEditor(null);
        selectionChanged = true;
        contextContainer = this.getContainerElement();
        if (isNotified) {
            this.notifySelectionListeners();
        }
    }

    /**
     * True when something is selected and every selected element is of one class.
     */
    public boolean isAllSelectedItemsHaveSameType() {
        // Compares exact runtime classes, so a subclass and its superclass count as two different
        // types.
        return !selectedElements.isEmpty()
                && selectedElements.stream().map(Object::getClass).distinct().count() == 1;
    }

    public boolean selectionIsEmpty() {
        if (selectedElements.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A read-only view over the live list, so it reflects later selection changes and keeps the
     * selection order.
     */
    public Collection<AbstractModelElement> getSelectedElements() {
        return Collections.unmodifiableCollection(selectedElements);
    }

    @Override
    public IFigure getLayer(Object key) {
        // Root looks in the outer pane first and then in the cached pane. A key unknown to both
        // yields null.
        return ((LayerManager) this.getRootViewer()).getLayer(key);
    }

    /**
     * Each key must match the name used in Root.initLayers. The figure layer lives inside the
     * cached pane.
     */
    public IFigure getFigureLayer() {
        return this.getLayer("Figure Layer");
    }

    public IFigure getControlLayer() {
        // The "Icon Layer" key names the control layer.
        return this.getLayer("Icon Layer");
    }

    public IFigure getHandleLayer() {
        return this.getLayer("Handle Layer");
    }

    public IFigure getFeedbackLayer() {
        return this.getLayer("Feedback Layer");
    }

    /**
     * Centres the viewport on rectangle passed.
     * @param r The rectangle in standard coordinates.
     * @param animate If <code>true</code>, scroll should be smoothed.
     */
    public void ensureCentred(Rectangle r, boolean animate) {
        double zoom = getZoomManager().getZoom();
        Point c = r.getCenter().getScaled(zoom);
        FigureCanvas canvas = getFigureCanvas();
        Dimension viewPortClientArea = canvas.getViewport().getSize();
        // The scroll target is the top-left corner that puts the scaled centre in the middle of
        // the view. With zoom 2, a centre at (100, 50) and a 400 by 300 viewport, c is (200, 100)
        // and the target is (0, -50).
        int x = c.x - viewPortClientArea.width / 2;
        int y = c.y - viewPortClientArea.height / 2;
        if (animate) {
            canvas.scrollSmoothTo(x, y);
        } else {
            canvas.scrollTo(x, y);
        }
    }

    /**
     * Converts a viewport-relative point to absolute canvas coordinates in place, by adding the
     * scroll offsets. With a scroll of (100, 40), the point (10, 10) becomes (110, 50).
     * translateToRelative undoes this.
     */
    public void translateToAbsolute(Point p) {
        Viewport viewport = getRootViewer().getViewport();
        p.x += viewport.getHorizontalRangeModel().getValue();
        p.y += viewport.getVerticalRangeModel().getValue();
    }

    public void translateToRelative(Point p) {
        Viewport viewport = getRootViewer().getViewport();
        p.x -= viewport.getHorizontalRangeModel().getValue();
        p.y -= viewport.getVerticalRangeModel().getValue();
    }

    public Point getOffset() {
        Viewport viewport = getRootViewer().getViewport();
        Point p = new Point();
        p.x = viewport.getHorizontalRangeModel().getValue();
        p.y = viewport.getVerticalRangeModel().getValue();
        return p;
    }

    /**
     * Absolute coordinates of the visible centre: the scroll offset plus half the client area.
     * With a scroll of (100, 40) and an 800 by 600 client area, the result is (500, 340).
     */
    public Point getCenterPoint() {
        Viewport viewport = getRootViewer().getViewport();
        Point p = new Point();
        Rectangle clientArea = viewport.getClientArea();
        p.x = viewport.getHorizontalRangeModel().getValue() + clientArea.width / 2;
        p.y = viewport.getVerticalRangeModel().getValue() + clientArea.height / 2;
        return p;
    }

    /**
     * Requires createControl to have run, since figureCanvas is dereferenced without a check.
     */
    public void setOffset(Point p) {
        figureCanvas.scrollToXY(p.x, p.y);
    }

    /**
     * Builds the context menu from the active tool. A tool with a custom menu fills the menu
     * itself. The selection tool gets AI actions, selection actions, viewer actions and, when an
     * editor exists, editor actions, with separators between groups. Any other tool empties the
     * menu.
     */
    public void menuAboutToShow(IMenuManager pManager) {
        ITool tool = getToolManager().getActiveTool();
        if (tool instanceof IHasCustomMenuTool) {
            ((IHasCustomMenuTool) tool).fillContexMenu(pManager);
        } else if (tool instanceof SelectionTool) {
            GenerateAIStuffAction.add(this, pManager);
            pManager.add(new Separator());
            ContextMenuHelper.addSelectionActions(this, pManager);
            pManager.add(new Separator());
            ContextMenuHelper.addViewerActions(this, pManager);
            if (getCurrentEditor() != null) {
                ContextMenuHelper.addEditorActions(getCurrentEditor(), pManager);
            }
        } else {
            pManager.removeAll();
        }
        // Runs after the menu is filled, so every location-aware action, including those added by
        // a custom-menu tool, learns where the menu was invoked.
        if (tool instanceof AbstractTool) {
            for (IContributionItem item : pManager.getItems()) {
                if (item instanceof ActionContributionItem) {
                    IAction action = ((ActionContributionItem) item).getAction();
                    if (action instanceof ILocationAction) {
                        Point location = ((AbstractTool) tool).getContextLocation();
                        PrecisionPoint pLocation = new PrecisionPoint(location);
                        ((ILocationAction) action).setLocation(pLocation);
                    }
                }
            }
        }
    }

    public AbstractModelElement getContextContainer() {
        return contextContainer;
    }

    /**
     * The dim layer is created hidden by Root and is shown only through this call.
     */
    public void showDimLayer(boolean show) {
        IFigure figure = getLayer("Dim Layer");
        figure.setVisible(show);
    }

    /**
     * Only the figure layer is repainted; passing false does nothing.
     */
    public void repaint(boolean withFigures) {
        if (withFigures) {
            getFigureLayer().repaint();
        }

    }

    /**
     * Owns the viewport and the layer hierarchy. The grid, figure and icon layers sit in a cached
     * pane, which is placed inside an outer pane holding the dim, feedback and handle layers. The
     * constructor must call initLayers first, because the zoom manager needs the cached pane and
     * the grid layer, and the snap manager needs the grid. As an inner class, it reads the
     * viewer's container element while painting.
     */
    public final class Root implements LayerManager, IDisposable {

        private Viewport viewport;
        private LayeredPane layeredPane;
        private CachedLayeredPane cachedLayeredPane;
        private GridLayer gridLayer;
        private ZoomManager zoomManager;
        private SnapManager snapManager;
        private DimLayer dimLayer;

        public Root() {
            initLayers();
            zoomManager = new ZoomManager(cachedLayeredPane, getViewport());
            // The grid layer follows zoom changes, and snapping is computed from that same grid.
            zoomManager.addZoomListener(gridLayer);
            snapManager = new SnapManager(gridLayer);
        }

        /**
         * Created lazily. initLayers calls this first, so the viewport exists once construction
         * finishes.
         */
        public Viewport getViewport() {
            if (viewport == null) {
                viewport = new ExpandedFreeformViewport() {

                    // Paints the layers scrolled by the view location, then restores the graphics
                    // state. The axes and the dimension frame are therefore drawn in fixed
                    // viewport coordinates on top of the content.
                    @Override
                    public void paint(Graphics graphics) {
                        try {
                            graphics.pushState();

                            if (this.useGraphicsTranslate()) {
                                Point p = this.getViewLocation();
                                graphics.translate(-p.x, -p.y);
                            }
                            this.paintChildren(graphics);
                            graphics.restoreState();

                            // Negated scroll values give the on-screen position of the model
                            // origin. A horizontal scroll of 100, for example, puts the origin at
                            // x = -100.
                            int x0 = -this.getHorizontalRangeModel().getValue();
                            int y0 = -this.getVerticalRangeModel().getValue();

                            if (gridLayer.isAxesVisible()) {
                                graphics.setAntialias(SWT.ON);
                                Rectangle r = getClientArea();
                                int x = r.width;
                                int y = r.height;
                                // The horizontal marker sits at the right edge on the origin's
                                // row: a 29-pixel shaft with two head strokes reaching 11 pixels
                                // back and 3 pixels off the line. The vertical marker is built the
                                // same way at the bottom edge, in the origin's column.
                                graphics.drawLine(x - 1, y0, x - 12, y0 - 3);
                                graphics.drawLine(x - 1, y0, x - 12, y0 + 3);

                                graphics.drawLine(x - 1, y0, x - 30, y0);

                                graphics.drawLine(x0, y - 1, x0 - 3, y - 12);
                                graphics.drawLine(x0, y - 1, x0 + 3, y - 12);

                                graphics.drawLine(x0, y - 1, x0, y - 30);
                            }

                            AbstractContainerElement container = FigureCanvasViewer.this.getContainerElement();
                            if (container instanceof ActiveObjectClass) {
                                ActiveObjectClass aoc = (ActiveObjectClass) container;
                                // The frame is drawn only when this rule holds for the class. The
                                // early return still pops the graphics state in the finally block.
                                if (!(Boolean) RuleEnum.AOC_DIMENSIONS.getRule().apply(aoc)) {
                                    return;
                                }
                                DimensionProperties p = aoc.getDimensionProperties();
                                double length = UnitUtilities.getDoubleValue(aoc.getScale(), p.getLength(), 10);
                                double width = UnitUtilities.getDoubleValue(aoc.getScale(), p.getWidth(), 10);

                                double scale = zoomManager.getZoom();
                                // Rounds the model size up before scaling it by the zoom. A length
                                // of 99.2 at zoom 0.5 becomes ceil(99.2) = 100, giving 50 pixels.
                                double wTotal = scale * Math.ceil(length);
                                double hTotal = scale * Math.ceil(width);

                                final double lineInset = 0;
                                // Corner ticks are one eighth of the smaller side, clamped to 4
                                // through 10 pixels. Sides of 200 and 48 give 6; a 16-pixel side
                                // gives 2, raised to 4.
                                final double lineLength = Math.max(4, Math.min(10, Math.min(wTotal, hTotal) / 8));

                                Path handlePath = new Path(null);
                                Path dashedPath = new Path(null);
                                PrecisionPoint current = new PrecisionPoint();

                                // i runs through the corners top-left (-1, -1), top-right (+1,
                                // -1), bottom-right (+1, +1) and bottom-left (-1, +1) of a frame
                                // centred on the origin. At each corner, one horizontal and one
                                // vertical tick start outside the frame and end at the corner,
                                // because lineInset is 0.
                                for (int i = 0; i < 4; i++) {
                                    int sx = i == 1 || i == 2 ? +1 : -1;
                                    int sy = i == 2 || i == 3 ? +1 : -1;

                                    double cornerX = x0 + sx * wTotal / 2;
                                    double cornerY = y0 + sy * hTotal / 2;

                                    current.setPreciseLocation(cornerX + sx * lineLength, cornerY);
                                    DrawUtilities.pathMoveTo(handlePath, current);
                                    current.setPreciseLocation(cornerX - sx * lineInset, cornerY);
                                    DrawUtilities.pathLineTo(handlePath, current);

                                    current.setPreciseLocation(cornerX, cornerY + sy * lineLength);
                                    DrawUtilities.pathMoveTo(handlePath, current);
                                    current.setPreciseLocation(cornerX, cornerY - sy * lineInset);
                                    DrawUtilities.pathLineTo(handlePath, current);
                                }

                                // The dashed outline is the same frame, centred on the model
                                // origin.
                                dashedPath.addRectangle((float) (x0 - wTotal / 2), (float) (y0 - hTotal / 2),
                                        (float) wTotal, (float) hTotal);

                                // Anti-aliasing is turned off before the gray dashed outline is
                                // drawn, and the solid black ticks are drawn over it.
                                graphics.setAntialias(SWT.OFF);

                                graphics.setLineStyle(Graphics.LINE_CUSTOM);
                                graphics.setLineDash(FigureConstants.FRAME_LINE_DASH);
                                graphics.setForegroundColor(ColorConstants.gray);
                                graphics.drawPath(dashedPath);

                                graphics.setForegroundColor(ColorConstants.black);
                                graphics.setLineStyle(Graphics.LINE_SOLID);
                                graphics.drawPath(handlePath);

                                // SWT paths hold native resources, so both are disposed after each
                                // paint.
                                handlePath.dispose();
                                dashedPath.dispose();
                            }
                        } finally {
                            graphics.popState();
                        }
                    }
                };
            }
            return viewport;
        }

        /**
         * Builds the layer stack. Within each pane, layers added later paint over earlier ones, so
         * handles sit above feedback, feedback above the dim layer, and the dim layer above
         * everything in the cached pane.
         */
        private void initLayers() {
            layeredPane = new FreeformLayeredPane() {

                // Paints only the children, inside a saved graphics state, and skips the pane's
                // own background and border painting.
                @Override
                public void paint(final Graphics graphics) {
                    graphics.pushState();
                    try {
                        this.paintChildren(graphics);
                    } finally {
                        graphics.popState();
                    }
                }
            };

            cachedLayeredPane = new CachedLayeredPane();

            gridLayer = new GridLayer();
            cachedLayeredPane.add(gridLayer, "Grid Layer");
            FreeformLayer figureLayer = new ScalableFreeformLayer();
            cachedLayeredPane.add(figureLayer, "Figure Layer");
            ScalableFreeformLayer controlLayer = new ScalableFreeformLayer();
            cachedLayeredPane.add(controlLayer, "Icon Layer");

            layeredPane.add(cachedLayeredPane, "Cached Layer");

            dimLayer = new DimLayer();
            dimLayer.setVisible(false);
            layeredPane.add(dimLayer, "Dim Layer");

            FreeformLayer feedlayer = new FreeformLayer();
            layeredPane.add(feedlayer, "Feedback Layer");

            FreeformLayer handleLayer = new FreeformLayer();
            layeredPane.add(handleLayer, "Handle Layer");

            // Installing the pane as viewport contents is why getViewport has to be usable during
            // construction.
            getViewport().setContents(layeredPane);
        }

        /**
         * Searches the outer pane first and then the cached pane, so a name used in both panes
         * resolves to the outer layer.
         */
        @Override
        public IFigure getLayer(Object key) {
            Layer layer = layeredPane.getLayer(key);
            if (layer == null) {
                layer = cachedLayeredPane.getLayer(key);
            }
            return layer;
        }

        ZoomManager getZoomManager2() {
            return zoomManager;
        }

        SnapManager getSnapManager2() {
            return snapManager;
        }

        /**
         * Only the cached pane is disposed; the viewport and the outer layers need no disposal
         * here.
         */
        public void dispose() {
            cachedLayeredPane.dispose();
        }

    }

}
