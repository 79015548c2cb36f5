/*
 * Edits GIS markup whose points are stored as latitude/longitude when a projection exists.
 * getPoint projects a stored point to screen XY, and setPoint converts an XY point back before
 * storing it. setPosition moves the whole shape by projecting, shifting and unprojecting its
 * points. Every mutation copies the list, changes the copy and writes it back through setPoints.
 * updateIndexes fills a reusable index list from a simplified form of the points.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.bbn.openmap.proj.Cylindrical;
import com.bbn.openmap.proj.Projection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class AbstractEditablePointableGIS<T extends AbstractPointableGIS> 
						extends AbstractEditableGIS<T> 
						implements IOriginable, IPointable {
	
	/**
	 * Filled only by updateIndexes; returned live by getIndexes.
	 */
	private List<Integer> indexes = new ArrayList<Integer>();
	/**
	 * Reused by getPoint for the projected first point, so its content is meaningful only during
	 * that call.
	 */
	private PrecisionPoint scratchPoint = new PrecisionPoint();

	public AbstractEditablePointableGIS(T model) {
		super(model);
	}
	
	/**
	 * With a projection, passes (0, 0) through convertToAbsolute for the current map and returns
	 * its first value, so the result depends on the map, not on this shape's points.
	 */
	public double getX() {
		if (getProjection() != null) {
			double[] coords = new double[]{0, 0};
			Utilities.convertToAbsolute(coords, getGISMap());
			return coords[0];
		}
		return super.getX();
	}

	public double getY() {
		if (getProjection() != null) {
			double[] coords = new double[]{0, 0};
			Utilities.convertToAbsolute(coords, getGISMap());
			return coords[1];
		}
		return super.getY();
	}

	/**
	 * Ignored while a projection exists; moves then go through setPosition.
	 */
	public void setX(double x) {
		if (getProjection() == null) {
			super.setX(x);
		}
	}

	public void setY(double y) {
		if (getProjection() == null) {
			super.setY(y);
		}
	}

	/**
	 * Example: x = getX() + 10 shifts every projected point 10 to the right. Points are read from
	 * the origin, not the model. In a non-precision list the deltas are truncated, so 2.7 becomes
	 * 2.
	 */
	public void setPosition(double x, double y) {
		if (getProjection() != null) {
			double dx = x - getX();
			double dy = y - getY();
			T orig = getOrigin();
			PointList points = ((AbstractPointableGIS)orig).getPointList().getCopy();
			Utilities.convertToXY(points, getProjection());
			if (points instanceof PrecisionPointList) {
				((PrecisionPointList)points).translate(dx, dy);
			} else {
				points.translate((int)dx, (int)dy);
			}
			Utilities.convertToLatLon(points, getProjection());
			setPoints(points);
		} else {
			super.setPosition(x, y);
		}
	}
	
	@Override
	public Point getPosition() {
		return super.getPosition();
	}

	/**
	 * Reads the stored point into a precision point so fractional latitude/longitude survive
	 * projection. For cylindrical projections, the X value is adjusted against the projected first
	 * point.
	 */
	public Point getPoint(int i) {
		PrecisionPoint point = new PrecisionPoint();
		((AbstractPointableGIS)model).getPointList().getPoint(point, i);
		Projection projection = getProjection();
		if (projection != null) {
			Utilities.convertToXY(point, projection);
			if (projection instanceof Cylindrical) {
				((AbstractPointableGIS)model).getPointList().getPoint(scratchPoint, 0);
				Utilities.convertToXY(scratchPoint, projection);
				Utilities.fixCylindricalX(point, scratchPoint, projection);
			}
		}
		return point;
	}

	/**
	 * Returns stored coordinates (latitude/longitude under a projection) unprojected, unlike
	 * getPoint.
	 */
	public PointList getPoints() {
		return ((AbstractPointableGIS)model).getPointList().getCopy();
	}

	public void setPoints(PointList points) {
		((AbstractPointableGIS)model).setPointList(points); 
	}

	/**
	 * Only under a projection is the XY point converted to latitude/longitude. The rest of the
	 * list is rewritten unchanged.
	 */
	public void setPoint(Point point, int i) {
		if (getProjection() != null) {
			double[] coords = new double[]{point.preciseX(), point.preciseY()};
			Utilities.convertToLatLon(coords, getProjection());
			point = new PrecisionPoint(coords[0], coords[1]);
		}
		PointList points = getPoints();
		points.setPoint(point, i);
		setPoints(points);
	}

	/**
	 * Stores the point as given, with no conversion even under a projection.
	 */
	public void setLatLon(Point point, int i) {
		PointList points = getPoints();
		points.setPoint(point, i);
		setPoints(points);
	}

	public void setPoint(double x, double y, int i) {
		setPoint(new PrecisionPoint(x, y), i);
	}
	
	
	/**
	 * Stores x and y as given, without the latitude/longitude conversion that setPoint applies.
	 */
	public void addPoint(double x, double y) {
		PointList points = getPoints();
		points.addPoint(new PrecisionPoint(x, y));
		setPoints(points);
	}

	public void addPoint(Point point) {
		addPoint(point.preciseX(), point.preciseY());
	}

	/**
	 * Also stores the point unconverted; i follows PointList.insertPoint indexing.
	 */
	public void insertPoint(Point point, int i) {
		PointList points = getPoints();
		points.insertPoint(point, i);
		setPoints(points);
	}

	public void insertPoint(double x, double y, int i) {
		insertPoint(new PrecisionPoint(x, y), i);
	}
	
	/**
	 * PointList.removePoint throws IndexOutOfBoundsException for an index outside the list.
	 */
	public void removePoint(int i) {
		PointList points = getPoints();
		points.removePoint(i);
		setPoints(points);
	}

	public int getPointsCount() {
		return ((AbstractPointableGIS)model).getPointList().size();
	}
	
	/**
	 * Without a map the previous indexes are kept. The point list must be a PrecisionPointList, or
	 * the cast fails.
	 */
	public void updateIndexes() {
		GISMap gisMap = getGISMap();
		if (gisMap != null) {
			indexes.clear();
			GISUtils.getSimplifiedPointList(gisMap, getProjection(), (PrecisionPointList)((AbstractPointableGIS)getModel()).getPointList(), indexes);
		}
	}
	
	public List<Integer> getIndexes() {
		return indexes;
	}
	
}
