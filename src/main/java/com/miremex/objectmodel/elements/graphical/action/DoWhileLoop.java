/*
 * Adds no state to AbstractLoop. The type alone marks a loop that tests after each pass.
 */
package com.miremex.objectmodel.elements.graphical.action;

/**
 * A loop that tests its condition after each pass: its body is drawn above the condition block.
 */
public class DoWhileLoop extends AbstractLoop implements OMDoWhileLoop {
	public DoWhileLoop() {
	}
}
