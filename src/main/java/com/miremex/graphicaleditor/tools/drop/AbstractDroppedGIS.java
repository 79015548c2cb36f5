/*
 * Handles drops of graphical elements that can only land on a GIS map. checkDropOperation looks
 * for a map under the pointer in the viewer's ActiveObjectClass and rejects the drop when none is
 * found. performDrop asks the subclass for a create command at the element's current coordinates
 * on that map, runs it on the command stack and selects the new element. The remembered gisMap
 * carries the result from the check to the drop. Subclasses get a GIS-specific move operation and
 * editor.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.operations.GISMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;

public abstract class AbstractDroppedGIS<T extends AbstractGraphicalElement> extends AbstractDroppedElement<T> {

  private GISMap gisMap;

  public AbstractDroppedGIS(DropTool tool, T element) {
    super(tool, element);
  }

  public AbstractDroppedGIS(DropTool tool) {
    super(tool);
  }

  @Override
  public void checkDropOperation(DropTargetEvent event, PrecisionPoint mouseLocation, DropTool dropTool) {
    // gisMap is reassigned only when the viewer shows an ActiveObjectClass; otherwise the map from
    // an earlier check stays.
    AbstractContainerElement model = dropTool.getViewer().getContainerElement();
    if (model instanceof ActiveObjectClass) {
      ActiveObjectClass aoc = (ActiveObjectClass) model;
      Point modelPoint = new Point(dropTool.getViewer().getFigureCanvas().toControl(event.x, event.y));
      // The caller's mouseLocation is overwritten in place, so the caller sees the translated
      // model point.
      mouseLocation.setLocation(new PrecisionPoint(modelPoint));
      dropTool.translateEventToModel(mouseLocation);
      gisMap = ToolUtilities.findGISMap(aoc, mouseLocation);
    }
    if (gisMap == null) {
      event.detail = DND.DROP_NONE;
    }
  }

  @Override
  public void performDrop(DropTool dropTool) {
    editor.activate();
    ((AbstractEditor) editor).updateFeedbackOperation(MoveOperation.class, false);
    AbstractContainerElement parent = dropTool.getViewer().getContainerElement();
    if (gisMap != null) {
      // The position is taken from the element, which the editor has moved, not from the pointer.
      AbstractCreateCommand createBuildingCommand = createCommand(parent, new PrecisionPoint(element.getX(), element.getY()), gisMap);
      // A subclass may return null, and then nothing is created or selected.
      if (createBuildingCommand != null) {
        createBuildingCommand.executeInStack();
        dropTool.getViewer().setSelectionToElement(createBuildingCommand.getElement(), false);
      }
    }

    editor.deactivate();
    dropTool.getViewer().notifySelectionListeners();

    if (dropTool.isActivated()) {
      // Unlike the base deactivate, this returns to the drop tool's parent tool rather than the
      // default tool.
      dropTool.getToolManager().setActiveTool(dropTool.getParent());
    }

  }

  protected abstract AbstractCreateCommand createCommand(AbstractContainerElement model, Point mouseLocation, GISMap aThis);

  public MoveOperation createOperation() {
    return new GISMoveOperation(editable);
  }

  public IEditor createEditor() {
    return new GISDropEditor(element, editable, true);
  }
}
