/*
 * Lists line and fill textures; each constant's lowercase name selects its picture file.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import java.util.Locale;

/**
 * A texture a shape's line or fill can be painted with instead of a colour; the editor paints it
 * with the picture resources/materials/&lt;image name&gt;.png.
 */
public enum MaterialEnum {
	ASPHALT, BRICK, CONCRETE, GRASS, GRAVEL, METAL, SAND, TILE, WATER, WOOD;

	public String getImageName() {
		// Uses Locale.ROOT so the name does not depend on the default locale; for example, BRICK
		// gives "brick", which leads to resources/materials/brick.png.
		return name().toLowerCase(Locale.ROOT);
	}
}
