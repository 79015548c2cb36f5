/*
 * Holds the data of one picture as read from a pictures file, without changing it. Every field is
 * set once in the constructor and only returned by the getters. The JDOM element carries the
 * picture's contents as model data, and the model is the one those contents belong to, so the two
 * travel together.
 */
package com.miremex.components.palletecomposites;

import org.eclipse.swt.graphics.Image;
import org.jdom.Element;

import com.miremex.objectmodel.elements.Model;

/**
 * One picture of a pictures file: its name, icon, category, the model data of its contents (an
 * agent type holding the picture's elements) and the model the contents belong to.
 */
public class GraphicsItemDescriptor {
	private final String pictureName;
	private final Image pictureImage;
	private final Element pictureData;
	private final String categoryName;
	private final Model model;

	public GraphicsItemDescriptor(String pictureName, Image pictureImage, Element pictureData, String categoryName, Model model) {
		this.pictureName = pictureName;
		this.pictureImage = pictureImage;
		this.pictureData = pictureData;
		this.categoryName = categoryName;
		this.model = model;
	}

	public String getPictureName() {
		return pictureName;
	}

	public Image getPictureImage() {
		return pictureImage;
	}

	public Element getPictureData() {
		return pictureData;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public Model getModel() {
		return model;
	}
}
