/*
 * Holds the shared enablement rules for the graphical editor's cut, delete and copy actions, each
 * read from the selection in a SelectionChangedEvent. Delete and cut call isDeleteCutActionEnabled
 * and pass the container their viewer shows. isCopyActionEnabled looks only at the selection
 * itself.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class ActionUtils {
	
	public static boolean isDeleteCutActionEnabled(SelectionChangedEvent event, AbstractContainerElement container){
		ISelection selection = event.getSelection();
		if (selection.isEmpty()||!(selection instanceof IStructuredSelection)){
			return false;
		}
		else{
			// Elements are checked in selection order and the first one that matches a branch
			// decides the result. So a GIS markup with no map returns true even when a later
			// element is an ActiveObjectClass.
			for (Object object : (((IStructuredSelection)selection).toArray())){
				if(object instanceof ActiveObjectClass||object instanceof Experiment ){
					return false;
				}
				else if(object instanceof AbstractGISMarkup && ((AbstractGISMarkup)object).getGISMap()==null) {
					return true;
				}
				else if (object instanceof AbstractModelElement && ObjModelUtils.getParentContainer((AbstractModelElement)object)!=container) {
					return false;            
               }
           }
         			
		}		
		// Reached when no element matched a branch, e.g. a selection made only of elements owned
		// by container.
		return true;
	}
	
	public static boolean isCopyActionEnabled(SelectionChangedEvent event){
		ISelection selection = event.getSelection();
	    if (selection.isEmpty()||!(selection instanceof IStructuredSelection)){
			return false;
		}		
		else{
			 if(event.getSelection() instanceof StructuredSelection){
		          StructuredSelection structureSelection = (StructuredSelection)event.getSelection();	        
		          // A lone container element cannot be copied. A container selected together with
		          // other elements passes this check.
		          if(structureSelection.size()==1&&
		        		  structureSelection.getFirstElement() instanceof AbstractContainerElement){
		        	  return false;
		          }
				 
		          for (Object object : (structureSelection.toArray())){
		             if(object instanceof ContainerLink){
		                 return false;
		             }
		          }
		     }
		 }
		 return true;
		}
	

}
