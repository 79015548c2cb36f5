/*
 * Walks and edits the model tree. All searches go through one recursive walk, search, which visits
 * the children of each IReadContainer in tree order, takes those a predicate accepts, and goes
 * down into those a second predicate accepts and into every Level. The public search methods
 * differ only in these predicates and two flags. Container helpers climb getParent links to the
 * container element above an element, passing over levels, and send presentation and markup to an
 * agent type's current level when adding. The GIS helpers build on both to find a container's map.
 */
package com.miremex.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ILevelElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * Finding, adding and removing elements in the model tree.
 * <p>
 * Searches: the elements of a type below a root, going down into the containers of the given
 * container types only (a network, a group, ...) and into levels: {@link #collectElements(Object, Class,
 * Class)} (also named c, f, findElements, getElementsOfType, getElementListOfType,
 * getElementsInContainers, findElementsOfTypes), and with sets of types {@link
 * #collectElements(Object, Set, boolean, Set, boolean)}.
 * <p>
 * Containers: the "parent container" of an element is the agent type (or other container element
 * that an editor shows) it lies in, passing over levels, groups and networks; presentation and
 * markup go into the agent type's current level.
 */
public class ObjModelUtils {
	// ------------------------------------------------------------------ searches

	/**
	 * The elements of the type below the root (in tree order), going down into the elements of
	 * the container type (an element of both types is taken and gone into).
	 */
	public static <T> List<T> collectElements(Object root, Class<T> type, Class<?> containerType) {
		List<T> result = new ArrayList<>();
		// takeLevels is true here, so a Level of the type is taken as well as gone into; with type
		// Object, for example, every Level below the root is in the result.
		search(root, type::isInstance, containerType::isInstance, true, false, result);
		return result;
	}

	/**
	 * The elements of any of the types (of exactly those classes unless subtypes) below the root,
	 * going down into the elements of the container types (taken too if of the types) and into
	 * levels (never taken). With intoFound the elements found are searched too.
	 */
	public static <T> List<T> collectElements(Object root, Set<? extends Class<? extends T>> types, boolean subtypes,
			Set<? extends Class<?>> containerTypes, boolean intoFound) {
		List<T> result = new ArrayList<>();
		// Without subtypes a type matches only its exact class, so an element of a subclass of a
		// listed type is skipped.
		Predicate<Object> match = o -> types.stream().anyMatch(t -> subtypes ? t.isInstance(o) : t == o.getClass());
		Predicate<Object> container = o -> containerTypes.stream().anyMatch(t -> t.isInstance(o));
		// takeLevels is false, so a Level is gone into but never taken, even when one of the types
		// would match it.
		search(root, match, container, false, intoFound, result);
		return result;
	}

	public static <T> List<T> findElements(Object root, Set<? extends Class<? extends T>> types, boolean subtypes,
			Set<? extends Class<?>> containerTypes, boolean intoFound) {
		// Same as collectElements with these arguments.
		return collectElements(root, types, subtypes, containerTypes, intoFound);
	}

	/** The elements of any of the types at any depth below the root. */
	public static <T> List<T> findAllElements(Object root, Set<? extends Class<? extends T>> types) {
		// Every readable container is gone into, and with intoFound so is every element found;
		// subtypes count.
		return collectElements(root, types, true, Set.of(IReadContainer.class), true);
	}

	/** The elements of the type at any depth below the root. */
	public static <T> List<T> findElements(Object root, Class<T> type) {
		// Goes into every IReadContainer, and levels of the type are taken too.
		return collectElements(root, type, IReadContainer.class);
	}

	/**
	 * Same as collectElements(root, type, containerType), as are the four methods below.
	 */
	public static <T> List<T> findElements(Object root, Class<T> type, Class<?> containerType) {
		return collectElements(root, type, containerType);
	}

	public static <T> List<T> getElementsOfType(Object root, Class<T> type, Class<?> containerType) {
		return collectElements(root, type, containerType);
	}

	public static <T> List<T> getElementListOfType(Object root, Class<T> type, Class<?> containerType) {
		return collectElements(root, type, containerType);
	}

	public static <T> List<T> getElementsInContainers(Object root, Class<T> type, Class<?> containerType) {
		return collectElements(root, type, containerType);
	}

	public static <T> List<T> findElementsOfTypes(Object root, Class<T> type, Class<?> containerType) {
		return collectElements(root, type, containerType);
	}

	/** The elements of any of the types below the root, going into the container types. */
	public static <T> List<T> getElementsOfTypes(Object root, Set<? extends Class<? extends T>> types,
			Set<? extends Class<?>> containerTypes) {
		List<T> result = new ArrayList<>();
		// Like collectElements with sets of types, except that subtypes always match, found
		// elements are not searched further, and levels of the types are taken.
		search(root, o -> types.stream().anyMatch(t -> t.isInstance(o)), o -> containerTypes.stream().anyMatch(t -> t.isInstance(o)),
				true, false, result);
		return result;
	}

	/** Every element below the container, at any depth (of the types, if given). */
	public static Collection<AbstractModelElement> collectNestedElements(IContainer container, Collection<Class<?>> types) {
		List<AbstractModelElement> result = new ArrayList<>();
		// A null types collection takes every element, levels included, since takeLevels is true.
		search(container, o -> types == null || types.stream().anyMatch(t -> t.isInstance(o)), IReadContainer.class::isInstance,
				true, false, result);
		return result;
	}

	/** The connections (connectors, paths, ...) below the container, at any depth (of the types, if given). */
	@SuppressWarnings("unchecked")
	public static <T> List<T> collectConnections(IContainer container, Collection<Class<?>> types) {
		List<T> result = new ArrayList<>();
		// Keeps only the elements that implement IConnection. The cast to T is not checked at run
		// time, so T must fit every connection the types let through.
		for (AbstractModelElement e : collectNestedElements(container, types)) {
			if (e instanceof IConnection) {
				result.add((T) e);
			}
		}
		return result;
	}

	/** Everything below the element, at any depth (e.g. a palette picture's contents). */
	public static Collection<AbstractModelElement> collectElements(AbstractModelElement element) {
		List<AbstractModelElement> result = new ArrayList<>();
		if (element != null) {
			// A null element gives an empty collection; the element itself is never in the result,
			// only what lies below it.
			search(element, o -> true, IReadContainer.class::isInstance, true, false, result);
		}
		return result;
	}

	/** Adds to the set the elements beside the element (the other children of its parent). */
	public static void collectNeighbors(AbstractModelElement element, Set<AbstractModelElement> neighbors) {
		// An element with no parent, or whose parent is not an IReadContainer, adds nothing; the
		// element itself is left out by identity.
		if (element.getParent() instanceof IReadContainer parent) {
			for (AbstractModelElement e : parent.getChildren()) {
				if (e != element) {
					neighbors.add(e);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void search(Object root, Predicate<Object> match, Predicate<Object> container, boolean takeLevels,
			boolean intoFound, List<T> out) {
		// A root that is not an IReadContainer, null included, ends this branch with nothing
		// added.
		if (!(root instanceof IReadContainer c)) {
			return;
		}
		// Walks a copy of the children list, so the loop is not disturbed if the container's list
		// changes during the walk.
		for (AbstractModelElement child : new ArrayList<>(c.getChildren())) {
			// levels are always gone into: an agent type's presentation and markup lie on them
			boolean isContainer = container.test(child) || child instanceof Level;
			// A child can be both taken and gone into; it is added before its own contents, so
			// parents come before their children in the result.
			boolean found = (takeLevels || !(child instanceof Level)) && match.test(child);
			if (found) {
				out.add((T) child);
			}
			// Consider agent type A holding Level L, which holds Network N, which holds node X.
			// collectElements(A, Node.class, Network.class) goes into L as a Level, goes into N as
			// a container, and takes X, giving [X].
			if (isContainer || (found && intoFound)) {
				search(child, match, container, takeLevels, intoFound, out);
			}
		}
	}

	// ------------------------------------------------------------------ containers

	/**
	 * The container element (agent type, experiment, ...) the element lies in, passing over
	 * levels, groups, networks and other parts; null if there is none.
	 */
	public static AbstractContainerElement getParentContainer(OMAbstractModelElement element) {
		// Starts at the parent, so a container element passed in never answers itself, and the
		// cast requires an AbstractModelElement. For a shape on Level L of agent type A, the walk
		// passes L and returns A.
		for (AbstractModelElement e = ((AbstractModelElement) element).getParent(); e != null; e = e.getParent()) {
			if (e instanceof AbstractContainerElement c && !(e instanceof Level)) {
				return c;
			}
		}
		return null;
	}

	/** The container element whose editor shows the element (as {@link #getParentContainer}). */
	public static AbstractContainerElement getRootContainer(OMAbstractModelElement element) {
		return getParentContainer(element);
	}

	/** The agent type the agent type extends, or null. */
	public static ActiveObjectClass getSuperClass(ActiveObjectClass aoc) {
		// Null when the agent type has no extends reference.
		return aoc.getExtendsReference() == null ? null : aoc.getExtendsReference().getElement();
	}

	public static ActiveObjectClass getBaseClass(ActiveObjectClass aoc) {
		return getSuperClass(aoc);
	}

	public static ActiveObjectClass getSuperContainer(ActiveObjectClass aoc) {
		return getSuperClass(aoc);
	}

	/** The container whose elements the container inherits (an agent type's base type), or null. */
	public static AbstractContainerElement getSuperContainer(AbstractContainerElement container) {
		return container instanceof ActiveObjectClass aoc ? getSuperClass(aoc) : null;
	}

	/** The level the container lies on or is (an agent type: its current level), or null. */
	public static Level getLevel(OMAbstractModelElement container) {
		// Starts at the element itself and stops at the first Level or agent type going up. A
		// Level gives itself and an agent type gives its current level, so an element on Level L2
		// of A gives L2 even when A's current level is L1.
		for (AbstractModelElement e = (AbstractModelElement) container; e != null; e = e.getParent()) {
			if (e instanceof Level level) {
				return level;
			}
			if (e instanceof ActiveObjectClass aoc) {
				return aoc.getCurrentLevel();
			}
		}
		return null;
	}

	/** Where an element pasted into the container goes: presentation and markup go to its level. */
	public static IContainer getTargetContainer(IContainer container, AbstractModelElement element) {
		// Only level elements going into an agent type that has a current level are redirected;
		// everything else, including an agent type with no current level, stays with the given
		// container.
		if (element instanceof ILevelElement && container instanceof ActiveObjectClass aoc && aoc.getCurrentLevel() != null) {
			return aoc.getCurrentLevel();
		}
		return container;
	}

	/**
	 * The container that holds (or is to hold) the element: its parent if that is one, else the
	 * given one; in an agent type, where addToContainer puts it (markup: on the level).
	 */
	public static IContainer findContainer(AbstractContainerElement container, AbstractModelElement element) {
		// An element already in a container answers that parent; an element without a parent falls
		// back to the given container.
		IContainer c = element.getParent() instanceof IContainer parent ? parent : container;
		// Redirection applies only when the chosen container is an agent type, the same rule
		// addToContainer follows through getTargetContainer.
		return c instanceof ActiveObjectClass ? getTargetContainer(c, element) : c;
	}

	/** Adds the element to the container (presentation and markup of an agent type: to its level). */
	public static void addToContainer(IContainer container, AbstractModelElement element) {
		getTargetContainer(container, element).addModelElement(element);
	}

	public static void addElement(IContainer container, AbstractModelElement element) {
		addToContainer(container, element);
	}

	/** Removes the element from its parent, if the parent holds it. */
	public static void removeFromContainer(AbstractModelElement element) {
		// Nothing happens if the element has no parent or its parent is not an IContainer.
		if (element.getParent() instanceof IContainer parent) {
			parent.removeModelElement(element);
		}
	}

	public static void removeFromParent(AbstractModelElement element) {
		removeFromContainer(element);
	}

	public static void removeElement(AbstractModelElement element) {
		removeFromContainer(element);
	}

	/** Gives the elements free names made of the base name (different from one another too). */
	public static void setUniqueNames(Collection<? extends AbstractModelElement> elements, String baseName,
			AbstractContainerElement container) {
		// One name per element, given in the collection's iteration order; getFreeElementNames
		// must return at least elements.size() names, since names.get runs once per element.
		List<String> names = container.getFreeElementNames(baseName, elements.size());
		int i = 0;
		for (AbstractModelElement e : elements) {
			e.setName(names.get(i++));
		}
	}

	// ------------------------------------------------------------------ presentation, GIS

	/** The drawn elements of the container (for an agent type: also those of its levels). */
	public static Collection<AbstractGraphicalElement> getGraphicalElements(AbstractContainerElement container) {
		// For an agent type this reads the elements on its levels, not its direct graphical
		// children.
		return container instanceof ActiveObjectClass aoc ? aoc.getElementsInLevels(AbstractGraphicalElement.class)
				: container.getGraphicalChildren();
	}

	/** The presentation and markup of the container (for an agent type: those on its levels). */
	public static Collection<AbstractAnimationLayerElement> getAnimationLayerElements(AbstractContainerElement container) {
		return container instanceof ActiveObjectClass aoc ? aoc.getElementsInLevels(AbstractAnimationLayerElement.class)
				: container.getChildren(AbstractAnimationLayerElement.class);
	}

	public static Collection<AbstractAnimationLayerElement> getAnimationElements(AbstractContainerElement container) {
		return getAnimationLayerElements(container);
	}

	/** The container's GIS map (the first one on its levels), or null. */
	public static GISMap getGISMap(AbstractContainerElement container) {
		// Returns the first map in the order getAnimationLayerElements gives, so later maps are
		// never returned.
		for (AbstractAnimationLayerElement e : getAnimationLayerElements(container)) {
			if (e instanceof GISMap map) {
				return map;
			}
		}
		return null;
	}

	public static GISMap findGISMap(AbstractContainerElement container) {
		return getGISMap(container);
	}

	/** The GIS map of the container the element lies in, or null. */
	public static GISMap findGISMapOf(OMAbstractModelElement element) {
		AbstractContainerElement container = getParentContainer(element);
		// An element outside any container element gives null.
		return container == null ? null : getGISMap(container);
	}

	/** The element that sets the container's scale instead of its ruler: its GIS map; null if none. */
	public static AbstractModelElement getScaleOwner(AbstractContainerElement container) {
		return getGISMap(container);
	}

	/** True if the selection is not empty and holds only GIS elements (GIS markup, agents on a map). */
	public static boolean isGISSelection(Collection<AbstractModelElement> selection) {
		// An empty selection does not count as GIS, although the loop below would let it through.
		if (selection.isEmpty()) {
			return false;
		}
		for (AbstractModelElement e : selection) {
			// An embedded object's presentation counts only if its container has a GIS map; any
			// other kind of element makes the answer false.
			if (!(e instanceof AbstractGISMarkup) && !(e instanceof EmbeddedObjectPresentation && findGISMapOf(e) != null)) {
				return false;
			}
		}
		return true;
	}

	/** True if one of the elements is locked. */
	public static boolean containsLockedElements(Collection<?> elements) {
		for (Object e : elements) {
			// Only animation-layer elements are checked for a lock; other objects are passed over.
			if (e instanceof AbstractAnimationLayerElement a && ModelUtilities.isLocked(a)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts the embedded object's presentation into the agent type it is dropped into: into its
	 * current level (the presentation's parent).
	 */
	public static void attachPresentation(EmbeddedObjectPresentation presentation, ActiveObjectClass aoc) {
		// Without a current level, the presentation's parent is left as it is.
		if (aoc.getCurrentLevel() != null) {
			presentation.setParent(aoc.getCurrentLevel());
		}
	}

	public static void setupPresentation(EmbeddedObjectPresentation presentation, OMActiveObjectClass aoc) {
		// The cast requires aoc to be an ActiveObjectClass.
		attachPresentation(presentation, (ActiveObjectClass) aoc);
	}
}
