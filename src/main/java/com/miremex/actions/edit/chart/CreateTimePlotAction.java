/*
 * Builds a time plot in a container for the selected variables and sizes its time window from the
 * model's first experiment. Each scalar variable yields one expression through getExpression. Each
 * array dynamic variable is expanded by getFirstArrayExpressions, which has generate fill a list
 * with several expressions. Every expression comes from makeExpression, which takes the next
 * colour from the shared colorId and gives the series a fresh id.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;

public class CreateTimePlotAction extends
		AbstractArrayCreateChartAction<TimePlot, Variable, PlotExpression> {
	/**
	 * This is an exclusive upper bound for copying the experiment's run length into the time
	 * window.
	 */
	private double maxTimeWindow = 100.0d;

	public CreateTimePlotAction(FigureCanvasViewer viewer,
			Variable[] selectedVariables, String label) {
		super(viewer, selectedVariables, label);
		setImageDescriptor(imageManager
				.findImage("icons/etool16/TimePlot_edit.gif"));
	}

	@Override
	protected TimePlot createChart(AbstractContainerElement container) {
		TimePlot ch = ElementCreator.createElement(TimePlot.class, container);
		// With no experiments, the chart keeps the time window it was created with.
		if (container.getModel().getExperiments().size() != 0) {
			Experiment exp = (Experiment) container.getModel().getExperiments().iterator().next();
			ExperimentModelTimeProperties time = exp.getModelTimeProperties();
			Double windowTime = time.getFinalTime() - time.getInitialTime();

			// Only a run that stops at a fixed time is used. For example, initial 0 and final 50
			// give a window of 50.0, stored as the text "50.0", while a final time of 150 leaves
			// the window unchanged because 150 is not below 100.
			if (time.getStopOption() == StopOptionsEnum.STOP_AT_TIME) {
				if (windowTime < maxTimeWindow) {
					ch.setTimeWindowExpression(windowTime.toString());
				}
			}
		}
		for (Variable var : elements) {
			// Plain variables and non-array dynamic variables are plotted as a single series;
			// everything else goes to the array branch.
			if (var instanceof PlainVariable
					|| (var instanceof DynamicVariable && !((DynamicVariable) var)
							.isArray())) {
				PlotExpression expr = getExpression(var);
				ch.addDatasetExpression(expr);
			} else {
				for (PlotExpression expr : getFirstArrayExpressions(((DynamicVariable) getRealVariable(var)))) {
					ch.addDatasetExpression(expr);
				}
			}
		}
		return ch;
	}

	@Override
	protected PlotExpression getExpression(Variable var) {
		Variable rV = this.getRealVariable(var);
		return makeExpression(rV.getName(), rV.getName());
	}

	@Override
	protected List<PlotExpression> getFirstArrayExpressions(
			DynamicVariable arrayVariable) {
		List<PlotExpression> ch = new ArrayList<PlotExpression>();
		generate(arrayVariable, ch);
		return ch;
	}

	@Override
	protected PlotExpression makeExpression(String varName, String suffix) {
		colorId = ColorTools.getPredefinedColor(colorId);
		PlotExpression g = new PlotExpression(varName, "", // <var expr>
				suffix, "", colorId);
		g.setId(IdGenerator.getId());
		return g;
	}
}
