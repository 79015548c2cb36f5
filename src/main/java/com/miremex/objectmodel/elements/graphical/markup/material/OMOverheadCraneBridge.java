/*
 * Declares the bridge contract: a parking position along the runway, read and set as a length with
 * units. OverheadCrane.setNumberOfBridges sets it on every bridge it creates.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A bridge of an overhead crane, parked at a position along the runway.
 */
public interface OMOverheadCraneBridge extends OMAbstractMarkup {
	IUnitValue<Double, LengthUnits> getParkingPosition();

	void setParkingPosition(IUnitValue<Double, LengthUnits> parkingPosition);
}
