/*
 * Builds OpenMap tile graphics for a map view from images supplied by a TileImageLoader. The
 * constructor installs a coordinate transform that clamps coordinates and tile indices to the
 * valid world range. getTiles walks the tile index rectangle and calls createTileGraphic for each
 * tile. createTileGraphic asks the loader for the image and wraps it as a projected graphic. The
 * loader is fixed at construction and is also exposed as the tile image provider.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.engine.gis.ILegacyTileFactory;
import com.miremex.engine.gis.ILegacyTileImageProvider;
import com.bbn.openmap.dataAccess.mapTile.OSMMapTileCoordinateTransform;
import com.bbn.openmap.dataAccess.mapTile.ServerMapTileFactory;
import com.bbn.openmap.dataAccess.mapTile.ZoomLevelInfo;
import com.bbn.openmap.image.BufferedImageHelper;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMTextLabeler;
import com.bbn.openmap.proj.Projection;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;

/**
 * Фабрика по созданию тайлов для конкретной подоложки карты (конкретного источника тайлов)
 */
@Deprecated
class LegacyMapTileFactory extends ServerMapTileFactory implements ILegacyTileFactory {

	private final TileImageLoader imageLoader;

	public LegacyMapTileFactory(TileImageLoader imageLoader) {
		super();
		this.imageLoader = imageLoader;
		// Verbose mode is set and the root directory is left empty, because images come from the
		// loader rather than from a tile directory.
		this.verbose = true;
		this.rootDir = "";
		setMtcTransform(new OSMMapTileCoordinateTransform(){
			@Override
			public int[] getTileBoundsForProjection(Point2D ulPoint, Point2D lrPoint, int zoomLevel) {
				// Both corners are clamped first, so a view past the poles or the date line still
				// maps to existing tiles.
				clampCoordinates(ulPoint);
				clampCoordinates(lrPoint);
				int r[] = super.getTileBoundsForProjection(ulPoint, lrPoint, zoomLevel);
				// Indices are clamped to [0, 2^zoom]. At zoom 3, -1 becomes 0 and 9 becomes 8.
				// Because getTiles uses an exclusive upper bound, 8 still covers tile 7.
				final int maxTile = (int) Math.pow(2.0D, zoomLevel); 
				for (int i = 0; i < r.length; i++) {
					if (r[i] < 0) {
						r[i] = 0;
					} else if (maxTile < r[i]) {
						r[i] = maxTile;
					}
				}
				return r;
			}
		});
	}

	private void clampCoordinates(Point2D pt) {
		double x = pt.getX();
		if (x < -180.0D) {
			x = -180.0D;
		} else if (x > 180.0D) {
			x = 180.0D;
		}
		double y = pt.getY();
		if (y < -90.0D) {
			y = -90.0D;
		} else if (y > 90.0D) {
			y = 90.0D;
		}
		pt.setLocation(x, y);
	}

	protected void getTiles(int xMin, int xMax, int yMin, int yMax, ZoomLevelInfo zoomInfo, Projection p, OMGraphicList coveringTiles) {
		int zoom = zoomInfo.getZoomLevel();

		// Min and max are reordered because the y range can arrive inverted.
		int firstTile = Math.min(xMin, xMax);
		int lastTile = Math.max(xMin, xMax);

		int firstY = Math.min(yMax, yMin);
		int lastY = Math.max(yMax, yMin);

		for (int tileX = firstTile; tileX < lastTile; tileX++) {
			for (int tileY = firstY; tileY < lastY; tileY++) {

				// Returning here ends the whole scan when the requester signals a stop, leaving
				// the tiles added so far in coveringTiles.
				if (mapTileRequester != null && !mapTileRequester.shouldContinue()) {
					return;
				}

				OMGraphic g = createTileGraphic(tileX, tileY, zoom, p);

				if (g != null) {
					// At FINE logging each tile is labelled "zoom|x|y" and selected, so its
					// boundary is visible.
					if (mapTileLogger.isLoggable(Level.FINE)) {
						g.putAttribute("Label", new OMTextLabeler(new StringBuilder("Tile: ").append(zoom).append("|").append(tileX).append("|").append(tileY).toString(), 1));
						g.setSelected(true);
					}

					// The graphic is generated against the projection before it is added, so it is
					// ready to render.
					g.generate(p);
					coveringTiles.add(g);
				}
			}
		}
	}

	/**
	 * Creates the graphic for a tile from the image provided by the loader;
	 * returns null if interrupted.
	 */
	public OMGraphic createTileGraphic(int x, int y, int zoomLevel, Projection p) {
		// The loader returns a cached image, an upscaled parent placeholder, or a blank tile, and
		// queues a download in the background. This call therefore does not wait for the network.
		BufferedImage img = imageLoader.getImage(x, y, zoomLevel);
		try {
			return createOMGraphicFromBufferedImage(img, x, y, zoomLevel, p);
		} catch (InterruptedException e) {
			// An interrupted conversion yields null, and getTiles skips that tile.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Converts the tile image to a 256x256 BufferedImage
	 */
	protected BufferedImage preprocessImage(Image im, int x, int y) {
		// The tile indices are not used, so every image is given the same 256x256 extent.
		return BufferedImageHelper.getBufferedImage(im, 0, 0, 256, 256, 2);
	}

	public TileImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public ILegacyTileImageProvider getTileImageProvider() {
		// The loader serves as this factory's ILegacyTileImageProvider.
		return getImageLoader();
	}
}
