/*
 * Removes every graphical child from a group as one compound command on the viewer's container,
 * then selects the released elements. The target group comes from the constructor or, on each
 * selection change, from the single selected Group. The action is enabled only while that group
 * has children. Undoing the compound command selects the group again.
 */
package com.miremex.actions.grouping;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.RemoveFromGroupCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;

import org.eclipse.jface.viewers.SelectionChangedEvent;

public class UngroupAction extends AbstractGroupAction
{
	protected ImageManager im = ImageManager.getInstance(
			MireMexGraphicalEditorPlugin.getDefault().getBundle());

	/**
	 * Target of run(); selectionChanged replaces it whenever exactly one Group is selected.
	 */
	private Group group;
	
	/**
	 * Instantiates a new ungroup action.
	 *
	 * @param viewer the viewer
	 * @param group the group
	 */
	public UngroupAction(FigureCanvasViewer viewer, Group group)
	{
		super(viewer);
		this.group = group;
		setId("com.miremex.actions.group.ungroup");
		setText(GraphicalEditorMessages.ungroupActionText);
		// An empty group has nothing to release, so the action starts disabled in that case.
		setEnabled(group.getGraphicalChildren().size() > 0);
	}

	public UngroupAction()
	{
		setId("com.miremex.actions.group.ungroup");
		setText(GraphicalEditorMessages.ungroupActionText);
	}

	@Override
	public void run()
	{
		AbstractContainerElement parent = getViewer().getContainerElement();
		// Snapshot of the children taken before any command runs, so the loop and the final
		// selection work on a fixed list.
		ArrayList<AbstractGraphicalElement> gr = new ArrayList<AbstractGraphicalElement>(group.getGraphicalChildren());
		if (gr != null)
		{
			// Undoing the whole compound restores the group selection through undoEpilogue, and
			// returning false from isCombinableWithCommand keeps this ungroup from being combined
			// with another command.
			CompoundCommand<RemoveFromGroupCommand> command = new CompoundCommand<RemoveFromGroupCommand>(parent, -1)
			{
				protected void undoEpilogue()
				{
					getViewer().setSelectionToElement(group, true);
				}

				@Override
				public boolean isCombinableWithCommand(ICommand command) {
					return false;
				}
			};
			for (int i = 0; i < gr.size(); ++i)
			{
				Object obj = gr.get(i);
				// Each child is cast to IGroupable; a child that does not implement it throws
				// ClassCastException before anything is executed.
				command.addCommand(new RemoveFromGroupCommand(parent, (IGroupable)obj));
			}
			command.executeInStack(getText());
			// After execution the former children, not the group, become the selection.
			getViewer().setSelectionToElements(gr, true);
		}
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		// Disabled first, so every early return below leaves the action off; for example, two
		// selected elements fail the size check and keep it disabled.
		setEnabled(false);
		if (getViewer().selectionIsEmpty())
		{
			return;
		}

		if (getViewer().getSelectedElements().size() != 1)
		{
			return;
		}

		AbstractModelElement element = getViewer().getSelectedElements().iterator().next();
		if (element instanceof Group)
		{
			this.group = (Group)element;
			if (group.getGraphicalChildren().size() > 0)
				setEnabled(true);
		}
	}
}
