/*
 * Builds a three-entry submenu with one action per markup type. Each action converts every GIS
 * point, region and route of the map into markup on the current level of the nearest enclosing
 * agent type. Positions come from a projection made once from the map's current state, offset by
 * the map's own position, so the markup lands where the map draws each item. All creates go into
 * one compound command. Afterwards, for roads and rail tracks, the agent type's scale may be
 * adjusted.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.tools.ScaleProcessor;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.ElementCreator;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

import com.bbn.openmap.proj.Projection;

/**
 * Converts the GIS space of a map into continuous space markup on the agent type's current level,
 * each item where the map shows it now: GIS points become point nodes, GIS regions polygon nodes,
 * GIS routes paths, roads or rail tracks (the markup type chosen). One undoable command; then the
 * agent type's scale may be changed to the one recommended for roads or rails.
 */
public class ConvertGISSpaceToContinuousAction extends Action {

	/** What GIS routes become. */
	public enum MarkupType {
		PATH, ROAD, RAILWAY
	}

	private final GISMap map;
	private final MarkupType type;

	public ConvertGISSpaceToContinuousAction(GISMap map, MarkupType type) {
		// The label names what routes become; points and regions convert the same way in every
		// entry.
		super(type == MarkupType.ROAD ? "Routes to Roads" : type == MarkupType.RAILWAY ? "Routes to Rail Tracks" : "Routes to Paths"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.map = map;
		this.type = type;
	}

	/** The submenu "Convert GIS Space to Continuous" with an entry per markup type. */
	public static void addConvertGISSpaceSubmenu(IMenuManager builder, GISMap map) {
		MenuManager menu = new MenuManager("Convert GIS Space to Continuous"); //$NON-NLS-1$
		for (MarkupType t : MarkupType.values()) {
			menu.add(new ConvertGISSpaceToContinuousAction(map, t));
		}
		builder.add(menu);
	}

	@Override
	public void run() {
		List<AbstractModelElement> created = convert();
		// The scale step needs created markup, an enclosing agent type and a type other than PATH;
		// convert itself does not check the model.
		ActiveObjectClass aoc = map.getModel() == null ? null : findAgentType();
		if (!created.isEmpty() && aoc != null && type != MarkupType.PATH) {
			ScaleProcessor.changeAOCScaleIfNeeded(aoc, type);
		}
	}

	private ActiveObjectClass findAgentType() {
		// Walks up the parents to the nearest agent type; a map outside any agent type gives null,
		// and then nothing is converted.
		for (AbstractModelElement p = map.getParent(); p != null; p = p.getParent()) {
			if (p instanceof ActiveObjectClass aoc) {
				return aoc;
			}
		}
		return null;
	}

	/** Converts (see the class comment) and returns the new markup; none without an agent type. */
	public List<AbstractModelElement> convert() {
		List<AbstractModelElement> created = new ArrayList<>();
		ActiveObjectClass aoc = findAgentType();
		if (aoc == null) {
			return created;
		}
		Level level = aoc.getCurrentLevel();
		// Built once, so every item uses the same view of the map; panning or zooming the map
		// beforehand changes the result.
		Projection projection = GISUtils.createProjection(map);
		CompoundCommand command = new CompoundCommand("Convert GIS Space to Continuous"); //$NON-NLS-1$
		// Children of other kinds are skipped.
		for (AbstractModelElement e : map.getChildren()) {
			AbstractGraphicalElement element = null;
			if (e instanceof GISPoint point) {
				element = ElementCreator.createElement(PointNode.class, level);
				PrecisionPoint p = toXY(projection, point.getLatitude(), point.getLongitude());
				element.setX(p.preciseX());
				element.setY(p.preciseY());
			} else if (e instanceof GISRegion region) {
				element = ElementCreator.createElement(PolygonNode.class, level);
				// Polygon nodes get each point once, while routes get each point three times (see
				// setPoints).
				setPoints(element, toXY(projection, region.getPointList()), 1);
			} else if (e instanceof GISRoute route) {
				Class<? extends AbstractGraphicalElement> c = type == MarkupType.ROAD ? Road.class
						: type == MarkupType.RAILWAY ? RailTrack.class : Path.class;
				element = ElementCreator.createElement(c, level);
				setPoints(element, toXY(projection, route.getPointList()), 3);
			}
			if (element != null) {
				// A named item keeps its name when that name is free on the level, and otherwise
				// gets a free variant; unnamed items keep the default name.
				element.setName(e.getName() != null ? level.getFreeElementName(e.getName()) : element.getName());
				created.add(element);
				command.addCommand(PropertyChangeCommandFactory.createCreateCommand(level, element));
			}
		}
		if (!command.isEmpty()) {
			MiremexWorkspace.getCommandStack().execute(command);
		}
		return created;
	}

	/** The point where the map shows (lat, lon), in the map's container. */
	private PrecisionPoint toXY(Projection projection, double lat, double lon) {
		// forward gives the point within the map's view, and adding the map's position moves it
		// into the container: (50, 30) on a map at (100, 200) gives (150, 230).
		Point2D p = projection.forward(lat, lon);
		return new PrecisionPoint(map.getX() + p.getX(), map.getY() + p.getY());
	}

	private List<PrecisionPoint> toXY(Projection projection, PointList latLon) {
		List<PrecisionPoint> result = new ArrayList<>();
		PrecisionPoint ll = new PrecisionPoint();
		for (int i = 0; i < latLon.size(); i++) {
			latLon.getPoint(ll, i);
			// Point lists hold latitude in x and longitude in y.
			result.add(toXY(projection, ll.preciseX(), ll.preciseY()));
		}
		return result;
	}

	/** Places the element at the first point; its list holds each point (relative) entries times. */
	private static void setPoints(AbstractGraphicalElement element, List<PrecisionPoint> points, int entries) {
		// With no points, the element keeps its default position and point list.
		if (points.isEmpty()) {
			return;
		}
		element.setX(points.get(0).preciseX());
		element.setY(points.get(0).preciseY());
		PointList3D list = new PointList3D();
		for (PrecisionPoint p : points) {
			for (int k = 0; k < entries; k++) {
				// Each point is stored relative to the first and repeated entries times: (10, 10)
				// and (20, 15) with 3 entries put the element at (10, 10), with (0, 0) three times
				// and then (10, 5) three times.
				list.addPoint(new PrecisionPoint(p.preciseX() - element.getX(), p.preciseY() - element.getY()));
			}
		}
		element.setPropertyValue("pointlist changed", list); //$NON-NLS-1$
	}
}
