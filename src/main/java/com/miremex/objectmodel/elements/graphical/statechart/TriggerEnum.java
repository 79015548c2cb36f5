/*
 * Lists the five kinds of trigger a transition can have.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * What fires a transition.
 */
public enum TriggerEnum {
	timeout, rate, condition, message, arrival
}
