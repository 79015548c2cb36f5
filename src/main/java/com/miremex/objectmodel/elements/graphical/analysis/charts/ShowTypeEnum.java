/*
 * Two display modes for Histogram2D, which starts with SHOW_ALL.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * What a 2D histogram shows: all its data or their envelopes.
 */
public enum ShowTypeEnum {
	SHOW_ALL, SHOW_ENVELOPES
}
