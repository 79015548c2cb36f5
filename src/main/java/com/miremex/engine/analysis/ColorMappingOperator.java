package com.miremex.engine.analysis;

/** How a ColorMapping compares a value with its threshold. */
public enum ColorMappingOperator {
	/** The value is less than the threshold. */
	LESS
}
