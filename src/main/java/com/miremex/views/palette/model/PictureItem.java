package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.serialization.ActiveObjectClassSerializationUtil;
import com.miremex.serialization.SerializationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Image;
import org.jdom.Element;

/**
 * Represents particular picture item in palette page
 */
public class PictureItem extends PaletteItem {

	/** 
	 * Picture item contains this container as a single child
	 */
	private ActiveObjectClass container;

	/**
	 * Constructs a new instance of picture item
	 * 
	 * @param name
	 *            name of the item.
	 * @param image
	 *            item icon.
	 * @param data
	 *            item data. 
	 */
	public PictureItem(String name, Image image, Element data) {
		super(name);
		this.setImage(image, 0);
		this.setImage(image, 1);
		try {
			// The serializer's version setting is cleared before each parse.
			ActiveObjectClassSerializationUtil.setAlpVersion(null);
			container = ActiveObjectClassSerializationUtil.processActiveObjectClassElement(data, "/", new AtomicBoolean(false),
					Collections.emptyMap(), Collections.emptyMap(),
					null, "");
		} catch (SerializationException e) {
			// On a parse error the stack trace is printed and container stays null.
			e.printStackTrace();
		}
	}

	/**
	 * A picture item whose agent type was read already (e.g. from the pictures file at
	 * resourcePath, which only tells where it comes from).
	 */
	public PictureItem(String name, Image image, ActiveObjectClass container, String resourcePath) {
		super(name);
		this.setImage(image, 0);
		this.setImage(image, 1);
		this.container = container;
	}

	public ActiveObjectClass getContainer() {
		return container;
	}

	@Override
	public Object createDragData(IGraphicsPage page) {
		// Each drag returns a new list holding the elements collected from this item's container.
		Collection<AbstractModelElement> c = ObjModelUtils.collectElements(container);
		return new ArrayList<AbstractModelElement>(c);
	}

	@Override
	public int getDragOperations() {
		return DND.DROP_COPY;
	}
	
}
