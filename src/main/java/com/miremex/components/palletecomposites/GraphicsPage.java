/*
 * Keeps a palette page's items grouped by category in a LinkedHashMap, so categories and their
 * items keep the order in which they were first added. getItems flattens them category by
 * category. Fold state is kept apart, in a set of category names that GraphicsCategory and
 * GraphicsCompositeBuilder read and write.
 */
package com.miremex.components.palletecomposites;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A palette page: items in named categories, in the order they were added. A null category or
 * one whose name starts with "_" is shown without a header.
 */
public class GraphicsPage implements IGraphicsPage {
	protected String pageName;
	/** Category name (may be null) to its items. */
	protected final Map<String, List<IGraphicsItem>> categories = new LinkedHashMap<>();
	/**
	 * A HashSet allows a null name, so the unnamed category can be folded too.
	 */
	private final Set<String> collapsedCategories = new HashSet<>();

	@Override
	public String getPageName() {
		return pageName;
	}

	/** Adds the item at the end of the category (made when new); a null item is ignored. */
	public void addItem(IGraphicsItem item, String category) {
		if (item != null) {
			// A null category is a valid key of the LinkedHashMap, so items without a category
			// form their own group.
			categories.computeIfAbsent(category, c -> new ArrayList<>()).add(item);
		}
	}

	/** Adds the item at the end of the page, into its last category. */
	public void addItem(IGraphicsItem item) {
		// Walks the keys to find the last one; on an empty page this stays null and the item
		// starts the null category.
		String last = null;
		for (String category : categories.keySet()) {
			last = category;
		}
		addItem(item, last);
	}

	@Override
	public List<IGraphicsItem> getItems() {
		List<IGraphicsItem> items = new ArrayList<>();
		categories.values().forEach(items::addAll);
		return items;
	}

	public List<String> getCategoryNames() {
		return new ArrayList<>(categories.keySet());
	}

	public List<IGraphicsItem> getItems(String category) {
		// An unknown category gives an immutable empty list; a known one gives the stored list
		// itself.
		return categories.getOrDefault(category, List.of());
	}

	public boolean isCollapsed(String category) {
		return collapsedCategories.contains(category);
	}

	public void setCollapsed(String category, boolean collapsed) {
		if (collapsed) {
			collapsedCategories.add(category);
		} else {
			collapsedCategories.remove(category);
		}
	}
}
