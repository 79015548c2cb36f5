/*
 * Holds the state that GIS markup figures share: the typed model, the map's projection and the
 * map's bounds. Subclasses fill projection and gisBounds in update. Painting then depends on them:
 * clipGisBorders limits drawing to gisBounds whenever the model lies on a map.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.bbn.openmap.proj.Projection;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Base figure of GIS markup (points, routes, regions). On a map the element is placed by the map's
 * projection (subclasses set projection and gisBounds, the map's absolute bounds, in update) and
 * drawn only within the map; off a map, by its own coordinates. Read-only markup (routes and
 * regions the program made, not the user) is drawn in grey.
 */
public abstract class AbstractGISFigure<T extends AbstractGISMarkup> extends AbstractShapeFigure {

	/**
	 * Kept with its own type so subclasses can reach GIS-specific model methods without casting.
	 */
	protected final T model;
	/** The projection of the element's map, or null off a map. */
	protected Projection projection;
	/** The map's bounds in absolute coordinates (meaningful on a map). */
	protected PrecisionRectangle gisBounds = new PrecisionRectangle();

	protected AbstractGISFigure(T model) {
		super(model);
		this.model = model;
	}

	/** The map the element lies on, or null. */
	protected GISMap getGISMap() {
		// Delegates to the model, so the answer follows the model at every call and is never
		// cached here.
		return model.getGISMap();
	}

	/** True for read-only markup, drawn in grey and without its own colours. */
	protected boolean isTempFigure() {
		// Read straight from the model's read-only flag.
		return model.isReadOnly();
	}

	/** On a map, clips the drawing to the map's bounds. */
	protected void clipGisBorders(Graphics g) {
		// Off a map nothing is clipped. On a map the clip is gisBounds as update last set it;
		// before that it is the empty rectangle from construction, which leaves nothing drawable.
		if (getGISMap() != null) {
			g.clipRect(gisBounds);
		}
	}
}
