/*
 * Lists the three kinds of space an agent type's agents can live in.
 */
package com.miremex.objectmodel.elements.agents;

/**
 * The space an agent type's agents live in.
 */
public enum SpaceTypeEnum {
	CONTINUOUS, DISCRETE, GIS
}
