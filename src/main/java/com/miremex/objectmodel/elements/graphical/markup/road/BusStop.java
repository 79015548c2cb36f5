/*
 * Adds a length with its unit to side road markup, starting at 20 metres. setLength replaces the
 * whole value object and fires "Length" with the old and new objects. A change made inside the
 * value object does not pass through setLength and fires nothing here.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A bus stop beside a road, "Length" long (in its unit).
 */
public class BusStop extends AbstractSideRoadMarkup implements OMBusStop {
	private static final long serialVersionUID = 1L;

	@PropertyName("Length")
	private IUnitValue<Double, LengthUnits> length = new UnitValue<>(20.0, LengthUnits.METER);

	public BusStop() {
	}

	public IUnitValue<Double, LengthUnits> getLength() {
		return length;
	}

	public void setLength(IUnitValue<Double, LengthUnits> length) {
		IUnitValue<Double, LengthUnits> old = this.length;
		this.length = length;
		firePropertyChange("Length", old, length);
	}
}
