/*
 * Holds the size, fill, comment and chain links that every action block shares. Each setter reads
 * the old value, stores the new one and then fires a property change. The event is named by the
 * same text as the field's @PropertyName, so listeners and undo can map it back to the field. The
 * next and previous links are separate fields: changing one never updates the other, so whoever
 * edits a chain must set both ends itself.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;

/**
 * Base of the action chart blocks: size, fill color, comment and the links of its chain. The links
 * are plain references: setting one end does not touch the other (commands set both).
 */
public abstract class AbstractActionElement extends AbstractGraphicalElement implements OMAbstractActionElement, IFillableStatic {

	/**
	 * These texts serve both as the link fields' property names and as the names their setters
	 * fire. Changing one here changes both at once, which keeps lookup and events in step.
	 */
	public static final String NEXT = "Decision Link to Next Element";
	public static final String PREVIOUS = "Decision Link to Previous Element";

	@PropertyName("Width")
	private double width;

	@PropertyName("Height")
	private double height;

	@PropertyName("Fill Color")
	private Integer fillColor;

	/**
	 * Starts as an empty string rather than null, so a new block shows its code.
	 */
	@PropertyName("Comment for Code")
	private String comment = "";

	@PropertyName(NEXT)
	private AbstractActionElement next;

	@PropertyName(PREVIOUS)
	private AbstractActionElement previous;

	/**
	 * Subclasses pass their own default block size: for example 60 by 40 for Decision and 80 by 30
	 * for Break and Return.
	 */
	protected AbstractActionElement(double width, double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		// The old value is captured before the field is overwritten, so the event carries both
		// values. The same order is used in every setter here.
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	/** ARGB, or null for the default gradient. */
	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	/** Shown in the block instead of its code when not blank. */
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		String old = this.comment;
		this.comment = comment;
		firePropertyChange("Comment for Code", old, comment);
	}

	/** The block that follows this one in its chain, or null. */
	@Override
	public AbstractActionElement getNext() {
		return next;
	}

	/**
	 * Only this block's forward link changes. The new follower's previous and the old follower's
	 * previous are left exactly as they were.
	 */
	public void setNext(AbstractActionElement next) {
		AbstractActionElement old = this.next;
		this.next = next;
		firePropertyChange(NEXT, old, next);
	}

	/**
	 * The block before this one: the one whose next this is, or the decision or loop whose branch
	 * or body starts with this one; null for the head of a chain.
	 */
	@Override
	public AbstractActionElement getPrevious() {
		return previous;
	}

	public void setPrevious(AbstractActionElement previous) {
		AbstractActionElement old = this.previous;
		this.previous = previous;
		firePropertyChange(PREVIOUS, old, previous);
	}
}
