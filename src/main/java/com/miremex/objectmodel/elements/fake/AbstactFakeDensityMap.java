package com.miremex.objectmodel.elements.fake;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A palette item that stands for a density map of one kind; the palette makes a real density map
 * of that kind from it.
 */
public abstract class AbstactFakeDensityMap extends AbstractModelElement {
}
