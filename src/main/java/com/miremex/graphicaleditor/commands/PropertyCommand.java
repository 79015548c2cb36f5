/*
 * Sets one property of one element to a fixed value, capturing the current value when the command
 * is built so that undo can restore it.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Implements undo and redo functionality basing on property value.
 */
public class PropertyCommand extends ElementCommand {
  private final String propertyName;
  private final Object originalValue;
  private final Object newValue;

  public PropertyCommand(AbstractContainerElement container, AbstractModelElement element, String propertyName,
      Object newValue) {
    super(container, element);
    this.propertyName = propertyName;
    this.newValue = newValue;
    // Read at construction, so the command must be created before the property is changed.
    this.originalValue = element.getPropertyValue(propertyName);
  }
  
  /**
   * A value of the wrong type is silently ignored, leaving the property as it was.
   */
  protected void setValue(Object value) {
    try {
      element.setPropertyValue(propertyName, value);
    }
    catch (ClassCastException ex) {
      // ignored
    }
  }
  
  @Override
  public void execute() {
    setValue(newValue);
  }
  
  @Override
  public void redo() {
    execute();
    super.redo();
  }
  
  @Override
  public void undo() {
    setValue(originalValue);
    super.undo();
  }

  @Override
  public boolean isEmpty() {
    // Empty when the new value equals the captured original, so applying it would change nothing.
    return Utilities.equals(originalValue, newValue);
  }

}
