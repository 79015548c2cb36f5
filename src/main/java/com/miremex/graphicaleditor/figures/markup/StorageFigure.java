/*
 * Draws a storage: a grid of equally spaced cell dividers plus one or two aisle rectangles whose
 * layout depends on the storage type, all rotated about the storage origin. update() computes
 * padded rotated bounds that enclose the grid and the aisles for each type, and refreshes the
 * cached line and fill colors that painting uses. An unconnected aisle is drawn as a dashed
 * outline; a connected one gets a translucent fill in the line color.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

/**
 * {@link org.eclipse.draw2d.Figure} for Storage markup element.
 * 
 */
public class StorageFigure extends AbstractShapeFigure {

	private static final Set<String> relevantProperties = Utilities.createHashSet(
			"x", 
			"y",
			"Rotation",
			"Width",
			"Height",
			"Line Color",
			"Fill Color",
			"Storage Aisle Height",
			"Connection Target",
			"Storage Right Height",
			"Storage Right Aisle Height",
			"Storage Type",
			"Storage Cell Width",
			"Storage Cell Definition Type",
			"Storage Number of Cells",
			"Aisle Below",
			"Storage Direction");	
	
	private Storage storage;

	public StorageFigure(Storage node) {
		super(node);
		this.storage = node;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// Only magnitudes are used, so negative heights still enlarge the bounds.
		double aisleHeight = Math.abs(storage.getAisleHeight());
		double rightAisleHeight = Math.abs(storage.getRightAisleHeight());
		double y = 0;
		double height = 0;
		
		switch(storage.getType()){
		case oneAisle:
			// One aisle sits above the grid (negative y) unless it is below; for example, grid
			// height 20 with a 10-high aisle above gives top = y - 15 and total height 10 + 20 +
			// 10 = 40.
			y = storage.isAisleBelow() ? 0 : -aisleHeight; 
			height = aisleHeight;
			break;
		case twoAisles:
			// Two aisles: the left aisle sits above the grid and the right aisle below it.
			y = -aisleHeight;
			height = aisleHeight + rightAisleHeight;
			break;
		case twoStorages:
			// Two storages: the aisle and a second grid of the right height lie below the first
			// grid.
			y = 0;
			height = aisleHeight + storage.getRightHeight();
			break;
		}
		
		double padding = 5;
		double left = storage.getX() - padding;
		double top = storage.getY() - padding + y;
		height += storage.getHeight() + padding * 2;
		double width = (storage.getWidth() + padding * 2);
		double right = left + width;
		double bottom = top + height;
		
		double[] points = { left, top, right, top, right, bottom, left, bottom };
		Utilities.rotatePoints(points, storage.getRotation(), storage.getX(), storage.getY());
		Utilities.findBoundsOfPoints(bounds, points);
		createLineColor(storage.getLineColor());
		createFillColor(storage.getFillColor());
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float) storage.getX(), (float) storage.getY());
		g.setAntialias(SWT.ON);
		g.setAlpha(getAlpha());
		g.setLineAttributes(new LineAttributes(1));
		float rotation = storage.getRotation();
		// Every multiple of 45 degrees, including 0, is shifted by 0.01 degree before rotate is
		// called.
		if (rotation % 45 == 0)
			rotation += 0.01;
		if (rotation != 0f)
			g.setLineAttributes(new LineAttributes(1, SWT.CAP_FLAT, SWT.JOIN_MITER));
		g.rotate(rotation);
		
		double aisleHeight = Math.abs(storage.getAisleHeight());
		double top;
		
		switch(storage.getType()){
		case oneAisle:
			top = storage.isAisleBelow() ? storage.getHeight() : -aisleHeight;
			drawCellGrid(g, 0, storage.getHeight());
			drawAisleRectangle(g, top, aisleHeight, storage.getTarget());
			break;
		case twoAisles:
			drawCellGrid(g, 0, storage.getHeight());
			// The top aisle sits above the grid and is tied to the target; the bottom aisle starts
			// at the grid's lower edge, uses the right aisle height and is tied to the source.
			double topAisleY = - Math.abs(aisleHeight);
			double bottomAisleY = storage.getHeight();
			drawAisleRectangle(g, topAisleY, aisleHeight, storage.getTarget());
			drawAisleRectangle(g, bottomAisleY, storage.getRightAisleHeight(), storage.getSource());
			break;
		case twoStorages:
			drawCellGrid(g, 0, storage.getHeight());
			// The second grid starts below the first grid and the aisle between them.
			float bottomY = (float) (Math.abs(aisleHeight) + storage.getHeight());
			double topY = storage.getHeight();
			drawAisleRectangle(g, topY, aisleHeight, storage.getTarget());
			drawCellGrid(g, bottomY, storage.getRightHeight());
			break;
		}
	}

	private void drawCellGrid(Graphics g, float top, double height) {
		float bandHeight = (float) height;
		float bandWidth = (float) storage.getWidth();
		Path path = new Path(null);
		path.addRectangle(0, top, bandWidth, bandHeight);
		// Dividers are drawn at i*cellWidth for i = 1..cells-1; for example, 4 cells of width 10
		// give lines at 10, 20 and 30, while 0 or 1 cell gives only the outline.
		int cells = ModelUtilities.getNumberOfCells(storage);
		for (int i = 1; i < cells; i++) {
			float x = (float) (i * ModelUtilities.getCellWidth(storage));
			path.moveTo(x, top);
			path.lineTo(x, top + bandHeight);
		}
		g.setLineStyle(SWT.LINE_SOLID);
		g.setAlpha(Math.min(getAlpha(), 255));
		// The direction arrow is drawn only for two-aisle storages wider than 10.
		if (bandWidth > 10 && storage.getType() == StorageTypeEnum.twoAisles) {
			switch (storage.getDirection()) {
			case leftToRight:
				drawAisleArrow(top, bandHeight, path, 1);
				break;
			case rightToLeft:
				drawAisleArrow(top, bandHeight, path, 0);
				break;
			}
		}
		if (fillColor != null) {
			g.setBackgroundColor(fillColor);
			g.fillPath(path);
		}
		if (lineColor != null) {
			g.setForegroundColor(lineColor);
			g.drawPath(path);
		}
		path.dispose();
	}

	/**
	 * Adds a 14-unit vertical line in the first cell, ending 5 above the band bottom. sign 1 puts
	 * the arrowhead at the lower end and sign 0 at the upper end, with both head strokes running
	 * to the line's midpoint height, offset by head on each side.
	 */
	private void drawAisleArrow(float top, float bandHeight, Path path, float sign) {
		float x = (float) (ModelUtilities.getCellWidth(storage) / 2);
		float length = 14;
		float width = length / 2;
		float head = length / 4;
		float y = top + bandHeight - 5 - length;
		path.moveTo(x, y);
		path.lineTo(x, y + length);
		path.moveTo(x, y + sign * length);
		path.lineTo(x - head, y + width);
		path.moveTo(x, y + sign * length);
		path.lineTo(x + head, y + width);
	}

	private void drawAisleRectangle(Graphics g, double y, double height, IConnectable source) {
		PrecisionRectangle aisleRect = new PrecisionRectangle(0, y, storage.getWidth(),
				Math.abs(height));
		if (source == null) {
			// dashed outline for an unconnected aisle
			g.setLineStyle(6);
			g.setLineDash(new int[] { 2, 4 });
		} else {
			if (lineColor != null)
				g.setBackgroundColor(lineColor);
			// A connected aisle is filled with alpha capped at 50; alpha is then restored so the
			// outline is drawn at the figure's full alpha.
			g.setAlpha(Math.min(getAlpha(), 50));
			g.fillRectangle(aisleRect);
		}
		g.setAlpha(getAlpha());
		g.drawRectangle(aisleRect);
	}

}
