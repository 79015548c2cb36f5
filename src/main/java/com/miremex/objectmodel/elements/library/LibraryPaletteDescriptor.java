/*
 * Collects a palette page's layout through add calls and hands it back in insertion order:
 * categories with names and items, and, per agent type name, the extra elements shown after its
 * block. The three LinkedHashMaps keep the order of first insertion, so categories and blocks come
 * back in the order they were added.
 */
package com.miremex.objectmodel.elements.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * How a library's palette page is laid out: ordered categories (by id) with their display names
 * and items (element classes, {@link AOCEntry}s or agent type names), and the extra elements shown
 * after a block.
 *
 * @param <T> the kind of the items
 */
public class LibraryPaletteDescriptor<T> implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Maps a category id to its display name; getCategories lists only ids added here.
	 */
	private final Map<String, String> categoryNames = new LinkedHashMap<>();
	private final Map<String, List<T>> items = new LinkedHashMap<>();
	private final Map<String, List<T>> extraElements = new LinkedHashMap<>();

	/** Adds a category (kept in the order added) with its display name. */
	public void addCategory(String id, String name) {
		categoryNames.put(id, name);
		// putIfAbsent keeps the items of a category that is added again; its name is replaced but
		// its place in the order stays.
		items.putIfAbsent(id, new ArrayList<>());
	}

	public void addItem(String category, T item) {
		// An item for a category never passed to addCategory is stored but not listed, because
		// getCategories reads only categoryNames.
		items.computeIfAbsent(category, c -> new ArrayList<>()).add(item);
	}

	/** Elements shown after the block of that agent type name. */
	public void addExtraElement(String blockName, T element) {
		extraElements.computeIfAbsent(blockName, c -> new ArrayList<>()).add(element);
	}

	public Set<String> getCategories() {
		// A read-only live view, so categories added later show through.
		return Collections.unmodifiableSet(categoryNames.keySet());
	}

	public String getCategoryName(String category) {
		return categoryNames.get(category);
	}

	public List<T> getItems(String category) {
		// Returns the stored, changeable list, or an immutable empty list for an unknown category.
		return items.getOrDefault(category, List.of());
	}

	/** The agent type names that have extra elements. */
	public Set<String> getAfterBlocks() {
		return new LinkedHashSet<>(extraElements.keySet());
	}

	public List<T> getExtraElements(String blockName) {
		return extraElements.getOrDefault(blockName, List.of());
	}
}
