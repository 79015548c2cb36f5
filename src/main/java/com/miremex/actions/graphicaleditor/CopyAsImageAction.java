/*
 * Puts a rendered picture of the canvas selection on the workspace clipboard as image data only,
 * with no model objects. The action starts disabled and is switched on by selectionChanged, which
 * also stores the selection and the viewer that run and copyToClipboard later use.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Rasterizer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.ui.CopyAsImageLabels;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class CopyAsImageAction extends Action  implements ISelectionChangedListener {
	FigureCanvasViewer canvasViewer;
	private ISelection selection;
	
	/**
	 * Shared by all instances and built from the graphical editor plugin's bundle, where the icon
	 * path below is resolved.
	 */
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

	public CopyAsImageAction(){
		setText(CopyAsImageLabels.copyAsImage);
		setImageDescriptor(imageManager.findImage("icons/etool16/CopyAsImage_edit.gif"));
		// Binds the action to a command id so that command's key binding can trigger it.
		setActionDefinitionId("com.miremex.commands.CopyAsImageCommand");
		setEnabled(false);
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {		
		this.selection = event.getSelection();
		if(event.getSelectionProvider() instanceof FigureCanvasViewer){
			canvasViewer = (FigureCanvasViewer)event.getSelectionProvider();
			 if(event.getSelection() instanceof StructuredSelection){
			    StructuredSelection structureSelection = (StructuredSelection)event.getSelection();
			    // Enabled for two or more elements of any kind, or for one element that is not a
			    // container. A single container, an empty selection or a non-canvas provider all
			    // fall through to disabled.
			    if(structureSelection.size()>1){
			    	setEnabled(true);
			    	return;
			    }
			    else if(structureSelection.size()==1){
			        if(!(structureSelection.getFirstElement() instanceof AbstractContainerElement)){
			        	setEnabled(true);
			        	return;
			        }
			    }
			 }
		}
		// Every case that did not return above ends here, so canvasViewer is non-null only while
		// the action is enabled.
		canvasViewer = null;
	    setEnabled(false);
	}
	
	/*
	 * Copies selected objects to clipboard
	 **/
	@Override
	    public void run() {
		copyToClipboard((IStructuredSelection)selection);
    }
	
	/*
	 * Copies selected object to clipboard without 
	 * notification of command stack listeners 
	 * @param selection
	 */
	@SuppressWarnings("unchecked")
	public void copyToClipboard(IStructuredSelection selection){
		Clipboard clipboard = MiremexWorkspace.getClipboard();
		// Cleared first, so an empty selection or a null image leaves the clipboard empty.
		clipboard.clearContents();					
		List<Object> conditions = (List<Object>)selection.toList();
		if(conditions.size()==0){
			return;
		}			
		// Unlike CopyAction, this rasterizes the selected elements themselves, not clones.
		Rasterizer rasterizer = Rasterizer.getInstance(conditions, canvasViewer);
		Rectangle screen = Display.getDefault().getClientArea();
		final Image imageVisual = rasterizer.createSWTImageFitted(screen.width, screen.height);
		try {
			if (imageVisual != null){
				Transfer imageTransfer = ImageTransfer.getInstance();
				clipboard.setContents(
						new Object[] { imageVisual.getImageData() },
						new Transfer[] { imageTransfer });
			}
		} 
		finally {
			// The image data was copied onto the clipboard above, so the SWT image is freed in all
			// cases.
			if (imageVisual != null)
				imageVisual.dispose();
		}
	}


}
