/*
 * Draws a storage being edited as one or two rows of cells plus aisle strips, in a frame moved to
 * its scaled position and rotated. The layout follows the storage type. oneAisle is cells with an
 * aisle above or below them. twoAisles is cells with an aisle above and another below. twoStorages
 * is cells, an aisle below them, then a second row of cells. Offsets are in model units with y = 0
 * at the top of the first cell row; scale is applied when drawing. getBounds derives the vertical
 * extent from the same layout and rotates the corner box.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class StorageFeedback extends AbstractFeedback {

	private EditableStorage editable;

	public StorageFeedback(EditableStorage editable) {
		super();
		this.editable = editable;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(Utilities.doubleToInteger(editable.getX() * scale), Utilities.doubleToInteger(editable.getY() * scale));
		graphics.rotate(Utilities.getFixed45Angle(editable.getRotation()));
		// The aisle height is taken as an absolute value. An aisle placed above starts at
		// -aisleDelta, so it ends exactly at the top of the cells.
		double aisleDelta = Math.abs(editable.getAisleHeght());
		double aisleY;
		switch (editable.getModel().getType()) {
		case oneAisle:
			// Example: model height 20, aisle 5. Below puts the aisle at 20..25; above puts it at
			// -5..0.
			aisleY = editable.isAisleBelow() ? editable.getModel().getHeight() : -aisleDelta;
			drawStorageCells(graphics, 0, editable.getStorageHeght());
			drawAisle(graphics, aisleY, aisleDelta, editable.getModel().getTarget());
			break;
		case twoAisles:
			drawStorageCells(graphics, 0, editable.getStorageHeght());
			aisleY = -aisleDelta;
			// The second aisle starts at the bottom of the cells and uses getRightAisleHeight,
			// which drawAisle takes the absolute value of.
			double dwnAisleY = editable.getModel().getHeight();
			drawAisle(graphics, aisleY, aisleDelta, editable.getModel().getTarget());
			drawAisle(graphics, dwnAisleY, editable.getRightAisleHeight(), editable.getModel().getSource());
			break;
		case twoStorages:
			drawStorageCells(graphics, 0, editable.getStorageHeght());
			aisleY = editable.getModel().getHeight();
			// The second cell row begins after the aisle. Example: height 20, aisle 5 gives the
			// aisle at 20..25 and the second row from 25.
			dwnAisleY = aisleY + aisleDelta;
			drawAisle(graphics, aisleY, aisleDelta, editable.getModel().getTarget());
			drawStorageCells(graphics, (float)dwnAisleY, editable.getRightStorageHeight());
			break;
		default:
			break;
		}
	}
	

	/**
	 * Draws the row outline, then vertical dividers at multiples of the cell width. The loop
	 * starts at 1, so there is no divider on the left edge, and a count of 0 or 1 draws none.
	 * Example: width 100 with 4 cells gives dividers at 25, 50 and 75.
	 */
	private void drawStorageCells(Graphics graphics, float y, double height) {
		float storageHeight = (float) height;
		float storageWidth = (float) editable.getWidth();
		Path path = new Path(null);
		path.addRectangle(0, (float)(y * scale), (float)(storageWidth * scale), (float)(storageHeight * scale));
		for (int i = 1; i < computeCellCount(editable.getModel()); i++) {
			float cX = (float)(i * computeCellWidth(editable.getModel()) * scale);
			float by = (float)((y+storageHeight) * scale);
			path.moveTo(cX, (float)(y * scale));
			path.lineTo(cX, by);
		}
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setAlpha(255);
		graphics.drawPath(path);
		path.dispose();
	}
	
	/**
	 * Uses either the explicit cell width or the model width divided by the number of cells. A
	 * zero count yields 0 instead of dividing by zero.
	 */
	private double computeCellWidth(Storage model) {
		StorageCellsDefinitionTypeEnum type = model.getCellsDefinitionType();
		double cellWidth = 0;
		if(type == StorageCellsDefinitionTypeEnum.CELL_WIDTH) {
			cellWidth = model.getCellWidth();
		} else {
			cellWidth = model.getNumberOfCells()!=0 ? model.getWidth() / model.getNumberOfCells() : 0;
		}
		return cellWidth;
	}
	
	/**
	 * For CELL_WIDTH the count is floored. Example: width 100 and cell width 30 give 3, and the
	 * remaining 10 gets no divider. A zero cell width gives 0.
	 */
	private int computeCellCount(Storage model) {
		StorageCellsDefinitionTypeEnum type = model.getCellsDefinitionType();
		int cellCount;
		if(type == StorageCellsDefinitionTypeEnum.CELL_WIDTH) {
			if(model.getCellWidth()!=0) {
				cellCount = (int)Math.floor(model.getWidth() / model.getCellWidth());
			} else {
				cellCount = 0;
			}
		} else {
			cellCount = model.getNumberOfCells();
		}
		return cellCount;
	}
	
	
	/**
	 * The aisle is filled semi-transparent green only when it has a connection; its outline is
	 * always drawn opaque.
	 */
	private void drawAisle(Graphics graphics, double y, double height, IConnectable target) {
		int _height = Utilities.doubleToInteger(Math.abs(height) * scale);
		int _width = Utilities.doubleToInteger(editable.getWidth() * scale);
		graphics.setAlpha(150);
		if(target!=null) {
			graphics.setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_GREEN));
			graphics.fillRectangle(0, (int)(y * scale), _width, _height);
		}
		graphics.setAlpha(255);
		graphics.drawRectangle(0, (int)(y * scale), _width, _height);
	}
	
	
	@Override
	public Rectangle getBounds() {
		// realUpperHeight is how far the top edge sits above y (zero or negative), and
		// realLowerHeight is the extra extent below the model height. Both defaults apply only to
		// types not matched below.
		double straightUpperHeight = Math.abs(editable.getAisleHeght());
		double realUpperHeight = straightUpperHeight > 0 ? 0 : straightUpperHeight;
		double realLowerHeight = Math.abs(straightUpperHeight);
		
		switch (editable.getModel().getType()) {
		case oneAisle:
			realUpperHeight = editable.isAisleBelow() ? 0 : -straightUpperHeight;
			realLowerHeight = Math.abs(straightUpperHeight);
			break;
		case twoAisles:
			realUpperHeight = -Math.abs(straightUpperHeight); 
			realLowerHeight = Math.abs(straightUpperHeight) + Math.abs(editable.getRightAisleHeight());
			break;
		case twoStorages:
			realUpperHeight = 0;
			realLowerHeight = Math.abs(straightUpperHeight) + editable.getModel().getRightHeight();
			break;
		default:
			break;
		}
		double minX = scale * editable.getX();
		double minY = scale * (editable.getY() + realUpperHeight);
		double maxY = scale * (editable.getHeight() + realLowerHeight);
		double maxX = minX + scale * editable.getWidth();
		// maxY was only the height until here; adding minY makes it an edge. Example at scale 1: y
		// 10, height 20, oneAisle above with aisle 5 gives 5..30, covering the aisle at 5..10 and
		// the cells at 10..30.
		maxY += minY;
		double[] points = new double[]{
				minX, minY,
				maxX, minY,
				maxX, maxY,
				minX, maxY
		};
		// Rotates about the scaled (x, y), the point paintFigure translates to, then pads the
		// resulting box by 10.
		Utilities.rotatePoints(points, editable.getRotation(), minX, editable.getY() * scale);
		Utilities.findBoundsOfPoints(preciseBounds, points);
		preciseBounds.expand(10, 10);
		bounds.setBounds(preciseBounds);
		return bounds;
	}
}
