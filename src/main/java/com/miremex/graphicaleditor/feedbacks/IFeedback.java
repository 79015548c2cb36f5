/*
 * Figure contract for editing feedback, with shared line width and colours plus setters for the
 * operation hint and wrong flag that implementations use to choose how to draw.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;

public interface IFeedback extends IFigure
{
	int FEEDBACK_LINE_WIDTH = 1;
	Color FEEDBACK_COLOR = ColorConstants.blue;
	Color FEEDBACK_SATELLITE_COLOR = new Color(null, 192, 0, 255);
	Color FEEDBACK_WRONG_COLOR = ColorConstants.red;

	void setOperation(Class<? extends IOperation> operationClass, boolean isSatellite);
	void setOperationIsWrong(boolean wrong);
}
