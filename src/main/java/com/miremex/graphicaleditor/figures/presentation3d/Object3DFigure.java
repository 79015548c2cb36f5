/*
 * Shows a 3D model file as a flat image in the editor, placed at the object's position and turned
 * by its rotation. update() compares the model's scale, axis order, file name, color table and
 * ignored state with cached copies, and re-renders through a Renderer only when they differ. In
 * every case it then recomputes the absolute bounds from scaledBounds. paintFigure and
 * containsPoint both read the same scaledBounds rectangle, which is relative to the object's
 * position, so it must be set by update() before either is used. When there is no rendered image,
 * the shared OBJECT_3D icon is drawn centered instead.
 */
package com.miremex.graphicaleditor.figures.presentation3d;

import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureImages;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3DColorMapping;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class Object3DFigure extends AbstractShapeFigure implements Disposable {

	private String fileName;

	private Renderer renderer;
	private Image image;
	private Image fallbackImage;
	private Image ignoredImage;

	private int imageWidth;
	private int imageHeight;

	protected Object3D model;

	/**
	 * Area of the rendered image relative to the object's position
	 */
	private Rectangle scaledBounds = new Rectangle();
	/**
	 * Copy of the model's color table from the last re-render; needsUpdate compares it entry by
	 * entry, by reference, against the model's current list.
	 */
	List<Object3DColorMapping> colorMappings = new ArrayList<Object3DColorMapping>();

	private boolean ignored;

	/**
	 * Model properties whose change makes this figure refresh.
	 */
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
			"x",
			"y",
			"Rotation",
			"Scale",
			"File Name",
			"Axis Order",
			"Auto scale",
			"3D Object Color Table" });

	/**
	 * Scale and axis order from the last re-render; if either differs from the model, needsUpdate
	 * returns true.
	 */
	private double scale;
	private AxisOrderEnum axisOrder;

	public Object3DFigure(Object3D model) {
		super(model);
		this.model = model;
		ignored = isIgnored();
	}

	@Override
	public void paintFigure(Graphics g) {
		// After this translate and rotate, the origin is the object's position, so scaledBounds
		// offsets can be used directly.
		g.translate((float) model.getX(), (float) model.getY());
		g.rotate((float) model.getRotation());
		g.setAntialias(SWT.ON);

		try {
			if (image != null) {
				// Stretches the whole rendered image (source rectangle at 0,0 of imageWidth x
				// imageHeight) into scaledBounds.
				g.drawImage(image, 0, 0, imageWidth, imageHeight, scaledBounds.x, scaledBounds.y, scaledBounds.width, scaledBounds.height);
				return;
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
		// Reached when there is no image or drawing it threw; the icon is centered on the object's
		// position.
		Image image = FigureImages.OBJECT_3D.getImage(isIgnored());
		g.drawImage(image, -image.getBounds().width / 2, -image.getBounds().height / 2);
	}

	private Renderer loadRenderer(Object3D model) {
		String absoluteFileName = model.getAbsoluteFileName();
		// An empty file name gives no renderer, so update() falls back to the icon bounds.
		if (absoluteFileName.isEmpty()) {
			return null;
		}
		return RendererRegistry.getRendererForFile(absoluteFileName);
	}

	@Override
	public void update() {
		// Rendering runs only when a relevant input changed; the bounds below are recomputed on
		// every call because position and rotation are not checked here.
		if (needsUpdate()) {
			ignored = isIgnored();
			
			this.scale = ScaleUtilities.getObject3DSclae(model);
			this.axisOrder = model.getAxisOrder();
			this.fileName = model.getFileName();
	
			// A null color table keeps the previous copy rather than clearing it.
			if (model.getColorTable() != null) {
				this.colorMappings.clear();
				this.colorMappings.addAll(model.getColorTable());
			}
	
			// Cleared first so that a missing renderer or a failed render leaves image null, which
			// selects the icon path in paint and bounds.
			image = null;
			Utilities.dispose(ignoredImage);
			ignoredImage = null;
			
			renderer = loadRenderer(model);
			if (renderer != null && renderer.isValid()) {
				try {
					// The axis order is passed to the renderer as its enum ordinal.
					scaledBounds = new Rectangle(renderer.getScaledBounds(axisOrder.ordinal(), scale));
					
					String colorMappingString = FileUtils.getColorMappingString(model.getColorTable());
					image = renderer.getImage(axisOrder.ordinal(), scale, colorMappingString);
					
					ImageData imageData = image.getImageData();
					imageWidth = imageData.width;
					imageHeight = imageData.height;
					// For ignored objects, a derived image is drawn instead; it is kept in
					// ignoredImage so that the next update or dispose can free it.
					if (ignored) {
						ignoredImage = Utilities.createIgnoredImage(image);
						image = ignoredImage;
					}
				} catch (Throwable e) {
					ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
				}
			}
		}

		if (image != null) {
			// Example: position (100,50) with scaledBounds (-20,-10,40,20) gives corners x 80..120
			// and y 40..60, which are then rotated about (100,50).
			double x0 = model.getX() + scaledBounds.x;
			double x1 = model.getX() + scaledBounds.x + scaledBounds.width;
			double y0 = model.getY() + scaledBounds.y;
			double y1 = model.getY() + scaledBounds.y + scaledBounds.height;

			double points[] = new double[] { x0, y0, x1, y0, x1, y1, x0, y1 };
			Utilities.rotatePoints(points, model.getRotation(), model.getX(), model.getY());
			Utilities.convertToAbsolute(points, model.getGroup());
			Utilities.findBoundsOfPoints(bounds, points);
		}
		else {
			// no rendered image, use the default icon bounds
			Image image = FigureImages.OBJECT_3D.getImage(true);
			int imageWidth = image.getBounds().width;
			int imageHeight = image.getBounds().height;
			
			// Example: a 32-pixel icon at x=100 spans 84..117; the extra 1 widens the right and
			// bottom edges by one pixel.
			double x0 = model.getX() - imageWidth / 2;
			double y0 = model.getY() - imageHeight / 2;
			double x1 = model.getX() + imageWidth / 2 + 1;
			double y1 = model.getY() + imageHeight / 2 + 1;
			// scaledBounds is set to the icon rectangle so that containsPoint hit-tests the icon.
			scaledBounds.setLocation(-imageWidth / 2, -imageHeight / 2);
			scaledBounds.setSize(imageWidth, imageHeight);
			double[] points = new double[] { x0, y0, x1, y0, x1, y1, x0, y1 };
			Utilities.rotatePoints(points, model.getRotation(), model.getX(), model.getY());
			Utilities.convertToAbsolute(points, model.getGroup());
			Utilities.findBoundsOfPoints(bounds, points);
		}
	}

	private boolean needsUpdate() {
		List<Object3DColorMapping> list = model.getColorTable();
		if (list != null) {
			if (list.size() != colorMappings.size()) {
				return true;
			}
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != colorMappings.get(i)) {
					return true;
				}
			}
		}

		// A null cached fileName skips the file-name check.
		if (ignored != isIgnored() ||
				scale != ScaleUtilities.getObject3DSclae(model) ||
				axisOrder != model.getAxisOrder() ||
				(fileName != null && !fileName.equals(model.getFileName())))
			return true;
		return false;
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x, double y, int extend) {
		// Undoes the transforms in update() in reverse order (group to relative, unrotate about
		// the position, move the position to the origin) and then tests against scaledBounds,
		// widened by extend on every side.
		double[] coords = new double[] { x, y };
		Utilities.convertToRelative(coords, model.getGroup());
		Utilities.rotatePoints(coords, -model.getRotation(), model.getX(), model.getY());
		Utilities.translatePoints(coords, -model.getX(), -model.getY());
		if (coords[0] >= scaledBounds.x - extend && coords[0] < scaledBounds.x + scaledBounds.width + extend && coords[1] >= scaledBounds.y - extend &&
				coords[1] < scaledBounds.y + scaledBounds.height + extend) {
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		// The non-ignored rendered image is not freed here.
		super.dispose();
		Utilities.dispose(fallbackImage);
		Utilities.dispose(ignoredImage);
		ignoredImage = null;
	}
}
