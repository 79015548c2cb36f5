/*
 * Holds the settings of a parking lot beside a road: how its spaces stand, how long one space is
 * and how many there are, each reachable under its @PropertyName key.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A parking lot beside a road: "Parking Space Count" spaces in a row, parallel to the road or
 * across it ("Type"). A space is "Parking Space Length" long (along the road when parallel, else
 * away from it) and a lane wide.
 */
public class ParkingLot extends AbstractSideRoadMarkup implements OMParkingLot {
	private static final long serialVersionUID = 1L;

	@PropertyName("Type")
	private ParkingTypeEnum type = ParkingTypeEnum.PARALLEL;

	/**
	 * The length carries its unit and is 6 metres by default, so five spaces parked parallel make
	 * a row 30 metres long along the road.
	 */
	@PropertyName("Parking Space Length")
	private IUnitValue<Double, LengthUnits> parkingSpaceLength = new UnitValue<>(6.0, LengthUnits.METER);

	@PropertyName("Parking Space Count")
	private int parkingSpaceCount = 5;

	public ParkingLot() {
	}

	public ParkingTypeEnum getType() {
		return type;
	}

	public IUnitValue<Double, LengthUnits> getParkingSpaceLength() {
		return parkingSpaceLength;
	}

	public int getParkingSpaceCount() {
		return parkingSpaceCount;
	}

	/**
	 * Stores the count as given, with no range check, then announces the old and new count under
	 * the field's property name.
	 */
	public void setParkingSpaceCount(int parkingSpaceCount) {
		int old = this.parkingSpaceCount;
		this.parkingSpaceCount = parkingSpaceCount;
		firePropertyChange("Parking Space Count", old, parkingSpaceCount);
	}
}
