/*
 * Base for actions that turn selected shapes into other kinds of element. run collects every
 * acceptable element from the selection, descending into groups, and creates one convert command
 * per element inside a compound command. It executes that command on the undo stack and then
 * selects the elements the commands created. The compound command's epilogues reselect the created
 * elements on redo and the original selection on undo. Subclasses supply the command through
 * createCommand and may narrow isAcceptable.
 */
package com.miremex.actions.convert;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCompoundCommand;
import com.miremex.graphicaleditor.commands.convert.AbstractConvertCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public abstract class AbstractConvertAction extends AbstractViewerAction implements ISelectionChangedListener
{

	public AbstractConvertAction(FigureCanvasViewer viewer)
	{
		super(viewer);
	}

	public AbstractConvertAction()
	{
	}

	/**
	 * @see
	 * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event)
	{
		// Enablement goes through setEnabled(FigureCanvasViewer), so a subclass can override that
		// one method to change the rule.
		setEnabled(getViewer());
	}

	/**
	 * Sets enabled for actions
	 * 
	 * @param viewer
	 */
	public void setEnabled(FigureCanvasViewer viewer)
	{
		// By default the action is enabled for any selection.
		setEnabled(true);
	}

	/**
	 * Depth-first traversal: each element is tested before its children. A group is always
	 * searched, whether or not the group itself is accepted.
	 */
	protected void findElements(Collection<? extends AbstractModelElement> elements, List<AbstractModelElement> result)
	{
		for (AbstractModelElement element : elements)
		{
			if (isAcceptable(element))
				result.add(element);
			if (element instanceof Group)
				findElements(((Group)element).getGraphicalChildren(), result);
		}
	}

	@SuppressWarnings("unchecked")
	public void run()
	{
		ArrayList selected = new ArrayList(getViewer().getSelectedElements());
		ArrayList elements = new ArrayList();

		// Filled only after the command has executed. The redo epilogue reads it later, so a redo
		// reselects these same created elements.
		final Set createdElements = new HashSet();

		findElements(selected, elements);

		AbstractContainerElement container = getViewer().getContainerElement();
		AbstractCompoundCommand compoundCommand = new AbstractCompoundCommand(container)
		{
			protected void redoEpilogue()
			{
				// select all created elements
				AbstractConvertAction.this.getViewer().setSelectionToElements(createdElements, true);
			}

			protected void undoEpilogue()
			{
				// select old elements
				AbstractConvertAction.this.getViewer().setSelectionToElements(selected, true);
			}
		};

		for (Iterator it = elements.iterator(); it.hasNext();)
		{
			AbstractModelElement element = (AbstractModelElement)it.next();

			compoundCommand.addCommand(createCommand(container, element));
		}

		compoundCommand.executeInStack(getText());

		// Every command here came from createCommand, so the cast holds. A command whose created
		// instance is null adds nothing to the selection.
		for (Iterator it = compoundCommand.getCommands().iterator(); it.hasNext();)
		{
			AbstractConvertCommand command = (AbstractConvertCommand)it.next();

			if (command.getCreatedInstance() != null)
				createdElements.add(command.getCreatedInstance());
		}
		// select all created elements
		getViewer().setSelectionToElements(createdElements, true);
	}

	/**
	 * Package-private, so concrete subclasses must live in this package.
	 */
	abstract AbstractConvertCommand createCommand(AbstractContainerElement parent, AbstractModelElement originalElement);

	protected boolean isAcceptable(AbstractModelElement element)
	{
		// By default polylines, ovals and rectangles are accepted.
		if (element instanceof Polyline || element instanceof Oval || element instanceof Rectangle)
		{
			return true;
		}
		return false;
	}

}
