/*
 * Finds the element that a connection end is dropped onto, decides whether a connection may join
 * two elements, and re-snaps the stored end points of connections to their ends.
 * findConnectableTarget picks candidate collections by the kind of editable connectable. It tests
 * them with findElementAt (bounds containment), findFirstHit/hitConnectable (segment proximity)
 * and custom border tests, all of which use getBoundsOf for an element's clickable area. The
 * static scratchRectangle is overwritten by most hit tests, so its contents hold only until the
 * next call. Viewers registered per container give zoom-dependent tolerances and live figure
 * bounds; without one, fixed sizes are used. The GIS helpers at the end map points between drawing
 * coordinates and latitude/longitude through an OpenMap projection.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailTrack;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.IConnectableConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.ConnectionGeometryHelper;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;
import com.miremex.util.CollectionUtils;
import com.bbn.openmap.proj.Projection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * All members are static; the class extends ConnectionGeometryHelper for its findConnectablePoint,
 * which the updatePoints overloads call with points converted to absolute coordinates.
 */
@SuppressWarnings("restriction")
public class ConnectionHelper extends ConnectionGeometryHelper {

	/**
	 * Shared rectangle reused by the hit tests.
	 */
	private static PrecisionRectangle scratchRectangle = new PrecisionRectangle();

	/**
	 * Viewers keyed by the container element they display; getViewer looks an element up by its
	 * root container, so an element resolves to a viewer only if that root container was
	 * registered.
	 */
	protected static Map<AbstractContainerElement, FigureCanvasViewer> viewers = new HashMap<AbstractContainerElement, FigureCanvasViewer>();

	/**
	 * Hit tolerance returned by getTolerance when no viewer is registered for the element; with a
	 * viewer the tolerance depends on zoom instead.
	 */
	public static final double CONNECTION_TOLERANCE = 8.0;

	/**
	 * Returns the first element, in collection order, whose getBoundsOf area contains p, or null;
	 * every element is cast to IConnectable, so callers must pass connectable elements only.
	 */
	private static IConnectable findElementAt(
			Collection<? extends AbstractGraphicalElement> elements, Point p,
			Set<AbstractModelElement> ignore) {
		for (AbstractGraphicalElement e : elements) {
			if (!ignore.contains(e)) {
				getBoundsOf(scratchRectangle, e);
				if (scratchRectangle.contains(p)) {
					return (IConnectable) e;
				}
			}

			// Shadows of a shadowable element are checked even when the element itself is ignored,
			// and a shadow hit returns the Shadow rather than its owner.
			if (e instanceof IShadowable) {
				IShadowable sh = (IShadowable) e;
				for (Shadow shadow : sh.getShadows()) {
					if (!ignore.contains(sh)) {
						getBoundsOf(scratchRectangle, shadow);
						if (scratchRectangle.contains(p)) {
							return shadow;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Tests one connectable against p in two stages: a cheap check against its bounds grown by the
	 * tolerance, then a per-segment distance check; returns c on a hit, null otherwise or when c
	 * is the source itself or ignored. c must be both an AbstractGraphicalElement and an
	 * ISegmentModel.
	 */
	private static IConnectable hitConnectable(IConnectable c,
			AbstractGraphicalElement sourceElement, Point p, double tolerance,
			Set<AbstractModelElement> ignore) {
		final AbstractGraphicalElement e = (AbstractGraphicalElement) c;
		ISegmentModel m = (ISegmentModel) c;
		if (sourceElement == e || ignore.contains(e)) {
			return null;
		}

		final PrecisionRectangle boundsOfReference = scratchRectangle;
		// getBoundsOf always sets the location but sets the size only for some element kinds, so
		// the size is cleared first to keep a previous caller's size from leaking into this test.
		boundsOfReference.setSize(0, 0);
		getBoundsOf(boundsOfReference, e);
		// Growing by the tolerance on each side lets a point just outside the figure still reach a
		// segment near its edge; for example, tolerance 7 widens a 100-wide box to 114.
		boundsOfReference.expand(tolerance, tolerance);

		if (boundsOfReference.contains(p)) {

			// Segments are stored relative to the element's position, so the point is shifted into
			// that local frame; an element at (50, 20) and p at (60, 25) give local (10, 5).
			PrecisionPoint localPoint = new PrecisionPoint(p.preciseX()
					- e.getX(), p.preciseY() - e.getY());

			for (ShiftedSegment segment : m.getSegments()) {
				if (segment.isNear(localPoint.preciseX(),
						localPoint.preciseY(), tolerance)) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first connectable for which hitConnectable reports a hit, so collection order
	 * decides between overlapping candidates.
	 */
	private static IConnectable findFirstHit(Collection<? extends IConnectable> connectables,
			AbstractGraphicalElement sourceElement, Point p, double tolerance,
			Set<AbstractModelElement> ignore) {

		for (Iterator<? extends IConnectable> iterator = connectables.iterator(); iterator
				.hasNext();) {
			IConnectable c = iterator.next();

			final IConnectable hit = hitConnectable(c, sourceElement, p,
					tolerance, ignore);

			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/**
	 * Returns what the dragged connection end at p would attach to, or null. The candidates depend
	 * on the runtime type of the editable: conveyors, roads, rail tracks and paths each end in a
	 * segment search and return from their branch. Connectors and every other type fall through to
	 * the variable searches at the end. Elements in ignore are skipped throughout.
	 */
	public static IConnectable findConnectableTarget(Point p,
			Connectable connectable, Set<AbstractModelElement> ignore) {

		// Only editables with an origin element can be resolved; the origin supplies the container
		// and tolerance.
		if (!(connectable instanceof IOriginable)) {
			return null;
		}

		IConnectable c = null;

		AbstractGraphicalElement source = (AbstractGraphicalElement) ((IOriginable) connectable)
				.getOrigin();
		AbstractContainerElement p_ = ObjModelUtils.getParentContainer(source);

		IConnectable link = null;

		// Targets are only searched inside an active object class; any other container yields
		// null.
		if (p_ instanceof ActiveObjectClass) {
			ActiveObjectClass aoc = (ActiveObjectClass) p_;

			// The tolerance is derived from the origin's viewer zoom and is reused by every border
			// and segment test below.
			final double tolerance = getTolerance(source);

			// Conveyor ends attach, in this order, to custom station borders, connectable conveyor
			// nodes, spurs on conveyors, lifts and finally conveyor segments; the first match
			// wins.
			if (connectable instanceof EditableConveyor) {
				List<AbstractMarkup> items = ObjModelUtils
						.getElementListOfType(aoc.getCurrentLevel(),
								AbstractMarkup.class, ConveyorNetwork.class);

				for (AbstractMarkup e : items) {
					if (!ignore.contains(e)) {

						if (e instanceof ConveyorPointNode) {
							continue; // conveyor can't be attached to them
						}

						// A custom station is hit only near its polygon border, within the
						// tolerance, with the point list offset by the station's top-left
						// location.
						if (e instanceof CustomStation) {
							CustomStation cs = (CustomStation) e;
							PrecisionPoint topLeft = PointGeometry
									.getPrecisionLocation(e);
							if (Utilities.polygonBorderContains(p,
									cs.getPointList(), topLeft, tolerance)) {
								return cs;
							}
						} else if (e instanceof IConnectableConveyorNode) {
							getBoundsOf(scratchRectangle, e);
							if (scratchRectangle.contains(p)) {
								return (IConnectable) e;
							}
						} else if (e instanceof Conveyor) {
							// Only the spurs among a conveyor's children are considered here; the
							// conveyor body itself is tested later by findFirstHit.
							Conveyor conveyor = (Conveyor) e;

							Collection<AbstractGraphicalElement> children = conveyor
									.getGraphicalChildren();
							for (AbstractGraphicalElement child : children) {
								if (child instanceof ConveyorSpur) {
									getBoundsOf(scratchRectangle, child);
									if (scratchRectangle.contains(p)) {
										return (IConnectable) child;
									}
								}
							}
						}
					}
				}

				link = findLiftConnectable(p, ignore, aoc);
				if (link != null) {
					return link;
				}

				// No markup item was hit, so the point is tested against the conveyor segments
				// themselves.
				Collection<Conveyor> conveyors = ObjModelUtils
						.getElementsOfType(aoc.getCurrentLevel(),
								Conveyor.class, ConveyorNetwork.class);
				return findFirstHit(conveyors, source, p, tolerance, ignore);

			} else if (connectable instanceof EditableRoad) {
				IConnectable link_;
				// Road ends prefer junctions and network ports, matched by bounds, over road
				// segments.
				Collection<AbstractGraphicalElement> elements = ObjModelUtils
						.getElementsOfTypes(aoc.getCurrentLevel(), CollectionUtils
								.toSet(RoadJunction.class, NetworkPort.class),
								CollectionUtils.toSet(Network.class,
										ConveyorNetwork.class, Railyard.class,
										RoadNetwork.class));

				link_ = findElementAt(elements, p, ignore);
				if (link_ != null) {
					return link_;
				}

				// Falls back to the nearest road segment within the tolerance.
				Collection<Road> connectables = ObjModelUtils
						.getElementsOfType(aoc.getCurrentLevel(),
								Road.class, RoadNetwork.class);
				return findFirstHit(connectables, source, p, tolerance, ignore);
			} else if (connectable instanceof EditableRailTrack) {

				IConnectable link_;
				// Rail track ends prefer railroad switches and network ports, matched by bounds,
				// over track segments.
				Collection<AbstractGraphicalElement> elements = ObjModelUtils
						.getElementsOfTypes(aoc.getCurrentLevel(), CollectionUtils.toSet(
								RailroadSwitch.class, NetworkPort.class),
								CollectionUtils.toSet(Network.class,
										ConveyorNetwork.class, Railyard.class,
										RoadNetwork.class));

				link_ = findElementAt(elements, p, ignore);
				if (link_ != null) {
					return link_;
				}

				// Falls back to a rail track segment within the tolerance.
				Collection<RailTrack> connectables = ObjModelUtils
						.getElementsOfType(aoc.getCurrentLevel(),
								RailTrack.class, Railyard.class);
				return findFirstHit(connectables, source, p, tolerance, ignore);
			} else if (connectable instanceof EditablePath) {
				// Path ends try, per markup item, polygon borders, rectangle borders, point nodes,
				// other connectable nodes, then lifts, then path segments.
				List<AbstractMarkup> items = ObjModelUtils
						.getElementListOfType(aoc.getCurrentLevel(),
								AbstractMarkup.class, Network.class);

				for (AbstractGraphicalElement e : items) {
					if (!ignore.contains(e)) {
						if (e instanceof PolygonNode) {
							PolygonNode cs = (PolygonNode) e;
							PrecisionPoint topLeft = PointGeometry
									.getPrecisionLocation(e);
							if (Utilities.polygonBorderContains(p,
									cs.getPointList(), topLeft, tolerance)) {
								return cs;
							}
						} else if (e instanceof RectangleNode) {
							RectangleNode rn = (RectangleNode) e;
							// A rectangle node is hit only near its outline, which may be rotated,
							// so the point is moved into the rectangle's local frame with its
							// top-left corner at the origin.
							PrecisionDimension origin = new PrecisionDimension(
									rn.getX(), rn.getY());
							origin.negate();

							PrecisionPoint localPoint = new PrecisionPoint(p);
							localPoint.translate(origin);
							// Restores the sign of origin; the translation above already used the
							// negated value.
							origin.negate();

							final double width = rn.getWidth();
							final double height = rn.getHeight();

							final float rotation = rn.getRotation();

							// The four corners in local coordinates, with the first corner
							// repeated so that pairs (i, i+1) walk all four edges of the closed
							// outline.
							double[] coordinates = new double[] { 0.0d, 0.0d,
									width, 0.0d, width, height, 0.0d, height,
									0.0d, 0.0d };
							// Rotates the corners about the local origin, the top-left corner, by
							// the node's rotation.
							Utilities.rotatePoints(coordinates, rotation, 0.0d,
									0.0d);

							boolean hit = false;
							// Edge i runs from corner i to corner i+1; any edge within the
							// tolerance of the local point counts as a hit.
							for (int i = 0; i < 4; i++) {
								PrecisionPoint a = new PrecisionPoint(
										coordinates[2 * i],
										coordinates[2 * i + 1]);
								PrecisionPoint b = new PrecisionPoint(
										coordinates[2 * i + 2],
										coordinates[2 * i + 3]);
								if (Utilities.segmentContainsPoint(localPoint,
										a, b, tolerance)) {
									hit = true;
									break;
								}
							}
							if (hit) {
								return rn;
							}

						} else if (e instanceof PointNode) {

							FigureCanvasViewer viewer = viewers.get(aoc);
							final double zoom = viewer.getZoomManager()
									.getZoom();
							// The hit square grows by 10 / zoom, so it is larger on
							// screen-independent terms when zoomed out; at zoom 2 the extra size
							// is 5.
							double zoomFactor = 10.0 / zoom;

							PointNode pn = (PointNode) e;

							// The side is the node diameter but at least 4; a radius 3 node at
							// zoom 2 gives max(6, 4) + 5 = 11, centred on the node.
							double shapeSize = Math.max(2 * pn.getRadius(), 4);
							shapeSize += zoomFactor;

							scratchRectangle.setPreciseBounds(pn.getX()
									- shapeSize / 2, pn.getY() - shapeSize / 2,
									shapeSize, shapeSize);
							if (scratchRectangle.contains(p)) {
								return (IConnectable) e;
							}
						} else if (e instanceof IConnectableNode) {
							// Any remaining connectable node is hit anywhere inside its
							// getBoundsOf area.
							getBoundsOf(scratchRectangle,
									e);
							if (scratchRectangle.contains(p)) {
								return (IConnectable) e;
							}
						}
					}
				}

				// Lifts are checked after markup items and before path segments.
				link = findLiftConnectable(p, ignore, aoc);
				if (link != null) {
					return link;
				}

				// Falls back to a path segment within the tolerance.
				Collection<Path> connectables = ObjModelUtils
						.getElementsOfType(aoc.getCurrentLevel(),
								Path.class, Network.class);
				return findFirstHit(connectables, source, p, tolerance, ignore);
			} else if (connectable instanceof EditableConnector) {
				// Connectors first try the class's own ports by their bounds.
				Collection<Port> ports = aoc.getPorts();
				c = findElementAt(ports, p, ignore);
				if (c != null) {
					return c;
				}

				// Receives the value written by PointGeometry.hitTest for an embedded class; it is
				// reused for every embedded object.
				PrecisionPoint cache_dimension = new PrecisionPoint();
				for (Iterator<EmbeddedObject> iterator = aoc
						.getEmbeddedObjects().iterator(); iterator.hasNext();) {
					EmbeddedObject embeddedObject = iterator.next();
					if (!ignore.contains(embeddedObject)) {
						// Embedded objects whose class reference is unresolved have no inner
						// elements to connect to and are skipped.
						if (embeddedObject.getAocReference().isResolved()) {
							ActiveObjectClass aoc_ = (ActiveObjectClass) embeddedObject
									.getAocReference().getElement();
							// quick check
							if (aoc_.getPorts().size() > 0
									|| aoc_.getAuxVariables().size() > 0
									|| aoc_.getStockVariables().size() > 0
									|| aoc_.getFlows().size() > 0) {
								// detailed check
								if (PointGeometry.hitTest(aoc_,
										cache_dimension) != null) {

									// ports
									for (Port port_ : aoc_.getPorts()) {
										// Inner element bounds are computed in the embedded
										// class's own coordinates, then shifted by the embedded
										// object's position minus the value from hitTest before
										// comparing with p.
										getBoundsOf(scratchRectangle, port_);
										scratchRectangle
												.translate(new PrecisionPoint(
														embeddedObject.getX()
																- cache_dimension.x,
														embeddedObject.getY()
																- cache_dimension.y));
										if (scratchRectangle.contains(p)) {
											// The hit is wrapped with its embedded object so that
											// validateConnection can tell which instance and which
											// inner item are joined.
											return new EmbeddedConnectableReference(
													embeddedObject, port_);
										}
									}

									// auxes
									Collection<AuxVariable> auxes = aoc_
											.getAuxVariables();
									for (AuxVariable elem : auxes) {
										getBoundsOf(scratchRectangle, elem);
										scratchRectangle
												.translate(new PrecisionPoint(
														embeddedObject.getX()
																- cache_dimension.x,
														embeddedObject.getY()
																- cache_dimension.y));
										if (scratchRectangle.contains(p)) {
											return new EmbeddedConnectableReference(
													embeddedObject, elem);
										}
									}

									// stocks
									Collection<StockVariable> stocks = aoc_
											.getStockVariables();
									for (StockVariable elem : stocks) {
										getBoundsOf(scratchRectangle, elem);
										scratchRectangle
												.translate(new PrecisionPoint(
														embeddedObject.getX()
																- cache_dimension.x,
														embeddedObject.getY()
																- cache_dimension.y));
										if (scratchRectangle.contains(p)) {
											return new EmbeddedConnectableReference(
													embeddedObject, elem);
										}
									}

									// flows
									Collection<Flow> flows = aoc_.getFlows();
									for (Flow fl : flows) {
										getBoundsOf(scratchRectangle, fl);
										scratchRectangle
												.translate(new PrecisionPoint(
														embeddedObject.getX()
																- cache_dimension.x,
														embeddedObject.getY()
																- cache_dimension.y));
										if (scratchRectangle.contains(p)) {
											return new EmbeddedConnectableReference(
													embeddedObject, fl);
										}
									}

								}
							}

						}
					}
				}
			}

			// Searched for connectors that found nothing above and for all other editable types,
			// in the order aux variables, parameters, plain variables, stocks, flows.
			Collection<AuxVariable> auxes = aoc.getAuxVariables();
			c = findElementAt(auxes, p, ignore);
			if (c != null) {
				return c;
			}

			Collection<Parameter> parameters = aoc.getParameters();
			c = findElementAt(parameters, p, ignore);
			if (c != null) {
				return c;
			}

			Collection<PlainVariable> plainVariables = aoc.getPlainVariables();
			c = findElementAt(plainVariables, p, ignore);
			if (c != null) {
				return c;
			}

			Collection<StockVariable> stocks = aoc.getStockVariables();
			c = findElementAt(stocks, p, ignore);
			if (c != null) {
				return c;
			}

			// Only an editable whose exact class is EditableFlow skips the flow search; subclasses
			// of it still search flows.
			if (!EditableFlow.class.equals(connectable
					.getClass())) {
				Collection<Flow> flows = aoc.getFlows();
				c = findElementAt(flows, p, ignore);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Looks for a lift by bounds on the current level first; only when none is hit does it search
	 * the lifts of the whole class, so lifts on the current level take priority.
	 */
	private static IConnectable findLiftConnectable(Point p,
			Set<AbstractModelElement> ignore, ActiveObjectClass aoc) {
		IConnectable link = null;

		Collection<Lift> lifts = ObjModelUtils.getElementsOfType(aoc.getCurrentLevel(),
				Lift.class, Level.class);
		link = findElementAt(lifts, p, ignore);

		if (link == null) {
			lifts = ObjModelUtils.getElementsOfType(aoc, Lift.class, Level.class);
			link = findElementAt(lifts, p, ignore);
		}

		return link;
	}

	/**
	 * Stores the connection bounds of the given element in {@code bounds}.
	 */
	public static void getBoundsOf(PrecisionRectangle bounds,
			AbstractGraphicalElement e) {
		// The location is set to the element's position first; the branches below then size the
		// area and usually shift it so it surrounds that position. Types that match no branch keep
		// the size the rectangle already had.
		bounds.setPreciseLocation(e.getX(), e.getY());

		if (e instanceof Port) {
			// Always 8, giving a 9 by 9 square whose top-left is 4 up and left of the port
			// position.
			int recWidth = Math.max(5, 8);
			int delta = recWidth / 2;

			bounds.setPreciseSize(recWidth + 1, recWidth + 1);
			bounds.setPreciseX(bounds.preciseX() - delta);
			bounds.setPreciseY(bounds.preciseY() - delta);
		} else if (e instanceof StockVariable) {
			bounds.setPreciseSize(((StockVariable) e).getWidth(),
					((StockVariable) e).getHeight());
			// Stocks are centred on their position, so half the width and height are subtracted.
			bounds.setPreciseX(bounds.preciseX() - bounds.preciseWidth() / 2);
			bounds.setPreciseY(bounds.preciseY() - bounds.preciseHeight() / 2);
		} else if (e instanceof AuxVariable) {
			// Aux variables and parameters use a 15 by 15 square from x - 7 to x + 8 around their
			// position.
			bounds.setPreciseSize(15.0, 15.0);
			bounds.setPreciseX(bounds.preciseX() - 7);
			bounds.setPreciseY(bounds.preciseY() - 7);
		} else if (e instanceof Parameter) {
			bounds.setPreciseSize(15.0, 15.0);
			bounds.setPreciseX(bounds.preciseX() - 7);
			bounds.setPreciseY(bounds.preciseY() - 7);
		} else if (e instanceof PlainVariable) {
			// Plain variables use a 17 by 17 square starting 7 up and left, reaching x + 10.
			bounds.setPreciseSize(17.0, 17.0);
			bounds.setPreciseX(bounds.preciseX() - 7);
			bounds.setPreciseY(bounds.preciseY() - 7);
		} else if (e instanceof Shadow) {
			Shadow sh = (Shadow) e;
			AbstractGraphicalElement parent = (AbstractGraphicalElement) sh
					.getParent();

			if (parent instanceof Flow) {
				// same for all flows
				final int delta = 10;
				// A flow shadow gets a 20 by 20 square centred on the shadow position, matching
				// the area used for flow valves.
				bounds.setPreciseX(bounds.preciseX() - delta);
				bounds.setPreciseY(bounds.preciseY() - delta);
				bounds.setPreciseSize(delta * 2, delta * 2);
			} else if (parent != null) {
				// Other shadows reuse their parent's area, moved by the shadow's offset from the
				// parent; a parent at (100, 100) with bounds starting at (93, 93) and a shadow at
				// (200, 50) gives (193, 43). A shadow with no parent keeps only its location.
				getBoundsOf(bounds, parent);
				bounds.setPreciseX(bounds.preciseX() - parent.getX()
						+ sh.getX());
				bounds.setPreciseY(bounds.preciseY() - parent.getY()
						+ sh.getY());
			}

		} else if (e instanceof Flow) {
			Flow f = (Flow) e;
			// A flow is hit at its valve: the point at the valve index, made absolute by the flow
			// position, centres a 20 by 20 square.
			Point point = f.getPointList().getPoint(f.getValveIndex());
			point.translate(new PrecisionPoint(f.getX(), f.getY()));
			final int delta = 10;
			bounds.setPreciseX(point.preciseX() - delta);
			bounds.setPreciseY(point.preciseY() - delta);
			bounds.setPreciseSize(delta * 2, delta * 2);
		} else if (e instanceof RectangleNode) {
			RectangleNode tn = (RectangleNode) e;
			final double sizeOnMarkupSet = 0;
			// With a zero margin the bounds are the rectangle's unrotated position and size.
			bounds.setPreciseBounds(tn.getX() - sizeOnMarkupSet / 2, tn.getY()
					- sizeOnMarkupSet / 2, tn.getWidth() + sizeOnMarkupSet,
					tn.getHeight() + sizeOnMarkupSet);
		} else if (e instanceof PointNode) {
			PointNode pn = (PointNode) e;
			// Point nodes, polygon nodes and railroad switches use a fixed 10 by 10 square centred
			// on their position.
			final double connectionSize = 10.0d;
			bounds.setPreciseBounds(pn.getX() - connectionSize / 2, pn.getY()
					- connectionSize / 2, connectionSize, connectionSize);
		} else if (e instanceof PolygonNode) {
			final double connectionSize = 10.0d;
			bounds.setPreciseBounds(e.getX() - connectionSize / 2, e.getY()
					- connectionSize / 2, connectionSize, connectionSize);
		} else if (e instanceof Path
				|| e instanceof Conveyor
				|| e instanceof Connector
				|| e instanceof Road
				|| e instanceof RailTrack
				|| (e instanceof GISRegion) || (e instanceof GISPoint)) {
			// These kinds take the bounds of their figure in the viewer; without a registered
			// viewer or figure only the location set above remains.
			getFigureBounds(bounds, e);
		} else if (e instanceof RailroadSwitch) {
			RailroadSwitch rs = (RailroadSwitch) e;
			final double connectionSize = 10.0d;
			bounds.setPreciseBounds(rs.getX() - connectionSize / 2, rs.getY()
					- connectionSize / 2, connectionSize, connectionSize);
		} else if (e instanceof RoadJunction) {
			// Figure bounds when available; otherwise a 40 by 40 square centred on the junction.
			PrecisionRectangle precisionBounds = getFigureBounds(bounds, e);
			if (precisionBounds == null) {
				bounds.setLocation(PointGeometry.getPrecisionLocation(e));
				int circleRadius = 40;
				bounds.translate(-circleRadius / 2, -circleRadius / 2);
				bounds.setSize(circleRadius, circleRadius);
			}

			final double delta;
			// The area is then grown by the network's lane width, or by 11 outside a road network;
			// a 40 square with 11 becomes 62 by 62.
			final RoadNetwork network = RoadUtilities.getNetwork(e);
			if (network == null) {
				delta = 11.0;
			} else {
				delta = RoadUtilities.getLaneWidth(e);
			}
			bounds.expand(delta, delta);
		} else if (e instanceof AbstractConveyorNode) {
			// Figure bounds when available; otherwise a 25 by 25 square, offset by 12 because of
			// integer division, around the node.
			PrecisionRectangle precisionBounds = getFigureBounds(bounds, e);
			if (precisionBounds == null) {
				bounds.setLocation(PointGeometry.getPrecisionLocation(e));
				int circleRadius = 25;
				bounds.translate(-circleRadius / 2, -circleRadius / 2);
				bounds.setSize(circleRadius, circleRadius);
			}

			final double delta = 3; // not sure that this is the actual size of
									// the node
			bounds.expand(delta, delta);
		} else if (e instanceof NetworkPort) {
			bounds.setLocation(PointGeometry.getPrecisionLocation(e));
			int size = 10;
			bounds.translate(-size / 2, -size / 2);
			bounds.setSize(size, size);
		} else if (e instanceof Lift) {
			// Figure bounds when available; otherwise the lift's width and depth converted to
			// drawing units at its location, then grown by 3 on each side.
			PrecisionRectangle precisionBounds = getFigureBounds(bounds, e);
			if (precisionBounds == null) {
				Lift lift = (Lift) e;
				bounds.setLocation(PointGeometry.getPrecisionLocation(e));
				final double depth = ScaleUtilities.toPixels(lift,
						lift.getDepth());
				bounds.setPreciseSize(
						ScaleUtilities.toPixels(lift, lift.getWidth()), depth);
			}

			final int delta = 3;
			bounds.expand(delta, delta);
		}
	}

	/**
	 * Returns whether connection may join source and target; a null end means that side is still
	 * open and is accepted unless a rule below needs both ends. Connectors, links and flows each
	 * have their own rules, and any other connection type is rejected.
	 */
	public static boolean validateConnection(IConnectable source,
			IConnectable target, IConnection connection) {

		if (connection instanceof Connector) {
			// connection to itself
			if (connection == source || connection == target) {
				return false;
			}

			// A connector with an open end passes; the remaining checks need both ends.
			if (source == null || target == null) {
				return true;
			}

			// A connector must touch at least one element inside an embedded object; joining two
			// elements of the class itself is rejected.
			boolean s_isEmbedded = source instanceof EmbeddedConnectableReference;
			boolean t_isEmbedded = target instanceof EmbeddedConnectableReference;
			if (!s_isEmbedded && !t_isEmbedded) {
				return false;
			}

			// Computed before unwrapping, while the embedded objects are still reachable from the
			// references.
			boolean sameEmbeddedObject = s_isEmbedded && t_isEmbedded
					&& ((EmbeddedConnectableReference) source).getEmbeddedObject() == ((EmbeddedConnectableReference) target)
							.getEmbeddedObject();
			if (s_isEmbedded) {
				source = ((EmbeddedConnectableReference) source).getItem();
			}
			if (t_isEmbedded) {
				target = ((EmbeddedConnectableReference) target).getItem();
			}

			// Rejects connecting an inner item of one embedded object to itself.
			if (sameEmbeddedObject && target == source) {
				return false;
			}
			// Port to port is allowed; otherwise the XOR below requires exactly one end to be an
			// external formula variable.
			if (target instanceof Port && source instanceof Port) {
				return true;
			}
			// exactly one end has to be an external formula variable
			return (source instanceof AbstractFormulaVariable && ((AbstractFormulaVariable) source)
					.isExternal())
					^ (target instanceof AbstractFormulaVariable && ((AbstractFormulaVariable) target)
							.isExternal());
		}

		// A shadow stands for its parent: dynamic-variable checks look at the parent, and s_ and
		// t_ resolve to the parent so that self-connection through a shadow is caught.
		boolean s_isShadow = source instanceof Shadow;
		boolean sourceEffective = source instanceof DynamicVariable || s_isShadow
				&& ((Shadow) source).getParent() instanceof DynamicVariable;
		AbstractModelElement s_ = s_isShadow ? ((Shadow) source).getParent()
				: (AbstractModelElement) source;

		boolean t_isShadow = target instanceof Shadow;
		boolean targetEffective = target instanceof DynamicVariable || t_isShadow
				&& ((Shadow) target).getParent() instanceof DynamicVariable;
		AbstractModelElement t_ = t_isShadow ? ((Shadow) target).getParent()
				: (AbstractModelElement) target;

		// A link is rejected if its source is none of a dynamic variable (or its shadow), a
		// parameter or a plain variable, if its target is not a dynamic variable or its shadow, or
		// if both ends resolve to the same element. Parameters and plain variables are accepted
		// only as themselves, not through a shadow.
		if (connection instanceof Link) {
			return !(source != null
					&& !(sourceEffective || source instanceof Parameter || source instanceof PlainVariable)
					|| target != null && !targetEffective || s_ == t_ && target != null && source != null);
		} else if (connection instanceof Flow) {
			// A flow needs a stock at each present end, after shadow resolution, and cannot start
			// and end at the same stock.
			return !(source != null && !(s_ instanceof StockVariable) || target != null
					&& (!(t_ instanceof StockVariable) || s_ == t_));
		} else {
			return false;
		}
	}

	/**
	 * Modifies pointList.
	 */
	public static void updatePoints(Connector connector) {
		// Snaps the first point to the source and the last point to the target; a connector with
		// neither end attached is left unchanged.
		if (connector.getSource() == null && connector.getTarget() == null) {
			return;
		}
		// Works on a copy and stores it with setPointList, so the stored list is replaced through
		// the setter rather than edited in place.
		PointList pointList = connector.getPointList().getCopy();

		if (connector.getSource() != null) {
			// Points are stored relative to the connector position, so each end is made absolute
			// before findConnectablePoint adjusts it and made relative again afterwards.
			Point srcPoint = pointList.getFirstPoint();
			srcPoint.translate(new PrecisionPoint(connector.getX(), connector
					.getY()));
			findConnectablePoint(connector.getSource(), srcPoint);
			srcPoint.translate(new PrecisionPoint(-connector.getX(), -connector
					.getY()));
			pointList.setPoint(srcPoint, 0);
		}

		if (connector.getTarget() != null) {
			Point trgPoint = pointList.getLastPoint();
			trgPoint.translate(new PrecisionPoint(connector.getX(), connector
					.getY()));
			findConnectablePoint(connector.getTarget(), trgPoint);
			trgPoint.translate(new PrecisionPoint(-connector.getX(), -connector
					.getY()));
			pointList.setPoint(trgPoint, pointList.size() - 1);
		}

		connector.setPointList(pointList);
	}

	/**
	 * Modifies pointList.
	 */
	public static void updatePoints(Flow flow) {
		// Same end-snapping as for connectors, applied to the flow's point list relative to the
		// flow position.
		if (flow.getSource() == null && flow.getTarget() == null) {
			return;
		}
		PointList pointList = flow.getPointList().getCopy();

		if (flow.getSource() != null) {
			Point srcPoint = pointList.getFirstPoint();
			srcPoint.translate(new PrecisionPoint(flow.getX(), flow.getY()));
			findConnectablePoint(flow.getSource(), srcPoint);
			srcPoint.translate(new PrecisionPoint(-flow.getX(), -flow.getY()));
			pointList.setPoint(srcPoint, 0);
		}

		if (flow.getTarget() != null) {
			Point trgPoint = pointList.getLastPoint();
			trgPoint.translate(new PrecisionPoint(flow.getX(), flow.getY()));
			findConnectablePoint(flow.getTarget(), trgPoint);
			trgPoint.translate(new PrecisionPoint(-flow.getX(), -flow.getY()));
			pointList.setPoint(trgPoint, pointList.size() - 1);
		}

		flow.setPointList(pointList);
	}

	/**
	 * A link stores its start as its position and its end as a direction offset from that
	 * position, so the ends are updated through those two values.
	 */
	public static void updatePoints(Link link) {

		if (link.getSource() == null && link.getTarget() == null) {
			return;
		}

		if (link.getSource() != null) {
			PrecisionPoint srcPoint = new PrecisionPoint(link.getX(),
					link.getY());
			// Moves the link position onto the source; this happens first, so the target end below
			// starts from the moved position plus the old direction.
			findConnectablePoint(link.getSource(), srcPoint);

			link.setX(srcPoint.x);
			link.setY(srcPoint.y);
		}

		if (link.getTarget() != null) {
			PrecisionPoint trgPoint = new PrecisionPoint(link.getX()
					+ link.getDirection().x, link.getY()
					+ link.getDirection().y);
			// The snapped absolute end minus the link position becomes the new direction; for a
			// link at (10, 10) whose end snaps to (40, 30) the direction becomes (30, 20).
			findConnectablePoint(link.getTarget(), trgPoint);
			trgPoint.translate(new PrecisionPoint(-link.getX(), -link.getY()));

			link.setDirection(trgPoint);
		}

	}

	/**
	 * Registers the viewer under the container it shows, replacing any viewer already registered
	 * for that container.
	 */
	public static void registerViewer(FigureCanvasViewer viewer) {
		AbstractContainerElement element = viewer.getContainerElement();
		viewers.put(element, viewer);
	}

	public static void unregisterViewer(FigureCanvasViewer viewer) {
		AbstractContainerElement element = viewer.getContainerElement();
		viewers.remove(element);
	}

	/**
	 * Copies the bounds of the element's figure into bounds and returns it, or returns null
	 * without touching bounds when no viewer or figure exists; callers use null to pick a fallback
	 * size.
	 */
	private static PrecisionRectangle getFigureBounds(PrecisionRectangle bounds,
			AbstractGraphicalElement e) {
		FigureCanvasViewer viewer = getViewer(e);
		if (viewer != null) {
			AbstractFigure figure = viewer.getFigureManager()
					.getFigureByModelElement(e);
			if (figure != null) {
				bounds.setBounds(figure.getBounds());
				return bounds;
			}
		}
		return null;
	}

	/**
	 * Resolves the viewer through the element's root container; returns null when there is no root
	 * container or none was registered.
	 */
	public static FigureCanvasViewer getViewer(AbstractModelElement e) {
		AbstractContainerElement p = ObjModelUtils.getRootContainer(e);
		if (p != null) {
			return viewers.get(p);
		} else {
			return null;
		}
	}

	/**
	 * Shrinks with zoom: zoom 1 gives 7, zoom 2 gives 4, zoom 0.5 gives 13.
	 */
	public static double getTolerance(AbstractModelElement e) {
		FigureCanvasViewer viewer = getViewer(e);
		if (viewer == null) {
			return CONNECTION_TOLERANCE;
		} else {
			// scaled down as the zoom grows
			return 6 / viewer.getZoomManager().getZoom() + 1;
		}
	}

	/**
	 * Sets {@code point} to the location on the given GISPoint or GISRegion.
	 * Returns the element if it is hit within the tolerance, otherwise null.
	 */
	public static IConnectable finConnectablePoint(GISMap map,
			Projection projection, AbstractModelElement source,
			Point sourceInModelCoordinates, PrecisionPoint point,
			double tolerance) {
		// Works on a copy so the caller's point is not changed.
		PrecisionPoint sourceInDrawing = new PrecisionPoint(
				sourceInModelCoordinates);
		Utilities.convertToRelative(sourceInDrawing, map); // now it's relative
															// to the drawing
															// but not to the
															// parent.
		if (source instanceof GISPoint) {
			GISPoint gPoint = (GISPoint) source;

			// Stores latitude in x and longitude in y, the layout that convertToXY and
			// convertToLatLon use elsewhere in this class.
			point.setPreciseLocation(gPoint.getLatitude(),
					gPoint.getLongitude());
			// A negative tolerance turns off the hit test, and the GIS point is returned whatever
			// the distance.
			if (tolerance >= 0) {
				PrecisionPoint inDrawing = new PrecisionPoint(
						gPoint.getLatitude(), gPoint.getLongitude());
				Utilities.convertToXY(inDrawing, projection);
				// if you want to ignore radius make it 0. Otherwise you may be
				// close to border as well
				if (inDrawing.getDistance(sourceInDrawing) <= tolerance
						+ gPoint.getRadius()) {
					return (IConnectable) source;
				} else {
					return null;
				}
			} else {
				// No distance check was requested, so the point always counts as connected.
				return (IConnectable) source;
			}
		} else if (source instanceof GISRegion) {
			GISRegion gRegion = (GISRegion) source;
			PointList pointList = gRegion.getPointList();
			// The region's border is simplified for the map and projection before projecting, and
			// the projection both tests the hit and writes the snapped location into point.
			PointList simplifiedPointList = GISUtils
					.getSimplifiedPointList(map, projection,
							(PrecisionPointList) pointList, null);
			return projectOnGisRegion(projection, simplifiedPointList,
					sourceInDrawing, point, tolerance) ? gRegion : null;
		}

		return null;
	}

	/**
	 * Projects {@code hitInDrawing} on the region border and stores the result
	 * in {@code source} as latitude/longitude. Returns whether a border
	 * segment was hit.
	 */
	public static boolean projectOnGisRegion(Projection projection,
			PointList simplifiedPointList, PrecisionPoint hitInDrawing,
			PrecisionPoint source, double tolerance) {

		// p1 and p2 are reused for each edge, and srcCopy receives each trial projection.
		PrecisionPoint p1 = new PrecisionPoint();
		PrecisionPoint p2 = new PrecisionPoint();
		PrecisionPoint srcCopy = new PrecisionPoint(source);

		// Start value far from any drawing point, so the first projection in nearest-edge mode
		// always replaces it.
		PrecisionPoint target = new PrecisionPoint(Integer.MAX_VALUE,
				Integer.MAX_VALUE);
		boolean hit = false;
		int size = simplifiedPointList.size();
		// Walks the closed border: the modulo makes the last edge join the last point back to the
		// first. An empty list runs no edges and returns false.
		for (int i = 0; i < size; i++) {
			simplifiedPointList.getPoint(p1, i);
			simplifiedPointList.getPoint(p2, (i + 1) % size);

			Utilities.convertToXY(p1, projection);
			Utilities.convertToXY(p2, projection);

			// Skips edges of zero length, such as a one-point list, where p1 and p2 coincide.
			if (PointGeometry.isZero(p1.getDistance(p2))) {
				continue;
			}

			// A negative tolerance means nearest-edge mode: every edge is projected and the
			// closest projection is kept, and any non-degenerate edge counts as a hit.
			if (tolerance < 0) {
				PointGeometry.projectOntoSegment(hitInDrawing, srcCopy, p1, p2);
				if (hitInDrawing.getDistance(srcCopy) <= hitInDrawing
						.getDistance(target)) {
					target.setLocation(srcCopy);
				}
				hit = true;
			} else {
				// With a tolerance, the first edge within it wins and the projection onto that
				// edge is taken.
				if (Utilities.segmentContainsPoint(hitInDrawing, p1, p2,
						tolerance)) {
					PointGeometry.projectOntoSegment(hitInDrawing, target, p1,
							p2);
					hit = true;
					break;
				}
			}
		}

		// source is overwritten even without a hit, then, holding the far start value, so callers
		// must check the returned flag before using it.
		source.setLocation(target);
		Utilities.convertToLatLon(source, projection);
		return hit;
	}
}
