package com.miremex.objectmodel.elements.fake;

/**
 * Palette item: a pedestrian density map.
 */
public class PedFakeDensityMap extends AbstactFakeDensityMap {
}
