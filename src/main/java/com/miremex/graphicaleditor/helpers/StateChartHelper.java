/*
 * Holds the geometry rules for editing state charts: whether a created or moved element overlaps
 * others, which connectable element lies under a point, and where a transition end attaches to its
 * target's outline. getBoundsOf supplies the hit rectangle for each element type, and both
 * validate and findConnectableTarget rely on it. validate also calls validateTransition for
 * dangling transitions whose free ends fall inside the element. The four static rectangles are
 * scratch storage shared by every validate call and overwritten on each one.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.BaseState;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.util.StateChartUtilities;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class StateChartHelper {
	
	/**
	 * TOLERANCE is the half-width of the border band in which findConnectableTarget hits a
	 * composite state; EDGE_MARGIN is the distance from a state's corner inside which
	 * findConnectablePoint will not place an end.
	 */
	private static final int TOLERANCE = 8;
	private static final int EDGE_MARGIN = 10;
	
	private static PrecisionRectangle bounds = new PrecisionRectangle();
	private static PrecisionRectangle inflatedBounds = new PrecisionRectangle();
	private static PrecisionRectangle otherBounds = new PrecisionRectangle();
	private static PrecisionRectangle inflatedOtherBounds = new PrecisionRectangle();
	
	private StateChartHelper() {};
	
	/**
	 * When parent is a Transition, created is checked only for distinct first and last points.
	 * Otherwise created's bounds are compared with every chart element of the owning
	 * ActiveObjectClass except parent and the members of exceptionList (null means none).
	 * Overlapping another state-like element fails unless one state fully contains the other. A
	 * dangling transition end inside created fails when validateTransition rejects that link.
	 * Elements with no owning class pass.
	 */
	public static boolean validate(AbstractStateChartElement parent, AbstractStateChartElement created, Set<AbstractModelElement> exceptionList) {
		if (parent instanceof Transition) {
			Transition t = (Transition) created;
			return !t.getPointList().getFirstPoint().equals(t.getPointList().getLastPoint());
		}
		
		ActiveObjectClass aoc = (ActiveObjectClass) parent.getParent();
		if (aoc == null) {
			return true;
		}
		
		getBoundsOf(bounds, created);
		// Grows the rectangle by one unit on each side, for example 10,10 20x20 to 9,9 22x22, so
		// elements that merely touch count as overlapping.
		inflatedBounds.x = bounds.x - 1;
		inflatedBounds.y = bounds.y - 1;
		inflatedBounds.width = bounds.width + 2;
		inflatedBounds.height = bounds.height + 2;
		
		for (AbstractStateChartElement child : aoc.getStateChartElements()) {
			if (!child.equals(parent) && (exceptionList == null || !exceptionList.contains(child))) {
				getBoundsOf(otherBounds, child);

				if (child instanceof BaseState) {
					inflatedOtherBounds.x = otherBounds.x - 1;
					inflatedOtherBounds.y = otherBounds.y - 1;
					inflatedOtherBounds.width = otherBounds.width + 2;
					inflatedOtherBounds.height = otherBounds.height + 2;

					// Containment pairs one plain rectangle with one inflated one, so the inner
					// element must keep a gap of at least one unit from the containing state's
					// edge.
					if (created instanceof State && bounds.contains(inflatedOtherBounds) ||
							child instanceof State && otherBounds.contains(inflatedBounds)) {
						// allow composite states and their nested elements move and resize even if there is an intersection
						continue;
					}
					if (inflatedBounds.intersects(inflatedOtherBounds)) {
						return false;
					}
				} else if (child instanceof Transition && created instanceof IConnectable) {
					Transition transition = (Transition) child;
					// Only unconnected ends are checked; the point list is relative to the
					// transition's x and y, so it is translated to chart coordinates first.
					if (transition.getSource() == null) {
						Point p = transition.getPointList().getFirstPoint().getTranslated(new PrecisionPoint(transition.getX(), transition.getY()));
						if (bounds.contains(p)) {
							if (!validateTransition((IConnectable) created, transition.getTarget())) {
								return false;
							}
						}
					}
					if (transition.getTarget() == null) {
						Point p = transition.getPointList().getLastPoint().getTranslated(new PrecisionPoint(transition.getX(), transition.getY()));
						if (bounds.contains(p)) {
							if (!validateTransition(transition.getSource(), (IConnectable) created)) {
								return false;
							}
						}
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Fills r instead of allocating. A state uses its own size plus 2. Branch, history and final
	 * states are centred on their x and y, so the rectangle is shifted back by half its size: a
	 * history state at (50,50) gives 42,42 17x17. Other element types get only x and y and keep
	 * r's previous size.
	 */
	public static void getBoundsOf(PrecisionRectangle r, AbstractStateChartElement e) {
		r.setPreciseX(e.getX());
		r.setPreciseY(e.getY());
		if (e instanceof State) {
			State src = (State) e;
			r.setPreciseSize(src.getWidth() + 2.0, src.getHeight() + 2.0);
		} else if (e instanceof Branch) { 
			r.setPreciseSize(FigureConstants.BRANCH_DIMENSION.width + 2, FigureConstants.BRANCH_DIMENSION.height + 2);
			r.setPreciseX(r.preciseX() - (FigureConstants.BRANCH_DIMENSION.width / 2) - 1);
			r.setPreciseY(r.preciseY() - (FigureConstants.BRANCH_DIMENSION.height / 2) - 1);
		} else if (e instanceof HistoryState) {
			r.setPreciseSize(17, 17);
			int offset = 8;
			r.setPreciseX(r.preciseX() - offset);
			r.setPreciseY(r.preciseY() - offset);
		} else if (e instanceof FinalState) {
			r.setPreciseSize(17, 17);
			int offset = 8;
			r.setPreciseX(r.preciseX() - offset);
			r.setPreciseY(r.preciseY() - offset);
		}
	}

	/**
	 * Scans the chart elements of the origin's ActiveObjectClass, skipping selected ones. While
	 * nothing is found yet, a composite state counts only when target lies within TOLERANCE of its
	 * border (inside the rectangle grown by 8 but not inside the one shrunk by 8), so points deep
	 * inside reach nested elements. After that, an IConnectable containing target replaces the
	 * result only when it lies within the current result's bounds, so the innermost element wins.
	 */
	public static IConnectable findConnectableTarget(Point target, IOriginable modelElement, Set<AbstractModelElement> selectedSet) {
		ActiveObjectClass parent = (ActiveObjectClass) modelElement.getOrigin().getParent();
		if (parent == null) {
			return null;
		}
		IConnectable result = null;
		PrecisionRectangle resultBounds = new PrecisionRectangle();
		PrecisionRectangle nextBounds = new PrecisionRectangle();
		for (AbstractStateChartElement e : parent.getStateChartElements()) {
			if (selectedSet.contains(e)) {
				continue;
			}
			if (result == null) {
				if (e instanceof State && StateChartUtilities.isComposite((State) e)) {
					// composite states are hit only near their border
					getBoundsOf(nextBounds, e);
					if (nextBounds.getExpanded(TOLERANCE, TOLERANCE).contains(target) && !nextBounds.getExpanded(-TOLERANCE, -TOLERANCE).contains(target)) {
						result = (State) e;
						resultBounds.setBounds(nextBounds);
					}
					continue;
				}
			}
			if (e instanceof IConnectable) {
				getBoundsOf(nextBounds, e);
				// check order priority
				if (nextBounds.contains(target) && (result == null || resultBounds.contains(nextBounds))) {
					result = (IConnectable) e;
					getBoundsOf(resultBounds, e);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Adjusts result, which arrives holding the current end point, to where a connection from
	 * connectingPoint meets target. For history and final states it is the point 8 units from the
	 * centre toward connectingPoint. For a branch the direction is snapped to the nearest multiple
	 * of 90 degrees, giving the middle of one side. For a state the point is moved onto an edge.
	 */
	public static void findConnectablePoint(IConnectable target, PrecisionPoint result, PrecisionPoint connectingPoint) {
		if (target instanceof HistoryState) {
			HistoryState state = (HistoryState) target;
			double angle = Math.atan2(connectingPoint.preciseY() - state.getY(), connectingPoint.preciseX() - state.getX());
			int radius = 16;
			// radius / 2 puts the point 8 units from the centre, inside the 17-unit square that
			// getBoundsOf uses.
			result.setPreciseX(state.getX() + (radius * Math.cos(angle) / 2));
			result.setPreciseY(state.getY() + (radius * Math.sin(angle) / 2));
		} else if (target instanceof FinalState) {
			FinalState state = (FinalState) target;
			double angle = Math.atan2(connectingPoint.preciseY() - state.getY(), connectingPoint.preciseX() - state.getX());
			int radius = 16;
			result.setPreciseX(state.getX() + (radius * Math.cos(angle) / 2));
			result.setPreciseY(state.getY() + (radius * Math.sin(angle) / 2));
		} else if (target instanceof Branch) {
			Branch branch = (Branch) target;
			double angle = Math.toDegrees(Math.atan2(connectingPoint.preciseY() - branch.getY(), connectingPoint.preciseX() - branch.getX()));
			// Example: 130 degrees becomes round(1.44) * 90 = 90, the bottom middle in screen
			// coordinates.
			angle = Math.round(angle / 90) * 90;
			angle = Math.toRadians(angle);
			result.setPreciseX(branch.getX() + (FigureConstants.BRANCH_DIMENSION.width * Math.cos(angle) / 2));
			result.setPreciseY(branch.getY() + (FigureConstants.BRANCH_DIMENSION.height * Math.sin(angle) / 2));
		} else if (target instanceof State) {
			State state = (State) target;
			double xMin = state.getX();
			double yMin = state.getY();
			double xMax = state.getX() + state.getWidth();
			double ymax = state.getY() + state.getHeight();

			// inbound tests connectingPoint against the state rectangle; middleHorizontal and
			// middleVertical test whether result lies strictly within the state's vertical or
			// horizontal span.
			boolean inbound = connectingPoint.preciseX() >= xMin && connectingPoint.preciseX() <= xMax && connectingPoint.preciseY() >= yMin && connectingPoint.preciseY() <= ymax;
			boolean middleHorizontal = result.preciseY() > yMin && result.preciseY() < ymax;
			boolean middleVertical = result.preciseX() > xMin && result.preciseX() < xMax;
			if (inbound) {
				// Pushes result to its nearest edge. Example: state 0..100 by 0..50 and result
				// (90,20) give distances 90, 10, 20 and 30, so x becomes 100.
				double min = Math.min(Math.min(result.preciseX() - xMin, xMax - result.preciseX()), Math.min(result.preciseY() - yMin, ymax - result.preciseY()));
				if (min == result.preciseX() - xMin) {
					result.setPreciseX(xMin);
				} else if (min == xMax - result.preciseX()) {
					result.setPreciseX(xMax);
				} else if (min == result.preciseY() - yMin) {
					result.setPreciseY(yMin);
				} else if (min == ymax - result.preciseY()) {
					result.setPreciseY(ymax);
				}
			} else if (middleVertical) {
				if (connectingPoint.preciseY() < yMin) {
					result.setPreciseY(yMin);
				} else if (connectingPoint.preciseY() > ymax) {
					result.setPreciseY(ymax);
				} else {
					result.setPreciseY(connectingPoint.preciseY());
					result.setPreciseX(connectingPoint.preciseX() * 2 < xMin + xMax ? xMin : xMax);
				}
			} else if (middleHorizontal) {
				if (connectingPoint.preciseX() < xMin) {
					result.setPreciseX(xMin);
				} else if (connectingPoint.x > xMax) {
					result.setPreciseX(xMax);
				} else {
					result.setPreciseX(connectingPoint.preciseX());
					result.setPreciseY(connectingPoint.preciseY() * 2 < yMin + ymax ? yMin : ymax);
				}
			} else {
				// With result outside both spans, the edge is taken from connectingPoint, falling
				// back to the nearest corner when connectingPoint is outside both spans too.
				if (connectingPoint.preciseX() > xMin && connectingPoint.preciseX() < xMax) {
					result.setPreciseX(connectingPoint.preciseX());
					result.setPreciseY(connectingPoint.preciseY() * 2 < yMin + ymax ? yMin : ymax);
				} else if (connectingPoint.preciseY() > yMin && connectingPoint.preciseY() < ymax) {
					result.setPreciseX(connectingPoint.preciseX() * 2 < xMin + xMax ? xMin : xMax);
					result.setPreciseY(connectingPoint.preciseY());
				} else {
					result.setPreciseX(connectingPoint.preciseX() <= xMin ? xMin : xMax);
					result.setPreciseY(connectingPoint.preciseY() <= yMin ? yMin : ymax);
				}
			}

			// noattach holds when the two points are under one unit apart in x or the line between
			// them is steeper than 45 degrees. Off a left or right edge, or at a corner with such
			// a steep line, x is kept EDGE_MARGIN away from the corners; otherwise y is. Example:
			// state 0..100 wide with result (3,0) on the top edge gives x = 10.
			boolean noattach = Math.abs(connectingPoint.preciseX() - result.preciseX()) < 1 ||
					Math.abs((connectingPoint.preciseY() - result.preciseY()) / (connectingPoint.preciseX() - result.preciseX())) > 1;
			boolean clinchedX = result.preciseX() == xMin || result.preciseX() == xMax;
			boolean clinchedY = result.preciseY() == yMin || result.preciseY() == ymax;
			if ((clinchedX && clinchedY && noattach) || !clinchedX) {
				if (result.preciseX() < xMin + EDGE_MARGIN) {
					result.setPreciseX(xMin + EDGE_MARGIN);
				}
				if (result.preciseX() > xMax - EDGE_MARGIN) {
					result.setPreciseX(xMax - EDGE_MARGIN);
				}
			} else if ((clinchedX && clinchedY && !noattach) || !clinchedY) {
				if (result.preciseY() < yMin + EDGE_MARGIN) {
					result.setPreciseY(yMin + EDGE_MARGIN);
				}
				if (result.preciseY() > ymax - EDGE_MARGIN) {
					result.setPreciseY(ymax - EDGE_MARGIN);
				}
			}

		}

	}
	
	/**
	 * Final and history states cannot start a transition, and a branch cannot link to itself;
	 * every other pair passes, including null ends.
	 */
	public static boolean validateTransition(IConnectable source, IConnectable target) {
		if ((source instanceof FinalState) || (source instanceof HistoryState)) {
			return false;
		}
		if ((source == target) && (source instanceof Branch)) {
			return false;
		}
		return true;
	}
}
