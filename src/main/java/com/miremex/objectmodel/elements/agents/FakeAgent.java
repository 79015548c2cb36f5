/*
 * Stands in on the canvas while the palette's agent item is dragged. It carries two wizard
 * settings: the proposed flowchart usage and whether to create only an agent type. Each setter
 * fires a change event named after its field's @PropertyName, so editors bound to those names
 * update.
 */
package com.miremex.objectmodel.elements.agents;

import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The palette's "Agent" item while it is dragged: dropping it starts the population wizard
 * (agent type, population, or agent type only).
 */
public class FakeAgent extends AbstractGraphicalElement {
	/**
	 * NONE is the default, so the wizard proposes a plain agent type unless something sets another
	 * usage.
	 */
	@PropertyName("Flowcharts Usage")
	private FlowChartsUsage flowChartsUsage = FlowChartsUsage.NONE;

	@PropertyName("Agent Type Only")
	private boolean agentTypeOnly;

	/** The flowchart role the wizard proposes for the new agent type. */
	public FlowChartsUsage getFlowChartsUsage() {
		return flowChartsUsage;
	}

	public void setFlowChartsUsage(FlowChartsUsage flowChartsUsage) {
		FlowChartsUsage old = this.flowChartsUsage;
		this.flowChartsUsage = flowChartsUsage;
		// The event name has to stay identical to the annotation text "Flowcharts Usage",
		// including the space.
		firePropertyChange("Flowcharts Usage", old, flowChartsUsage);
	}

	/** True if the drop makes only an agent type (no population). */
	public boolean isAgentTypeOnly() {
		return agentTypeOnly;
	}

	public void setAgentTypeOnly(boolean agentTypeOnly) {
		boolean old = this.agentTypeOnly;
		this.agentTypeOnly = agentTypeOnly;
		firePropertyChange("Agent Type Only", old, agentTypeOnly);
	}
}
