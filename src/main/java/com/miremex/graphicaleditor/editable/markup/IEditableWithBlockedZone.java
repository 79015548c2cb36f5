/*
 * Supplies the handle geometry of a blocked zone: the model for the zone angles, the position as
 * centre, a radius and a turn.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.objectmodel.elements.graphical.markup.material.IMarkupWithBlockedZone;

/**
 * An editable turning about its position with a blocked zone (robot): the zone handles sit on the
 * circle of getRadius() at the zone's start and end angles, turned by getRotation().
 */
public interface IEditableWithBlockedZone extends IPositionable {
	/**
	 * The model whose zone start and end angles the handles edit.
	 */
	IMarkupWithBlockedZone getModel();

	/** Degrees the element is turned by (the zone's angles count from it). */
	float getRotation();

	double getRadius();
}
