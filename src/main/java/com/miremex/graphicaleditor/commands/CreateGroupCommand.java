/*
 * Wraps the given elements in a new group at a position. A CreateCommand makes the group, and one
 * AddToGroupCommand per element moves each element in. The group's draw mode is derived from the
 * elements' 2D and 3D display, and everything runs in one workspace transaction. Redo recreates
 * the group before re-adding its members, and undo removes the members before the group. The
 * command never merges with another.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;

/**
 * Group creation command 
 */

public class CreateGroupCommand extends CompoundCommand<AddToGroupCommand> {

   private List<AbstractModelElement> elements;
   private Point position;
   /**
    * Kept so that redo and undo can replay the group's creation.
    */
   private CreateCommand createCommand;
   private Group group;

   public CreateGroupCommand(AbstractContainerElement container, List<AbstractModelElement> elements, Point position) {
      super(container, CompoundCommand.NOT_COMBINABLE);
      this.elements = elements;
      this.position = position;
   }

   @Override
   public void execute() {
      boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
      try {
         createCommand = new CreateCommand(getContainer(), Group.class);
         createCommand.execute();
         group = (Group) createCommand.getCreatedInstance();
         
         //set coordinates
         group.setX(position.x);
         group.setY(position.y);
         
         boolean has3DElements = false;
         boolean has2DElements = false;

         // Each element must implement IGroupable; only animation layer elements affect the draw
         // mode.
         for (AbstractModelElement element : elements) {
            if (element instanceof AbstractAnimationLayerElement) {
               ShapeDrawModeEnum drawMode = ModelUtilities.getDrawMode((AbstractAnimationLayerElement) element);
               has3DElements = has3DElements | drawMode.isShowIn3D();
               has2DElements = has2DElements | drawMode.isShowIn2D();
            }
            addCommand(new AddToGroupCommand(getContainer(), group, (IGroupable) element));
         }

         // Both 2D and 3D gives 2D3D, and 3D only gives 3D. 2D only, or no animation layer
         // elements at all, gives 2D.
         ShapeDrawModeEnum drawMode = ShapeDrawModeEnum.SHAPE_DRAW_2D;
         if (has2DElements && has3DElements) {
            drawMode = ShapeDrawModeEnum.SHAPE_DRAW_2D3D;
         }

         if (!has2DElements && has3DElements) {
            drawMode = ShapeDrawModeEnum.SHAPE_DRAW_3D;
         }

         group.setDrawMode(drawMode);

         // Hands the queued AddToGroupCommand children to the compound's execute once the group
         // exists and has its draw mode.
         super.execute();

      } finally {
         if (acquiredTransaction) {
            MiremexWorkspace.getWorkspace().endTransaction();
         }
      }
   }

   @Override
   public void redo() {
      boolean transact = MiremexWorkspace.getWorkspace().acquireTransaction();
      try {
         // The group's creation is redone before its members are re-added. The children are run
         // through execute again, not redo.
         createCommand.redo();
         super.execute();
      } finally {
         if (transact) {
            MiremexWorkspace.getWorkspace().endTransaction();
         }
      }
      // The selection changes only when this call owned the transaction, and only after that
      // transaction has ended.
      if (transact) {
         getOpenedEditor().getViewer().setSelectionToElement(group, true);
      }
   }

   @Override
   public void undo() {
      boolean transact = MiremexWorkspace.getWorkspace().acquireTransaction();
      try {
         // Reverse of redo: members leave the group before the group itself is removed.
         super.undo();
         createCommand.undo();
      } finally {
         if (transact)
            MiremexWorkspace.getWorkspace().endTransaction();
      }
      // The CompoundCommand redo epilogue then selects the elements reported by the child
      // commands.
      if (transact)
         super.redoEpilogue();
   }

   public Group getCreatedInstance() {
      return group;
   }

   @Override
   public boolean isCombinableWithCommand(ICommand another) {
      // The constructor already passes NOT_COMBINABLE; this override keeps the result false in
      // every case.
      return false;
   }
}
