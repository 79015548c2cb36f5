/*
 * Builds a CollectionVariable from a fixed snapshot of model elements. getCollectionType first
 * looks for one agent type shared by embedded objects, then falls back to the nearest Java class
 * common to all elements. createCollection uses that type as the element class, joins the element
 * names as the initial contents, and places the variable beside the graphical elements. It then
 * executes one create command on the workspace command stack, so the whole creation undoes at
 * once. run is not overridden here, so a subclass decides when createCollection is called.
 */
package com.miremex.actions.create;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.action.Action;

/**
 * Creates a collection variable holding the given elements: its element class is their common
 * type ({@link #getCollectionType}) and its initial contents their names; it is placed to the right
 * of them, in the container of the first one, by one undoable command.
 */
public abstract class AbstractCreateCollectionAction extends Action {

	/** Property names of the collection variable. */
	public static final String ELEMENT_CLASS = "Element Class", INITIAL_CONTENTS = "Initial Contents"; //$NON-NLS-1$ //$NON-NLS-2$

	protected final Collection<AbstractModelElement> sourceElements;

	public AbstractCreateCollectionAction(Collection<AbstractModelElement> sourceElements, String sourceElementsText) {
		super("Create Collection of " + sourceElementsText); //$NON-NLS-1$
		// Copied so that later changes to the caller's collection do not alter what the action
		// creates; the caller's iteration order is kept, and the first element decides the
		// container.
		this.sourceElements = new ArrayList<>(sourceElements);
	}

	/**
	 * The type the elements share: the agent type of embedded objects that all show the same one,
	 * else the most specific class all elements are instances of, as long as that is below
	 * AbstractGraphicalElement; null when there is none (or no elements).
	 */
	public static @Nullable String getCollectionType(Collection<AbstractModelElement> elements) {
		if (elements.isEmpty()) {
			return null;
		}
		// agentType holds the last name seen. allAgents stays true only if every element is an
		// EmbeddedObject with a resolved reference whose name equals the one before it, so names
		// A, A, B turn it false at B.
		String agentType = null;
		boolean allAgents = true;
		for (AbstractModelElement e : elements) {
			if (e instanceof EmbeddedObject eo && eo.getAocReference() != null && eo.getAocReference().getElement() != null) {
				String name = eo.getAocReference().getElement().getName();
				allAgents &= agentType == null || agentType.equals(name);
				agentType = name;
			} else {
				allAgents = false;
			}
		}
		if (allAgents) {
			return agentType;
		}
		// Starts from the first element's class and climbs superclasses until each element is an
		// instance; the climb ends at Object at worst. For classes X (below
		// AbstractGraphicalElement) and Y extends X, the result is X.
		Class<?> common = null;
		for (AbstractModelElement e : elements) {
			if (common == null) {
				common = e.getClass();
			}
			while (!common.isInstance(e)) {
				common = common.getSuperclass();
			}
		}
		// Only a strict subclass of AbstractGraphicalElement qualifies, and its simple name is
		// used, not the qualified one.
		return AbstractGraphicalElement.class.isAssignableFrom(common) && common != AbstractGraphicalElement.class
				? common.getSimpleName() : null;
	}

	/** Creates the collection (see the class comment); null if the elements have no container. */
	protected @Nullable CollectionVariable createCollection() {
		if (sourceElements.isEmpty()) {
			return null;
		}
		// The first element's container is used for all of them, even if the others sit elsewhere.
		AbstractContainerElement container = ObjModelUtils.getParentContainer(sourceElements.iterator().next());
		if (container == null) {
			return null;
		}
		CollectionVariable collection = ElementCreator.createElement(CollectionVariable.class, container);
		collection.setName(container.getFreeElementName("collection")); //$NON-NLS-1$
		// May store null when the elements share no qualifying type.
		collection.setPropertyValue(ELEMENT_CLASS, getCollectionType(sourceElements));
		List<String> names = sourceElements.stream().map(AbstractModelElement::getName).collect(Collectors.toList());
		collection.setPropertyValue(INITIAL_CONTENTS, String.join(", ", names)); //$NON-NLS-1$
		// The start values lose to any real coordinate: right becomes the largest x and top the
		// smallest y. Elements at (10,40) and (100,20) put the collection at (150,20).
		double right = -Double.MAX_VALUE, top = Double.MAX_VALUE;
		for (AbstractModelElement e : sourceElements) {
			if (e instanceof AbstractGraphicalElement g) {
				right = Math.max(right, g.getX());
				top = Math.min(top, g.getY());
			}
		}
		// top is still MAX_VALUE only when no element is graphical; the position is then left as
		// ElementCreator gave it.
		if (top != Double.MAX_VALUE) {
			collection.setX(right + 50);
			collection.setY(top);
		}
		// Adding through the command stack rather than directly makes the creation undoable.
		MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(container, collection));
		return collection;
	}
}
