/*
 * Lets code read the blocked sector of any such markup through two angles, without knowing its
 * class.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Markup that turns about its position (a crane's jib, a robot's arm) except within a blocked
 * zone: the sector from the start angle over the zone angle (degrees, clockwise).
 */
public interface IMarkupWithBlockedZone {
	double getBlockedZoneStartAngle();

	double getBlockedZoneAngle();
}
