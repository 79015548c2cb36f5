/*
 * Searches a GIS map's children by name as a background job and moves the map to the first hit on
 * the UI thread. The static search and getLatLon also work without the job. run calls them in that
 * order and stores the hits for getFound.
 */
package com.miremex.actions;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.widgets.Display;

/**
 * Searches a GIS map for a place by name and centres the map on the first one found. The places
 * are the map's own named GIS points (or, with region, its GIS regions): no outside gazetteer is
 * asked (map data stay on this machine). Names match when they contain the query, case ignored.
 */
public class GISSearchJob extends Job {

	private final GISMap map;
	private final String query;
	private final boolean region;
	/**
	 * Replaced by every run; empty until the first run ends.
	 */
	private List<AbstractModelElement> found = new ArrayList<>();

	public GISSearchJob(String name, GISMap map, String query, boolean region) {
		super(name);
		this.map = map;
		this.query = query;
		this.region = region;
		// A system job, so the workbench does not show it in the progress views.
		setSystem(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The search cannot be interrupted: cancellation is checked only after it ends, and a
		// cancelled run keeps its hits but does not move the map.
		found = search(map, query, region);
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		if (!found.isEmpty()) {
			double[] latLon = getLatLon(found.get(0));
			Display display = Display.getDefault();
			// The job runs off the UI thread, so the map is changed later on the display thread.
			display.asyncExec(() -> {
				map.setLatitude(latLon[0]);
				map.setLongitude(latLon[1]);
			});
		}
		return Status.OK_STATUS;
	}

	/** The places found by the last run. */
	public List<AbstractModelElement> getFound() {
		return found;
	}

	/** The map's GIS points (regions with region) whose names contain the query, in map order. */
	public static List<AbstractModelElement> search(GISMap map, String query, boolean region) {
		// A blank query strips to the empty string and then matches every named place of the
		// chosen kind, since every string contains it; places without a name never match.
		String q = query.strip().toLowerCase(Locale.ROOT);
		List<AbstractModelElement> result = new ArrayList<>();
		for (AbstractModelElement e : map.getChildren()) {
			boolean kind = region ? e instanceof GISRegion : e instanceof GISPoint;
			if (kind && e.getName() != null && e.getName().toLowerCase(Locale.ROOT).contains(q)) {
				result.add(e);
			}
		}
		return result;
	}

	/** (latitude, longitude) of a GIS point, or the mean of a region's points. */
	public static double[] getLatLon(AbstractModelElement place) {
		if (place instanceof GISPoint p) {
			return new double[] { p.getLatitude(), p.getLongitude() };
		}
		// Anything that is not a GIS point is taken as a region; any other type throws
		// ClassCastException.
		GISRegion r = (GISRegion) place;
		double lat = 0, lon = 0;
		int n = r.getPointList().size();
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i < n; i++) {
			r.getPointList().getPoint(p, i);
			// The region's point list holds latitude in x and longitude in y; for example, points
			// (10, 20) and (30, 40) give (20, 30).
			lat += p.preciseX();
			lon += p.preciseY();
		}
		// A region without points gives (0, 0) instead of dividing by zero.
		return n == 0 ? new double[] { 0, 0 } : new double[] { lat / n, lon / n };
	}
}
