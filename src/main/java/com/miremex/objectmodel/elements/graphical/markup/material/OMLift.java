/*
 * Declares the lift contract, which exposes only the depth. Lift implements it and adds width,
 * rotation, colours and materials.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A lift carrying items between levels; conveyors connect at the middles of its sides.
 */
public interface OMLift extends OMAbstractMarkup {
	IUnitValue<Double, LengthUnits> getDepth();
}
