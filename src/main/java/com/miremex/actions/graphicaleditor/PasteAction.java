/*
 * Pastes into the graphical canvas. isPasteEnabled checks whether the workspace clipboard holds
 * model elements or an image that the current container can take, and run turns that content into
 * a PasteCommand executed on the command stack. The paste position comes from setLocation, used
 * once, or else from the visible center when the selection tool is active. selectionChanged keeps
 * canvasViewer current, and CopyAction calls isPasteEnabled directly after filling the clipboard.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.PasteCommand;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.SelectionTool;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ErrorDialogs;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.ImageData;

public class PasteAction extends com.miremex.actions.edit.PasteAction implements ILocationAction{
	private FigureCanvasViewer canvasViewer;
	/**
	 * An unzoomed, snapped point from setLocation. It is used and reset by the next run that
	 * reaches command creation.
	 */
	private PrecisionPoint location;

	public PasteAction(FigureCanvasViewer viewer){
		canvasViewer = viewer;
	}
	
	/**
	 * Set placement location for the action if it is applicable.
	 * Location is measured in non-zoomed coordinates.
	 * */
	@Override
	public void setLocation(Point location){
		// Copied into a new point so snapping never moves the caller's point.
		this.location = new PrecisionPoint(location);
		if(canvasViewer != null){
			canvasViewer.getSnapManager().snap(this.location);
		}
	}

	/*
	 * Provide copying object from clipboard to container element owned by loaded 
	 * model with respect to type and position of added object
	 **/	
	@SuppressWarnings("unchecked")
	public void run(){		
		if(canvasViewer == null){
			return;
		}
		final ITool activeTool = canvasViewer.getToolManager().getActiveTool(); 
		PasteCommand command = null; 
		Clipboard clipboard = MiremexWorkspace.getClipboard();
		// The object transfer takes priority. Image data is considered only when no object array
		// is present.
		Object objects = clipboard.getContents(ObjectTransfer.getInstance());
		final Collection<AbstractModelElement> conditions = new ArrayList<AbstractModelElement>();
		if(objects instanceof Object[])	{
			for (Object condition : (Object[])objects){ 
				if(condition instanceof AbstractModelElement){
					conditions.add((AbstractModelElement)condition);
				}				
			}
		}
		else if (clipboard.getContents(ImageTransfer.getInstance()) instanceof ImageData) {
			// A bare image on the clipboard becomes a new Image element created for the current
			// container.
			conditions.add(ElementCreator.createElement(Image.class, canvasViewer.getContainerElement()));
		}
		else{
			return;
		}
		// The collected elements are used here only to decide whether the paste is allowed. The
		// command itself is built from the container and a location.
		if (!ErrorDialogs.checkPasteAllowed(canvasViewer.getContainerElement(), conditions))
			return;
		
		
		if(location != null){
			command = new PasteCommand(canvasViewer.getContainerElement(), location);
			// Reset so that the next paste without setLocation falls back to the center point.
			location = null;
		}
		else if(activeTool instanceof SelectionTool) {
			Point location = canvasViewer.getCenterPoint();
			// The center point is in zoomed coordinates, and the command needs unzoomed ones. At
			// zoom 2.0, a center of (400,300) becomes (200,150).
			location.scale(1.0/canvasViewer.getZoomManager().getZoom());
			command = new PasteCommand(canvasViewer.getContainerElement(), location);
		} 
		// With no stored location and another tool active, command stays null and nothing is
		// pasted.
		if (command != null && !command.isEmpty()) {
			command.executeInStack("Paste element(s)");
			canvasViewer.setSelectionToElements(command.getPastedElements(), true);
		}		
	}		

	public void selectionChanged(SelectionChangedEvent event) {
		
		if(event.getSelectionProvider() instanceof FigureCanvasViewer){
			this.canvasViewer = (FigureCanvasViewer)event.getSelectionProvider();
			setEnabled(isPasteEnabled());
		}
		else{
			canvasViewer = null;
			setEnabled(false);
		}
    }

    @SuppressWarnings("unchecked")
	boolean isPasteEnabled(){
    	IContainer container = (IContainer)canvasViewer.getContainerElement();
       	Clipboard clipboard = MiremexWorkspace.getClipboard();
       	Object objects = clipboard.getContents(ObjectTransfer.getInstance());
       	if(objects != null){
       		try{
       		// Any failure in these checks, such as clipboard content that is not an Object[], is
       		// caught below and disables paste.
       		if (((Object[])objects).length == 0) {
       			return false;
       		}
       		for (Object object : (Object[])objects) {
       			// Every object must be a model element. Shadow objects skip the container's
       			// acceptAsChild test.
       			if((!(object instanceof AbstractModelElement))||
       					(!(object instanceof Shadow) &&  !container.acceptAsChild((AbstractModelElement)object) )
       			   ){
       				return false;
				}
				else if (object instanceof AbstractModelElement && CloneHelper.copyToParentContainer((AbstractModelElement)object)) {
					AbstractModelElement parent = ((AbstractModelElement)object).getParent();
					while(parent!=null && parent!=container){
						if(!(parent.getParent() instanceof IContainer)||
							((IContainer)parent.getParent()).getChildren().contains(parent)){
							parent = parent.getParent();
						}
						else{
							return false;
						}
					}
				}
				
				// A GIS element cannot be pasted into a container that already has a GIS map.
				if(object instanceof AbstractModelElement && ModelUtilities.checkGisElement((AbstractModelElement)object, false)){
					if(ObjModelUtils.findGISMap(canvasViewer.getContainerElement())!=null){
						return false;				
					}				
				}					
				
			}
       		}
       		catch(Throwable e){
       			return false;
       		}
		} 
       	else{ 
       		// Without an object array, paste is enabled only if some offered type is an image and
       		// the container accepts a new Image.
       		for(TransferData transferData : clipboard.getAvailableTypes()){
       			if(ImageTransfer.getInstance().isSupportedType(transferData)){
       				return container.acceptAsChild(new Image());		    			
       			}
       		}       		
			return false;	    	    	
       	}
        return true;
    }

}
