/*
 * Adds to the diamond handle the end marker, type, which subclasses set; BlockedZoneOperation
 * reads it to decide which end of a zone a drag moves.
 */
package com.miremex.graphicaleditor.handles;

/**
 * A diamond handle on an angle of an arc-like sweep (an arc's ends, a crane's or robot's blocked
 * zone): its type tells which end it sits on (subclasses give the meaning; for zones, 2 is the end
 * of the sweep, any other value its start).
 */
public abstract class AbstractArcAngleHandle extends AbstractDiamondHandle {

	/**
	 * Set by subclasses and never changed here.
	 */
	protected int type;

	public int getType() {
		return type;
	}
}
