/*
 * Turns the earliest and newest data times into the shown time range and chooses how that axis is
 * labelled. Each time chart owns one instance and feeds it through its setIDEDrivenMode_xjal.
 */
package com.miremex.engine.analysis;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.DoubleFunction;

/**
 * The time axis of the time charts: a window of the given length that follows the newest data
 * (Chart.WINDOW_MOVES_WITH_DATA) or stays at 0, and labels that are dates when the chart is
 * driven by the editor (a base date and milliseconds per time unit) and a date pattern is set.
 */
final class TimeAxis implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double window;
	private final int mode;
	private final String datePattern;
	private Date base;
	private long increment;

	TimeAxis(double window, int mode, String datePattern) {
		this.window = window;
		this.mode = mode;
		this.datePattern = datePattern;
	}

	void setDates(Date base, long increment) {
		this.base = base;
		this.increment = increment;
	}

	/** The shown time range for data from first to last (NaN when there is none). */
	double[] range(double first, double last) {
		if (mode != Chart.WINDOW_MOVES_WITH_DATA || Double.isNaN(first)) {
			return new double[] { 0, window };
		}
		// The window starts at the first time until the data outgrows it, then ends at the last
		// time. With window 10, data from 3 to 8 shows 3 to 13, and data from 3 to 20 shows 10 to
		// 20.
		double to = Math.max(last, first + window);
		return new double[] { to - window, to };
	}

	DoubleFunction<String> labels(double from, double to) {
		if (base == null || datePattern == null) {
			return Chart.numbers(from, to);
		}
		SimpleDateFormat format = new SimpleDateFormat(datePattern);
		// Each label rounds t times increment to whole milliseconds after base; increment 1000 and
		// t 2.5 give base plus 2500 ms.
		return t -> format.format(new Date(base.getTime() + Math.round(t * increment)));
	}
}
