/*
 * Edits only the size of a Frame: its position reads as the origin, and every position setter does
 * nothing. Size calls go straight to the frame's width and height, and affectedProperties names
 * the properties an edit may touch.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableFrame implements IEditable, INotRotatable, IPositionable, IResizable {

	private static final Set<String>  affectedProperties=Utilities.createHashSet("x","y","Width","Height");
	private Frame frame;
	
	/**
	 * One array is reused for every getCenterDelta call, so a caller holding it sees it
	 * overwritten by the next call.
	 */
	private double[] centerDelta = {0.0, 0.0};
	
	public EditableFrame(Frame model) {
		frame = model;
	}
	
	@Override
	public Frame getModel() {
		return frame;
	}

	@Override
	public void setModel(AbstractModelElement model) {
		frame = (Frame)model;
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

	@Override
	public Dimension getSize() {
		// Returns a PrecisionDimension so fractional widths and heights are kept.
		return new PrecisionDimension(getModel().getWidth(), getModel().getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		// Uses the Dimension's integer width and height fields, so the fractional part of a
		// PrecisionDimension is not carried over.
		frame.setWidth(size.width);
		frame.setHeight(size.height);
	}

	@Override
	public void setSize(double width, double height) {
		frame.setWidth(width);
		frame.setHeight(height);
	} 
	
	@Override
	public double getHeight() {
		return frame.getHeight();
	}

	@Override
	public void setHeight(double height) {
		frame.setHeight(height);
	}

	@Override
	public double getWidth() {
		return frame.getWidth();
	}

	@Override
	public void setWidth(double width) {
		frame.setWidth(width);
	}

	@Override
	public double[] getCenterDelta() {
		//center lies at half of the frame's width and height
		double w = getModel().getWidth();
		// For example, width 200 and height 100 give {100, 50}.
		centerDelta[0] = w / 2d; 
		double h = getModel().getHeight();
		centerDelta[1] = h / 2d;
		return centerDelta;
	}
	
	// Frame position is always at the origin
	@Override
	public double getX() {
		return 0;
	}
	
	@Override
	public void setX(double x) {}

	// Frame position is always at the origin
	@Override
	public double getY() {
		return 0;
	}
	
	@Override
	public void setY(double y) {}
	
	@Override
	public PrecisionPoint getPosition() {
		return new PrecisionPoint(getX(), getY());
	}

	@Override
	public void setPosition(Point pos) {
	}

	@Override
	public void setPosition(double x, double y) {
	}

}
