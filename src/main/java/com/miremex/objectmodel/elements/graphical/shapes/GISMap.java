/*
 * Keeps a GIS map's view, tile source, styling, generalization and routing settings as observable
 * properties; each setter fires a change under its display label with the old and new values.
 * Markup placed on the map lives in a GraphicalChildren list, and every container method delegates
 * to it, so the rules for ordering and membership are decided there. Shape file layers sit in
 * their own list and are not returned as children. Cloning builds new children and shape files for
 * the copy and gives it fresh search parameters.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IModule;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.GraphicalChildren;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.RouteProviderProperties;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A GIS map: a box from its position of "Width" and "Height" showing the earth around "Latitude"
 * and "Longitude" at 1:"Scale", with tiles ("Show tiles", a named "Tile URL provider" or a custom
 * "Tile URL") and shape file layers. The GIS markup (points, routes, regions) placed on it are its
 * members. Routes are built between "Route From" and "Route To", found as "Route Provider
 * Properties" say; lines are simplified to the precision of getAbsolutePrecisionGeneralization.
 */
public class GISMap extends AbstractShape implements OMGISMap, IOrderableContainer, IResizable {

	@PropertyName("Width")
	private double width = 600;

	@PropertyName("Height")
	private double height = 400;

	@PropertyName("Latitude")
	private double latitude;

	@PropertyName("Longitude")
	private double longitude;

	@PropertyName("Scale")
	private long scale = 5000000;

	@PropertyName("Show tiles")
	private boolean showTiles = true;

	@PropertyName("Tile URL provider")
	private TileURLProviderEnum tileURLProvider = TileURLProviderEnum.STREET_MAP;

	@PropertyName("Is custom tile URL")
	private boolean customTileURL;

	@PropertyName("Tile URL")
	private String tileURL = "";

	@PropertyName("Border Color")
	private Integer borderColor = 0xFF000000;

	@PropertyName("Fill Color")
	private Integer fillColor = 0xFFFFFFFF;

	@PropertyName("Generalization depends on map scale")
	private boolean generalizationByScale = true;

	@PropertyName("Generalization depends on absolute value")
	private double absoluteGeneralization = 1;

	@PropertyName("Route From")
	private transient IRouteFrom routeFrom;

	@PropertyName("Route To")
	private transient IRouteFrom routeTo;

	@PropertyName("Route Provider Properties")
	private RouteProviderProperties routeProviderProperties = new RouteProviderProperties();

	private ArrayList<GISShapeFile> shapeFiles = new ArrayList<>();

	private SearchParameters searchParameters = new SearchParameters();

	private GraphicalChildren children = new GraphicalChildren(this);

	public GISMap() {
	}

	public GISMap(String name) {
		// Sets the name through the inherited setter, so a name change event fires during
		// construction.
		setName(name);
	}

	@Override
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		double old = this.latitude;
		this.latitude = latitude;
		firePropertyChange("Latitude", old, latitude);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		double old = this.longitude;
		this.longitude = longitude;
		firePropertyChange("Longitude", old, longitude);
	}

	/** The map scale: 1 unit on the map is scale units on the earth. */
	public long getScale() {
		return scale;
	}

	public void setScale(long scale) {
		long old = this.scale;
		this.scale = scale;
		firePropertyChange("Scale", old, scale);
	}

	public boolean isShowTiles() {
		return showTiles;
	}

	public void setShowTiles(boolean showTiles) {
		boolean old = this.showTiles;
		this.showTiles = showTiles;
		firePropertyChange("Show tiles", old, showTiles);
	}

	public TileURLProviderEnum getTileURLProvider() {
		return tileURLProvider;
	}

	public void setTileURLProvider(TileURLProviderEnum tileURLProvider) {
		TileURLProviderEnum old = this.tileURLProvider;
		this.tileURLProvider = tileURLProvider;
		firePropertyChange("Tile URL provider", old, tileURLProvider);
	}

	public boolean isCustomTileURL() {
		return customTileURL;
	}

	public void setCustomTileURL(boolean customTileURL) {
		boolean old = this.customTileURL;
		this.customTileURL = customTileURL;
		firePropertyChange("Is custom tile URL", old, customTileURL);
	}

	public String getTileURL() {
		return tileURL;
	}

	public void setTileURL(String tileURL) {
		String old = this.tileURL;
		this.tileURL = tileURL;
		firePropertyChange("Tile URL", old, tileURL);
	}

	public Integer getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Integer borderColor) {
		Integer old = this.borderColor;
		this.borderColor = borderColor;
		firePropertyChange("Border Color", old, borderColor);
	}

	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	/**
	 * The distance (meters) within which line points are merged: the absolute value, or with
	 * "Generalization depends on map scale" the ground size of one pixel (96 dpi) at the map scale.
	 */
	public double getAbsolutePrecisionGeneralization() {
		// One 96 dpi pixel is 0.0254/96 m on paper. For example, at the default 1:5,000,000 that
		// is 5,000,000 × 0.0254 / 96 ≈ 1322.9 m, and at 1:10,000 it is about 2.65 m.
		return generalizationByScale ? scale * 0.0254 / 96 : absoluteGeneralization;
	}

	public IRouteFrom getRouteFrom() {
		return routeFrom;
	}

	public void setRouteFrom(IRouteFrom routeFrom) {
		IRouteFrom old = this.routeFrom;
		this.routeFrom = routeFrom;
		firePropertyChange("Route From", old, routeFrom);
	}

	public IRouteFrom getRouteTo() {
		return routeTo;
	}

	public void setRouteTo(IRouteFrom routeTo) {
		IRouteFrom old = this.routeTo;
		this.routeTo = routeTo;
		firePropertyChange("Route To", old, routeTo);
	}

	public RouteProviderProperties getRouteProviderProperties() {
		return routeProviderProperties;
	}

	/** The shape file layers (parts of the map; their changes reach the map's listeners). */
	public List<GISShapeFile> getShapeFiles() {
		// Returns the stored list itself, not a copy.
		return shapeFiles;
	}

	public SearchParameters getSearchParameters() {
		return searchParameters;
	}

	/** The model or library the map belongs to (its files lie in that module's package). */
	public IModule getModule() {
		// Starts at the map itself and walks up through the parents, returning the first IModule
		// found, or null if no ancestor is one.
		for (AbstractModelElement e = this; e != null; e = e.getParent()) {
			if (e instanceof IModule m) {
				return m;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ GIS markup on the map

	@Override
	public List<AbstractModelElement> getChildren() {
		return children.get();
	}

	@Override
	public List<AbstractGraphicalElement> getGraphicalChildren() {
		return children.getGraphical();
	}

	@Override
	public List<AbstractModelElement> getAnimationLayerElements() {
		// Returns a new list, so callers can change it without touching the map's children.
		return new ArrayList<>(children.getGraphical());
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Refuses only null and the map itself; no other check is made here.
		return element != null && element != this;
	}

	@Override
	public void addModelElement(AbstractModelElement element) {
		// Adding is an insert with a null successor, so it follows the same path as insertBefore.
		children.insertBefore(element, null);
	}

	@Override
	public void insertBefore(AbstractModelElement element, AbstractModelElement before) {
		children.insertBefore(element, before);
	}

	@Override
	public boolean removeModelElement(AbstractModelElement element) {
		return children.remove(element);
	}

	@Override
	public AbstractModelElement getFollowingElement(AbstractModelElement element) {
		return children.getFollowing(element);
	}

	@Override
	public void moveBefore(AbstractModelElement element, AbstractModelElement before) {
		children.moveBefore(element, before);
	}

	@Override
	public String getFreeElementName(String desiredName) {
		// Names are checked against all children, graphical or not.
		return AbstractContainerElement.getFreeElementName(desiredName, children.get());
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return children.get().toArray(new ITreeNode[0]);
	}

	@Override
	public GISMap clone() {
		GISMap copy = (GISMap) super.clone();
		// The copy gets its own child list, built for the copy as owner, so members are not shared
		// with the original.
		copy.children = children.copyFor(copy);
		copy.shapeFiles = new ArrayList<>();
		for (GISShapeFile f : shapeFiles) {
			// Each shape file is cloned and re-parented to the copy, so its later changes reach
			// the copy and not the original.
			GISShapeFile c = (GISShapeFile) f.clone();
			c.setParent(copy);
			copy.shapeFiles.add(c);
		}
		// Search state is not carried over; the copy starts with new, default parameters.
		copy.searchParameters = new SearchParameters();
		return copy;
	}
}
