/*
 * Builds a three-block flow a → eo → b inside one agent class, with one connector into eo and one
 * out of it, and checks that a DisconnectCommand on eo replaces both with a single connector from
 * a's port to b's port. The command is then undone and redone, so the test also fixes that undo
 * puts back the two original connector objects in their order and redo restores the joined one.
 */
package com.miremex.objectmodel.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.ports.Port;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Taking a block out of a flow joins its neighbours; undo restores its connectors. */
class DisconnectCommandTest {

	/**
	 * Each connector's point list is relative to its x and holds two points 50 apart, so c1 spans
	 * 0..50 and c2 spans 50..100.
	 */
	private static Connector connector(double x, IConnectable from, IConnectable to) {
		Connector c = new Connector();
		c.setX(x);
		c.setPointList(new PointList3D(new double[] { 0, 0, 50, 0 }));
		c.setSource(from);
		c.setTarget(to);
		return c;
	}

	@Test
	void theNeighboursGetOneConnector() {
		ActiveObjectClass aoc = new ActiveObjectClass();
		Port in = new Port();
		Port out = new Port();
		EmbeddedObject a = new EmbeddedObject();
		EmbeddedObject eo = new EmbeddedObject();
		EmbeddedObject b = new EmbeddedObject();
		for (EmbeddedObject e : List.of(a, eo, b)) {
			aoc.addModelElement(e);
		}
		IConnectable fromA = new EmbeddedConnectableReference<>(a, out);
		IConnectable toB = new EmbeddedConnectableReference<>(b, in);
		Connector c1 = connector(0, fromA, new EmbeddedConnectableReference<>(eo, in));
		Connector c2 = connector(50, new EmbeddedConnectableReference<>(eo, out), toB);
		aoc.addModelElement(c1);
		aoc.addModelElement(c2);

		DisconnectCommand command = new DisconnectCommand(eo);
		// The joined route is known before execution: it runs from c1's start at absolute (0,0) to
		// c2's end at 50 + 50 = (100,0), two points in all.
		assertArrayEquals(new int[] { 0, 0, 100, 0 }, command.getAbsolutePointList().toIntArray());
		command.execute();
		List<Connector> connectors = aoc.getConnectors();
		assertEquals(1, connectors.size());
		// assertSame: the new connector reuses the very end references of the outer blocks.
		assertSame(fromA, connectors.get(0).getSource());
		assertSame(toB, connectors.get(0).getTarget());

		command.undo();
		assertEquals(List.of(c1, c2), aoc.getConnectors());
		command.redo();
		// connectors is the list read after execute, so redo must bring back that joined
		// connector.
		assertEquals(connectors, aoc.getConnectors());
	}
}
