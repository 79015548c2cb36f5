/*
 * Parses an ASCII DXF file once, in the constructor, into AWT shapes tagged with their layer and
 * colour number, along with the layer table's colours. It then serves them three ways: layer names
 * and extents, flattened point lists for chosen layers, and scaled drawing into a Graphics2D.
 * Reading pairs each group-code line with its value line, then walks objects that start at code 0.
 * POLYLINE, VERTEX and SEQEND share state across objects to build one path. Any read or parse
 * failure leaves no entities, which isValid reports.
 */
package com.miremex.dxf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Renderer of an ASCII DXF drawing: the lines, circles, arcs and polylines of its ENTITIES
 * section, each on its layer, fitted (keeping the proportions) into the area it is drawn in.
 */
public class Renderer {
	/**
	 * Colour number 256 in group 62 means the entity uses its layer's colour. It is also assumed
	 * when an entity has no 62 code.
	 */
	private static final int BY_LAYER = 256;

	/** One drawn entity in drawing units. */
	private record Entity(Shape shape, String layer, int color) {
	}

	private final List<Entity> entities = new ArrayList<>();
	/** Layer name to its colour number (from the LAYER table), in file order. */
	private final Map<String, Integer> layers = new LinkedHashMap<>();
	/**
	 * Union of all entity bounds, null until the first entity is added. getPolylines and render do
	 * nothing while it is null.
	 */
	private Rectangle2D extents;

	public Renderer(File file) {
		try {
			// ISO-8859-1 maps every byte to a character, so no byte sequence can make reading fail
			// on decoding.
			read(Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1));
		} catch (IOException | RuntimeException e) {
			// A missing file or a malformed number discards everything parsed so far, so a
			// half-read drawing is never shown.
			entities.clear();
		}
		for (Entity e : entities) {
			Rectangle2D b = e.shape.getBounds2D();
			extents = extents == null ? b : extents.createUnion(b);
			// Layers used by entities but absent from the LAYER table get colour 7, which render
			// draws as black, or white when inverted.
			layers.putIfAbsent(e.layer, 7);
		}
	}

	/** False when the file could not be read or draws nothing. */
	public boolean isValid() {
		return !entities.isEmpty();
	}

	/** The drawing's layer names, in the order of the file. */
	public List<String> getLayerNames() {
		return new ArrayList<>(layers.keySet());
	}

	/** The bounds of everything drawn, in drawing units; null when nothing is drawn. */
	public Rectangle2D getExtents() {
		// A clone is returned so callers cannot change the stored extents.
		return extents == null ? null : (Rectangle2D) extents.clone();
	}

	/**
	 * The lines, polylines, arcs and circles of the layers, in file order, each as x, y pairs in
	 * drawing units; curves are flattened (to a thousandth of the drawing's size), a closed figure
	 * ends on its first point.
	 */
	public List<double[]> getPolylines(List<String> layers) {
		List<double[]> result = new ArrayList<>();
		if (extents == null) {
			return result;
		}
		// The flattening tolerance is a thousandth of the larger side. Zero extents fall back to a
		// tiny positive tolerance.
		double flatness = Math.max(extents.getWidth(), extents.getHeight()) / 1000;
		double[] c = new double[6];
		for (Entity e : entities) {
			if (!layers.contains(e.layer)) {
				continue;
			}
			List<Double> line = new ArrayList<>();
			for (PathIterator it = e.shape.getPathIterator(null, flatness > 0 ? flatness : 1e-9); !it.isDone(); it.next()) {
				int type = it.currentSegment(c);
				if (type == PathIterator.SEG_MOVETO) {
					// Each MOVETO flushes the points gathered so far and starts a new list, so a
					// shape with several subpaths yields several polylines.
					addPolyline(result, line);
					line = new ArrayList<>();
				}
				if (type == PathIterator.SEG_CLOSE) {
					// SEG_CLOSE carries no point, so the first x, y are repeated to end where the
					// figure began. A closed square (0,0) (1,0) (1,1) (0,1) thus ends on (0,0)
					// again.
					if (line.size() >= 2) {
						line.add(line.get(0));
						line.add(line.get(1));
					}
				} else {
					line.add(c[0]);
					line.add(c[1]);
				}
			}
			addPolyline(result, line);
		}
		return result;
	}

	private static void addPolyline(List<double[]> result, List<Double> xy) {
		// Lists under four numbers, that is under two points, are dropped. This includes the empty
		// list flushed at the first MOVETO.
		if (xy.size() >= 4) {
			result.add(xy.stream().mapToDouble(Double::doubleValue).toArray());
		}
	}

	/**
	 * Draws the entities of the visible layers into the area (0, 0, width, height). A layer's
	 * colour (ARGB, the same position in layerColors) overrides the file's colours when it is not
	 * null; the file's default colour (white on black) is drawn black, or white when inverted.
	 */
	public void render(Graphics2D g, int width, int height, List<String> visibleLayers, boolean invertDefaultColors,
			List<Integer> layerColors) {
		if (extents == null) {
			return;
		}
		// A zero width or height, as with a single vertical line, is replaced by a tiny size to
		// avoid dividing by zero. The other axis then decides the scale.
		double w = Math.max(extents.getWidth(), 1e-9), h = Math.max(extents.getHeight(), 1e-9);
		// Using width - 1 and height - 1 keeps a 1-pixel stroke on the far edge inside the area.
		// Extents of 200 by 100 in a 401 by 401 area give a scale of min(2, 4) = 2.
		double scale = Math.min((width - 1) / w, (height - 1) / h);
		AffineTransform t = new AffineTransform();
		// The transforms apply bottom-up: shift the minimum corner to the origin, flip y, then
		// centre. With scale 2, the minimum y lands at (401 + 200) / 2 = 300.5 and the maximum at
		// 100.5, leaving equal margins above and below.
		t.translate((width - w * scale) / 2, (height + h * scale) / 2);
		t.scale(scale, -scale);
		t.translate(-extents.getMinX(), -extents.getMinY());
		g.setStroke(new BasicStroke(1f));
		for (Entity e : entities) {
			// A layer's position in visibleLayers also picks its override in layerColors, so the
			// two lists must stay in step. A missing or null entry keeps the file's colour.
			int i = visibleLayers.indexOf(e.layer);
			if (i < 0) {
				continue;
			}
			Integer layerColor = i < layerColors.size() ? layerColors.get(i) : null;
			// BY_LAYER takes the layer table's colour. A negative colour number is drawn with its
			// absolute value.
			int aci = e.color == BY_LAYER ? layers.getOrDefault(e.layer, 7) : e.color;
			g.setColor(layerColor != null ? new Color(layerColor, true) : aciColor(Math.abs(aci), invertDefaultColors));
			g.draw(t.createTransformedShape(e.shape));
		}
	}

	/**
	 * Maps colour numbers 1 to 6, 8 and 9 to fixed AWT colours. Number 7 and any other number give
	 * black, or white when inverted.
	 */
	private static Color aciColor(int aci, boolean invert) {
		switch (aci) {
		case 1: return Color.RED;
		case 2: return Color.YELLOW;
		case 3: return Color.GREEN;
		case 4: return Color.CYAN;
		case 5: return Color.BLUE;
		case 6: return Color.MAGENTA;
		case 8: return Color.DARK_GRAY;
		case 9: return Color.LIGHT_GRAY;
		default: return invert ? Color.WHITE : Color.BLACK;
		}
	}

	// ------------------------------------------------------------ reading

	private void read(List<String> lines) {
		String section = null;
		List<Integer> codes = new ArrayList<>();
		List<String> values = new ArrayList<>();
		// Lines alternate between a group code and its value. A trailing odd line is ignored, and
		// a non-numeric code line throws, which the constructor turns into an empty drawing.
		for (int i = 0; i + 1 < lines.size(); i += 2) {
			codes.add(Integer.parseInt(lines.get(i).trim()));
			values.add(lines.get(i + 1).trim());
		}
		Path2D polyline = null;
		String polylineLayer = null;
		int polylineColor = BY_LAYER;
		boolean polylineClosed = false;
		// Only code 0 starts an object. The closing i = j - 1 lets the loop's increment land on
		// the next code 0, skipping the group just read.
		for (int i = 0; i < codes.size(); i++) {
			if (codes.get(i) != 0) {
				continue;
			}
			String type = values.get(i);
			// Codes can repeat, as an LWPOLYLINE has one 10 and one 20 per vertex, so each code
			// keeps all its values in file order.
			Map<Integer, List<String>> group = new HashMap<>();
			int j = i + 1;
			for (; j < codes.size() && codes.get(j) != 0; j++) {
				group.computeIfAbsent(codes.get(j), k -> new ArrayList<>()).add(values.get(j));
			}
			if (type.equals("SECTION")) { //$NON-NLS-1$
				// Code 2 names the section. Objects are handled only in TABLES and ENTITIES, so
				// shapes inside BLOCKS are never drawn.
				section = first(group, 2);
			} else if (type.equals("ENDSEC")) { //$NON-NLS-1$
				section = null;
			} else if ("TABLES".equals(section) && type.equals("LAYER") && group.containsKey(2)) { //$NON-NLS-1$ //$NON-NLS-2$
				// The layer colour comes from code 62, or 7 when missing. A later entry with the
				// same name overwrites the earlier one.
				layers.put(first(group, 2), group.containsKey(62) ? Integer.parseInt(first(group, 62)) : 7);
			} else if ("ENTITIES".equals(section)) { //$NON-NLS-1$
				// Entities without a code 8 go to layer 0.
				String layer = group.containsKey(8) ? first(group, 8) : "0"; //$NON-NLS-1$
				int color = group.containsKey(62) ? Integer.parseInt(first(group, 62)) : BY_LAYER;
				switch (type) {
				case "LINE": //$NON-NLS-1$
					add(new Line2D.Double(d(group, 10, 0), d(group, 20, 0), d(group, 11, 0), d(group, 21, 0)), layer, color);
					break;
				case "CIRCLE": { //$NON-NLS-1$
					double r = d(group, 40, 0);
					add(new Ellipse2D.Double(d(group, 10, 0) - r, d(group, 20, 0) - r, 2 * r, 2 * r), layer, color);
					break;
				}
				case "ARC": { //$NON-NLS-1$
					double r = d(group, 40, 0), start = d(group, 50, 0), end = d(group, 51, 0);
					// Angles are degrees counter-clockwise. An end below the start wraps through
					// 360, so a start of 350 and an end of 10 give an extent of 20.
					double extent = end >= start ? end - start : end - start + 360;
					// y is flipped when drawn, so the arc is taken clockwise in AWT's y-down sense
					add(new Arc2D.Double(d(group, 10, 0) - r, d(group, 20, 0) - r, 2 * r, 2 * r, -start, -extent, Arc2D.OPEN),
							layer, color);
					break;
				}
				case "LWPOLYLINE": { //$NON-NLS-1$
					// All vertices sit in one group. X and y values pair by index, unpaired extras
					// are ignored, and bit 1 of code 70 closes the path.
					Path2D path = new Path2D.Double();
					List<String> xs = group.getOrDefault(10, List.of()), ys = group.getOrDefault(20, List.of());
					for (int k = 0; k < Math.min(xs.size(), ys.size()); k++) {
						double x = Double.parseDouble(xs.get(k)), y = Double.parseDouble(ys.get(k));
						if (k == 0) {
							path.moveTo(x, y);
						} else {
							path.lineTo(x, y);
						}
					}
					if ((Integer.parseInt(group.containsKey(70) ? first(group, 70) : "0") & 1) != 0) { //$NON-NLS-1$
						path.closePath();
					}
					add(path, layer, color);
					break;
				}
				case "POLYLINE": //$NON-NLS-1$
					// An old-style POLYLINE only opens a path. Its points arrive in the following
					// VERTEX objects, and SEQEND finishes it, which is why this state lives
					// outside the loop.
					polyline = new Path2D.Double();
					polylineLayer = layer;
					polylineColor = color;
					polylineClosed = (Integer.parseInt(group.containsKey(70) ? first(group, 70) : "0") & 1) != 0; //$NON-NLS-1$
					break;
				case "VERTEX": //$NON-NLS-1$
					if (polyline != null) {
						// The first vertex moves to its point, and each later vertex draws a line
						// from the previous one.
						if (polyline.getCurrentPoint() == null) {
							polyline.moveTo(d(group, 10, 0), d(group, 20, 0));
						} else {
							polyline.lineTo(d(group, 10, 0), d(group, 20, 0));
						}
					}
					break;
				case "SEQEND": //$NON-NLS-1$
					// A polyline without vertices is dropped. The path is reset in every case, so
					// stray VERTEX objects afterwards are ignored.
					if (polyline != null && polyline.getCurrentPoint() != null) {
						if (polylineClosed) {
							polyline.closePath();
						}
						add(polyline, polylineLayer, polylineColor);
					}
					polyline = null;
					break;
				default:
					break;
				}
			}
			i = j - 1;
		}
	}

	private void add(Shape shape, String layer, int color) {
		entities.add(new Entity(shape, layer, color));
	}

	private static String first(Map<Integer, List<String>> group, int code) {
		List<String> list = group.get(code);
		// Gives the first value of a possibly repeated code, or null when the code is absent.
		return list == null ? null : list.get(0);
	}

	private static double d(Map<Integer, List<String>> group, int code, double otherwise) {
		String v = first(group, code);
		// An absent code gives the fallback, which is 0 at every call here. A malformed number
		// throws and fails the whole read.
		return v == null ? otherwise : Double.parseDouble(v);
	}
}
