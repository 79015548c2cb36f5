package com.miremex.objectmodel.elements.fake;

/**
 * Palette item: a transporter density map.
 */
public class TransporterFakeDensityMap extends AbstactFakeDensityMap {
}
