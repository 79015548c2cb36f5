package com.miremex.python.dto.descriptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The short descriptor of an element type of the API: its properties (name to Python type).
 */
public class ElementBrief {
	private Map<String, String> params;

	public Map<String, String> getParams() {
		if (params == null) {
			params = new LinkedHashMap<>();
		}
		return params;
	}
}
