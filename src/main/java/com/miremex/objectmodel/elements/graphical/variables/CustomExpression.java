/*
 * Immutable pair of index and expression strings: both fields are final and have no setters, so
 * StockVariable's clone can share instances between copies.
 */
package com.miremex.objectmodel.elements.graphical.variables;

/**
 * The custom equation of some elements of an array stock: the index (such as "A, 1") and the
 * code giving their value.
 */
public class CustomExpression implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String index;
	private final String expression;

	public CustomExpression(String index, String expression) {
		this.index = index;
		this.expression = expression;
	}

	public String getIndex() {
		return index;
	}

	public String getExpression() {
		return expression;
	}
}
