/*
 * Models a path's end at a node for the shared SegmentEnd geometry; its width is the path width
 * from ModelUtilities, and everything else is inherited.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * The end of a path at a node.
 */
public class PathEnd extends SegmentEnd<Path> {
	public PathEnd(Path path, OMAbstractGraphicalElement node, boolean start) {
		super(path, node, start);
	}

	@Override
	public double getWidth() {
		return ModelUtilities.getPathWidth(getElement());
	}
}
