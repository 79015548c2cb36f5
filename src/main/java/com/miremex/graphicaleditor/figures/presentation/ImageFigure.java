/*
 * Draws a model image shape from decoded pixel data, or a black crossed rectangle when no picture
 * can be drawn. update recomputes the rotated bounds. When the first file name or the ignored
 * state changes, it also reloads the pixel data, either from a library jar entry or from a file
 * resolved against the model. paintFigure builds a device image from that data on demand, reduced
 * by a power-of-two shift, and times each repaint. Slow frames raise the shift, so the next paint
 * rebuilds a smaller image. update and paintFigure share the pixel data, the cached image and the
 * shift fields, and disposing the cached image is how either one forces a rebuild.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Set;
import java.util.jar.JarFile;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class ImageFigure extends AbstractShapeFigure implements ZoomListener {

	/**
	 * First file name of the model image that the current pixel data belongs to; null means
	 * nothing is loaded.
	 */
	protected String graphicalImageName;
	private ImageData imageData;
	private Image cachedImage;

	/**
	 * delta of resampling in powers of 2
	 */
	private int scaleShift = 0;
	/**
	 * Shift the cached image was actually built with; when paintFigure finds it differs from
	 * scaleShift, the cache is discarded and rebuilt. A scaleShift of -1 means every shift up to
	 * MAX_SCALE_SHIFT failed, and only the placeholder is drawn.
	 */
	private int renderedScaleShift = scaleShift;
	private boolean pendingReload = false;
	/**
	 * Milliseconds: one repaint over FRAME_TIME_LIMIT, or a five-frame average over
	 * AVG_FRAME_TIME_LIMIT, raises the shift by one, up to MAX_SCALE_SHIFT, which is a 1/16
	 * reduction per side.
	 */
	private static final int AVG_FRAME_TIME_LIMIT = 300;
	private static final int FRAME_TIME_LIMIT = 400;
	private static final int MAX_SCALE_SHIFT = 4;
	/**
	 * Durations of the latest repaints, newest first; cleared whenever the cache is rebuilt, so
	 * the average restarts at the new size.
	 */
	private final long[] frameTimes = new long[5];

	/**
	 * by default zoom = 1
	 */
	private double zoom = 1;

	public ImageFigure(com.miremex.objectmodel.elements.graphical.shapes.Image image) {
		super(image);
		this.image = image;
	}

	protected com.miremex.objectmodel.elements.graphical.shapes.Image image;


	/**
	 * Ignored state seen at the last reload; a change makes update reload, so the cache switches
	 * between the plain and the ignored picture.
	 */
	private boolean lastIgnored = false;

	@Override
	public void paintFigure(Graphics g) {
		g.translate((float)image.getX(), (float)image.getY());
		g.rotate(this.image.getRotation());
		g.setAntialias(SWT.ON);
		g.setLineWidth(1);

		boolean success = false;

		// A shift raised by the timing check below takes effect here, on the following paint.
		if (scaleShift != renderedScaleShift)
			Utilities.dispose(cachedImage);

		if (imageData != null && scaleShift != -1) {
			if (cachedImage == null || cachedImage.isDisposed()) {
				// Retries at ever smaller sizes: each failure logs, frees the partial image and
				// halves the size again, ending with -1 after MAX_SCALE_SHIFT. For example, a
				// 1000x800 picture at shift 2 is built as 250x200, and max(...,1) keeps a side
				// from reaching 0.
				do {
					try {
						ImageData d = imageData;
						success = false;

						if (scaleShift > 0)
							d = imageData.scaledTo(Math.max(imageData.width >> scaleShift, 1), Math.max(imageData.height >> scaleShift, 1));
						cachedImage = new Image(Display.getCurrent(), d);
						// The ignored variant replaces the plain image, which is disposed at once.
						if (isIgnored()) {
							Image ig = Utilities.createIgnoredImage(cachedImage);
							cachedImage.dispose();
							cachedImage = ig;
						}
						drawScaledImage(g, d.width, d.height);
						renderedScaleShift = scaleShift;
						for (int i = 0; i < frameTimes.length; i++) {
							frameTimes[i] = 0;
						}
						success = true;
					} catch (Throwable t) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
						Utilities.dispose(cachedImage);

						if (scaleShift < MAX_SCALE_SHIFT) {
							scaleShift++;
						} else {
							scaleShift = -1;
						}
					}
				} while (!success && scaleShift != -1);
			} else {
				try {
					success = false;
					long grossTime = 0;
					// Moves the history one slot older, dropping the oldest, and sums the four
					// durations that remain.
					for (int i = frameTimes.length - 1; i > 0; i--) {
						frameTimes[i] = frameTimes[i - 1];
						grossTime += frameTimes[i];
					}

					long startedAt = System.currentTimeMillis();

					drawScaledImage(g, Math.max(imageData.width >> renderedScaleShift, 1), Math.max(imageData.height >> renderedScaleShift, 1));
					success = true;
					            
					frameTimes[0] = System.currentTimeMillis() - startedAt;

					double lastTime = frameTimes[0];
					// Averages over all five slots, zeros included; e.g. a 500 ms frame with an
					// empty history averages 100 ms but still exceeds FRAME_TIME_LIMIT on its own.
					double avgFrameRate = (lastTime + grossTime) / frameTimes.length;

					if (scaleShift < MAX_SCALE_SHIFT && (lastTime > FRAME_TIME_LIMIT || avgFrameRate > AVG_FRAME_TIME_LIMIT)) {
						scaleShift++;
					}

				} catch (Throwable t) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
					Utilities.dispose(cachedImage);
				}
			}
		}
		// Falls through to the placeholder when there is no data, the shift is -1 or drawing
		// threw.
		if (success) {
			return;
		}


		// The placeholder is the shape's outline with both diagonals, drawn in the translated and
		// rotated frame set up above.
		g.setForegroundColor(ColorConstants.black);
		Path path = new Path(Display.getCurrent());
		path.addRectangle(0, 0, (float)image.getWidth(), (float)image.getHeight());
		path.moveTo(0, 0);
		path.lineTo((float)image.getWidth(), (float)image.getHeight());
		path.moveTo((float)image.getWidth(), 0);
		path.lineTo(0, (float)image.getHeight());
		g.drawPath(path);
		path.dispose();

	}

	/**
	 * Stretches the w by h source region of the cached image over the model width and height, so a
	 * reduced image still fills the shape. When the size has a fraction beyond 0.001, the graphics
	 * are scaled by size over its integer value, so the integer target lands on the exact size.
	 */
	private void drawScaledImage(Graphics g, int w, int h) {
		int imageWidth = Utilities.doubleToInteger(image.getWidth());
		int imageHeight = Utilities.doubleToInteger(image.getHeight());
		if (Math.abs(imageWidth - image.getWidth()) > 0.001 || Math.abs(imageHeight - image.getHeight()) > 0.001) {
			g.scale((float)image.getWidth() / imageWidth, (float)image.getHeight() / imageHeight);
		}
		g.drawImage(cachedImage, 0, 0, w, h, 0, 0, imageWidth, imageHeight);
	}

	@Override
	public void update() {
		double x1 = image.getX();
		double x2 = image.getX() + image.getWidth();
		double y1 = image.getY();
		double y2 = image.getY() + image.getHeight();

		double[] pts = new double[] { x1, y1, x2, y1, x2, y2, x1, y2 };

		Utilities.rotatePoints(pts, image.getRotation(), image.getX(), image.getY());
		Utilities.convertToAbsolute(pts, image.getGroup());

		Utilities.findBoundsOfPoints(bounds, pts);

		Collection<String> imageFileNames = image.getImageFileNames();

		if (imageFileNames == null || imageFileNames.isEmpty()) {
			Utilities.dispose(cachedImage);
			graphicalImageName = null;
			cachedImage = null;
			imageData = null;
			return;
		}

		// Only the first file name is used.
		String n = imageFileNames.iterator().next();

		// Reloads only when the name or the ignored state changes, and resets both shifts to full
		// resolution.
		if (graphicalImageName == null || !graphicalImageName.equals(n) || isIgnored() != lastIgnored) {
			lastIgnored = isIgnored();
			graphicalImageName = n;
			renderedScaleShift = scaleShift = 0;
			if (image.getLibrary() != null) {
				Library library = image.getLibrary();
				String libPath = library.getLibraryFileName();
				InputStream is = null;
				JarFile jarFile = null;
				Utilities.dispose(cachedImage);
				try {
					jarFile = new JarFile(libPath);
					is = jarFile.getInputStream(jarFile.getEntry(library.getJavaPackageName().replace('.', '/') + "/" + graphicalImageName));
					imageData = new ImageData(is);
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (is != null)
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (jarFile != null)
						try {
							jarFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			} else {
				String absolutePath = FileUtils.makeAbsoluteFileName(graphicalImageName, image.getModel());
				File file = new File(absolutePath);
				// A missing file leaves the loaded data and the cache untouched.
				if (file.exists() == true) {
					Utilities.dispose(cachedImage);
					try {
						imageData = new ImageData(absolutePath);
					} catch (SWTException ex) {
						ex.printStackTrace();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
	}

	private static final Set<String> RELEVANT_PROPERTIES_IMG = Utilities.createHashSet("x", "y", "Rotation", "Width", "Height", "Image Index Code", "Original Size", "Images");

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES_IMG;
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x, double y, int threshold) {
		double [] pts = new double[] {x, y};
		Utilities.convertToRelative(pts, image.getGroup());
		Utilities.rotatePoints(pts, -image.getRotation(), image.getX(), image.getY());
		Utilities.translatePoints(pts, -image.getX(), -image.getY());
		if (pts[0] < -threshold || pts[0] >= image.getWidth() + threshold || pts[1] < -threshold || pts[1] >= image.getHeight() + threshold)
			return false;
		else 
			return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		Utilities.dispose(cachedImage);
		imageData = null;
	}

	@Override
	public void zoomChanged(double newZoom) {
		zoom = newZoom;
	}


	public ImageData getImageData() {
		return imageData;
	}
}
