/*
 * Reuses the ModelElementFigure drawing, built with the function letter and pattern, and overlays
 * a small table icon of three rows and two columns. update() widens whatever bounds the superclass
 * sets by 2 units on each side.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;

public class TableFunctionFigure extends ModelElementFigure {

	private static final int boundsPadding = 2;
	
	private static final Set<String> relevantProperties3 = Utilities.createHashSet("x", "y", "Array", "Constant");
	
	private TableFunction tableFunction;
	
	public TableFunctionFigure(TableFunction tableFunction) {
		super(tableFunction, FigureConstants.FUNCTION_LETTER, FigurePatterns.FUNCTION);
		this.tableFunction = tableFunction;
	}
	
	@Override
	public void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		// Coordinates below are doubled, so the 8x9 box covers 16x18 units.
		graphics.scale(2);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRectangle(1, 0, 8, 9);
		
		graphics.setForegroundColor(ColorConstants.lightGray);
		
		// Lines at y=3 and y=6 split the box into three rows; the line at x=4 splits it into two
		// columns.
		graphics.drawLine(1, 3, 9, 3);
		graphics.drawLine(1, 6, 9, 6);
		
		graphics.drawLine(4, 0, 4, 9);
		
		graphics.setForegroundColor(ColorConstants.darkGray);
		// The dark border is drawn last so the grid lines stay inside it.
		graphics.drawRectangle(1, 0, 8, 9);
	}
	
	@Override
	public void update() {
		super.update();
		// Applied after super.update; bounds of 20x20 at (10,10) become 24x24 at (8,8).
		this.bounds.x -= boundsPadding;
		this.bounds.y -= boundsPadding;
		this.bounds.width += 2 * boundsPadding;
		this.bounds.height += 2 * boundsPadding;
	}
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties3;
	}

}
