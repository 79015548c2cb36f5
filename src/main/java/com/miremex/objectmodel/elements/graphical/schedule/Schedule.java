/*
 * Holds a schedule's settings and entries: the value type, the default value, how entries are
 * given and in which time base, the repetition and whether it shows at run time. Every setter
 * stores its value and fires under its @PropertyName key. The entry list never leaves the object
 * directly, because getIntervals, setIntervals and clone all copy it.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule: values over time given by intervals (or exact times), repeated every repeat time,
 * and a default value outside them.
 */
public class Schedule extends AbstractGraphicalElement implements OMSchedule {

	@PropertyName("Value Type")
	private ValueTypeEnum valueType = ValueTypeEnum.double_;

	@PropertyName("Default Value")
	private Double defaultValue = 0.0;

	@PropertyName("Representation Mode")
	private RepresentationModeEnum representationMode = RepresentationModeEnum.intervals;

	@PropertyName("Representation Type")
	private RepresentationTypeEnum representationType = RepresentationTypeEnum.timeUnits;

	@PropertyName("Repeat Time")
	private long repeatTime;

	@PropertyName("Time Units")
	private TimeUnits timeUnitsInterval;

	@PropertyName("Intervals")
	private List<Interval> intervals = new ArrayList<>();

	@PropertyName("Show At Runtime")
	private boolean showAtRuntime;

	public Schedule() {
		// The label is placed at an offset of (0, -10) from the schedule's position.
		setLabel(new Label(this, 0, -10));
	}

	public ValueTypeEnum getValueType() {
		return valueType;
	}

	public void setValueType(ValueTypeEnum valueType) {
		ValueTypeEnum old = this.valueType;
		this.valueType = valueType;
		firePropertyChange("Value Type", old, valueType);
	}

	/** The value outside the intervals. */
	public Double getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Double defaultValue) {
		Double old = this.defaultValue;
		this.defaultValue = defaultValue;
		firePropertyChange("Default Value", old, defaultValue);
	}

	public RepresentationModeEnum getRepresentationMode() {
		return representationMode;
	}

	public void setRepresentationMode(RepresentationModeEnum representationMode) {
		RepresentationModeEnum old = this.representationMode;
		this.representationMode = representationMode;
		firePropertyChange("Representation Mode", old, representationMode);
	}

	public RepresentationTypeEnum getRepresentationType() {
		return representationType;
	}

	public void setRepresentationType(RepresentationTypeEnum representationType) {
		RepresentationTypeEnum old = this.representationType;
		this.representationType = representationType;
		firePropertyChange("Representation Type", old, representationType);
	}

	/** The period after which the intervals repeat (0: no repetition). */
	public long getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(long repeatTime) {
		long old = this.repeatTime;
		this.repeatTime = repeatTime;
		firePropertyChange("Repeat Time", old, repeatTime);
	}

	/** The unit of the interval times. */
	public TimeUnits getTimeUnitsInterval() {
		return timeUnitsInterval;
	}

	public void setTimeUnitsInterval(TimeUnits timeUnitsInterval) {
		TimeUnits old = this.timeUnitsInterval;
		this.timeUnitsInterval = timeUnitsInterval;
		firePropertyChange("Time Units", old, timeUnitsInterval);
	}

	/** The entries (a copy). */
	public List<Interval> getIntervals() {
		// Changes to the returned list do not reach the schedule; setIntervals is the way to
		// change the entries.
		return new ArrayList<>(intervals);
	}

	public void setIntervals(List<Interval> intervals) {
		// The old list is copied before the field is replaced, and the new list is copied from the
		// argument so that later edits by the caller stay out; the event carries a further copy. A
		// null argument throws NullPointerException.
		List<Interval> old = getIntervals();
		this.intervals = new ArrayList<>(intervals);
		firePropertyChange("Intervals", old, getIntervals());
	}

	public boolean isShowAtRuntime() {
		return showAtRuntime;
	}

	public void setShowAtRuntime(boolean showAtRuntime) {
		boolean old = this.showAtRuntime;
		this.showAtRuntime = showAtRuntime;
		firePropertyChange("Show At Runtime", old, showAtRuntime);
	}

	@Override
	public Schedule clone() {
		Schedule copy = (Schedule) super.clone();
		// The entry list is copied so the clone can be edited on its own; the Interval objects are
		// shared, which their final fields allow.
		copy.intervals = new ArrayList<>(intervals);
		return copy;
	}
}
