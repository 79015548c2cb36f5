/*
 * Records changes to the properties of one element while listening, and replays them as an
 * undoable command. For events coming from that element, the listener keeps the first old value
 * and the latest new value for each property name, skipping the names in the ignored list. execute
 * and redo write the new values inside a workspace transaction, and undo writes the old values
 * back. Two commands can be merged when they have the same command name and target the same
 * element.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;

import java.beans.PropertyChangeListener;
import java.util.HashMap;

public class PropertyChangeCommand extends ElementCommand implements ICombinableCommand {
  private final HashMap<Object, Object> oldValues = new HashMap<>();
  private final HashMap<Object, Object> newValues = new HashMap<>();

  private transient boolean listening;
  
  private final PropertyChangeListener propertyListener = evt -> {
    final String property = evt.getPropertyName();
    // Events from any other source are ignored. The listening flag is not checked here, and a
    // value changed back to its original stays recorded.
    if (evt.getSource() == this.getElement() && !isDepricatedProperty(property)) {
      if(!oldValues.containsKey(property)) {
        oldValues.put(property, evt.getOldValue());
      }
      newValues.put(property, evt.getNewValue());
    }
  };
  
    
  public static boolean isDepricatedProperty(String propName) {
    return propName.equals("Size") || propName.equals("bounds") || propName.equals("Indicator added")
        || propName.equals("Indicator removed") || propName.equals("Indicators changed") ||
        propName.equals("Java Package Name") || propName.equals("Connection changed");
  }
  
  public void removeProperty(String propertyName) {
    oldValues.remove(propertyName);
    newValues.remove(propertyName);
  }

  public PropertyChangeCommand(AbstractContainerElement container, AbstractModelElement element) {
    super(container, element);
  }
  
  /**
   * A single flag rather than a counter: one stopListen call detaches the listener regardless of
   * how many starts came before.
   */
  public void startListen() {
    element.addPropertyChangeListener(propertyListener);
    listening = true;
  }

  public void stopListen() {
    element.removePropertyChangeListener(propertyListener);
    listening = false;
  }

  public boolean isListening() {
    return listening;
  }
  
  @Override
  public void execute() { 
    boolean is_acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
    try {
      for(Object prop : newValues.keySet()) {
        Object value = newValues.get(prop);
        try {
          element.setPropertyValue((String)prop, value);
        }
        catch(ClassCastException e) {
          // A failed property is logged to standard error, and the loop continues with the rest.
          System.err.println("PropertyChangeCommand.execute() Cannot set property " +
              prop + " with value of type " + value.getClass().getName());
        }
      }
    }
    finally {
      if(is_acquired) {
        MiremexWorkspace.getWorkspace().endTransaction();
      }
    }
  }
  
  @Override
  public void redo() {
    this.execute();
    super.redo();
  }
  
  @Override
  public void undo() {
    // restore the old values
    for(Object prop : oldValues.keySet()) {
      Object value = oldValues.get(prop);
      try {
        element.setPropertyValue((String)prop, value);
      }
      catch(ClassCastException e) {
        System.err.println("PropertyChangeCommand.undo() Cannot set property " + prop 
            + " with value of type " + value.getClass().getName());
      }
    }
    super.undo();
  }
  
  @Override
  public boolean isCombinableWithCommand(ICommand command) {
    // Combinable only with the same class, the same command name and the very same element
    // instance.
    return (command != null && command instanceof PropertyChangeCommand &&
        this.getCommandName().equals(command.getCommandName()))
        && ((PropertyChangeCommand) command).getElement() == getElement();
  }
  
  @Override
  public void combineWithCommand(ICommand command) {
    // The cast is unchecked, so callers must confirm isCombinableWithCommand first.
    PropertyChangeCommand c1 = (PropertyChangeCommand)command;
    // The other command's old values replace ours, while our new values are kept. Example: ours
    // holds old 2 and new 3, and theirs holds old 1 and new 2, so the result is old 1 and new 3.
    for(Object key : c1.oldValues.keySet()) {
      oldValues.put(key, c1.oldValues.get(key));
      if(!newValues.containsKey(key)) {
        newValues.put(key, c1.newValues.get(key));
      }
    }
  }

  @Override
  public boolean isEmpty() {
    return newValues.isEmpty() && oldValues.isEmpty();
  }

  @Override
  public String toString() {
    return "PropertyChangeCommand [oldValues=" + oldValues + ", newValues=" + newValues + ", element=" + element + "]";
  }

}
