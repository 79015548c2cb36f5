/*
 * Creates a DataSet that plots a given variable, places it diagonally beside the variable, names
 * it after the variable, adds it to the container as an undoable step and then selects it.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.List;

public class CreateDataSetAction extends AbstractViewerAction {
	private Variable variable;

	public CreateDataSetAction(FigureCanvasViewer viewer, Variable variable) {
		super(viewer);

		this.variable = variable;

		setId("com.miremex.actions.edit.createdataset");
		setText(GraphicalEditorMessages.createDataSet);
		setImageDescriptor(imageManager.findImage("icons/etool16/CreateDataSet_co.gif"));
	}

	@Override
	public void run() {
		AbstractContainerElement container = getViewer().getContainerElement();

		// The first candidate spot is 20 units right of the variable and 20 units lower in y.
		double x = variable.getX() + 20;
		double y = variable.getY() - 20;

		// Each DataSet found exactly at the candidate moves it one more step; a variable at (100,
		// 100) gives (120, 80), and a data set there moves it to (140, 60). The scan is a single
		// pass in list order.
		for (AbstractDataElement dataElement : (List<AbstractDataElement>) (List) container.getAnalysisDataElements()) {
			if (dataElement instanceof DataSet) {
				if (dataElement.getX() == x && dataElement.getY() == y) {
					x += 20;
					y -= 20;
				}
			}
		}

		DataSet dataSet = (DataSet) ElementCreator.create(DataSet.class, container);

		dataSet.setX(x);
		dataSet.setY(y);

		// For an array DynamicVariable, a variable v yields the base name vDS_0 and the axis
		// expression v.getData()[0]; otherwise they are vDS and v. getFreeElementName gets the
		// base name.
		boolean isArray = variable instanceof DynamicVariable && ((DynamicVariable) variable).isArray();

		dataSet.setName(container.getFreeElementName(variable.getName() + "DS" + (isArray ? "_0" : "")));
		dataSet.setVerticalAxisExpression(variable.getName() + (isArray ? ".getData()[0]" : ""));
		dataSet.setAutoUpdate(true);

		new CreateCommand(container, dataSet, null).executeInStack();

		getViewer().setSelectionToElement(dataSet, true);
	}

}
