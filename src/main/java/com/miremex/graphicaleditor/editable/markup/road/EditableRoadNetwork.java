/*
 * Editable for a road network, with all behaviour inherited from AbstractGraphicalEditable.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;

public class EditableRoadNetwork extends AbstractGraphicalEditable<RoadNetwork> {

  public EditableRoadNetwork(RoadNetwork n) {
    super(n);
  }

}
