/*
 * Records property changes made to any number of model elements while listening, and replays them
 * as one undoable command. One shared listener is attached to each element passed to startListen.
 * For each (element, property) key it keeps the first old value and the latest new value, and it
 * drops the key once the value returns to where it started. execute and redo write the new values
 * inside a workspace transaction, and undo writes the old values back. Another command of this
 * class can be merged in: its old values win, and this command's new values are kept where
 * present.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.util.ModifiablePair;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MixedPropertyChangeCommand extends AbstractCommand implements ICombinableCommand {
  private final HashMap<ModifiablePair<AbstractModelElement, String>, Object> oldValues = new HashMap<>();
  private final HashMap<ModifiablePair<AbstractModelElement, String>, Object> newValues = new HashMap<>();

  /**
   * Shared by all instances as a reusable lookup key, so removeProperty allocates no pair; it is
   * filled in just before each lookup.
   */
  private static final ModifiablePair<AbstractModelElement, Object> sharedKey = new ModifiablePair<>(null, null);

  /**
   * Number of startListen calls minus stopListen calls; the listener records only while this is
   * positive.
   */
  private transient int listenDepth;

  private final PropertyChangeListener propertyListener = evt -> {
    if(isListening()) {
      final String name = evt.getPropertyName();
      if(!isDepricatedProperty(name)) {
        ModifiablePair<AbstractModelElement, String> key = new ModifiablePair<>((AbstractModelElement)evt.getSource(), name);
        // Only the first old value is stored, so a chain of edits A to B to C still undoes to A.
        if(!oldValues.containsKey(key)) {
          oldValues.put(key, evt.getOldValue());
        }
        newValues.put(key, evt.getNewValue());

        // If the value comes back to the original (A to B, then B to A), both entries are dropped,
        // so a round trip leaves nothing to undo.
        if(Objects.equals(oldValues.get(key), evt.getNewValue())) {
          oldValues.remove(key);
          newValues.remove(key);
        }
      }
    }
  };

  public void flush() {
    oldValues.clear();
    newValues.clear();
  }

  /**
   * Only these two names are skipped here; a null name throws NullPointerException.
   */
  public static boolean isDepricatedProperty(String propName) {
    return propName.equals("Size") || propName.equals("bounds");
  }

  public void removeProperty(AbstractModelElement element, String propertyName) {
    sharedKey.setFirst(element);
    sharedKey.setSecond(propertyName);
    oldValues.remove(sharedKey);
    newValues.remove(sharedKey);
  }

  /**
   * Repoints every recorded key from modelElement to clone by changing the pair objects in place,
   * so later execute and undo calls act on the clone.
   */
  public void replaceElement(AbstractModelElement modelElement, AbstractModelElement clone) {
    for(ModifiablePair<AbstractModelElement, String> elempropPair : oldValues.keySet()) {
      if(elempropPair.getFirst().equals(modelElement)) {
        elempropPair.setFirst(clone);
      }
    }
    for(ModifiablePair<AbstractModelElement, String> elempropPair : newValues.keySet()) {
      if(elempropPair.getFirst().equals(modelElement)) {
        elempropPair.setFirst(clone);
      }
    }
  }

  public MixedPropertyChangeCommand(AbstractContainerElement container) {
    super(container);
  }

  /**
   * Each call attaches the listener to the element and raises the depth; stopListen must be called
   * on the same element to detach it and balance the count.
   */
  public void startListen(AbstractModelElement element) {
    element.addPropertyChangeListener(propertyListener);
    listenDepth++;
  }

  public void stopListen(AbstractModelElement element) {
    element.removePropertyChangeListener(propertyListener);
    listenDepth--;
  }

  public boolean isListening() {
    return listenDepth > 0;
  }

  @Override
  public void execute() {
    // acquireTransaction reports whether this call took the transaction; only then is it ended in
    // the finally block, so an outer transaction stays open.
    boolean is_acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
    try {
      for(Map.Entry<ModifiablePair<AbstractModelElement, String>, Object> entry : newValues.entrySet()) {
        // A value of the wrong type for a property skips just that property, and the loop
        // continues with the rest.
        try {
          AbstractModelElement targetElement = entry.getKey().getFirst();
          String property = entry.getKey().getSecond();
          targetElement.setPropertyValue(property, entry.getValue());
        }
        catch(ClassCastException e) {
          // omit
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
    // Reapplies the new values, then lets the base class do its redo handling.
    this.execute();
    super.redo();
  }

  @Override
  public void undo() {
    // restore the old values
    for(Map.Entry<ModifiablePair<AbstractModelElement, String>, Object> entry : oldValues.entrySet()) {
      try {
        AbstractModelElement targetElement = entry.getKey().getFirst();
        String property = entry.getKey().getSecond();
        targetElement.setPropertyValue(property, entry.getValue());
      }
      catch(ClassCastException e) {
        // omit
      }
    }
    // Old values are written without taking a workspace transaction, unlike execute.
    super.undo();
  }

  @Override
  public void combineWithCommand(ICommand command) {
    // Commands of any other type are ignored.
    if(command == null || !(command instanceof MixedPropertyChangeCommand)) {
      return;
    }
    MixedPropertyChangeCommand c1 = (MixedPropertyChangeCommand)command;
    // Only keys the other command recorded are merged, and its old value replaces ours. Example:
    // ours holds old B and new C, and the other holds old A and new B, so the result is old A and
    // new C.
    for(ModifiablePair<AbstractModelElement, String> key : c1.oldValues.keySet()) {
      oldValues.put(key, c1.oldValues.get(key));
      if(!newValues.containsKey(key)) {
        newValues.put(key, c1.newValues.get(key));
      }
    }
  }

  @Override
  public boolean isCombinableWithCommand(ICommand command) {
    return command != null && (command instanceof MixedPropertyChangeCommand);
  }

  @Override
  public void executeInStack() {
    MiremexWorkspace.getCommandStack().execute(this);
  }

  @Override
  public boolean isEmpty() {
    // True when nothing was recorded, or when every change was reverted before stopping.
    return newValues.isEmpty() && oldValues.isEmpty();
  }
}
