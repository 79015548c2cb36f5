/*
 * Turns drawn lines, together with the rectangles and ovals that sit on their points, into a
 * network of connectable nodes joined by paths. The input map says which shape lies at which point
 * index of which line. buildNetwork counts connections per shape, creates one connectable per
 * shape and splits each line into paths at those indices. It also records every replaced shape and
 * line with its container and following element. applyChanges removes the recorded elements and
 * adds the new ones, and undo reverses both, restoring the originals in their old order.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.PathPositions;
import com.miremex.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ConvertToNetworkCommand extends AbstractCommand{

	/**
	 * Both sets are filled once by buildNetwork and then reused by every applyChanges and undo.
	 */
	private Set<AbstractModelElement> removedElements = new HashSet<AbstractModelElement>();
	private Set<AbstractModelElement> addedElements = new HashSet<AbstractModelElement>();
	/**
	 * One node per source shape, so several line points lying on the same shape share a single
	 * node.
	 */
	private Map<AbstractShape, IConnectable> connectables = new HashMap<AbstractShape, IConnectable>();
	private Map<AbstractShape, Integer> connectionCounts = new HashMap<AbstractShape, Integer>();
	private Map<AbstractModelElement, IContainer> oldContainers = new HashMap<AbstractModelElement, IContainer>();
	private Map<AbstractModelElement, AbstractModelElement> followingElements = new HashMap<AbstractModelElement, AbstractModelElement>();
	/**
	 * The key is a line with a point index, and the value is the shape at that point. The root
	 * constructor starts the map empty; the other uses the caller's map as given.
	 */
	private Map<Pair<BaseLine, Integer>, AbstractShape> shapesByPoint;
	/**
	 * Sorted split indices per line, which later include both end indices.
	 */
	private Map<BaseLine, Set<Integer>> pointIndices = new HashMap<BaseLine, Set<Integer>>();

	private boolean initialized = false;

	public ConvertToNetworkCommand(AbstractContainerElement container, AbstractModelElement root) {
		super(container);
		this.shapesByPoint = new HashMap<Pair<BaseLine, Integer>, AbstractShape>();
	}

	public ConvertToNetworkCommand(AbstractContainerElement container, Map<Pair<BaseLine, Integer>, AbstractShape> connections) {
		super(container);
		this.shapesByPoint = connections;
	}

	@Override
	public void execute() {
		// buildNetwork runs only on the first execute; later calls re-add the same stored elements
		// instead of creating new ones.
		if (!initialized) {
			initialized = true;

			buildNetwork();
			applyChanges();
			renameDuplicatePaths(addedElements);
		} else
			applyChanges();
	}

	/**
	 * When an added path repeats a name already seen, it gets a free name from the container, and
	 * the first holder keeps the original. Because the set is a HashSet, which path counts as
	 * first is not fixed.
	 */
	private void renameDuplicatePaths(Set<AbstractModelElement> addedElements) {
		Set<String> pathNames = new HashSet<String>();
		for (AbstractModelElement el : addedElements)
			if (el instanceof Path) {
				String name = el.getName();
				if (pathNames.contains(name)) {
					name = getContainer().getFreeElementName(name);
					el.setName(name);
				}
				pathNames.add(name);
			}
	}

	/**
	 * Removal goes through the container recorded at collection time, not through the element's
	 * current parent.
	 */
	private void applyChanges() {
		boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
				// remove obsolete elements
				for (AbstractModelElement old : removedElements) {
					oldContainers.get(old).removeModelElement(old);
				}
				// add resulting new elements
				for (AbstractModelElement el : addedElements) {
					ObjModelUtils.addElement(getContainer(), el);
				}
				System.err.println("Convert.doIt():");
			} finally {
			if (acquiredTransaction)
				MiremexWorkspace.getWorkspace().endTransaction();
		}
	}

	private void buildNetwork() {
		boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {

			// Calculate how many connections each element might have
			for (Pair<BaseLine, Integer> p : shapesByPoint.keySet()) {
				AbstractShape s = shapesByPoint.get(p);
				if (!connectionCounts.containsKey(s))
					connectionCounts.put(s, 0);
				// this point is connected with this shape
				Integer count = connectionCounts.get(s);
				int size = ConvertHelper.getPointList(p.getFirst()).size();
				if (p.getSecond() == 0 || p.getSecond() == size - 1)
					connectionCounts.put(s, count + 1);
				else
					connectionCounts.put(s, count + 2);
			}

			// Create connectables
			for (Pair<BaseLine, Integer> p : shapesByPoint.keySet()) {
				AbstractShape s = shapesByPoint.get(p);
				if (!connectables.containsKey(s)) {
					IConnectable conn = createConnectable(p);
					addedElements.add((AbstractModelElement) conn);
					connectables.put(s, conn);
					collectRemovedElement(s);
				}
			}

			// Collect all the points for each path
			for (Pair<BaseLine, Integer> p : shapesByPoint.keySet()) {
				if (!pointIndices.containsKey(p.getFirst())) {
					pointIndices.put(p.getFirst(), new TreeSet<Integer>());
					collectRemovedElement(p.getFirst());
				}
				pointIndices.get(p.getFirst()).add(p.getSecond());
			}

			// Adding both ends makes the segments cover the whole line, and the TreeSet ignores
			// ends that are already present. For example, shape index {2} on a 5-point line gives
			// {0,2,4}, which means paths 0–2 and 2–4.
			for (BaseLine line : pointIndices.keySet()) {
				pointIndices.get(line).add(0);
				pointIndices.get(line).add(ConvertHelper.getPointList(line).size() - 1);
			}

			// Create paths between each pair of indices of one LINE
			for (BaseLine line : pointIndices.keySet()) {
				Set<Integer> indices = pointIndices.get(line);

				// The TreeSet keeps the indices ascending, so neighbouring entries form
				// consecutive segments. An end with no shape looks up null and stays unconnected.
				Integer[] i = indices.toArray(new Integer[0]);
				for (int j = 0; j < indices.size() - 1; j++) {
					Integer from = i[j];
					Integer to = i[j + 1];

					Path path = createPath(line, from, to, shapesByPoint.get(new Pair<BaseLine, Integer>(line, from)),
							shapesByPoint.get(new Pair<BaseLine, Integer>(line, to)));
					addedElements.add(path);
				}
			}

		} finally {
			if (acquiredTransaction)
				MiremexWorkspace.getWorkspace().endTransaction();
		}
	}

	/**
	 * Elements whose parent is not a container are not recorded, so they are never removed or
	 * restored. The following element is noted before anything is removed, so undo can put the
	 * element back in its place.
	 */
	private void collectRemovedElement(AbstractModelElement el) {
		AbstractModelElement parent = el.getParent();
		if (parent instanceof IContainer) {
			IContainer container = (IContainer) parent;
			removedElements.add(el);
			oldContainers.put(el, container);

			if (parent instanceof IOrderableContainer) {
				IOrderableContainer orderableContainer = (IOrderableContainer) parent;
				followingElements.put(el, orderableContainer.getFollowingElement(el));
			}
		}
	}

	protected Path createPath(BaseLine line, Integer from, Integer to, AbstractShape fromShape, AbstractShape toShape) {
		return createPath(Path.class, line, from, to, fromShape, toShape);
	}

	/**
	 * Each original point from from to to, inclusive, is added three times, giving three entries
	 * per vertex, and updateControlPoints then runs once per vertex. For example, from 1 to 3
	 * gives 9 entries and 3 updates.
	 */
	protected Path createPath(Class<? extends Path> pathClass, BaseLine line, Integer from, Integer to,
			AbstractShape fromShape, AbstractShape toShape) {
		Path path = (Path) ElementCreator.create(pathClass, getContainer());
		ConvertHelper.copyGraphicalProperties(line, path);
		ConvertHelper.copyAppearance(line, path);

		PointList points = ConvertHelper.getPointList(line);
		// getCopy followed by setSize(0) yields an empty list to fill, leaving the line's own
		// points untouched.
		PointList newPoints = points.getCopy();
		newPoints.setSize(0);
		for (int i = from; i <= to; i++) {
			Point point = points.getPoint(i);
			newPoints.addPoint(point);
			newPoints.addPoint(point);
			newPoints.addPoint(point);
		}

		int steps = newPoints.size();
		for (int i = 0; i < steps / 3; i++) {
			PathPositions.updateControlPoints(i, newPoints);
		}

		// A shape with no recorded connectable, including a null shape, gives null, so that end is
		// neither connected nor snapped.
		IConnectable fromConnectable = connectables.get(fromShape);
		IConnectable toConnectable = connectables.get(toShape);

		if (fromConnectable != null) {
			path.setSource(fromConnectable);
			snapEndpoint(path, newPoints, fromConnectable, 0);
		}
		if (toConnectable != null) {
			path.setTarget(toConnectable);
			// size - 3 is the first of the last vertex's three entries, matching index 0 at the
			// start.
			snapEndpoint(path, newPoints, toConnectable, newPoints.size() - 3);
		}

		path.setPointList(newPoints);

		return path;
	}

	/**
	 * Computes a shift that moves entry i, stored relative to the path's x and y, onto the
	 * connectable, then hands the moved point to movePoint. For a point-like node it aims at the
	 * node's x and y: a path at (100,50) with a point at (10,0) and a node at (120,60) gives dx 10
	 * and dy 10.
	 */
	private void snapEndpoint(Path path, PointList newPoints, IConnectable connectable, int i) {
		Point p = newPoints.getPoint(i);
		double dx = 0;
		double dy = 0;

		double pathX = path.getX();
		double pathY = path.getY();

		if (connectable instanceof PointNode || connectable instanceof RailroadSwitch) {
			AbstractGraphicalElement el = (AbstractGraphicalElement) connectable;

			double elX = el.getX();
			double elY = el.getY();
			dx = elX - pathX - p.preciseX();
			dy = elY - pathY - p.preciseY();
		} else if (connectable instanceof RectangleNode) {
			RectangleNode rects = (RectangleNode) connectable;

			PrecisionPoint p1 = new PrecisionPoint();
			PrecisionPoint p2 = new PrecisionPoint();
			PrecisionPoint p3 = new PrecisionPoint();
			PrecisionPoint p4 = new PrecisionPoint();
			// For a rectangle node, the end segment runs from the endpoint to the neighbouring
			// vertex three entries away, with both points made absolute. It is intersected with
			// each outline edge offset by the rectangle's x and y, and the last edge that hits
			// sets the shift.
			if (i == 0) {
				newPoints.getPoint(p1, i);
				newPoints.getPoint(p2, i + 3);
			} else {
				newPoints.getPoint(p1, i);
				newPoints.getPoint(p2, i - 3);
			}
			p1.translate(pathX, pathY);
			p2.translate(pathX, pathY);
			PointList rectPoints = PointGeometry.getOutline(rects);
			int num = rectPoints.size();
			for (int j = 0; j < num; j++) {
				rectPoints.getPoint(p3, j);
				rectPoints.getPoint(p4, (j + 1) % num);

				p3.translate(rects.getX(), rects.getY());
				p4.translate(rects.getX(), rects.getY());

				PrecisionPoint is = Utilities.getIntersection(p1, p2, p3, p4);
				if (is != null) {
					dx = is.preciseX() - p.preciseX() -pathX;
					dy = is.preciseY() - p.preciseY() -pathY;
				}
			}
		}

		// With no hit, or with any other connectable type, dx and dy stay 0 and the point goes to
		// movePoint unmoved.
		p.translate(dx, dy);

		PathPositions.movePoint(i, p, newPoints);
	}

	/**
	 * Copies position, rotation, draw mode and name from the oval; the oval's size is not carried
	 * over.
	 */
	private IConnectable createSwitchConnectable(Oval oval) {
		Object o = null;
		IConnectable conn = (IConnectable) ElementCreator.create(RailroadSwitch.class, getContainer());
		ConvertHelper.copyGraphicalProperties(oval, (AbstractModelElement) conn);
		return conn;
	}

	/**
	 * Shapes in the map must be Rectangles or Ovals, since anything else fails the cast to Oval.
	 */
	private IConnectable createConnectable(Pair<BaseLine, Integer> p) {
		AbstractShape s = shapesByPoint.get(p);
		if (s instanceof Rectangle)
			return createRectangleConnectable((Rectangle) s, p);
		return createSwitchConnectable((Oval) s);
	}

	private IConnectable createRectangleConnectable(Rectangle r, Pair<BaseLine, Integer> p) {
		AbstractGraphicalElement conn = null;

		// A rectangle becomes a RectangleNode when it has exactly one connection or either side
		// exceeds 19. Otherwise it becomes a PointNode, marked fake when it has more than two
		// connections. For example, a 10x10 rectangle at one inner point (count 2) gives a real
		// PointNode, and at two inner points (count 4) a fake one.
		Integer connectionsCount = connectionCounts.get(r);
		boolean makeRectangleNode = false;
		if (connectionsCount == 1 || r.getWidth() > 19.0
				|| r.getHeight() > 19.0)
			makeRectangleNode = true;

		boolean fakeNode = connectionsCount > 2;

		if (makeRectangleNode) {
			RectangleNode rnode = (RectangleNode) ElementCreator.create(RectangleNode.class, getContainer());
			rnode.setWidth(r.getWidth());
			rnode.setHeight(r.getHeight());
			conn = rnode;
			ConvertHelper.copyGraphicalProperties(r, conn);
			ConvertHelper.copyAppearance(r, rnode);
		} else {
			PointNode pnode = (PointNode) ElementCreator.create(PointNode.class, getContainer());
			pnode.setFakeNode(fakeNode);
			ConvertHelper.copyAppearance(r, pnode);

			// The PointNode sits at the line point where the shape was found, rotated by the
			// line's absolute rotation and shifted by its absolute origin, rather than at the
			// rectangle's own position.
			BaseLine path = p.getFirst();
			int index = p.getSecond();

			PointList points = ConvertHelper.getPointList(path);
			PrecisionPoint point = new PrecisionPoint();
			points.getPoint(point, index);
			float rotation = ConvertHelper.getRotaion(path);
			double x = ConvertHelper.getX(path);
			double y = ConvertHelper.getY(path);
			PointGeometry.rotate(point, rotation);
			point.translate(x, y);
			pnode.setX(point.preciseX());
			pnode.setY(point.preciseY());
			pnode.setName(r.getName());
			conn = pnode;
		}
		return (IConnectable) conn;
	}

	@Override
	public void redo() {
		super.redo();
	}

	@Override
	public void undo() {

		boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
			// remove all produced elements
			for (AbstractModelElement el : addedElements) {
				if (el.getParent() instanceof IContainer) {
					IContainer container = (IContainer) el.getParent();
					container.removeModelElement(el);
				}
			}

			// restore removed elements, each in front of the element that followed it
			Set<AbstractModelElement> restored = new HashSet<AbstractModelElement>();
			for (AbstractModelElement el : removedElements) {
				restore(el, restored);
			}
			super.undo();
		}
		finally {
			if (acquiredTransaction)
				MiremexWorkspace.getWorkspace().endTransaction();
		}

	}

	/** A removed element that followed this one is put back first, so it is there to stand before. */
	private void restore(AbstractModelElement el, Set<AbstractModelElement> restored) {
		// The restored set stops repeats and ends any cycle in the chain of following elements.
		if (!restored.add(el))
			return;
		AbstractModelElement following = followingElements.get(el);
		if (removedElements.contains(following))
			restore(following, restored);

		IContainer oldContainer = oldContainers.get(el);

		// following is null when none was recorded, as for an element whose parent was not
		// orderable.
		if (oldContainer instanceof IOrderableContainer)
			((IOrderableContainer) oldContainer).insertBefore(el, following);
		else
			oldContainer.addModelElement(el);
	}
}
