package com.miremex.python.dto.descriptor;

/**
 * An action (code run on an event) of a block descriptor: its default code and when it is shown.
 */
public class Action implements IBlockProperty {
	private String defaultValue;
	private String when;

	public Action() {
	}

	public Action(String defaultValue, String when) {
		this.defaultValue = defaultValue;
		this.when = when;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String getWhen() {
		return when;
	}
}
