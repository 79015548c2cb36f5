/*
 * Lets code reach the Attractor elements an area holds without knowing the area's class.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import java.util.List;

/**
 * Markup that holds attractors (points agents head for inside it); their x, y are relative to it.
 */
public interface IAttractable {
	List<Attractor> getAttractors();
}
