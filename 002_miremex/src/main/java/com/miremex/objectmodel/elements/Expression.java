package com.miremex.objectmodel.elements;

/**
 * An expression shown by its owner (a chart item, a data set): a title and the code giving the
 * value.
 */
public class Expression extends AbstractModelElement {
	@PropertyName("Title")
	private String title = "";

	@PropertyName("Expression")
	private String expression = "";

	public Expression() {
	}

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
		firePropertyChange("Title", old, title);
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("Expression", old, expression);
	}
}
