/*
 * Declares the jib crane contract. Beyond plain markup, its only property is the jib length, which
 * is read and written as a length with units.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A jib crane: its jib turns about its position and reaches the jib length.
 */
public interface OMCrane extends OMAbstractMarkup {
	IUnitValue<Double, LengthUnits> getJibLength();

	void setJibLength(IUnitValue<Double, LengthUnits> jibLength);
}
