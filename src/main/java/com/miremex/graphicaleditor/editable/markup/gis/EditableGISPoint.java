/*
 * Editable GIS point that keeps latitude/longitude under a projection and plain x/y otherwise.
 * Reading a position projects latitude/longitude to map-relative XY and makes it absolute;
 * setPosition runs that chain backwards. connect attaches or detaches the hanging ends of routes
 * near the point, using a square hit area.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableGISPoint extends AbstractEditableGIS<GISPoint> implements ConnectionConnectable{

	private PrecisionPoint position = new PrecisionPoint();
	/**
	 * Reused by every connect call.
	 */
	private PrecisionRectangle hitArea = new PrecisionRectangle();
	/**
	 * Empty until setHangingConnections runs, so connect does nothing before then.
	 */
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();
	
	
	public EditableGISPoint(GISPoint model) {
		super(model);
	}
	
	/**
	 * Projects latitude/longitude to map-relative XY, then makes it absolute for the current map,
	 * which may be the temporary one.
	 */
	public double getX() {
		if (getProjection() != null) {
			double lat = model.getLatitude();
			double lon = model.getLongitude();
			double[] coords = new double[]{lat, lon};
			Utilities.convertToXY(coords, getProjection());
			Utilities.convertToAbsolute(coords, getGISMap());
			return coords[0];
		}
		return super.getX();
	}

	public double getY() {
		if (getProjection() != null) {
			double lat = model.getLatitude();
			double lon = model.getLongitude();
			double[] coords = new double[]{lat, lon};
			Utilities.convertToXY(coords, getProjection());
			Utilities.convertToAbsolute(coords, getGISMap());
			return coords[1];
		}
		return super.getY();
	}
	
	/**
	 * Reads the current Y and moves both axes through setPosition.
	 */
	public void setX(double x) {
		setPosition(x, getY());
	}
	
	public void setY(double y) {
		setPosition(getX(), y);
	}

	public Point getPosition() {
		return new PrecisionPoint(getX(), getY());
	}
	
	/**
	 * Absolute coordinates are made map-relative before conversion to latitude/longitude; without
	 * a projection the model's x/y are set directly.
	 */
	@Override
	public void setPosition(double x, double y) {
		if (getProjection() != null) {
			double[] coords = new double[]{x, y};
			Utilities.convertToRelative(coords, getGISMap());
			Utilities.convertToLatLon(coords, getProjection());
			model.setLatitude(coords[0]);
			model.setLongitude(coords[1]);
		} else {
			model.setX(x);
			model.setY(y);
		}
	}

	/**
	 * The hit area is a square of side 2t centred on the point; with t = 5 at (100, 40) it spans
	 * 95 to 105 by 35 to 45. A hanging end inside the square attaches, one outside detaches only
	 * if it was attached here, and ends that are not hanging are left alone. Every connection must
	 * be an EditableGISRoute, or the cast fails.
	 */
	public void connect(Set<AbstractModelElement> excludeElements) {
		double t = ConnectionHelper.getTolerance(getOrigin());
		hitArea.setPreciseLocation(getX(), getY());
		hitArea.setPreciseSize(0, 0);
		hitArea.expand(t, t);
		for (IHangingConnection hc : hangingConnections) {
			EditableGISRoute connection = (EditableGISRoute)hc;
			if (connection.isSourceHanging()) {
				if (hitArea.contains(connection.getSourcePoint())) {
					connection.setSource((IConnectable)getOrigin());
				} else if (((IConnection)connection.getModel()).getSource() == getOrigin()) {
					connection.setSource(null);
				}
			}
			if (connection.isTargetHanging()) {
				if (hitArea.contains(connection.getTargetPoint())) {
					connection.setTarget((IConnectable)getOrigin());
				} else if (((IConnection)connection.getModel()).getTarget() == getOrigin()) {
					connection.setTarget(null);
				}
			}
		}
	}
	
	/**
	 * Has no effect.
	 */
	public void drop(Set<AbstractModelElement> excludeElements) {
	}

	/**
	 * Keeps the given set itself rather than a copy.
	 */
	public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
		this.hangingConnections = hangingConnections;
	}

}
