/*
 * Groups element commands so that undo and redo end by selecting, in the open editor's viewer,
 * every element the child commands touched. Two compounds merge when they have the same command
 * name and the same combine key, and that key is not NOT_COMBINABLE. Merging then combines their
 * child commands pairwise by position.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.HashSet;

/**
 * Compound command. 
 * 
 * <p>
 * Changes {@link FigureCanvasViewer} selection on redo/undo to elements, 
 * modified by this command
 */
public class CompoundCommand<T extends ElementCommand> extends AbstractCompoundCommand<T> implements ICombinableCommand {
   
   /**
    * Key value that turns merging off. Two commands that both hold -1 still never combine.
    */
   public static final int NOT_COMBINABLE = -1;
   
   private int combineKey;

   public CompoundCommand(AbstractContainerElement container, int combineKey) {
      super(container);
      this.combineKey = combineKey;
   }
   
/*------------------------------------------------------------------------------------------*/
   
   /**
    * Changes {@link FigureCanvasViewer} selection on redo/undo to elements, modified by this command
    */
   @Override
   protected void redoEpilogue() {
      selectParticipatedElements(getOpenedEditor().getViewer());
   }
   
/*------------------------------------------------------------------------------------------*/
   
   @Override
   protected void undoEpilogue() {
      selectParticipatedElements(getOpenedEditor().getViewer());
   }
   
/*------------------------------------------------------------------------------------------*/
   
   /**
    * Selects in {@link FigureCanvasViewer} all model elements that are modified by command
    * @param viewer FigureCanvasViewer to select in
    */
   public void selectParticipatedElements(FigureCanvasViewer viewer) {
      // A set, so an element touched by several child commands is selected only once. Children
      // that are not ElementCommand add nothing.
      HashSet<AbstractModelElement> participatedElements = new HashSet<AbstractModelElement>(commands.size());

      for (ICommand command : commands) {
         if (command instanceof ElementCommand) {
            participatedElements.add(((ElementCommand) command).getElement());
         }
      }
      
      // With no participating elements the selection is cleared, rather than set to an empty
      // collection.
      if (participatedElements.size() == 0) {
         viewer.setSelectionEmpty(true);
      } else {
         viewer.setSelectionToElements(participatedElements, true);   
      }
   }

   @Override
   public void combineWithCommand(ICommand cmd) {
      CompoundCommand<?> inside = (CompoundCommand<?>) cmd;
      // Pairs child i of this command with child i of cmd. So cmd must have at least as many
      // children, and every child here must implement ICombinableCommand.
      for (int i = 0; i < commands.size(); ++i) {
         ((ICombinableCommand) commands.get(i)).combineWithCommand(inside.commands.get(i));
      }
   }

   @Override
   public boolean isCombinableWithCommand(ICommand c) {
      if ((c == null) || !(c instanceof CompoundCommand)) {
         return false;
      }
      if (!getCommandName().equals(c.getCommandName())) {
         return false;
      }
      CompoundCommand<?> inside = (CompoundCommand<?>) c;
      // Example: two commands with the same name and key 7 combine, while keys 7 and 8 do not. Key
      // -1 fails here whatever the other key is.
      if ((combineKey == NOT_COMBINABLE) || combineKey != inside.combineKey) {
         return false;
      }
      return true;
   }

}
