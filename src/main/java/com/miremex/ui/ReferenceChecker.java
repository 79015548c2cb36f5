/*
 * Walks a model element tree to find agent types and embedded objects whose class reference has no
 * resolved element, and builds a message that names them. checkReferences gathers one call's
 * findings with the recursive collect and then adds them to the checker's own problem list. A
 * checker used for several calls therefore keeps the union of everything it found.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds class references that do not resolve: agent types extending, and embedded objects
 * embedding, a class the workspace does not hold (usually of a library the model does not depend
 * on yet). Each checker collects what its checks found ({@link #getProblems()}).
 */
public class ReferenceChecker {
	/**
	 * Grows across checkReferences calls and is never cleared; equals keeps duplicates out.
	 */
	private final List<ClassReference<?>> problems = new ArrayList<>();

	/** A new checker with no problems found yet. */
	public static ReferenceChecker getInstance() {
		return new ReferenceChecker();
	}

	/**
	 * Checks the elements of the type up to depth levels below scope (1: its children). Returns a
	 * message naming the classes that do not resolve, or null when all resolve.
	 */
	public String checkReferences(OMAbstractModelElement scope, Class<?> type, int depth) {
		// Gathered per call, so the returned message names only this call's references even when
		// earlier calls found others.
		List<ClassReference<?>> found = new ArrayList<>();
		collect(scope, type, depth, found);
		if (found.isEmpty())
			return null;
		StringBuilder message = new StringBuilder(GraphicalEditorMessages.unresolvedClassReferences);
		for (ClassReference<?> reference : found) {
			message.append(' ').append(reference);
			if (!problems.contains(reference))
				problems.add(reference);
		}
		return message.toString();
	}

	private static void collect(Object element, Class<?> type, int depth, List<ClassReference<?>> found) {
		// Depth counts the levels still to visit. With depth 2 the children and grandchildren of
		// scope are checked, and the recursion stops at depth 0.
		if (depth <= 0 || !(element instanceof IReadContainer container))
			return;
		for (Object child : container.getChildren()) {
			// Only children of the given type are checked, but the walk goes into every child, so
			// a matching element below a non-matching container is still found.
			if (type.isInstance(child)) {
				ClassReference<?> reference = child instanceof EmbeddedObject eo ? eo.getAocReference()
						: child instanceof ActiveObjectClass aoc ? aoc.getExtendsReference() : null;
				// A null element means the reference does not resolve.
				if (reference != null && reference.getElement() == null && !found.contains(reference))
					found.add(reference);
			}
			collect(child, type, depth - 1, found);
		}
	}

	/** The unresolved references the checks of this checker found, each once. */
	public List<ClassReference<?>> getProblems() {
		return problems;
	}
}
