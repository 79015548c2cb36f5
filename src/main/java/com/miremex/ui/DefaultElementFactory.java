/*
 * Both methods delegate: create hands class and parent unchanged to ElementCreator.createElement,
 * and the type name comes from the class's entry in AnnotationAnalyser's metadata, through its
 * name info.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;

/** The factory of the palette's element items: {@link ElementCreator}'s elements. */
public class DefaultElementFactory implements ElementFactory {
	@Override
	public <T extends AbstractModelElement> T create(Class<T> elementClass, IContainer parent) {
		return ElementCreator.createElement(elementClass, parent);
	}

	@Override
	public String elementTypeNameByClass(Class<? extends AbstractModelElement> elementClass) {
		return AnnotationAnalyser.getElementEntry(elementClass).getNameInfo().getTypeName();
	}
}
