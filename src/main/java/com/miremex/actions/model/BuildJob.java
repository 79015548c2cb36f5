/*
 * Checks a model either as a background Job or synchronously through the static build, which
 * RunExperimentAction and OpenModelAction call directly. build copies the model's elements, asks
 * SDIndication for each one's indicators, stores them when they differ, and counts those of type
 * ERROR. The job maps that count to an OK or warning status.
 */
package com.miremex.actions.model;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.objectmodel.support.indication.SDIndication;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Builds a model: checks every element of it and sets the errors found as the element's
 * indicators (replacing those of the last build), so Model.getIndicators(true) lists them. The
 * model's code is not compiled here (the engine that would run it is not part of the program);
 * the checks are the ones the object model computes (system dynamics formulas against links).
 */
public class BuildJob extends Job {

	private final Model model;

	public BuildJob(Model model) {
		super("Build " + model.getName()); //$NON-NLS-1$
		this.model = model;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		int errors = build(model, monitor);
		// Three errors in model M give the warning "3 error(s) in M"; none gives OK.
		return errors == 0 ? Status.OK_STATUS : Status.warning(errors + " error(s) in " + model.getName()); //$NON-NLS-1$
	}

	/**
	 * Checks the model's elements.
	 *
	 * @return the number of errors found
	 */
	public static int build(OMModel omModel, IProgressMonitor monitor) {
		// The parameter is the OMModel interface, but the cast means only a Model is accepted.
		Model model = (Model) omModel;
		// Copied into a list so its size can be the monitor's total work.
		List<AbstractModelElement> elements = new ArrayList<>(ObjModelUtils.collectElements(model));
		monitor.beginTask("Build " + model.getName(), elements.size()); //$NON-NLS-1$
		int errors = 0;
		try {
			for (AbstractModelElement e : elements) {
				if (monitor.isCanceled()) {
					// On cancel, the remaining elements keep their old indicators and the count
					// covers only the checked ones.
					break;
				}
				List<Indicator> found = SDIndication.getErrors(e);
				// Indicators are replaced only when they differ, so unchanged elements are left
				// untouched.
				if (!found.equals(e.getIndicators())) {
					e.setIndicators(found);
				}
				// Indicators of other types are stored but not counted.
				errors += (int) found.stream().filter(i -> i.getType() == IndicatorTypeEnum.ERROR).count();
				monitor.worked(1);
			}
		} finally {
			// In finally, so the monitor is finished even if a check throws.
			monitor.done();
		}
		return errors;
	}
}
