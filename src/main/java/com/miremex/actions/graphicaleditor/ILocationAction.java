package com.miremex.actions.graphicaleditor;

import org.eclipse.draw2d.geometry.Point;

/**
 * Implemented by actions that accept a placement point before they run.
 */
public interface ILocationAction {
	/**
	 * Set placement location for the action if it is applicable.
	 * Location is measured in non-zoomed coordinates.
	 * */
	public void setLocation(Point location);
	
}
