/*
 * Adds position setters and a label getter to the model element interface; reading x and y comes
 * from IMovable.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A model element drawn in the graphical editor: a position and an optional label.
 */
public interface OMAbstractGraphicalElement extends OMAbstractModelElement, IMovable {
	void setX(double x);

	void setY(double y);

	OMLabel getLabel();
}
