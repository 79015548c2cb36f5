/*
 * Creates a model element, adds it to the command's container and runs follow-up commands, all
 * inside a workspace transaction. The element is either supplied up front or built on first
 * execute, by the given factory or else by ElementCreator. An optional ElementCommand configures
 * it before it is added. Redo adds the same instance again and redoes the follow-ups in order.
 * Undo undoes them in reverse and then removes the element, and redoEpilogue selects it in the
 * viewer.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.helpers.CreateHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * AL model element creation command 
 */
public class CreateCommand extends AbstractCommand implements IHasExtraCommand {

   private Class<? extends AbstractModelElement> elementClass;
   private AbstractModelElement createdElement;
   private ElementFactory elementFactory;
   private ElementCommand elementCommand;
   /**
    * Follow-up commands from addExtraCommand come first; execute appends the ones from
    * CreateHelper after them.
    */
   private List<ICommand> extraCommands = new ArrayList<ICommand>();

   public CreateCommand(AbstractContainerElement container, Class<? extends AbstractModelElement> elementClass) {
      super(container);
      this.elementClass = elementClass;
   }

   public CreateCommand(AbstractContainerElement container, Class<? extends AbstractModelElement> elementClass, ElementCommand elementCommand) {
      this(container, elementClass);
      this.elementCommand = elementCommand;
   }

   public CreateCommand(AbstractContainerElement container, Class<? extends AbstractModelElement> elementClass, ElementFactory creator,
         ElementCommand elementCommand) {
      this(container, elementClass, elementCommand);
      this.elementFactory = creator;
   }

   /**
    * Element given up front: execute skips creation and only configures it, adds it and runs its
    * follow-ups.
    */
   public CreateCommand(AbstractContainerElement container, AbstractModelElement element, ElementCommand elementCommand) {
      this(container, element.getClass(), elementCommand);
      this.createdElement = element;
   }

   @Override
   public void addExtraCommand(ICommand extraCommand) {
      extraCommands.add(extraCommand);
   }

   @Override
   public void execute() {
      // Only a call that acquired the transaction ends it, so an execute nested inside an outer
      // transaction leaves that transaction open.
      boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
      try {
         if (createdElement == null) {
            if (elementFactory != null) {
               createdElement = elementFactory.create(elementClass, getContainer());
            } else {
               createdElement = ElementCreator.createElement(elementClass, getContainer());
            }
         }
         
         // If creation returned null, nothing is added and no follow-ups run. Redo and undo then
         // do nothing beyond the superclass steps.
         if (createdElement != null) {
            if (elementCommand != null) {
               // The element command is pointed at the new element and runs before the element
               // joins the container.
               elementCommand.setElement(createdElement);
               elementCommand.execute();
            }
            ObjModelUtils.addToContainer(getContainer(), createdElement);
            // The helper commands are chosen from the new element. Together with the earlier
            // extras, they run once here and afterwards only through redo and undo.
            extraCommands.addAll(CreateHelper.createAdditionalCommands(createdElement));
            for (ICommand command : extraCommands) {
               command.execute();
            }
         }
         
      } finally {
         if (acquiredTransaction) {
            MiremexWorkspace.getWorkspace().endTransaction();
         }
      }
   }

   @Override
   public void redo() {
      boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
      try {
         if (createdElement != null) {
            ObjModelUtils.addToContainer(getContainer(), createdElement);
            for (ICommand cmd : extraCommands) {
               cmd.redo();
            }
         }
      } finally {
         if (acquiredTransaction) {
            MiremexWorkspace.getWorkspace().endTransaction();
         }
      }
      // Called only after the transaction has been closed.
      super.redo();
   }

   @Override
   public void undo() {
      boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
      try {
         if (createdElement != null) {
            int size = extraCommands.size();
            // Reverse order, so each follow-up is undone after the ones queued later than it.
            for (int i = size - 1; i > -1; --i) {
               extraCommands.get(i).undo();
            }
            // The element leaves its container only after all follow-ups are undone, mirroring the
            // order in execute.
            ObjModelUtils.removeFromContainer(createdElement);
         }
      } finally {
         if (acquiredTransaction) {
            MiremexWorkspace.getWorkspace().endTransaction();
         }
      }
      super.undo();
   }

   /**
    * Null before execute unless an element was passed in, and stays null if creation failed.
    */
   public AbstractModelElement getCreatedInstance() {
      return createdElement;
   }

   /*------------------------------------------------------------------------------------------*/

   /**
    * Selects created element in {@link FigureCanvasViewer}
    */
   @Override
   protected void redoEpilogue() {
      getOpenedEditor().getViewer().setSelectionToElement(createdElement, true);
   }

   /*------------------------------------------------------------------------------------------*/

   public void setElementFactory(ElementFactory factory) {
      this.elementFactory = factory;
   }
}
