/*
 * Loads a COLLADA document once, in the constructor, into a flat list of triangles. It indexes
 * every element by id and builds a base matrix that converts the file's unit and up axis to meters
 * with z up. It then walks the visual scene's node tree, composing each node's transforms and
 * triangulating its meshes; without a scene it reads every geometry. Diffuse colours are resolved
 * as triangles are added. getImage turns each triangle by the axis order, sorts by depth, shades
 * with a fixed light and fills an image sized by getScaledBounds. Any loading failure leaves no
 * triangles, so isValid is false.
 */
package com.miremex.graphics3d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Renderer of COLLADA (.dae) files: the triangles of the scene's meshes (with the nodes'
 * transforms and the materials' diffuse colours), painted from above with simple shading,
 * farthest first.
 */
class ColladaRenderer implements Renderer {
	/**
	 * Used when a triangle's material has neither a mapping entry nor a diffuse colour.
	 */
	private static final Color DEFAULT_COLOR = new Color(200, 200, 200);
	/**
	 * A fixed light direction, normalized once; only its angle to each face affects the shading.
	 */
	private static final double[] LIGHT = normalize(new double[] { 0.3, -0.5, 0.8 });

	/** A triangle in meters, z up: x1 y1 z1 x2 y2 z2 x3 y3 z3. */
	private record Triangle(double[] p, String material) {
	}

	/**
	 * Filled only by the constructor; every vertex already carries the node and base transforms.
	 */
	private final List<Triangle> triangles = new ArrayList<>();
	/**
	 * Diffuse colours by material id, filled lazily by readMaterial; materials without a colour
	 * are never entered.
	 */
	private final Map<String, Color> materialColors = new HashMap<>();
	/**
	 * Every element that has an id attribute, so that '#id' references resolve without searching
	 * the tree.
	 */
	private final Map<String, Element> byId = new HashMap<>();

	ColladaRenderer(File file) {
		try {
			SAXBuilder builder = new SAXBuilder();
			// These features keep the parser from loading an external DTD or resolving external
			// entities while it reads the file.
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			Document document = builder.build(file);
			Element root = document.getRootElement();
			// Indexing must come first, because scene, geometry, material and source references
			// are all resolved through byId.
			index(root);
			double[] base = baseTransform(root);
			Element scene = findScene(root);
			if (scene != null) {
				for (Element node : children(scene, "node")) { //$NON-NLS-1$
					addNode(node, base);
				}
			} else {
				// Without a visual scene only the base matrix applies, and with no bindings each
				// primitive's material attribute is used directly as the material id.
				for (Element geometry : descendants(root, "geometry")) { //$NON-NLS-1$
					addGeometry(geometry, base, Map.of());
				}
			}
		} catch (Exception e) {
			// Any parse or format error, such as a bad number or an index past the positions,
			// discards what was read so far, so a partly read file is reported as invalid.
			triangles.clear();
		}
	}

	@Override
	public boolean isValid() {
		return !triangles.isEmpty();
	}

	@Override
	public Rectangle getScaledBounds(int axisOrder, double scale) {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (Triangle t : triangles) {
			for (int i = 0; i < 9; i += 3) {
				double[] v = view(t.p, i, axisOrder);
				minX = Math.min(minX, v[0] * scale);
				maxX = Math.max(maxX, v[0] * scale);
				// Image y points down, so the model's y is negated before the extremes are taken.
				minY = Math.min(minY, -v[1] * scale);
				maxY = Math.max(maxY, -v[1] * scale);
			}
		}
		int x = (int) Math.floor(minX);
		int y = (int) Math.floor(minY);
		// Floor and ceil keep every vertex inside the rectangle. Width and height are at least 1,
		// so a flat model (for example, all x equal) still gets an image.
		return new Rectangle(x, y, Math.max(1, (int) Math.ceil(maxX) - x), Math.max(1, (int) Math.ceil(maxY) - y));
	}

	@Override
	public Image getImage(int axisOrder, double scale, String colorMapping) {
		Rectangle bounds = getScaledBounds(axisOrder, scale);
		Map<String, Color> mapped = parseMapping(colorMapping);
		BufferedImage picture = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = picture.createGraphics();
		List<double[][]> views = new ArrayList<>();
		for (Triangle t : triangles) {
			views.add(new double[][] { view(t.p, 0, axisOrder), view(t.p, 3, axisOrder), view(t.p, 6, axisOrder) });
		}
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < views.size(); i++) {
			order.add(i);
		}
		// Painter's order: triangles are sorted ascending by summed view z (three times their mean
		// height), so lower triangles are painted first and higher ones cover them.
		order.sort(Comparator.comparingDouble(i -> views.get(i)[0][2] + views.get(i)[1][2] + views.get(i)[2][2]));
		for (int i : order) {
			double[][] v = views.get(i);
			String material = triangles.get(i).material;
			// A mapping entry for the material takes precedence over its diffuse colour, which
			// takes precedence over DEFAULT_COLOR.
			Color color = mapped.containsKey(material) ? mapped.get(material)
					: materialColors.getOrDefault(material, DEFAULT_COLOR);
			// A face normal from two edges. Its sign depends on the winding order, which is why
			// the absolute value is taken below.
			double[] n = normalize(cross(sub(v[1], v[0]), sub(v[2], v[0])));
			// Brightness runs from 0.45 for a face edge-on to the light up to 1 for a face turned
			// straight toward or away from it. For example, a face lying flat in the view plane
			// gives 0.45 + 0.55 * 0.808 ≈ 0.89.
			double light = 0.45 + 0.55 * Math.abs(n[0] * LIGHT[0] + n[1] * LIGHT[1] + n[2] * LIGHT[2]);
			Color shaded = new Color((int) (color.getRed() * light), (int) (color.getGreen() * light),
					(int) (color.getBlue() * light), color.getAlpha());
			Polygon polygon = new Polygon();
			for (double[] p : v) {
				polygon.addPoint((int) Math.round(p[0] * scale) - bounds.x, (int) Math.round(-p[1] * scale) - bounds.y);
			}
			g.setColor(shaded);
			g.fillPolygon(polygon);
			// The outline also paints the edge pixels that fillPolygon leaves out, so neighbouring
			// triangles show no gaps.
			g.drawPolygon(polygon);
		}
		g.dispose();
		return Graphics2DRenderer.toImage(picture, false);
	}

	/** Point i of the triangle turned by the axis order (each step: x, y, z become y, z, x). */
	private static double[] view(double[] p, int i, int axisOrder) {
		double[] v = { p[i], p[i + 1], p[i + 2] };
		// Each step rotates the components; axisOrder 1 turns (1, 2, 3) into (2, 3, 1), and 3
		// steps bring back the original order.
		for (int k = 0; k < axisOrder; k++) {
			v = new double[] { v[1], v[2], v[0] };
		}
		return v;
	}

	/**
	 * Entries are separated by ';' and each one has the form name=#hex. Splitting at the last '=#'
	 * lets a name contain '='. Long parsing accepts eight hex digits above the int range, and the
	 * cast keeps the top byte as alpha; for example, Body=#80FF0000 gives red at alpha 128.
	 */
	private static Map<String, Color> parseMapping(String mapping) {
		Map<String, Color> result = new HashMap<>();
		if (mapping != null) {
			for (String entry : mapping.split(";")) { //$NON-NLS-1$
				int eq = entry.lastIndexOf("=#"); //$NON-NLS-1$
				// A positive index means the entry has a non-empty name; entries without a name or
				// the marker are skipped.
				if (eq > 0) {
					result.put(entry.substring(0, eq), new Color((int) Long.parseLong(entry.substring(eq + 2), 16), true));
				}
			}
		}
		return result;
	}

	// ------------------------------------------------------------ reading

	private void index(Element e) {
		// Recurses over the whole tree, so ids at any depth are found. A repeated id keeps the
		// element visited last.
		String id = e.getAttributeValue("id"); //$NON-NLS-1$
		if (id != null) {
			byId.put(id, e);
		}
		for (Element c : children(e, null)) {
			index(c);
		}
	}

	/** Meters and z up: the file's unit and up axis. */
	private static double[] baseTransform(Element root) {
		// One meter per unit and Y_UP are assumed when the asset, unit or up_axis element is
		// missing.
		Element asset = child(root, "asset"); //$NON-NLS-1$
		double meter = 1;
		String up = "Y_UP"; //$NON-NLS-1$
		if (asset != null) {
			Element unit = child(asset, "unit"); //$NON-NLS-1$
			if (unit != null && unit.getAttributeValue("meter") != null) { //$NON-NLS-1$
				meter = Double.parseDouble(unit.getAttributeValue("meter")); //$NON-NLS-1$
			}
			Element upAxis = child(asset, "up_axis"); //$NON-NLS-1$
			if (upAxis != null) {
				up = upAxis.getTextTrim();
			}
		}
		// Each matrix scales by meter and maps the file's up axis onto z. For example, Y_UP sends
		// (x, y, z) to (x, -z, y), so a point 2 units up with meter 0.01 ends at z = 0.02.
		double m = meter;
		switch (up) {
		case "Z_UP": //$NON-NLS-1$
			return new double[] { m, 0, 0, 0, 0, m, 0, 0, 0, 0, m, 0, 0, 0, 0, 1 };
		case "X_UP": //$NON-NLS-1$
			return new double[] { 0, m, 0, 0, 0, 0, m, 0, m, 0, 0, 0, 0, 0, 0, 1 };
		default: // Y_UP: x, -z, y
			return new double[] { m, 0, 0, 0, 0, 0, -m, 0, 0, m, 0, 0, 0, 0, 0, 1 };
		}
	}

	private Element findScene(Element root) {
		// The scene instanced under <scene> is preferred, otherwise the first visual_scene in
		// document order. A null result sends the constructor to the geometry fallback.
		Element scene = child(root, "scene"); //$NON-NLS-1$
		Element instance = scene == null ? null : child(scene, "instance_visual_scene"); //$NON-NLS-1$
		if (instance != null) {
			return byUrl(instance.getAttributeValue("url")); //$NON-NLS-1$
		}
		List<Element> scenes = descendants(root, "visual_scene"); //$NON-NLS-1$
		return scenes.isEmpty() ? null : scenes.get(0);
	}

	private void addNode(Element node, double[] parent) {
		double[] m = parent;
		// Transform children are multiplied on the right in document order, so the last one listed
		// acts on the vertices first.
		for (Element t : children(node, null)) {
			double[] v = floats(t.getTextTrim());
			switch (t.getName()) {
			case "matrix": //$NON-NLS-1$
				m = multiply(m, v);
				break;
			case "translate": //$NON-NLS-1$
				m = multiply(m, new double[] { 1, 0, 0, v[0], 0, 1, 0, v[1], 0, 0, 1, v[2], 0, 0, 0, 1 });
				break;
			case "scale": //$NON-NLS-1$
				m = multiply(m, new double[] { v[0], 0, 0, 0, 0, v[1], 0, 0, 0, 0, v[2], 0, 0, 0, 0, 1 });
				break;
			case "rotate": //$NON-NLS-1$
				// The four values are an axis x, y, z followed by an angle in degrees.
				m = multiply(m, rotation(v));
				break;
			default:
				break;
			}
		}
		for (Element instance : children(node, "instance_geometry")) { //$NON-NLS-1$
			Map<String, String> materials = new HashMap<>();
			for (Element im : descendants(instance, "instance_material")) { //$NON-NLS-1$
				// Binds each material symbol used by the primitives to a material id with its
				// leading '#' removed.
				materials.put(im.getAttributeValue("symbol"), stripHash(im.getAttributeValue("target"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Element geometry = byUrl(instance.getAttributeValue("url")); //$NON-NLS-1$
			if (geometry != null) {
				addGeometry(geometry, m, materials);
			}
		}
		for (Element instance : children(node, "instance_node")) { //$NON-NLS-1$
			Element other = byUrl(instance.getAttributeValue("url")); //$NON-NLS-1$
			if (other != null) {
				// Instanced nodes are walked with this node's composed matrix, just like child
				// nodes.
				addNode(other, m);
			}
		}
		for (Element child : children(node, "node")) { //$NON-NLS-1$
			addNode(child, m);
		}
	}

	private void addGeometry(Element geometry, double[] m, Map<String, String> materials) {
		// Only mesh geometry is read; any other kind of geometry adds nothing.
		Element mesh = child(geometry, "mesh"); //$NON-NLS-1$
		if (mesh == null) {
			return;
		}
		for (Element primitive : children(mesh, null)) {
			String kind = primitive.getName();
			// Other primitive kinds, such as lines, are skipped; only these three are
			// triangulated.
			if (!kind.equals("triangles") && !kind.equals("polylist") && !kind.equals("polygons")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				continue;
			}
			int stride = 0;
			int vertexOffset = 0;
			double[] positions = null;
			for (Element input : children(primitive, "input")) { //$NON-NLS-1$
				// Each vertex in <p> takes one index per input offset, so the stride is the
				// largest offset plus one. For example, VERTEX at 0 and NORMAL at 1 give stride 2,
				// with the position index in every other slot; a missing offset counts as 0.
				int offset = Integer.parseInt(input.getAttributeValue("offset", "0")); //$NON-NLS-1$ //$NON-NLS-2$
				stride = Math.max(stride, offset + 1);
				if ("VERTEX".equals(input.getAttributeValue("semantic"))) { //$NON-NLS-1$ //$NON-NLS-2$
					vertexOffset = offset;
					positions = positions(byUrl(input.getAttributeValue("source"))); //$NON-NLS-1$
				}
			}
			if (positions == null) {
				continue;
			}
			String symbol = primitive.getAttributeValue("material"); //$NON-NLS-1$
			// A symbol without a binding is itself used as the material id.
			String material = materials.getOrDefault(symbol, symbol);
			readMaterial(material);
			List<int[]> polygons = new ArrayList<>();
			if (kind.equals("polygons")) { //$NON-NLS-1$
				for (Element p : children(primitive, "p")) { //$NON-NLS-1$
					// Each <p> of a polygons primitive is one polygon that uses all of its
					// vertices (n = -1).
					polygons.add(vertexIndices(ints(p.getTextTrim()), stride, vertexOffset, 0, -1));
				}
			} else {
				Element p = child(primitive, "p"); //$NON-NLS-1$
				int[] all = p == null ? new int[0] : ints(p.getTextTrim());
				Element vcount = child(primitive, "vcount"); //$NON-NLS-1$
				int[] counts = vcount != null ? ints(vcount.getTextTrim()) : null;
				// Without vcount every polygon is a triangle; for example, 18 indices with stride
				// 2 give 3 triangles.
				int count = counts != null ? counts.length : all.length / stride / 3;
				for (int i = 0, start = 0; i < count; i++) {
					int n = counts != null ? counts[i] : 3;
					polygons.add(vertexIndices(all, stride, vertexOffset, start, n));
					// start counts vertices, not indices; vertexIndices multiplies it by the
					// stride.
					start += n;
				}
			}
			for (int[] polygon : polygons) {
				// Fans out from the first vertex: a polygon of n vertices yields n - 2 triangles,
				// so a quad 0 1 2 3 gives 0 1 2 and 0 2 3, and fewer than three vertices give
				// none.
				for (int k = 1; k + 1 < polygon.length; k++) {
					double[] t = new double[9];
					transform(m, positions, polygon[0], t, 0);
					transform(m, positions, polygon[k], t, 3);
					transform(m, positions, polygon[k + 1], t, 6);
					triangles.add(new Triangle(t, material));
				}
			}
		}
	}

	/** The position indices of n vertices from vertex start (n = -1: all). */
	private static int[] vertexIndices(int[] p, int stride, int vertexOffset, int start, int n) {
		// For example, p = [5, 9, 6, 9] with stride 2, vertexOffset 0 and n = -1 gives [5, 6].
		int count = n < 0 ? p.length / stride : n;
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = p[(start + i) * stride + vertexOffset];
		}
		return result;
	}

	/** The positions (x y z ...) of a vertices element or a source. */
	private double[] positions(Element e) {
		if (e == null) {
			return null;
		}
		// A VERTEX input points at a vertices element, whose POSITION input names the source that
		// holds the coordinates. A source is read directly from its float_array.
		if (e.getName().equals("vertices")) { //$NON-NLS-1$
			for (Element input : children(e, "input")) { //$NON-NLS-1$
				if ("POSITION".equals(input.getAttributeValue("semantic"))) { //$NON-NLS-1$ //$NON-NLS-2$
					return positions(byUrl(input.getAttributeValue("source"))); //$NON-NLS-1$
				}
			}
			return null;
		}
		Element array = child(e, "float_array"); //$NON-NLS-1$
		return array == null ? null : floats(array.getTextTrim());
	}

	private void readMaterial(String materialId) {
		// A cached id returns at once. An id that found no colour is looked up again on each call.
		if (materialId == null || materialColors.containsKey(materialId)) {
			return;
		}
		Element material = byId.get(materialId);
		Element instance = material == null ? null : child(material, "instance_effect"); //$NON-NLS-1$
		Element effect = instance == null ? null : byUrl(instance.getAttributeValue("url")); //$NON-NLS-1$
		// Only the first diffuse of the effect counts, and a diffuse without a color child leaves
		// the material at the default.
		List<Element> diffuse = effect == null ? List.of() : descendants(effect, "diffuse"); //$NON-NLS-1$
		Element color = diffuse.isEmpty() ? null : child(diffuse.get(0), "color"); //$NON-NLS-1$
		if (color != null) {
			double[] c = floats(color.getTextTrim());
			// Components are clamped to 0..1 for the float constructor, and alpha is opaque when
			// only three values are given.
			materialColors.put(materialId, new Color((float) clamp(c[0]), (float) clamp(c[1]), (float) clamp(c[2]),
					c.length > 3 ? (float) clamp(c[3]) : 1f));
		}
	}

	// ------------------------------------------------------------ helpers

	private Element byUrl(String url) {
		// Resolves either '#id' or a bare id against the index. Unknown ids give null, and callers
		// skip them.
		return url == null ? null : byId.get(stripHash(url));
	}

	private static String stripHash(String url) {
		return url != null && url.startsWith("#") ? url.substring(1) : url; //$NON-NLS-1$
	}

	private static Element child(Element e, String name) {
		List<Element> list = children(e, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The child elements with that name (any name for null), whatever their namespace. */
	private static List<Element> children(Element e, String name) {
		List<Element> result = new ArrayList<>();
		for (Object o : e.getChildren()) {
			Element c = (Element) o;
			if (name == null || c.getName().equals(name)) {
				result.add(c);
			}
		}
		return result;
	}

	/**
	 * Depth-first in document order, excluding e itself; matches inside other matches are
	 * collected too.
	 */
	private static List<Element> descendants(Element e, String name) {
		List<Element> result = new ArrayList<>();
		for (Element c : children(e, null)) {
			if (c.getName().equals(name)) {
				result.add(c);
			}
			result.addAll(descendants(c, name));
		}
		return result;
	}

	private static double[] floats(String text) {
		// Splitting empty text would yield one empty token, which parseDouble rejects; hence the
		// early return.
		if (text.isEmpty()) {
			return new double[0];
		}
		String[] parts = text.split("\\s+"); //$NON-NLS-1$
		double[] result = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Double.parseDouble(parts[i]);
		}
		return result;
	}

	private static int[] ints(String text) {
		if (text.isEmpty()) {
			return new int[0];
		}
		String[] parts = text.split("\\s+"); //$NON-NLS-1$
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i]);
		}
		return result;
	}

	/** Row-major 4x4 product a * b. */
	private static double[] multiply(double[] a, double[] b) {
		double[] r = new double[16];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					r[i * 4 + j] += a[i * 4 + k] * b[k * 4 + j];
				}
			}
		}
		return r;
	}

	/** Rotation about the axis (x, y, z) by the angle in degrees. */
	private static double[] rotation(double[] v) {
		// The standard axis-angle rotation matrix, written row-major to match multiply. The axis
		// is normalized first, so a scaled axis gives the same rotation.
		double[] a = normalize(new double[] { v[0], v[1], v[2] });
		double t = Math.toRadians(v[3]), c = Math.cos(t), s = Math.sin(t), u = 1 - c;
		double x = a[0], y = a[1], z = a[2];
		return new double[] { c + x * x * u, x * y * u - z * s, x * z * u + y * s, 0, y * x * u + z * s, c + y * y * u,
				y * z * u - x * s, 0, z * x * u - y * s, z * y * u + x * s, c + z * z * u, 0, 0, 0, 0, 1 };
	}

	private static void transform(double[] m, double[] positions, int index, double[] out, int at) {
		// Vertex index i reads coordinates 3i to 3i + 2. Only the top three rows are applied, so
		// there is no perspective divide.
		double x = positions[index * 3], y = positions[index * 3 + 1], z = positions[index * 3 + 2];
		for (int r = 0; r < 3; r++) {
			out[at + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3];
		}
	}

	private static double[] sub(double[] a, double[] b) {
		return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	private static double[] normalize(double[] v) {
		double l = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		// A zero-length vector becomes z up instead of dividing by zero, so a degenerate triangle
		// shades as if it lay flat in the view.
		return l == 0 ? new double[] { 0, 0, 1 } : new double[] { v[0] / l, v[1] / l, v[2] / l };
	}

	private static double clamp(double v) {
		return Math.max(0, Math.min(1, v));
	}
}
