/*
 * Draws the placeholder for a 3D view window: a skybox image or a background fill, an optional
 * perspective grid, and a centered 3D icon. The scene settings come from the top-level
 * ActiveObjectClass that contains the window. The figure listens to that class for property
 * changes, and the listener rebuilds the SWT colors and the skybox image. dispose() removes the
 * listener and frees those resources. Bounds are the window's absolute position and size, with no
 * rotation.
 */
package com.miremex.graphicaleditor.figures.presentation3d;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureImages;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.shapes.SkyboxEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class Window3DFigure extends AbstractFigure implements Disposable, ZoomListener {

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
			"x",
			"y",
			"Width",
			"Height" });

	/**
	 * Editor zoom, clamped to at least 1; paintFigure divides the icon's scale by it.
	 */
	private double zoom = 1;
	
	private Window3D window;
	private ActiveObjectClass parentClass;
	
	private Image skyboxImage;
	private ImageData skyboxImageData; 

	/**
	 * Model value behind backgroundColor; the listener compares against it to see whether the
	 * color must be recreated.
	 */
	private Integer backgroundColorValue = null;
	private SkyboxEnum skybox = null;
	
	private PropertyChangeListener propertyListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Skybox and background color are both re-read on this event, each only when it
			// changed; the old SWT resource is disposed before it is replaced.
			if ("Scene Background Color".equals(evt.getPropertyName())) {
				if (skybox != parentClass.getSceneSkybox()) {
					skybox = parentClass.getSceneSkybox();
					Utilities.dispose(skyboxImage);
					if (parentClass.getSceneSkybox() != null) {
						loadSkybox();
					} else {
						skyboxImage = null;
						skyboxImageData = null;
					}
				}
				if (backgroundColorValue != parentClass.getSceneBackgroundColor()) {
					backgroundColorValue = parentClass.getSceneBackgroundColor();
					Utilities.dispose(backgroundColor);
					backgroundColor = backgroundColorValue == null ? null : Utilities.createSWTColor(backgroundColorValue);
				}
				getParent().repaint();
			}
			if ("Scene Grid Color".equals(evt.getPropertyName())) {
				Utilities.dispose(gridColor);
				// A null new value removes the grid.
				gridColor = evt.getNewValue() == null ? null : Utilities.createSWTColor((Integer) evt.getNewValue());
				getParent().repaint();
			}
		}
	};

	private Color backgroundColor = null;
	private Color gridColor = null;

	public Window3DFigure(Window3D window) {
		this.window = window;
		
		// Climbs the parent chain and stops at the element whose parent is a Model, or at the root
		// if none is found; only an ActiveObjectClass found there supplies scene settings.
		AbstractModelElement parent = window.getParent();
		while (parent.getParent() != null) {
			if (parent.getParent() instanceof Model) {
				break;
			}
			parent = parent.getParent();
		}
		if (parent instanceof ActiveObjectClass) {
			parentClass = (ActiveObjectClass) parent;
			parentClass.addPropertyChangeListener(propertyListener);

			Integer backgroundColor = parentClass.getSceneBackgroundColor();
			Integer gridColor = parentClass.getSceneGridColor();
			// When the figure is created, a background color takes priority, and the skybox is
			// loaded only when no background color is set.
			if (backgroundColor != null) {
				this.backgroundColor = Utilities.createSWTColor(backgroundColor);
			} else if (parentClass.getSceneSkybox() != null) {
				loadSkybox();
			}
			if (gridColor != null) {
				this.gridColor = Utilities.createSWTColor(gridColor);
			}
		}
	}

	private void loadSkybox() {
		skyboxImage = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault()
				.getBundle()).findImage("resources/skyboxes/" + parentClass.getSceneSkybox().getImageName() + ".jpg")
				.createImage();
		// Image data is kept so that paintFigure can use the source size to stretch the skybox
		// over the whole window.
		skyboxImageData = skyboxImage.getImageData(100); 
	}
	
	@Override
	public void dispose() {
		if (parentClass != null) {
			parentClass.removePropertyChangeListener(propertyListener);
		}
		Utilities.dispose(gridColor);
		Utilities.dispose(backgroundColor);
		Utilities.dispose(skyboxImage);
		skyboxImageData = null;
		skyboxImage = null;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// The window's own position is converted to absolute coordinates; its width and height are
		// used unchanged.
		double absolutePoints[] = new double[] { window.getX(), window.getY() };
		Utilities.convertToAbsolute(absolutePoints, window.getGroup());
		bounds.setPreciseBounds(absolutePoints[0], absolutePoints[1], window.getWidth(), window.getHeight());
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float) bounds.preciseX(), (float) bounds.preciseY());
		int width = (int) window.getWidth();
		int height = (int) window.getHeight();
		// With no skybox and no background color, the area is filled light gray.
		if (skyboxImage != null) {
			g.drawImage(skyboxImage, 0, 0, skyboxImageData.width, skyboxImageData.height, 0, 0, width, height);
		} else {
			g.setBackgroundColor(backgroundColor == null ? ColorConstants.lightGray : backgroundColor);
			g.fillRectangle(0, 0, width, height);
		}

		if (gridColor != null) {
			g.setForegroundColor(gridColor);

			int steps = 10;

			// each further grid row is shrunk by this factor to imitate perspective
			double cf = 0.9;
			// Grid area: wa is 75% of the width and ha is 40% of the height, measured below the
			// center; for 400x300, wa=300, ha=120 and the center is (200,150).
			double wa = window.getWidth() * 0.75;
			double ha = window.getHeight() / 2 * (1 - 0.2);
			int x0 = (int) (window.getWidth() / 2);
			int y0 = (int) (window.getHeight() / 2);

			double yB = ha * Math.pow(cf, steps);
			double xB = wa * Math.pow(cf, steps);
			// Eleven horizontal lines, each shrunk by 0.9 per step; for 400x300, the nearest line
			// runs x 50..350 at y 270, and the farthest (0.9^10 is about 0.349) runs 148..252 at
			// about y 191.
			for (int i = 0; i <= steps; i++) {
				double k = Math.pow(cf, i);
				int xl = (int) (wa / 2 * k), yl = (int) (ha * k);
				g.drawLine(x0 - xl, y0 + yl, x0 + xl, y0 + yl);
			}
			// Eleven lines join equal divisions of the nearest row (width wa) to equal divisions
			// of the farthest row (width xB), which gives converging depth lines.
			for (int i = 0; i <= steps; i++) {
				g.drawLine((int) (wa / steps * i - wa / 2) + x0, (int) ha + y0, (int) (xB / steps * i - xB / 2) + x0, (int) yB + y0);
			}
		}

		Image image = FigureImages.OBJECT_3D.getImage(isIgnored());
		if (image != null) {
			g.translate((float) window.getWidth() / 2, (float) window.getHeight() / 2);
			// Scaling by 1/zoom keeps the icon at a fixed screen size when zoomed in; because zoom
			// is clamped at 1, zooming out does not enlarge it.
			g.scale(1. / zoom);
			g.drawImage(image, -image.getBounds().width / 2, -image.getBounds().height / 2);
		}
	}

	@Override
	public void zoomChanged(double zoom) {
		this.zoom = Math.max(1, zoom);
		update();
	}

	@Override
	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x, double y, int extend) {
		// Half-open test against the absolute bounds, widened by extend on every side.
		if (x >= bounds.x - extend && x < bounds.x + bounds.width + extend &&
				y >= bounds.y - extend && y < bounds.y + bounds.height + extend) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isIgnored() {
		return ModelUtilities.isIgnored(window);
	}
}
