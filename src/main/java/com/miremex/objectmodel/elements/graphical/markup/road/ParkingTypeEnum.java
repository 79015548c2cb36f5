/*
 * Chooses whether a parking lot's spaces lie along its road or across it.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * How cars stand in a parking lot: along the road (a space is "Parking Space Length" long) or
 * across it (a space is a lane wide).
 */
public enum ParkingTypeEnum {
	PARALLEL, PERPENDICULAR
}
