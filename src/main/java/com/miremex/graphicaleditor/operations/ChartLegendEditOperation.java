/*
 * Drags a chart's legend, resizing it and moving it to another side when the pointer leaves the
 * chart bounds. setHandle saves four area margins and applies the current place. applyLegendPlace
 * restores the saved margins and sets legendMin and legendMax for the new side. Each update snaps
 * the pointer and switches side if needed. It then clamps the pointer coordinate that runs across
 * the legend into those limits and sets the legend size from it.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.ui.GraphicalEditorMessages;

public class ChartLegendEditOperation extends AbstractHandleOperation {
	
	protected EditableChart editable;
	private double legendMin, legendMax;
	private PlaceEnum legendPlace;
	/**
	 * Filled in setHandle; applyLegendPlace writes indices 0 to 3 back on every side change, so
	 * switching sides starts from the same margins each time.
	 */
	private double[] areaMargins = new double[6];
	
	public ChartLegendEditOperation(EditableChart editable) {
		this.editable = editable;
		
		editable.setLegendPlace(editable.getLegendPlace());
		
	}
	
	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		
		areaMargins[0] = editable.getAreaMargin(0);
		areaMargins[1] = editable.getAreaMargin(1);
		areaMargins[2] = editable.getAreaMargin(2);
		areaMargins[3] = editable.getAreaMargin(3);
		
		applyLegendPlace(editable.getLegendPlace());
	}
	

	private void applyLegendPlace(PlaceEnum place) {
		editable.setLegendPlace(place);
		editable.setAreaMargin(0, areaMargins[0]);
		editable.setAreaMargin(1, areaMargins[1]);
		editable.setAreaMargin(2, areaMargins[2]);
		editable.setAreaMargin(3, areaMargins[3]);
		// Limits per side: NORTH [0, height - m0 - m2], EAST [m3 + m1, width], SOUTH [m0 + m2,
		// height], WEST [0, width - m3 - m1]. For WEST with width 400, m1 = 20 and m3 = 30, the
		// maximum is 350.
		if (place == PlaceEnum.NORTH) {
			legendMin = 0;
			legendMax = editable.getHeight() - editable.getAreaMargin(0) - editable.getAreaMargin(2);
		} else if (place == PlaceEnum.EAST) {
			legendMax = editable.getWidth();
			legendMin = editable.getAreaMargin(3) + editable.getAreaMargin(1);
		} else if (place == PlaceEnum.SOUTH) {
			legendMax = editable.getHeight();
			legendMin = editable.getAreaMargin(0) + editable.getAreaMargin(2);
		} else {
			legendMin = 0;
			legendMax = editable.getWidth() - editable.getAreaMargin(3) - editable.getAreaMargin(1);
		}
		legendPlace = place;
	}
	

	@Override
	public void update() {
		dragLegend();
	}
	
	private void dragLegend() {
		// Scales by 1/scale into model units, snaps, then makes the value relative to the chart's
		// origin.
		double x = getSnapManager().getSnapped(Utilities.getScaled(getLocation().x, 1.0 / getHandle().getScale())) - editable.getX();
		double y = getSnapManager().getSnapped(Utilities.getScaled(getLocation().y, 1.0 / getHandle().getScale())) - editable.getY();
		// if moving near borders we need to switch between legend places
		double width = editable.getAreaMargin(1) + (legendPlace == PlaceEnum.EAST ? editable.getLegendSize() : 0);
		double height = editable.getAreaMargin(2) + (legendPlace == PlaceEnum.SOUTH ? editable.getLegendSize() : 0) ;
		// The checks run in a fixed order and each sees the place set by the one before. A pointer
		// above and left of the chart therefore ends on WEST.
		if (legendPlace != PlaceEnum.NORTH && y < 0) {
			applyLegendPlace(PlaceEnum.NORTH);
		}
		if (legendPlace != PlaceEnum.EAST && x > editable.getWidth()) {
			applyLegendPlace(PlaceEnum.EAST);
		}
		if (legendPlace != PlaceEnum.SOUTH && y > editable.getHeight()) {
			applyLegendPlace(PlaceEnum.SOUTH);
		}
		if (legendPlace != PlaceEnum.WEST && x < 0) {
			applyLegendPlace(PlaceEnum.WEST);
		}
		
		// These margins are read before setLegendSize and written back after it, so they keep the
		// values they had before the size change.
		width = editable.getAreaMargin(1);
		height = editable.getAreaMargin(2);
		double position = legendPlace == PlaceEnum.WEST || legendPlace == PlaceEnum.EAST ? x : y;
		// Clamp example: on EAST with limits [50, 400], x = 30 becomes 50, giving size 400 - 50 =
		// 350 if the chart is 400 wide.
		position = Math.max(legendMin, Math.min(position, legendMax));
		// The size changes only while the other coordinate lies inside the chart. For EAST and
		// SOUTH it is measured from the far edge.
		if (legendPlace == PlaceEnum.NORTH && x > 0 && x < editable.getWidth()) {
			editable.setLegendSize(position);
			editable.setAreaMargin(2, height);
		}
		if (legendPlace == PlaceEnum.EAST && y > 0 && y < editable.getHeight()) {
			editable.setLegendSize(editable.getWidth() - position);
			editable.setAreaMargin(1, width);
		}
		if (legendPlace == PlaceEnum.SOUTH && x > 0 && x < editable.getWidth()) {
			editable.setLegendSize(editable.getHeight() - position);
			editable.setAreaMargin(2, height);
		}
		if (legendPlace == PlaceEnum.WEST && y > 0 && y < editable.getHeight()) {
			editable.setLegendSize(position);
			editable.setAreaMargin(1, width);
		}
	}
	
	@Override
	public String getOperationString() {
		return GraphicalEditorMessages.LEGEND_EDIT_OPERATION;
	}
	
	@Override
	public String getStatusMessage() {
		return GraphicalEditorMessages.LEGEND_EDIT_STATUS;
	}
	
}
