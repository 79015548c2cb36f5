/*
 * Models a CAD drawing element whose file, layer list, colour inversion and background are
 * observable properties. Setting the file asks the renderer registry for a renderer of the
 * absolute path and rebuilds the layer list from that renderer's layer names. Layers are immutable
 * values, so the layer list is replaced as a whole through setLayers and never edited in place by
 * this class. Cloning gives the copy its own layer list.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.dxf.Renderer;
import com.miremex.dxf.RendererRegistry;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A CAD drawing (a DXF file of the model, "File Name") drawn into its box, only its visible
 * "CAD layers", each in its file colour or a colour of its own; "Invert Default Colors" swaps
 * black and white; "Fill Color" paints the background.
 */
public class CADDrawing extends AbstractBoxShape implements OMCADDrawing {

	/** A layer of the drawing's file: shown or not, in the file's colour (null) or an ARGB one. */
	public static class CADLayer implements java.io.Serializable {
		/**
		 * Fixed so that serialized layer lists stay readable while the class keeps this shape.
		 */
		private static final long serialVersionUID = 1L;

		private final String name;
		private final boolean visible;
		/**
		 * Null means the layer keeps its colour from the file; otherwise an ARGB value.
		 */
		private final Integer color;

		public CADLayer(String name, boolean visible, Integer color) {
			this.name = name;
			this.visible = visible;
			this.color = color;
		}

		public String getName() {
			return name;
		}

		public boolean isVisible() {
			return visible;
		}

		public Integer getColor() {
			return color;
		}

		@Override
		public boolean equals(Object o) {
			// Layers are equal only when name, visibility and colour all match; names and colours
			// are compared with Objects.equals, so two null colours count as equal.
			return o instanceof CADLayer l && Objects.equals(name, l.name) && visible == l.visible && Objects.equals(color, l.color);
		}

		@Override
		public int hashCode() {
			return Objects.hash(name, visible, color);
		}
	}

	@PropertyName("File Name")
	private String fileName;

	@PropertyName("CAD layers")
	private ArrayList<CADLayer> layers = new ArrayList<>();

	@PropertyName("Invert Default Colors")
	private boolean invertDefaultColors;

	@PropertyName("Fill Color")
	private Integer fillColor;

	/**
	 * A new drawing starts as a 400 by 300 box.
	 */
	public CADDrawing() {
		setWidth(400);
		setHeight(300);
	}

	public String getFileName() {
		return fileName;
	}

	/** Sets the file; the layers become those of the new file, all visible in their own colour. */
	public void setFileName(String fileName) {
		String old = this.fileName;
		this.fileName = fileName;
		// The file name change is fired before the layer list is rebuilt, so listeners see "File
		// Name" first and "CAD layers" second.
		firePropertyChange("File Name", old, fileName);
		List<CADLayer> fileLayers = new ArrayList<>();
		// With no file name, no renderer is looked up and the layer list ends up empty; the lookup
		// uses the absolute path because the stored name is relative to the model folder.
		Renderer renderer = fileName == null ? null : RendererRegistry.getRendererForFile(getAbsoluteFileName());
		// A missing or invalid renderer also leaves the list empty. Any hidden or recoloured
		// layers from before are always dropped, even if the same file is set again.
		if (renderer != null && renderer.isValid()) {
			for (String name : renderer.getLayerNames()) {
				fileLayers.add(new CADLayer(name, true, null));
			}
		}
		setLayers(fileLayers);
	}

	/** The file made absolute against the model folder. */
	public String getAbsoluteFileName() {
		return FileUtils.makeAbsoluteFileName(fileName, getModel());
	}

	public List<CADLayer> getLayers() {
		// Returns the stored list itself, so changes made through it fire no event; use setLayers
		// to change the layers.
		return layers;
	}

	public void setLayers(List<CADLayer> layers) {
		List<CADLayer> old = this.layers;
		// Copies the given list, so later changes to the caller's list do not reach the drawing,
		// and the event's old and new values are different list objects.
		this.layers = new ArrayList<>(layers);
		firePropertyChange("CAD layers", old, this.layers);
	}

	public boolean isInvertDefaultColors() {
		return invertDefaultColors;
	}

	public void setInvertDefaultColors(boolean invertDefaultColors) {
		boolean old = this.invertDefaultColors;
		this.invertDefaultColors = invertDefaultColors;
		firePropertyChange("Invert Default Colors", old, invertDefaultColors);
	}

	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	@Override
	public CADDrawing clone() {
		CADDrawing copy = (CADDrawing) super.clone();
		// Gives the copy its own list so later layer changes on either drawing stay apart; the
		// immutable CADLayer objects are shared as they are.
		copy.layers = new ArrayList<>(layers);
		return copy;
	}
}
