/*
 * Stand-in for the simulation engine's renderer of GIS maps (outside this program). It draws the
 * map's area from its Mercator projection: the fill color, the tiles of a TileSource (which takes
 * them from this machine only, as the tile source setting says), and the layers' shapes read from
 * their ESRI shape files (points, lines and polygons in longitude/latitude). Tiles arrive in the
 * background; the image changed listeners are told then.
 */
package com.miremex.engine.presentation;

import com.bbn.openmap.proj.Mercator;
import com.miremex.engine.Agent;
import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.gis.ILegacyTileFactory;
import com.miremex.engine.gis.ILegacyTileImageProvider;
import com.miremex.engine.gis.ITileURLProvider;
import com.miremex.engine.gis.TileSource;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** A GIS map shape: a rectangle showing the map around a centre at a scale. */
public class ShapeGISMap implements ILegacyTileFactory, Serializable {
	private static final long serialVersionUID = 1L;
	private static final int TILE_SIZE = 256;
	private static final int MAX_ZOOM = 19;

	/** A layer of the map: the shapes of a shape file, filled and outlined in its colors. */
	public static class Layer implements Serializable {
		private static final long serialVersionUID = 1L;

		final String shapeFileName, dbfFileName;
		final Color fillColor, lineColor;
		final int nameColumn;
		final boolean visible;
		/** The shapes read from the file: their kind (1 point, 3 line, 5 polygon) and parts of lon, lat pairs. */
		private transient List<Integer> kinds;
		private transient List<List<double[]>> shapes;

		public Layer(String shapeFileName, String dbfFileName, Color fillColor, Color lineColor, int nameColumn,
				boolean visible) {
			this.shapeFileName = shapeFileName;
			this.dbfFileName = dbfFileName;
			this.fillColor = fillColor;
			this.lineColor = lineColor;
			this.nameColumn = nameColumn;
			this.visible = visible;
		}

		/** The kind of each shape of the file (1 point, 3 line, 5 polygon), read on first call. */
		public List<Integer> getKinds() {
			read();
			return kinds;
		}

		/** The shapes of the file: each a list of parts of lon, lat pairs, read on first call. */
		public List<List<double[]>> getShapes() {
			read();
			return shapes;
		}

		/** Reads the shape file once; an unreadable one gives no shapes. */
		void read() {
			if (shapes != null) {
				return;
			}
			kinds = new ArrayList<>();
			shapes = new ArrayList<>();
			try {
				ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Path.of(shapeFileName)));
				int pos = 100;
				while (pos + 12 <= b.limit()) {
					int length = 2 * b.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4);
					b.order(ByteOrder.LITTLE_ENDIAN);
					int raw = b.getInt(pos + 8), type = raw == 31 ? 0 : raw % 10, at = pos + 12;
					List<double[]> parts = new ArrayList<>();
					if (type == 1) {
						parts.add(new double[] { b.getDouble(at), b.getDouble(at + 8) });
					} else if (type == 3 || type == 5 || type == 8) {
						int nParts = type == 8 ? 1 : b.getInt(at + 32), nPoints = b.getInt(at + (type == 8 ? 32 : 36));
						int points = at + (type == 8 ? 36 : 40 + 4 * nParts);
						for (int p = 0; p < nParts; p++) {
							int first = type == 8 ? 0 : b.getInt(at + 40 + 4 * p);
							int end = type == 8 || p == nParts - 1 ? nPoints : b.getInt(at + 44 + 4 * p);
							double[] part = new double[2 * (end - first)];
							for (int i = 0; i < part.length; i++) {
								part[i] = b.getDouble(points + 8 * (2 * first + i));
							}
							parts.add(part);
						}
					}
					if (!parts.isEmpty()) {
						kinds.add(type == 8 ? 1 : type);
						shapes.add(parts);
					}
					pos += 8 + length;
				}
			} catch (IOException | RuntimeException e) {
				// an unreadable or cut shape file shows what was read of it
			}
		}
	}

	private final Agent owner;
	private final ShapeDrawMode drawMode;
	private final boolean visible;
	private double x, y, width, height;
	private final String propertiesPath;
	private final Layer[] layers;
	private final Mercator projection;
	private final Color lineColor, fillColor;
	private final boolean showTiles;
	private final TileSource tiles;
	private final IGISRouteProvider routeProvider;
	private final double precisionGeneralization;
	private final boolean interactive;
	private final LegacyShapeGISMapStuff.ALListenerList<ImageChangedListener> listeners = new LegacyShapeGISMapStuff.ALListenerList<>();

	/** A map whose tiles come from URL templates ("{z}", "{x}", "{y}"), taken in turn. */
	public ShapeGISMap(Agent owner, ShapeDrawMode drawMode, boolean visible, double x, double y, double width,
			double height, String propertiesPath, Layer[] layers, double latitude, double longitude, double mapScale,
			Color lineColor, Color fillColor, boolean showTiles, String[] tileURLs, IGISRouteProvider routeProvider,
			double precisionGeneralization, boolean interactive) {
		this(owner, drawMode, visible, x, y, width, height, propertiesPath, layers, latitude, longitude, mapScale, lineColor,
				fillColor, showTiles, ITileURLProvider.of("custom", tileURLs), routeProvider, precisionGeneralization,
				interactive);
	}

	/**
	 * @param mapScale the reciprocal of the scale (1 : scale)
	 * @param precisionGeneralization metres: a shape's points closer than that to the last drawn one are left out
	 */
	public ShapeGISMap(Agent owner, ShapeDrawMode drawMode, boolean visible, double x, double y, double width,
			double height, String propertiesPath, Layer[] layers, double latitude, double longitude, double mapScale,
			Color lineColor, Color fillColor, boolean showTiles, ITileURLProvider tileURLProvider,
			IGISRouteProvider routeProvider, double precisionGeneralization, boolean interactive) {
		this.owner = owner;
		this.drawMode = drawMode;
		this.visible = visible;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.propertiesPath = propertiesPath;
		this.layers = layers.clone();
		projection = new Mercator(latitude, longitude, (float) (1 / mapScale), (int) Math.ceil(width), (int) Math.ceil(height));
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.showTiles = showTiles;
		tiles = new TileSource(tileURLProvider);
		tiles.addImageLoadedListener(() -> listeners.forEach(ImageChangedListener::imageChanged));
		this.routeProvider = routeProvider;
		this.precisionGeneralization = precisionGeneralization;
		this.interactive = interactive;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setWidth(double width) {
		this.width = width;
		projection.setWidth((int) Math.ceil(width));
	}

	public void setHeight(double height) {
		this.height = height;
		projection.setHeight((int) Math.ceil(height));
	}

	/** Sets the reciprocal of the scale. */
	public void setMapScale(double mapScale) {
		projection.setScale((float) (1 / mapScale));
	}

	public void setProjectionCenter(double latitude, double longitude) {
		projection.setCenter(latitude, longitude);
	}

	public Mercator getProjection() {
		return projection;
	}

	public IGISRouteProvider getRouteProvider() {
		return routeProvider;
	}

	@Override
	public ILegacyTileImageProvider getTileImageProvider() {
		return tiles;
	}

	public void addImageChangedListener(ImageChangedListener listener) {
		listeners.addImpl(listener);
	}

	/** Draws the map through the transform; highQuality smooths lines and scaled tiles. */
	public void draw(Graphics2D g, AffineTransform transform, boolean highQuality) {
		if (!visible || drawMode != ShapeDrawMode.SHAPE_DRAW_2D) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.transform(transform);
			g2.translate(x, y);
			g2.clip(new Rectangle2D.Double(0, 0, width, height));
			if (highQuality) {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			}
			if (fillColor != null) {
				g2.setColor(fillColor);
				g2.fill(new Rectangle2D.Double(0, 0, width, height));
			}
			if (showTiles) {
				drawTiles(g2);
			}
			for (Layer layer : layers) {
				if (layer.visible) {
					drawLayer(g2, layer);
				}
			}
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Draws the tiles of the zoom level whose world is at least as wide as the map's, shrunk to
	 * the map's world; the world repeats left and right.
	 */
	private void drawTiles(Graphics2D g) {
		double world = projection.getPlanetPixelCircumference() / projection.getScale();
		int zoom = (int) Math.max(0, Math.min(MAX_ZOOM, Math.ceil(Math.log(world / TILE_SIZE) / Math.log(2) - 1e-4)));
		int n = 1 << zoom;
		double size = world / n;
		// world pixel of the map's top left corner: the centre's, less half the map
		double left = (projection.getCenterLon() + 180) / 360 * world - width / 2;
		double top = -projection.forward(Mercator.MAX_LAT, projection.getCenterLon()).getY();
		for (int ty = (int) Math.max(0, Math.floor(top / size)); ty < n && ty * size < top + height; ty++) {
			for (int tx = (int) Math.floor(left / size); tx * size < left + width; tx++) {
				BufferedImage image = tiles.getImage(Math.floorMod(tx, n), ty, zoom);
				if (image != null) {
					int x0 = (int) Math.floor(tx * size - left), y0 = (int) Math.floor(ty * size - top);
					int x1 = (int) Math.floor((tx + 1) * size - left), y1 = (int) Math.floor((ty + 1) * size - top);
					g.drawImage(image, x0, y0, x1 - x0, y1 - y0, null);
				}
			}
		}
	}

	private void drawLayer(Graphics2D g, Layer layer) {
		layer.read();
		double minPixels = precisionGeneralization * SharedUtils.getPPM(projection) / projection.getScale();
		g.setStroke(new BasicStroke(1));
		for (int s = 0; s < layer.shapes.size(); s++) {
			int kind = layer.kinds.get(s);
			Path2D path = new Path2D.Double();
			for (double[] part : layer.shapes.get(s)) {
				Point2D last = null;
				for (int i = 0; i < part.length; i += 2) {
					Point2D p = projection.forward(part[i + 1], part[i]);
					if (kind == 1) {
						fillAndDraw(g, new Ellipse2D.Double(p.getX() - 2, p.getY() - 2, 4, 4), layer);
					} else if (last == null) {
						path.moveTo(p.getX(), p.getY());
						last = p;
					} else if (p.distance(last) >= minPixels || i + 2 >= part.length) {
						path.lineTo(p.getX(), p.getY());
						last = p;
					}
				}
				if (kind == 5) {
					path.closePath();
				}
			}
			if (kind == 5) {
				fillAndDraw(g, path, layer);
			} else if (kind == 3 && layer.lineColor != null) {
				g.setColor(layer.lineColor);
				g.draw(path);
			}
		}
	}

	private void fillAndDraw(Graphics2D g, java.awt.Shape shape, Layer layer) {
		if (layer.fillColor != null) {
			g.setColor(layer.fillColor);
			g.fill(shape);
		}
		g.setColor(layer.lineColor != null ? layer.lineColor : lineColor);
		g.draw(shape);
	}

	/** Stops loading tiles; no listener is told any more. */
	public void dispose() {
		listeners.clear();
		tiles.dispose();
	}
}
