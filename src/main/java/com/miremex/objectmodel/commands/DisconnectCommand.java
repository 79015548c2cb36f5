/*
 * Cuts an embedded object out of the connector flow in its parent container. The constructor finds
 * every connector with an end at the object or at one of its port references, and marks one
 * incoming and one outgoing connector for bridging when there is exactly one of each. execute
 * builds the bridging connector once from their joined bend points, then removes the touching
 * connectors, recording each one's next sibling, and adds the bridge. undo takes the bridge out
 * and puts the connectors back in reverse order.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Takes an embedded object out of the flow it is connected into: the connectors at its ports go,
 * and when exactly one comes in and one goes out, a connector from the first one's source to the
 * second one's target replaces them (through the bend points of both). Undo puts the former
 * connectors back.
 */
public class DisconnectCommand implements ICommand {
	private final EmbeddedObject embeddedObject;
	private final AbstractContainerElement container;
	/**
	 * Every connector with an end at the object, including loops from the object to itself; fixed
	 * at construction.
	 */
	private final List<Connector> removed = new ArrayList<>();
	/**
	 * Next sibling of each removed connector, at the same index as in removed; refilled on every
	 * redo.
	 */
	private final List<AbstractModelElement> following = new ArrayList<>();
	private Connector incoming;
	private Connector outgoing;
	private Connector bypass;

	public DisconnectCommand(EmbeddedObject embeddedObject) {
		this.embeddedObject = embeddedObject;
		// Without a container parent nothing is collected, and execute and undo do nothing.
		this.container = embeddedObject.getParent() instanceof AbstractContainerElement c ? c : null;
		if (container != null) {
			List<Connector> in = new ArrayList<>();
			List<Connector> out = new ArrayList<>();
			for (Connector c : container.getChildren(Connector.class)) {
				// A connector end counts as at the object when it is the object itself or a port
				// reference embedded in it.
				boolean toIt = isAt(c.getTarget()), fromIt = isAt(c.getSource());
				if (toIt || fromIt) {
					removed.add(c);
				}
				// A loop from the object to itself is removed but is neither incoming nor
				// outgoing, so one in, one out and one loop still give a bypass.
				if (toIt && !fromIt) {
					in.add(c);
				} else if (fromIt && !toIt) {
					out.add(c);
				}
			}
			// With no incoming connector, or more than one, there is no bypass, but the touching
			// connectors are still removed.
			if (in.size() == 1 && out.size() == 1) {
				incoming = in.get(0);
				outgoing = out.get(0);
			}
		}
	}

	private boolean isAt(IConnectable end) {
		// r is read only when the instanceof holds, since && binds tighter than ||.
		return end == embeddedObject || end instanceof EmbeddedConnectableReference<?> r && r.getEmbeddedObject() == embeddedObject;
	}

	/**
	 * The path (absolute) of the connector that replaces the object's connectors: the points of
	 * the incoming connector up to the object and of the outgoing one after it; empty when no
	 * connector replaces them.
	 */
	public PointList getAbsolutePointList() {
		PrecisionPointList<?> result = new PrecisionPointList<>();
		if (incoming != null) {
			// Drops the incoming connector's last point, its end at the object, and the outgoing
			// one's first point: incoming a, b, c and outgoing d, e, f give a, b, e, f.
			add(result, incoming, 0, incoming.getPointList().size() - 1);
			add(result, outgoing, 1, outgoing.getPointList().size());
		}
		return result;
	}

	private static void add(PrecisionPointList<?> result, Connector c, int from, int to) {
		PrecisionPoint p = new PrecisionPoint();
		for (int i = from; i < to; i++) {
			c.getPointList().getPoint(p, i);
			// Point lists are relative to the connector's x and y; adding them makes the result
			// absolute.
			result.addPoint(p.preciseX() + c.getX(), p.preciseY() + c.getY());
		}
	}

	@Override
	public void execute() {
		if (container == null) {
			return;
		}
		// The bypass is built only on the first execute; a later execute adds the same object
		// again.
		if (incoming != null && bypass == null) {
			PointList path = getAbsolutePointList();
			bypass = new Connector();
			bypass.setId(IdGenerator.getId());
			// Named after the incoming connector and made free in the container.
			bypass.setName(container.getFreeElementName(incoming.getName()));
			PrecisionPoint first = new PrecisionPoint();
			path.getPoint(first, 0);
			// The bypass is placed at the first path point and its points are stored relative to
			// it, so its first point is (0, 0).
			bypass.setX(first.preciseX());
			bypass.setY(first.preciseY());
			PrecisionPointList<?> relative = new PrecisionPointList<>();
			PrecisionPoint p = new PrecisionPoint();
			for (int i = 0; i < path.size(); i++) {
				path.getPoint(p, i);
				relative.addPoint(p.preciseX() - first.preciseX(), p.preciseY() - first.preciseY());
			}
			bypass.setPointList(relative);
			// The bypass runs from the incoming connector's source to the outgoing connector's
			// target.
			bypass.setSource(incoming.getSource());
			bypass.setTarget(outgoing.getTarget());
		}
		// execute shares the removing and adding with redo.
		redo();
	}

	@Override
	public void redo() {
		// Cleared so that its indices match removed for the next undo.
		following.clear();
		for (Connector c : removed) {
			// Each sibling is recorded after the earlier removals, so undo has to put the
			// connectors back in reverse order.
			following.add(Containment.remove(container, c));
		}
		if (bypass != null) {
			container.addModelElement(bypass);
		}
	}

	@Override
	public void undo() {
		if (container == null) {
			return;
		}
		// The bypass goes before the old connectors return.
		if (bypass != null) {
			container.removeModelElement(bypass);
		}
		// Reverse order puts each recorded sibling back before its predecessor is inserted: if A
		// was removed first and B followed it, B returns first and A lands in front of it.
		for (int i = removed.size() - 1; i >= 0; i--) {
			Containment.putBack(container, removed.get(i), following.get(i));
		}
	}

	@Override
	public String getCommandName() {
		return "Disconnect";
	}
}
