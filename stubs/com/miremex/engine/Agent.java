/*
 * Stand-in for the simulation engine's agent (outside this program): the owner of engine shapes,
 * living in an Engine.
 */
package com.miremex.engine;

/** An agent of the simulation engine: owns presentation shapes. */
public class Agent {
	private Engine engine;

	public void setEngine(Engine engine) {
		this.engine = engine;
	}

	public Engine getEngine() {
		return engine;
	}
}
