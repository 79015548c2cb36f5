/*
 * Renders a set of model elements to SWT or AWT images. A factory method builds the instance and
 * fills an ordered map from element to figure, either by creating and updating new figures or by
 * borrowing the ones a viewer already shows, and then computes the union of the figure bounds. The
 * image methods paint the mapped figures in map order into an offscreen GC, offset so that the
 * bounds' top-left corner, or a given crop origin, lands at the image origin. dispose releases
 * figures only when the viewer field is unset, that is, when the figures were created here.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.OMRasterizer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.services.IDisposable;

/**
 * Rasterizer
 */
public class Rasterizer implements OMRasterizer, IDisposable {
	/**
	 * Insertion order is paint order: an element goes in before its label, slope and children, and
	 * later entries are painted over earlier ones. Each collect method rebuilds the map.
	 */
	private LinkedHashMap<AbstractModelElement, AbstractFigure> figures;
	/**
	 * Union of the collected figures' bounds in model coordinates. It stays null when nothing was
	 * collected, and then every image method returns null.
	 */
	private Rectangle bounds;
	/**
	 * When false, a container contributes only its own figure and not those of its graphical
	 * children.
	 */
	private boolean recursive;
	
	/**
	 * Rasterizer from model
	 */
	private Rasterizer() {
		this.recursive = true;
	}
	
	/**
	 * Rasterizer from model
	 */
	private Rasterizer(boolean recursive) {
		this.recursive = recursive;
	}
	
	public static Rasterizer getInstance(Collection<AbstractModelElement> elements) {
		return getInstance(elements, true);
	}
	
	/**
	 * Creates fresh figures through FigureFactory, so the result must be disposed to release them.
	 */
	public static Rasterizer getInstance(Collection<AbstractModelElement> elements, boolean recursive) {
		Rasterizer rasterizer = new Rasterizer(recursive);
		rasterizer.collectFigures(elements);
		return rasterizer;
	}
	
	/**
	 * Rasterizer from viewer: the model elements among the given objects (a selection), drawn as
	 * the viewer shows them; other objects are ignored.
	 */
	public static Rasterizer getInstance(Collection<?> elements, FigureCanvasViewer viewer) {
		// Uses the no-argument constructor, so containers in the selection are always collected
		// recursively.
		Rasterizer rasterizer = new Rasterizer();
		rasterizer.collectFiguresInViewer(elements.stream().filter(AbstractModelElement.class::isInstance)
				.map(AbstractModelElement.class::cast).toList(), viewer);
		return rasterizer;
	}
	
	/**
	 * Prefers the figures of the viewer that shows the container, so the image matches the screen.
	 * When no viewer is found it creates figures instead, and dispose then frees them.
	 */
	public static Rasterizer getInstance(Collection<AbstractModelElement> elements, AbstractContainerElement containerElement, boolean isRecursive) {
		Rasterizer rasterizer = new Rasterizer(isRecursive);
		FigureCanvasViewer viewer = ConnectionHelper.getViewer(containerElement);
		if (viewer != null) {
			rasterizer.collectFiguresInViewer(elements, viewer);
		} else {
			rasterizer.collectFigures(elements);
		}
		return rasterizer;
	}
	
	/**
	 * Guards recursion and removes duplicates: an element reached twice, for example as a selected
	 * element and as a child of a selected container, is mapped once. A null figure stops the
	 * element and everything under it. An invisible figure is left out of the map, but its label,
	 * slope and children are still visited.
	 */
	private void collectFigure(AbstractModelElement element, FigureFactory2 factory) {
		if (figures.containsKey(element)) {
			return;
		}
		AbstractFigure figure = factory.createFigure(element);
		if (figure == null) {
			return;
		}
		
		if (figure.isVisible()) {
			figures.put(element, figure);
		}
		
		// collect label figure
		if (element instanceof AbstractGraphicalElement) {
			AbstractGraphicalElement gElement = (AbstractGraphicalElement) element;
			if (gElement.isShowLabel() && gElement.getLabel() != null) {
				figures.put(gElement.getLabel(), factory.createFigure(gElement.getLabel()));
			}
		}
		// slope
		if (element instanceof ISloped) {
			ISloped slopedElement = (ISloped)element;
			Slope slope = slopedElement.getSlope();
			if (slopedElement.isSloped() && slope != null) {
				figures.put(slope, factory.createFigure(slope));
			}
		}

		// Only containers may be cast to IGraphicalContainer, so the isContainer test must come
		// before the cast.
		if (!ModelUtilities.isContainer(element) || !recursive) {
			return;
		}
		
		IGraphicalContainer gContainer = (IGraphicalContainer)element;
		// The double cast through the raw type changes the children list's element type without a
		// check.
		Collection<AbstractModelElement> collection = (Collection<AbstractModelElement>) (Collection) gContainer.getGraphicalChildren();
		for (AbstractModelElement child : collection) {
			collectFigure(child, factory);
		}
	}

	private void collectFigures(Collection<AbstractModelElement> elements) {
		figures = new LinkedHashMap<AbstractModelElement, AbstractFigure>(elements.size());
		
		for (AbstractModelElement element : elements) {
			// A new factory object is created for each top-level element. Each figure is updated
			// right after creation so that its bounds are valid before the bounds union below.
			collectFigure(element, new FigureFactory2() {
				@Override
				public AbstractFigure createFigure(AbstractModelElement element) {
					AbstractFigure figure = FigureFactory.createFigure(element);
					if (figure != null) {
						figure.update();
					}
					return figure;
				}
			});
		}

		
		// Every collected figure counts here, including invisible label or slope figures. Bounds
		// starts as a copy so that union does not modify a figure's own rectangle.
		for (AbstractFigure figure : figures.values()) {
			if (bounds == null) {
				bounds = figure.getBounds().getCopy();
			} else {
				bounds.union(figure.getBounds());
			}
		}
		
	}
	
	/**
	 * Set only when figures come from a viewer; dispose uses it to tell borrowed figures from
	 * created ones.
	 */
	FigureCanvasViewer viewer;

	private void collectFiguresInViewer(Collection<AbstractModelElement> elements, FigureCanvasViewer viewer) {
		this.viewer = viewer;
		
		figures = new LinkedHashMap<AbstractModelElement, AbstractFigure>(elements.size());
		
		// Figures are looked up rather than created; an element with no entry in the viewer's map
		// gets null and is skipped.
		final Map<?, ?> figureMap = viewer.getFigureManager().getFigureMap();
		
		FigureFactory2 factory = new FigureFactory2() {
			@Override
			public AbstractFigure createFigure(AbstractModelElement element) {
				return (AbstractFigure) figureMap.get(element);
			}
		};
		
		for (AbstractModelElement element : elements) {
			collectFigure(element, factory);
		}
		
		// collect figures for connections (Links, Flow) that are not selected, but have both source and target selected
		if (viewer.getContainerElement() instanceof ActiveObjectClass) {
			// Connections are checked only after all selected elements are in the map, because the
			// test needs both ends to be present already. For example, a link between two selected
			// blocks is drawn even when the link itself was not selected.
			final ActiveObjectClass aObj = (ActiveObjectClass)viewer.getContainerElement();
			
			// collect links
			List<Link> links = (List<Link>) (List) aObj.getLinks();
			for (Link link : links) {
				if (figures.containsKey(link.getSource()) && figures.containsKey(link.getTarget())) {
					collectFigure(link, factory);
				}
			}
			
			List<Flow> flows = (List<Flow>) (List) aObj.getFlows();
			for (Flow flow : flows) {
				if (figures.containsKey(flow.getSource()) && figures.containsKey(flow.getTarget())) {
					collectFigure(flow, factory);
				}
			}			
		}
		
		// Unlike collectFigures, only visible figures widen the bounds here.
		for (AbstractFigure figure : figures.values()) {
			if (figure.isVisible()) {
				if (bounds == null) {
					bounds = figure.getBounds().getCopy();
				} else {
					bounds.union(figure.getBounds());
				}
			}
		}
		
	}
	
	@Override
	public Point getImageBounds() {
		Point r;
		
		// Size of the full image in pixels at scale one, or null when nothing was collected.
		if (bounds == null) return null;
		r = new Point(bounds.width, bounds.height);
		
		return r;
	}
	
	@Override
	public Image createSWTImage() {
		if (bounds == null) return null;
		return createSWTImageFitted(bounds.width, bounds.height);
	}

	@Override
	public Image createSWTImageCropped(double x, double y, double cropWidth, double cropHeight) {
		
		// Produces an image of exactly the crop size, rounded up, showing the area that starts at
		// model point (x, y), with no scaling.
		if (bounds == null || cropWidth<=0 || bounds.width<=0 || cropHeight<=0 || bounds.height<=0) return null;
		
		int imWidth = (int) Math.ceil(cropWidth);
		int imHeight = (int) Math.ceil(cropHeight);
		
		Image image = new Image(Display.getDefault(), imWidth, imHeight);
		
		GC gc = new GC(image);
		
		LineAttributes att = gc.getLineAttributes();
		att.style = Graphics.LINE_SOLID;
		att.cap = Graphics.CAP_FLAT;     
		att.join = Graphics.JOIN_MITER;
		att.miterLimit = 4f;
		
		gc.setLineAttributes(att);        
				
		SWTGraphics g = new OffscreenGraphics(gc);
		// Translating by the negated origin maps model point (x, y) to pixel (0, 0). pushState
		// saves this translated state so that restoreState can drop each figure's clip.
		g.translate((float)-x, (float)-y);
		g.pushState();
		Rectangle r = Rectangle.SINGLETON;
		for (AbstractFigure figure : figures.values()) {
			// The clip is read back into the shared scratch rectangle so figures outside the image
			// are skipped. After each figure is painted, restoreState returns to the pushed state
			// before the next one.
			if (figure.isVisible() && figure.intersects(g.getClip(r)) ) {
				g.clipRect(figure.getBounds());
				figure.paint(g);
				g.restoreState();
			}
		}	
		g.popState();
		g.dispose();
		gc.dispose();

		return image;
	}
	
	@Override
	public Image createSWTImageFitted(double expectedWidth, double expectedHeight) {
		if (bounds == null || expectedWidth<=0 || bounds.width<=0 || expectedHeight<=0 || bounds.height<=0) return null;
			
		
		// The larger ratio decides, so the whole bounds fit both limits while keeping the aspect
		// ratio. For bounds of 200 by 100 and an expected size of 100 by 100, the ratios are 2 and
		// 1, so koef is 2 and the image is 100 by 50, drawn at scale 0.5.
		double koefX = bounds.width / expectedWidth;
		double koefY = bounds.height / expectedHeight;
		
		double koef = Math.max(koefX, koefY);
		
		// Images are only ever shrunk. A koef of up to 1.001, which includes every case where the
		// expected size is larger, keeps the natural bounds size.
		boolean needScaling = koef > 1.001d;
		
		double imWidth = needScaling ? (int)Math.ceil(bounds.width/koef) : bounds.width;
		double imHeight = needScaling ? (int)Math.ceil(bounds.height/koef) : bounds.height;
		
		
		Image image = new Image(Display.getDefault(), (int)Math.ceil(imWidth), (int)Math.ceil(imHeight));
		
		GC gc = new GC(image);
		
		LineAttributes att = gc.getLineAttributes();
		att.style = Graphics.LINE_SOLID;
		att.cap = Graphics.CAP_FLAT;     
		att.join = Graphics.JOIN_MITER;
		att.miterLimit = 4f;
		
		gc.setLineAttributes(att);        
				
		SWTGraphics g = new OffscreenGraphics(gc);
		if (needScaling) {
			g.scale(1.d/koef);
		}
		// The scale is applied before the translation, so the offset is given in model units and
		// figures paint at their model coordinates.
		g.translate(-bounds.x, -bounds.y);
		g.pushState();
		Rectangle r = Rectangle.SINGLETON;
		for (AbstractFigure figure : figures.values()) {
			if (figure.isVisible() && figure.intersects(g.getClip(r))) {
				g.clipRect(figure.getBounds());
				figure.paint(g);
				g.restoreState();
			}
		}	
		g.popState();
		g.dispose();
		gc.dispose();

		return image;
	}
	
	@Override
	public java.awt.image.BufferedImage createAWTImage() {
		java.awt.image.BufferedImage image = null;
		
		Image img = createSWTImage();
		if (img == null) return null;
		ImageData id = img.getImageData();
		PaletteData palette = id.palette;
		
		// The masks lay out each 32-bit pixel as alpha, red, green and blue, matching the four
		// bands written below in red, green, blue, alpha order.
		java.awt.image.DirectColorModel cm = 
			new java.awt.image.DirectColorModel(32, 0xFF0000, 0xFF00, 0xFF, 0xFF000000);
		java.awt.image.WritableRaster raster = cm.createCompatibleWritableRaster(id.width, id.height);
		
		for (int y = 0; y < id.height; y++) {
			for (int x = 0; x < id.width; x++) {
				// Each pixel is resolved through the SWT palette, which covers both direct and
				// indexed image data; alpha is read separately.
				int pixel = id.getPixel(x,  y);
				RGB rgb = palette.getRGB(pixel);
				int[] pixelArray = new int[4];
				pixelArray[0] = rgb.red;
				pixelArray[1] = rgb.green;
				pixelArray[2] = rgb.blue;
				pixelArray[3] = id.getAlpha(x, y);
				
				raster.setPixel(x, y, pixelArray);
			}
		}
		
		image = new java.awt.image.BufferedImage(cm, raster, false, null);
		image.flush();
		
		// The intermediate SWT image is released here; the returned AWT image keeps its own
		// raster.
		img.dispose();
		
		return image;
	}

	@Override
	public void dispose() {		
		// Figures borrowed from a viewer are left to the viewer and are not disposed; the map is
		// cleared in both cases.
		if (viewer == null) {
			for (AbstractFigure figure : figures.values()) {
				if (figure instanceof Disposable) {
					((Disposable)figure).dispose();
				}
			}
		}
		
		figures.clear();
	}

	
	/**
	 * True for the graphics the rasterizer paints images with (figures that only show on screen,
	 * such as inspection windows, leave them out).
	 */
	public static boolean isOffscreenGraphics(Graphics graphics) {
		// Recognises this class's painting by the private subclass type, which only code inside
		// this class can create.
		return graphics instanceof OffscreenGraphics;
	}

	/** The graphics of the rasterizer's images. */
	private static final class OffscreenGraphics extends SWTGraphics {
		OffscreenGraphics(GC gc) {
			super(gc);
		}
	}
}
