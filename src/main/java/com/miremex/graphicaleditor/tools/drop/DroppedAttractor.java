/*
 * Drops an attractor onto a node found under the pointer. The drop check looks up an IAttractable
 * node in the viewer's ActiveObjectClass and rejects the drop when there is none. performDrop
 * creates the attractor in that node at the element's current coordinates through a command on the
 * stack and selects it. The base activate and deactivate steps wrap the drop.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.create.CreateAttractorCommand;
import com.miremex.graphicaleditor.edit.AttractorEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;

public class DroppedAttractor extends AbstractDroppedElement<Attractor> {

  /**
   * Set by each drop check and read by performDrop.
   */
  private IAttractable attractable;

  public DroppedAttractor(DropTool tl) {
    super(tl);
  }

  public DroppedAttractor(DropTool tl, Attractor attractor) {
    super(tl, attractor);
  }

  public IEditor createEditor() {
    // Also stores the editor in the field, not only in the return value.
    this.editor = new AttractorEditor(element, editable, true);
    return editor;
  }

  @Override
  public void performDrop(DropTool dropTool) {
    activate();
    // parent is the viewer's container, while the node found by the check is passed as the
    // attractor's container.
    final AbstractContainerElement parent = tool.getViewer().getContainerElement();
    if (attractable != null) {
      PrecisionPoint point = new PrecisionPoint(element.getX(), element.getY());
      // The cast requires the found node to also be an IContainer; otherwise it throws
      // ClassCastException.
      CreateAttractorCommand command = new CreateAttractorCommand(parent, (IContainer) attractable, point);
      command.executeInStack();
      tool.getViewer().setSelectionToElement(command.getElement(), false);
    }
    deactivate();
  }

  @Override
  public void checkDropOperation(DropTargetEvent event, PrecisionPoint mouseLocation, DropTool dropTool) {
    // There is no node when the viewer does not show an ActiveObjectClass.
    AbstractContainerElement model = dropTool.getViewer().getContainerElement();
    attractable = model instanceof ActiveObjectClass ? ToolUtilities.findNode((ActiveObjectClass) model, toPoint(event)) : null;
    if (attractable == null) {
      event.detail = DND.DROP_NONE;
    }
  }
}
