/*
 * Keeps an on-screen GIS map in step with its model element and paints it. update() compares the
 * model with a saved snapshot. When tile settings, colors or shape files change, it builds a new
 * ShapeGISMap; otherwise it only moves and resizes the existing one. Either way it draws the map
 * into an offscreen renderer image that is larger than the figure by a padding on each side.
 * paintFigure paints the part of that image inside the figure, then the route markers, the tile
 * provider label and the border. When the map reports a new image, a short-delay redraw task
 * repaints it, and the nested route figure draws the route line between points that paintFigure
 * works out.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.Engine;
import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.presentation.ImageChangedListener;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.gis.MireMexGISPlugin;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.graphicaleditor.tools.GISSearch;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.IRouteFrom;
import com.miremex.objectmodel.elements.graphical.shapes.TileURLProviderEnum;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class GISMapFigure extends AbstractShapeFigure
{
	/**
	 * Offscreen image the map is drawn into; sized to the figure plus padding on both sides by
	 * prepareRendering in update().
	 */
	private final Graphics2DRenderer renderer = new Graphics2DRenderer();

	/**
	 * Property names reported by getRelevantProperties(); they cover position, size, scale,
	 * centre, colors, shape files, tile settings and route ends.
	 */
	private final Set<String> relevantProperties = Utilities.createHashSet(new String[] {"x", "y", "Width", "Height", "Scale", "Latitude", "Longitude",
			"Fill Color", "Line Color", "Border Color", "Shape File Name", "Shape File Added", "Shape File Removed", "Show tiles", "Tile URL provider", "Is custom tile URL", "Tile URL",
			"Route From", "Route To"});

	/**
	 * Shared identity transform, so the map draws into the renderer image with no extra scaling or
	 * offset.
	 */
	private static final AffineTransform identityTransform = new AffineTransform();

	public static final double BORDER_COEF = 0.5;

	/**
	 * Copies of the model's shape files with resolved absolute paths, rebuilt by saveState() and
	 * compared against the model by shapeFilesUnchanged().
	 */
	private List<GISShapeFile> shapeFiles = Collections.emptyList();

	/**
	 * Snapshot of the model values at the last saveState(); equalsSavedState() compares against it
	 * to decide whether update() has work to do.
	 */
	private int savedWidth;
	private int savedHeight;
	private long savedScale;
	private double savedLatitude;
	private double savedLongitude;
	private Integer savedBorderColor;
	private Integer savedFillColor;

	private Agent agent;
	private ShapeGISMap shapeGISMap;
	// when set, the rendered image is refreshed on the next paint call
	boolean renderPending = false;
	private GISMap gisMap;

	/**
	 * Extra pixels drawn beyond each side of the figure. They start at 100 and are recomputed by
	 * every update() that finds a change.
	 */
	private int paddingX = 100;
	private int paddingY = 100;

	/**
	 * Projection built from the model in saveState(); it is null until the first update() finds a
	 * change.
	 */
	private Projection projection;

	private boolean savedShowTiles;
	private TileURLProviderEnum savedTileURLProvider;
	private boolean savedCustomTileURL;
	private String savedTileURL;

	/**
	 * Route end points in figure-local pixels. paintFigure recomputes them on every paint, and
	 * RouteFromFigure reads the same objects.
	 */
	private PrecisionPoint routeFromPoint = new PrecisionPoint();
	private PrecisionPoint routeToPoint = new PrecisionPoint();
	private static final Font tileLabelFont;
	private static final int tileLabelFontHeight;
	private Engine engine;
	static {
		// Dialog font at height 7 for the tile provider label, measured once so paintFigure can
		// place the label above the bottom edge.
		FontData[] fontData = JFaceResources.getDialogFont().getFontData();
		fontData[0].setHeight(7);
		tileLabelFont = new Font(null, fontData);
		// Display.getCurrent() returns null off the UI thread and a GC cannot be made on null, so
		// this class has to be first loaded on the UI thread.
		GC gc = new GC(Display.getCurrent());
		gc.setFont(tileLabelFont);
		tileLabelFontHeight = gc.getFontMetrics().getHeight();
		gc.dispose();
	}
	public GISMapFigure(GISMap gisMap)
	{
		super(gisMap);
		this.gisMap = gisMap;
		// Each figure gets its own Engine and Agent; the agent is handed to every ShapeGISMap this
		// figure creates.
		engine = new Engine();
		engine.setVMethods(2);
		agent = new Agent();
		agent.setEngine(engine);
	}

	@Override
	public void update()
	{
		if (!equalsSavedState())
		{
			// changed tile settings make the map be created from scratch
			boolean changedTiles = hasTileSettingsChanged();
			boolean savedSizeChanged = savedWidth != gisMap.getWidth() || savedHeight != gisMap.getHeight();

			// saveState() also rebuilds the projection, which the padding calculation below reads,
			// so it has to come first.
			saveState();
			createLineColor(savedBorderColor);
			createFillColor(savedFillColor);
			float currMaxScale = projection.getMaxScale();
			float currScale = projection.getScale(); //current gis scale
			// Padding grows with how far the max scale is from the current scale, and is capped
			// both by BORDER_COEF and by 300 pixels over the larger side. Example: 600x400 with
			// max scale twice the current scale gives min(0.5, 0.5, 0.5) = 0.5, so the padding is
			// 300 by 200. If the current scale is at or above the max, the ratio is 1 and the
			// padding is 0.
			float scale = Math.max(currMaxScale, currScale);
			double paddingCoef = Math.min(300.0 / Math.max(savedWidth, savedHeight), BORDER_COEF);
			paddingCoef = Math.min(Math.abs(scale / currScale - 1.0f) / 2f, paddingCoef);
			int borderHzt = (int) (paddingCoef * savedWidth);
			int borderVrt = (int) (paddingCoef * savedHeight);

			// A new horizontal padding changes the size of the renderer image, so it forces
			// prepareRendering below just as a resize would.
			if (this.paddingX != borderHzt)
				savedSizeChanged = true;

			this.paddingX = borderHzt;
			this.paddingY = borderVrt;


			// Rebuilds from scratch when no map exists yet, including after dispose(), or when
			// tiles, colors or shape files changed.
			if (shapeGISMap == null || changedTiles)
			{
				IGISRouteProvider routeProvider = GISUtils.getRouteProvider(gisMap);
				ShapeGISMap.Layer[] layers = new ShapeGISMap.Layer[shapeFiles.size()];

				for (int i = 0; i < shapeFiles.size(); ++i)
				{
					GISShapeFile shapeFile = shapeFiles.get(i);

					String shapeFileName = shapeFile.getShapeFileName();
					String dbfFileName = shapeFile.getDbfFileName();

					final Integer fillColorInt = shapeFile.getFillColor();
					final Integer lineColorInt = shapeFile.getLineColor();

					java.awt.Color fillColor = Utilities.createAWTColor(fillColorInt);
					java.awt.Color lineColor = Utilities.createAWTColor(lineColorInt);

					int nameColumn = shapeFile.getNameColumnIndex();
					boolean visible = shapeFile.isVisible();

					layers[i] = new ShapeGISMap.Layer(shapeFileName, dbfFileName, fillColor, lineColor, nameColumn, visible);
				}
				// The model's package name becomes a path of the form "/pkg/" that is passed to
				// ShapeGISMap.
				String propertiesPath = gisMap.getModel().getJavaPackageName();

				// The old map is disposed before it is replaced, so its resources are released and
				// its listener stops firing.
				if (shapeGISMap != null)
				{
					shapeGISMap.dispose();
				}
				// Sets the built-in tile cache path before the map is constructed.
				initTileCachePath();

				// A custom tile URL is passed as a one-element URL array, and a built-in provider
				// is passed as a provider type. Both calls pass the size plus padding and 1/scale,
				// for example a scale of 50000 gives 0.00002.
				if (gisMap.isCustomTileURL())
				{
					String tileURL = gisMap.getTileURL();
					shapeGISMap = new ShapeGISMap(agent, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, gisMap.getWidth() + 2 * paddingX, gisMap.getHeight() + 2 * paddingY, new StringBuilder("/").append(propertiesPath).append("/").toString(),
							layers, gisMap.getLatitude(), gisMap.getLongitude(), 1.0 / gisMap.getScale(),
							UtilitiesColor.black, UtilitiesColor.white, gisMap.isShowTiles(), new String[]{tileURL}, routeProvider, gisMap.getAbsolutePrecisionGeneralization(), false);
				}
				else
				{
					shapeGISMap = new ShapeGISMap(agent, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, gisMap.getWidth() + 2 * paddingX, gisMap.getHeight() + 2 * paddingY, new StringBuilder("/").append(propertiesPath).append("/").toString(),
							layers, gisMap.getLatitude(), gisMap.getLongitude(), 1.0 / gisMap.getScale(),
							UtilitiesColor.black, UtilitiesColor.white, gisMap.isShowTiles(), GISUtils.getTileURLProviderType(gisMap.getTileURLProvider()), routeProvider, gisMap.getAbsolutePrecisionGeneralization(), false);
				}

				// The display is captured here on the UI thread, because imageChanged may be
				// called on another thread, where Display.getCurrent() would give null.
				final Display d = Display.getCurrent();
				shapeGISMap.addImageChangedListener(new ImageChangedListener()
				{
					private static final long serialVersionUID = 288924533947195944L;

					@Override
					public void imageChanged()
					{
						// Cancelling and rescheduling the task on each change means a burst of
						// image changes less than 10 ms apart leads to a single redraw.
						d.asyncExec(new Runnable()
						{
							public void run()
							{
								d.timerExec(-1, redrawTask); // removal of previous task that possibly isn't executed yet
								d.timerExec(10, redrawTask); // small delay, possible updates are waited for
							}
						});
					}

				});
			}
			else
			{
				// Same layer setup: the existing map is only moved back to the origin, resized to
				// include the new padding, rescaled and recentred.
				shapeGISMap.setX(0);
				shapeGISMap.setY(0);
				shapeGISMap.setWidth(gisMap.getWidth() + 2 * this.paddingX);
				shapeGISMap.setHeight(gisMap.getHeight() + 2 * this.paddingY);
				shapeGISMap.setMapScale(1.0 / gisMap.getScale());
				shapeGISMap.setProjectionCenter(gisMap.getLatitude(), gisMap.getLongitude());
			}

			if (savedSizeChanged)
			{
				renderer.prepareRendering(savedWidth + 2 * this.paddingX,
						savedHeight + 2 * this.paddingY);
			}

			// Draws the map into the renderer's Graphics2D and turns it into the image that
			// paintImage paints; the map is greyed out when the element is ignored.
			shapeGISMap.draw(renderer.getGraphics2D(), identityTransform, true);
			renderer.renderImage(ModelUtilities.isIgnored(gisMap));
		}
		// The bounds are refreshed on every call, even when nothing changed.
		Utilities.findPreciseBounds(bounds, gisMap);
	}

	private void initTileCachePath()
	{
		// When the bundle file cannot be located, the cache path stays unset.
		String builtInTileCachePath = MireMexRuntimePreferences.getBuiltInTileCachePath();
		// The path is set only when none is configured and the plug-in runs as a bundle. On
		// IOException the trace is printed and the path stays unset.
		if ((builtInTileCachePath == null || builtInTileCachePath.isEmpty()) && MireMexGISPlugin.getDefault().getBundle() != null)
		{
			try
			{
				File globalTileFolder = FileLocator.getBundleFile(MireMexGISPlugin.getDefault().getBundle());
				// The cache path is the "tiles" folder inside the GIS plug-in's bundle location.
				MireMexRuntimePreferences.setBuiltInTileCachePath(globalTileFolder.getAbsolutePath() + File.separator + "tiles");
			} catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private boolean hasTileSettingsChanged()
	{
		// Covers only the settings that need a new ShapeGISMap; size, scale and centre changes are
		// handled by the else branch in update().
		return savedTileURLProvider != gisMap.getTileURLProvider() ||
				savedCustomTileURL != gisMap.isCustomTileURL() ||
				!savedTileURL.equals(gisMap.getTileURL()) ||
				savedShowTiles != gisMap.isShowTiles() ||
				savedBorderColor != gisMap.getBorderColor() ||
				savedFillColor != gisMap.getFillColor() ||
				!shapeFilesUnchanged();
	}

	/**
	 * Runs on the UI thread through timerExec. It redraws the current map into the existing
	 * renderer image and repaints, doing nothing once the map has been disposed.
	 */
	Runnable redrawTask = new Runnable()
	{
		public void run()
		{
			if (shapeGISMap != null)
			{
				shapeGISMap.draw(renderer.getGraphics2D(), identityTransform, true);
				renderer.renderImage(ModelUtilities.isIgnored(gisMap));
				repaint();
			}

		}
	};

	protected void saveState()
	{
		// Sizes are rounded up, for example a width of 100.2 is saved as 101, so the renderer
		// image covers the whole fractional figure.
		savedWidth = Utilities.doubleToInteger(Math.ceil(gisMap.getWidth()));
		savedHeight = Utilities.doubleToInteger(Math.ceil(gisMap.getHeight()));
		savedScale = gisMap.getScale();
		savedLatitude = gisMap.getLatitude();
		savedLongitude = gisMap.getLongitude();

		savedTileURLProvider = gisMap.getTileURLProvider();
		savedShowTiles = gisMap.isShowTiles();
		savedCustomTileURL = gisMap.isCustomTileURL();
		savedTileURL = gisMap.getTileURL();

		projection = GISUtils.createProjection(gisMap);

		// colors
		savedBorderColor = gisMap.getBorderColor();
		savedFillColor = gisMap.getFillColor();

		// shape files
		List<GISShapeFile> originalFiles = gisMap.getShapeFiles();
		List<GISShapeFile> newShapeFiles = new ArrayList<GISShapeFile>(originalFiles.size());
		for (GISShapeFile originalFile : originalFiles)
		{
			String shapeFileName = resolvePath(originalFile.getShapeFileName());
			if (shapeFileName == null) continue;

			GISShapeFile file = new GISShapeFile();
			file.setShapeResourceRef(new ResourceReference(gisMap.getModule().getJavaPackageName(), shapeFileName));
			file.setDbfResourceRef(new ResourceReference(gisMap.getModule().getJavaPackageName(), resolvePath(originalFile.getDbfFileName())));
			file.setLineColor(originalFile.getLineColor());
			file.setFillColor(originalFile.getFillColor());
			file.setVisible(originalFile.isVisible());
			newShapeFiles.add(file);
		}
		shapeFiles = newShapeFiles;
	}

	/**
	 * Returns a null or readable path unchanged. Otherwise it tries the path relative to the model
	 * folder: the absolute path if readable, else null. Example: an unreadable "data/roads.shp"
	 * becomes <modelFolder>/data/roads.shp if that file exists. With no model, the unreadable path
	 * comes back unchanged.
	 */
	private String resolvePath(String path)
	{
		if (path != null && !new File(path).canRead()) // try to resolve the path relative to the model folder
		{
			if (gisMap.getModel() != null)
			{
				File modelRelativePath = new File(gisMap.getModel().getModelFolder(), path);
				if (modelRelativePath.canRead())
				{
					path = modelRelativePath.getAbsolutePath();
				}
				else
				{
					path = null;
				}
			}
		}
		return path;
	}

	protected boolean equalsSavedState()
	{
		// The border and fill colors are Integer objects compared with != here.
		if (savedWidth != gisMap.getWidth() ||
				savedHeight != gisMap.getHeight() ||
				savedScale != gisMap.getScale() ||
				savedLatitude != gisMap.getLatitude() ||
				savedLongitude != gisMap.getLongitude() ||
				savedShowTiles != gisMap.isShowTiles() ||
				savedTileURLProvider != gisMap.getTileURLProvider() ||
				savedCustomTileURL != gisMap.isCustomTileURL() ||
				!savedTileURL.equals(gisMap.getTileURL()) ||
				savedBorderColor != gisMap.getBorderColor() ||
				savedFillColor != gisMap.getFillColor()
				)
		{
			return false;
		}

		// Shape files are checked last because each check resolves paths against the file system.
		if (!shapeFilesUnchanged())
		{
			return false;
		}

		return true;
	}

	private boolean shapeFilesUnchanged()
	{
		List<GISShapeFile> originalFiles = gisMap.getShapeFiles();
		// p walks the saved copies in step with the resolvable model files. Extra model files fail
		// inside the loop, and fewer model files fail on the size check after it.
		int p = 0;
		for (GISShapeFile originalFile : originalFiles)
		{
			String shapeFileName = resolvePath(originalFile.getShapeFileName());
			if (shapeFileName == null) continue;

			if (p >= shapeFiles.size())
			{
				return false;
			}
			GISShapeFile file = shapeFiles.get(p++);
			// Each saved copy holds resolved paths, so the model's paths are resolved the same way
			// before they are compared.
			if (!file.getShapeFileName().equals(shapeFileName) ||
					!equalsNullSafe(file.getDbfFileName(), resolvePath(originalFile.getDbfFileName())) ||
					!equalsNullSafe(file.getLineColor(), originalFile.getLineColor()) ||
					!equalsNullSafe(file.getFillColor(), originalFile.getFillColor()) ||
					file.isVisible() != originalFile.isVisible())
			{
				return false;
			}
		}
		if (p != shapeFiles.size())
		{
			return false;
		}

		return true;
	}

	@SuppressWarnings("null")
	private static boolean equalsNullSafe(Object o1, Object o2)
	{
		// Two nulls count as equal; a single null never equals a non-null value.
		return o1 != null ? o1.equals(o2) : o2 == null;
	}

	@Override
	public void paintFigure(Graphics g)
	{
		g.setAntialias(SWT.ON);
		// Moves the origin to the figure's position, so everything below draws in figure-local
		// coordinates starting at 0,0.
		g.translate((float) gisMap.getX(), (float) gisMap.getY());
		// renderPending lets other code ask for the image to be rebuilt on the next paint without
		// redrawing the map.
		if (renderPending)
		{
			renderer.renderImage(ModelUtilities.isIgnored(gisMap));
			renderPending = false;
		}
		paintImage(g, false, 1);

		final IRouteFrom routeFrom = gisMap.getRouteFrom();
		final IRouteFrom routeTo = gisMap.getRouteTo();

		if (routeFrom != null)
		{
			// Route points must be recomputed here, before the markers are drawn, and
			// RouteFromFigure reads these same updated points.
			updateRoutePoint(routeFromPoint, routeFrom);
			paintRouteMarker(g, routeFrom, true);
		}
		if (routeTo != null)
		{
			updateRoutePoint(routeToPoint, routeTo);
			paintRouteMarker(g, routeTo, false);
		}

		if (gisMap.isShowTiles() && gisMap.getTileURLProvider() != null)
		{
			String text = gisMap.getTileURLProvider().getText();
			if (text != null && !"".equals(text))
			{
				int x = 12;
				// Puts the label near the bottom-left corner. Example: a font height of 10 in a
				// 300-pixel-high figure gives y = 282.
				int y = bounds.height - 2 * tileLabelFontHeight + 2;
				Path p = new Path(null);
				p.addString(text, x, y, tileLabelFont);

				// Scales the label's alpha to 200/255 of the figure alpha, for example 255 gives
				// 200 and 128 gives 100. The figure alpha is restored after the label is drawn.
				g.setAlpha((int) (200 * getAlpha() / 255.0));

				// A 4-pixel white outline with round joins is drawn under the black fill, so the
				// text stays readable over any tiles.
				g.setLineJoin(SWT.JOIN_ROUND);
				g.setForegroundColor(ColorConstants.white);
				g.setBackgroundColor(ColorConstants.white);
				g.setLineWidthFloat(4);
				g.drawPath(p);
				g.fillPath(p);

				g.setLineWidthFloat(0);
				g.setForegroundColor(ColorConstants.black);
				g.setBackgroundColor(ColorConstants.black);
				g.fillPath(p);

				p.dispose();
				g.setLineWidth(0);
				g.setAlpha(getAlpha());
			}
		}

		// The border is drawn last so it sits over the image, markers and label.
		if (lineColor != null)
		{
			g.setForegroundColor(lineColor);
			g.drawRectangle(0, 0, savedWidth, savedHeight);
		}
	}


	private void updateRoutePoint(PrecisionPoint routePoint, IRouteFrom route)
	{
		routePoint.setLocation(route.getLocation());
		// Converts the route's location to figure-local pixels with the projection from the last
		// saveState().
		Utilities.convertToXY(routePoint, projection);

	}

	public RouteFromFigure createFigure()
	{
		RouteFromFigure figure = new RouteFromFigure();
		return figure;
	}

	/**
	 * Draws the route line and its moving arrows as a separate figure that has no hit area. It
	 * relies on the route points that the outer figure's paint updates.
	 */
	public class RouteFromFigure extends AbstractFigure
	{
		/**
		 * Changing offset and repainting shifts the arrows along the line, which lets them be
		 * animated.
		 */
		public double offset = 0;

		@Override
		public Set<String> getRelevantProperties()
		{
			return null;
		}

		@Override
		public void update()
		{
			final IRouteFrom routeFrom = gisMap.getRouteFrom();
			final IRouteFrom routeTo = gisMap.getRouteTo();

			if (routeFrom != null && routeTo != null)
			{
				// The bounds are copied from the outer figure at the end, so the route figure
				// always covers the whole map area.
				bounds.setLocation(routeFromPoint);
				bounds.union(routeToPoint);
				bounds.translate((float) gisMap.getX(), (float) gisMap.getY());
			}
			bounds.setBounds(GISMapFigure.this.bounds);
		}

		@Override
		public void paintFigure(Graphics g)
		{
			g.translate((float) gisMap.getX(), (float) gisMap.getY());
			g.setAntialias(SWT.ON);
			g.setForegroundColor(GISSearch.COLOR_BLUE);
			g.setForegroundColor(ColorConstants.white);
			// A 3-pixel white line under a 1-pixel blue line keeps the route visible on dark and
			// light tiles.
			g.setLineWidth(3);
			g.drawLine(routeFromPoint, routeToPoint);

			g.setForegroundColor(GISSearch.COLOR_BLUE);
			g.setLineWidth(1);
			g.drawLine(routeFromPoint, routeToPoint);

			Vector vec = new Vector(routeFromPoint, routeToPoint);
			double len = vec.getLength();
			Vector iVec = PointGeometry.normalize(vec);

			PrecisionPoint pnt = new PrecisionPoint();
			final int offsetStep = 40;

			// Arrows are placed every 40 pixels, starting at 10 plus offset modulo 40. Example: an
			// offset of 55 puts arrows at 25, 65 and 105 for as long as they stay short of the
			// line length.
			final double startOffset = 10 + offset % offsetStep;
			for (double i = startOffset; i < len; i += offsetStep)
			{
				pnt.setPreciseLocation(routeFromPoint);
				pnt.translate(iVec.x * i, iVec.y * i);
				g.setForegroundColor(GISSearch.COLOR_BLUE);
				g.setLineWidth(1);
				DrawUtilities.drawArrow(g, pnt, iVec, 4, 5, false);
			}
		}

		@Override
		public boolean containsPoint(double x, double y, int delta)
		{
			return false;
		}

	}

	private void paintRouteMarker(Graphics g, IRouteFrom routeFrom, boolean isFromMarker)
	{
		if (routeFrom != null)
		{
			// p is the route point that paintFigure just updated for the end being drawn.
			PrecisionPoint p = isFromMarker ? routeFromPoint : routeToPoint;
			int type = 5;
			boolean function = true;
			switch (type)
			{
				case 1:
					g.setForegroundColor(ColorConstants.red);
					g.setBackgroundColor(ColorConstants.red);
					g.setLineWidthFloat(1);
					int r = 9;
					g.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);
					g.setLineWidth(1);
					g.setLineStyle(SWT.LINE_SOLID);
					r = 5;
					g.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);
					g.setAlpha(50);
					g.fillOval(p.x - r, p.y - r, 2 * r, 2 * r);
					g.setAlpha(getAlpha());
					r = 1;
					g.fillOval(p.x - r, p.y - r, 2 * r, 2 * r);
					g.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);
					break;
				case 2:
					g.setForegroundColor(ColorConstants.white);
					g.setBackgroundColor(ColorConstants.white);
					g.setLineWidthFloat(1);
					r = 7;
					g.fillOval(p.x - r, p.y - r, 2 * r, 2 * r);
					g.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);

					g.setLineWidth(1);
					g.setLineStyle(SWT.LINE_SOLID);
					g.setForegroundColor(ColorConstants.black);
					g.setBackgroundColor(ColorConstants.red);
					r = 5;
					g.fillOval(p.x - r, p.y - r, 2 * r, 2 * r);
					g.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);
					break;
				case 3:
					//broken red line
					g.setForegroundColor(ColorConstants.red);
					g.setBackgroundColor(ColorConstants.red);
					g.setLineWidthFloat(2);
					g.setLineStyle(SWT.LINE_CUSTOM);
					g.setLineDash(new float[]{4, 2});
					r = 10;
					g.drawOval(p.x - r + 1, p.y - r + 1, 2 * r - 1, 2 * r - 1);
					g.setLineStyle(SWT.LINE_SOLID);
					r = 5;
					g.drawOval(p.x - r + 1, p.y - r + 1, 2 * r - 1, 2 * r - 1);
					break;
				case 4:
					g.setForegroundColor(ColorConstants.white);
					g.setBackgroundColor(ColorConstants.red);
					g.setForegroundColor(ColorConstants.red);
					g.setLineWidthFloat(1);
					if (isFromMarker) g.setForegroundColor(ColorConstants.blue);
					r = 9;
					g.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);

					g.setBackgroundColor(ColorConstants.red);
					g.setForegroundColor(ColorConstants.red);
					g.setLineWidth(2);
					g.setLineStyle(SWT.LINE_SOLID);
					r = 5;
					g.setAlpha(50);
					g.fillOval(p.x - r, p.y - r, 2 * r, 2 * r);
					g.setAlpha(getAlpha());
					g.drawOval(p.x - r + 1, p.y - r + 1, 2 * r - 1, 2 * r - 1);
					break;
				// Both ends get a 9-pixel outer ring and a 2-pixel inner ring of radius 5. The
				// "to" end is also filled across its outer ring at alpha 50, while the "from" end
				// is filled only inside the inner ring.
				case 5:
					g.setBackgroundColor(ColorConstants.red);
					g.setForegroundColor(ColorConstants.red);
					g.setLineWidthFloat(1);
					if (!isFromMarker)
					{
						Path path = new Path(null);
						r = 9;
						float startAngle = 0;
						float arcAngle = 360;
						path.addArc(p.x - r, p.y - r, 2 * r, 2 * r, startAngle, arcAngle);
						g.setAlpha(50);
						g.fillPath(path);
						g.setAlpha(getAlpha());
						path.dispose();
					}
					r = 9;
					g.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);
					g.setLineWidth(2);
					g.setLineStyle(SWT.LINE_SOLID);
					r = 5;
					if (isFromMarker)
					{
						g.setAlpha(50);
						g.fillOval(p.x - r, p.y - r, 2 * r, 2 * r);
						g.setAlpha(getAlpha());
					}
					// With r = 5 the inner ring is drawn from p-4 with a size of 9.
					g.drawOval(p.x - r + 1, p.y - r + 1, 2 * r - 1, 2 * r - 1);
					break;
			}
		}
	}

	/**
	 * Paints the fill, then either a placeholder or the rendered map. The placeholder is a crossed
	 * rectangle, used when there are no shape files and tiles are off.
	 */
	public void paintImage(Graphics g, boolean imageForSearch, double zoom)
	{
		g.setAntialias(SWT.ON);
		if (fillColor != null)
		{
			g.setBackgroundColor(fillColor);
			g.fillRectangle(0, 0, savedWidth, savedHeight);
		}
		if (shapeFiles.isEmpty() && !gisMap.isShowTiles())
		{
			g.setForegroundColor(ColorConstants.black);
			g.drawRectangle(0, 0, savedWidth, savedHeight);
			g.drawLine(savedWidth / 2, 0, savedWidth / 2, savedHeight);
			g.drawLine(0, savedHeight / 2, savedWidth, savedHeight / 2);
		}
		else if (imageForSearch)
		{
			// For the search image the whole padded image is painted, shifted so that the figure
			// area lands at the origin. Otherwise only the padded area's centre, of the saved
			// size, is painted.
			g.translate(-paddingX, -paddingY);
			renderer.paintRenderedImage(g);
			g.translate(paddingX, paddingY);
		}
		else
		{
			renderer.paintRenderedImage(g, this.paddingX, this.paddingY, savedWidth,
					savedHeight);
		}
	}

	@Override
	public boolean containsPoint(double x, double y, int delta)
	{
		// Converts the point from group coordinates to figure-local ones, then checks it against
		// the size widened by delta on every side. Example: width 200 with delta 3 accepts x from
		// -3 up to but not including 203.
		double[] pnt = new double[]{x, y};
		Utilities.convertToRelative(pnt, gisMap.getGroup());
		Utilities.translatePoints(pnt, -gisMap.getX(), -gisMap.getY());

		if (pnt[0] >= -delta && pnt[0] < gisMap.getWidth() + delta && pnt[1] >= -delta && pnt[1] < gisMap.getHeight() + delta)
		{
			return true;
		}
		return false;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	public void dispose()
	{
		// Releases the renderer image and the map. The map field is set to null so that a later
		// update() would build a new one.
		super.dispose();
		renderer.dispose();
		if (shapeGISMap != null)
		{
			shapeGISMap.dispose();
			shapeGISMap = null;
		}
	}

	/**
	 * Returns the projection from the last saveState(), which is null before any update() has
	 * found a change.
	 */
	public Projection getProjection()
	{
		return projection;
	}

	public double getBorderCoef()
	{
		return 0;
	}

	/**
	 * Returns the current map; it can be null before the first rebuilding update() or after
	 * dispose().
	 */
	public ShapeGISMap getShapeGISMap()
	{
		return shapeGISMap;
	}
}
