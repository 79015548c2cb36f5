package com.miremex.python.dto.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The structure of one agent type as the Python / AI API reads and writes it (JSON): blocks and
 * elements by name, the connectors between block ports, the connections between elements, and the
 * agent type's scale. Every collection getter gives a modifiable collection, never null.
 */
public class ModelStructure {
	private String modelName;
	private String scale;
	private Map<String, BlockInstance> blocks;
	private List<Connector> connectors;
	private Map<String, ElementInstance> elements;
	private List<ElementConnection> elementConnections;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/** Pixels per meter, as text. */
	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public Map<String, BlockInstance> getBlocks() {
		if (blocks == null) {
			blocks = new LinkedHashMap<>();
		}
		return blocks;
	}

	public void setBlocks(Map<String, BlockInstance> blocks) {
		this.blocks = blocks;
	}

	public List<Connector> getConnectors() {
		if (connectors == null) {
			connectors = new ArrayList<>();
		}
		return connectors;
	}

	public void setConnectors(List<Connector> connectors) {
		this.connectors = connectors;
	}

	public Map<String, ElementInstance> getElements() {
		if (elements == null) {
			elements = new LinkedHashMap<>();
		}
		return elements;
	}

	public void setElements(Map<String, ElementInstance> elements) {
		this.elements = elements;
	}

	public List<ElementConnection> getElementConnections() {
		if (elementConnections == null) {
			elementConnections = new ArrayList<>();
		}
		return elementConnections;
	}

	public void setElementConnections(List<ElementConnection> elementConnections) {
		this.elementConnections = elementConnections;
	}
}
