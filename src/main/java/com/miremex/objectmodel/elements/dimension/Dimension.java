/*
 * Holds a dimension's kind, its enumeration items and its range text. Items are owned: the setter
 * and clone both set this dimension as the parent of every item they store. Getters return copies
 * of the item list, so the list can change only through setItems.
 */
package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

import java.util.ArrayList;
import java.util.List;

/**
 * A dimension of array variables (system dynamics): an enumeration of items or an integer range
 * (text such as "1..10").
 */
public class Dimension extends AbstractModelElement {
	@PropertyName("Type")
	private DimensionTypeEnum type = DimensionTypeEnum.enumeration;

	@PropertyName("Items")
	private List<DimensionItem> items = new ArrayList<>();

	@PropertyName("Range")
	private String range = "";

	public DimensionTypeEnum getType() {
		return type;
	}

	public void setType(DimensionTypeEnum type) {
		DimensionTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	public List<DimensionItem> getItems() {
		// Returns a copy; adding to it does not add an item or fire an event.
		return new ArrayList<>(items);
	}

	/** Replaces the items; each gets this dimension as parent. */
	public void setItems(List<DimensionItem> items) {
		List<DimensionItem> old = this.items;
		this.items = new ArrayList<>(items);
		// Reparents each item so it points at this dimension; items passed in are moved here, not
		// copied.
		this.items.forEach(i -> i.setParent(this));
		// The new value is another fresh copy, so listeners never receive the internal list
		// itself.
		firePropertyChange("Items", old, getItems());
	}

	public String getRange() {
		return range;
	}

	/**
	 * The text is stored as given; nothing here checks that it has the "1..10" form.
	 */
	public void setRange(String range) {
		String old = this.range;
		this.range = range;
		firePropertyChange("Range", old, range);
	}

	@Override
	public Dimension clone() {
		Dimension copy = (Dimension) super.clone();
		// Replaces the list with clones of the items, each parented to the copy, so the copy and
		// this dimension share no items.
		copy.items = new ArrayList<>();
		for (DimensionItem i : items) {
			DimensionItem c = (DimensionItem) i.clone();
			c.setParent(copy);
			copy.items.add(c);
		}
		return copy;
	}
}
