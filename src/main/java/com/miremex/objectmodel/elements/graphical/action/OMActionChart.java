/*
 * Adds only the return type to the block interface. ActionChart implements it.
 */
package com.miremex.objectmodel.elements.graphical.action;

/**
 * The head of an action chart: the block its chain starts from.
 */
public interface OMActionChart extends OMAbstractActionElement {
	String getReturnType();
}
