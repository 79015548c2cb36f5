/*
 * Rounds points and values to the grid spacing, and angles to zoom-dependent steps; every method
 * returns its input unchanged while snapping is disabled. The spacing is read from the grid on
 * each call.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.layers.GridLayer;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * SnapManager
 */
public class SnapManager {

	private boolean enabled;
	private GridLayer grid;

	private static final float ANGLE_STEP_FINE = 1F;
	private static final float COARSE_ZOOM_LIMIT = 48.0F;
	private static final float ANGLE_STEP_COARSE = 15F;
	private static final float MEDIUM_ZOOM_LIMIT = 96.0F;
	private static final float ANGLE_STEP_MEDIUM = 5F;

	protected SnapManager(GridLayer grid) {
		this.enabled = true;
		this.grid = grid;
	}

	public PrecisionPoint snap(PrecisionPoint point) {
		if (this.enabled) {
			// Rounds to the nearest multiple of the spacing: with spacing 10, 14.9 becomes 10. The
			// point passed in is modified and returned.
			point.setPreciseX(Math.round(point.preciseX()/grid.getSpacing())*grid.getSpacing());
			point.setPreciseY(Math.round(point.preciseY()/grid.getSpacing())*grid.getSpacing());

		}
		return point;
	}

	public double getSnapped(double value) {
		if (this.enabled) {
			return Math.round(value/grid.getSpacing())*grid.getSpacing();
		}
		return value;
	}

	public int getHalfSnapped(int value) {
		if (this.enabled) {
			// With spacing 10 the half step is 5, so 12 becomes 10 and 13 becomes 15.
			int halfSpacing = grid.getSpacing() / 2;
			return (int)Math.round((double)value / halfSpacing) * halfSpacing;
		}
		return value;
	}

	public Point getSnapped(Point point) {
		return snap(new PrecisionPoint(point));
	}

	public float getSnappedAngle(float value, double zoomLevel) {
		if (isEnabled()) {
			float step = ANGLE_STEP_FINE;
			// Below zoom 48 the step is 15 degrees, below 96 it is 5, and otherwise it is 1.
			if (zoomLevel < COARSE_ZOOM_LIMIT) {
				step = ANGLE_STEP_COARSE;
			} else if (zoomLevel < MEDIUM_ZOOM_LIMIT) {
				step = ANGLE_STEP_MEDIUM;
			}
			// Adding 360 before the modulo maps inputs from -360 upward into 0 to 360. The final
			// modulo folds 360 back to 0, so 359 at step 15 gives 0.
			return Math.round(((value + 360) % 360) / step) * step % 360;
		}
		return value;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
}
