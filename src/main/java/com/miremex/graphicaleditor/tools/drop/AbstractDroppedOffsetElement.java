/*
 * Handles drops of graphical offset elements that must be placed inside a container found under
 * the pointer. The editor receives the candidate containers from the subclass. Each drop check
 * looks up the target and reparents the dragged element to it. performDrop inserts a renamed clone
 * of the element into the target through a create command on the stack, then selects the clone.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IOffset;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;

public abstract class AbstractDroppedOffsetElement<T extends AbstractGraphicalElement & IOffset> extends AbstractDroppedElement<T> {

  protected IContainer target;

  public AbstractDroppedOffsetElement(DropTool tool, T element) {
    super(tool, element);
  }

  protected abstract Collection<? extends AbstractModelElement> findPossibleTargets(ActiveObjectClass model);

  protected abstract IContainer findTarget(ActiveObjectClass model, PrecisionPoint mouseLocation);

  @Override
  public IEditor createEditor() {
    // places stays null when the viewer does not show an ActiveObjectClass, and PlacesEditor then
    // receives null.
    @SuppressWarnings({"unchecked", "rawtypes"}) Collection places = null;
    AbstractContainerElement model = tool.getViewer().getContainerElement();
    if (model instanceof ActiveObjectClass) {
      places = findPossibleTargets((ActiveObjectClass) model);
    }
    // Also stores the editor in the field, not only in the return value.
    editor = new PlacesEditor(element, editable, places);
    return editor;
  }

  @Override
  public void performDrop(DropTool dropTool) {
    activate();
    if (target != null) {
      // Uses the element's coordinates as left by the editor.
      PrecisionPoint point = new PrecisionPoint(element.getX(), element.getY());
      final AbstractContainerElement model = tool.getViewer().getContainerElement();
      final AbstractCreateCommand command = new AbstractCreateCommand(model, target, point) {
        @Override
        protected AbstractModelElement createElement() {
          // The dragged element itself is not inserted; a clone is, and it gets a name that the
          // model reports as free, based on the original name.
          AbstractModelElement modelElement = AbstractDroppedOffsetElement.this.element;
          AbstractModelElement modelElementClone = modelElement.clone();
          modelElementClone.setName(model.getFreeElementName(modelElement.getName()));
          return modelElementClone;
        }
      };
      command.executeInStack();
      tool.getViewer().setSelectionToElement(command.getElement(), false);
    }
    deactivate();
  }

  @Override
  public void checkDropOperation(DropTargetEvent event, PrecisionPoint mouseLocation, DropTool dropTool) {
    AbstractContainerElement model = dropTool.getViewer().getContainerElement();
    PrecisionPoint mousePoint = toPoint(event);
    // There is no target when the viewer does not show an ActiveObjectClass.
    target = model instanceof ActiveObjectClass ? findTarget((ActiveObjectClass) model, mousePoint) : null;
    // This runs before the null check, so a drop position with no target sets the element's parent
    // to null.
    makeChanges();
    if (target == null) {
      event.detail = DND.DROP_NONE;
    }
  }

  protected void makeChanges() {
    // setParent is called only when the target changes, so repeated checks over the same target
    // leave the element alone.
    if (element.getParent() != target) {
      element.setParent((AbstractModelElement) target);
    }
  }

}
