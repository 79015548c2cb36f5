/*
 * Side-road editable for a parking lot whose length is the space count times a per-space size.
 * Parallel lots use the parking space length along the road and the side-road width across it.
 * Other types swap the two.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingTypeEnum;
import com.miremex.objectmodel.elements.util.RoadUtilities;

public class EditableParkingLot extends AbstractEditableSideRoadElement<ParkingLot> {

  public EditableParkingLot(ParkingLot model) {
    super(model);
  }

  @Override
  public double getLength() {
    return (model.getType() == ParkingTypeEnum.PARALLEL
        ? RoadUtilities.getParkingSpaceLength(getOrigin(), model)
        : RoadUtilities.getSideRoadWidth((AbstractMarkup) getOrigin())) * model.getParkingSpaceCount();
  }

  @Override
  public void setLength(double length) {
    // Length is divided by the per-space size, kept at least 1 and truncated. With a space size of
    // 6, a length of 20 gives 3 spaces and a length of 4 gives 1.
    int spaceCount = (int) Math.max(1, length / (
        model.getType() == ParkingTypeEnum.PARALLEL
            ? RoadUtilities.getParkingSpaceLength(getOrigin(), model)
            : RoadUtilities.getSideRoadWidth((AbstractMarkup) getOrigin())));
    model.setParkingSpaceCount(spaceCount);
  }

  @Override
  public double getWidth() {
    return model.getType() == ParkingTypeEnum.PARALLEL
        ? RoadUtilities.getSideRoadWidth((AbstractMarkup) getOrigin())
        : RoadUtilities.getParkingSpaceLength(getOrigin(), model);
  }

  @Override
  public void setWidth(double width) {
    //should not change
  }
}
