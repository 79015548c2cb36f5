/*
 * Holds fixed base names for new elements as compile-time string constants, which the compiler
 * copies into the classes that read them; the private constructor blocks instances.
 */
package com.miremex.ui;

/**
 * Base names that new elements get before the container makes them unique (getFreeElementName
 * appends a number). They are identifiers in the model's code, so they are not translated.
 */
public final class ElementNames {
	public static final String agentLink = "agentLink";
	public static final String attractor = "attractor";
	public static final String LANE_CONNECTOR = "laneConnector";
	public static final String BLOCK_NAME_PREFIX = "block";
	public static final String CONNECTOR_NAME_PREFIX = "connector";

	private ElementNames() {
	}
}
