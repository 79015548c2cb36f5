/*
 * Removes the selected shapes from their group as one undo step. It enables only when the base
 * check passes and every selected element is IGroupable, belongs to a group, and shares that group
 * with the others. run wraps one RemoveFromGroupCommand per selected element in a CompoundCommand,
 * executes it with a singular or plural undo label and reselects the elements.
 */
package com.miremex.actions.grouping;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.RemoveFromGroupCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * This action removes selected shapes from an existing group.<br>
 */
public class RemoveFromGroupAction extends AbstractGroupAction 
{

	protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

	public RemoveFromGroupAction(FigureCanvasViewer viewer) 
	{
		super(viewer);
		setId("com.miremex.actions.edit.removeshapesfromgroup");
		setText(GraphicalEditorMessages.RemoveFromGroupAction_Text);
		updateEnabled(viewer);
	}

	private void updateEnabled(FigureCanvasViewer viewer) 
	{
		Group group = null;
		// The action starts disabled, so every early return leaves it off; an empty selection
		// skips the loop and ends enabled.
		this.setEnabled(false);
		for (AbstractModelElement de : viewer.getSelectedElements())
		{
			if (!(de instanceof IGroupable))
			{
				return;
			}
			if (((IGroupable) de).getGroup() == null)
			{
				return;
			}
			// The first element's group becomes the reference, and any element whose group is not
			// equal to it disables the action. For example, A and B in G1 with C in G2 stops at C.
			if (group == null)
			{
				group = ((IGroupable) de).getGroup();
			}
			else if (!group.equals(((IGroupable) de).getGroup()))
			{
				return;
			}
		}
		this.setEnabled(true);
	}

	public RemoveFromGroupAction() 
	{
		setId("com.miremex.actions.edit.removeshapesfromgroup");
		setText(GraphicalEditorMessages.RemoveFromGroupAction_Text);
	}

	public void run() 
	{
		AbstractContainerElement container = getViewer().getContainerElement();
		// The selection is copied into a new list before the commands run, so the loop and the
		// reselect both use the elements selected at the click.
		Collection<AbstractModelElement> elements = new ArrayList<AbstractModelElement>(getViewer().getSelectedElements());
		if (elements != null) 
		{
			CompoundCommand cc = new CompoundCommand(container, -1);
			for (AbstractModelElement elem : elements)
			{
				IGroupable e = (IGroupable) elem;
				RemoveFromGroupCommand rfgc = new RemoveFromGroupCommand(container, e);
				cc.addCommand(rfgc);
			}
			String typeOfSelection;
			int size = elements.size();
			// The label is plural for two or more elements and singular otherwise.
			if (size > 1)
			{
				typeOfSelection = GraphicalEditorMessages.GroupAction_Shapes;
			}
			else
			{
				typeOfSelection = GraphicalEditorMessages.GroupAction_Shape;
			}
			String undoMessage = GraphicalEditorMessages.RemoveFromGroupAction_UndoPrefix + typeOfSelection + GraphicalEditorMessages.RemoveFromGroupAction_UndoSuffix;
			cc.executeInStack(undoMessage);
			getViewer().setSelectionToElements(elements, true);
		}
	}

	public void selectionChanged(SelectionChangedEvent event) 
	{
		super.selectionChanged(event);
		// This refines enablement only when the base check already passed, which rules out empty
		// and non-groupable selections.
		if (this.isEnabled())
		{
			updateEnabled(getViewer());
		}
	}
}
