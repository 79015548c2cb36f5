package com.miremex.python.dto.descriptor;

import java.util.List;

/**
 * A parameter of a block descriptor: its type (a Java type name, a units class name of the
 * library's units, or alternatives joined by " or "), its default code, the values offered and
 * when it is shown.
 */
public class Param implements IBlockProperty {
	private String type;
	private String defaultValue;
	private List<String> values;
	private String when;

	public Param() {
	}

	public Param(String type, String defaultValue, List<String> values, String when) {
		this.type = type;
		this.defaultValue = defaultValue;
		this.values = values;
		this.when = when;
	}

	public String getType() {
		return type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/** The codes the parameter editor offers, or null. */
	public List<String> getValues() {
		return values;
	}

	@Override
	public String getWhen() {
		return when;
	}
}
