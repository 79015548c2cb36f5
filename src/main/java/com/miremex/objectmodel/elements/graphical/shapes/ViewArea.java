/*
 * Holds a view area's title and size as bound properties, starting untitled at 1000 by 600. Each
 * setter fires an event named after the field's @PropertyName. Unlike the shapes, it derives
 * straight from AbstractAnimationLayerElement.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.IResizable;

/**
 * A named area of the presentation ("Width", "Height" from the position) the editor and the
 * running model can go to; its "Title" names it in menus (the name when blank).
 */
public class ViewArea extends AbstractAnimationLayerElement implements OMViewArea, IResizable {

	/**
	 * Empty by default rather than null, which marks an untitled area.
	 */
	@PropertyName("Title")
	private String title = "";

	@PropertyName("Width")
	private double width = 1000;

	@PropertyName("Height")
	private double height = 600;

	public ViewArea() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Title", old, title);
	}

	@Override
	public double getWidth() {
		return width;
	}

	/**
	 * Neither size is checked, so zero or negative values are stored and fired as given.
	 */
	public void setWidth(double width) {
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
}
