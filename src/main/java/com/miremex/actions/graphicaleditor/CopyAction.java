/*
 * Copies from the graphical canvas: it tracks the latest selection and viewer, and on run puts
 * clones of the selected model elements on the workspace clipboard together with a rendered
 * picture of them. selectionChanged must run before run, because run casts the stored selection
 * and rasterizes against the stored viewer. After copying, it re-evaluates the active editor's
 * paste handler so paste can become available without waiting for a new selection event.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.actions.edit.EditUtils;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Rasterizer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class CopyAction extends com.miremex.actions.edit.CopyAction  {
	/**
	 * The viewer that sent the last selection event, or null when the selection came from
	 * elsewhere. The rasterizer uses it to draw the copied elements.
	 */
	FigureCanvasViewer canvasViewer;
	private ISelection selection;

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		this.selection = event.getSelection();
		if(event.getSelectionProvider() instanceof FigureCanvasViewer){
			canvasViewer = (FigureCanvasViewer)event.getSelectionProvider();
			// Work-around "edit > Copy" for Container:
	        if(event.getSelection() instanceof StructuredSelection){
	          StructuredSelection structureSelection = (StructuredSelection)event.getSelection();
	          // Runs after the superclass has set its own enablement, so it can only switch the
	          // action off, here for a single selected container.
	          if(structureSelection.size()==1){
	             if(structureSelection.getFirstElement() instanceof AbstractContainerElement){
	                 setEnabled(false);
	             }
	          }
	        }
		}
		else{
			canvasViewer = null;
			// Copy is offered only for selections coming from a canvas viewer.
			setEnabled(false);
		}
		
	}

	/*
	 * Copies selected objects to clipboard
	 **/
	@Override
    public void run() {
		
		copyToClipboard((IStructuredSelection)selection);
		
		// enabling paste action
		// assume workbench active page editor 
		// is going to be selected
		MireMexGraphicalEditorPlugin.getDefault().getWorkbench();		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editor = page.getActiveEditor();
		
		// checking if editor is ActiveObjectClassEditor
		if(editor instanceof ActiveObjectClassEditor){			
			// Looks up the handler registered under the global paste id. When it is this package's
			// PasteAction, it is asked to re-check the clipboard that was just filled.
			IAction action = editor.getEditorSite().getActionBars().
			getGlobalActionHandler(ActionFactory.PASTE.getId());
			
			if(action!=null && action instanceof PasteAction) {
				action.setEnabled(((PasteAction)action).isPasteEnabled());
			}	
		}
		
    }

	/*
	 * Copies selected object to clipboard without 
	 * notification of command stack listeners 
	 * @param selection
	 */
	@SuppressWarnings("unchecked")
	public void copyToClipboard(IStructuredSelection selection){
		Clipboard clipboard = MiremexWorkspace.getClipboard();
		// Cleared before anything else, so an empty clone map leaves the clipboard empty rather
		// than holding an earlier copy.
		clipboard.clearContents();
		// Keys are the selected originals and values are their clones. The clones go on the
		// clipboard, while the originals are passed to the rasterizer along with canvasViewer.
		Map<AbstractModelElement, AbstractModelElement> origToCloneMap = EditUtils.createOrigToCloneMapWithRelations((List<AbstractModelElement>)selection.toList());
		Object[] objects = origToCloneMap.values().toArray();

		if (objects.length == 0)
			return;

		Set<AbstractModelElement> conditions = origToCloneMap.keySet();
		Rasterizer rasterizer = Rasterizer.getInstance(conditions, canvasViewer);
		Rectangle screen = Display.getDefault().getClientArea();
		// The picture is fitted to the display's client area. When the rasterizer returns null,
		// only the objects are copied.
		final Image imageVisual = rasterizer.createSWTImageFitted(screen.width, screen.height);
		
		try {
			Transfer objectTransfer = ObjectTransfer.getInstance();
			if (imageVisual != null){
				Transfer imageTransfer = ImageTransfer.getInstance();
				clipboard.setContents(
						new Object[] { objects, imageVisual.getImageData() },
						new Transfer[] { objectTransfer, imageTransfer });
			}
			else{
				clipboard.setContents(new Object[] { objects }, new Transfer[] { objectTransfer });
			}
		} 
		finally {
			// The image data was handed to the clipboard before this point, so the SWT image is
			// freed on every path, including when setContents throws.
			if (imageVisual != null)
				imageVisual.dispose();
		}
	}
	

	
}
