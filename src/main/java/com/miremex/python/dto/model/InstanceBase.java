package com.miremex.python.dto.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What blocks and elements of a model structure share: the type, the place (numbers as text, as
 * the JSON gives them) and the parameter and action values by name (code as text).
 */
public abstract class InstanceBase {
	private String type;
	private String x;
	private String y;
	private Map<String, String> params;
	private Map<String, String> actions;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	/** The parameter values (modifiable, never null). */
	public Map<String, String> getParams() {
		if (params == null) {
			params = new LinkedHashMap<>();
		}
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/** The action code by action name (modifiable, never null). */
	public Map<String, String> getActions() {
		if (actions == null) {
			actions = new LinkedHashMap<>();
		}
		return actions;
	}

	public void setActions(Map<String, String> actions) {
		this.actions = actions;
	}
}
