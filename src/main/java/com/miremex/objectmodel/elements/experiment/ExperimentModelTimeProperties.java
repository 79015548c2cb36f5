/*
 * Holds the start time, stop time and stop rule of an experiment's runs as plain mutable fields
 * with no checks and no events. copy gives an independent duplicate.
 */
package com.miremex.objectmodel.elements.experiment;

/**
 * The model time of an experiment's runs: start time, stop time and when to stop (in model time
 * units).
 */
public class ExperimentModelTimeProperties implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private double initialTime;
	/**
	 * By default a run goes from 0 to 100 and stops at that time.
	 */
	private double finalTime = 100;
	private StopOptionsEnum stopOption = StopOptionsEnum.STOP_AT_TIME;

	public double getInitialTime() {
		return initialTime;
	}

	public void setInitialTime(double initialTime) {
		this.initialTime = initialTime;
	}

	public double getFinalTime() {
		return finalTime;
	}

	public void setFinalTime(double finalTime) {
		// Nothing checks that the stop time is after the start time; any double is kept.
		this.finalTime = finalTime;
	}

	public StopOptionsEnum getStopOption() {
		return stopOption;
	}

	public void setStopOption(StopOptionsEnum stopOption) {
		this.stopOption = stopOption;
	}

	public ExperimentModelTimeProperties copy() {
		// Copies field by field; all three fields are immutable values, so the duplicate shares
		// nothing with this object.
		ExperimentModelTimeProperties c = new ExperimentModelTimeProperties();
		c.initialTime = initialTime;
		c.finalTime = finalTime;
		c.stopOption = stopOption;
		return c;
	}
}
