/*
 * Supports copying of model elements. It decides which selections may be cloned and gathers the
 * action elements reachable from a chart, loop or decision. It also places a map of
 * source-to-clone pairs into a target container. deposit relies on acceptForAdding to skip clones
 * whose source lies under a markup container that is also in the map, and then re-adds the
 * children of each added container under fresh names. The methods share no state and work only on
 * their arguments.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.IServicesElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class CloneHelper {

    /**
     * Adds each accepted clone to parent under a name that is free there. Acceptance is tested on
     * the source key, so the original's parent chain decides it, not the clone's. Shadow clones
     * are never added here. A container clone then has all its descendants re-added under fresh
     * names. An empty map does nothing.
     */
    public static void deposit(IContainer parent, Map<AbstractModelElement, AbstractModelElement> clones) {
        for (AbstractModelElement source : clones.keySet()) {
            if (!acceptForAdding(source, clones.keySet())) {
                continue;
            }
            AbstractModelElement clone = clones.get(source);
            if (clone instanceof Shadow) {
                continue;
            }
            clone.setName(ElementCreator.getFreeName(clone, (AbstractModelElement) parent));
            ObjModelUtils.addElement(parent, clone);
            if (ModelUtilities.isContainer(clone)) {
                relocateChildren((IContainer) clone);
            }
        }
    }

    // Re-adds every child under a fresh name, descending into nested containers
    private static void relocateChildren(IContainer container) {
        // The children are copied first because the loop removes and re-adds them, which would
        // otherwise change the collection being iterated.
        ArrayList<AbstractModelElement> children = new ArrayList<>(container.getChildren());
        for (AbstractModelElement it : children) {
            // A child the container refuses to remove is left in place and keeps its old name; its
            // own children are not visited.
            if (!container.removeModelElement(it)) {
                continue;
            }
            it.setName(ElementCreator.getFreeName(it));
            container.addModelElement(it);
            if (ModelUtilities.isContainer(it)) {
                relocateChildren((IContainer) it);
            }
        }
    }

    /**
     * Appends to the caller's collection, in place, every action reachable from a chart's next
     * action, a loop's body or both branches of a decision; any other element adds nothing.
     */
    public static void addRelatedElements(AbstractModelElement element, Collection<AbstractModelElement> related) {
        if (element instanceof ActionChart) {
            collectRelatedActions(((ActionChart) element).getNext(), related);
        } else if (element instanceof AbstractLoop) {
            collectRelatedActions(((AbstractLoop) element).getBodyAction(), related);
        } else if (element instanceof Decision) {
            collectRelatedActions(((Decision) element).getTrueAction(), related);
            collectRelatedActions(((Decision) element).getFalseAction(), related);
        }
    }

    /**
     * Depth first: the action is added, then its branches or body, then the chain continues
     * through getNext until a null ends it. For a decision whose true branch holds A followed by
     * B, the collection gets the decision, A, B, the false branch, and then whatever follows the
     * decision.
     */
    private static void collectRelatedActions(AbstractActionElement action, Collection<AbstractModelElement> related) {
        if (action == null) {
            return;
        }
        related.add(action);
        if (action instanceof Decision) {
            collectRelatedActions(((Decision) action).getTrueAction(), related);
            collectRelatedActions(((Decision) action).getFalseAction(), related);
        } else if (action instanceof AbstractLoop) {
            collectRelatedActions(((AbstractLoop) action).getBodyAction(), related);
        }
        collectRelatedActions(action.getNext(), related);
    }

    /**
     * True for every element except frames, embedded object presentations, shadows and container
     * links; canBeCloned decides when these may be part of a larger selection.
     */
    public static boolean canBeClonedAlone(AbstractModelElement element) {
        return !(element instanceof Frame ||
                element instanceof EmbeddedObjectPresentation ||
                element instanceof Shadow ||
                element instanceof ContainerLink);
    }

    /**
     * Scans in iteration order. The first Frame makes the answer true at once, and the first
     * Shadow decides it by whether its parent is also in the collection. An embedded presentation
     * fails unless its owner is included, and any container link fails. Other elements, or an
     * empty collection, yield true.
     */
    public static boolean canBeCloned(Collection<AbstractModelElement> collection) {
        for (AbstractModelElement it : collection) {
            if (it instanceof Frame) {
                return true;
            }
            if (it instanceof EmbeddedObjectPresentation) {
                if (!collection.contains(((EmbeddedObjectPresentation) it).getOwner())) {
                    return false;
                }
                continue;
            }
            if (it instanceof Shadow) {
                Shadow shadow = (Shadow) it;
                if (shadow.getParent() != null && collection.contains(shadow.getParent())) {
                    return true;
                }
                return false;
            }
            if (it instanceof ContainerLink) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only for the listed service, attractor and GIS, road, material, escalator,
     * crane and rail markup kinds; every other element gives false.
     */
    public static boolean copyToParentContainer(AbstractModelElement element){
        return element instanceof IServicesElement
                || element instanceof Attractor
                || element instanceof AbstractGISMarkup
                || element instanceof AbstractRoadMarkup
                || element instanceof ConveyorSpur
                || element instanceof AbstractMaterialMarkup
                || element instanceof GISNetwork
                || element instanceof Escalator
                || element instanceof OverheadCraneBridge
                || element instanceof RailStopline;
    }

    /**
     * Walks upward from the element's parent, stopping before the first AbstractContainerElement
     * or at the top. If a markup-container ancestor on that path is itself in clonedElements, the
     * element is rejected; otherwise it is accepted.
     */
    public static boolean acceptForAdding(AbstractModelElement modelElement, Collection<AbstractModelElement> clonedElements) {
        for (AbstractModelElement parent = modelElement.getParent(); parent != null && !(parent instanceof AbstractContainerElement); parent = parent.getParent()) {
            if (ModelUtilities.isMarkupContainer(parent) && clonedElements.contains(parent)) {
                return false;
            }
        }
        return true;
    }
}
