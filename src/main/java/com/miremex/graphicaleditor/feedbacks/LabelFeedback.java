/*
 * Shows a label's text at its position while an operation runs, and is visible only as satellite
 * feedback. getBounds measures the text with a temporary GC when the text or scale changes, places
 * a flow's label relative to the valve point and centres the box vertically on the label's y.
 * paintFigure then draws the text in the same font, scaled and shifted 3 units right.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.graphical.connections.Flow;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class LabelFeedback extends AbstractFeedback
{
	private EditableLabel label;
	private String lastText;
	/**
	 * Starts at 0, so the first getBounds call measures the text unless scale itself is 0.
	 */
	private double lastScale = 0; // force to call updateSize() in getBounds()
	private int textWidth;
	private int textHeight;
	private int fontLeading;

	public LabelFeedback(EditableLabel label)
	{
		this.label = label;
		setVisible(false); // make this figure invisible by default
	}

	/**
	 * Unlike the base paint, this draws regardless of the operation class.
	 */
	public void paint(Graphics graphics)
	{
		prepareGraphics(graphics);
		paintFigure(graphics);
	}

	@Override
	protected void prepareGraphics(Graphics g) {
		super.prepareGraphics(g);

		// Replaces the base colour, so a satellite label is drawn in the default colour rather
		// than the satellite one.
		g.setForegroundColor(wrong ? FEEDBACK_WRONG_COLOR : FEEDBACK_COLOR);
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		if (label.isVisible()) {
			Font prev = graphics.getFont();
			graphics.setFont(getLabelFont());
			graphics.translate(bounds.x, bounds.y);
			graphics.scale(scale);
			graphics.translate(3, 0);
			graphics.drawString(label.getText(), 0, 0);
			graphics.setFont(prev);
		}
	}

	protected Font getLabelFont() {
		return FigureConstants.LABEL_FONT;
	}

	public void updateSize()
	{
		lastText = label.getText();
		lastScale = scale;

		GC gc = new GC(Display.getCurrent());
		gc.setFont(getLabelFont());
		// The 6 extra units leave room for the 3-unit shift in paintFigure on the left and the
		// same on the right.
		textWidth = 6 + gc.textExtent(lastText, 0).x;
		textHeight = gc.getFontMetrics().getHeight();
		fontLeading = gc.getFontMetrics().getLeading();
		// The GC holds a native resource, so it is disposed right after measuring.
		gc.dispose();
	}

	@Override
	public Rectangle getBounds()
	{
		// The measured sizes are reused until the text or scale differs from the values stored by
		// updateSize.
		if (label.getText() != lastText || lastScale != scale)
		{
			updateSize();
		}

		double x = label.getX();
		double y = label.getY();

		if (label.getModel().getParent() instanceof Flow)
		{
			Flow f = (Flow) label.getModel().getParent();

			// The label's x and y are offsets from the valve point. For example, a label at (0,
			// -10) with the valve at (50, 40) is placed at (50, 30).
			Point pt = f.getPointList().getPoint(f.getValveIndex());
			x += pt.x; // a flow's label is positioned relative to its valve
			y += pt.y;
		}

		bounds.x = Utilities.getScaled(x, scale);
		// Raises y by half the line height plus leading so the text is centred on the label's y.
		// For example, a height of 14 and a leading of 2 raise it by 8 before scaling.
		bounds.y = Utilities.getScaled(y - (textHeight + fontLeading)/2, scale);
		bounds.width = Utilities.getScaled(textWidth, scale) + 1;
		bounds.height = Utilities.getScaled(textHeight, scale) + 1;

		return bounds;
	}

	@Override
	public void setOperation(Class<? extends IOperation> operationClass, boolean satellite)
	{
		super.setOperation(operationClass, satellite);
		setVisible(satellite && operationClass != null); // caption feedback is visible only for a satellite one
	}
}
