/*
 * Declares a read-only view of a rack storage: its dimensions as lengths with units, the unit
 * count, rotation, line colour, rack kind and service kind. RackStorage implements it and computes
 * the width from the passages, units and aisles rather than storing it.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A storage of racks: across its width a left passage, then rack units and aisles (each aisle
 * between two units), then a right passage; along the aisles its length in cells.
 */
public interface OMRackStorage extends OMAbstractMarkup {
	IUnitValue<Double, LengthUnits> getCellWidth();

	IUnitValue<Double, LengthUnits> getAisleWidth();

	IUnitValue<Double, LengthUnits> getSlotDepth();

	IUnitValue<Double, LengthUnits> getLeftPassage();

	IUnitValue<Double, LengthUnits> getRightPassage();

	/** The extent along the aisles. */
	IUnitValue<Double, LengthUnits> getLength();

	/** The extent across the aisles: passages, units and aisles. */
	IUnitValue<Double, LengthUnits> getWidth();

	/**
	 * The aisle count follows from this value; RackStorage derives it as (units + 1) / 2.
	 */
	int getNumberOfUnits();

	float getRotation();

	Integer getLineColor();

	RackTypeEnum getRackType();

	StorageServiceTypeEnum getServiceType();
}
