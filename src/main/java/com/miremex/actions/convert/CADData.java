/*
 * Collects what a CAD-to-markup conversion needs: the drawing, the chosen layer names and whether
 * to keep the drawing. On each call, getLines reads the drawing's file again through the renderer
 * registry and maps the chosen layers' polylines into the drawing's box.
 */
package com.miremex.actions.convert;

import com.miremex.dxf.Renderer;
import com.miremex.dxf.RendererRegistry;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The lines of chosen layers of a CAD drawing, in the editor's coordinates: the drawing's DXF
 * content fitted into the drawing's box as it is drawn (proportions kept, centred, y upwards), and
 * whether the drawing stays after the conversion.
 */
public class CADData {

	private final CADDrawing drawing;
	private final List<String> layerNames = new ArrayList<>();
	private final boolean keepOriginal;

	/**
	 * @param layers the layers to convert: CADDrawing.CADLayer items or their names
	 */
	public CADData(CADDrawing drawing, List<?> layers, Boolean keepOriginal) {
		this.drawing = drawing;
		for (Object layer : layers) {
			// Anything that is not a CADLayer becomes its string form; a null entry becomes
			// "null".
			layerNames.add(layer instanceof CADDrawing.CADLayer l ? l.getName() : String.valueOf(layer));
		}
		// A null flag means the drawing is kept.
		this.keepOriginal = keepOriginal == null || keepOriginal;
	}

	public CADDrawing getDrawing() {
		return drawing;
	}

	public List<String> getLayerNames() {
		return layerNames;
	}

	public boolean isKeepOriginal() {
		return keepOriginal;
	}

	/** The polylines (x, y pairs) of the chosen layers in editor coordinates; none if the file is unreadable. */
	public List<double[]> getLines() {
		List<double[]> result = new ArrayList<>();
		Renderer renderer = RendererRegistry.getRendererForFile(drawing.getAbsoluteFileName());
		if (renderer == null || !renderer.isValid()) {
			return result;
		}
		Rectangle2D extents = renderer.getExtents();
		// The floor stops a zero-size extent, such as that of a single vertical line, from causing
		// a division by zero.
		double w = Math.max(extents.getWidth(), 1e-9), h = Math.max(extents.getHeight(), 1e-9);
		// The smaller ratio makes both sides fit: extents of 200 by 100 in a 100 by 100 box give
		// scale 0.5 and content of 100 by 50.
		double scale = Math.min(drawing.getWidth() / w, drawing.getHeight() / h);
		double x0 = drawing.getX() + (drawing.getWidth() - w * scale) / 2;
		// y0 is the bottom edge of the centred content; in that example y0 = Y + (100 + 50) / 2 =
		// Y + 75.
		double y0 = drawing.getY() + (drawing.getHeight() + h * scale) / 2;
		for (double[] line : renderer.getPolylines(layerNames)) {
			double[] p = new double[line.length];
			for (int i = 0; i < line.length; i += 2) {
				p[i] = x0 + (line[i] - extents.getMinX()) * scale;
				// y is flipped because DXF y grows upwards and editor y grows downwards: in the
				// example, minY lands at Y + 75 and maxY at Y + 25.
				p[i + 1] = y0 - (line[i + 1] - extents.getMinY()) * scale;
			}
			result.add(p);
		}
		return result;
	}
}
