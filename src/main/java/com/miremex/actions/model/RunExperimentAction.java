/*
 * Builds the experiment's model synchronously. It then either records the error count in the
 * model's work support, or clears that record and restarts the executor with the experiment.
 */
package com.miremex.actions.model;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.ui.ExecutionSettings;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs an experiment: builds its model and, when the build finds no errors, hands the experiment
 * to the workspace's model executor (the simulation engine is outside this program: the executor
 * is its stand-in in stubs/ and only keeps which experiment runs). A failed build is kept as the
 * model's last launch errors.
 */
public final class RunExperimentAction {

	private RunExperimentAction() {
	}

	/** @return whether the experiment was started */
	public static boolean run(OMExperiment experiment, ExecutionSettings settings, IProgressMonitor monitor) {
		// The experiment must also be an AbstractModelElement for this cast to succeed.
		OMModel model = ((AbstractModelElement) experiment).getModel();
		WorkspaceContext context = MiremexWorkspace.getGlobalContext();
		int errors = BuildJob.build(model, monitor);
		if (errors > 0) {
			// Two errors in model M store "2 error(s) in M"; the executor is not touched in this
			// case.
			context.getModelWorkSupport(model).setLastLaunchErrors(errors + " error(s) in " + model.getName()); //$NON-NLS-1$
			return false;
		}
		// The empty string replaces the errors of an earlier failed launch.
		context.getModelWorkSupport(model).setLastLaunchErrors(""); //$NON-NLS-1$
		// The executor is stopped first, then started with this experiment.
		context.getModelExecutor().stop();
		context.getModelExecutor().start(experiment);
		return true;
	}
}
