/*
 * A value type for a font: three final fields set once in the constructor, with equality and hash
 * code computed over all three.
 */
package com.miremex.objectmodel.elements.graphical;

import java.util.Objects;

/**
 * An immutable font of a text shape: family name, style bits (1 bold, 2 italic, as AWT) and size
 * in points.
 */
public final class Font implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	public static final int PLAIN = 0;
	public static final int BOLD = 1;
	public static final int ITALIC = 2;

	private final String name;
	private final int style;
	private final int size;

	public Font(String name, int style, int size) {
		this.name = name;
		this.style = style;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getStyle() {
		return style;
	}

	public int getSize() {
		return size;
	}

	@Override
	public boolean equals(Object o) {
		// Two fonts are equal when the name (compared null-safe), the style bits and the size all
		// match, so new Font("Serif", BOLD, 12) equals another built the same way but not one with
		// ITALIC.
		return o instanceof Font f && Objects.equals(name, f.name) && style == f.style && size == f.size;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, style, size);
	}

	@Override
	public String toString() {
		// Style is left out of the text, so fonts that differ only in style both print as, for
		// example, "Serif 12".
		return name + " " + size;
	}
}
