/*
 * Updates workbench views after model changes and selects changed elements in editors. Every
 * method starts from PlatformInfo.getActivePage and does nothing, or returns null, when there is
 * no running workbench, active window or page. refresh(element, select) refreshes the properties
 * view first and then, if asked, selects the element.
 */
package com.miremex.internal.util;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.PropertySheet;

import com.miremex.IContainerProvider;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.IElementSelectable;

/**
 * Brings the workbench's views up to date after the model has changed outside them, and selects
 * elements in the editors that show them. Without a running workbench there is nothing to do.
 */
public class ElementRefresher {
	private static final ElementRefresher instance = new ElementRefresher();

	public static ElementRefresher getInstance() {
		return instance;
	}

	/** The shell the user works in. */
	public Shell getActiveShell() {
		// Uses the calling thread's display if it has one, else the default display; the result is
		// null when no shell of that display is active.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		return display.getActiveShell();
	}

	/** Refreshes the properties view (it shows values that may have changed). */
	public static void refresh() {
		IWorkbenchPage page = PlatformInfo.getActivePage();
		IViewPart view = page == null ? null : page.findView(IPageLayout.ID_PROP_SHEET);
		// Only a property sheet whose current page is a PropertySheetPage is refreshed; a closed
		// view or another kind of page is left alone.
		if (view instanceof PropertySheet sheet && sheet.getCurrentPage() instanceof org.eclipse.ui.views.properties.PropertySheetPage p) {
			p.refresh();
		}
	}

	public static void refresh(AbstractModelElement element) {
		refresh(element, false);
	}

	/** Refreshes the views after the element has changed, and selects it when asked. */
	public static void refresh(AbstractModelElement element, boolean select) {
		refresh();
		if (select && element != null) {
			selectElement(element);
		}
	}

	/** Selects the element in the open editors that show its container. */
	public static void selectElement(AbstractModelElement element) {
		IWorkbenchPage page = PlatformInfo.getActivePage();
		if (page == null) {
			return;
		}
		// Compared by identity with each editor's container; an element outside any container
		// gives null.
		AbstractContainerElement container = ObjModelUtils.getParentContainer(element);
		for (IEditorReference ref : page.getEditorReferences()) {
			// getPart(false) does not restore editors that are not created yet, so only editors
			// already built get the selection.
			IWorkbenchPart part = ref.getPart(false);
			if (part instanceof IContainerProvider provider && part instanceof IElementSelectable selectable
					&& provider.getContainerElement() == container) {
				selectable.setSelectionToElements(List.of(element), true);
			}
		}
	}

	/** Shows the view (mode: IWorkbenchPage.VIEW_ACTIVATE, VIEW_VISIBLE or VIEW_CREATE); null if it cannot be. */
	public static IViewPart showView(String viewId, int mode) {
		IWorkbenchPage page = PlatformInfo.getActivePage();
		if (page == null) {
			return null;
		}
		try {
			return page.showView(viewId, null, mode);
		} catch (PartInitException e) {
			// The failure is logged and null is returned, so callers must allow for a missing
			// view.
			ErrorHandlingUtils.log(e);
			return null;
		}
	}
}
