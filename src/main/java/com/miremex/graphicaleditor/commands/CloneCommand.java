/*
 * Clones the elements targeted by an ElementCommand, or by a CompoundCommand of ElementCommands,
 * then points that command at the clones and runs it. The constructor picks the target container:
 * the elements' parent when CloneHelper says to copy into the parent container and that parent is
 * an IContainer, otherwise the command's own container. execute collects the sources with their
 * related elements, clones each one into cloneMap, retargets and runs the wrapped command,
 * restores relations among the clones and deposits them. It then runs extra commands created for
 * cloned paths. redo re-adds the same clone instances, and undo reverses the extras and removes
 * every clone.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.edit.PathEditor;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.util.CloneSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Command for cloning elements
 */
public class CloneCommand extends AbstractCommand
                          implements IHasExtraCommand
{
    
    /**
     * sourceElements and clones are filled in step during execute; cloneMap pairs each source with
     * its clone in that same order.
     */
    private ArrayList<AbstractModelElement> sourceElements;
    private ArrayList<AbstractModelElement> clones;
    /**
     * Filled through addExtraCommand; in execute, PathEditor receives this command for each cloned
     * Path, and the extras are run at the end of the same pass.
     */
    private List<ICommand> extraCommands = new ArrayList<ICommand>();
    private Map<AbstractModelElement, AbstractModelElement> cloneMap = new LinkedHashMap<AbstractModelElement, AbstractModelElement>();
    private ElementCommand elementCommand;
    private CompoundCommand<ElementCommand> compoundCommand;
    private IContainer targetContainer;
    
    public CloneCommand(AbstractContainerElement container, AbstractCommand command)
    {
        super(container);
        AbstractModelElement templateElement = null;
        
        if (command instanceof ElementCommand)
        {
            elementCommand = (ElementCommand)command;
            sourceElements = new ArrayList<AbstractModelElement>(1);
            clones = new ArrayList<AbstractModelElement>(1);
            AbstractModelElement templ = elementCommand.getElement();
            if (CloneHelper.copyToParentContainer(templ))
            {
                templateElement = elementCommand.getElement().getParent();
            }
        }
        else if (command instanceof CompoundCommand)
        {
            compoundCommand = (CompoundCommand)command;
            
            sourceElements = new ArrayList<AbstractModelElement>();
            clones = new ArrayList<AbstractModelElement>();
            
            // The compound case requires every element to be copied into its parent container. One
            // refusal resets templateElement to null, so the command's container is used.
            // Otherwise the parent of the last element is used.
            for (ElementCommand c : compoundCommand.getCommands())
            {
                AbstractModelElement templ = c.getElement();
                if (!CloneHelper.copyToParentContainer(templ))
                {
                    templateElement = null;
                    break;
                }
                else
                {
                    templateElement = templ.getParent();
                }
            }
        }
        // Also false when templateElement is null, which falls back to the command's container.
        if (templateElement instanceof IContainer)
        {
            targetContainer = (IContainer)templateElement;
        }
        else
        {
            targetContainer = container;
        }
    }
    
    @Override
    public void execute()
    {
        boolean acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
        try
        {
            if (elementCommand != null)
            {
                // Sources are gathered at execute time, so related elements reflect the model as
                // it is when the command runs.
                sourceElements.add(elementCommand.getElement());
                CloneHelper.addRelatedElements(elementCommand.getElement(),
                    sourceElements);
            }
            else if (compoundCommand != null)
            {
                for (ElementCommand cmd : compoundCommand.getCommands())
                {
                    sourceElements.add(cmd.getElement());
                    CloneHelper.addRelatedElements(cmd.getElement(), sourceElements);
                }
            }
            // Every collected source gets exactly one clone, and each clone is recorded both in
            // clones and in cloneMap.
            for (AbstractModelElement element : sourceElements)
            {
                AbstractModelElement clone = element.clone();
                clones.add(clone);
                cloneMap.put(element, clone);
            }

            if (elementCommand != null)
            {
                // At this point getElement still returns the source element, so the map lookup
                // yields its clone. The wrapped command then acts on the clone instead of the
                // original.
                elementCommand.setElement(cloneMap.get(elementCommand.getElement()));
                elementCommand.execute();
            }
            else if (compoundCommand != null)
            {
                for (ElementCommand cmd : compoundCommand.getCommands())
                {
                    cmd.setElement(cloneMap.get(cmd.getElement()));
                }
                compoundCommand.execute();
            }

            // Relations among the clones are restored before the clones are deposited into the
            // target container and prepared for pasting.
            CloneSupport.restoreClonesRelations(cloneMap);
            CloneHelper.deposit(targetContainer, cloneMap);
            CloneSupport.fixElementsToPaste(clones);
            for (AbstractModelElement element : cloneMap.keySet())
            {
                if (element instanceof Path)
                {
                    // Builds the editable markup on the clone of each source Path, not on the
                    // original, and makes that clone its origin.
                    EditablePath markup = new EditablePath((Path)cloneMap.get(element));
                    markup.setOrigin(cloneMap.get(element));
                    PathEditor.createAdditionalCommands(this, getContainer(), markup);
                }
            }
            // Extras run only after all clones have been deposited.
            for (final ICommand command : extraCommands)
            {
                command.execute();
            }
        }
        finally
        {
            if(acquired)
            {
                MiremexWorkspace.getWorkspace().endTransaction();
            }
        }
    }
    
    /**
     * execute command as redo operation
     * 
     * @see com.miremex.objectmodel.commands.ICommand#redo()
     */
    @Override
    public void redo()
    {
        // Redo does not clone again; it puts back the clone instances from the first execute, so
        // the collection returned by getCreatedInstances stays valid.
        boolean acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            // put back the clones that CloneHelper accepts for adding
            for (AbstractModelElement element : cloneMap.keySet())
            {
                if (CloneHelper.acceptForAdding(element, sourceElements))
                {
                    ObjModelUtils.addElement(targetContainer, cloneMap.get(element));
                }
            }
    
            if (elementCommand != null)
            {
                elementCommand.redo();
            }
            else if (compoundCommand != null)
            {
                compoundCommand.redo();
            }
    
            for (final ICommand command : extraCommands)
            {
                command.redo();
            }
        }
        finally
        {
            if(acquired)
            {
                MiremexWorkspace.getWorkspace().endTransaction();
            }
        }
        // Called after the transaction has closed, so the base epilogue, which here selects the
        // clones, can run.
        super.redo();
    }
    
    @Override
    protected void redoEpilogue()
    {
        getOpenedEditor().getViewer().setSelectionToElements(clones, true);
    }
    
    @Override
    public void undo()
    {
        boolean acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            // Extras are undone newest first, before any clone is removed.
            for (int i = extraCommands.size() - 1; i > -1; i--)
            {
                extraCommands.get(i).undo();
            }
    
            for (AbstractModelElement element : clones)
            {
                ObjModelUtils.removeElement(element);
            }
        }
        finally {
            if(acquired)
            {
                MiremexWorkspace.getWorkspace().endTransaction();
            }
        }
        super.undo();
    }
    
    /**
     * Returns the internal list itself, so callers see it grow during execute.
     */
    public Collection<AbstractModelElement> getCreatedInstances()
    {
        return clones;
    }
    
    @Override
    public void addExtraCommand(ICommand command)
    {
        extraCommands.add(command);
    }
}
