/*
 * The two severities an indicator can have: error or warning.
 */
package com.miremex.objectmodel.support.indication;

/**
 * How serious an indicator is.
 */
public enum IndicatorTypeEnum {
	ERROR, WARNING
}
