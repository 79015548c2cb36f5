/*
 * Adds nothing to Railyard and exists only so that a class implements OMRailwayNetwork.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

/**
 * A railyard made through the Python API, which names the railway network "RailwayNetwork"
 * (ObjectModelFactory finds a class by its interface's name). It is a Railyard in every other respect.
 */
public class RailwayNetwork extends Railyard implements OMRailwayNetwork {
	private static final long serialVersionUID = 1L;

	public RailwayNetwork() {
	}
}
