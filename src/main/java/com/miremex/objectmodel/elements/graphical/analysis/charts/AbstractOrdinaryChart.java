/*
 * Keeps the chart's data items in a private list that is handed out only as copies. Every change
 * goes through AbstractChart's item helpers, so each item's parent becomes the chart and events
 * carry snapshots from before and after. The static block registers the event pair when the class
 * is initialized, which happens before any instance can route a "Removed" name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart of single values: one data item per bar, stack part or pie slice.
 */
public abstract class AbstractOrdinaryChart extends AbstractChart {

	public static final String ITEM_ADDED = "Ordinary Chart Data Item Added";
	public static final String ITEM_REMOVED = "Ordinary Chart Data Item Removed";

	static {
		itemEvents(ITEM_ADDED, ITEM_REMOVED);
	}

	/**
	 * The list's property name is the Added event name, so the new value of an Added or Removed
	 * event can be set back through it.
	 */
	@PropertyName(ITEM_ADDED)
	private List<DataItem> dataItems = new ArrayList<>();

	protected AbstractOrdinaryChart() {
	}

	/** The items (a copy). */
	public List<DataItem> getDataItems() {
		// A copy: editing it neither changes the chart nor fires events.
		return new ArrayList<>(dataItems);
	}

	public void setDataItems(List<DataItem> items) {
		// Every item's parent becomes this chart, and one Added event carries the whole new list.
		setItems(dataItems, items, ITEM_ADDED);
	}

	public void addDataItem(DataItem item) {
		addItem(dataItems, item, ITEM_ADDED);
	}

	public void removeDataItem(DataItem item) {
		removeItem(dataItems, item, ITEM_REMOVED);
	}

	@Override
	public AbstractOrdinaryChart clone() {
		AbstractOrdinaryChart copy = (AbstractOrdinaryChart) super.clone();
		// The copied chart gets clones of the items, each with the copy as its parent.
		copy.dataItems = copyItems(dataItems, copy);
		return copy;
	}
}
