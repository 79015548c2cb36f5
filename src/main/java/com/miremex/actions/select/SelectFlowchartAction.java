/*
 * Selects whole flowcharts: every embedded object reachable through connectors from the given
 * starting objects, plus those connectors. The constructor builds an undirected adjacency map from
 * the container of the first starting object, but only when that container is an
 * ActiveObjectClass. isValid reports whether any start has at least one link. run walks the map
 * from each start and merges the groups into one viewer selection.
 */
package com.miremex.actions.select;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectFlowchartAction extends AbstractViewerAction {

	private List<EmbeddedObject> embeddedObjects;
	/**
	 * Each key maps to its neighbours, each paired with the connector that links them; every
	 * connector is listed under both of its ends.
	 */
	private Map<EmbeddedObject, List<Pair<EmbeddedObject,Connector>>> connectionMap; // flow chart adjacency list

	public SelectFlowchartAction(FigureCanvasViewer viewer, List<EmbeddedObject> embeddedObjects) {
		super(viewer);
		setText(GraphicalEditorMessages.selectFlowchart);
		setId("com.miremex.actions.edit.selectflowchart");
		this.embeddedObjects = embeddedObjects;
		this.connectionMap = null;
		// An empty list throws here, and the map is built from the first object's container alone.
		AbstractContainerElement container = ModelUtilities.getContainer(embeddedObjects.get(0));
		if(container != null && container instanceof ActiveObjectClass) {
			this.connectionMap = buildConnectionMap((ActiveObjectClass)container);
		}
	}
	
	// BFS
	private Set<AbstractModelElement> collectConnected(Map<EmbeddedObject, List<Pair<EmbeddedObject,Connector>>> connectionMap, EmbeddedObject startingElement) {
		// Breadth-first walk: objects are added at the head and taken from the tail, so the queue
		// is first in, first out. group doubles as the visited set and an object is marked when it
		// is queued, so each one is expanded once, even in cycles.
		Set<AbstractModelElement> group = new HashSet<AbstractModelElement>();
		LinkedList<EmbeddedObject> queue = new LinkedList<EmbeddedObject>();
		
		queue.addFirst(startingElement);
		group.add(startingElement);
		
		while(queue.size() > 0) {
			EmbeddedObject element = queue.removeLast();
			// Every object reached must be a key of the map; a starting object from outside the
			// container gives null here and the loop throws.
			List<Pair<EmbeddedObject, Connector>> otherElements = connectionMap.get(element);
			for(Pair<EmbeddedObject, Connector> otherPair : otherElements) {
				// Connectors are added unconditionally, and the set drops the repeat when the same
				// connector is seen again from its other end.
				group.add(otherPair.getSecond());
				EmbeddedObject other = otherPair.getFirst();
				// Example with A–B–C starting at A: A is taken and B queued; B is taken, A is
				// already in group and skipped, and C is queued; C is taken and the walk ends with
				// A, B, C and both connectors.
				if(!group.contains(other)) {
					group.add(other);
					queue.addFirst(other);
				}
			}
		}
	
		return group;
	}
	
	/**
	 * Every embedded object of the class gets an entry first, so an unconnected object maps to an
	 * empty list rather than being absent.
	 */
	private Map<EmbeddedObject, List<Pair<EmbeddedObject,Connector>>> buildConnectionMap(ActiveObjectClass aoc) {
		List<Connector> connectors = aoc.getConnectors();
		List<EmbeddedObject> embeddedObjects = aoc.getEmbeddedObjects();
		
		Map<EmbeddedObject, List<Pair<EmbeddedObject,Connector>>> connectionMap = new HashMap<EmbeddedObject, List<Pair<EmbeddedObject,Connector>>>();
		for(EmbeddedObject eo : embeddedObjects) {
			connectionMap.put(eo, new ArrayList<Pair<EmbeddedObject,Connector>>());
		}
		
		for(Connector c : connectors) {
			EmbeddedObject from = toEmbeddedObject(c.getSource());
			EmbeddedObject other = toEmbeddedObject(c.getTarget());
			// Connectors with an end that is not an embedded-object reference are left out of the
			// graph.
			if(from != null && other != null) {
				connectionMap.get(from).add(new Pair<EmbeddedObject,Connector>(other, c));
				connectionMap.get(other).add(new Pair<EmbeddedObject,Connector>(from, c));
			}
		}
		
		return connectionMap;
	}
	
	/**
	 * Only an EmbeddedConnectableReference maps to an object; any other connectable, or null,
	 * gives null.
	 */
	private EmbeddedObject toEmbeddedObject(IConnectable c) {
		return c instanceof EmbeddedConnectableReference ? ((EmbeddedConnectableReference)c).getEmbeddedObject() : null;
	}
	
	/**
	 * True only when the map exists and at least one starting object has a connector, so there is
	 * something beyond the starts to select.
	 */
	public boolean isValid() {
		if (connectionMap==null)
			return false;
		for(EmbeddedObject obj : embeddedObjects) {
			if(connectionMap.containsKey(obj) && !connectionMap.get(obj).isEmpty()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With connectionMap null the walk throws, so isValid must be true before running; a start
	 * that was already reached from another start is walked again, and the set removes the
	 * repeats.
	 */
	public void run() {
		Set<AbstractModelElement> selection = new HashSet<AbstractModelElement>();
		for(EmbeddedObject eo : embeddedObjects) {
			Set<AbstractModelElement> group = collectConnected(connectionMap, eo);
			selection.addAll(group);
		}
		getViewer().setSelectionToElements(selection, true);
	}

}
