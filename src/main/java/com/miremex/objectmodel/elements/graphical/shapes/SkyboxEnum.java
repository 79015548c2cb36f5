/*
 * Names the skybox images and derives each image name from its constant.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import java.util.Locale;

/**
 * The sky pictures a 3D scene can have around it (resources/skyboxes/&lt;image name&gt;.jpg).
 */
public enum SkyboxEnum {
	CLEAR_SKY, CLOUDY_SKY, NIGHT_SKY;

	/**
	 * Locale.ROOT keeps CLOUDY_SKY as "cloudy_sky" under every default locale.
	 */
	public String getImageName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
