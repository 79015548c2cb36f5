package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.Set;

/**
 * indicates that element is connectable. Means it is possible to union together multiple selected elements both connectable    
 *
*/
public interface Connectable {
	
	/**
	 * checks if it is necessary to connect (bind) elements somehow together
	*/
	void connect(Set<AbstractModelElement> selection);

	/**
	 * checks if it is necessary to disconnect (unbind) elements somehow
	*/
	void drop(Set<AbstractModelElement> selection);
}
