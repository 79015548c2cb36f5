/*
 * Names a variable by a plain string and resolves it on demand against whatever container the
 * caller passes. Nothing is cached, and equality uses only the name.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;

import java.util.Objects;

/**
 * A reference to a variable by name, resolved in the container of the element that holds it
 * (for example a control linked to a variable).
 */
public class VariableReference implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;

	public VariableReference(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The element of that name among the children of the container, or null. */
	public AbstractModelElement resolve(IReadContainer container) {
		// Any child with the name matches, not only variables; the first one in the container's
		// order is returned.
		for (AbstractModelElement e : container.getChildren()) {
			if (name.equals(e.getName())) {
				return e;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof VariableReference r && Objects.equals(name, r.name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}
}
