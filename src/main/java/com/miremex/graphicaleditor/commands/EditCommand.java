/*
 * Wraps an edit made by a base command, together with an optional property-change command and
 * extra commands, and runs them as one undoable step inside a workspace transaction. On the first
 * execute, extra commands are gathered from EditHelper for the base command's element, or for each
 * element of a compound base command. Execute and redo run base, then property, then extras, and
 * undo runs them in exactly the reverse order. Two edits can be merged into one only while neither
 * carries extra commands.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.helpers.EditHelper;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EditCommand extends AbstractCommand implements ICombinableCommand, IHasExtraCommand {
    private AbstractCommand baseCommand;
    private MixedPropertyChangeCommand propertyCommand;
    /**
     * Filled by addExtraCommand and by execute; undo walks it from last to first.
     */
    private List<ICommand> extraCommands = new ArrayList<ICommand>();

    public EditCommand(AbstractContainerElement initialize, AbstractCommand baseCommand, MixedPropertyChangeCommand propertyCommand) {
        super(initialize);
        this.baseCommand = baseCommand;
        this.propertyCommand = propertyCommand;
    }

    @Override
    public void addExtraCommand(ICommand command) {
        extraCommands.add(command);
    }

    public AbstractCommand getBaseCommand() {
        return baseCommand;
    }

    @Override
    public void execute() {
        boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            if (baseCommand instanceof ElementCommand) {
                // Extras are collected before the base command runs. Each command in a compound
                // base is cast to ElementCommand, so the compound must hold only those.
                EditHelper.addEditExtraCommands(((ElementCommand) baseCommand).getElement(), extraCommands);

            } else if (baseCommand instanceof CompoundCommand) {
                for (ElementCommand c : (Collection<ElementCommand>) ((CompoundCommand) baseCommand).getCommands()) {
                    EditHelper.addEditExtraCommands(c.getElement(), extraCommands);
                }
            }
            baseCommand.execute();
            if (propertyCommand != null) {
                propertyCommand.execute();
            }
            for (ICommand cmd : extraCommands) {
                cmd.execute();
            }
        } finally {
            if (acquiredTransaction) MiremexWorkspace.getWorkspace().endTransaction();
        }
    }

    @Override
    public void redo() {
        boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            baseCommand.redo();
            if (propertyCommand != null) {
                propertyCommand.redo();
            }
            for (ICommand cmd : extraCommands) {
                cmd.redo();
            }
        } finally {
            if (acquiredTransaction) MiremexWorkspace.getWorkspace().endTransaction();
        }
        // Selection is updated only when this call opened the transaction, and only after the
        // transaction has ended. An edit redone within an outer transaction therefore leaves the
        // selection alone.
        if (acquiredTransaction) baseCommand.redoEpilogue();
    }

    @Override
    public void undo() {
        boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            for (int i = extraCommands.size() - 1; i > -1; i--) {
                extraCommands.get(i).undo();
            }
            if (propertyCommand != null) {
                propertyCommand.undo();
            }
            baseCommand.undo();
        } finally {
            if (acquiredTransaction) MiremexWorkspace.getWorkspace().endTransaction();
        }
        if (acquiredTransaction) baseCommand.undoEpilogue();
    }

    @Override
    public void combineWithCommand(ICommand command) {
        // Callers must check isCombinableWithCommand first, because the base command is cast to
        // ICombinableCommand without a test. The other edit's property command is adopted when
        // this one has none; otherwise it is merged into this one.
        if (command == null || !(command instanceof EditCommand)) {
            return;
        }

        AbstractCommand otherBaseCommand = ((EditCommand) command).baseCommand;
        ((ICombinableCommand) baseCommand).combineWithCommand(otherBaseCommand);
        MixedPropertyChangeCommand otherPropertyCommand = ((EditCommand) command).propertyCommand;
        if (propertyCommand == null) {
            propertyCommand = otherPropertyCommand;
        } else {
            propertyCommand.combineWithCommand(otherPropertyCommand);
        }
    }

    @Override
    public boolean isCombinableWithCommand(ICommand command) {
        if (command == null || !(command instanceof EditCommand)) {
            return false;
        }

        // An edit with extra commands is never merged, whichever side carries them.
        if (extraCommands.size() > 0) {
            return false;
        }

        EditCommand otherCommand = (EditCommand) command;
        AbstractCommand otherBaseCommand = otherCommand.baseCommand;
        return baseCommand instanceof ICombinableCommand
                && otherCommand.extraCommands.size() == 0
                && ((ICombinableCommand) baseCommand).isCombinableWithCommand(otherBaseCommand);
    }

    @Override
    public String getCommandName() {
        return baseCommand.getCommandName();
    }

    @Override
    public void setCommandName(String commandName) {
        baseCommand.setCommandName(commandName);
    }

    @Override
    public boolean isEmpty() {
        // Extra commands are not counted: an edit is empty when its base is empty and its property
        // command is absent or empty.
        return baseCommand.isEmpty()
                && (propertyCommand == null || propertyCommand.isEmpty());
    }
}
