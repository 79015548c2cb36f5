/*
 * Handles the files a model uses. It copies them, makes names relative or absolute against a
 * folder, finds free image names, reads image sizes, and reads COLLADA XML to list referenced
 * files or material ids. Both XML readers go through readXML and recursive walks of every element.
 * getColorMappingString turns a colour table into the renderer's text.
 */
package com.miremex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Object3DColorMapping;
import com.miremex.objectmodel.elements.references.ResourceReference;

/**
 * Files of models: copying, relative names, images and 3D object files.
 */
public class FileUtils {
	/** Image files the program reads, as file dialog filters. */
	public static final String[] IMAGE_EXTENSIONS = { "*.png", "*.jpg", "*.jpeg", "*.gif", "*.bmp" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/** The path of the file relative to the folder (with ".." where it lies outside). */
	public static String getRelativePath(File folder, File file) {
		// Both paths are made absolute and normalized first, so "." and ".." segments do not
		// affect the result; for example, folder /a/b and file /a/c/d.png give ../c/d.png.
		return folder.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toString();
	}

	/** Copies source to target (target first), making the target's folders. */
	public static void copyFile(File target, File source) throws IOException {
		// Comparing absolute paths catches only identical spellings of the same file.
		if (target.getAbsoluteFile().equals(source.getAbsoluteFile())) {
			return;
		}
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			// Creates missing parent folders; folders that already exist are not an error.
			Files.createDirectories(parent.toPath());
		}
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies a resource file of a model from source to target (target first); nothing happens
	 * when both are the same file; a failure is logged.
	 */
	public static void copyResourceFile(File target, File source) {
		try {
			// isSameFile also matches different spellings or links of one file, but it would throw
			// for a missing target, hence the exists check first.
			if (target.exists() && Files.isSameFile(target.toPath(), source.toPath())) {
				return;
			}
			copyFile(target, source);
		} catch (IOException e) {
			ErrorHandlingUtils.log(e, "Cannot copy " + source + " to " + target); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** The file name made absolute against the model's folder (an absolute name stays). */
	public static String makeAbsoluteFileName(String fileName, Model model) {
		// Null, empty and absolute names, and a missing model, are returned as given.
		if (fileName == null || fileName.isEmpty() || new File(fileName).isAbsolute() || model == null) {
			return fileName;
		}
		return new File(model.getModelFolder(), fileName).getAbsolutePath();
	}

	/** A free file name NAME.png (or NAME1.png, NAME2.png, ...) in the folder. */
	public static String getFileName(String folder, String name) {
		String fileName = name + ".png"; //$NON-NLS-1$
		// Counts up until no file exists; for example, with chart.png and chart1.png present it
		// returns chart2.png, a bare name without the folder.
		for (int i = 1; new File(folder, fileName).exists(); i++) {
			fileName = name + i + ".png"; //$NON-NLS-1$
		}
		return fileName;
	}

	/** The size of the image in the file, or null when it cannot be read. */
	public static Point getOriginalImageBounds(String path) {
		try {
			ImageData data = new ImageData(path);
			return new Point(data.width, data.height);
		} catch (SWTException e) {
			// Only SWT's read failures give null; other exceptions reach the caller.
			return null;
		}
	}

	/** The files (images) a COLLADA file refers to, as written in it; none for other files. */
	public static Collection<?> getResourcesFor3DFile(String path) throws IOException, JDOMException {
		Set<String> result = new LinkedHashSet<>();
		// The extension is checked case-insensitively, so .DAE files are read too.
		if (path.toLowerCase().endsWith(".dae")) { //$NON-NLS-1$
			// The set keeps each referenced path once, in document order.
			collect(readXML(new File(path)).getRootElement(), "init_from", result); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * The colour table of a 3D object's file: one entry (the file's own colour) per material; empty
	 * when the file cannot be read.
	 */
	public static Optional<List<Object3DColorMapping>> readObject3DColorMappings(ResourceReference ref) {
		try {
			Set<String> materials = new LinkedHashSet<>();
			Element root = readXML(new File(ref.getResource().getAbsolutePath())).getRootElement();
			// Material ids are deduplicated in document order, so the table has one row per
			// distinct id.
			collectMaterials(root, materials);
			List<Object3DColorMapping> table = new ArrayList<>();
			for (String material : materials) {
				// A null colour means the material keeps the colour from the file.
				table.add(new Object3DColorMapping(material, null));
			}
			return Optional.of(table);
		} catch (IOException | JDOMException | RuntimeException e) {
			// An empty Optional means the file could not be read, unlike an empty list, which
			// means it has no materials.
			return Optional.empty();
		}
	}

	/**
	 * The colour table as the 3D renderer takes it: "material=#AARRGGBB" for each recoloured
	 * material, separated by ";".
	 */
	public static String getColorMappingString(List<Object3DColorMapping> colorTable) {
		StringBuilder sb = new StringBuilder();
		if (colorTable != null) {
			for (Object3DColorMapping m : colorTable) {
				// Rows without a colour are left out; the separator goes only between written
				// entries.
				if (m.getColor() != null) {
					// %08X writes the int as eight uppercase hex digits, a negative ARGB value
					// included; material body with colour 0xFFFF0000 gives body=#FFFF0000.
					sb.append(sb.length() == 0 ? "" : ";").append(m.getMaterial()) //$NON-NLS-1$ //$NON-NLS-2$
							.append(String.format("=#%08X", m.getColor())); //$NON-NLS-1$
				}
			}
		}
		return sb.toString();
	}

	private static Document readXML(File file) throws IOException, JDOMException {
		SAXBuilder builder = new SAXBuilder();
		// These features stop the parser from fetching external DTDs and from expanding external
		// entities, so the parse reads only the given file.
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		return builder.build(file);
	}

	/**
	 * Depth-first walk that checks each child before its own subtree, at every depth below e.
	 */
	private static void collect(Element e, String name, Collection<String> out) {
		for (Object o : e.getChildren()) {
			Element c = (Element) o;
			if (c.getName().equals(name)) {
				out.add(c.getTextTrim());
			}
			collect(c, name, out);
		}
	}

	private static void collectMaterials(Element e, Collection<String> out) {
		for (Object o : e.getChildren()) {
			Element c = (Element) o;
			// Material elements without an id attribute are skipped.
			if (c.getName().equals("material") && c.getAttributeValue("id") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				out.add(c.getAttributeValue("id")); //$NON-NLS-1$
			}
			collectMaterials(c, out);
		}
	}
}
