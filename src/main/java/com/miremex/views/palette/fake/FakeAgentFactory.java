/*
 * Builds FakeAgent elements by reflection and gives each a new label moved 10 units along x. Type
 * names for display are read from the class's annotation metadata. Any failure during creation is
 * logged and the caller gets null.
 */
package com.miremex.views.palette.fake;

import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.ui.ElementFactory;
import com.miremex.util.ErrorHandlingUtils;

public class FakeAgentFactory implements ElementFactory {

	@Override
	public <T extends AbstractModelElement> T create(Class<T> elementClass, IContainer parent) {

		try {
			// The cast only succeeds when elementClass is FakeAgent or a subclass of it. Any other
			// class throws here, is logged below, and null is returned.
			FakeAgent instance = (FakeAgent) elementClass.newInstance();
			instance.setLabel(new Label());
			instance.getLabel().setX(10.0);
			return (T) instance;
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
		return null;

	}

	@Override
	public String elementTypeNameByClass(Class<? extends AbstractModelElement> elementClass) {
		// The name is looked up per class from metadata, so no instance is needed.
		return AnnotationAnalyser.getElementEntry(elementClass).getNameInfo().getTypeName();
	}

}
