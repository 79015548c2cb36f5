/*
 * Applies one template to every element selected in the viewer by putting one apply command per
 * element into a compound command, which the workspace command stack then executes as a single
 * step. The action is enabled only while all selected items have the same type, and it checks this
 * again on each selection change it is notified of.
 */
package com.miremex.actions.templates;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManager;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class ApplyTemplateAction extends AbstractViewerAction implements ISelectionChangedListener {

	private final ElementTemplate template;

	public ApplyTemplateAction(ElementTemplate template, FigureCanvasViewer viewer) {
		super(viewer);
		this.template = template;
		setId("com.miremex.actions.template.apply");
		// The enabled state is set at construction, so it is right before any selection event
		// arrives.
		updateEnabled();
		setText(template.getName());
	}
	
	private void updateEnabled() {
		setEnabled(getViewer().isAllSelectedItemsHaveSameType());
	}

	@Override
	public void run() {
		CompoundCommand cc = new CompoundCommand();
		for (OMAbstractModelElement el : getViewer().getSelectedElements()) {
			cc.addCommand(ElementTemplateManager.createApplyTemplateCommand(template, el));
		}
		MiremexWorkspace.getCommandStack().execute(cc);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		updateEnabled();		
	}
}
