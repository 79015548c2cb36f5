/*
 * Checks bar chart model behaviour: changes in a chart's data items, legend and chart area reach
 * the chart's own listeners under property names, a data-item removal can be reversed by setting
 * its old value under the event's name, clones copy items and parts with parents set to the copy,
 * and a 2D histogram's envelope expression is parsed into numbers.
 */
package com.miremex.objectmodel.elements.graphical.analysis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChartsTest {

	/** Changes of a chart's items and parts reach the chart's listeners (its figure) by name. */
	@Test
	void itemsAndPartsTellTheirChart() {
		BarChart chart = new BarChart();
		List<String> heard = new ArrayList<>();
		chart.addPropertyChangeListener(e -> heard.add(e.getPropertyName()));
		// The last argument is the item's colour value; only its change to another value matters
		// here.
		DataItem item = new DataItem("a", "x", 0xFF0000FF);
		chart.addDataItem(item);
		item.setColor(0xFF00FF00);
		chart.getLegend().setPlace(PlaceEnum.EAST);
		chart.getChartArea().setXOffset(12);
		// The add event comes first, then each part's change under its own display name.
		assertEquals(List.of(AbstractOrdinaryChart.ITEM_ADDED, "Item Color", "Legend Place", "Chart Area X Offset"), heard);
		assertSame(chart, item.getParent());
	}

	/** A recorded removal is undone by setting its old value under the event's name. */
	@Test
	void itemListChangesReplayByName() {
		BarChart chart = new BarChart();
		DataItem a = new DataItem("a", "x", 1);
		DataItem b = new DataItem("b", "y", 2);
		chart.addDataItem(a);
		chart.addDataItem(b);
		Object[] old = new Object[1];
		// Keeps the old value of the latest event, which for a removal carries what setting
		// ITEM_REMOVED needs to undo it.
		chart.addPropertyChangeListener(e -> old[0] = e.getOldValue());
		chart.removeDataItem(a);
		assertEquals(List.of(b), chart.getDataItems());
		// Setting ITEM_REMOVED with that old value reinserts a at its former position 0.
		chart.setPropertyValue(AbstractOrdinaryChart.ITEM_REMOVED, old[0]);
		assertEquals(List.of(a, b), chart.getDataItems());

		BarChart copy = (BarChart) chart.clone();
		assertNotSame(a, copy.getDataItems().get(0));
		assertSame(copy, copy.getDataItems().get(0).getParent());
		assertSame(copy, copy.getChartArea().getParent());
		// The legend is copied, not shared.
		assertNotSame(chart.getLegend(), copy.getLegend());
	}

	@Test
	void envelopesAreTheNumbersOfTheirCode() {
		Histogram2DData data = new Histogram2DData();
		// Commas and spaces both separate numbers and the braces are dropped, so this gives three
		// values.
		data.setEnvelopesExpression("{0.1, 0.5 0.9}");
		assertArrayEquals(new double[] { 0.1, 0.5, 0.9 }, data.getEnvelopes());
		data.setEnvelopesExpression("0.1, half");
		// A non-numeric entry fails when the envelopes are read, not when the expression is set.
		assertThrows(NumberFormatException.class, data::getEnvelopes);
	}
}
