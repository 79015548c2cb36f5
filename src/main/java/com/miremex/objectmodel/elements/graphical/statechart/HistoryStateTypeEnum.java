/*
 * Lists the two depths a history state can remember.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Whether a history state remembers the last state of its level only or the deepest one.
 */
public enum HistoryStateTypeEnum {
	shallow, deep
}
