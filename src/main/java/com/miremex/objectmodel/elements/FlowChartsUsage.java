/*
 * Lists the roles an agent type can take in flowcharts.
 */
package com.miremex.objectmodel.elements;

/**
 * The role an agent type has in flowcharts.
 */
public enum FlowChartsUsage {
	NONE, TRANSPORTER
}
