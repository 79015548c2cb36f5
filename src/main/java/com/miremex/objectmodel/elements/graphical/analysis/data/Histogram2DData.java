/*
 * Holds the settings of a two-dimensional histogram: a value expression, an interval count and a
 * pair of range expressions for each axis, and an envelopes string. Every setter stores its value
 * and then fires a change named by the field's PropertyName annotation, so the range setters fire
 * names that end in Code. getEnvelopes is the only method that interprets a stored string, and it
 * parses the envelopes text afresh on each call.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * The distribution of (horizontal, vertical) value pairs over a grid of intervals between the
 * values of range codes, with the envelopes (the shares of the values, such as "0.25, 0.5, 0.75")
 * to draw.
 */
public class Histogram2DData extends AbstractDataElement implements OMHistogram2DData {

	@PropertyName("Value Expression")
	private String valueExpression = "";

	@PropertyName("Horizontal Intervals")
	private int horizontalIntervals = 20;

	@PropertyName("Horizontal Range From Code")
	private String horizontalRangeFromExpression = "0";

	@PropertyName("Horizontal Range To Code")
	private String horizontalRangeToExpression = "1";

	@PropertyName("Vertical Intervals")
	private int verticalIntervals = 20;

	@PropertyName("Vertical Range From Code")
	private String verticalRangeFromExpression = "0";

	@PropertyName("Vertical Range To Code")
	private String verticalRangeToExpression = "1";

	@PropertyName("Envelopes")
	private String envelopesExpression = "0.25, 0.5, 0.75";
	public Histogram2DData() {
	}

	public String getValueExpression() {
		return valueExpression;
	}

	public void setValueExpression(String valueExpression) {
		String old = this.valueExpression;
		this.valueExpression = valueExpression;
		firePropertyChange("Value Expression", old, valueExpression);
	}

	public int getHorizontalIntervals() {
		return horizontalIntervals;
	}

	/**
	 * No range check is made; zero or negative counts are stored as given.
	 */
	public void setHorizontalIntervals(int horizontalIntervals) {
		int old = this.horizontalIntervals;
		this.horizontalIntervals = horizontalIntervals;
		firePropertyChange("Horizontal Intervals", old, horizontalIntervals);
	}

	public String getHorizontalRangeFromExpression() {
		return horizontalRangeFromExpression;
	}

	public void setHorizontalRangeFromExpression(String horizontalRangeFromExpression) {
		String old = this.horizontalRangeFromExpression;
		this.horizontalRangeFromExpression = horizontalRangeFromExpression;
		firePropertyChange("Horizontal Range From Code", old, horizontalRangeFromExpression);
	}

	public String getHorizontalRangeToExpression() {
		return horizontalRangeToExpression;
	}

	public void setHorizontalRangeToExpression(String horizontalRangeToExpression) {
		String old = this.horizontalRangeToExpression;
		this.horizontalRangeToExpression = horizontalRangeToExpression;
		firePropertyChange("Horizontal Range To Code", old, horizontalRangeToExpression);
	}

	public int getVerticalIntervals() {
		return verticalIntervals;
	}

	public void setVerticalIntervals(int verticalIntervals) {
		int old = this.verticalIntervals;
		this.verticalIntervals = verticalIntervals;
		firePropertyChange("Vertical Intervals", old, verticalIntervals);
	}

	public String getVerticalRangeFromExpression() {
		return verticalRangeFromExpression;
	}

	public void setVerticalRangeFromExpression(String verticalRangeFromExpression) {
		String old = this.verticalRangeFromExpression;
		this.verticalRangeFromExpression = verticalRangeFromExpression;
		firePropertyChange("Vertical Range From Code", old, verticalRangeFromExpression);
	}

	public String getVerticalRangeToExpression() {
		return verticalRangeToExpression;
	}

	public void setVerticalRangeToExpression(String verticalRangeToExpression) {
		String old = this.verticalRangeToExpression;
		this.verticalRangeToExpression = verticalRangeToExpression;
		firePropertyChange("Vertical Range To Code", old, verticalRangeToExpression);
	}

	public String getEnvelopesExpression() {
		return envelopesExpression;
	}

	public void setEnvelopesExpression(String envelopesExpression) {
		String old = this.envelopesExpression;
		this.envelopesExpression = envelopesExpression;
		firePropertyChange("Envelopes", old, envelopesExpression);
	}

	/**
	 * The envelopes: the numbers of the envelopes code, separated by commas or blanks (braces
	 * allowed, as in "{0.25, 0.5}"). Throws NumberFormatException when an entry is not a number.
	 */
	public double[] getEnvelopes() {
		// Braces become blanks and the ends are trimmed, so "{0.25, 0.5}" becomes "0.25, 0.5"
		// before it is split.
		String text = envelopesExpression.replace('{', ' ').replace('}', ' ').trim();
		// An empty or all-blank text yields an empty array rather than a failed parse.
		if (text.isEmpty()) {
			return new double[0];
		}
		// A run of commas and whitespace counts as one separator, so "0.25, 0.5  0.75" gives three
		// parts. String.split drops trailing empty parts, so "0.5," gives one part. A leading
		// comma, as in ",0.5", leaves an empty first part, and parseDouble then throws.
		String[] parts = text.split("[,\\s]+");
		double[] result = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Parts are parsed in order, so the array keeps the written order and any duplicates.
			result[i] = Double.parseDouble(parts[i]);
		}
		return result;
	}
}
