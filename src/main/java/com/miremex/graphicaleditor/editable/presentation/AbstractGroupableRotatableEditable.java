/*
 * Adds the element's own model rotation on top of the summed group rotations. setRotation
 * subtracts that sum, so the model keeps a rotation relative to its enclosing groups.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

public abstract class AbstractGroupableRotatableEditable<T extends AbstractGraphicalElement & IGroupable & IRotatable>
    extends AbstractGroupableEditable<T> implements com.miremex.graphicaleditor.editable.IRotatable {

  protected AbstractGroupableRotatableEditable(T model) {
    super(model);
  }

  @Override
  public float getRotation() {
    return model.getRotation() + super.getRotation();
  }

  @Override
  public void setRotation(float value) {
    // Example: inside groups rotated 30 and 15, setting 90 stores 45, and getRotation then returns
    // 45 + 45 = 90.
    Group parent = getModelGroup();
    while (parent != null) {
      value -= parent.getRotation();
      parent = parent.getGroup();
    }

    model.setRotation(value);
  }
}
