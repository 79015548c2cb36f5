/*
 * Editor for scale markup elements. It accepts drop and move operations, and it accepts resize and
 * rotate only when the editable supports them. The same supportsOperation checks decide which
 * handles createHandles builds. createCommand adds scale update commands to the base edit command
 * when the length of the editable's model differs from the length of this editor's model.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.RulerHandle;
import com.miremex.graphicaleditor.operations.DropOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.graphicaleditor.tools.ScaleProcessor;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Scale;

public class ScaleEditor extends GenericEditor {

  public ScaleEditor(AbstractModelElement model, IEditable editable) {
    super(model, editable);
  }

  @Override
  public boolean supportsOperation(Class<? extends IOperation> operation) {
    // Each operation class gets its answer here, and the superclass is never asked. Drop and move
    // are always allowed, resize and rotate depend on the editable's interfaces, and every other
    // class is refused.
    if (operation == DropOperation.class) return true;
    if (operation == ResizeOperation.class) return editable instanceof IResizable;
    if (operation == RotateOperation.class) return editable instanceof IRotatable;
    if (operation == MoveOperation.class) return true;
    return false;
  }
  
  @Override
  protected void createHandles() {
    // The list is cleared first, so calling this again does not stack duplicate handles.
    handles.clear();
    if (supportsOperation(RotateOperation.class)) {
      handles.add(new RotateHandle(editable));
    }
    if (supportsOperation(ResizeOperation.class)){
      // Two ruler handles are added, with indices 1 and 3. They exist only when the editable is
      // IResizable.
      handles.add(new RulerHandle(editable, 1)); 
      handles.add(new RulerHandle(editable, 3));
    }
    if (supportsOperation(MoveOperation.class) && editable instanceof ICenterable) {
      double[] delta = ((ICenterable)editable).getCenterDelta();
      // The center handle is added only when both delta components are exactly zero. For example,
      // {0, 0} gets a handle, but {0, 2.5} does not.
      if (delta[0] == 0 && delta[1] == 0) {
        handles.add(new CenterHandle(editable));
      }
    }
  }
  
  @Override
  public EditCommand createCommand() {
    EditCommand comm = super.createCommand();
    Scale origin = (Scale) editable.getModel();
    Scale target = (Scale) this.model;
    // Lengths are compared with !=, so any difference at all adds the update commands. Equal
    // lengths return the base command unchanged.
    if (origin.getLength() != target.getLength()) {
    	comm.addAll(ScaleProcessor.createScaleUpdateCommands(target));
    }
    return comm;
  }
}
