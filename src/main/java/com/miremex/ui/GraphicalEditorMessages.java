/*
 * Gives the graphical editor its user-visible texts as public static String fields. A static block
 * fills them when the class is initialized, passing the bundle base name and this class to
 * NLS.initializeMessages. Callers read the fields directly, so adding a text takes both a field
 * here and a bundle entry spelled the same way.
 */
package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * The static block runs once, when this class is first initialized. Reading any of its fields,
 * even through a subclass name, initializes this class first, so the bundle is loaded before the
 * first text is read.
 */
public class GraphicalEditorMessages extends NLS {
    /**
     * Base name of the message bundle; moving or renaming the bundle's resource file means
     * changing this string.
     */
    private static final String BUNDLE_NAME =  "com.miremex.internal.graphicaleditor.resources.ge_messages";

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GraphicalEditorMessages.class);
    }

    /**
     * Instances are never needed; every message is read through the static fields. Protected so
     * that the other names of this class (thin subclasses such as PaletteLabels) can extend it.
     */
    protected GraphicalEditorMessages() {//do not instantiate
    }

    // field names are the message keys of the bundle
    public static String l;
    /**
     * These fields are public and not final, so any code can assign them. A read returns whatever
     * was last stored, starting with what the static initializer set.
     */
    public static String i;
    public static String f;
    public static String c;
    public static String d;
    public static String n;
    public static String h;
    public static String k;
    public static String j;
    public static String g;
    public static String m;
    public static String a;
    public static String e;
    public static String b;
    public static String ig;
    public static String dk;
    public static String bg;
    public static String jc;
    public static String fj;
    public static String ie;
    public static String ai;
    public static String mc;
    public static String cj;
    public static String hc;
    public static String hm;
    public static String lh;
    public static String jm;
    public static String fl;
    public static String jk;
    public static String gl;
    public static String nd;
    public static String nk;
    public static String kn;
    public static String kh;
    public static String bd;
    public static String fd;
    public static String bm;
    public static String dh;
    public static String mi;
    public static String id;
    public static String af;
    public static String am;
    public static String fc;
    public static String hk;
    public static String cn;
    public static String mj;
    public static String il;
    public static String ni;
    public static String gc;
    public static String ii;
    public static String km;
    public static String cm;
    public static String ml;
    public static String cf;
    public static String mf;
    public static String nm;
    public static String ki;
    public static String je;
    public static String cl;
    public static String da;
    public static String bi;
    public static String jj;
    public static String kk;
    public static String bc;
    public static String ng;
    public static String dg;
    public static String ja;
    public static String ed;
    public static String kj;
    public static String bh;
    public static String nn;
    public static String ae;
    public static String ci;
    public static String hj;
    public static String gj;
    public static String eh;
    public static String kg;
    public static String na;
    public static String kd;
    public static String di;
    public static String ei;
    public static String hd;
    public static String ji;
    public static String ka;
    public static String fn;
    public static String fk;
    public static String ch;
    public static String hl;
    public static String gf;
    public static String be;
    public static String gi;
    public static String ad;
    public static String kl;
    public static String ib;
    public static String mm;
    public static String fi;
    public static String hb;
    public static String mb;
    public static String jb;
    public static String ek;
    public static String de;
    public static String lj;
    public static String en;
    public static String li;
    public static String an;
    public static String jn;
    public static String hg;
    public static String mn;
    public static String kb;
    public static String dl;
    public static String df;
    public static String nb;
    public static String le;
    public static String gn;
    public static String im;
    public static String ab;
    public static String in;
    public static String fa;
    /**
     * A field cannot be named after the Java keyword if, so this one carries a trailing
     * underscore, and its bundle key has to match the name as written here.
     */
    public static String if_;
    public static String db;
    public static String ca;
    public static String ia;
    public static String gb;
    public static String dc;
    public static String ma;
    public static String nl;
    public static String eg;
    public static String fh;
    public static String ld;
    public static String kf;
    public static String ah;
    public static String me;
    public static String bn;
    public static String cg;
    public static String nh;
    public static String fe;
    public static String la;
    public static String ba;
    public static String md;
    public static String ak;
    public static String ck;
    public static String aj;
    public static String fg;
    public static String jl;
    public static String ec;
    public static String ne;
    public static String gk;
    public static String ha;
    public static String ll;
    public static String ln;
    public static String lg;
    public static String el;
    public static String ea;
    public static String hn;
    public static String ga;
    public static String bb;
    public static String lm;
    public static String kc;
    public static String ej;
    public static String dm;
    public static String bl;
    public static String ag;
    public static String lf;
    public static String lk;
    public static String cb;
    public static String fb;
    public static String ff;
    public static String ee;
    public static String gm;
    public static String eb;
    public static String hh;
    public static String gd;
    public static String al;
    public static String fm;

    // hidden keys read through EditorStrings
    public static String bgf, dd, fhl, ke;

    // descriptive keys that callers read; the bundle holds their texts (see NLS)
    public static String ACTION, addLevelText, addPoints, addService, AddToExistingGroup;
    public static String AddToExistingGroupAction_Text, AddToGroupAction_UndoPrefix;
    public static String AddToGroupAction_UndoSuffix, addWatch, AGENT, Align, alignMenuLabel;
    public static String alwaysShowTooltip, ANALYSIS, appendPoints, ARC_EDIT_OPERATION;
    public static String ARC_EDIT_STATUS, Arrange, AUTO_SCALE_OBJECT3D_MESSAGE;
    public static String AUTO_SCALE_OBJECT3D_TITLE, BarChart, BLOCKS, bringForward, bringToFront;
    public static String centerMapQuestion, CHANGE_SCALE_MESSAGE, CHANGE_SCALE_TITLE;
    public static String CHANGE_SEGMENT, changeControlPoints, changeDirection, changeLinkTarget;
    public static String changeSegment, changeTargetTitle, CHARTS, clearLaneConnectors;
    public static String CLONE_OPERATION, CLONE_OPERATION_PREFIX, CLONE_STATUS, commandNamePrefix;
    public static String connectButtonText, connectionOperation, CONNECTIVITY, controlPoints;
    public static String CONTROLS, Convert, convertActionChartToFunction, convertCadToMarkup;
    public static String ConvertEmbeddedObjects, convertToAreas, convertToNetworkElements;
    public static String convertToRailElements, ConvertToSchedule, convertToTargetLines;
    public static String convertToWalls, coordinatesFormat, COPY_RESOURCES_ERROR, copyAsImage;
    public static String CRANE_JIB_COORDINATES, CRANE_TROLLEY_COORDINATES, CREATE_FLOWCHART_BLOCK;
    public static String CREATE_FLOWCHART_BLOCK_TITLE, createAttractors, createButtonText;
    public static String CreateChart, CreateControl, createDataSet, CreateGroupAction_Text;
    public static String createLevelActionText, CreateMissingLinks, createPrefix, createRoute;
    public static String createShadow, customSize, DATA, DEVELOPER_MODE_BLOCKS;
    public static String dimNonCurrentTooltip, drawMenuLabel, DropTool_AddElement;
    /**
     * DropTool_AddElement and DropTool_AddElements, like the Move pair below, are separate fields,
     * so the singular and plural texts each need their own key.
     */
    public static String DropTool_AddElements, DropTool_AddEmbeddedObject;
    public static String DropTool_MarkupIntoScaledContainerForbidden, DropTool_MoveElement;
    public static String DropTool_MoveElements, EditBoxControl, editGISMap, editPoints;
    public static String ELEMENT_NOT_AVAILABLE, ELEMENT_NOT_FOUND, ERROR_TITLE, ESCALATOR_DIRECTION;
    public static String ESCALATOR_DIRECTION_STATUS, finishEditGISMap, finishEditPoints;
    public static String FixVariableLinks, FLUID, formatCode, getParametersFromObject, GIS;
    public static String GIS_MOVE, GIS_MOVE_STATUS, goToViewArea, gridMenuLabel, GroupAction_Shape;
    /**
     * GroupAction_Shape and GroupAction_Shapes are two distinct fields, each with its own key.
     */
    public static String GroupAction_Shapes, Grouping, groupingMenuLabel, handleDragStatus;
    public static String hideConditionsNotUpdated, hideElements2D, hideElements3D, hideLinks;
    public static String hideMarkups, hideMenu, hideMenuLabel, hideNonCurrentTooltip, hideShapes;
    public static String horizontalCenter, horizontalLeft, horizontalRight, iconAreaTitle;
    public static String incompatibleVersion, insertPoint, INSPECTION_WINDOW_CONTENT;
    public static String INVALID_CONNECTION, INVALID_PROPERTY_TYPE, invertDecision, inViewOnlyLabel;
    public static String jobNamePrefix, LABEL_MOVE, LABEL_MOVE_STATUS, LARGE_ICONS, LATITUDE_LABEL;
    /**
     * latitudeLabel and LATITUDE_LABEL on the line above differ only in case. Java names are
     * case-sensitive, so they are two fields and two keys, each needing its own bundle entry. The
     * same holds for longitudeLabel and LONGITUDE_LABEL.
     */
    public static String latitudeLabel, layoutCenterAndLeft, layoutCenterAndRight;
    public static String layoutDecisionMenu, layoutLeftAndCenter, layoutLeftAndRight;
    public static String layoutRightAndCenter, layoutRightAndLeft, LEGEND_EDIT_OPERATION;
    public static String LEGEND_EDIT_STATUS, levelsToggleText, licenseModeError, LINK_EDIT;
    /**
     * The singular and plural names and their Command forms (lockShape, lockShapes,
     * lockShapeCommand, lockShapesCommand) are four separate keys, and the unlock group below has
     * four as well.
     */
    public static String LINK_EDIT_STATUS, LIST, Locking, lockShape, lockShapeCommand, lockShapes;
    public static String lockShapesCommand, LONGITUDE_LABEL, longitudeLabel, makeBidirectionalTitle;
    public static String MARKUP, MATERIAL_HANDLING, MODEL, MODEL_TREE_HIDDEN_HEADER;
    public static String MODEL_TREE_HIDDEN_TEXT, MODIFY_POLYLINE, MORE_PALETTES, moveOperationName;
    public static String movePointLabel, movePointStatus, moveSelectionCoordinates;
    public static String moveSelectionOperationName, moveStatusMessage, moveTransitionIconOperation;
    public static String MULTIPLE_GIS_MOVE, newNameLabelText, noChangedPropertiesMessage;
    public static String noChangedPropertiesTitle, NOT_CONNECTED_TITLE, OPEN_LIBRARY;
    public static String orderMenuLabel, originalSize, OTHER_BLOCKS, PALETTE_HIDDEN_HEADER;
    public static String PALETTE_HIDDEN_TEXT, PALETTE_TITLE, parkingPositionFormat, PEDESTRIAN;
    public static String peerLabelText, pixelsPerMeterText, pointCoordinatesFormat, PRESENTATION;
    public static String PRESENTATION_3D, PROFESSIONAL, RAIL, refactoringHint;
    public static String RemoveFromGroupAction_Text, RemoveFromGroupAction_UndoPrefix;
    public static String RemoveFromGroupAction_UndoSuffix, removePoint, RemoveUnusedLinks;
    public static String renameCommandLabel, resetLaneConnectors, RESIZE_OPERATION;
    public static String resizeChartAreaLabel, resizeChartAreaStatus, resizeLabel;
    public static String resizeOperationName, resizeStatus, resizeStatusMessage, resolveIndicators;
    /**
     * ROTATE_OPERATION, rotateOperation and rotateOperationName are three separate fields, so each
     * needs its own bundle entry.
     */
    public static String ROAD, ROTATE_OPERATION, rotateOperation, rotateOperationName;
    public static String rotateStatusMessage, rotationAngleStatus, rotationCoordinatesFormat;
    public static String routeError, routeFromHere, routeToHere, saveAsTemplate, scaleFormat;
    public static String searchJobName, searchJobQueryPrefix, searchLabel, searchToolTip, selectAll;
    public static String SELECTED_ELEMENTS_COUNT, selectFlowchart, SelectGroupAction_Text;
    public static String selectGroupContents, selectLevelContents, selectLevelElements;
    public static String selectNetworkContents, selectPresentation, selectRegionLabel;
    public static String selectRoadNetworkElements, selectVariableMessage, selectVariableTitle;
    public static String sendBackward, sendToBack, sizeCoordinatesFormat, sizeFormat, SliderControl;
    public static String SMALL_ICONS, sourceConnectionStatus, split, STATECHART, symmetryLabelText;
    public static String SYSTEM_DYNAMICS, targetConnectionStatus, TimePlot, ToggleAxesAction_Text;
    public static String ToggleGridAction_Text, ToggleSnapAction_Text, trolleyLocationFormat;
    public static String ungroupActionText, unlockAllShapes, unlockShape, unlockShapeCommand;
    public static String unlockShapes, unlockShapesCommand, verticalBottom, verticalCenter;
    public static String verticalTop, ViewAreaAction_ScrollToOrigin, ViewAreaAction_Text, zoom100;
    public static String zoomIn, zoomMenuLabel, zoomOut, zoomScaleTooltip;
    // descriptive keys of com.miremex.ui's own dialogs and messages
    public static String cadLayersLabel, createAgents, joinToleranceLabel, keepOriginalLabel, markupWidthLabel;
    /**
     * These share one class with every field above, so a new name here must not repeat any earlier
     * one: two static fields of the same name in one class do not compile.
     */
    public static String agentTypeNameLabel, existingTypeLabel, layoutModeLabel, populationNameLabel;
    public static String rememberDecision, sourceParametersLabel, spaceTypeLabel, templateName, templateProperties;
    public static String unresolvedClassReferences;
}
