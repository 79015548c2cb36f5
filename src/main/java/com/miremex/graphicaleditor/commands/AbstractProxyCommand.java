/*
 * Forwards execute, redo, undo and the command name to a wrapped command, and adds
 * AbstractCommand's selection epilogue after redo and undo. It is an ICombinableCommand, but
 * isCombinableWithCommand returns false, so executeInStack never merges stack commands into it.
 * combineWithCommand simply replaces the wrapped command.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;

public class AbstractProxyCommand extends AbstractCommand
                                  implements ICombinableCommand
{
    private ICommand command;
    
    public AbstractProxyCommand()
    {
        // Leaves both the container and the wrapped command null. A command must be supplied
        // through combineWithCommand before execute, redo, undo or getCommandName is used.
        super(null);
    }
    
    public AbstractProxyCommand(AbstractContainerElement container, ICommand command)
    {
        super(container);
        this.command = command;
    }
    
    @Override
    public void execute()
    {
        command.execute();
    }
    
    /**
     * execute command as redo operation
     * 
     * @see com.miremex.objectmodel.commands.ICommand#redo()
     */
    @Override
    public void redo()
    {
        command.redo();
        super.redo();
    }

    /**
     * execute command as undo operation
     * 
     * @see com.miremex.objectmodel.commands.ICommand#undo()
     */
    @Override
    public void undo()
    {
        command.undo();
        super.undo();
    }
    
    /**
     * return command name to be displayed in main menu window.
     * 
     * @see com.miremex.objectmodel.commands.ICommand#getCommandName()
     */
    @Override
    public String getCommandName()
    {
        return command.getCommandName();
    }
    
    @Override
    public void combineWithCommand(final ICommand command)
    {
        this.command = command;
    }
    
    @Override
    public boolean isCombinableWithCommand(final ICommand command)
    {
        return false;
    }
}
