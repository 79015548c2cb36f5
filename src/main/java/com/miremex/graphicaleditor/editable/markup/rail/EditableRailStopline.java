/*
 * Editable for a rail stop line, with every editing behaviour inherited unchanged from
 * EditableOffset.
 */
package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.graphicaleditor.editable.markup.EditableOffset;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;

public class EditableRailStopline extends EditableOffset<RailStopline> {

  public EditableRailStopline(RailStopline model) {
    super(model);
  }

}
