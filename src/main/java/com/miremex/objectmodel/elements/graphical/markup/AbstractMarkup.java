/*
 * Gives space markup a height z, a way to find its Level, and a record of the connections that end
 * at it. Connections keep that record up to date by calling the static relink whenever an end
 * changes. getConnections reads the record and filters out entries whose ends moved away or which
 * left their container. clone copies the record into a new list for the copy.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the space markup. Markup that connections (paths, roads, routes, ...) end at keeps
 * them: a connection's setSource/setTarget calls {@link #relink} so that the old end forgets it
 * and the new end knows it; a connection taken (back) into a container calls it from setParent.
 * {@link #getConnections()} gives those that still end here and lie in a container (clones and
 * removed connections do not count).
 */
public abstract class AbstractMarkup extends AbstractAnimationLayerElement implements OMAbstractMarkup, IMarkupElement, ILevelElement, IXYZ {
	private static final long serialVersionUID = 1L;

	/** Connections that have (had) this element as an end. */
	private List<IConnection> connections = new ArrayList<>();

	@PropertyName("z")
	private double z;

	protected AbstractMarkup() {
	}

	/** The height of the element. */
	@Override
	public double getZ() {
		return z;
	}

	@Override
	public void setZ(double z) {
		double old = this.z;
		this.z = z;
		firePropertyChange("z", old, z);
	}

	@Override
	public Level getLevel() {
		// Walks up the parent chain and returns the nearest enclosing Level, or null when no
		// ancestor is one.
		for (AbstractModelElement e = getParent(); e != null; e = e.getParent()) {
			if (e instanceof Level level) {
				return level;
			}
		}
		return null;
	}

	/**
	 * The connections whose source or target is this element, in the order they were made
	 * (subclasses may narrow the type, e.g. a conveyor node's are conveyors).
	 */
	public Collection<? extends IConnection> getConnections() {
		List<IConnection> result = new ArrayList<>();
		for (IConnection c : connections) {
			// Rechecks each entry, because the list can hold stale ones; in a copy, for example,
			// the inherited entries end at the original, so they are left out.
			if ((c.getSource() == this || c.getTarget() == this) && isInContainer(c)) {
				result.add(c);
			}
		}
		return result;
	}

	/**
	 * Called by a connection whose end moved from oldEnd to newEnd: the old end (if markup)
	 * forgets the connection unless it is still its other end, the new end (if markup) keeps it.
	 */
	public static void relink(IConnection connection, IConnectable oldEnd, IConnectable newEnd) {
		// Drops the connection from the old end only if that end really changed and neither end
		// still points at it. For example, a path from A to A whose target moves to B stays in A's
		// list, because its source is still A.
		if (oldEnd instanceof AbstractMarkup m && oldEnd != newEnd && connection.getSource() != oldEnd && connection.getTarget() != oldEnd) {
			m.connections.remove(connection);
		}
		// The contains check avoids duplicates, so setting the same end again adds nothing.
		if (newEnd instanceof AbstractMarkup m && !m.connections.contains(connection)) {
			// forget copies and removed connections (one put back is known again by setParent)
			m.connections.removeIf(c -> !isInContainer(c) || (c.getSource() != m && c.getTarget() != m));
			m.connections.add(connection);
		}
	}

	private static boolean isInContainer(IConnection c) {
		// A connection counts as placed only when its parent is a readable container that also
		// lists it among its children.
		return c instanceof AbstractModelElement e && e.getParent() instanceof IReadContainer container
				&& container.getChildren().contains(e);
	}

	@Override
	public AbstractMarkup clone() {
		AbstractMarkup copy = (AbstractMarkup) super.clone();
		// The copy gets its own list with the same entries, so relink on either element leaves the
		// other's list unchanged.
		copy.connections = new ArrayList<>(connections);
		return copy;
	}
}
