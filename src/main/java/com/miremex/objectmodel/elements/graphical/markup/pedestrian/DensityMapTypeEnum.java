package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * What a density map counts: pedestrians or transporters.
 */
public enum DensityMapTypeEnum {
	PEDESTRIAN, TRANSPORTER
}
