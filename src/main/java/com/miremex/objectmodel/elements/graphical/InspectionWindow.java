/*
 * Stores an inspection window's settings as properties: the element it shows, its size, fill and
 * text colors, and whether an arrow is drawn. Each setter records the old value, stores the new
 * one and fires a change under the field's @PropertyName text, so the event name and the
 * annotation must stay equal. The defaults give a 200 by 120 window with the arrow shown.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * A window that shows the state of an element of the presentation at run time
 * ("INSPECTION_WINDOW_CONNECTED_ELEMENT"), with an arrow to it ("SHOW_INSPECTION_WINDOW_ARROW").
 */
public class InspectionWindow extends AbstractAnimationLayerElement implements OMInspectionWindow {

	@PropertyName("INSPECTION_WINDOW_CONNECTED_ELEMENT")
	private AbstractModelElement connectedElement;

	@PropertyName("INSPECTION_WINDOW_WIDTH")
	private double width = 200;

	@PropertyName("INSPECTION_WINDOW_HEIGHT")
	private double height = 120;

	@PropertyName("INSPECTION_WINDOW_FILL_COLOR")
	private Integer inspectionWindowFillColor = 0xFFFFFFFF;

	@PropertyName("INSPECTION_WINDOW_TEXT_COLOR")
	private Integer inspectionWindowTextColor = 0xFF000000;

	@PropertyName("SHOW_INSPECTION_WINDOW_ARROW")
	private boolean showArrow = true;

	public InspectionWindow() {
	}

	/** The element inspected, or null. */
	public AbstractModelElement getConnectedElement() {
		return connectedElement;
	}

	public void setConnectedElement(AbstractModelElement connectedElement) {
		AbstractModelElement old = this.connectedElement;
		this.connectedElement = connectedElement;
		firePropertyChange("INSPECTION_WINDOW_CONNECTED_ELEMENT", old, connectedElement);
	}

	/**
	 * Width and height use their own INSPECTION_WINDOW_ property names rather than "Width" and
	 * "Height".
	 */
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("INSPECTION_WINDOW_WIDTH", old, width);
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("INSPECTION_WINDOW_HEIGHT", old, height);
	}

	public Integer getInspectionWindowFillColor() {
		return inspectionWindowFillColor;
	}

	public void setInspectionWindowFillColor(Integer color) {
		Integer old = this.inspectionWindowFillColor;
		this.inspectionWindowFillColor = color;
		firePropertyChange("INSPECTION_WINDOW_FILL_COLOR", old, color);
	}

	public Integer getInspectionWindowTextColor() {
		return inspectionWindowTextColor;
	}

	public void setInspectionWindowTextColor(Integer color) {
		Integer old = this.inspectionWindowTextColor;
		this.inspectionWindowTextColor = color;
		firePropertyChange("INSPECTION_WINDOW_TEXT_COLOR", old, color);
	}

	public boolean isShowArrow() {
		return showArrow;
	}

	public void setShowArrow(boolean showArrow) {
		boolean old = this.showArrow;
		this.showArrow = showArrow;
		firePropertyChange("SHOW_INSPECTION_WINDOW_ARROW", old, showArrow);
	}
}
