/*
 * Adds no state to AbstractLoop. The type alone marks a loop that tests before each pass.
 */
package com.miremex.objectmodel.elements.graphical.action;

/**
 * A loop that tests its condition before each pass of its body.
 */
public class WhileLoop extends AbstractLoop implements OMWhileLoop {
	public WhileLoop() {
	}
}
