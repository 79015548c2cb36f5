package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * The engine's rail network: the rail tracks and switches of an agent's space as one network.
 * The program only names this kind (the python API lists it among the markup it knows), so it has
 * no members of its own.
 */
public class RailwayNetwork implements Serializable {
	private static final long serialVersionUID = 1L;
}
