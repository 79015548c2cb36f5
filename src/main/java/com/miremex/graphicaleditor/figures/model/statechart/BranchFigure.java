/*
 * Draws a branch as a black polygon outline, 2 units wide, with the origin placed directly on the
 * branch's x/y. The bounds form a box of BRANCH_DIMENSION centred there.
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class BranchFigure extends AbstractFigure {
	private Branch branch;

	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y");

	public BranchFigure(Branch branch) {
		super(branch);
		this.branch = branch;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		// There is no half-size offset, so BRANCH_POINTS must be given around (0,0) to match the
		// centred bounds.
		graphics.translate((float) branch.getX(), (float) branch.getY());

		graphics.setAntialias(SWT.ON);
		
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidth(2);

		graphics.setForegroundColor(ColorConstants.black);
		graphics.drawPolygon(FigureConstants.BRANCH_POINTS);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// Dividing by 2d keeps half sizes fractional; a 21x21 dimension at (50,50) gives
		// (39.5,39.5) with size 22x22.
		bounds.setPreciseBounds(branch.getX() - FigureConstants.BRANCH_DIMENSION.width / 2d, branch.getY() - FigureConstants.BRANCH_DIMENSION.height / 2d, FigureConstants.BRANCH_DIMENSION.width + 1, FigureConstants.BRANCH_DIMENSION.height + 1);
	}
}
