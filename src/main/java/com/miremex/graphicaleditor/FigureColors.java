/*
 * Fixed palette of colours for editor figures. Each constant holds an SWT Color for the normal
 * look and one for a gray look. Both are built once per constant when the enum initialises: one
 * from the given RGB, the other from that RGB converted by Utilities.getGray. getColor picks one
 * of them by a flag.
 */
package com.miremex.graphicaleditor;

import com.miremex.util.ColorTools;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public enum FigureColors {

	/**
	 * Several constants share an RGB, such as 255,183,0 for the event fill, DATABASE_COLOR1,
	 * QUERY_COLOR_3 and KEY_VALUE_COLOR_3. Each constant still builds its own pair of Color
	 * objects.
	 */
	CONTAINER_LINK_LINE(new RGB(60, 60, 60)),
	EVENT_FILL_COLOR(new RGB(255, 183, 0)),
	EVENT_LINE_COLOR(new RGB(96, 72, 0)),
	HISTOGRAMM_COLOR(new RGB(192, 16, 0)),
	OUTPUT(new RGB(138, 63, 226)),
	COLLECTION_COLOR(new RGB(204, 102, 0)),
	SCHEDULE_COLOR_BORDER(new RGB(71, 120, 168)),  //  SCHEDULE CHART 
	SCHEDULE_COLOR_HEADER1(new RGB(224, 150, 0)),
	SCHEDULE_COLOR_HEADER2(new RGB(236, 190, 96)), 
	SCHEDULE_COLOR_WEEKDAYS(new RGB(151, 146, 136)),
	SCHEDULE_COLOR_DAYS(new RGB(136, 175, 213)),
	SCHEDULE_COLOR_SELECTION(new RGB(200, 0, 2)),
	ACTIONCHART_LIGHT_COLOR(new RGB(240, 255, 230)), // ACTION CHART
	ACTIONCHART_LINE_COLOR(new RGB(32, 64, 32)), // ACTION CHART
	ACTIONCHART_COLOR(new RGB(210, 255, 160)), // ACTION CHART
	ACTIONCHART_COMMENT_COLOR(new RGB(32, 128, 0)), // ACTION CHART
	STATE_FILL_COLOR(new RGB(255, 215, 0)),
	DATABASE_COLOR1(new RGB(255, 183, 0)),
	DATABASE_COLOR2(new RGB(192, 128, 0)),
	DATABASE_COLOR3(new RGB(96, 72, 0)),
	EXCEL_FILE(new RGB(16, 128, 0)),
	EXCEL_FILE_FOREGROUND(new RGB(192, 192, 192)),
	QUERY_COLOR1(new RGB(212, 90, 0)),
	QUERY_COLOR2(new RGB(120, 40, 0)),
	QUERY_COLOR_3(new RGB(255, 183, 0)),
	QUERY_COLOR_4(new RGB(120, 90, 0)),
	UPADTE(new RGB(212, 128, 0)),
	INSERT(new RGB(212, 160, 0)),
	KEY_VALUE_COLOR_1(new RGB(212, 0, 0)),
	KEY_VALUE_COLOR_2(new RGB(212, 128, 0)),
	KEY_VALUE_COLOR_3(new RGB(255, 183, 0)),
	KEY_VALUE_COLOR_4(new RGB(96, 72, 0)),
	CAMERA_COLOR1(new RGB(65, 90, 108)),
	CAMERA_COLOR2(new RGB(64, 64, 64)),
	CAMERA_COLOR3(new RGB(96, 96, 96)),
	CAMERA_COLOR4(new RGB(178, 208, 231)),
	CAMERA_COLOR5(new RGB(145, 186, 222)),
	CAMERA_COLOR6(new RGB(65, 90, 108)),
	VIEAREA_COLOR1(new RGB(111, 59, 18)),
	VIEAREA_COLOR2(new RGB(252, 158, 79)),
	AGENT_LINK_DARK_GREEN(new RGB(12, 121, 20)),
	AGENT_LINK_DARK_RED(new RGB(120, 13, 17)),
	AGENT_LINK_DARK_BLUE(new RGB(20, 15, 200)),
	AGENT_LINK_LIGHT_GREEN(new RGB(100, 200, 50)),
	AGENT_LINK_LIGHT_RED(new RGB(240, 120, 120)),
	AGENT_LINK_LIGHT_BLUE(new RGB(170, 165, 250)),
	/**
	 * These three take their RGB from FigureConstants instead of literals, so editing those values
	 * changes these colours.
	 */
	GIS_POINT_LIGHT(FigureConstants.GIS_POINT_FILL_RGB_LIGHT),
	GIS_POINT_DARK(FigureConstants.GIS_POINT_FILL_RGB_DARK),
	GIS_POINT_OVAL(FigureConstants.GIS_POINT_OUTLINE_RGB_DARK),
	PORT_DISCONNECTED_FILL_COLOR(new RGB(173, 255, 47)),
	ESCALATOR_STAIRS_COLOR(new RGB(160, 160, 160));


	/**
	 * Both Colors belong to the enum constant and are shared by every figure that asks for them.
	 * Disposing one would affect every other user of that constant.
	 */
	Color normalColor;
	Color grayColor;

	/**
	 * Runs once per constant when the enum is first used, so every colour in the palette is
	 * created at that moment, not on demand.
	 */
	FigureColors(RGB rgb) {
		normalColor = ColorTools.createColor(rgb);
		grayColor = ColorTools.createColor(Utilities.getGray(rgb));
	}

	/**
	 * Example: EVENT_FILL_COLOR.getColor(false) returns the colour built from 255,183,0.
	 * getColor(true) returns the one built from its gray conversion.
	 */
	public Color getColor(boolean gray) {
		if (gray) {
			return grayColor;
		} else {
			return normalColor;
		}
	}
}
