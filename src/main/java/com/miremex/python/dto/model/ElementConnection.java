package com.miremex.python.dto.model;

/**
 * A connection between two elements of a model structure (by name): a path from one to the other,
 * or one path continuing another.
 */
public class ElementConnection {
	private String from;
	private String to;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
