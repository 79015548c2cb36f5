package com.miremex.engine.gis;

/** What a route provider does when it finds no route. */
public enum GISRouteNotFoundBehavior {
	/** Gives the straight line between the ends. */
	STRAIGHT_LINE,
	/** Throws an exception. */
	THROW_ERROR
}
