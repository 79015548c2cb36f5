/*
 * Stand-in for the simulation engine's model runs (outside this program): the workspace hands it
 * the experiment to run; it keeps which experiment runs, and no model runs.
 */
package com.miremex.engine;

import com.miremex.objectmodel.elements.experiment.OMExperiment;

/** Runs the models' experiments, one at a time. */
public class ModelExecutor {
	private OMExperiment running;

	public synchronized void start(OMExperiment experiment) {
		running = experiment;
	}

	/** Stops the running experiment, if any. */
	public synchronized void stop() {
		running = null;
	}

	public synchronized boolean isRunning() {
		return running != null;
	}

	/** The running experiment, or null. */
	public synchronized OMExperiment getRunningExperiment() {
		return running;
	}
}
