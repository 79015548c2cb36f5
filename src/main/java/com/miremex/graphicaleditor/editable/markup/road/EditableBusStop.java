/*
 * Side-road editable for a bus stop. Its length comes from RoadUtilities, and setting the length
 * rounds the value first.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;

public class EditableBusStop extends AbstractEditableSideRoadElement<BusStop> {

  public EditableBusStop(BusStop model) {
    super(model);
  }

  @Override
  public double getLength() {
    return RoadUtilities.getBusStopLength(getOrigin(), model);
  }

  @Override
  public void setLength(double length) {
    double roundedLength = Utilities.getRounded(length);
    // Reuses the unit of the model's existing length, so the new value is stored in the same unit
    // it was held in before.
    LengthUnits lengthUnits = (LengthUnits) model.getLength().getUnit();
    UnitValue newLength = UnitUtilities.getUnitValue(getOrigin(), roundedLength, lengthUnits);
    model.setLength(newLength);
  }
}
