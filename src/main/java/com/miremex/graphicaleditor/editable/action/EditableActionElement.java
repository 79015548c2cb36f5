/*
 * Base editable for action elements. Positions are read from the wrapped model when it has no
 * previous element, and otherwise from the origin element. Setting x or y on an element that has a
 * previous element drops every registered link before the position is written, but only when the
 * move exceeds half the element's width or height. Size calls go straight to the model.
 */
package com.miremex.graphicaleditor.editable.action;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableActionElement<T extends AbstractActionElement> extends
		AbstractGraphicalEditable<T> implements IOriginable {

	private static final Set<String> affectedProperties = Utilities
			.createHashSet("x", "y");

	/**
	 * Starts as the model itself; setOrigin can later replace it with another element.
	 */
	private T origin;
	private List<EditableActionLink> actionLinks = new ArrayList<EditableActionLink>();

	public EditableActionElement(T model) {
		super(model);
		this.origin = model;
	}

	@Override
	public T getModel() {
		return super.getModel();
	}

	@Override
	public T getOrigin() {
		return origin;
	}
	
	/**
	 * Links registered here are dropped by dropLinks when a large enough move happens.
	 */
	public void addActionLink(EditableActionLink actionLink) {
		actionLinks.add(actionLink);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setOrigin(AbstractModelElement origin) {
		this.origin = (T) origin;
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

	@Override
	public double getX() {
		if (model.getPrevious() == null) {
			return super.getX();
		} else {
			return getOrigin().getX();
		}
	}

	@Override
	public double getY() {
		if (model.getPrevious() == null) {
			return super.getY();
		} else {
			return getOrigin().getY();
		}
	}
	
	private void dropLinks() {
		for (EditableActionLink l : actionLinks) {
			l.drop();
		}
	}

	@Override
	public void setX(double value) {
		// Example: with origin x=100 and width 40, moving to 125 (distance 25 > 20) drops the
		// links, while moving to 115 keeps them.
		if ((model.getPrevious() != null)
				&& Math.abs(origin.getX() - value) > getWidth() / 2) {
			dropLinks();
		}
		super.setX(value);
	}

	@Override
	public void setY(double value) {
		if ((model.getPrevious() != null)
				&& Math.abs(origin.getY() - value) > getHeight() / 2) {
			dropLinks();
		}
		super.setY(value);
	}

	public Dimension getSize() {
		return new PrecisionDimension(
				((AbstractActionElement) model).getWidth(),
				((AbstractActionElement) model).getHeight());
	}

	public void setSize(Dimension size) {
		setSize(size.width, size.height);
	}

	public void setSize(double width, double height) {
		((AbstractActionElement) model).setWidth(width);
		((AbstractActionElement) model).setHeight(height);
	}

	public double getHeight() {
		return ((AbstractActionElement) model).getHeight();
	}

	public double getWidth() {
		return ((AbstractActionElement) model).getWidth();
	}

	public void setHeight(double height) {
		((AbstractActionElement) model).setHeight(height);
	}

	public void setWidth(double width) {
		((AbstractActionElement) model).setWidth(width);
	}

	/**
	 * A single shared array is returned on every call, so callers observe later updates to it.
	 */
	private double[] centerDelta = { 0, 0 };

	public double[] getCenterDelta() {
		centerDelta[0] = 0;
		// The x delta is always 0 and the y delta is half the height; for example, a height of 30
		// gives {0, 15}.
		centerDelta[1] = model.getHeight() / 2;
		return centerDelta;
	}

}
