/*
 * Editable view of a GIS map shape that keeps the map's size, centre, scale and projection in
 * step. Moving the map while it has a projection pans it: the centre latitude/longitude is
 * recomputed from the move, then the projection is re-centred. The projection is created only when
 * a figure is attached, so moves before that change position alone.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.figures.markup.gis.GISMapFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableGISMap extends AbstractGroupableEditable<GISMap> implements IOriginable, IResizable, IRotatable{

	/**
	 * Property names that changes made through this editable can touch.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet(new String[]{"x", "y", "Width", "Height"});

	private GISMapFigure figure;
	
	private GISMap originMap;
	/**
	 * Null until setFigure runs.
	 */
	private Projection projection;
	/**
	 * Package-visible and updated in place by setZoomLocation, so holders of the reference see new
	 * values.
	 */
	PrecisionPoint zoomLocation = new PrecisionPoint();
	/**
	 * Reused by getCenterDelta instead of allocating a new array per call.
	 */
	private double[] centerDelta = {0,0};

	public EditableGISMap(GISMap model) {
		super(model);
		setOrigin(model);
	}

	public Dimension getSize() {
		return new PrecisionDimension(model.getWidth(), model.getHeight());
	}
	
	public void setSize(Dimension size) {
		setSize(size.width, size.height);
	}
	
	public void setSize(double width, double height) {
		model.setWidth(width);
		model.setHeight(height);
	}
	
	public double getHeight() {
		return model.getHeight();
	}

	public void setHeight(double height) {
		model.setHeight(height);
	}

	public double getWidth() {
		return model.getWidth();
	}
	
	public void setWidth(double width) {
		model.setWidth(width);
	}

	public double getLatitude() {
		return model.getLatitude();
	}
	
	public void setLatitude(double latitude) {
		model.setLatitude(latitude);
	}
	
	public double getLongitude() {
		return model.getLongitude();
	}
	
	public void setLongitude(double longitude) {
		model.setLongitude(longitude);
	}
	
	public long getScale() {
		return model.getScale();
	}
	
	public void setScale(long scale) {
		model.setScale(scale);
	}

	/**
	 * Routes through setPosition so that the map pans.
	 */
	@Override
	public void setX(double x) {
		setPosition(x, getY());
	}
	
	@Override
	public void setY(double y) {
		setPosition(getX(), y);
	}
	
	/**
	 * pan must run before super.setPosition, because it measures the move from the old getX/getY.
	 */
	@Override
	public void setPosition(double x, double y) {
		if (projection != null) {
			pan(x - getX(), y - getY());
		}
		super.setPosition(x, y);
	}

	/**
	 * Example: with width 200 and height 100, pan(20, 0) converts (80, 50) to latitude/longitude
	 * and uses it as the new centre. updateProjection then makes later conversions use that
	 * centre.
	 */
	public void pan(double x, double y) {
		double[] coords = new double[]{getWidth() / 2 - x, getHeight() / 2 - y};
		Utilities.convertToLatLon(coords, projection);
		// Latitude is held at the poles and longitude wraps into [-180, 180), so 190 becomes -170.
		double lat = Math.max(-90, Math.min(90, coords[0]));
		double lon = ((coords[1] + 180) % 360 + 360) % 360 - 180;
		model.setLatitude(lat);
		model.setLongitude(lon);
		updateProjection();
	}
	
	/**
	 * Projections that are not Proj are left unchanged.
	 */
	public void updateProjection() {
		if (projection instanceof Proj) {
			Proj proj = (Proj)projection;
			proj.setCenter(getLatitude(), getLongitude());
			proj.setScale(getScale());
		} 
	}
	
	public Projection getProjection() {
		return projection;
	}
	
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

	/**
	 * Returns the same array each time, overwritten with half the width and height, so earlier
	 * results change too.
	 */
	public double[] getCenterDelta() {
		centerDelta[0] = model.getWidth() / 2;
		centerDelta[1] = model.getHeight() / 2;
		return centerDelta;
	}

	public GISMapFigure getFigure() {
		return figure;
	}

	/**
	 * Each call rebuilds the projection from the model's current centre and scale.
	 */
	public void setFigure(GISMapFigure figure) {
		this.figure = figure;
		projection = GISUtils.createProjection(model);
	}
	
	public GISMap getOrigin() {
		return originMap;
	}

	public void setOrigin(AbstractModelElement originMap) {
		this.originMap = (GISMap) originMap;
	}

	public PrecisionPoint getZoomLocation() {
		return zoomLocation;
	}

	/**
	 * Copies the values into the held point rather than keeping the argument.
	 */
	public void setZoomLocation(PrecisionPoint zoomLocation) {
		this.zoomLocation.setLocation(zoomLocation);
	}
	

}
