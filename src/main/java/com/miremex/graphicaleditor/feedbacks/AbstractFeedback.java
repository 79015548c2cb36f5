/*
 * Base figure for editing feedback. It holds a scale, precise bounds and an operation hint, and
 * paint picks the line colour from that hint before subclasses draw in paintFigure. Wrong
 * operations use the wrong colour, satellites use the satellite colour and all others use the
 * default colour.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.DisconnectOperation;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;

public abstract class AbstractFeedback extends Figure implements IFeedback, ScalableFigure
{
	protected PrecisionRectangle preciseBounds = new PrecisionRectangle();

	protected double scale = 1;

	// user operation hint
	protected Class<? extends IOperation> operationClass;
	protected boolean satellite = false;
	protected boolean wrong = false;

	public void setScale(double value)
	{
		scale = value;
	}

	public double getScale()
	{
		return scale;
	}

	public void setOperation(Class<? extends IOperation> operationClass, boolean satellite)
	{
		this.operationClass = operationClass;
		this.satellite = satellite;
	}

	public Class<? extends IOperation> getOperationClass()
	{
		return operationClass;
	}

	public void setOperationIsWrong(boolean wrong)
	{
		this.wrong = wrong;
	}

	protected void prepareGraphics(Graphics g)
	{
		// The wrong flag takes priority over satellite when the colour is chosen.
		g.setLineWidth(FEEDBACK_LINE_WIDTH);
		//choose color for active state
		g.setForegroundColor(wrong ? FEEDBACK_WRONG_COLOR
				: (satellite ? FEEDBACK_SATELLITE_COLOR : FEEDBACK_COLOR));
		g.setAntialias(SWT.OFF);
	}

	/**
	 * Satellite feedbacks of clone and disconnect operations are not painted.
	 */
	@Override
	public void paint(Graphics graphics)
	{
		// Paints when no operation is set, when the feedback is not a satellite, or when the
		// operation is neither clone nor disconnect. This override does not call Figure.paint, so
		// children and borders are not painted here.
		if (operationClass == null
				|| !satellite
				|| (!CloneOperation.class.equals(operationClass) && !DisconnectOperation.class.equals(operationClass)))
		{
			prepareGraphics(graphics);
			paintFigure(graphics);
		}
	}
}
