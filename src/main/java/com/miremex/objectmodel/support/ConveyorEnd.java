/*
 * Models a conveyor's end at a node for the shared SegmentEnd geometry. Only the width is its own,
 * taken from the conveyor's material width in pixels; the base point, direction and edge points
 * are inherited.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;

/**
 * The end of a conveyor at a conveyor node (or, with no node, in absolute coordinates).
 */
public class ConveyorEnd extends SegmentEnd<Conveyor> {
	public ConveyorEnd(Conveyor conveyor, OMAbstractGraphicalElement node, boolean start) {
		super(conveyor, node, start);
	}

	@Override
	public double getWidth() {
		return MaterialUtilities.getWidthInPixels(getElement());
	}
}
