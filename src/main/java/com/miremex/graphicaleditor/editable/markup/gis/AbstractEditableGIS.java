/*
 * Base for editable GIS markup. Each instance holds a projection, an origin element and an
 * optional temporary map. The constructor builds the projection from the model's map if it has
 * one. getGISMap gives the temporary map precedence over the model's, and updateProjection
 * re-centres and re-scales the projection from whichever map is current.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.util.Set;

public abstract class AbstractEditableGIS<T extends AbstractGISMarkup> extends AbstractGraphicalEditable<T> implements IOriginable{
	
	/**
	 * Stays null when the model has no map; subclasses then fall back to plain, unprojected
	 * coordinates.
	 */
	private Projection projection;
	private T origin;
	/**
	 * When set, replaces the model's map for every lookup through getGISMap, including
	 * updateProjection.
	 */
	protected GISMap tempGisMap;

	public T getOrigin() {
		return origin;
	}

	public void setOrigin(AbstractModelElement origin) {
		// The cast to T is unchecked, so only the erased bound AbstractGISMarkup is checked when
		// this runs.
		this.origin = (T) origin;
	}


	
	public AbstractEditableGIS(T model) {
		super(model);
		setOrigin(model);
		GISMap gisMap = model.getGISMap();
		if (gisMap != null) {
			setProjection(GISUtils.createProjection(gisMap));
		}
	}
	
	public Projection getProjection() {
		return projection;
	}
	
	/**
	 * Only Proj projections are updated; a null or other projection is left as it is.
	 */
	public void updateProjection() {
		if (projection instanceof Proj) {
			GISMap gisMap = getGISMap(); 
			Proj proj = (Proj)projection;
			proj.setCenter(gisMap.getLatitude(), getGISMap().getLongitude());
			proj.setScale(getGISMap().getScale());
		} 
	}
	
	public void setProjection(Projection projection) {
		this.projection = projection;
	}
	
	public boolean isReadOnly() {
		return ((AbstractGISMarkup)model).isReadOnly();
	}
	
	/**
	 * Returns null rather than an empty set.
	 */
	public Set<String> getAffectedProperties() {
		return null;
	}

	public GISMap getGISMap() {
		return tempGisMap != null ? tempGisMap : model.getGISMap();
	}

	public void setTempGisMap(GISMap tempGisMap) {
		this.tempGisMap = tempGisMap;
	}
}
