/*
 * Two girder kinds; OverheadCrane's girder type starts as single.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * The girders of an overhead crane's bridges ("GIRDER_TYPE"): one girder, or two tied together.
 */
public enum OverheadCraneGirderType {
	single, doubleTie
}
