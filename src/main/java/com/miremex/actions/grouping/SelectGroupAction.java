/*
 * Adds the selected ungrouped shapes to a group the user then picks on the canvas. It enables when
 * every selected element is IGroupable with no group and the container holds at least one Group
 * outside the selection. run records the selected animation elements and activates a
 * SelectGroupTool. Nothing changes until the tool calls back select with a Group, which then adds
 * every recorded element to it in one non-combinable CompoundCommand and reselects them.
 */
package com.miremex.actions.grouping;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Selectable;
import com.miremex.graphicaleditor.commands.AddToGroupCommand;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.tools.SelectGroupTool;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;

import org.eclipse.jface.viewers.SelectionChangedEvent;

public class SelectGroupAction extends AbstractGroupAction {

    protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

    public SelectGroupAction(FigureCanvasViewer fcv) {
        super(fcv);
        setId("com.miremex.actions.edit.addtogroup");
        setText(GraphicalEditorMessages.SelectGroupAction_Text);
        updateEnabled(fcv);
    }

    /**
     * This replaces the base IGroupable-only rule entirely with updateEnabled.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        updateEnabled(getViewer());
    }

    private void updateEnabled(FigureCanvasViewer viewer) {
        // The action stays disabled if any selected element is not groupable or already belongs to
        // a group. An empty selection passes this loop.
        this.setEnabled(false);
        for (AbstractModelElement de : viewer.getSelectedElements()) {
            if (!(de instanceof IGroupable)
                    || !(((IGroupable) de).getGroup() == null)) {
                return;
            }
        }

        // The action is enabled once some Group in the container is not itself selected. A
        // container whose only Group is selected leaves it disabled.
        for (AbstractAnimationLayerElement de : ObjModelUtils.getAnimationElements(viewer.getContainerElement()) ){
            if (de instanceof Group){
                if (!getViewer().getSelectedElements().contains(de)){
                    setEnabled(true);
                }
            }
        }
    }

    public SelectGroupAction() {
        setId("com.miremex.actions.edit.addtogroup");
        setText(GraphicalEditorMessages.SelectGroupAction_Text);
    }
    
    public void run() {
        AbstractContainerElement container = getViewer().getContainerElement();
		// The list is captured at run time and read by the callback later, so the shapes added are
		// those selected when the action ran, not when the group is picked.
		final ArrayList<AbstractModelElement> selectedElements = new ArrayList<AbstractModelElement>();

        for (AbstractModelElement elem : ObjModelUtils.getAnimationElements(container)) {
            if (getViewer().getSelectedElements().contains(elem)){
                selectedElements.add(elem);
                }
        }

		SelectGroupTool selectGroupTool = new SelectGroupTool(selectedElements, new Selectable() {
			
			public void select(AbstractModelElement element) {
				// The container is read again from the viewer when the user picks a group.
				AbstractContainerElement container = getViewer().getContainerElement();

				// A pick that is null or not a Group does nothing.
				if (element != null && (element instanceof Group) && selectedElements != null) 
				{
		            // The command never combines with others, so each pick is its own undo entry.
		            CompoundCommand ccommand = new CompoundCommand<AddToGroupCommand>(container, -1) 
				    {
		            	@Override
						public boolean isCombinableWithCommand(ICommand command)
		            	{
							return false;
						}
		            };

		            for (AbstractModelElement elem : selectedElements)
		            {
		                IGroupable e = (IGroupable) elem;  
						Group group = (Group)element;
						AddToGroupCommand cc = new AddToGroupCommand(container, group, e);
						ccommand.addCommand(cc);
		            }

		            String typeOfSelection;
		            int size = selectedElements.size();
		            // The undo label is plural for two or more recorded elements and singular
		            // otherwise.
		            if (size > 1)
		            {
		                typeOfSelection = GraphicalEditorMessages.GroupAction_Shapes;
		            }
		            else
		            {
		                typeOfSelection = GraphicalEditorMessages.GroupAction_Shape;
		            }
		            String undoMessage = GraphicalEditorMessages.AddToGroupAction_UndoPrefix + typeOfSelection + GraphicalEditorMessages.AddToGroupAction_UndoSuffix;
		            ccommand.executeInStack(undoMessage);
		            getViewer().setSelectionToElements(selectedElements, true);				
				}
			}
		});

		// run returns right after the tool is activated; the grouping itself happens only in the
		// callback.
		getViewer().getToolManager().setActiveTool(selectGroupTool);
    }

	public void finish() {
	}
}
