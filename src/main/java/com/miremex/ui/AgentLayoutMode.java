package com.miremex.ui;

/** What a dropped agent becomes. */
public enum AgentLayoutMode {
	/** a population of agents of the type */
	POPULATION,
	/** one agent of the type */
	SINGLE_AGENT,
	/** only the agent type, opened in the editor */
	AGENT_TYPE
}
