/*
 * Draws a stacker crane system in the graphical editor and works out its bounds and the hit areas
 * of its cranes. The figure holds an EditableStackerCraneSystem and one EditableStackerCrane
 * wrapper per model crane. update recreates the three colours, brings the wrappers in line with
 * the model and recomputes the rotated bounds. paintFigure moves the origin to the system
 * position, rotates, draws a dashed outline and then each crane using the colours update last
 * created. The static drawCrane, bounds and contains methods need only a crane, and in both local
 * layouts the top edge sits railOffset above the system origin.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.engine.presentation.ColorConstants;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCraneSystem;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.LineAttributes;

public class StackerCraneSystemFigure extends AbstractFigure {
	private StackerCraneSystem model;
	private EditableStackerCraneSystem editableSystem;
	/**
	 * Trolley, frame and rail colours are rebuilt from the model on every update and read back by
	 * drawStackerCrane when painting.
	 */
	private FigureColor trolleyColor = new FigureColor();
	private FigureColor frameColor = new FigureColor();
	private FigureColor railColor = new FigureColor();
	/**
	 * Built once from dimGray's components and shared by every instance; it is used only for the
	 * dashed outline of the system.
	 */
	private final static Color outlineColor = new Color(ColorConstants.dimGray.getRed(), ColorConstants.dimGray.getGreen(), ColorConstants.dimGray.getBlue(), ColorConstants.dimGray.getAlpha());
	private List<EditableStackerCrane> editableCranes = new ArrayList<>();

	/**
	 * Property names returned by getRelevantProperties: position, size, crane colours and offsets,
	 * mast type, input and output locations, the rack settings that change cell and aisle size,
	 * and child add or remove.
	 */
	private final static Set<String> relevantProperties = Utilities.createHashSet(
			"x",
			"y",
			"Width",
			"Height",
			"STACKER_CRANE_BASE_LENGTH",
			"STACKER_CRANE_FRAME_COLOR",
			"STACKER_CRANE_RAIL_COLOR",
			"STACKER_CRANE_TROLLEY_COLOR",
			"STACKER_CRANE_CRANE_OFFSET",
			"STACKER_CRANE_RAIL_OFFSET",
			"STACKER_CRANE_MAST_TYPE",
			"STACKER_CRANE_INPUT_SYSTEM_LOCATION",
			"STACKER_CRANE_OUTPUT_SYSTEM_LOCATION",
			"STORAGE_RACK_CONFIGURATION_TYPE",
			"STORAGE_RACK_AISLE_WIDTH",
			"RACK_CELL_WIDTH",
			"Child added",
			"Child removed");
	/**
	 * Padding added on every side, both of the whole system box in update and of a single crane
	 * box in getSingleStackerCraneBounds.
	 */
	private final static double boundsMargin = 5;

	public StackerCraneSystemFigure(StackerCraneSystem model) {
		super(model);
		this.model = model;
		editableSystem = new EditableStackerCraneSystem(model);
		
		// One wrapper per model crane, in model order; later drawing and syncCranes rely on index
		// i of this list matching crane i of the model.
		model.getStackerCranes().forEach(crane -> {
			EditableStackerCrane editableStackerCrane = new EditableStackerCrane(crane);
			editableCranes.add(editableStackerCrane);
		});
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// After the translate and rotate, all drawing uses local coordinates, with the system
		// origin at (0,0), and the angle snapped by getFixed45Angle.
		graphics.translate((float) editableSystem.getX(), (float) editableSystem.getY());
		graphics.rotate(Utilities.getFixed45Angle(editableSystem.getRotation()));
		
		graphics.setAntialias(SWT.ON);
	
		// Rebuilds every wrapper from the model on each paint, so the drawn cranes follow the
		// model's current list even when update has not run since a crane was added or removed.
		editableCranes.clear();
		model.getStackerCranes().forEach(crane -> {
			EditableStackerCrane editableStackerCrane = new EditableStackerCrane(crane);
			editableCranes.add(editableStackerCrane);
		});

		float railOffset = (float)-editableSystem.getRailOffset();
		float width = (float)editableSystem.getWidth();
		float height = (float)editableSystem.getHeight();

		LineAttributes lineAttributes = new LineAttributes(1f);
		lineAttributes.style = SWT.LINE_DASH;
		
		// The outline's top edge is at y = -railOffset, so with railOffset 10 and height 50 it
		// spans y from -10 to 40.
		DrawUtilities.drawRectangle(graphics, 0, railOffset, width, height, outlineColor, null, lineAttributes, null, 1);

		drawCranes(graphics);
	}
	
	// Keeps the editable cranes in step with the model's cranes, reusing existing wrappers
	private void syncCranes() {
		while(editableCranes.size() > editableSystem.getModel().getStackerCranes().size()) editableCranes.remove(editableCranes.size() - 1);
		// Appends wrappers only for the missing tail indices, so existing wrappers keep their
		// identity; with 2 wrappers and 4 model cranes, cranes 2 and 3 get new wrappers.
		while(editableCranes.size() < editableSystem.getModel().getStackerCranes().size())
			editableCranes.add(new EditableStackerCrane((OMStackerCrane) editableSystem.getModel().getStackerCranes().get(editableCranes.size())));
		
		// Rebinds a wrapper only when its model differs by reference from the model crane at the
		// same index.
		for (int i = 0; i < editableCranes.size(); i++) {
			OMStackerCrane c = (OMStackerCrane) editableSystem.getModel().getStackerCranes().get(i);
			if(editableCranes.get(i).getModel() != c)
				editableCranes.get(i).setModel((AbstractModelElement) c);
		}
	}

	@Override
	public void update() {
		trolleyColor.createColor(this, model.getTrolleyColor(), null);
		railColor.createColor(this, model.getRailColor(), null);
		frameColor.createColor(this, model.getFrameColor(), null);

		// Runs before the bounds are computed so the wrappers match the model that the same update
		// reads.
		syncCranes();

		double width = editableSystem.getWidth();
		double height = editableSystem.getHeight();
		
		// Local box with width 100, height 50, railOffset 10 and margin 5: minX -5, minY -15, maxX
		// 105, maxY 45.
		double minX = -boundsMargin;
		double minY = -boundsMargin - editableSystem.getRailOffset();
		double maxX = width + boundsMargin;
		double maxY = -editableSystem.getRailOffset() + height + boundsMargin;

		double[] xy = {
			minX, minY,
			maxX, minY,
			maxX, maxY,
			minX, maxY
		};

		// The four corners are rotated about the local origin and then moved to the system
		// position, and the bounds are the box around all four, so a rotated system gets a larger
		// axis-aligned box.
		Utilities.rotatePoints(xy, editableSystem.getRotation(), 0, 0);
		Utilities.translatePoints(xy, editableSystem.getX(), editableSystem.getY());

		Utilities.findBoundsOfPoints(bounds, xy);
	}

	private void drawCranes(Graphics graphics) {
		for (EditableStackerCrane editableCrane : editableCranes)
			drawStackerCrane(graphics, editableCrane);
	}


	/**
	 * Draws a vertical line from (x, y) down to (x, y + length).
	 */
	private static void drawSegment(
		Graphics graphics, float x, float y, float length,
		Color color, LineAttributes lineAttributes, EnumLineStyle lineStyle, float lineWidth
	) {
		DrawUtilities.drawLine(graphics, x, y, x, y + length, color, lineAttributes, lineStyle, lineWidth);
	}


	public static void drawCrane(
			Graphics graphics,
			EditableStackerCrane crane,
			Color frameColor,
			Color trolleyColor,
			Color railColor,
			LineAttributes lineAttributes,
			EnumLineStyle lineStyle,
			float lineWidth
		) {
		// Zoom 1 draws at model scale.
		drawCrane(graphics, crane, frameColor, trolleyColor, railColor, lineAttributes, lineStyle, lineWidth, 1);
	}

	/**
	 * Works out the box around one crane's trolley and masts in the system's parent coordinates,
	 * for hit testing without a figure.
	 */
	public static Rectangle getSingleStackerCraneBounds(OMStackerCrane crane) {
		OMStackerCraneSystem cs = crane.getStackerCraneSystem();
		OMRackStorage st = (OMRackStorage)cs.getStorage();

		double rackCellSize = MaterialUtilities.getCellWidthPx(st);
		double craneOffset = ScaleUtilities.toPixels(cs, cs.getCraneOffset());
		double baseLength = ScaleUtilities.toPixels(cs, cs.getBaseLength());
		double railOffset = ScaleUtilities.toPixels(cs, cs.getRailOffset());

		double shelfPassage = MaterialUtilities.calculateStackerCraneEnergyBlockHeightPx(rackCellSize);
		double railX = ModelUtilities.calculateStackerCraneRailXLocation(crane);
		// Centre of the crane base in local y; with railOffset 10, craneOffset 20 and baseLength
		// 60 it is -10 + 20 + 30 = 40.
		double craneY = -railOffset + craneOffset + baseLength / 2.0;
		double trolleyWidth = MaterialUtilities.calculateStackerCraneTrolleyWidthPx(crane);
		// Depth covers one rack cell plus one energy block on each side, the same height drawCrane
		// uses for a mast.
		double trolleyDepth = rackCellSize + 2 * shelfPassage;

		double minX = -boundsMargin + railX - trolleyWidth / 2.0;
		double minY = -boundsMargin + craneY - trolleyDepth / 2.0;
		double maxX = boundsMargin + railX + trolleyWidth / 2.0;
		double maxY = boundsMargin + craneY + trolleyDepth / 2.0;

		double[] xy = {
			minX, minY,
			maxX, minY,
			maxX, maxY,
			minX, maxY
		};

		// Rotates by the storage's rotation, not the system's, then moves the box to the system
		// position.
		Utilities.rotatePoints(xy, st.getRotation(), 0, 0);
		Utilities.translatePoints(xy, cs.getX(), cs.getY());

		PrecisionRectangle bounds = new PrecisionRectangle();
		Utilities.findBoundsOfPoints(bounds, xy);
		
		// Copies the computed bounds into a new rectangle and returns the copy.
		Rectangle result = new PrecisionRectangle();
		result.setBounds(bounds);
		return result;
	}

	public OMStackerCraneSystem getElement() {
		return (OMStackerCraneSystem) this.element;
	}

	public static boolean containsSingleStackerCrane(OMStackerCrane crane, Point point, double toleranceMeters) {
		// The tolerance is rounded to a whole number before use, so 0.4 gives no growth and 0.6
		// grows by 1.
		return containsSingleStackerCrane(crane, point.preciseX(), point.preciseY(), (int)Math.round(toleranceMeters));
	}

	public static boolean containsSingleStackerCrane(OMStackerCrane crane, double x, double y, int toleranceMeters) {
		// The crane box grows by the tolerance on every side, and the point is rounded to whole
		// units before the test.
		return getSingleStackerCraneBounds(crane)
			.getExpanded(toleranceMeters, toleranceMeters)
			.contains((int) Math.round(x), (int) Math.round(y));
	}

	/**
	 * Gives the crane's position along the system in local, zoomed units, for drawing after the
	 * system's translate and rotate.
	 */
	public static Point getStackerCraneRelativeXY(EditableStackerCrane crane, double zoom) {
		EditableStackerCraneSystem scs = crane.getEditableStackerCraneSystem();
		float railOffset = (float) (scs.getRailOffset() * zoom);
		float craneOffset = (float) (scs.getCraneOffset() * zoom);

		float x = (float) ((crane.getX() - scs.getX()) * zoom);
		float y = (float) ((crane.getY() - scs.getY()) * zoom);

		double[] xy = new double[] {x, y};
		// Undoes the system rotation so x runs along the system.
		Utilities.rotatePoints(xy, -scs.getRotation(), 0, 0);

		x = (float) xy[0];
		// The crane's own y is dropped; every crane sits at the same local y. With the system at
		// (100, 50), rotation 0, the crane at (130, 80), zoom 2, railOffset 10 and craneOffset 20,
		// the result is (60, 20).
		y = -railOffset + craneOffset;

		return new Point(x, y);
	}

	public static double getStackerCraneRelativeX(EditableStackerCrane crane, double zoom) {
		return getStackerCraneRelativeXY(crane, zoom).x();
	}

	public static void drawCrane(
		Graphics graphics,
		EditableStackerCrane crane,
		Color frameColor,
		Color trolleyColor,
		Color railColor,
		LineAttributes lineAttributes,
		EnumLineStyle lineStyle,
		float lineWidth,
		double zoom
	) {
		graphics.setAntialias(SWT.ON);

		EditableStackerCraneSystem scs = crane.getEditableStackerCraneSystem();
		scs.getEditableStorage();
		float baseLength = (float) (scs.getBaseLength() * zoom);
		float railOffset = (float) (scs.getRailOffset() * zoom);
		float rackCellSize = (float) (scs.getEditableStorage().getCellWidth() * zoom);
		float craneHeight = (float) (crane.getHeight() * zoom);
		// Holds the local top y of the rails, the same edge where the system outline starts.
		float craneX = -railOffset;
		
		Point relPoint = getStackerCraneRelativeXY(crane, zoom);
		float x = relPoint.x();
		float y = relPoint.y();

		int mastCount = crane.getEditableStackerCraneSystem().getMastCount();
		OMStackerCrane sc = crane.getModel();
		float trolleyWidth = (float) (MaterialUtilities.calculateStackerCraneTrolleyWidthPx(sc) * zoom);
		float trolleyHeight = rackCellSize;
		float mastHeight = (float) MaterialUtilities.calculateStackerCraneEnergyBlockHeightPx(rackCellSize);
		float mastWidth = (float) MaterialUtilities.calculateStackerCraneEnergyBlockWidthPx(trolleyWidth);
		float frameLineWidth = 1.5f * lineWidth;

		// The top frame bar plus one mast fill the gap between the base top and the trolley; the
		// bottom bar plus the other masts fill the gap under the trolley.
		float upperTopMastHeight = (baseLength - trolleyHeight) / 2 - mastHeight;
		float upperBottomMastHeight = (baseLength - trolleyHeight) / 2 - mastHeight * (mastCount - 1);
		float mastY = y + baseLength / 2 - trolleyHeight / 2 - mastHeight;

		// Rails run from the top edge to the base and from the base end to craneX + craneHeight.
		// With railOffset 10, craneOffset 20, baseLength 60 and craneHeight 200, the upper rail
		// spans -10 to 10 and the lower rail spans 70 to 190.
		float railUpperHeight = y - craneX;
		float railLowerY = craneX + railUpperHeight + baseLength;
		float railLowerHeight = craneHeight - (railLowerY - craneX);

		drawSegment(graphics, x, craneX, railUpperHeight, railColor, lineAttributes, lineStyle, lineWidth);
		drawSegment(graphics, x, railLowerY, railLowerHeight, railColor, lineAttributes, lineStyle, lineWidth);
		// The top bar starts at the base top y; with baseLength 60, trolleyHeight 20 and
		// mastHeight 5 it spans y to y+15.
		DrawUtilities.drawRectangle(graphics, x - frameLineWidth / 2.0f, y, frameLineWidth, upperTopMastHeight, frameColor, frameColor, lineAttributes, lineStyle, lineWidth);
		// The bottom bar ends at y + baseLength; with two masts and the numbers above it spans
		// y+45 to y+60.
		DrawUtilities.drawRectangle(graphics, x - frameLineWidth / 2.0f, y + baseLength - upperBottomMastHeight, frameLineWidth, upperBottomMastHeight, frameColor, frameColor, lineAttributes, lineStyle, lineWidth);

		// The first mast sits just above the trolley; the others stack directly below the trolley.
		for (int i = 0; i < mastCount; i++)
			DrawUtilities.drawRectangle(graphics, x - mastWidth / 2, mastY + mastHeight * i + (i > 0 ? trolleyHeight : 0),  mastWidth, mastHeight, frameColor, frameColor, lineAttributes, lineStyle, lineWidth);

		// The trolley sits centred in the base; with the numbers above it spans y+20 to y+40,
		// between mast 0 at y+15 and mast 1 at y+40.
		DrawUtilities.drawRectangle(graphics, x - trolleyWidth / 2.0f, y + (baseLength - trolleyHeight) / 2, trolleyWidth, trolleyHeight, trolleyColor, trolleyColor, lineAttributes, lineStyle, lineWidth);
	}

	private void drawStackerCrane(Graphics graphics, EditableStackerCrane crane) {
		// Draws with the figure's colours at zoom 1, solid style, width 1 and no line attributes.
		drawCrane(graphics, crane, frameColor.getColor(), trolleyColor.getColor(), railColor.getColor(), null, EnumLineStyle.SOLID, 1);
	}
}
