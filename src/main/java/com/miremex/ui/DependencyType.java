package com.miremex.ui;

/** What a dropped agent needs from libraries the model does not depend on yet. */
public enum DependencyType {
	/** the agent type itself */
	AGENT_TYPE,
	/** the classes of its embedded objects */
	EMBEDDED_OBJECT
}
