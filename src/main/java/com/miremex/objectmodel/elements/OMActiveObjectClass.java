/*
 * Describes an agent type as the editor sees it: one container that exposes its elements sorted by
 * kind (parameters, ports, connectors, embedded objects, agent links, levels, statechart and
 * animation layer elements). It also gives the model it belongs to, an optional library, the
 * current level with its scale, and a flowchart-usage setting that can be both read and written.
 * Each typed list is declared with a wildcard, so callers can read these lists but cannot add
 * elements through them.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMBidirectionalLinkToAgents;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.library.Library;

import java.util.List;

/**
 * An agent type: the class whose elements the graphical editor shows.
 */
public interface OMActiveObjectClass extends OMAbstractContainerElement {
	OMLevel getCurrentLevel();

	Scale getScale();

	List<? extends OMParameter> getParameters();

	List<? extends OMPort> getPorts();

	List<? extends OMConnector> getConnectors();

	List<? extends OMEmbeddedObject> getEmbeddedObjects();

	List<? extends OMBidirectionalLinkToAgents> getAgentLinks();

	List<? extends OMAbstractModelElement> getAnimationLayerElements();

	OMModel getModel();

	/** The library the class belongs to, or null. */
	Library getLibrary();

	/**
	 * The setting takes the same FlowChartsUsage values that FakeAgent offers when a new agent
	 * type is proposed.
	 */
	void setFlowChartsUsage(FlowChartsUsage usage);

	FlowChartsUsage getFlowChartsUsage();

	List<? extends OMLevel> getLevels();

	List<? extends OMAbstractModelElement> getStateChartElements();

	/** True for the agent types that are flowchart blocks (those of libraries, or marked so). */
	boolean isFlowchartBlock();
}
