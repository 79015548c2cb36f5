/*
 * Static hit-testing helpers that find the model element under a point on the current level of an
 * active object class. Attractable nodes are matched by whether their outline contains the point.
 * Conveyors, roads and rail tracks are matched by distance from their path, and the GIS map by its
 * bounding rectangle. Each finder returns the first match in collection order, or null when
 * nothing is hit. findGISMap overwrites one static rectangle on each call.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.PathPositions;
import com.miremex.util.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class ToolUtilities
{
	/**
	 * Scratch rectangle overwritten by every findGISMap call.
	 */
	private static PrecisionRectangle bounds=new PrecisionRectangle();
	
	/**
	 * Returns the first attractable element whose outline contains the location, in the order
	 * getAttractableElements gives, or null.
	 */
	public static IAttractable findNode(ActiveObjectClass aoc, Point location)
	{
		IAttractable node=null;
		List<IAttractable> nodes=ToolUtilities.getAttractableElements(aoc);
		for (IAttractable nd: nodes)
		{
			// Assumes every attractable element is also an AbstractModelElement.
			AbstractModelElement elem = (AbstractModelElement) nd;
			
			if (nodeContain(elem, location))
			{
				node=nd;
				break;
			}
		}
		return node;
	}
	
	/**
	 * @return IAttractable elements of the current level, elements of services, networks and levels are excluded
	 */
	public static List<IAttractable> getAttractableElements(ActiveObjectClass aoc)
	{
		Set<Class<? extends IAttractable>> itfs = CollectionUtils.toSet(IAttractable.class);
		Set<Class<?>> mustNot = CollectionUtils.toSet(Services.class, Network.class, Level.class);
		return ObjModelUtils.collectElements(aoc.getCurrentLevel(), itfs, true, mustNot, true);
	}
	
	/**
	 * The location is made local by subtracting the element's x and y and truncated to int;
	 * (105.7, 40.2) against a markup at (100, 30) tests (5, 10). Elements of other types never
	 * match.
	 */
	public static boolean nodeContain(AbstractModelElement elem, Point location)
	{
		if (elem instanceof AbstractRectangleMarkup)
		{
			AbstractRectangleMarkup markup=(AbstractRectangleMarkup) elem;
			
			int x=(int) (location.x-markup.getX());
			int y=(int) (location.y-markup.getY());

			if (PointGeometry.getOutline(markup).polygonContainsPoint(x, y))
			{
				return true;
			}
		}
		else if (elem instanceof AbstractPolygonMarkup)
		{
			AbstractPolygonMarkup markup=(AbstractPolygonMarkup) elem;
			
			int x=(int) (location.x-markup.getX());
			int y=(int) (location.y-markup.getY());

			if (markup.getPointList().polygonContainsPoint(x, y))
			{
				return true;
			}
		}
		return false;
	}

	public static Conveyor findConveyor(ActiveObjectClass aoc, PrecisionPoint location)
	{
		Level currentLevel = aoc.getCurrentLevel();
		Collection<Conveyor> connections=ObjModelUtils.getElementsInContainers(currentLevel, Conveyor.class, ConveyorNetwork.class);
		// The hit band is half the conveyor width in pixels plus 5; a 20-pixel conveyor is hit
		// within 15 of its path.
		double tolerance = 5;
		for (Conveyor conveyor : connections)
		{
			double distance = MaterialUtilities.getWidthInPixels(conveyor) / 2.0 + tolerance;
			if (hitsSegment(conveyor, location, distance)) return conveyor;
		}
		return null;
	}

	public static Road findRoad(ActiveObjectClass aoc, PrecisionPoint location)
	{
		Level currentLevel = aoc.getCurrentLevel();
		Collection<Road> connections=ObjModelUtils.getElementsInContainers(currentLevel, Road.class, RoadNetwork.class);
		double tolerance = 5;
		for (Road road : connections)
		{
			double width = RoadUtilities.getLaneWidth(road);
			// The band is half of delimiter width plus all lanes times lane width, plus 5; lane
			// width 3.5, 2+2 lanes and delimiter 1 give (1+14)/2+5 = 12.5.
			double w = tolerance
				+ (UnitUtilities.getDoubleValue(road, road.getDelimiterWidth(), 0)
				+ (RoadUtilities.getBackwardLanesCount(road) + road.getForwardLanesCount())
				* width) / 2;
			if (hitsSegment(road, location, w)) return road;
		}
		return null;
	}

	public static RailTrack findRailTrack(ActiveObjectClass aoc, PrecisionPoint location)
	{
		FigureCanvasViewer viewer = ConnectionHelper.getViewer(aoc);
		// Without a viewer zoom 1 is assumed. At zoom 2 the strict pass uses 0.5 and the loose
		// pass 5.5, so a track exactly under the point wins over a nearby one listed earlier.
		double zoomLevel = viewer == null ? 1.0 : viewer.getZoomManager().getZoom();
		
		double tolerance = 0.5 + 10 / zoomLevel;
		double precision = 1.0 / zoomLevel;
		
		List<RailTrack> connections = ObjModelUtils.getElementsInContainers(aoc.getCurrentLevel(), RailTrack.class, Railyard.class);
		
		RailTrack found = pickRailTrack(viewer, connections, location, precision);
		if (found == null)
			found = pickRailTrack(viewer, connections, location, tolerance);
		return found;
	}
	
	/**
	 * With a figure, a cheap check against bounds expanded by the tolerance runs before the
	 * figure's own containment test; without a viewer or figure, distance from the track path is
	 * used.
	 */
	private static RailTrack pickRailTrack(FigureCanvasViewer viewer, Collection<RailTrack> connections,
		PrecisionPoint location, double precision)
	{
		RailTrack found = null;
		for (RailTrack railTrack : connections)
		{
			AbstractFigure figure = (viewer == null) ? null : viewer.getFigureManager().getFigureByModelElement(railTrack);
			if (figure != null)
			{
				if (figure.getBounds().getExpanded(precision, precision).contains(location) 
					&& figure.containsPoint(location, precision)) 
				{
					found = railTrack;
					break;
				}
			}
			else
			{
				if (hitsSegment(railTrack, location, precision)) 
				{
					found = railTrack;
					break;
				}
			}
		}
		return found;
	}

	public static GISMap findGISMap(ActiveObjectClass aoc, PrecisionPoint location)
	{
		GISMap map=ModelUtilities.getGISMap(aoc);
		if (map!=null)
		{
			bounds.setPreciseBounds(map.getX(), map.getY(), map.getWidth(), map.getHeight());
			if (bounds.contains(location))
			{
				return map;
			}
		}
		return null;
	}

	/**
	 * Width is the largest distance from the path that still counts as a hit, measured on the
	 * precise coordinates.
	 */
	private static boolean hitsSegment(ISegmentModel connection, PrecisionPoint location, double width)
	{
		return PathPositions.isNearPath(connection, location.preciseX(), location.preciseY(), width);
	}
}
