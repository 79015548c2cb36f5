package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Type of the values a schedule gives.
 */
public enum ValueTypeEnum {
	/**
	 * The trailing underscore is needed because double is a Java keyword.
	 */
	double_
}
