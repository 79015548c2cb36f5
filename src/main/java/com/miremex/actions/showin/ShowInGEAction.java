/*
 * Opens an element container in the graphical editor through the active workbench page. The editor
 * input wraps the container and an optional element to centre on. The canonical name of
 * ActiveObjectClassEditor is passed as the editor id.
 */
package com.miremex.actions.showin;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Shows an element container (an agent type) in the graphical editor.
 */
public final class ShowInGEAction {

	private ShowInGEAction() {
	}

	/**
	 * Opens (or brings up) the graphical editor of the container, centred on the element when one
	 * is given.
	 *
	 * @return the editor, or null when there is no workbench page or the container is none
	 */
	public static IEditorPart openGraphicalEditor(AbstractModelElement container, AbstractGraphicalElement elementToCenter) {
		IWorkbenchPage page = PlatformInfo.getActivePage();
		// A non-container, null included, or a missing page gives null without opening anything.
		if (!(container instanceof AbstractContainerElement) || page == null) {
			return null;
		}
		try {
			// The true argument activates the editor after opening it.
			return page.openEditor(new ElementContainerEditorInput((AbstractContainerElement) container, elementToCenter),
					ActiveObjectClassEditor.class.getCanonicalName(), true);
		} catch (PartInitException e) {
			// A failure to open is logged and reported to the caller as null.
			ErrorHandlingUtils.log(e);
			return null;
		}
	}
}
