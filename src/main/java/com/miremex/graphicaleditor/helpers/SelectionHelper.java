/*
 * Decides which model elements on the editor canvas may be selected, which element a click hits,
 * and which elements may stay together in one multi-selection. canBeSelected and
 * cleanSelectedForAddition judge or trim a selection collection in place, dropping elements
 * already implied by another selected element, such as action chains under a chart, attractors,
 * slopes and the children of roads, conveyors and GIS maps. findSelectedElement and
 * findNextElementAt turn a canvas point into a model element by looking up figures through the
 * viewer's FigureManager and testing them with a zoom-scaled tolerance. getContextContainer
 * resolves the container that gives an element its context, and findNextElementAt uses it to keep
 * click cycling inside one container.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.presentation.ContainerFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;

public class SelectionHelper {
	
	/**
	 * Labels and locked animation-layer elements are refused. For an action element the method
	 * walks back through getPrevious links. Reaching an ActionChart makes the answer depend on
	 * whether that chart is already selected. Passing a selected Decision or loop refuses when the
	 * element lies on its branch or body rather than on its getNext continuation. Example: action
	 * A whose previous is a selected Decision D, with D.getNext() != A, gives false.
	 */
	public static boolean canBeSelected(AbstractModelElement modelElement, Collection<AbstractModelElement> otherSelected) {
		if (modelElement instanceof Label ) {
			return false;
		}
		
		if (modelElement instanceof AbstractAnimationLayerElement && ModelUtilities.isLocked((AbstractAnimationLayerElement) modelElement)) {
			return false;
		}
		
		if (modelElement instanceof AbstractActionElement) {
			// can be selected if not a part of some action chart
			AbstractActionElement action = (AbstractActionElement) modelElement;
			// Each pass inspects the predecessor before stepping to it, so the walk stops at the
			// first chart found and ends when a chain head has no predecessor.
			while (action.getPrevious() != null) {
				if (action.getPrevious() instanceof ActionChart) {
					// A chained action is selectable only while its owning chart is not selected,
					// because selecting the chart already covers the chain.
					return !otherSelected.contains(action.getPrevious());
				}
				if (action.getPrevious() instanceof Decision && action.getPrevious().getNext() != action && otherSelected.contains(action.getPrevious())) {
					return false;
				}
				if (action.getPrevious() instanceof AbstractLoop && action.getPrevious().getNext() != action && otherSelected.contains(action.getPrevious())) {
					return false;
				}
				action = action.getPrevious();
			}
			return true;
		}
		
		return true;
	}
	
	/**
	 * Starts from the direct parent. For a TrafficLight the parent comes from
	 * ObjModelUtils.getParentContainer; for the decoration and markup types listed, and for any
	 * child of a GISMap, it climbs one level past its owner. A Level found next is skipped as
	 * well. Only an AbstractContainerElement or a nested container is returned, otherwise null.
	 * Example: an AbstractRoadMarkup whose parent P sits in a Level inside container C climbs P,
	 * then the Level, then returns C.
	 */
	public static AbstractModelElement getContextContainer(AbstractModelElement modelElement) {
		if (modelElement == null || modelElement.getParent() == null) {
			return null;
		}
		AbstractModelElement parent = modelElement.getParent();
		if (modelElement instanceof TrafficLight) {
			parent = ObjModelUtils.getParentContainer(modelElement);
		} else if (modelElement instanceof Label ||
				modelElement instanceof Shadow ||
				modelElement instanceof Attractor || 
				modelElement instanceof RailStopline ||
				modelElement instanceof LaneConnector ||
				modelElement instanceof AbstractRoadMarkup ||
				modelElement instanceof AbstractMaterialMarkup ||
				modelElement instanceof ConveyorSpur ||
				modelElement instanceof Escalator ||
				modelElement instanceof OverheadCraneBridge ||
				parent instanceof GISMap ||
				modelElement instanceof Slope) {
			parent = parent.getParent();
		}
		
		if (parent instanceof Level) {
			parent = parent.getParent();
		}
		
		if (parent instanceof AbstractContainerElement || ModelUtilities.isNestedContainer(parent)) {
			return parent;
		}
		return null;
 	}
	
	/**
	 * removes single-element networks, e.g. "crossing" road
	 * adds to the selected collections "single" elements for those networks
	 */
	public static void cleanSingleElementNetworks(Collection<AbstractModelElement> objects) {
		// Matches are collected first and swapped in a second loop, because changing objects while
		// iterating over it would break that iteration.
		List<IGraphicalContainer> singleElementNetworks = new ArrayList<IGraphicalContainer>();
		
		for (AbstractModelElement e : objects) {
			if (e instanceof IGraphicalContainer) {
				IGraphicalContainer container = (IGraphicalContainer) e;
				if (ModelUtilities.isSingleElementNetwork(container)) {
					singleElementNetworks.add(container);
				}
			}
		}
		
		for (IGraphicalContainer se : singleElementNetworks) {
			objects.remove(se);
			// Takes the first graphical child from the iterator, so it depends on the network
			// reporting at least one child.
			objects.add(se.getGraphicalChildren().iterator().next());
		}
	}
	
	/**
	 * Called with an element that is about to join the selection. Strips from selectedElements
	 * everything modelElement already implies: the chain after an ActionChart, both Decision
	 * branches, a loop body (each recursively), and the attractors, slope, map contents or child
	 * elements it owns. It then empties the whole selection if the result would mix markup with
	 * elements of different parents.
	 */
	public static void cleanSelectedForAddition(AbstractModelElement modelElement, Collection<AbstractModelElement> selectedElements) {
		if (modelElement instanceof ActionChart) {
			removeActionChain(((ActionChart) modelElement).getNext(), selectedElements);
		} else if (modelElement instanceof Decision) {
			removeActionChain(((Decision) modelElement).getTrueAction(), selectedElements);
			removeActionChain(((Decision) modelElement).getFalseAction(), selectedElements);
		} else if (modelElement instanceof AbstractLoop) {
			removeActionChain(((AbstractLoop) modelElement).getBodyAction(), selectedElements);
		}
		
		// removeAttractors and removeSlope act only when modelElement itself is already in the
		// collection.
		if (modelElement instanceof IAttractable) {
			removeAttractors((IAttractable) modelElement, selectedElements);
		}
		
		if (modelElement instanceof ISloped) {
			removeSlope((ISloped) modelElement, selectedElements);
		}
		
		if (modelElement instanceof GISMap) {
			GISMap gisMap = (GISMap) modelElement;
			
			// Direct children and nested elements are merged into a set, so an element reported by
			// both sources is handled once.
			Set<AbstractModelElement> allChildren = new HashSet<AbstractModelElement>(gisMap.getChildren());
			allChildren.addAll(ObjModelUtils.collectNestedElements((IContainer) gisMap, (Collection) null));
			
			for (AbstractModelElement child : allChildren) {
				if (selectedElements.contains(child)) {
					selectedElements.remove(child);
				}
			}
		}
		
		// Roads, junctions and conveyors drop their child elements, including the contents of
		// groups at any depth.
		if (modelElement instanceof Road || modelElement instanceof RoadJunction || modelElement instanceof Conveyor) {
			removeChildren((IContainer) modelElement, selectedElements);
		}
		
		// Each element's parent is compared with the previous element's parent, starting from
		// modelElement's parent, so sameParent stays true only when all of them share one parent.
		// Example: modelElement under P, then selected elements under P and Q, gives false at the
		// second. containsMarkup turns true if any of them is markup.
		boolean sameParent = true;
		boolean containsMarkup = isMarkupElement(modelElement);
		AbstractModelElement oldParent = modelElement.getParent();
		for (AbstractModelElement otherElement : selectedElements) {
			if (oldParent != otherElement.getParent()) {
				sameParent = false;
			}
			containsMarkup = containsMarkup || isMarkupElement(otherElement);
			oldParent = otherElement.getParent();
		}
		
		// Markup may not be mixed across parents, so every previously selected element is dropped.
		if (containsMarkup && sameParent == false) {
			selectedElements.clear();
		}
	}
	
	/**
	 * The same four markup types are also climbed past in getContextContainer.
	 */
	private static boolean isMarkupElement(AbstractModelElement modelElement) {
		boolean containsMarkup;
		containsMarkup = modelElement instanceof AbstractRoadMarkup ||
			modelElement instanceof AbstractMaterialMarkup ||
			modelElement instanceof OverheadCraneBridge ||
			modelElement instanceof Escalator;
		return containsMarkup;
	}

	private static void removeSlope(ISloped modelElement, Collection<AbstractModelElement> objects) {
		if (objects.contains(modelElement)) {
			if (modelElement.isSloped() && modelElement.getSlope() != null) {
				objects.remove(modelElement.getSlope());
			}
		}
	}

	private static void removeAttractors(IAttractable modelElement, Collection<AbstractModelElement> objects) {
		if (objects.contains(modelElement)) {
			for (Attractor attractor : modelElement.getAttractors()) {
				objects.remove(attractor);
			}
		}
	}

	/**
	 * Removes action and every successor reached through getNext, descending into Decision
	 * branches and loop bodies; a null start removes nothing.
	 */
	private static void removeActionChain(AbstractActionElement action, Collection<AbstractModelElement> objects) {
		AbstractActionElement chainElement = action;
		while (chainElement != null) {
			objects.remove(chainElement);
			if (chainElement instanceof Decision) {
				removeActionChain(((Decision) chainElement).getTrueAction(), objects);
				removeActionChain(((Decision) chainElement).getFalseAction(), objects);
			} else if (chainElement instanceof AbstractLoop) {
				removeActionChain(((AbstractLoop) chainElement).getBodyAction(), objects);
			}
			chainElement = chainElement.getNext();
		}
	}

	/**
	 * A Group is emptied from the collection before the group itself is removed, recursing through
	 * nested groups.
	 */
	private static void removeChildren(IContainer modelElement, Collection<AbstractModelElement> objects) {
		for (AbstractModelElement child : modelElement.getChildren()) {
			if (child instanceof Group) {
				removeChildren((Group) child, objects);
			}
			objects.remove(child);
		}
	}
	
	public static boolean canBeNotified(AbstractModelElement e) {
		return !(e instanceof Label);
	}
	
	/**
	 * Returns the first hit in collection order, so earlier entries win. The tolerance is 5 screen
	 * pixels turned into model units: zoom 2.0 gives ceil(2.5) = 3, zoom 0.5 gives 10. A nested
	 * container has no figure test of its own and is hit only through a child. Other elements test
	 * their figure. IAttractable elements are also hit through their attractors, and the listed
	 * network types through their children. The owner is returned, never the child.
	 */
	public static AbstractModelElement findSelectedElement(Point target, FigureCanvasViewer viewer, Collection<? extends AbstractModelElement> allElements) {
		int toleranceLevel = (int) Math.ceil(5 / viewer.getZoomManager().getZoom());
		
		for (AbstractModelElement modelElement : allElements) {
			if (ModelUtilities.isNestedContainer(modelElement)) {
				IContainer container = (IContainer) modelElement;
				if (!container.getChildren().isEmpty() && findSelectedElement(target, viewer, container.getChildren()) != null) {
					return modelElement;
				}
			} else {
				AbstractFigure eleFigure = viewer.getFigureManager().getFigureByModelElement(modelElement);
				if (eleFigure != null && eleFigure.containsPoint(target.x, target.y, toleranceLevel)) {
					return modelElement;
				}
			}
			
			if (modelElement instanceof IAttractable) {
				IAttractable attrElement = (IAttractable) modelElement;
				if (!attrElement.getAttractors().isEmpty() && findSelectedElement(target, viewer, attrElement.getAttractors()) != null) {
					return modelElement;
				}
			}
			
			// inspect children in case some figures are visually displayed outside of container, e.g. related to rails
			if ((modelElement instanceof RailTrack) || 
					(modelElement instanceof Road) || 
					(modelElement instanceof RoadJunction) ||
					(modelElement instanceof OverheadCrane) ||
					(modelElement instanceof EscalatorGroup)) {
				IContainer container = (IContainer) modelElement;
				if (!container.getChildren().isEmpty() && findSelectedElement(target, viewer, container.getChildren()) != null) {
					return modelElement;
				}
			}
		}
		return null;
	}
	
	/**
	 * Click-through selection: locates modelElement's figure in the figure layer and scans the
	 * figures before it, which draw2d paints beneath it. The first visible figure whose
	 * tolerance-expanded bounds and outline contain the point, and whose element is neither locked
	 * nor disabled, becomes the result. Meeting the figure of modelElement's parent returns that
	 * parent at once. The result is null when modelElement has no figure or nothing lies beneath
	 * the point.
	 */
	public static AbstractModelElement findNextElementAt(AbstractModelElement modelElement, Point target, FigureCanvasViewer viewer) {
		int toleranceLevel = (int) Math.ceil(5 / viewer.getZoomManager().getZoom());
		
		int x = target.x, y = target.y;
		AbstractModelElement newModelElement = null;
		FigureManager figureManager = viewer.getFigureManager();
		AbstractFigure modelElementFigure = figureManager.getFigureByModelElement(modelElement);
		if (modelElementFigure != null) {
			List<?> layerChildren = viewer.getFigureLayer().getChildren();
			// If the figure is not in the layer, i ends at the list size and the scan starts from
			// the last child; if it sits at index 0, start is -1 and the scan does not run.
			int i = 0;
			for (i = 0; i < layerChildren.size(); i++) {
				if (layerChildren.get(i) == modelElementFigure) {
					break;
				}
			}
			
			int start = i - 1;
			int finish = 0;
			
			for (int figureIndex = start; figureIndex >= finish ; figureIndex--) {
				if (layerChildren.get(figureIndex) instanceof AbstractFigure) {
					AbstractFigure figure = (AbstractFigure) layerChildren.get(figureIndex);
					if (figure instanceof ContainerFigure) {
						AbstractModelElement newWhereTo = figureManager.getModelElementOfFigure(figure);
						if (newWhereTo == modelElement.getParent()) {
							return newWhereTo;
						}
					}
					// The expanded-bounds test is a cheap rejection before the exact containsPoint
					// test.
					if (figure.isVisible() &&
							figure.getBounds().getExpanded(toleranceLevel, toleranceLevel).contains(x, y) &&
							figure.containsPoint(x, y, toleranceLevel)) {
						AbstractModelElement candidate = figureManager.getModelElementOfFigure(figure);
						if (!(candidate instanceof AbstractAnimationLayerElement && ModelUtilities.isLocked((AbstractAnimationLayerElement) candidate)) && !figureManager.isElementDisabled(candidate)) {
							newModelElement = candidate;
							break;
						}
					}
				}
			}
		}
		
		// check container locations, should not send child element to container of different parent
		if (newModelElement != null) {
			AbstractModelElement whereFrom = SelectionHelper.getContextContainer(modelElement);
			AbstractModelElement newWhereTo = SelectionHelper.getContextContainer(newModelElement);
			if (whereFrom != newWhereTo) {
				while (newWhereTo != null && !(newWhereTo instanceof AbstractContainerElement) && newWhereTo != modelElement && newWhereTo != whereFrom) {
					newModelElement = newWhereTo;
					newWhereTo = SelectionHelper.getContextContainer(newModelElement);
				}
			}
		}
		
		return newModelElement;
	}
	
}
