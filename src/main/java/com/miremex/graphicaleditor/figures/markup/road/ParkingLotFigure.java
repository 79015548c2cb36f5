/*
 * Parking-lot figure: pairs the model with an EditableParkingLot. AbstractSideFigure then draws
 * the lot's outline plus one divider between each pair of parking spaces, spaced by the
 * type-dependent step.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;

import java.util.Set;

public class ParkingLotFigure extends AbstractSideFigure {

	private static final Set<String> relevantProperties = Utilities.createHashSet(
			"x", "y", "Type", "Offset", "Parking Space Length", "Parking Space Length",
			"Parking Space Count");

	public ParkingLotFigure(ParkingLot model) {
		super(model);
		this.editable = new EditableParkingLot(model);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
}
