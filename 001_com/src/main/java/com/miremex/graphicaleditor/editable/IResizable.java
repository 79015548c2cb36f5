package com.miremex.graphicaleditor.editable;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * An editable with a width and a height (resize handles).
 */
public interface IResizable extends ICenterable {
	Dimension getSize();
	void setSize(Dimension size);
	void setSize(double width, double height);
	double getWidth();
	void setWidth(double width);
	double getHeight();
	void setHeight(double height);
}
