/*
 * Replaces one model element with a converted counterpart that a subclass builds in create, moving
 * it between containers inside a workspace transaction. The constructor records the target
 * container, the element's current container and, for orderable containers, the element after it.
 * execute and redo run doit, which stores the created element. undo swaps back using that stored
 * element, so it depends on doit having run first.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.graphicaleditor.commands.ElementCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.markup.ILevelElement;

public abstract class AbstractConvertCommand extends ElementCommand{

	protected IContainer oldContainer;
	protected IContainer newContainer;
	protected AbstractModelElement followingElement;
	private AbstractModelElement createdElement;
	
	public AbstractConvertCommand(AbstractContainerElement newContainer, AbstractModelElement element) {
		super(newContainer, element);
		
		// A level element goes into the level it reports, and the container passed in is not used
		// for it.
		if(element instanceof ILevelElement)
			this.newContainer = ((ILevelElement) element).getLevel();
		else 
			this.newContainer = newContainer;

		// oldContainer stays null when the parent is not a container; doit and undo then leave the
		// tree unchanged.
		if(element.getParent() instanceof IContainer)
			oldContainer = (IContainer)element.getParent();

		if(element.getParent() instanceof IOrderableContainer)
			followingElement = ((IOrderableContainer)element.getParent()).getFollowingElement(element);
	}

	@Override
	public void execute() {
		doit();
	}

	@Override
	public void redo() {
		doit();
		super.redo();
	}

	@Override
	public void undo() {
		
		// The transaction is ended in finally only when acquireTransaction returned true, even if
		// the swap throws.
		boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
		if(createdElement != null && oldContainer != null){
			newContainer.removeModelElement(createdElement);
			oldContainer.addModelElement(element);
		}
		super.undo();
		} finally {
			if(acquiredTransaction)
				MiremexWorkspace.getWorkspace().endTransaction();
		}
	}

	/**
	 * An abstract method that creates an instance of the target object
	 * @param element an old element to be replaced 
	 * @return a new instance of the target object
	 */
	abstract AbstractModelElement create(AbstractModelElement element);

	public void doit() {
		
		boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {

		createdElement = create(element);
		// A null from create, or no old container, moves nothing, though createdElement still
		// holds that null.
		if(createdElement != null && oldContainer != null){
			oldContainer.removeModelElement(element);
			newContainer.addModelElement(createdElement);
		}
		
		} finally {
			if(acquiredTransaction)
				MiremexWorkspace.getWorkspace().endTransaction();
		}
	}
	
	public AbstractModelElement getCreatedInstance(){
		return createdElement;
	}

}
