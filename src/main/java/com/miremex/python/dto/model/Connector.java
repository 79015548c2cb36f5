package com.miremex.python.dto.model;

/**
 * A connector between two block ports of a model structure; each end is "block.port".
 */
public class Connector {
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

	public boolean isConnectedFrom() {
		return from != null && !from.isBlank();
	}

	public boolean isConnectedTo() {
		return to != null && !to.isBlank();
	}

	public String getFromBlock() {
		return block(from);
	}

	public String getFromPort() {
		return port(from);
	}

	/** Keeps the block, replaces the port. */
	public void setFromPort(String port) {
		from = getFromBlock() + "." + port;
	}

	public String getToBlock() {
		return block(to);
	}

	public String getToPort() {
		return port(to);
	}

	/** The part before the last dot (all of it without a dot). */
	private static String block(String end) {
		if (end == null) {
			return null;
		}
		int dot = end.lastIndexOf('.');
		return (dot < 0 ? end : end.substring(0, dot)).trim();
	}

	/** The part after the last dot, or null without a dot. */
	private static String port(String end) {
		int dot = end == null ? -1 : end.lastIndexOf('.');
		return dot < 0 ? null : end.substring(dot + 1).trim();
	}
}
