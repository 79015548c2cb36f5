/*
 * Mirrors a container's element tree as a flat, ordered run of figures in the viewer's figure
 * layer and keeps them current. The constructor builds the figures once and then listens.
 * propertyChange resyncs on structural events and refreshes figures on all events, and synchronize
 * uses collect for the paint order and removeFigure to drop stale figures. Three identity maps
 * (elements, alphas, hiddenFigures) hold per-figure state and are cleared together in
 * removeFigure. Appearance is reapplied to every figure when a disabler or a level setting
 * changes, and to a single figure after each of its updates.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.graphicaleditor.figures.helpers.IconAreaFigure;
import com.miremex.graphicaleditor.helpers.DependencyHelper;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.LevelVisibilityEnum;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.services.IDisposable;

/**
 * Keeps one figure per element of the viewer's container in the "Figure Layer", flat and in paint
 * order: an element's figure, then its label's, then those of its owned parts (shadows, slope) and
 * of its graphical children (groups, levels, networks, ...), recursively. It listens to the container
 * (events of every element below come up to it): structural events ("Child added", "Child removed",
 * "Children order changed") bring the figures in step with the tree; any other event updates the
 * figure of its source, of the source's label and of every element DependencyHelper names.
 * Disablers (and the visibility of non-current levels) dim or hide figures.
 */
public class FigureManager implements PropertyChangeListener, Disposable {

	/**
	 * These must equal the property names the model fires for structural changes; any other name
	 * is handled as a plain change.
	 */
	private static final String CHILD_ADDED = "Child added";
	private static final String CHILD_REMOVED = "Child removed";
	private static final String CHILDREN_ORDER = "Children order changed";
	/** Alpha of the elements on a non-current level shown dimmed. */
	private static final int DIMMED_LEVEL_ALPHA = 80;

	private final FigureCanvasViewer viewer;
	private final AbstractContainerElement container;
	/** Element to figure, in paint order. */
	private Map<AbstractModelElement, AbstractFigure> figures = new LinkedHashMap<>();
	/**
	 * Reverse of figures, keyed by identity, so a lookup from a layer child never depends on how
	 * figures define equals.
	 */
	private final Map<AbstractFigure, AbstractModelElement> elements = new IdentityHashMap<>();
	/**
	 * Kept in the order added; isElementDisabled stops at the first disabler that answers yes.
	 */
	private final List<IDisabler> disablers = new ArrayList<>();
	/** The alpha last given to a figure (absent: 255, a new figure's own). */
	private final Map<AbstractFigure, Integer> alphas = new IdentityHashMap<>();
	/** Figures this manager hid (a disabler or the level's visibility). */
	private final Set<AbstractFigure> hiddenFigures = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Null when the viewer had no container.
	 */
	private IconAreaFigure iconArea;

	public FigureManager(FigureCanvasViewer viewer) {
		this.viewer = viewer;
		this.container = viewer.getContainerElement();
		// Without a container nothing is built or listened to; dispose still works because it
		// checks both container and iconArea.
		if (container == null) {
			return;
		}
		// Figures are built before listening starts, so the first events find them in place.
		synchronize();
		container.addPropertyChangeListener(this);
		iconArea = new IconAreaFigure(container, this);
		viewer.getControlLayer().add(iconArea);
		viewer.getZoomManager().addZoomListener(iconArea);
		// The icon area gets the current zoom at once instead of waiting for the next zoom change.
		iconArea.zoomChanged(viewer.getZoomManager().getZoom());
	}

	/** The element's figure in the figure layer, or null. */
	public AbstractFigure getFigureByModelElement(AbstractModelElement element) {
		return element == null ? null : figures.get(element);
	}

	public AbstractModelElement getModelElementOfFigure(IFigure figure) {
		return elements.get(figure);
	}

	/** Element to figure, in paint order (a read-only view). */
	public Map<AbstractModelElement, AbstractFigure> getFigureMap() {
		// The view wraps the map held now. synchronize replaces that map, so a view kept across a
		// structural change goes on showing the old one.
		return Collections.unmodifiableMap(figures);
	}

	/**
	 * Recomputes the element's figure (and its label's), tells the layer they moved and repaints
	 * where they were and are.
	 */
	public void updateFigure(AbstractModelElement element) {
		updateFigure(getFigureByModelElement(element));
		if (element instanceof AbstractGraphicalElement) {
			// The label's figure is refreshed with the element's on every update, whether or not
			// the label changed.
			updateFigure(getFigureByModelElement(((AbstractGraphicalElement) element).getLabel()));
		}
	}

	private void updateFigure(AbstractFigure figure) {
		if (figure == null) {
			return;
		}
		// Bounds are copied before the update so that the repaint covers both the old and the new
		// place: a figure moved from (0,0,10,10) to (20,0,10,10) repaints (0,0,30,10).
		Rectangle dirty = figure.getBounds().getCopy();
		figure.update();
		figure.fireUpdated();
		applyAppearance(figure);
		dirty.union(figure.getBounds());
		viewer.getFigureLayer().repaint(dirty);
	}

	/**
	 * The topmost element whose visible figure lies within tolerance of the point (model
	 * coordinates). Disabled elements are passed over.
	 *
	 * @param force with true, locked elements are found too; with false a locked element lets the
	 *        search go on to the figures under it
	 * @param skipLabels with true, labels are passed over (their elements lie under them)
	 */
	public AbstractModelElement findElementAt(Point point, int tolerance, boolean force, boolean skipLabels) {
		List<?> children = viewer.getFigureLayer().getChildren();
		// Walks the layer's children from last to first, which is topmost first in paint order, so
		// the first hit is the one on top.
		for (int i = children.size() - 1; i >= 0; i--) {
			Object child = children.get(i);
			// Children this manager did not make have no element and are skipped.
			AbstractModelElement element = child instanceof AbstractFigure ? elements.get(child) : null;
			if (element == null || (skipLabels && element instanceof Label) || isElementDisabled(element)) {
				continue;
			}
			AbstractFigure figure = (AbstractFigure) child;
			// The expanded bounds are a quick test before the figure's own exact one.
			if (!figure.isVisible() || !figure.getBounds().getExpanded(tolerance, tolerance).contains(point)
					|| !figure.containsPoint(point.preciseX(), point.preciseY(), tolerance)) {
				continue;
			}
			// A locked element is treated like a miss, so the search goes on to the figures
			// beneath it.
			if (!force && element instanceof AbstractAnimationLayerElement
					&& ModelUtilities.isLocked((AbstractAnimationLayerElement) element)) {
				continue;
			}
			return element;
		}
		return null;
	}

	public void addDisabler(IDisabler disabler) {
		// A disabler already present is not added again and causes no repaint.
		if (!disablers.contains(disabler)) {
			disablers.add(disabler);
			applyAppearance();
		}
	}

	public void removeDisabler(IDisabler disabler) {
		// Nothing is reapplied when the disabler was not there.
		if (disablers.remove(disabler)) {
			applyAppearance();
		}
	}

	public boolean hasDisabler(IDisabler disabler) {
		return disablers.contains(disabler);
	}

	public boolean isElementDisabled(AbstractModelElement element) {
		for (IDisabler disabler : disablers) {
			if (disabler.isDisabled(element)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		// A structural event resyncs and then still falls through to the update of its source
		// below.
		if (CHILD_ADDED.equals(name) || CHILD_REMOVED.equals(name) || CHILDREN_ORDER.equals(name)) {
			synchronize();
		}
		if (evt.getSource() == container && "CURRENT_LEVEL ".equals(name)) {
			applyAppearance();
		}
		// A level's visibility setting is applied to every figure, not only to the level's own.
		if (evt.getSource() instanceof Level && "Level Visibility".equals(name)) {
			applyAppearance();
		}
		// Every event from a model element, structural or not, refreshes its source and every
		// element that DependencyHelper hands back through the callback.
		if (evt.getSource() instanceof AbstractModelElement) {
			AbstractModelElement source = (AbstractModelElement) evt.getSource();
			updateFigure(source);
			DependencyHelper.suggestDependentElements(source, name, evt.getNewValue(),
					element -> updateFigure((AbstractModelElement) element));
		}
	}

	@Override
	public void dispose() {
		if (container != null) {
			container.removePropertyChangeListener(this);
		}
		// Iterates over a copy because removeFigure removes entries from figures.
		for (AbstractModelElement element : new ArrayList<>(figures.keySet())) {
			removeFigure(element);
		}
		if (iconArea != null) {
			viewer.getZoomManager().removeZoomListener(iconArea);
			iconArea.dispose();
			// The icon area is taken off its parent only when it is still attached.
			if (iconArea.getParent() != null) {
				iconArea.getParent().remove(iconArea);
			}
		}
	}

	/**
	 * Brings the figures in step with the element tree: makes the missing ones, drops those of
	 * elements no longer there, and puts the layer's figures in paint order.
	 */
	private void synchronize() {
		// Stale figures are dropped before new ones are made, so a removed element's figure never
		// reaches the new map.
		List<AbstractModelElement> order = new ArrayList<>();
		collect(container, order);
		Set<AbstractModelElement> present = new HashSet<>(order);
		for (AbstractModelElement element : new ArrayList<>(figures.keySet())) {
			if (!present.contains(element)) {
				removeFigure(element);
			}
		}
		Map<AbstractModelElement, AbstractFigure> ordered = new LinkedHashMap<>();
		List<AbstractFigure> created = new ArrayList<>();
		for (AbstractModelElement element : order) {
			AbstractFigure figure = figures.get(element);
			if (figure == null) {
				// Elements the factory has no figure for are left out of the map and tried again
				// at every later synchronize.
				figure = FigureFactory.createFigure(element);
				if (figure == null) {
					continue;
				}
				// Only new figures are added to elements here; existing ones keep their entries.
				elements.put(figure, element);
				created.add(figure);
			}
			ordered.put(element, figure);
		}
		figures = ordered;
		IFigure layer = viewer.getFigureLayer();
		// The layer is rebuilt only when its children differ from the wanted order. Each managed
		// figure is then removed and all are added again in order: children [A, B] with order [B,
		// A, C] removes A and B, then adds B, A, C.
		if (!List.copyOf(ordered.values()).equals(layer.getChildren())) {
			for (AbstractFigure figure : ordered.values()) {
				if (figure.getParent() == layer) {
					layer.remove(figure);
				}
			}
			for (AbstractFigure figure : ordered.values()) {
				layer.add(figure);
			}
		}
		double zoom = viewer.getZoomManager().getZoom();
		// New figures register for zoom and get the current zoom before their first update.
		for (AbstractFigure figure : created) {
			if (figure instanceof ZoomListener) {
				viewer.getZoomManager().addZoomListener((ZoomListener) figure);
				((ZoomListener) figure).zoomChanged(zoom);
			}
			figure.update();
			applyAppearance(figure);
		}
		layer.repaint();
	}

	/** The element, its label, its owned parts and its graphical children, in paint order. */
	private void collect(AbstractModelElement element, List<AbstractModelElement> order) {
		// The root container has no entry of its own, but its label, if it has one, does.
		if (element != container) {
			order.add(element);
		}
		if (element instanceof AbstractGraphicalElement && ((AbstractGraphicalElement) element).getLabel() != null) {
			order.add(((AbstractGraphicalElement) element).getLabel());
		}
		if (element instanceof IShadowable) {
			// Shadows go through collect, so their own labels and parts follow each shadow.
			for (AbstractModelElement shadow : ((IShadowable) element).getShadows()) {
				collect(shadow, order);
			}
		}
		if (element instanceof ISloped && ((ISloped) element).getSlope() != null) {
			// The slope is added on its own; its parts are not walked.
			order.add(((ISloped) element).getSlope());
		}
		// Children are walked for the root and for graphical containers that are not container
		// elements. A nested container element gets its own figure, but its contents are not
		// added.
		if (element instanceof IGraphicalContainer && (element == container || !(element instanceof AbstractContainerElement))) {
			for (AbstractModelElement child : ((IGraphicalContainer) element).getGraphicalChildren()) {
				collect(child, order);
			}
		}
	}

	private void removeFigure(AbstractModelElement element) {
		AbstractFigure figure = figures.remove(element);
		if (figure == null) {
			return;
		}
		elements.remove(figure);
		// All per-figure state goes with the figure, so the identity maps keep no removed figures.
		alphas.remove(figure);
		hiddenFigures.remove(figure);
		if (figure instanceof ZoomListener) {
			viewer.getZoomManager().removeZoomListener((ZoomListener) figure);
		}
		// Disposable is tried first, so a figure implementing both interfaces is disposed once.
		if (figure instanceof Disposable) {
			((Disposable) figure).dispose();
		} else if (figure instanceof IDisposable) {
			((IDisposable) figure).dispose();
		}
		if (figure.getParent() != null) {
			// Bounds are copied before removal so that the freed area is repainted.
			Rectangle dirty = figure.getBounds().getCopy();
			figure.getParent().remove(figure);
			viewer.getFigureLayer().repaint(dirty);
		}
	}

	private void applyAppearance() {
		for (AbstractFigure figure : new ArrayList<>(figures.values())) {
			applyAppearance(figure);
		}
		// One repaint of the whole layer covers the changes to every figure.
		viewer.getFigureLayer().repaint();
	}

	/**
	 * Alpha and visibility from the disablers and from the element's level: the lowest alpha of
	 * the disablers, dimmed further on a non-current level shown dimmed; hidden when a disabler
	 * hides it or its level hides non-current levels.
	 */
	private void applyAppearance(AbstractFigure figure) {
		AbstractModelElement element = elements.get(figure);
		if (element == null) {
			return;
		}
		// Alpha starts opaque and can only go down: disablers giving 128 and 200 on a dimmed
		// non-current level end at min(128, 200, 80) = 80. Any one disabler can hide the figure.
		int alpha = FigureConstants.ALPHA_OPAQUE;
		boolean hidden = false;
		for (IDisabler disabler : disablers) {
			alpha = Math.min(alpha, disabler.getAlpha(element));
			hidden |= disabler.isHidden(element);
		}
		Level level = getLevel(element);
		// Level rules apply only when the container is an ActiveObjectClass and the element's
		// level is not its current one; elements outside any level are unaffected.
		if (level != null && container instanceof ActiveObjectClass && ((ActiveObjectClass) container).getCurrentLevel() != level) {
			if (level.getVisibility() == LevelVisibilityEnum.HIDE_NON_CURRENT) {
				hidden = true;
			} else if (level.getVisibility() == LevelVisibilityEnum.DIM_NON_CURRENT) {
				alpha = Math.min(alpha, DIMMED_LEVEL_ALPHA);
			}
		}
		Integer applied = alphas.get(figure);
		// setInheritanceAlpha is called only when the alpha differs from the last one given, a
		// missing entry counting as opaque.
		if ((applied == null ? FigureConstants.ALPHA_OPAQUE : applied) != alpha) {
			alphas.put(figure, alpha);
			figure.setInheritanceAlpha(alpha);
		}
		if (hidden) {
			hiddenFigures.add(figure);
			figure.setVisible(false);
		} else if (hiddenFigures.remove(figure)) {
			figure.setVisible(true);
			figure.update();
		}
	}

	private static Level getLevel(AbstractModelElement element) {
		// Walks up from the element itself, so a Level is its own level and the nearest enclosing
		// Level wins.
		for (AbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e instanceof Level) {
				return (Level) e;
			}
		}
		return null;
	}
}
