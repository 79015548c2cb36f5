package com.miremex.python.dto.descriptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The descriptor of a library block: its parameters and actions by name.
 */
public class Block {
	private Map<String, Param> params;
	private Map<String, Action> actions;

	public Map<String, Param> getParams() {
		if (params == null) {
			params = new LinkedHashMap<>();
		}
		return params;
	}

	public Map<String, Action> getActions() {
		if (actions == null) {
			actions = new LinkedHashMap<>();
		}
		return actions;
	}
}
