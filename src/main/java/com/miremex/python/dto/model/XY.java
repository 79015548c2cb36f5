package com.miremex.python.dto.model;

/**
 * A point of a model structure, its numbers as text.
 */
public class XY {
	private String x;
	private String y;

	public XY() {
	}

	public XY(String x, String y) {
		this.x = x;
		this.y = y;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}
}
