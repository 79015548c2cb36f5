/*
 * Wraps a Storage model for editing and connection. Resizing maps to the width, which may be
 * snapped to whole cells, and to either the storage height or the aisle height depending on the
 * storage type. As a Connection it has no free ends. connect instead finds paths in the parent
 * active object class's current level whose points contain the storage's port points, and stores
 * them as the model's source and target.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.PointListUtils;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableStorage extends AbstractGraphicalEditable<Storage> 
	implements Connection, IOriginable, IResizable,
		IRotatable{

	private AbstractModelElement origin;
	
	private double[] centerDelta = new double[]{0, 0};
	
	public EditableStorage(Storage model) {
		super(model);
		setOrigin(model);
	}
	
	@Override
	public AbstractModelElement getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(AbstractModelElement origin) {
		this.origin = origin;
	}
	
	
	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		setSize(size.preciseWidth(), size.preciseHeight());
		
	}

	@Override
	public void setSize(double w, double h) {
		setWidth(w);
		setHeight(h);
	}
	
	@Override
	public double getHeight() {
		// For oneAisle and twoAisles the height is the storage height. For twoStorages the left
		// storage, the aisle (taken as absolute) and the right storage are stacked, e.g. 10 + |-4|
		// + 12 = 26. Any other type yields 0.
		double h = 0;
		
		switch (model.getType()) {
		case oneAisle:
			h = model.getHeight();
			break;
		case twoAisles:
			h = model.getHeight();
			break;
		case twoStorages:
			h = model.getHeight() + Math.abs(model.getAisleHeight()) + model.getRightHeight();
			break;

		default:
			break;
		}
		return h;
	}

	@Override
	public void setHeight(double h) {
		// For twoStorages a new total height goes entirely into the aisle, and both storage
		// heights stay fixed. For example, h = 30 with heights 10 and 12 gives an aisle of 8. h =
		// 15 gives |15 - 22| = 7, after which getHeight reports 29 rather than 15.
		if(model.getType() == StorageTypeEnum.twoStorages){
			double aisleHeight = Math.abs(h - model.getHeight() - model.getRightHeight());
			model.setAisleHeight(aisleHeight);
		}else{
			model.setHeight(h);
		}
	}

	@Override
	public double getWidth() {
		return model.getWidth();
	}

	@Override
	public void setWidth(double w) {
		// With NUMBER_OF_CELLS the width is stored as given.
		if(model.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.NUMBER_OF_CELLS) {
			int length = model.getNumberOfCells();
			model.setWidth(w);
		}else if(model.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.CELL_WIDTH) {
			// With CELL_WIDTH the width snaps down to whole cells, using the absolute value of w.
			// For example, a cell width of 5 and w = 23 or -23 gives 4 cells and a width of 20.
			// Nothing changes if the cell width is 0 or w is less than one cell. Other definition
			// types leave the width unchanged.
			double width = model.getCellWidth();
			if(width != 0) {
				int cellNumber = (int) Math.abs(w/width);
				if(cellNumber !=0) {
					model.setWidth(cellNumber * width);
				}
			}
		}
		
	}
	
	public double getAisleHeght(){
		return model.getAisleHeight();
	}
	
	public double getStorageHeght(){
		return model.getHeight();
	}
	
	public void setStorageHeght(double h){
		model.setHeight(h);
	}
	
	public boolean isAisleBelow() {
		return model.isAisleBelow();
	}
	
	public void setAisleBelow(boolean aisleBelow) {
		model.setAisleBelow(aisleBelow);
	}
	
	public void setAisleHeght(double h){
		// The aisle height is always stored as a non-negative value.
		model.setAisleHeight(Math.abs(h));
	}
	
	public double getRightAisleHeight() {
		return model.getRightAisleHeight();
	}
	
	public void setRihtAisleHeight(double h) {
		model.setRightAisleHeight(h);
	}
	
	public double getRightStorageHeight() {
		return model.getRightHeight();
	}
	
	public void setRightStorgeHeight(double h) {
		model.setRightHeight(h);
	}
	
	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = getWidth() / 2.0;
		centerDelta[1] = getHeight() / 2.0;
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
	public void connect(Set<AbstractModelElement> traversedModels) {
		// Both ends are recomputed from the storage's own port geometry, so no point is passed in.
		connectSource(null, traversedModels);
		connectTarget(null, traversedModels);
	}

	@Override
	public void drop(Set<AbstractModelElement> traversedModels) {
		// The target is cleared unless it is among traversedModels. The source is left as it is.
		IConnectable target = model.getTarget();
		if(!traversedModels.contains(target)) {
			model.setTarget(null);
		}
	}
	
	@Override
	public boolean isSourceConnected() {
		return false;
	}

	@Override
	public Point getSourcePoint() {
		return null;
	}

	@Override
	public void setSourcePoint(Point sourcePoint) {};

	@Override
	public boolean isTargetConnected() {
		return false;
	}

	@Override
	public Point getTargetPoint() {
		return null;
	}

	@Override
	public void setTargetPoint(Point targetPoint) {};

	@Override
	public IConnectable getSource() {
		return model.getSource();
	}

	@Override
	public IConnectable getTarget() {
		return model.getTarget();
	}
	
	@Override
	public void connectSource(Point targetOnCanvasAbsolute, Set<AbstractModelElement> traversedModels) {
		Path source = null;
		// Only twoAisles storages look for a source path at their input port. For every other type
		// the source is null, which clears any existing source.
		if(model.getType() == StorageTypeEnum.twoAisles){
			double y = model.getY();
			double h = Math.abs(getAisleHeght());
			source = findConnectionPath(model, false);
		}
		// The model setter is called only when the path actually changes.
		if(model.getSource() != source) {
			model.setSource(source);
		}
	}
	
	@Override
	public void connectTarget(Point sourceOnCanvasAbsolute, Set<AbstractModelElement> traversedModels) {
		Path target = findConnectionPath(model, true);
		if(target != model.getTarget()) {
			model.setTarget(target);
		}
	}
	
	private Path findConnectionPath(Storage storage, boolean outputPort) {
		// false requests the input port and true the output port. A null result means there is no
		// port, so no path is connected.
		double[] points = PointGeometry.getPortPoints(storage, outputPort);
		if(points == null){
			return null;
		}
		
		// Paths are searched in the current level of the enclosing active object class, and the
		// first path whose points contain the port points is returned. Without a parent class the
		// result is null.
		ActiveObjectClass aoc =	ModelUtilities.getParentAoc(getOrigin());
		if(aoc != null) {
			for(Path path : ObjModelUtils.findElements(aoc.getCurrentLevel(), Path.class, Network.class)) {
				if(PointListUtils.containsPoints(path, points)){
					return path;
				}
			}
		}
		return null;
	}

}
