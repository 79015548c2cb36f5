/*
 * Holds the shared sizes, point outlines, dash patterns, colors, fonts and paths that the
 * graphical editor's figures draw with. Most values are plain static fields. Three static blocks
 * run in declaration order when the class is first loaded. The first reads the Windows version
 * through reflection, the second derives a bold variant of the action chart code font, and the
 * last fills the view area and flow cloud paths that are declared empty above it. Point arrays
 * hold x,y pairs relative to a figure's origin.
 */
package com.miremex.graphicaleditor;

import java.lang.reflect.Field;

import com.miremex.objectmodel.elements.util.ActionChartPresentationUtils;
import com.miremex.ui.BaseConstants;
import com.miremex.util.ColorTools;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.RGB;

public class FigureConstants extends BaseConstants
{
	public static final Font LABEL_FONT = JFaceResources.getDefaultFont();
	
	public static final RGB GIS_POINT_FILL_RGB_LIGHT = new RGB(236, 162, 119);
	public static final RGB GIS_POINT_FILL_RGB_DARK = new RGB(219, 80, 0);
	public static final RGB GIS_POINT_OUTLINE_RGB_LIGHT = new RGB(221, 76, 11);
	public static final RGB GIS_POINT_OUTLINE_RGB_DARK = new RGB(128, 0, 0);
	
	public static boolean IS_WINDOWS_XP = false;
	/**
	 * The reflective read runs only on x86, and any of the four caught exceptions is swallowed, so
	 * IS_WINDOWS_XP stays false both when the version does not match and when it cannot be read.
	 */
	static
	{
		// Windows version is read reflectively from SWT's internal win32 OS class
		if ("x86".equals(Platform.getOSArch()))
		{
			try
			{
				Integer winMajor = null;
				Integer winMinor = null;
				Class<?> winClass = Class.forName("org.eclipse.swt.internal.win32.OS");
				Field majorField = winClass.getField("WIN32_MAJOR");
				Field minorField = winClass.getField("WIN32_MINOR");
				winMajor = (Integer) majorField.get(null);
				winMinor = (Integer) minorField.get(null);
				IS_WINDOWS_XP = winMajor == 5 && winMinor == 1;
			}
			catch (ClassNotFoundException e)
			{
			}
			catch (NoSuchFieldException e)
			{
			}
			catch (IllegalArgumentException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
		}
		// ORs the bold bit into each entry's style, so any style bits already set on the label
		// font data are kept.
		FontData[] fd = LABEL_FONT.getFontData();
		for (int i = 0; i < fd.length; i++)
		{
			fd[i].setStyle(fd[i].getStyle() | SWT.BOLD);
		}
	}
	
	public static final int FLAG_VISIBLE = 0x04;
	
	public static final int LABEL_MARGINS = 3;
	public static final String lABEL_REPLICATED_SIGNATURE = " [..]";

	public static final int MODEL_ELEMENT_FEEDBACK_OFFSET = 3;

	public static final int SLOPE_RADIUS = 15;
	public static final int COLLECTION_VARIABLE_SIZE = 14;
	/**
	 * Dash arrays alternate drawn and skipped lengths in pixels, so {1, 2} draws one pixel and
	 * then leaves a gap of two.
	 */
	public static final int[] LINE_DOTTED_PATTERN = new int[] {1, 2};
	public static final int[] LINE_DASHED_PATTERN = new int[] {4, 2};
	public static final int[] PATH_DASHED_PATTERN = new int[] {8, 2};

	public static final Dimension BRANCH_DIMENSION = new Dimension(24, 20);
	/**
	 * Four x,y pairs trace a diamond centred on the origin, 22 wide and 18 high, which fits inside
	 * the 24 by 20 BRANCH_DIMENSION.
	 */
	public static final int[] BRANCH_POINTS = new int[] {0, -9, 11, 0, 0, 9, -11, 0};
	public static final int HISTORY_STATE_SIZE = 16;
	public static final int FINAL_STATE_SIZE = 16;
	public static final int DYNAMIC_EVENT_SIZE = 20;
	public static final int PORT_SIZE = 5;
	public static final int SD_FEEDBACK_OFFSET = 4;

	public static final Color SD_LINE_COLOR = ColorTools.createColor(new RGB(46, 52, 56));

	public static final int STOCK_VARIABLE_SIZE_RADIUS = 3;

	public static final int[] PARAMETER_ARROW_POINTS = new int[] {11, -1, 15, 3, 7, 7};

	public static final int[] FLOW_VALVE_POINTS = new int[] {0, 0, -6, -9, 6, -9, 0, 0, 6, 9, -6, 9};
	public static final int[] FLOWAUX_EXTERNAL_POINTS = new int[] {-13, 4, -6, 0, -13, -4};

	public static final Color FS_DEPENDENCY_FILL_COLOR = ColorTools.createColor(new RGB(234, 193, 83));
	public static final Color FS_DEPENDENCY_LINE_COLOR = ColorTools.createColor(new RGB(157, 124, 56));
	public static final int FS_DEPENDENCY_LINE_WIDTH = 4;
	public static final int[] FS_DEPENDENCY_POINTS = new int[] {0, 2, 0, -2, 0, -2, 0, -5,
			16, 0, 0, 5, 0, 2};
	public static final double PLAIN_DEPENDENCY_MAXIMUM_RADIUS = 1000.0;
	public static final double PLAIN_DEPENDENCY_MARGIN = 10.0;

	public static final int[] COORDINATES_AXE_X_ARROW = new int[] {18, 3, 27, 0, 18, -3};
	public static final int[] COORDINATES_AXE_Y_ARROW = new int[] {3, 18, 0, 27, -3, 18};

	public static final int STATE_ANGLE_RADIUS = 17;

	/**
	 * The tip sits at the origin and the wings sit 12 to the left at y 3 and -3, so the arrow
	 * points along positive x.
	 */
	public static final int[] TRANSITION_ARROW = new int[] {-12, 3, 0, 0, -12, -3};
	/**
	 * Five points with the tip at the origin; at x -17 the notches at y 4 and -4 lie inside the
	 * outer wings at 7 and -7.
	 */
	public static final int[] FLOW_ARROW = new int[] {-17, 4, -17, 7, 0, 0, -17, -7, -17, -4};
	public static final int[] ATTRACTOR_ARROW = new int[] {-3, 0, 0, -5, 3, 0};
	public static final double TRANSITION_ANGLE_ROUNDNESS = 10;
	public static final double TRANSITION_ANGLE_MAX_RADIUS = 500;
	public static final double CONNECTOR_ANGLE_ROUNDNESS = 5;
	public static final double CONNECTOR_ANGLE_MAX_RADIUS = 500;

	public static final int[] FRAME_LINE_DASH = new int[] {3, 1};

	/**
	 * Letter glyphs are polygon outlines of x,y pairs lying within about 10 of the origin on each
	 * axis.
	 */
	public static final int[]	FUNCTION_LETTER						= new int[] { -6, -9, 7, -9, 7, -5, -2, -5, -2, -1, 4, -1, 4, 3, -2, 3, -2, 9, -6, 9 };
	public static final int[]	CUSTOM_DISTRIBUTION_LETTER		= new int[] { -5, -9, 4, -9, 7, -5, 7, -1, 4, 3, -1, 3, -1, -1, 3, -1, 3, -5, -1, -5, -1, 9, -5, 9 };
	public static final int[]	TABLE_FUNCTION_LETTER				= new int[] { -7, -9, 7, -9, 7, -5, 2, -5, 2, 9, -2, 9, -2, -5, -7, -5 };
	public static final int[]	PLAIN_VARIABLE_LETTER				= new int[] { -8, -9, -4, -9, 0, 4, 4, -9, 8, -9, 2, 10, -2, 10 };
	public static final int[]	ANALYSIS_DATA_LETTER					= new int[] { -6, -9, 4, -9, 8, -5, 8, 5, 4, 9, -6, 9, -6, 5, 4, 5, 4, -5, -2, -5, -2, 5, -6, 5 };
	public static final int[]	EO_LETTER							= new int[]	{ -2, -10, 2, -10, 8, 9, 4, 9, 0, -4, -4, 9, -8, 9 };
	public static final Rectangle	EO_LETTER_ADDITION = new Rectangle(-4, 2, 8, 4);
	public static final int[]	ROUTE_PROVIDER_LETTER				= new int[] { -2, 3, -2, 9, -6, 9, -6, -9,
																					3, -9, 6, -6, 6, 0, 4, 3, -2, 3,
																					-2, -1, 2, -1, 2, -5, -2, -5, -2, 3,
																					4, 3, 8, 9, 3, 9, 0, 3 };

	public static final int[] AGENT_POINTS = new int[] {-6, 3, -6, 5, -2, 5, -2, 8, -4, 12, -2, 13,
			0, 9, 2, 13, 4, 12, 2, 8, 2, 5, 6, 5, 6, 3};
	/**
	 * The points span x 0 to 11 and y 0 to 20, which keeps them inside the 12 by 22 EVENT_SIZE.
	 */
	public static final int[] EVENT_POINTS = new int[] {5, 0, 10, 0, 5, 9, 11, 9, 1, 20, 5, 12, 0, 12};
	public static final Dimension EVENT_SIZE = new Dimension(12, 22);

	public static final int ENVIRONMENT_SIZE = 24;

	public static final int CODE_ANGLE_RADIUS = 10;

	public static final Color ACTIONCHART_COLOR	= ColorTools.createColor(new RGB(210, 255, 160));
	public static final Color ACTIONCHART_COMMENT_COLOR	= new Color(null, 32, 128, 0);
	public static final Color ACTIONCHART_LIGHT_COLOR	= ColorTools.createColor(new RGB(240, 255, 230));
	public static final Color ACTIONCHART_LINE_COLOR	= ColorTools.createColor(new RGB(32, 64, 32));
	public static final Color ACTIONCHART_BREAK_COLOR	= ColorTools.createColor(new RGB(64, 128, 64));

	public static final int ACTIONCHART_SPACING			= 30;
	public static final int ACTIONCHART_SMALL_SPACING	= 20;

	public static final Font ACTIONCHART_CODE_FONT	= ActionChartPresentationUtils.ACTIONCHART_CODE_FONT;
	/**
	 * Being final, this field must be assigned exactly once, and the static block below does that.
	 */
	public static final Font ACTIONCHART_STRONG_CODE_FONT;
	static
	{
		// setStyle replaces the style rather than adding to it, so the strong font is bold only,
		// even if the code font was italic.
		FontData[] fd = ACTIONCHART_CODE_FONT.getFontData();
		for (FontData fdi : fd)
		{
			fdi.setStyle(SWT.BOLD);
		}
		// The font is created on the same device as the code font it derives from.
		ACTIONCHART_STRONG_CODE_FONT = new Font(ACTIONCHART_CODE_FONT.getDevice(), fd);
		fd = ACTIONCHART_CODE_FONT.getFontData();
		for (FontData fdi : fd)
		{
			fdi.setStyle(SWT.ITALIC);
		}
	}

	/**
	 * Integer arithmetic is evaluated left to right: 30 * 2 = 60, then 60 / 3 = 20. Grouping 2/3
	 * first would give 0.
	 */
	public static final int	DECISION_MIN_OFFSET			= ACTIONCHART_SPACING * 2/3;	// 20

	public static final int		ACTIONCHART_CODE_HPADDING	= 9;
	public static final int		ACTIONCHART_CODE_VPADDING	= 6;

	public static final int	LOOP_MIN_OFFSET			= ACTIONCHART_SPACING * 2/3;	// 20
	public static final int	ACTIONCHART_LOOP_OPACITY = 48;
	public static final Color ACTIONCHART_LOOP_COLOR	= ColorTools.createColor(new RGB(255, 224, 0));

	/**
	 * These paths are declared empty here and filled by the last static block, which runs after
	 * these initializers because static initialization follows textual order.
	 */
	public static final Path VIEWAREA_PATH = new Path(null);
	public static final Path VIEWAREA_ANGLED_PATH = new Path(null);
	public static final Path VIEWAREA_ANGLED_PATH2 = new Path(null);
	/**
	 * This rectangle is centred on (0, -15), the centre of the arc in VIEWAREA_PATH. The A and A2
	 * rectangles share the centres (10, 10) and (10, -10) of the two angled arcs.
	 */
	public static final Rectangle VIEWAREA_OVAL_RECTANGLE = new Rectangle(-3, -3 - 15, 6, 6);
	public static final Rectangle VIEWAREA_OVAL_RECTANGLE_A = new Rectangle(7, 7, 6, 6);
	public static final Rectangle VIEWAREA_OVAL_RECTANGLE_A2 = new Rectangle(7, -13, 6, 6);

	/**
	 * The 36 points are one start point followed by 35 control and end points, which the last
	 * static block turns into cubic segments.
	 */
	public static final int[] FLOW_CLOUD_POINTS = new int[] {
			-6, -8, -6, -8, -4, -13, 2, -12, 8, -11,
			7, -5, 7, -5, 7, -5, 10, -8, 13, -5,
			16, -1, 12, 1, 12, 1, 12, 1, 16, 4,
			13, 8, 10, 12, 5, 9, 5, 9, 5, 9,
			5, 13, -1, 13, -5, 13, -6, 9, -6, 9,
			-6, 9, -11, 12, -14, 7, -17, 2, -11, -1,
			-11, -1, -11, -1, -15, -3, -13, -7, -11, -11,
			-6, -8
	};
	public static final Path FLOW_CLOUD_PATH = new Path(null);

	/**
	 * Alpha values use SWT's 0 to 255 scale, where 0 is fully transparent and 255 fully opaque.
	 */
	public static final int ALPHA_INHERITANCE = 80;
	public static final int ALPHA_IGNORED = 120;
	public static final int ALPHA_DISABLED = 50;
	public static final int ALPHA_FEEDBACK = 30;
	public static final int ALPHA_OPAQUE = 255;
	public static final int ALPHA_ZERO = 0;

	public static final Color CONNECTOR_DIM_GRAY = ColorTools.createColor(new RGB(105, 105, 105));
	
	public static final Color TRAFFIC_LIGHT_GREEN = new Color(null, 0, 110, 0);
	public static final Color TRAFFIC_LIGHT_DARK_GREEN = new Color(null, 0, 63, 0);

	static
	{
		// The view area paths start at the origin, sweep a 240 degree clockwise arc and come back
		// to the origin, giving a wedge shape; the arc's bounding box and start angle set where
		// each wedge points.
		VIEWAREA_PATH.moveTo(0f, 0f);
		// A bounding box at (-7, -22) that is 14 square puts the arc's centre at (0, -15) with a
		// radius of 7.
		VIEWAREA_PATH.addArc(-7f, -22f, 14f, 14f, 210f, -240f);
		VIEWAREA_PATH.lineTo(0f, 0f);
		VIEWAREA_PATH.close();

		VIEWAREA_ANGLED_PATH.moveTo(0f, 0f);
		VIEWAREA_ANGLED_PATH.addArc(3f, 3f, 14f, 14f, 95f, -240f);
		VIEWAREA_ANGLED_PATH.lineTo(0f, 0f);
		VIEWAREA_ANGLED_PATH.close();

		VIEWAREA_ANGLED_PATH2.moveTo(0f, 0f);
		VIEWAREA_ANGLED_PATH2.lineTo(0f, 0f);
		VIEWAREA_ANGLED_PATH2.addArc(3f, -17f, 14f, 14f, 185f, -240f);
		VIEWAREA_ANGLED_PATH2.lineTo(0f, 0f);
		VIEWAREA_ANGLED_PATH.close();

		// Points after the first are taken in triples as cubic Bezier segments; the last one wraps to the start
		FLOW_CLOUD_PATH.moveTo(FLOW_CLOUD_POINTS[0], FLOW_CLOUD_POINTS[1]);
		PointList pl = new PointList(FLOW_CLOUD_POINTS);
		// The 72 ints give 36 points, so 12 segments. On the last segment, i = 11, index 36 is
		// past the end, so p3 wraps to point 0 and closes the outline.
		for (int i = 0; i < pl.size() / 3; i++)
		{
			Point p1 = pl.getPoint(1 + 3 * i);
			Point p2 = pl.getPoint(2 + 3 * i);
			Point p3;
			if (3 + 3 * i < pl.size())
			{
				p3 = pl.getPoint(3 + 3 * i);
			}
			else
			{
				p3 = pl.getPoint(0);
			}
			FLOW_CLOUD_PATH.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
		}
	}

	/**
	 * Twelve points at offsets of 10 and 20 (0x0A and 0x14) trace a plus-shaped outline, 40 wide
	 * and 40 high, around the origin.
	 */
	public static int[] JUNCTION_DEFAULT_OUTLINE = new int[] {
			-0x0A, -0x14,
			-0x0A, -0x0A,
			-0x14, -0x0A,
			-0x14,  0x0A,
			-0x0A,  0x0A,
			-0x0A,  0x14,
			0x0A,   0x14,
			0x0A,   0x0A,
			0x14,   0x0A,
			0x14,  -0x0A,
			0x0A,  -0x0A,
			0x0A,  -0x14};
	
	public static final int CREATE_ACTION_OFFSET_X = 20;
	public static final int CREATE_ACTION_OFFSET_Y = 20;
}
