/*
 * Guards against cyclic embedding of agent classes with a depth-first search through the classes
 * that each one embeds.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks of the model's structure.
 */
public final class ValidationUtils {
	private ValidationUtils() {
	}

	/**
	 * Whether agents of the class embedded may be embedded in container: not when that would make
	 * a class contain itself, that is when embedded is container or holds it (at any depth).
	 */
	public static boolean canConnectClasses(ActiveObjectClass container, ActiveObjectClass embedded) {
		// Refuses when container is reachable from embedded. If A embeds B, embedding A into B
		// finds B through A and returns false.
		return !embeds(embedded, container, new HashSet<>());
	}

	/** Whether aoc is target or embeds it, directly or through the classes it embeds. */
	private static boolean embeds(ActiveObjectClass aoc, ActiveObjectClass target, Set<ActiveObjectClass> seen) {
		if (aoc == target) {
			return true;
		}
		// The seen set stops the search at classes already visited, so existing cycles or shared
		// classes cannot recurse forever.
		if (!seen.add(aoc)) {
			return false;
		}
		for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
			// Unresolved references are skipped, so an embedding through a class that cannot be
			// found is not counted.
			if (eo.getAocReference().isResolved() && embeds(eo.getAocReference().getElement(), target, seen)) {
				return true;
			}
		}
		return false;
	}
}
