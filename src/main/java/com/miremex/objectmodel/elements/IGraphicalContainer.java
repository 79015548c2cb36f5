package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.List;

/**
 * A container whose graphical children are drawn.
 */
public interface IGraphicalContainer extends IContainer {
	/** The children that are graphical elements, in drawing order (a new list). */
	List<AbstractGraphicalElement> getGraphicalChildren();
}
