/*
 * Lists the crane styles, stored by Crane under "CRANE_STYLE".
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * The look of a jib crane ("CRANE_STYLE"): an industrial jib, or a tower crane with a cat head or
 * a flat top (tower cranes show their cabin).
 */
public enum JibCraneType {
	industrial, towerCatHead, towerFlatTop
}
