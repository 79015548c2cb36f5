/*
 * Toggles control-point mode on a shape as one undoable step; for a Curve it also rewrites the
 * point list between the plain form and the control-point form, so the geometry matches the new
 * mode.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class ControlPointsAction extends AbstractViewerAction {
	private IControlPoints element;

	public ControlPointsAction(FigureCanvasViewer viewer, IControlPoints element) {
		super(viewer);

		this.element = element;

		setText(GraphicalEditorMessages.controlPoints);
		setChecked(element.isControlPoints());
	}

	/**
	 * Reads the model on each call instead of the value set in the constructor, so the check mark
	 * follows later changes to the element, including undo and redo.
	 */
	@Override
	public boolean isChecked() {
		return element.isControlPoints();
	}

	@Override
	public void run() {
		CompoundCommand command = new CompoundCommand<>(getViewer().getContainerElement(), -1);

		if (element instanceof Curve) {
			Curve curve = (Curve) element;
			PointList controlPointResult;

			PointList pointList = curve.getPointList();
			
			Point tempPoint = new Point();

			// Leaving control-point mode keeps the points at indices 0, 3, 6 and so on; for
			// example, seven points yield indices 0, 3 and 6, so three points remain.
			if (curve.isControlPoints()) {
				controlPointResult = new PointList(pointList.size() / 3);

				for (int i = 0; i < pointList.size(); i++) {
					if (i % 3 == 0) {
						pointList.getPoint(tempPoint, i);
						controlPointResult.addPoint(tempPoint);
					}
				}
			} else {
				controlPointResult = ModelUtilities.toControlPointList(pointList, curve.isClosed());
			}

			// The point list change is added before the flag toggle, so inside the compound
			// command the geometry is replaced first.
			command.addCommand(new PropertyCommand(getViewer().getContainerElement(), curve, "pointlist changed", controlPointResult));
		}

		command.addCommand(new PropertyCommand(getViewer().getContainerElement(), (AbstractModelElement) element, "Conrol Points", !element.isControlPoints()));

		command.executeInStack(GraphicalEditorMessages.changeControlPoints);
	}
}
