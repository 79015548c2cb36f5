/*
 * Names the tile sets a GIS map offers, each with fixed display text. For example, SATELLITE gives
 * "Satellite" from getText.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * The named tile sets a GIS map can show (read from the tile source set up on this machine); the
 * text is written on the map.
 */
public enum TileURLProviderEnum {
	STREET_MAP("Street map"), TOPOGRAPHIC_MAP("Topographic map"), SATELLITE("Satellite");

	private final String text;

	TileURLProviderEnum(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
