/*
 * Size contract built on width and height getters and setters; the default bundle methods read and
 * write only through them, so implementors need only those four.
 */
package com.miremex.graphicaleditor.editable;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

/**
 * An editable with a width and a height (resize handles). The size methods default to width and
 * height.
 */
public interface IResizable extends ICenterable {
	double getWidth();
	void setWidth(double width);
	double getHeight();
	void setHeight(double height);

	default Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	default void setSize(Dimension size) {
		// preciseWidth and preciseHeight keep the fractions of a PrecisionDimension; a plain
		// Dimension gives its integer sides as doubles.
		setSize(size.preciseWidth(), size.preciseHeight());
	}

	/** Width first, then height. */
	default void setSize(double width, double height) {
		setWidth(width);
		setHeight(height);
	}
}
