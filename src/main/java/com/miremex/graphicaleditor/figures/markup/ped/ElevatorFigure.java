/*
 * Draws an elevator markup element as a rectangle centred on its model position and rotated by its
 * rotation, with one door line, or two for front-and-rear doors, inset from its long edges.
 * update() resolves the outline, fill and door colors from the model and recomputes the figure
 * bounds. paintFigure() then draws with those same color fields, so changes to color rules belong
 * in update().
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.internal.util.ElevatorColors;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ElevatorDoorsConfiguration;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class ElevatorFigure extends AbstractFigure{

	private Elevator elevator;

	private FigureColor outlineColor = new FigureColor();
	private FigureColor fillColor = new FigureColor();
	private FigureColor doorColor = new FigureColor();

	private static final int DOOR_LINE_WIDTH = 2;

	/**
	 * Names of the model properties this figure reports as affecting its drawing or bounds.
	 */
	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[]{
		"x",
		"y",
		"Width",
		"Height",
		"Depth",
		"Wall Color",
		"Platform Color",
		"Line Width",
		"Rotation",
		"Elevator doors configuration"
	});

	public ElevatorFigure(Elevator elevator) {
		super(elevator);
		this.elevator = elevator;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.pushState();
		graphics.setAntialias(SWT.ON);
		// After translating to the element position and rotating, the rectangle is drawn centred
		// on (0,0) in the element's own frame.
		DrawUtilities.translateGraphics(graphics, elevator, 1.0);
		DrawUtilities.rotateGraphics(graphics, elevator.getRotation());
		float width = (float) ScaleUtilities.toPixels(elevator, elevator.getWidth());
		float depth = (float) ScaleUtilities.toPixels(elevator, elevator.getDepth());

		Path elevatorPath = new Path(null);
		elevatorPath.addRectangle(-width / 2, -depth / 2, width, depth);

		graphics.setLineWidth(1);
		if (fillColor.isVisible()) {
			fillColor.setBackground(graphics);
			graphics.fillPath(elevatorPath);
		}
		if (outlineColor.isVisible()) {
			outlineColor.setForeground(graphics);
			graphics.setLineWidth((int)elevator.getLineWidth());
			graphics.drawPath(elevatorPath);
		}
		// SWT paths hold native resources, so each path is disposed as soon as it has been drawn.
		elevatorPath.dispose();

		if (doorColor.isVisible()) {
			doorColor.setForeground(graphics);
			graphics.setLineWidth(DOOR_LINE_WIDTH);

			Path doorPath = new Path(null);
			// The inset is 4 pixels plus half the outline width, truncated, so the door line sits
			// inside the wall stroke; a line width of 3 gives 4 + 1 = 5.
			int lineOffset = 4 + (int)(elevator.getLineWidth() / 2);
			// The front door runs along the +depth/2 edge; with width 100 and an offset of 5 it
			// spans x from -45 to 45.
			doorPath.moveTo(-width / 2 + (float) lineOffset, depth / 2 - (float) lineOffset);
			doorPath.lineTo(width / 2 - (float) lineOffset, depth / 2 - (float) lineOffset);
			graphics.drawPath(doorPath);
			doorPath.dispose();

			// Only FRONT_REAR adds a second line along the opposite, -depth/2, edge.
			if (elevator.getDoorsConfiguration() == ElevatorDoorsConfiguration.FRONT_REAR) {
				Path reverseDoorPath = new Path(null);
				reverseDoorPath.moveTo(-width / 2 + (float) lineOffset, -depth / 2 + (float)lineOffset);
				reverseDoorPath.lineTo(width / 2 - (float) lineOffset, -depth / 2 + (float)lineOffset);
				graphics.drawPath(reverseDoorPath);
				reverseDoorPath.dispose();
			}
		}

		// Restores the state pushed at the start, so the translation, rotation, colors and line
		// width do not leak to later painting.
		graphics.popState();
	}

	@Override
	public void update() {
		// The default color applies only when both color and material are unset; with a material
		// but no color, null is passed on together with the material.
		Integer wallColor = (elevator.getWallColor() == null && elevator.getWallMaterial() == null ?
				ModelDefaultValues.DEFAULT_ELEVATOR_WALL_COLOR : elevator.getWallColor());
		Integer platformColor = (elevator.getPlatformColor() == null && elevator.getPlatformMaterial() == null ?
				ModelDefaultValues.DEFAULT_ELEVATOR_PLATFORM_COLOR : elevator.getPlatformColor());

		outlineColor.createColor(this, wallColor, elevator.getWallMaterial());
		fillColor.createColor(this, platformColor, elevator.getPlatformMaterial());
		// The door color is computed from the resolved fill RGB, so it follows the platform color
		// or material.
		int doorsColor = ElevatorColors.doorsColor(
				fillColor.getColor().getRed(),
				fillColor.getColor().getGreen(),
				fillColor.getColor().getBlue()
		);

		doorColor.createColor(this, doorsColor, null);

		double width = ScaleUtilities.toPixels(elevator, elevator.getWidth());
		double depth = ScaleUtilities.toPixels(elevator, elevator.getDepth());
		final double expand = 1 * 1.0;

		// Corners are expanded by one pixel and ordered around the rectangle, then given the same
		// rotation and translation that paintFigure applies.
		double scaledQ1X = -width / 2 - expand;
		double scaledQ1Y = -depth / 2 - expand;
		double scaledQ2X = width / 2 + expand;
		double scaledQ2Y = -depth / 2 - expand;
		double scaledQ3X = width / 2 + expand;
		double scaledQ3Y = depth / 2 + expand;

		double scaledQ4X = -width / 2 - expand;
		double scaledQ4Y = depth / 2 + expand;

		double[] points = new double[] {
				scaledQ1X, scaledQ1Y, scaledQ2X, scaledQ2Y, scaledQ3X, scaledQ3Y, scaledQ4X, scaledQ4Y
		};

		Utilities.rotatePoints(points, elevator.getRotation(), 0, 0);
		Utilities.translatePoints(points, elevator.getX() * 1.0, elevator.getY() * 1.0);

		Utilities.findBoundsOfPoints(bounds, points);
		// Unrotated, a 40 by 20 elevator at (100,50) gives corners spanning x 79..121 and y 39..61
		// before this 5-pixel margin.
		bounds.expand(5, 5);
	}
}
