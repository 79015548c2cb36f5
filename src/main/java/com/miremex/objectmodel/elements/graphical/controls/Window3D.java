/*
 * Sizes a 3D window like a Control but without a fill colour or a link: it extends AbstractShape
 * directly and keeps its own width of 400 and height of 300. Callers read the size through
 * IResizable, and each setter fires a change named "Width" or "Height" with the old and the new
 * value.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;

/**
 * A window showing the agent type's 3D scene at run time, a box from its position of "Width" and
 * "Height".
 */
public class Window3D extends AbstractShape implements OMWindow3D, IResizable {

	@PropertyName("Width")
	private double width = 400;

	@PropertyName("Height")
	private double height = 300;

	public Window3D() {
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
