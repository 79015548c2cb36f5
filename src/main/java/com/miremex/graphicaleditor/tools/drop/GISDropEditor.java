/*
 * Extends the GIS point editor so that, on request, the GIS map of the viewer's class is
 * highlighted during a drag. A PlacesHelper is created only when highlightGIS is true. activate
 * gives it the viewer, activates it and calls showDimLayer(false), all before the superclass
 * activates. deactivate releases the helper before the superclass does.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.edit.GISPointEditor;
import com.miremex.graphicaleditor.edit.PlacesHelper;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.tools.DimFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import java.util.List;

import org.eclipse.draw2d.IFigure;

/**
 * Editor for GIS elements which dynamically support possible drop position
 * by highlighting GIS map.
 * 
 */
public class GISDropEditor extends GISPointEditor {

	/**
	 * Null unless the highlighting constructor got true; every use checks for null.
	 */
	PlacesHelper placesHelper;

	/**
	 * This constructor never sets placesHelper, so it gives plain GIS point editing with no
	 * highlight.
	 */
	public GISDropEditor(AbstractModelElement element, IEditable editable) {
		super(element, editable);
	}

	public GISDropEditor(AbstractModelElement element, IEditable editable, boolean highlightGIS) {
		super(element, editable);
		if (highlightGIS) {
			placesHelper = new PlacesHelper() {

				@Override
				public void createPlaces(List<IFigure> figures) {
					AbstractContainerElement container = getViewer().getContainerElement();
					// If the container is not an ActiveObjectClass, or it has no GIS map, no
					// figure is added and nothing is highlighted.
					if (container instanceof ActiveObjectClass) {
						GISMap gis = ObjModelUtils.findGISMap((ActiveObjectClass) container);

						if (gis != null) {
							DimFigure target = new DimFigure(gis);
							figures.add(target);
							// The dim figure is synced to the viewer's current zoom when it is
							// created.
							target.zoomChanged(getViewer().getZoomManager().getZoom());
						}
					}
				}
			};
		}
	}

	@Override
	public void activate() {
		if (placesHelper != null) {
			// The helper gets the viewer only here, at activation, before its own activate runs.
			placesHelper.setViewer(getViewer());
			placesHelper.activate();
			getViewer().showDimLayer(false);
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		if (placesHelper != null) {
			placesHelper.deactivate();
		}
		super.deactivate();
	}
}
