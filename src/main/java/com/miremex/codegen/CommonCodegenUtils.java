/*
 * Extracts the visible layers of a CAD drawing for generated code. Both public methods filter
 * through visibleLayers, so the name array and the colour array have the same length and element i
 * of each describes the same layer.
 */
package com.miremex.codegen;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;

/**
 * Values of model elements as the generated model code (and its preview) passes them on.
 */
public class CommonCodegenUtils {
	/** The names of the drawing's visible CAD layers, in the drawing's order. */
	public static String[] getVisibleCADLayers(CADDrawing drawing) {
		List<String> names = new ArrayList<>();
		for (CADDrawing.CADLayer layer : visibleLayers(drawing)) {
			names.add(layer.getName());
		}
		return names.toArray(new String[0]);
	}

	/** The colours (ARGB, null for the file's own) of the visible CAD layers, same order. */
	public static Integer[] getCADLayerColors(CADDrawing drawing) {
		List<Integer> colors = new ArrayList<>();
		for (CADDrawing.CADLayer layer : visibleLayers(drawing)) {
			colors.add(layer.getColor());
		}
		return colors.toArray(new Integer[0]);
	}

	private static List<CADDrawing.CADLayer> visibleLayers(CADDrawing drawing) {
		List<CADDrawing.CADLayer> result = new ArrayList<>();
		// The order of getLayers is kept, and that keeps the two arrays aligned.
		for (Object o : drawing.getLayers()) {
			CADDrawing.CADLayer layer = (CADDrawing.CADLayer) o;
			if (layer.isVisible()) {
				result.add(layer);
			}
		}
		return result;
	}
}
