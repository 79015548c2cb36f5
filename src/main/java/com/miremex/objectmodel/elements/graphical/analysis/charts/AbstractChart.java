/*
 * A chart whose settings live partly on itself and partly on three owned parts: plot area, legend
 * and labels. Property access by name is routed. A "Removed" event name is first mapped to its
 * "Added" name, which is the item list's property. A name the chart lacks is then looked up on the
 * parts. Events fired by the parts are re-issued with the chart as their source, so the chart's
 * listeners see every change. Subclasses register their event pair in a static block and change
 * lists only through addItem, removeItem and setItems. Clone deep-copies the parts, and copyItems
 * does the same for lists.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ChartArea;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Labels;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Legend;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the charts: a rectangle from x, y with its colors (ARGB, null for none), its plot area,
 * legend and axis labels (parts whose parent is the chart) and its items. Each kind of item list
 * fires "... Added" and "... Removed" with copies of the list before and after; both names are
 * properties of the list, so a recorded change can be replayed.
 */
public abstract class AbstractChart extends AbstractGraphicalElement implements IResizable, IGroupable {

	/**
	 * Default size 240 by 160.
	 */
	@PropertyName("Width")
	private double width = 240;

	@PropertyName("Height")
	private double height = 160;

	/**
	 * Both default colors have alpha FF, so they are opaque. Null means no background or no
	 * border.
	 */
	@PropertyName("Abstract Chart Background Color")
	private Integer backgroundColor = 0xFFFFFFFF;

	@PropertyName("Abstract Chart Border Color")
	private Integer borderColor = 0xFF808080;

	@PropertyName("Show Legend")
	private boolean showLegend = true;

	@PropertyName("Auto Update")
	private boolean autoUpdate = true;
	/**
	 * Initialized with the fields during construction, so each chart starts with its three parts
	 * and is their parent.
	 */
	private ChartArea chartArea = own(new ChartArea());
	private Legend legend = own(new Legend());
	private Labels labels = own(new Labels());

	/** For each "... Removed" event name, the "... Added" name under which its list is a property. */
	private static final Map<String, String> REMOVED_TO_ADDED = new HashMap<>();

	protected AbstractChart() {
	}

	/** Registers the event names of a kind of item list. */
	protected static void itemEvents(String added, String removed) {
		// A second registration under the same removed name replaces the first.
		REMOVED_TO_ADDED.put(removed, added);
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	/** ARGB, or null for none. */
	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Integer backgroundColor) {
		Integer old = this.backgroundColor;
		this.backgroundColor = backgroundColor;
		firePropertyChange("Abstract Chart Background Color", old, backgroundColor);
	}

	/** ARGB, or null for none. */
	public Integer getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Integer borderColor) {
		Integer old = this.borderColor;
		this.borderColor = borderColor;
		firePropertyChange("Abstract Chart Border Color", old, borderColor);
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean showLegend) {
		boolean old = this.showLegend;
		this.showLegend = showLegend;
		firePropertyChange("Show Legend", old, showLegend);
	}

	/** Whether the chart updates its data by itself while the model runs. */
	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		boolean old = this.autoUpdate;
		this.autoUpdate = autoUpdate;
		firePropertyChange("Auto Update", old, autoUpdate);
	}

	public ChartArea getChartArea() {
		return chartArea;
	}

	public Legend getLegend() {
		return legend;
	}

	public Labels getLabels() {
		return labels;
	}

	/** Makes the part a part of this chart. */
	protected <T extends AbstractModelElement> T own(T part) {
		// Returns the same part, so the call can sit in an initializer or an assignment.
		part.setParent(this);
		return part;
	}

	/** Adds the item to list (the item's parent becomes this chart) and fires added. */
	protected <T extends AbstractModelElement> void addItem(List<T> list, T item, String added) {
		// Snapshots are taken before and after the change, so later edits cannot alter the event's
		// values. Example: adding b to [a] fires old [a] and new [a, b].
		List<T> old = new ArrayList<>(list);
		list.add(own(item));
		firePropertyChange(added, old, new ArrayList<>(list));
	}

	/** Removes the item from list and fires removed. */
	protected <T extends AbstractModelElement> void removeItem(List<T> list, T item, String removed) {
		List<T> old = new ArrayList<>(list);
		// List.remove removes the first equal item. If the item is absent, nothing changes and
		// nothing is fired.
		if (list.remove(item)) {
			firePropertyChange(removed, old, new ArrayList<>(list));
		}
	}

	/** Replaces the contents of list (each item's parent becomes this chart) and fires added. */
	protected <T extends AbstractModelElement> void setItems(List<T> list, List<? extends T> items, String added) {
		// Fires under the added name even when items are dropped, because the whole list is the
		// property that replay sets back.
		List<T> old = new ArrayList<>(list);
		list.clear();
		items.forEach(i -> list.add(own(i)));
		firePropertyChange(added, old, new ArrayList<>(list));
	}

	/** Copies of the items, each with copy as its parent. */
	@SuppressWarnings("unchecked")
	protected <T extends AbstractModelElement> List<T> copyItems(List<T> list, AbstractChart copy) {
		List<T> result = new ArrayList<>();
		for (T item : list) {
			// Each item's clone is cast back to its own type. The copies get the new chart as
			// parent, so they are not shared with the source chart.
			T c = (T) item.clone();
			c.setParent(copy);
			result.add(c);
		}
		return result;
	}

	/** The part (area, legend, labels) that has the property when the chart itself has not, else null. */
	private AbstractModelElement partWith(String property) {
		// The chart's own names always win: "Width" is never routed to a part. Otherwise the parts
		// are tried in order (area, legend, labels) and the first one having the name is returned.
		if (!super.getPropertyNames().contains(property)) {
			for (AbstractModelElement part : Arrays.asList(chartArea, legend, labels)) {
				if (part != null && part.getPropertyNames().contains(property)) {
					return part;
				}
			}
		}
		return null;
	}

	@Override
	public Object getPropertyValue(String property) {
		// Example: "Ordinary Chart Data Item Removed" becomes "Ordinary Chart Data Item Added", so
		// the current item list is returned. Unregistered names pass through unchanged.
		String name = REMOVED_TO_ADDED.getOrDefault(property, property);
		AbstractModelElement part = partWith(name);
		return part != null ? part.getPropertyValue(name) : super.getPropertyValue(name);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		// Same routing as the getter, so a value read from a recorded event can be set back under
		// the name that was fired.
		String name = REMOVED_TO_ADDED.getOrDefault(property, property);
		AbstractModelElement part = partWith(name);
		if (part != null) {
			part.setPropertyValue(name, value);
		} else {
			super.setPropertyValue(name, value);
		}
	}

	/**
	 * The changes of the area, legend and labels come from the chart: they are changes of the chart
	 * (an edit of a chart records them, its undo sets them back by name).
	 */
	@Override
	protected void firePropertyChange(PropertyChangeEvent event) {
		Object source = event.getSource();
		// Only events from the three parts are re-issued, keeping their name and values. Events
		// from any other source, such as Bars, pass through unchanged.
		if (source != this && (source == chartArea || source == legend || source == labels)) {
			event = new PropertyChangeEvent(this, event.getPropertyName(), event.getOldValue(), event.getNewValue());
		}
		super.firePropertyChange(event);
	}

	/** A copy with copies of the parts, owned by it. */
	@Override
	public AbstractChart clone() {
		// The parts are replaced with owned clones, so edits to the copy's area, legend or labels
		// never reach this chart.
		AbstractChart copy = (AbstractChart) super.clone();
		copy.chartArea = copy.own((ChartArea) chartArea.clone());
		copy.legend = copy.own((Legend) legend.clone());
		copy.labels = copy.own((Labels) labels.clone());
		return copy;
	}
}
