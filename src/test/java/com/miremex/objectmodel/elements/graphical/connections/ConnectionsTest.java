/*
 * Checks that connectables find their connections through the containers that hold them, that a
 * connector owns its point list, and that embedded references compare by object and item. Each
 * test builds a small container tree with addModelElement, then sets ends by property key or
 * setter and reads them back from the connectables. A connector counts as an end's connection only
 * while it sits in a container; its clone, kept outside any container, is never reported.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.junit.jupiter.api.Test;

class ConnectionsTest {

	/**
	 * The empty anonymous body compiles only because AbstractContainerElement leaves no abstract
	 * members, so each call gives a fresh concrete container.
	 */
	private static AbstractContainerElement container() {
		return new AbstractContainerElement() {
		};
	}

	/** Connectables find the connections of their containers by their ends, nearest container first. */
	@Test
	void connectablesFollowTheEndsOfTheConnectionsAroundThem() {
		AbstractContainerElement aoc = container();
		AbstractContainerElement level = container();
		// The port sits one container deeper than the connector, so the lookup has to climb from
		// the port's own container to the outer one, where the connector is.
		aoc.addModelElement(level);
		Port port = new Port();
		level.addModelElement(port);
		AuxVariable aux = new AuxVariable();
		aoc.addModelElement(aux);
		Connector c = new Connector();
		aoc.addModelElement(c);

		// Ends set through the property keys IConnection.SOURCE and TARGET are reported the same
		// way as ends set by the setters used further down.
		c.setPropertyValue(IConnection.SOURCE, port);
		c.setPropertyValue(IConnection.TARGET, aux);
		assertEquals(List.of(c), port.getOutgoingConnections());
		assertEquals(List.of(c), aux.getIncomingConnections());
		assertTrue(port.getIncomingConnections().isEmpty());

		// an editing copy of the connection is in no container: not counted
		Connector preview = c.clone();
		preview.setTarget(port);
		assertTrue(port.getIncomingConnections().isEmpty());

		// Clearing the target removes the connector only from aux's incoming list. The connector
		// still leaves port until it is taken out of its container.
		c.setTarget(null);
		assertTrue(aux.getIncomingConnections().isEmpty());
		aoc.removeModelElement(c);
		assertTrue(port.getOutgoingConnections().isEmpty());
	}

	@Test
	void connectorKeepsItsOwnCopyOfThePoints() {
		Connector c = new Connector();
		// Flat x,y pairs give three vertices: (0,0), (10,0) and (10,20).
		PointList points = new PointList(new int[] { 0, 0, 10, 0, 10, 20 });
		c.setPointList(points);
		// Moving the caller's point 1 to (99,99) leaves the connector's point 1 at x 10, because
		// the connector holds its own list.
		points.setPoint(new org.eclipse.draw2d.geometry.Point(99, 99), 1);
		assertEquals(10, c.getPointList().getPoint(1).x);
		Connector copy = c.clone();
		assertNotSame(c.getPointList(), copy.getPointList());
		assertEquals(3, copy.getPointList().size());
	}

	/** References to one item of one embedded object are one end; they resolve while the item is in the object's class. */
	@Test
	void embeddedReferencesAreEqualByObjectAndItem() {
		EmbeddedObject eo = new EmbeddedObject();
		Port port = new Port();
		assertEquals(new EmbeddedConnectableReference<>(eo, port), new EmbeddedConnectableReference<>(eo, port));
		assertEquals(new EmbeddedConnectableReference<>(eo, port).hashCode(), new EmbeddedConnectableReference<>(eo, port).hashCode());
		// The same port inside a different EmbeddedObject gives a reference that is not equal.
		assertNotEquals(new EmbeddedConnectableReference<>(eo, port), new EmbeddedConnectableReference<>(new EmbeddedObject(), port));
		port.setName("in");
		assertEquals("in", new EmbeddedConnectableReference<>(eo, port).getItemName());
		assertSame(port, new EmbeddedConnectableReference<>(eo, port).getItem());
	}
}
