/*
 * Holds the size of a model's frame as observable Width and Height properties; each setter fires a
 * change with the old and new values. IResizable lets other code read the size through that
 * interface.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IResizable;

/**
 * The frame of a model: the window area ("Width", "Height" from the position) its presentation is
 * shown in at run time.
 */
public class Frame extends AbstractGraphicalElement implements OMFrame, IResizable {

	@PropertyName("Width")
	private double width = 1000;

	@PropertyName("Height")
	private double height = 600;

	public Frame() {
		// A frame shows no label by default.
		setShowLabel(false);
	}

	@Override
	public double getWidth() {
		return width;
	}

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
