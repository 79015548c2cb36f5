/*
 * Presents several collections as one, iterating the parts in the order given and summing their
 * sizes on each call. Other queries, such as contains, come from AbstractCollection and walk that
 * iterator.
 */
package com.miremex.objectmodel.elements.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Read-only view of several collections one after the other. It copies nothing: later changes of
 * the parts show through.
 */
public class JointCollection<E> extends AbstractCollection<E> {
	private final List<Collection<? extends E>> parts;

	@SafeVarargs
	public JointCollection(Collection<? extends E>... parts) {
		// List.of rejects a null part with a NullPointerException when the view is built.
		this.parts = List.of(parts);
	}

	@Override
	public Iterator<E> iterator() {
		// The iterator has no remove, so the default one throws UnsupportedOperationException; add
		// throws it too, inherited from AbstractCollection.
		return new Iterator<E>() {
			private int part;
			// With no parts, current starts as null and hasNext is false at once.
			private Iterator<? extends E> current = parts.isEmpty() ? null : parts.get(0).iterator();

			@Override
			public boolean hasNext() {
				// Skips over empty parts, e.g. parts [a], [] and [b] yield a and then b.
				while (current != null && !current.hasNext()) {
					current = ++part < parts.size() ? parts.get(part).iterator() : null;
				}
				return current != null;
			}

			@Override
			public E next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return current.next();
			}
		};
	}

	@Override
	public int size() {
		int size = 0;
		for (Collection<? extends E> part : parts) {
			size += part.size();
		}
		return size;
	}
}
