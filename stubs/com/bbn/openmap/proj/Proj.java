/*
 * Replacement of OpenMap's com.bbn.openmap.proj.Proj (no registry serves OpenMap), written from
 * its callers: the centre, scale and window size every projection keeps.
 */
package com.bbn.openmap.proj;

/** A projection with a centre (degrees), a scale and a window size (pixels). */
public abstract class Proj implements Projection {
	public static final float MIN_SCALE = 1f;

	protected double centerLat;
	protected double centerLon;
	protected float scale;
	protected int width;
	protected int height;

	protected Proj(double centerLat, double centerLon, float scale, int width, int height) {
		this.centerLat = centerLat;
		this.centerLon = centerLon;
		this.scale = scale;
		this.width = width;
		this.height = height;
		computeParameters();
	}

	public void setCenter(double lat, double lon) {
		centerLat = lat;
		centerLon = lon;
		computeParameters();
	}

	public void setScale(float scale) {
		this.scale = scale;
		computeParameters();
	}

	public void setWidth(int width) {
		this.width = width;
		computeParameters();
	}

	public void setHeight(int height) {
		this.height = height;
		computeParameters();
	}

	public double getCenterLat() {
		return centerLat;
	}

	public double getCenterLon() {
		return centerLon;
	}

	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public float getMinScale() {
		return MIN_SCALE;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	/** Recomputes what forward and inverse use after the centre, scale or size changed. */
	protected abstract void computeParameters();
}
