/*
 * Lets a part, such as an editor, report the container element whose contents it shows.
 */
package com.miremex;

import com.miremex.objectmodel.elements.AbstractContainerElement;

/**
 * A part (an editor) that shows the contents of one container element.
 */
public interface IContainerProvider {
	AbstractContainerElement getContainerElement();
}
