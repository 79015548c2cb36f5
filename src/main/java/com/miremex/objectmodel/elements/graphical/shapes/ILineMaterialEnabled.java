/*
 * Adds a texture option to a colourable line, so line drawing can pick a material over the colour.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * An element whose line is painted with a colour ("Line Color") or a texture ("Line Material",
 * which wins when set).
 */
public interface ILineMaterialEnabled extends ILineColorable {
	Integer getLineColor();

	/**
	 * Null when no material is set; then the line colour is used.
	 */
	MaterialEnum getLineMaterial();

	void setLineMaterial(MaterialEnum lineMaterial);
}
