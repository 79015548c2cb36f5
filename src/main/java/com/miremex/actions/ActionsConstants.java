/*
 * Holds String identifiers for context menus, actions and status-line fields in the graphical
 * editor, grouped by a dotted prefix that names their area. The class holds constants only, with
 * no behaviour. Code elsewhere looks items up by these exact strings, so changing a value changes
 * which menu or action it matches, even when the constant name stays the same.
 */
package com.miremex.actions;

public class ActionsConstants {

	/**
	 * Menu ids share the com.miremex.actions.menu prefix and differ only in the last segment. For
	 * example, ORDER_MENU ends in "arrange" rather than "order".
	 */
	public static final String GROUPING_MENU = "com.miremex.actions.menu.grouping"; //$NON-NLS-1$
	public static final String EXISTING_GROUPS_MENU = "com.miremex.actions.menu.existinggroups"; //$NON-NLS-1$
	public static final String ORDER_MENU = "com.miremex.actions.menu.arrange"; //$NON-NLS-1$
	public static final String ALIGN_MENU = "com.miremex.actions.menu.align"; //$NON-NLS-1$
	public static final String TRANSFORM_MENU = "com.miremex.actions.menu.transform"; //$NON-NLS-1$
	public static final String VIEW_MENU = "com.miremex.actions.menu.view"; //$NON-NLS-1$
	public static final String SELECT_MENU = "com.miremex.actions.menu.select"; //$NON-NLS-1$

	/**
	 * Selection commands live under the select segment, matching SELECT_MENU's last segment.
	 */
	public static final String SELECT_ALL_ACTION = "com.miremex.actions.select.selectall"; //$NON-NLS-1$
	public static final String SELECT_GROUP_CONTENTS_ACTION = "com.miremex.actions.select.selectgroupcontents"; //$NON-NLS-1$
	public static final String SELECT_WALLS_ACTION = "com.miremex.actions.select.selectwalls"; //$NON-NLS-1$
	
	/**
	 * These four z-order ids come in pairs: one moves a single step and one moves to the end of
	 * the stack, in each direction.
	 */
	public static final String BRING_TO_FRONT_ACTION = "com.miremex.actions.zorder.bringtofront"; //$NON-NLS-1$
	public static final String BRING_FORWARD_ACTION = "com.miremex.actions.zorder.bringforward"; //$NON-NLS-1$
	public static final String SEND_BACKWARD_ACTION = "com.miremex.actions.zorder.sendbackward"; //$NON-NLS-1$
	public static final String SEND_TO_BACK_ACTION = "com.miremex.actions.zorder.sendtoback"; //$NON-NLS-1$
	
	/**
	 * Alignment ids pair an axis with a position. There are three horizontal ids (left, center,
	 * right) and three vertical ids (top, center, bottom).
	 */
	public static final String HORIZONTAL_ALIGN_LEFT = "com.miremex.actions.align.horizontalleft"; //$NON-NLS-1$
	public static final String HORIZONTAL_ALIGN_CENTER = "com.miremex.actions.align.horizontalcenter"; //$NON-NLS-1$
	public static final String HORIZONTAL_ALIGN_RIGHT = "com.miremex.actions.align.horizontalright"; //$NON-NLS-1$
	public static final String VERTICAL_ALIGN_TOP = "com.miremex.actions.align.verticaltop"; //$NON-NLS-1$
	public static final String VERTICAL_ALIGN_CENTER = "com.miremex.actions.align.verticalcenter"; //$NON-NLS-1$
	public static final String VERTICAL_ALIGN_BOTTOM = "com.miremex.actions.align.verticalbottom"; //$NON-NLS-1$
	

	/**
	 * These ids name status-line fields rather than actions, so they use the status segment.
	 */
	public static final String STATUS_CATEGORY_COORDINATES_FIELD = "com.miremex.actions.status.coordinates"; //$NON-NLS-1$
	public static final String STATUS_CATEGORY_HIDE_FIELD = "com.miremex.actions.status.hide"; //$NON-NLS-1$
	
	/**
	 * Editing actions share the com.miremex.actions.edit prefix.
	 */
	public static final String CREATE_SHADOW_ACTION = "com.miremex.actions.edit.createshadow"; //$NON-NLS-1$
	public static final String CREATE_DATASET_ACTION = "com.miremex.actions.edit.createdataset"; //$NON-NLS-1$
	public static final String ADD_REMOVE_SHAPES_ACTION = "com.miremex.actions.edit.addremoveshapes"; //$NON-NLS-1$
	public static final String REMOVE_FROM_GROUP_ACTION = "com.miremex.actions.edit.removeshapesfromgroup"; //$NON-NLS-1$

	public static final String CREATE_GROUP_ACTION = "com.miremex.actions.edit.creategroup"; //$NON-NLS-1$
	public static final String ADD_TO_GROUP_ACTION = "com.miremex.actions.edit.addtogroup"; //$NON-NLS-1$
		
	public static final String CONVERT_TO_WALLS_ACTION = "com.miremex.actions.edit.converttowalls"; //$NON-NLS-1$
	public static final String CONVERT_TO_NETWORK_ELEMENTS_ACTION = "com.miremex.actions.edit.converttonetworkselements"; //$NON-NLS-1$
	public static final String CONVERT_TO_RAIL_ELEMENTS_ACTION = "com.miremex.actions.edit.converttorailelements"; //$NON-NLS-1$
	
	/**
	 * Ungroup uses the group segment, unlike CREATE_GROUP_ACTION and ADD_TO_GROUP_ACTION, which
	 * sit under edit.
	 */
	public static final String UNGROUP_ACTION = "com.miremex.actions.group.ungroup"; //$NON-NLS-1$

	/**
	 * This id has no area segment and sits directly under com.miremex.actions.
	 */
	public static final String EDIT_POINTS_ACTION = "com.miremex.actions.editpoints"; //$NON-NLS-1$
	
	public static final String LOCK_ACTION = "com.miremex.actions.locking.lock"; //$NON-NLS-1$
	
	/**
	 * LOCKING_MENU and CONVERT_MENU follow the menu prefix, while their actions use the locking
	 * and edit segments.
	 */
	public static final String LOCKING_MENU = "com.miremex.actions.menu.locking"; //$NON-NLS-1$

	public static final String CONVERT_MENU = "com.miremex.actions.menu.convert"; //$NON-NLS-1$
	
	public static final String CONVERT_TO_TARGET_LINES_ACTION = "com.miremex.actions.edit.converttotargetlines"; //$NON-NLS-1$
	public static final String CONVERT_TO_AREAS_ACTION = "com.miremex.actions.edit.converttoareas"; //$NON-NLS-1$

	public static final String CREATE_CONTROL_ACTION = "com.miremex.actions.edit.createcontrol"; //$NON-NLS-1$
	/**
	 * This menu id sits under the edit prefix, not the menu prefix used by GROUPING_MENU and the
	 * others. The same holds for CREATE_CHART_MENU and FIX_VARIABLE_LINKS_MENU.
	 */
	public static final String CREATE_CONTROL_MENU = "com.miremex.actions.edit.createcontrolmenu"; //$NON-NLS-1$
	public static final String CREATE_CHART_ACTION = "com.miremex.actions.edit.createchart"; //$NON-NLS-1$
	public static final String CREATE_CHART_MENU = "com.miremex.actions.edit.createchartmenu"; //$NON-NLS-1$
	public static final String SELECT_FLOWCHART_ACTION = "com.miremex.actions.edit.selectflowchart"; //$NON-NLS-1$
	public static final String SPLIT_ACTION = "com.miremex.actions.edit.split"; //$NON-NLS-1$
	public static final String APPEND_POINTS_ACTION = "com.miremex.actions.edit.appendpoints"; //$NON-NLS-1$
	public static final String CONVERT_EMBEDDED_OBJECTS_ACTION = "com.miremex.actions.edit.convertembeddedobjects"; //$NON-NLS-1$
	public static final String CHANGE_SEGMENT_ACTION = "com.miremex.actions.edit.changesegment"; //$NON-NLS-1$
	public static final String EDIT_GIS_MAP_ACTION = "com.miremex.actions.edit.editgismap"; //$NON-NLS-1$
	public static final String FIX_VARIABLE_LINKS_MENU = "com.miremex.actions.edit.fixvariablelinksmenu"; //$NON-NLS-1$
	/**
	 * The two link-fixing actions below belong under FIX_VARIABLE_LINKS_MENU by name, but no code
	 * here ties them to it.
	 */
	public static final String CREATE_MISSING_LINKS_ACTION = "com.miremex.actions.edit.createmissinglinks"; //$NON-NLS-1$
	public static final String REMOVE_UNUSED_LINKS_ACTION = "com.miremex.actions.edit.removeunusedlinks"; //$NON-NLS-1$
	/**
	 * The route ids form a pair: one marks the start point and one marks the end point.
	 */
	public static final String ROUTE_FROM_HERE_ACTION = "com.miremex.actions.edit.routefromhere"; //$NON-NLS-1$
	public static final String ROUTE_TO_HERE_ACTION = "com.miremex.actions.edit.routetohere"; //$NON-NLS-1$
	public static final String CREATE_FLOWCHART_BLOCK_ACTION = "com.miremex.actions.edit.createflowchartblock"; //$NON-NLS-1$
	public static final String GET_PARAMETERS_FROM_OBJECT_ACTION = "com.miremex.actions.edit.getparametersfromobject"; //$NON-NLS-1$
	
	/**
	 * The level-choice menu returns to the shared com.miremex.actions.menu prefix.
	 */
	public static final String CHOOSE_LEVEL_MENU = "com.miremex.actions.menu.chooselevel"; //$NON-NLS-1$

	/**
	 * CAD conversion ids. The path id uses the com.miremex.actions prefix, while the others use
	 * com.miremex.action. Keep each value exactly as written.
	 */
	public static final String CONVERT_CAD_TO_PATH = "com.miremex.actions.convertcadtopath"; //$NON-NLS-1$
	public static final String CONVERT_CAD_TO_ROAD = "com.miremex.action.convertcadtoroad"; //$NON-NLS-1$
	public static final String CONVERT_CAD_TO_MARKUP = "com.miremex.action.convertcadtomarkup"; //$NON-NLS-1$
	public static final String CONVERT_CAD_TO_CONVEYOR = "com.miremex.action.convertcadtoconveyor"; //$NON-NLS-1$
	public static final String CONVERT_CAD_TO_WALL = "com.miremex.action.convertcadtowall"; //$NON-NLS-1$
}
