/*
 * Palette entry that stands for one model element class. Its label is the factory's type name for
 * that class. Each drag creates a fresh element through the factory, parented to one placeholder
 * container shared by all items. When a tool class is supplied, the item can also build a creation
 * tool for that element class.
 */
package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.graphicaleditor.tools.ICreationTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.ui.ElementFactory;
import com.miremex.views.palette.fake.FakeContainer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Image;

public class ElementItem<T extends ICreationTool> extends PaletteItem {

	// item data
	private Class<? extends AbstractModelElement> elementClass;
	/**
	 * Set only by the four-argument constructor; while it is null, isToolAccosiated returns false
	 * and createTool returns null.
	 */
	private Class<T> toolClass;

	// one fake container for all pallete items
	private static FakeContainer fakeContainer = new FakeContainer();

	/**
	 * One factory serves three uses: the label, the drag data and every tool created.
	 */
	private ElementFactory elementFactory;

	public ElementItem(Class<? extends AbstractModelElement> elementClass, ElementFactory elementFactory) {
		// The label must come from the factory here because the super call has to run before any
		// field is assigned.
		super(elementFactory.elementTypeNameByClass(elementClass));
		this.elementClass = elementClass;
		this.elementFactory = elementFactory;
	}

	public ElementItem(Class<? extends AbstractModelElement> elementClass, Image image, ElementFactory elementFactory) {
		super(elementFactory.elementTypeNameByClass(elementClass));

		// The same image fills both icon slots.
		setImage(image, 0);
		setImage(image, 1);

		this.elementClass = elementClass;
		this.elementFactory = elementFactory;
	}

	public ElementItem(Class<? extends AbstractModelElement> elementClass, Image image, Class<T> toolClass, ElementFactory elementFactory) {
		this(elementClass, image, elementFactory);
		this.toolClass = toolClass;
	}

	public Class<? extends AbstractModelElement> getElementClass() {
		return elementClass;
	}

	@Override
	public Object createDragData(IGraphicsPage page) {
		List<AbstractModelElement> data = new ArrayList<AbstractModelElement>(1);
		// A new element is made on every drag. Its parent is then set explicitly, because the
		// placeholder container does not record children itself.
		AbstractModelElement elem = elementFactory.create(elementClass, fakeContainer);
		elem.setParent(fakeContainer);
		data.add(elem);
		return data;
	}

	@Override
	public T createTool() {
		T res = null;
		if (toolClass != null) {
			try {
				// The tool class needs a public constructor that takes a Class, and it receives
				// elementClass. Any reflective failure, or an exception from setElementFactory,
				// gives null instead of propagating.
				res = toolClass.getConstructor(Class.class).newInstance(elementClass);
				res.setElementFactory(elementFactory);
			} catch (Exception exc) {
				res = null;
			}
		}
		return res;
	}

	@Override
	public boolean isToolAccosiated() {
		if (toolClass != null) {
			return true;
		}
		return false;
	}

	@Override
	public int getDragOperations() {
		// Elements are copied into the target, unlike library items, which are linked.
		return DND.DROP_COPY;
	}
	
	

}
