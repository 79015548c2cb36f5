/*
 * Holds a title and an expression string, both empty by default, and fires a change under the
 * field's PropertyName when either one is set.
 */
package com.miremex.objectmodel.elements;

/**
 * An item of a chart (or of a data set): a title and the expression giving its value ("Item
 * Title", "Item Expression").
 */
public class Expression extends AbstractModelElement {
	@PropertyName("Item Title")
	private String title = "";

	@PropertyName("Item Expression")
	private String expression = "";

	public Expression() {
	}

	/**
	 * Sets the fields directly and fires no change events.
	 */
	public Expression(String title, String expression) {
		this.title = title;
		this.expression = expression;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Item Title", old, title);
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("Item Expression", old, expression);
	}
}
