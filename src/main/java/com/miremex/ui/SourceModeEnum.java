package com.miremex.ui;

/** Where the agents of a population come from. */
public enum SourceModeEnum {
	/** created by the population itself */
	NONE,
	/** loaded from a database table (an existing database population) */
	DATABASE
}
