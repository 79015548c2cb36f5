/*
 * Saves the one selected element's changed properties as a new named template. The action is
 * enabled only when exactly one element is selected, and it checks this again on each selection
 * change. If no property has changed, it shows an information message and stops. Otherwise it
 * opens a dialog offering the changed properties and all template property ids, and on OK it adds
 * a template under the entered name with the chosen properties.
 */
package com.miremex.actions.templates;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.templates.ElementTemplateManager;
import com.miremex.templates.ElementTemplatePropertySource;
import com.miremex.templates.SaveTemplateDialog;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

public class SaveAsTemplateAction extends AbstractViewerAction implements ISelectionChangedListener {

	public SaveAsTemplateAction(FigureCanvasViewer viewer) {
		super(viewer);
		setId("com.miremex.actions.template.save");
		updateEnabled();
		setText(GraphicalEditorMessages.saveAsTemplate);
	}
	
	private void updateEnabled() {
		setEnabled(getViewer().getSelectedElements().stream().count() == 1);
	}

	@Override
	public void run() {
		// This depends on the enabled check having ensured exactly one selected element.
		OMAbstractModelElement element = getViewer().getSelectedElements().stream().findFirst().get();
		
		Set changedProperties = ElementTemplatePropertySource.getChangedPropertiesForTemplate((AbstractModelElement) element);
		// These ids are the wider set shown in the dialog next to the changed properties.
		Set allAvailableTemplatePropertyIds = ElementTemplatePropertySource.getPropertiesForTemplate((AbstractModelElement) element, false);
		
		if (changedProperties.isEmpty()) {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					GraphicalEditorMessages.noChangedPropertiesTitle,
					GraphicalEditorMessages.noChangedPropertiesMessage
					);
			return;
		}
		
		SaveTemplateDialog dialog = new SaveTemplateDialog(
				element, changedProperties, allAvailableTemplatePropertyIds, 
				PlatformUI.getWorkbench().getDisplay().getActiveShell());
		// Cancelling the dialog adds no template.
		if (dialog.open() == Window.OK) {
			List selectedProperties = dialog.getSelectedProperties();
			ElementTemplateManager.addNewTemplate(dialog.getTemplateName(), element, selectedProperties);
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		updateEnabled();		
	}
}
