/*
 * Base for an element being dragged onto a graphical viewer. It holds the model element, builds an
 * editable wrapper for it, and builds an editor and a move operation on that wrapper. It also
 * supplies the shared activate and deactivate steps and the event-to-model coordinate conversion
 * that subclasses use in checkDropOperation and performDrop. initialize must run before getEditor,
 * getOperation or activate, because it creates the objects they use. Here the drop check and the
 * drop action do nothing.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.edit.GenericEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;

public abstract class AbstractDroppedElement<T extends AbstractModelElement> implements IDroppedElement {

  protected T element;
  protected DropTool tool;
  protected IEditable editable;
  protected IEditor editor;
  private MoveOperation moveOperation;

  public AbstractDroppedElement(DropTool tool, T element) {
    this.tool = tool;
    this.element = element;
  }

  /**
   * Leaves element null until something else assigns it.
   */
  public AbstractDroppedElement(DropTool tool) {
    this.tool = tool;
  }

  public void initialize() {
    // A graphical element starts at the origin, and the editor then moves it from there.
    if (element instanceof AbstractGraphicalElement) {
      final AbstractGraphicalElement gEl = (AbstractGraphicalElement) element;
      gEl.setX(0);
      gEl.setY(0);
    }
    // The editable is built first, because both createEditor and createOperation use it.
    editable = EditableFactory.createEditable(element);
    editor = createEditor();
    moveOperation = createOperation();
  }

  public IEditor createEditor() {
    return new GenericEditor(element, editable);
  }

  public MoveOperation createOperation() {
    return new MoveOperation(editable);
  }

  @Override
  public void checkDropOperation(DropTargetEvent event, PrecisionPoint point, DropTool dropTool) {
  }

  @Override
  public int getAllowedDropOperations() {
    // An element that already sits inside a graphical parent cannot be dropped; any other element
    // is accepted as a copy.
    if (element.getParent() instanceof AbstractGraphicalElement) {
      return DND.DROP_NONE;
    }
    return DND.DROP_COPY;
  }

  @Override
  public void performDrop(DropTool dropTool) {
  }

  @Override
  public IEditor getEditor() {
    return editor;
  }

  @Override
  public MoveOperation getOperation() {
    return moveOperation;
  }

  /**
   * Converts the event's display coordinates to canvas control coordinates, then lets the tool
   * translate them into model coordinates.
   */
  protected PrecisionPoint toPoint(DropTargetEvent event) {
    Point modelPoint = new Point(tool.getViewer().getFigureCanvas().toControl(event.x, event.y));
    PrecisionPoint mouseLocation = new PrecisionPoint(modelPoint);
    tool.translateEventToModel(mouseLocation);
    return mouseLocation;
  }

  protected void activate() {
    editor.activate();
    ((AbstractEditor) editor).updateFeedbackOperation(MoveOperation.class, false);
  }

  protected void deactivate() {
    editor.deactivate();
    tool.getViewer().notifySelectionListeners();
    // The default tool is restored only while the drop tool is still the active one.
    if (tool.isActivated()) {
      tool.getToolManager().setDefaultTool();
    }
  }

}
