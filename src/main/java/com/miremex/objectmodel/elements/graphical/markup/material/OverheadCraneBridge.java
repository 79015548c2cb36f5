/*
 * Holds one bridge's parking position, trolley location and colour. Both length setters normalise
 * through Lengths.of and fire a property change under the field's @PropertyName, old value first.
 * OverheadCrane.setNumberOfBridges sets both lengths on every new bridge before adding it as a
 * child, so the crane's bridges don't keep these defaults.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A bridge of an overhead crane (its parent): it spans the crane's width and is parked at
 * "BRIDGE_PARKING_POSITION" along the runway; its trolley is at "TROLLEY_LOCATION" along the
 * bridge (both lengths in units from the crane's corner).
 */
public class OverheadCraneBridge extends AbstractMarkup implements OMOverheadCraneBridge {
	private static final long serialVersionUID = 1L;

	@PropertyName("BRIDGE_PARKING_POSITION")
	private UnitValue<Double, LengthUnits> parkingPosition = Lengths.meters(0);

	/**
	 * The default of 5 equals half of OverheadCrane's default 10 m width.
	 */
	@PropertyName("TROLLEY_LOCATION")
	private UnitValue<Double, LengthUnits> trolleyLocation = Lengths.meters(5);

	/**
	 * Uses the same key, "CRANE_COLOR_PROP", as OverheadCrane's colour, but holds the bridge's own
	 * value with a different default.
	 */
	@PropertyName("CRANE_COLOR_PROP")
	private Integer color = 0xFFFFD700;

	@Override
	public UnitValue<Double, LengthUnits> getParkingPosition() {
		return parkingPosition;
	}

	@Override
	public void setParkingPosition(IUnitValue<Double, LengthUnits> parkingPosition) {
		UnitValue<Double, LengthUnits> old = this.parkingPosition;
		// The new value is stored through Lengths.of, so the getter returns a UnitValue whatever
		// IUnitValue was passed in.
		this.parkingPosition = Lengths.of(parkingPosition);
		firePropertyChange("BRIDGE_PARKING_POSITION", old, this.parkingPosition);
	}

	public UnitValue<Double, LengthUnits> getTrolleyLocation() {
		return trolleyLocation;
	}

	public void setTrolleyLocation(IUnitValue<Double, LengthUnits> trolleyLocation) {
		UnitValue<Double, LengthUnits> old = this.trolleyLocation;
		this.trolleyLocation = Lengths.of(trolleyLocation);
		firePropertyChange("TROLLEY_LOCATION", old, this.trolleyLocation);
	}

	public Integer getColor() {
		return color;
	}

	@Override
	public OverheadCraneBridge clone() {
		return (OverheadCraneBridge) super.clone();
	}
}
