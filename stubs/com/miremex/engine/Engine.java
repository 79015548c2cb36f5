/*
 * Stand-in for the simulation engine (outside this program): the editor makes one only to give
 * the engine's shapes an owner; no model runs in it.
 */
package com.miremex.engine;

/** The simulation engine that agents live in. */
public class Engine {
	private int vMethods;

	/** Sets which virtual methods (callbacks) the engine calls on its agents. */
	public void setVMethods(int vMethods) {
		this.vMethods = vMethods;
	}

	public int getVMethods() {
		return vMethods;
	}
}
