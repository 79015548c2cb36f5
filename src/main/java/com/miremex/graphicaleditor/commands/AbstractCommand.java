package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ElementContainerEditorInput;

import java.util.Set;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract class that realises all functions common to all model class commands.
 */

public abstract class AbstractCommand implements ICommand {

    /**
     * Contains name of command. It will be displayed in menu of undo/redo operations.
     */
    private String commandName = "";

    /**
     * Container that is modified by command.
     */
    private AbstractContainerElement container;


    /**
     * The container selects the editor that getOpenedEditor and activateEditor open, and the
     * models returned by getModels.
     */
    protected AbstractCommand(AbstractContainerElement container) {
        this.container = container;
    }
    
    protected AbstractContainerElement getContainer()
    {
        return container;
    }


    public abstract void execute();

    /**
     * execute command as redo operation
     * @see  com.miremex.objectmodel.commands.ICommand#redo()
     */
    @Override public void redo()
    {
        // The epilogue is skipped while a transaction is active. Commands undone or redone inside
        // another command's transaction therefore leave the editor selection alone.
        if (!MiremexWorkspace.getWorkspace().isTransactionActive())
        {
            redoEpilogue();
        }
    }

    /**
     * Clears the selection in the editor where the command was executed.
     */
    protected void redoEpilogue() {
        getOpenedEditor().getViewer().setSelectionEmpty(true);
    }

    /**
     * execute command as undo operation
     * @see  com.miremex.objectmodel.commands.ICommand#undo()
     */
    @Override public void undo()
    {
        if (!MiremexWorkspace.getWorkspace().isTransactionActive())
        {
            undoEpilogue();
        }
    }

    /**
     * Clears the selection in the editor where the command was executed.
     */
    protected void undoEpilogue() {
        getOpenedEditor().getViewer().setSelectionEmpty(true);
    }

    //------------------------- utility methods -------------------------------------

    /**
     * return command name to be displayed in main menu window.
     * @see  com.miremex.objectmodel.commands.ICommand#getCommandName()
     */
    @Override public String getCommandName()
    {
        return commandName;
    }

    public void setCommandName(String command)
    {
        commandName = command;
    }

    /**
     * Return editor where command was executed. If editor was closed it will be reopened.
     */
    protected ActiveObjectClassEditor getOpenedEditor() {
        ActiveObjectClassEditor editor = null;
        // openEditor reuses an editor already open on an equal input, or opens a new one. Passing
        // false opens it without activating it.
        ElementContainerEditorInput input = new ElementContainerEditorInput(container, null);
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                        .getActivePage();
        try {
            IEditorPart ep = page.openEditor(input,
                                              ActiveObjectClassEditor.class.getCanonicalName(),
                                              false);
            editor = (ActiveObjectClassEditor)(ep);
        }
        catch (PartInitException e)
        {
            e.printStackTrace();
        }
        return editor;
    }

    /**
     * Activate editor where command was executed. If editor wasn't opened it will be opened
     * and activated.
     */
    protected void activateEditor() {
        ElementContainerEditorInput input = new ElementContainerEditorInput(container, null);
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                        .getActivePage();
        try {
            page.openEditor(input, ActiveObjectClassEditor.class.getCanonicalName(), true);
        }
        catch (PartInitException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Execute this command in command stack, first combining it with the combinable
     * commands on top of the undo stack.
     */
    public void executeInStack()
    {
        // Empty commands never reach the command stack, so they leave no undo entry.
        if (!isEmpty())
        {
            CommandStack commandStack = MiremexWorkspace.getCommandStack();
            // acquired is true only when this call started the transaction. Only then is it ended
            // here, so an enclosing transaction is not closed early.
            boolean acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
            try {
                // A combinable command absorbs each matching command on top of the undo stack.
                // That command is then undone, so only the merged command stays on the stack.
                // Merging repeats while the new top still combines.
                if (this instanceof ICombinableCommand)
                {
                    ICombinableCommand mergeCommand = (ICombinableCommand)(this);
                    ICommand lastCommand = (ICommand)(commandStack.getUndoCommand());
                    while (mergeCommand.isCombinableWithCommand(lastCommand))
                    {
                        mergeCommand.combineWithCommand(lastCommand);
                        // it's an undo!
                        commandStack.undo();
                        lastCommand = (ICommand)(commandStack.getUndoCommand());
                    }
                }
                commandStack.execute(this);
            }
            finally {
                if(acquired)
                {
                    MiremexWorkspace.getWorkspace().endTransaction();
                }
            }
        }
    }

    public void executeInStack(String commandName) {
        // The name is set before execution, so the stack records this name for undo/redo menus.
        setCommandName(commandName);
        executeInStack();
    }

    /**
     * could be redefined in inherited classes to indicate that command is empty
     * @return true if this command won't produce any real changes to model
     */
    public boolean isEmpty()
    {
        return false;
    }

    public final Set<Model> getModels()
    {
        return ModelUtilities.getAMEModels(container);
    }
}
