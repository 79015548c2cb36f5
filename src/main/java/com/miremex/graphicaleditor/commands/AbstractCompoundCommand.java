/*
 * Runs a list of child commands as one undoable unit. execute and redo run the children in
 * insertion order inside a workspace transaction, and undo runs them in reverse order. The base
 * class's selection epilogue is called afterwards, outside that transaction. Commands added
 * through IHasExtraCommand join the same list, and validate reports the first failing child.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;

/**
 * Command that executes a list of child commands in order and undoes them
 * in reverse order.
 */
public abstract class AbstractCompoundCommand<T extends ICommand> extends AbstractCommand
    implements IHasExtraCommand
{
    protected ArrayList<T> commands;

    public AbstractCompoundCommand(AbstractContainerElement container)
    {
        super(container);
        commands = new ArrayList<T>();
    }

    public void addCommand(T command)
    {
        commands.add(command);
    }

    public Collection<T> getCommands()
    {
        return Collections.unmodifiableCollection(commands);
    }

    public void execute()
    {
        // acquireTransaction reports whether this call opened the transaction. Only the opener
        // ends it, so when children or an outer caller already hold one, the whole group stays in
        // that single transaction.
        boolean acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            for (ICommand command: commands)
            {
                command.execute();
            }
        }
        finally {
            if(acquired)
            {
                MiremexWorkspace.getWorkspace().endTransaction();
            }
        }
    }


    /**
     * execute command as redo operation
     * @see  com.miremex.objectmodel.commands.ICommand#redo()
     */
    public void redo()
    {
        // Redo re-executes the children instead of calling their own redo.
        execute();
        super.redo();
    }

    /**
     * execute command as undo operation
     * @see  com.miremex.objectmodel.commands.ICommand#undo()
     */
    public void undo()
    {
        boolean acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            // Reverse order, so each child is undone on the state its own execute produced.
            for (int i = commands.size() - 1; i >= 0; --i)
            {
                T command = commands.get(i);
                command.undo();
            }
        }
        finally
        {
            if(acquired)
            {
                MiremexWorkspace.getWorkspace().endTransaction();
            }
        }
        // Called after the transaction has ended. AbstractCommand.undo runs the epilogue only when
        // no transaction is active, so calling it inside the try would skip the epilogue.
        super.undo();
    }
    
    @Override
    public void addExtraCommand(ICommand command)
    {
        addCommand((T)command);
    }
    
    @Override
    public IStatus validate(ValidateOptions options)
    {
    	IStatus status;
    	// Stops at the first child whose status is not OK. Only when every child passes does the
    	// base validation decide.
    	for(T command : commands) 
    	{
    		status = command.validate(options);
    		if (!status.isOK())
    		{
    			return status;
    		}
    	}
    	return super.validate(options);
    }
}
