/*
 * Models an Excel workbook element. A new instance gets a Label tied to it. Its one property,
 * "File", holds the ResourceReference it uses, and setResourceReference fires a "File" change
 * carrying the previous and the new reference.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.references.ResourceReference;

/**
 * An Excel workbook the model reads and writes: a resource of the model.
 */
public class ExcelFile extends AbstractGraphicalElement implements OMExcelFile {

	/**
	 * Null until a reference is set.
	 */
	@PropertyName("File")
	private ResourceReference resourceReference;

	public ExcelFile() {
		setLabel(new Label(this, 0, -10));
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
