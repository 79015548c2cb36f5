/*
 * Wraps a RectangleNode model for editing, so size, rotation and centre offset read and write the
 * model directly. The origin is set to the model itself in the constructor. connect attaches the
 * hanging ends of paths that lie on the node's outline, and detaches ends that were on this origin
 * but have moved off it. validate checks that every attractor lies inside the unrotated rectangle
 * and that any slope stays inside its area.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableRectangleNode 
	extends AbstractGraphicalEditable<RectangleNode> 
	implements IOriginable, IResizable, IRotatable, IValidateable, MarkupConnectable {

	/**
	 * Starts as an immutable empty set, so connect does nothing until setHangingConnections
	 * supplies ends. The set passed in is stored by reference.
	 */
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();
	
	/**
	 * The element that paths get attached to. connect casts it to IConnectable.
	 */
	private AbstractModelElement origin;
	
	// connectors stuff
	private EditablePath pathToSplit;
	/**
	 * Holds -1 until setSplitIndex is called. This class only stores the index alongside
	 * pathToSplit for its callers.
	 */
	private int splitIndex = -1;

	/**
	 * A single array reused by getCenterDelta, so each call overwrites the values a caller got
	 * from the previous call.
	 */
	private double[] centerDelta = new double[]{0, 0};

	public EditableRectangleNode(RectangleNode model) {
		super(model);
		setOrigin(model);
	}
		
	@Override
	public void connect(Set<AbstractModelElement> traversedModels) {
		// The outline points and the node location together give the border tested below. The
		// tolerance decides how far a path end may be from that border and still count as touching
		// it.
		PointList pathPoints = PointGeometry.getOutline(getModel()); 
		PrecisionPoint location = new PrecisionPoint(getX(), getY());
		double tolerance = ConnectionHelper.getTolerance(getOrigin());
		for (IHangingConnection hc : hangingConnections) {
			// Hanging connections that are not EditablePath are skipped.
			EditablePath path = hc instanceof EditablePath ? (EditablePath)hc : null;
			if(path != null){
				// Only ends still hanging are examined. An end on the border is attached to the
				// origin. Otherwise it is cleared only if it currently points at this origin, so
				// ends attached to other elements are left alone.
				if(path.isSourceHanging()){
					if(Utilities.polygonBorderContains(path.getSourcePoint(), pathPoints, location, tolerance)){
						path.setSource((IConnectable) getOrigin());
					}else if(path.getModel().getSource() == getOrigin()){
						path.setSource(null);
					}
				}
				
				if(path.isTargetHanging()){
					if(Utilities.polygonBorderContains(path.getTargetPoint(), pathPoints, location, tolerance)){
						path.setTarget((IConnectable) getOrigin());
					}else if(path.getModel().getTarget() == getOrigin()){
						path.setTarget(null);
					}
				}
			}
		}
	}
	
	@Override
	public void drop(Set<AbstractModelElement> traversedModels) {}

	@Override
	public void setHangingConnections(Set<IHangingConnection> elements) {
		hangingConnections = elements;
	}

	@Override
	public AbstractModelElement getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(AbstractModelElement origin) {
		this.origin = origin;
	}

	public EditablePath getPathToSplit() {
		return pathToSplit;
	}

	public void setPathToSplit(EditablePath pathToSplit) {
		this.pathToSplit = pathToSplit;
	}

	public int getSplitIndex() {
		return splitIndex;
	}

	public void setSplitIndex(int splitIndex) {
		this.splitIndex = splitIndex;
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	@Override
	public Dimension getSize() {
		// PrecisionDimension keeps fractional width and height that the integer fields of a
		// Dimension would truncate.
		return new PrecisionDimension(model.getWidth(), model.getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		// preciseWidth and preciseHeight keep fractions when the size passed in is a
		// PrecisionDimension.
		setSize(size.preciseWidth(), size.preciseHeight());
	}

	@Override
	public void setSize(double w, double h) {
		model.setWidth(w);
		model.setHeight(h);
	}
	
	@Override
	public double getHeight() {
		return model.getHeight();
	}

	@Override
	public void setHeight(double h) {
		model.setHeight(h);
	}
	
	@Override
	public double getWidth() {
		return model.getWidth();
	}
	
	@Override
	public void setWidth(double w) {
		model.setWidth(w);
	}
	
	@Override
	public double[] getCenterDelta() {
		// The offset is measured from the top-left corner. For example, a 40 by 20 rectangle gives
		// {20, 10}.
		centerDelta[0] = model.getWidth() / 2.0;
		centerDelta[1] = model.getHeight() / 2.0;
		return centerDelta;
	}
	
	@Override
	public float getRotation() {
		return model.getRotation();
	}
	
	@Override
	public void setRotation(float angleDegrees) {
		model.setRotation(angleDegrees);
	}
	
	@Override
	public boolean validate(Set<AbstractModelElement> visitedModels) {
		// Each attractor is rotated by the negated model rotation about (0,0), which brings it
		// into the rectangle's unrotated frame. It must then satisfy 0 <= px <= width and 0 <= py
		// <= height. For example, with width 40, px = 41 fails at once. Boundary values count as
		// inside.
		double[] pt = new double[2];
		for (Attractor attractor : model.getAttractors()) {
			double x = attractor.getX();
			double y = attractor.getY();
			
			pt[0] = x;
			pt[1] = y;
			Utilities.rotatePoints(pt, -model.getRotation(), 0., 0.);
			double px = pt[0];
			double py = pt[1];
			
			boolean xOutside 
				= px < 0 || px > model.getWidth();
			boolean yOutside 
				= py < 0 || py > model.getHeight();
			
			if(xOutside || yOutside){
				return false;
			}
		}
		
		// This is reached only when every attractor passed, or when there are no attractors. An
		// unsloped node is then valid, and a sloped node depends on isSlopeInsideArea.
		if(model.isSloped()){
			return ModelUtilities.isSlopeInsideArea(model.getSlope());
		}
		
		return true;
	}
}
