/*
 * Two crane kinds; OverheadCrane's type field starts as bridge.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * The kind of an overhead crane ("CRANE_STYLE"): a bridge crane running on elevated runways, or a
 * gantry crane whose legs run on the ground (its runways drawn grey).
 */
public enum OverheadCraneType {
	bridge, gantry
}
