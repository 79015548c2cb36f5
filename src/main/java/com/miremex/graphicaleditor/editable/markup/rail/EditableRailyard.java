/*
 * Editable for a railyard that adds nothing to its base except reporting null, rather than a set,
 * from getAffectedProperties.
 */
package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;

import java.util.Set;

public class EditableRailyard extends AbstractGraphicalEditable<Railyard> {

  public EditableRailyard(Railyard r) {
    super(r);
  }

  @Override
  public Set<String> getAffectedProperties() {
    return null;
  }
}
