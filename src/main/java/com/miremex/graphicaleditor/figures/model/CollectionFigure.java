/*
 * Draws a collection variable as three overlapping ringed disks. Each disk is built from three
 * layers that share a centre: an 11-pixel black disk, a 9-pixel white disk and a 5-pixel accent
 * disk whose colour depends on isIgnored(). update sets bounds that fit the drawing's extent
 * exactly.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class CollectionFigure extends AbstractSimpleFigure {

	private CollectionVariable variable;

	private static final Color darkColor = ColorConstants.black;
	private static final Color lightColor = ColorConstants.white;
	/**
	 * The three disks sit at offsets (0, 0), (7, 4) and (0, 7). Each light oval is its dark one
	 * inset by 1 and each accent is inset by 3, so all layers of a disk centre at offset + 5.5.
	 */
	private static final int[] darkBodyOval = new int[] { 0, 0, 11, 11 };
	private static final int[] darkTopOval  = new int[] { 7, 4, 11, 11 };
	private static final int[] darkSideOval = new int[] { 0, 7, 11, 11 };
	
	private static final int[] lightBodyOval = new int[] { 1, 1, 9, 9 };
	private static final int[] lightTopOval  = new int[] { 8, 5, 9, 9 };
	private static final int[] lightSideOval = new int[] { 1, 8, 9, 9 };
	
	private static final int[] accentBodyOval = new int[] { 3, 3, 5, 5 };
	private static final int[] accentTopOval  = new int[] { 10, 7, 5, 5 };
	private static final int[] accentSideOval = new int[] { 3, 10, 5, 5 };

	public CollectionFigure(CollectionVariable variable) {
		super(variable);
		this.variable = variable;
	}
	
	@Override
	public void paintFigure(Graphics graphics) {
		int r = 7;
		graphics.translate((float) variable.getX() - r, (float) variable.getY() - r);

		graphics.setAntialias(SWT.ON);
		// draw collection icon as three overlapping rings
		graphics.setBackgroundColor(darkColor);
		graphics.fillOval(darkBodyOval[0], darkBodyOval[1], darkBodyOval[2], darkBodyOval[3]);
		graphics.fillOval(darkTopOval[0], darkTopOval[1], darkTopOval[2], darkTopOval[3]);
		graphics.fillOval(darkSideOval[0], darkSideOval[1], darkSideOval[2], darkSideOval[3]);

		// All dark disks are filled before any white one, so the whites cover the parts of
		// neighbouring black rims that fall inside them, leaving a black edge mainly around the
		// group's outside.
		graphics.setBackgroundColor(lightColor);
		graphics.fillOval(lightBodyOval[0], lightBodyOval[1], lightBodyOval[2], lightBodyOval[3]);
		graphics.fillOval(lightTopOval[0], lightTopOval[1], lightTopOval[2], lightTopOval[3]);
		graphics.fillOval(lightSideOval[0], lightSideOval[1], lightSideOval[2], lightSideOval[3]);

		graphics.setBackgroundColor(FigureColors.COLLECTION_COLOR.getColor(isIgnored()));
		graphics.fillOval(accentBodyOval[0], accentBodyOval[1], accentBodyOval[2], accentBodyOval[3]);
		graphics.fillOval(accentTopOval[0], accentTopOval[1], accentTopOval[2], accentTopOval[3]);
		graphics.fillOval(accentSideOval[0], accentSideOval[1], accentSideOval[2], accentSideOval[3]);
	}

	@Override
	public void update() {
		// The disks reach offset 18 on both axes. From the paint origin at getX() - 7, that is
		// exactly the width 2 * 7 + 4 = 18.
		int r = 7;
		bounds.setPreciseBounds(
			variable.getX() - r, variable.getY() - r,
			r * 2 + 4, r * 2 + 4);
	}

}
