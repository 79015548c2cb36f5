package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;

/** Makes the elements that palette items and creation tools add to a container. */
public interface ElementFactory {
	/** A new element of the class for the container (not yet added to it), or null. */
	<T extends AbstractModelElement> T create(Class<T> elementClass, IContainer parent);

	/** The type name the palette shows for the element class. */
	String elementTypeNameByClass(Class<? extends AbstractModelElement> elementClass);
}
