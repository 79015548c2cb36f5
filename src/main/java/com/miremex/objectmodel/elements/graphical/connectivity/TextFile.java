/*
 * Models a text file element with two properties: "Type", a TextFileTypeEnum that starts as FILE,
 * and "File", the ResourceReference it reads and writes. Each setter stores the new value and
 * fires a change under the property's displayed name, with the old and the new value. The
 * constructor attaches a Label tied to the element.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.references.ResourceReference;

/**
 * A text file the model reads and writes; with type FILE it is a resource of the model.
 */
public class TextFile extends AbstractGraphicalElement implements OMTextFile {

	@PropertyName("Type")
	private TextFileTypeEnum type = TextFileTypeEnum.FILE;

	/**
	 * Null until set.
	 */
	@PropertyName("File")
	private ResourceReference resourceReference;

	public TextFile() {
		setLabel(new Label(this, 0, -10));
	}

	public TextFileTypeEnum getType() {
		return type;
	}

	public void setType(TextFileTypeEnum type) {
		TextFileTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	public ResourceReference getResourceReference() {
		return resourceReference;
	}

	public void setResourceReference(ResourceReference resourceReference) {
		ResourceReference old = this.resourceReference;
		this.resourceReference = resourceReference;
		firePropertyChange("File", old, resourceReference);
	}
}
