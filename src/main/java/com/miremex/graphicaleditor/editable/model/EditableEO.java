/*
 * Lets the graphical editor reconnect an embedded object while it is moved, cloned or
 * disconnected. connect is the entry point and first tries autoconnect. findOverlappingConnector
 * looks for a connector of the parent class that runs through two of the object's ports; if there
 * is none, autoConnectNearestPort picks the closest pair of public ports shared with a
 * neighbouring embedded object. Both write their choices into the shared portToObject map, and
 * connector records the overlapping connector. connect then attaches or detaches loose connector
 * ends that fall on the object's public elements, and validate checks those attachments.
 * Autoconnect runs only when portToObject and embeddedObjectsBounds have been set, and operation
 * and connected decide whether it runs at all.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.engine.UtilitiesCollection;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.DisconnectOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.ui.PointGeometry;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableEO extends AbstractGraphicalEditable<EmbeddedObject> implements ConnectionConnectable, IOriginable, IValidateable {
	
	/**
	 * Connections with a loose end to test against this object; it stays an empty immutable set
	 * until setHangingConnections, so by default connect and validate have nothing to place or
	 * check.
	 */
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();
	/**
	 * Maps each port of this object's class to the reference autoconnect chose for it, or to null
	 * when nothing was chosen; while it is null, autoconnect in connect and the clearing in
	 * setOperation are both skipped.
	 */
	private Map<Port, EmbeddedConnectableReference> portToObject = null;
	/**
	 * Starts as the wrapped model; the references built in connect and the identity checks in
	 * validate and in the disconnect filter use this value rather than model.
	 */
	private EmbeddedObject origin;
	/**
	 * Scratch rectangle reused for each public element's bounds in connect; its value means
	 * something only within one loop iteration.
	 */
	private PrecisionRectangle elementBounds = new PrecisionRectangle();
	
	/**
	 * Class of the current editing operation, compared by identity with DisconnectOperation,
	 * CloneOperation and MoveOperation.
	 */
	private Class<?> operation;
	/**
	 * Together with operation, decides in connect whether autoconnect runs.
	 */
	private boolean connected = false;
	
	// Used for autoconnect
	private Connector connector;
	/**
	 * Bounds of other embedded objects, keyed by object and searched by autoConnectNearestPort;
	 * while it is null, autoconnect does not run.
	 */
	private Map<EmbeddedObject, PrecisionRectangle> embeddedObjectsBounds = null;

	public EditableEO(EmbeddedObject model) {
		super(model);
		this.origin = model;
	} 
	
	public Map<Port, EmbeddedConnectableReference> getPortToObject() {
		return portToObject;
	}
	
	public void setPortToObject(Map<Port, EmbeddedConnectableReference> portToObject) {
		this.portToObject = portToObject;
	}

	@Override
	public EmbeddedObject getOrigin() {
		return this.origin;
	}

	@Override
	public void setOrigin(AbstractModelElement origin) {
		this.origin = (EmbeddedObject) origin;
	}

	@Override
	public void setHangingConnections(Set<IHangingConnection> connections) {
		this.hangingConnections = connections;
	}
	
	@Override
	public void connect(Set<AbstractModelElement> selectedElements) {
		// Cleared on every call, so a connector found by an earlier call is not reported after
		// this one.
		connector = null;
		
		// Without a resolved class there are no ports or variables to work with, so nothing is
		// attached or detached.
		if (!model.getAocReference().isResolved()) {
			return;
		}
		ActiveObjectClass aoc = origin.getAocReference().getElement();
		
		// && binds tighter than ||: an unconnected object autoconnects unless it is being
		// disconnected, and a connected one only during a disconnect or clone; for example,
		// connected with a move gives false.
		boolean autoConnectEnabled = !connected && operation != DisconnectOperation.class 
				|| connected && (operation == DisconnectOperation.class || operation == CloneOperation.class);
		
		// findOverlappingConnector is evaluated last, only when the earlier checks pass, and it
		// rewrites portToObject; when it finds a connector through two ports, nearest-port
		// autoconnect is skipped and those two mappings stay.
		if (portToObject != null && embeddedObjectsBounds != null 
				&& origin.getParent() instanceof ActiveObjectClass 
				&& autoConnectEnabled
				&& !findOverlappingConnector(aoc, (ActiveObjectClass) origin.getParent())) { 
			autoConnectNearestPort(aoc);
		}
	
		// Autoconnect results are kept even when there are no loose ends to place.
		if (hangingConnections.isEmpty()) {
			return;
		}

		// Only public ports, flows, auxiliary and stock variables of the class can receive a loose
		// end.
		@SuppressWarnings("unchecked")
		Collection<AbstractGraphicalElement> accessableElements = 
				(Collection<AbstractGraphicalElement>) UtilitiesCollection.filter (
						new JointCollection<AbstractGraphicalElement>(
								aoc.getPorts(),
								aoc.getFlows(),
								aoc.getAuxVariables(),
								aoc.getStockVariables()), 
						var -> var.isPublicFlag());
		// The class location is subtracted below so that element bounds measured inside the class
		// become canvas bounds at this object's position; for example, a class at (10,20) and an
		// object at (100,50) shift every rectangle by (90,30).
		Point position = PointGeometry.getLocation(aoc, null);
		for (AbstractGraphicalElement connectable : accessableElements) {
			ConnectionHelper.getBoundsOf(elementBounds, connectable);
			elementBounds.translate(new PrecisionPoint(getX() - position.x, getY() - position.y));
		
			// One reference per element, shared by every hanging connection in the inner loop.
			EmbeddedConnectableReference reference = new EmbeddedConnectableReference(origin, (IConnectable) connectable);
			
			for (IHangingConnection iconnection : hangingConnections) {
				// Only connector editables are handled; other hanging connections are left
				// untouched.
				if (!(iconnection instanceof EditableConnector)) {
					continue;
				}
				
				EditableConnector hangingConnector = (EditableConnector)iconnection;
				if (hangingConnector.isSourceHanging()) {
					// point of source hanging connection intersects with this embedded object
					if (elementBounds.contains(hangingConnector.getSourcePoint())) {
						hangingConnector.setSource(reference);
						// Removing the element drops any autoconnect entry it had; only ports can
						// be keys, so flows and variables never have one.
						if (portToObject != null)
							portToObject.remove(connectable);
					} else if (reference.equals(hangingConnector.getModel().getSource())) {
						// the connection was hanging
						hangingConnector.setSource(null);				
					}
				}
				
				if (hangingConnector.isTargetHanging()) {
					// point of target hanging connection intersects with this embedded object
					if (elementBounds.contains(hangingConnector.getTargetPoint())) {
						hangingConnector.setTarget(reference);
						if (portToObject != null)
							portToObject.remove(connectable);
					} else if (reference.equals(hangingConnector.getModel().getTarget())) {
						// the connection was hanging
						hangingConnector.setTarget(null);					
					}
				}
			}
		}
	}
	
	/**
	 * Returns true and records the connector when a connector of the parent class passes within
	 * PORT_AUTOCONNECT_TOLERANCE of two of this object's ports, mapping both ports to references
	 * to this object; otherwise returns false. portToObject must not be null.
	 */
	private boolean findOverlappingConnector(ActiveObjectClass outerAoc, ActiveObjectClass parentAoc) {
		boolean autoConnected = false;
		connector = null;
		PrecisionPoint sourcePoint = new PrecisionPoint();
		PrecisionPoint targetPoint = new PrecisionPoint();
		PrecisionPoint portCenterPoint = new PrecisionPoint();
		PrecisionRectangle connectorBounds = new PrecisionRectangle();

		PrecisionRectangle embeddedObjectBounds = Utilities.getEoBounds(model);
		// +2*AUTOCONNECT_TOLERANCE is needed to make sure, that the lines that are
		// at 1 pixel distance to embedded object, are counted as overlapping
		embeddedObjectBounds.expand(Utilities.PORT_AUTOCONNECT_TOLERANCE, Utilities.PORT_AUTOCONNECT_TOLERANCE);		
		for (Connector parentConnector : (Collection<Connector>)parentAoc.getConnectors()) {
			
			// Resetting every inner port on each connector's turn leaves all entries null when no
			// connector matches; when the parent has no connectors, the map is left as it was.
			for (Port innerPort : outerAoc.getPorts()) {
				portToObject.put(innerPort, null);
			}
			
			// During a disconnect, connectors already attached to this object at either end are
			// skipped, so they cannot count as overlapping.
			if (operation == DisconnectOperation.class) {
				if (parentConnector.getTarget() instanceof EmbeddedConnectableReference) {
					EmbeddedConnectableReference portRef = (EmbeddedConnectableReference) parentConnector.getTarget();
					if (portRef.isResolved() && portRef.getEmbeddedObject() == getOrigin()) {
						continue;
					}
				}
				
				if (parentConnector.getSource() instanceof EmbeddedConnectableReference) {
					EmbeddedConnectableReference portRef = (EmbeddedConnectableReference) parentConnector.getSource();
					if (portRef.isResolved() && portRef.getEmbeddedObject() == getOrigin()) {
						continue;
					}
				}
			}
			
			// calculate for each connector it's real bounds on canvas
			ConnectionHelper.getBoundsOf(connectorBounds, parentConnector);
			
			// check if invisible connector intersects or is inside embedded object
			if (connectorBounds.intersects(embeddedObjectBounds)) {
				// Connector points are relative to the connector's own position; a copy is shifted
				// by its x and y so it can be compared with port locations on the canvas.
				PointList pointList = parentConnector.getPointList().getCopy();
				for (int pointIndex = 0; pointIndex < pointList.size(); ++pointIndex) {
					pointList.getPoint(sourcePoint, pointIndex);
					sourcePoint.translate(parentConnector.getX(), parentConnector.getY());
					pointList.setPoint(sourcePoint, pointIndex);
				}
				
				int numHits = 0;
				Port port1 = null;
				Port port2 = null;
				// check if point intersect or is inside embedded object of any lines of a connector				
				for (Port inport : outerAoc.getPorts()) {
					// At most two ports are recorded: the first hit becomes port1 and the second
					// becomes port2.
					if (numHits == 2) {
						break;
					}
					PointGeometry.getPortLocation(model, inport, portCenterPoint);
					// Each consecutive pair of points is one segment, so a connector with a single
					// point has no segments and cannot hit.
					for (int pointIndex = 0; pointIndex < pointList.size()-1; ++pointIndex) {
						pointList.getPoint(sourcePoint, pointIndex);
						pointList.getPoint(targetPoint, pointIndex + 1);

						// check the distance from center with precision 1 pixel
						if (PointGeometry.distanceToSegment(sourcePoint, targetPoint, portCenterPoint) 
								<= Utilities.PORT_AUTOCONNECT_TOLERANCE) {
							if (numHits == 0) {
								port1 = inport;
							} else {
								port2 = inport;
							}
						
						// One hit per port is enough, so the segment loop stops at the first
						// segment within tolerance.
						++numHits;
						break;
						}
					}
				}
				// port and overlapping embedded object intersect or inside embedded object for a connector 
				if (numHits == 2) { 
					// Both references point at the wrapped model, and the first qualifying
					// connector in the parent's order wins.
					autoConnected = true;
					connector = parentConnector;
					portToObject.put(port1, new EmbeddedConnectableReference(getModel(), port1));
					portToObject.put(port2, new EmbeddedConnectableReference(getModel(), port2));
					return autoConnected;
				}
			}
		}
		
		return autoConnected;
	}
	
	/*
	 * Connects the nearest pair of public ports of this object and of an intersecting
	 * embedded object, if they are closer than the autoconnect distance.
	 */	
	private void autoConnectNearestPort(ActiveObjectClass aoc) {		
		// Every port starts unmapped, which discards anything findOverlappingConnector wrote.
		for (Port port : aoc.getPorts()) {
			portToObject.put(port, null);
		}
		
		Port innerPort = null;
		EmbeddedObject nearestEo = null;
		Port outerPort = null;
				
		// Only embedded objects whose stored bounds touch this object's bounds, grown by half the
		// autoconnect distance on each side, are searched.
		PrecisionRectangle embeddedObjectBounds = Utilities.getEoBounds(model);
		double halfMaxDist = Utilities.EO_AUTOCONNECT_DISTANCE/2d;
		embeddedObjectBounds.expand(halfMaxDist, halfMaxDist);
		
		PrecisionPoint center1 = new PrecisionPoint();
		PrecisionPoint center2 = new PrecisionPoint();
		double maxDist = Utilities.EO_AUTOCONNECT_DISTANCE;
		// Starting above maxDist means any pair that passes the maxDist test replaces it; the
		// strict comparison below keeps the first pair found when distances tie.
		double distance = maxDist+10.0;
		
		for (EmbeddedObject emdeddedObject : embeddedObjectsBounds.keySet()) {
			if (!embeddedObjectBounds.intersects(embeddedObjectsBounds.get(emdeddedObject))) {
				continue;
			}
			ActiveObjectClass emdeddedAoc = (ActiveObjectClass) emdeddedObject.getAocReference().getElement();
			for (Port port1 : aoc.getPorts()) {
				for (Port port2 : emdeddedAoc.getPorts()) {
					if (!port2.isPublicFlag() || !port1.isPublicFlag()) {
						continue;
					}
					// Both port centres are found on the canvas, one relative to this object and
					// one relative to the candidate object.
					PointGeometry.getPortLocation(model, port1, center1);
					PointGeometry.getPortLocation(emdeddedObject, port2, center2);

					double distMeasure = weightedDistance(center1, center2);
					if (distMeasure >= maxDist) {
						continue;
					}

					if (distance > distMeasure) {
						distance = distMeasure;
						innerPort = port1;
						outerPort = port2;
						nearestEo = emdeddedObject;
					}
				}

			}
		}
		
		// At most one port gets a reference, and it points at the port of the other object, not at
		// this one.
		if (innerPort != null) {
			portToObject.put(innerPort, new EmbeddedConnectableReference(nearestEo, outerPort));
		}
	}
	
	/*
	 * Distance between the points with the horizontal component scaled by 0.9
	 */
	private double weightedDistance(PrecisionPoint point1, PrecisionPoint point2) {
		double xWeight = 0.9;
		double x = point1.preciseX();
		double y = point1.preciseY();
		// Example: points (0,0) and (10,10) give hypot(9,10) ≈ 13.45, so a horizontal offset
		// counts for less than the same vertical one.
		double distance = Math.hypot(xWeight * (point2.preciseX()-x), 
				point2.preciseY()-y);
		return distance;
	}

	@Override
	public void drop(Set<AbstractModelElement> dropped) {		
	}

	/**
	 * Returns false as soon as one loose end bound to this object fails
	 * ConnectionHelper.validateConnection; returns true when every one passes or none applies,
	 * including an empty set.
	 */
	@Override
	public boolean validate(Set<AbstractModelElement> connectable) {
		for (IHangingConnection iconnection : hangingConnections) {
			if (!(iconnection instanceof EditableConnector)) {
				continue;
			}

			EditableConnector hangingConnector = (EditableConnector) iconnection;
			// Connections whose own origin is among the given elements are not checked.
			if (connectable.contains(((IOriginable) hangingConnector).getOrigin())) {
				continue;
			}

			if (hangingConnector.isSourceHanging()
					&& (hangingConnector.getModel().getSource() instanceof EmbeddedConnectableReference)) {
				EmbeddedConnectableReference ref = (EmbeddedConnectableReference) hangingConnector.getModel().getSource();
				// Only ends referring to this object's origin are checked; ends on other embedded
				// objects are ignored here.
				if (ref.getEmbeddedObject() == getOrigin()) {
					if (!ConnectionHelper.validateConnection(ref, hangingConnector.getModel().getTarget(), hangingConnector.getModel())) {
						return false;
					}
				}
			}

			if (hangingConnector.isTargetHanging()
					&& (hangingConnector.getModel().getTarget() instanceof EmbeddedConnectableReference)) {
				EmbeddedConnectableReference ref = (EmbeddedConnectableReference)hangingConnector.getModel().getTarget(); 
				if (ref.getEmbeddedObject() == getOrigin()) {
					if (!ConnectionHelper.validateConnection(hangingConnector.getModel().getSource(), ref, hangingConnector.getModel())) {
						return false;
					}
				}
			}


		}

		return true;
	}

	public Map<EmbeddedObject, PrecisionRectangle> getEmbeddedObjectsBounds() {
		return embeddedObjectsBounds;
	}

	public void setEmbeddedObjectsBounds(Map<EmbeddedObject, PrecisionRectangle> embeddedObjectsBounds) {
		this.embeddedObjectsBounds = embeddedObjectsBounds;
	}

	public Connector getConnector() {
		return connector;
	}

	public void setConnector(Connector connector) {
		this.connector = connector;
	}
	
	public Class<?> getOperation() {
		return operation;
	}

	public void setOperation(Class<?> operation) {
		// Switching from a clone or disconnect to a move empties portToObject, discarding mappings
		// made under the earlier operation; connect refills it only when the autoconnect
		// conditions hold.
		if ((this.operation == CloneOperation.class || this.operation == DisconnectOperation.class) 
				&& operation == MoveOperation.class
				&& portToObject != null) {
				portToObject.clear();
		}
		this.operation = operation;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
