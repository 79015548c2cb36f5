/*
 * Lets drawing and geometry code get a path-like element's shape as a list of ShiftedSegment
 * pieces.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.ui.ShiftedSegment;

import java.util.List;

/**
 * A path-like element made of segments (straight, arcs), in the element's own coordinates (those
 * of its point list, without its x and y).
 */
public interface ISegmentModel {
	List<ShiftedSegment> getSegments();
}
