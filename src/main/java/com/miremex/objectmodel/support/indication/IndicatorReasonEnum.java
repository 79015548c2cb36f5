package com.miremex.objectmodel.support.indication;

/**
 * What an indicator of a system dynamics variable is about.
 */
public enum IndicatorReasonEnum {
	/** The formula uses a variable that has no link to this one. */
	MISSING_LINK,
	/** A variable is linked to this one but the formula does not use it. */
	MISSING_VAR_IN_EXPRESSION
}
