/*
 * Builds nested groups of hide conditions, each group with a fixed operator. Children enter only
 * through the two add overloads or copy, so the list holds only HideCondition and LogicalTreeNode
 * objects; getFlattened and copy rely on that when they cast.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tree of hide conditions: its children (conditions and nested nodes) are joined by its
 * operator. Iterating it visits every condition of the tree, depth first.
 */
public class LogicalTreeNode implements Iterable<HideCondition>, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final LogicalOperator operator;
	/**
	 * Typed as Object so conditions and nested nodes keep their relative order in one list.
	 */
	private List<Object> children = new ArrayList<>();

	public LogicalTreeNode(LogicalOperator operator) {
		this.operator = operator;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public void add(HideCondition condition) {
		children.add(condition);
	}

	public void add(LogicalTreeNode node) {
		children.add(node);
	}

	/** The node's own children, in order: HideConditions and nested LogicalTreeNodes (read-only). */
	public List<Object> getChildren() {
		return java.util.Collections.unmodifiableList(children);
	}

	/** True when the tree holds no condition. */
	public boolean isEmpty() {
		// Counts conditions, not children: a node whose only children are empty nested nodes is
		// empty.
		return getFlattened().isEmpty();
	}

	/** Every condition of the tree, depth first. */
	public List<HideCondition> getFlattened() {
		// For OR[c1, AND[c2, c3], c4] the result is [c1, c2, c3, c4]; the operators are dropped.
		List<HideCondition> result = new ArrayList<>();
		for (Object child : children) {
			if (child instanceof HideCondition c) {
				result.add(c);
			} else {
				result.addAll(((LogicalTreeNode) child).getFlattened());
			}
		}
		return result;
	}

	@Override
	public Iterator<HideCondition> iterator() {
		// Iterates a freshly built list, so changing the tree during iteration does not disturb it
		// and the iterator's remove leaves the tree unchanged.
		return getFlattened().iterator();
	}

	/** A deep copy: conditions and nodes are copied, the parameters they name are not. */
	public LogicalTreeNode copy() {
		LogicalTreeNode copy = new LogicalTreeNode(operator);
		for (Object child : children) {
			copy.children.add(child instanceof HideCondition c ? c.clone() : ((LogicalTreeNode) child).copy());
		}
		return copy;
	}
}
