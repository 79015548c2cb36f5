/*
 * Exposes the chain links of a block to the object model as interface types. AbstractActionElement
 * implements them with covariant returns that narrow the types to its own class.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A block of an action chart. Blocks form chains through next and previous; a decision also
 * holds its true and false branches and a loop its body, and the first block of a branch or body
 * has the decision or loop as its previous. x is the horizontal centre, y the top edge.
 */
public interface OMAbstractActionElement extends OMAbstractGraphicalElement, IResizable {
	OMAbstractActionElement getNext();

	OMAbstractActionElement getPrevious();
}
