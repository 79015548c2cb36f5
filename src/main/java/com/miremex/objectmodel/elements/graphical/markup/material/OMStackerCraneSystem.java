/*
 * Declares the stacker crane system contract: its storage, its cranes and three lengths with
 * units. StackerCrane places itself from these lengths: its y offset is crane offset minus rail
 * offset plus half the base length.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.List;

/**
 * The stacker cranes serving a rack storage, one per aisle, on rails that reach beyond the storage
 * by the rail offset at both ends.
 */
public interface OMStackerCraneSystem extends OMAbstractMarkup {
	OMRackStorage getStorage();

	List<? extends OMStackerCrane> getStackerCranes();

	IUnitValue<Double, LengthUnits> getCraneOffset();

	void setCraneOffset(IUnitValue<Double, LengthUnits> craneOffset);

	IUnitValue<Double, LengthUnits> getRailOffset();

	void setRailOffset(IUnitValue<Double, LengthUnits> railOffset);

	IUnitValue<Double, LengthUnits> getBaseLength();
}
