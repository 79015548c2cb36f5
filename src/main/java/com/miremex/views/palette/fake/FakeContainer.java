/*
 * Acts as a placeholder parent for elements the palette creates before they are dropped. It
 * accepts every element, stores none, and reports no children, tree parent or tree children. Name
 * lookups therefore always run against an empty set of existing elements.
 */
package com.miremex.views.palette.fake;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.metadata.annotation.Name;
import com.miremex.ui.ElementCreator;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Fake container. Is not displayed in ModelExplorer. Used to add by tool new element to it.
 */
@Name(internalTypeName = true)
public class FakeContainer extends AbstractModelElement implements IContainer {

	public ITreeNode[] getTreeChildren() {
		return null;
	}

	public ITreeNode getTreeParent() {
		return null;
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// No check is made, so any element type is accepted.
		return true;
	}

	/**
	 * The element is discarded, and getChildren stays empty afterwards.
	 */
	@Override
	public void addModelElement(AbstractModelElement element) {
	}

	@Override
	public Collection<? extends AbstractModelElement> getChildren() {
		return Collections.emptyList();
	}

	@Override
	public String getFreeElementName(String desiredName) {
		// Asks for one name and takes it. The existing-names collection passed along is always
		// empty here.
		return getFreeElementNames(desiredName, 1).get(0);
	}

	public List<String> getFreeElementNames(String desiredName, int count) {
		return ElementCreator.getUniqueNames(desiredName, count, getChildren());
	}

	@Override
	public boolean removeModelElement(AbstractModelElement element) {
		// Reports success even though nothing was ever stored.
		return true;
	}

}
