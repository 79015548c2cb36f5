/*
 * Bus-stop figure: pairs the model with an EditableBusStop. In AbstractSideFigure.addToPath this
 * gives the outline its far edge with 55-degree sloped ends.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableBusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;

import java.util.Set;

public class BusStopFigure extends AbstractSideFigure {

	private static final Set<String> relevantProperties = Utilities.createHashSet(
			"x", "y", "Offset", "Length", "Rotation");

	public BusStopFigure(BusStop model) {
		super(model);
		this.editable = new EditableBusStop(model);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
}
