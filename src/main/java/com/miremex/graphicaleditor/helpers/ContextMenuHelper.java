/*
 * Fills Eclipse JFace context menus for the graphical editor's canvas with actions chosen from the
 * current selection. addSelectionActions handles the selection itself. It first adds the checks
 * for one selected element, or the create-collection check for several, then runs a fixed sequence
 * of helpers that each test the whole selection and either add an action or submenu or return
 * silently. addViewerActions adds grouping, arrange, align, locking, convert, template and
 * flowchart entries when something is selected, and only an unlock-all entry when nothing is. All
 * members are static, and the only shared data is the fixed set of numeric primitive type names
 * read by the chart and control helpers.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.actions.align.HorizontalAlignAction;
import com.miremex.actions.align.VerticalAlignAction;
import com.miremex.actions.convert.ConvertActionChartToFunctionAction;
import com.miremex.actions.convert.ConvertCADToMarkup;
import com.miremex.actions.convert.ConvertEmbeddedObjectsAction;
import com.miremex.actions.convert.ConvertGISSpaceToContinuousAction;
import com.miremex.actions.convert.ConvertTableFunctionToScheduleAction;
import com.miremex.actions.convert.ConvertToAreasAction;
import com.miremex.actions.convert.ConvertToMarkupAction;
import com.miremex.actions.convert.ConvertToNetworkElementsAction;
import com.miremex.actions.convert.ConvertToRailElementsAction;
import com.miremex.actions.convert.ConvertToTargetLinesAction;
import com.miremex.actions.convert.ConvertToWallsAction;
import com.miremex.actions.create.AbstractCreateCollectionAction;
import com.miremex.actions.edit.AddPointsAction;
import com.miremex.actions.edit.AddServiceAction;
import com.miremex.actions.edit.AddWatchAction;
import com.miremex.actions.edit.AppendPointsAction;
import com.miremex.actions.edit.ChangeDirectionAction;
import com.miremex.actions.edit.ChangeSegmentAction;
import com.miremex.actions.edit.ClearLaneConnectorsAction;
import com.miremex.actions.edit.CodeFormatAction;
import com.miremex.actions.edit.ControlPointsAction;
import com.miremex.actions.edit.CreateCollectionFromGEAction;
import com.miremex.actions.edit.CreateDataSetAction;
import com.miremex.actions.edit.CreateNodeAction;
import com.miremex.actions.edit.CreateRouteAction;
import com.miremex.actions.edit.CreateShadowAction;
import com.miremex.actions.edit.EditGISMapAction;
import com.miremex.actions.edit.EditPointsAction;
import com.miremex.actions.edit.InvertDecisionAction;
import com.miremex.actions.edit.LayoutDecisionActions;
import com.miremex.actions.edit.MassiveIndicatorResolveAction;
import com.miremex.actions.edit.ResetLaneConnectorsAction;
import com.miremex.actions.edit.SplitAction;
import com.miremex.actions.edit.chart.AbstractCreateChartAction;
import com.miremex.actions.edit.chart.CreateBarChartAction;
import com.miremex.actions.edit.chart.CreateHistogram2DAction;
import com.miremex.actions.edit.chart.CreateHistogramAction;
import com.miremex.actions.edit.chart.CreatePlotAction;
import com.miremex.actions.edit.chart.CreateTimePlotAction;
import com.miremex.actions.edit.control.CreateControlAction;
import com.miremex.actions.edit.control.CreateCustomControlAction;
import com.miremex.actions.grouping.AddToExistingGroupAction;
import com.miremex.actions.grouping.CreateGroupAction;
import com.miremex.actions.grouping.RemoveFromGroupAction;
import com.miremex.actions.grouping.SelectGroupAction;
import com.miremex.actions.grouping.UngroupAction;
import com.miremex.actions.locking.LockAction;
import com.miremex.actions.locking.UnlockAction;
import com.miremex.actions.locking.UnlockAllAction;
import com.miremex.actions.order.BringForwardAction;
import com.miremex.actions.order.BringToFrontAction;
import com.miremex.actions.order.SendBackwardAction;
import com.miremex.actions.order.SendToBackAction;
import com.miremex.actions.refactor.CreateFlowchartBlockAction;
import com.miremex.actions.refactor.GetParametersFromObjectAction;
import com.miremex.actions.select.SelectElementsAction;
import com.miremex.actions.select.SelectFlowchartAction;
import com.miremex.actions.select.SelectGroupContentsAction;
import com.miremex.actions.select.SelectPresentationAction;
import com.miremex.actions.templates.ApplyTemplateAction;
import com.miremex.actions.templates.SaveAsTemplateAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.edit.CompoundEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.edit.PolylineEditor;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.IClosed;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.IConnectableGISNode;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.suggesion.SuggestionType;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManager;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PackageRegistry;
import com.miremex.ui.CopyAsImageLabels;
import com.miremex.views.temporary.TemporaryModelElementCreateAgentAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The context menu helper class for the graphical editor. Acts like a class
 * with static methods.
 */
public class ContextMenuHelper {
	/**
	 * Numeric primitive type names, matched against the type strings of plain variables and the
	 * generated types of parameters. boolean and char are absent, so such variables never reach
	 * the chart submenu or the edit box and slider submenu. Boolean and String variables are
	 * handled instead by the single create-control branch in addVariableActions.
	 */
	private static Set<String> primitiveTypeNames = new HashSet<String>();

	static {
		primitiveTypeNames.add("byte");
		primitiveTypeNames.add("short");
		primitiveTypeNames.add("int");
		primitiveTypeNames.add("long");
		primitiveTypeNames.add("float");
		primitiveTypeNames.add("double");
	}

	/**
	 * Adds nothing when the selection is empty; otherwise CodeFormatAction always comes first. A
	 * single element passes through a chain of independent instanceof checks, so one element can
	 * collect several actions: a Level gets both select-contents and select-walls. Several
	 * elements get only the create-collection check. Both paths then run the same whole-selection
	 * helpers, whose call order fixes the order of entries in the menu.
	 */
	public static void addSelectionActions(FigureCanvasViewer figureCanvas, IMenuManager builder) {
		if (figureCanvas.selectionIsEmpty()) {
			return;
		}

		Collection<AbstractModelElement> selection = figureCanvas.getSelectedElements();

		builder.add(new CodeFormatAction(figureCanvas, selection));

		if (selection.size() == 1) {
			AbstractModelElement element = selection.iterator().next();
			AbstractContainerElement container = ObjModelUtils.getParentContainer(element);
			// A single element whose parent container is neither the viewer's container nor null
			// belongs to a nested scope. Returning here also skips every whole-selection helper at
			// the end, so such an element gets only the code format action.
			if (!(container == figureCanvas.getContainerElement() || container == null)) {
				// too local scope
				return;
			}

			if (element instanceof EmbeddedObject && SelectPresentationAction.isValid((EmbeddedObject) element)) {
				builder.add(new SelectPresentationAction(figureCanvas, (EmbeddedObject) element));
			}
			// Only point nodes reporting isFakeNode get the create-node action; other point nodes
			// get nothing from this check.
			if (element instanceof PointNode) {
				PointNode pointNode = (PointNode) element;
				if (pointNode.isFakeNode()) {
					builder.add(new CreateNodeAction(figureCanvas, pointNode));
				}
			}
			if (element instanceof Services) {
				builder.add(new AddServiceAction(figureCanvas, (Services) element));
			}
			if (element instanceof IShadowable) {
				builder.add(new CreateShadowAction(figureCanvas, (IShadowable) element));
			}
			// Only dynamic and plain variables qualify, even though the cast is to their common
			// Variable type; other Variable kinds get no data set action here.
			if (element instanceof DynamicVariable || element instanceof PlainVariable) {
				builder.add(new CreateDataSetAction(figureCanvas, (Variable) element));
			}
			if (element instanceof Network || element instanceof Group || element instanceof Level) {
				builder.add(new SelectGroupContentsAction(figureCanvas, (IGraphicalContainer) element));
			}
			if (element instanceof Level) {
				// Levels additionally get an action that selects the AbstractWall elements they
				// contain.
				builder.add(new SelectElementsAction(figureCanvas, (IContainer) element, AbstractWall.class));
			}
			// A road junction gets both lane connector actions, clear and reset, side by side.
			if(element instanceof RoadJunction){
				builder.add(new ClearLaneConnectorsAction(figureCanvas, (RoadJunction)element));
				builder.add(new ResetLaneConnectorsAction(figureCanvas, (RoadJunction)element));
			}
			boolean isTrafficLight = (element instanceof TrafficLight);
			// CAD conversion depends on the named preference; with the preference off, a CAD
			// drawing gets no conversion entry.
			if(MireMexPreferences.getPreferenceStore().getBoolean("MireMex.UseCadToMarkupConverter") &&
					element instanceof CADDrawing) {
				builder.add(new ConvertCADToMarkup(figureCanvas, (CADDrawing)element));
			}
			// Road networks get an action that selects their Road elements.
			if(element instanceof RoadNetwork){
				builder.add(new SelectElementsAction(figureCanvas, (IContainer)element, Road.class));
			}
			// Append and split are offered only for open shapes. An IClosed element that reports
			// isClosed() sets doAppendPoints to false, while elements not implementing IClosed
			// always count as open. Queue lines and serpentines get AddPointsAction instead of
			// append, even when closed. Edit points is added in every case, so a closed polygon
			// markup gets edit points alone.
			if (isPointable(element)) {
				boolean doAppendPoints = true;
				if (element instanceof IClosed) {
					doAppendPoints = !((IClosed) element).isClosed();
				}

				if (element instanceof QueueLine || element instanceof QueueSerpentine) {
					builder.add(new AddPointsAction(figureCanvas, element, true));
				} else if (doAppendPoints) {
					builder.add(new AppendPointsAction(figureCanvas, element));
				}
				if (doAppendPoints) {
					builder.add(new SplitAction(figureCanvas, element));
				}
				builder.add(new EditPointsAction(figureCanvas, element));
			}

			// Because hasTangents covers ISegmentModel, Pathway and the queue types, all of those
			// get the change-direction action alongside lines, IDifference elements, target lines
			// and pipes.
			if (element instanceof BaseLine || element instanceof IDifference || element instanceof TargetLine
					|| element instanceof Pipe || hasTangents(element)) {
				builder.add(new ChangeDirectionAction(figureCanvas, (AbstractGraphicalElement) element));
			}
			// The control points action is withheld while the canvas's current editor is a
			// PolylineEditor or a CompoundEditor.
			if (element instanceof IControlPoints && !(figureCanvas.getCurrentEditor() instanceof PolylineEditor)
					&& !(figureCanvas.getCurrentEditor() instanceof CompoundEditor)) {
				builder.add(new ControlPointsAction(figureCanvas, (IControlPoints) element));
			}

			if (element instanceof ISegmentModel) {
				builder.add(new ChangeSegmentAction(figureCanvas, element));
			}

			// Decisions get both the invert action and the layout action.
			if (element instanceof Decision) {
				Decision decision = (Decision) element;
				builder.add(new InvertDecisionAction(figureCanvas, decision));
				builder.add(new LayoutDecisionActions(figureCanvas, decision));
			}

			// Variables may also get create-control entries; addVariableActions decides which
			// kinds qualify and in which form.
			if (element instanceof Variable) {
				addVariableActions(figureCanvas, builder, (Variable) element);
			}

			// A GIS map gets the two route actions followed by a separator, then the edit action.
			// Conversion to markup is added only when the map has at least one shape file, and the
			// space conversion submenu only when it has graphical children.
			if (element instanceof GISMap) {
				GISMap gisMap = (GISMap) element;
				addGisActions(figureCanvas, builder, gisMap);
				builder.add(new EditGISMapAction(figureCanvas, gisMap));
				if (gisMap.getShapeFiles().size() > 0) {
					builder.add(new ConvertToMarkupAction(gisMap));
				}
				if (gisMap.getGraphicalChildren().size() > 0) {
					ConvertGISSpaceToContinuousAction.addConvertGISSpaceSubmenu(builder, gisMap);
				}
			}

			// GIS markup that is also a connectable node gets route actions for the map that
			// ObjModelUtils.findGISMap returns for the viewer's container; when it returns null no
			// route actions are added.
			if (element instanceof AbstractGISMarkup && element instanceof IConnectableGISNode) {
				GISMap gisMap = ObjModelUtils.findGISMap(figureCanvas.getContainerElement());
				if (gisMap != null) {
					addGisActions(figureCanvas, builder, gisMap);
				}
			}

			if (element instanceof ActionChart) {
				builder.add(new ConvertActionChartToFunctionAction(figureCanvas, (ActionChart) element));
			}
		} else {
			// Reached only for two or more elements, since the empty case returned at the start.
			addCreateCollectionAction(figureCanvas, builder, selection);
		}
		// The whole-selection helpers below run for single and multiple selections alike; for
		// example a single DataSet passes addChartActions and a single TableFunction passes
		// addTableFunctionActions.
		TemporaryModelElementCreateAgentAction.addAgentsSubmenu(builder, selection);
		addChartMenuActions(figureCanvas, builder, selection);

		addChartActions(figureCanvas, builder, selection);
		addEmbeddedObjectChartActions(figureCanvas, builder, selection);
		addEmbeddedObjectConvertActions(figureCanvas, builder, selection);
		addWatchActions(figureCanvas, builder, selection);
		addTableFunctionActions(figureCanvas, builder, selection);
		addSelectFlowchartActions(figureCanvas, builder, selection);
		addDynamicVariableLinkActions(figureCanvas, builder, selection);
	}

	/**
	 * Offers to build a collection from the selected elements only when
	 * AbstractCreateCollectionAction derives a collection type for them; a null type adds nothing.
	 */
	private static void addCreateCollectionAction(FigureCanvasViewer fcv, IMenuManager builder,
			Collection<AbstractModelElement> elements) {
		String collectionType = AbstractCreateCollectionAction.getCollectionType(elements);
		if (collectionType == null) {
			return;
		}

		builder.add(new CreateCollectionFromGEAction(elements, collectionType, fcv));
	}

	/**
	 * Adds two route creation actions for the given map, one of type FROM and one of type TO, then
	 * a separator that parts them from the entries that follow. Called from addSelectionActions
	 * both for a selected GIS map and for connectable GIS markup.
	 */
	public static void addGisActions(FigureCanvasViewer fcv, IMenuManager builder, GISMap gisMap) {

		builder.add(new CreateRouteAction(fcv, gisMap, CreateRouteAction.Type.FROM));
		builder.add(new CreateRouteAction(fcv, gisMap, CreateRouteAction.Type.TO));

		builder.add(new Separator());
	}

	/**
	 * Adds charts constructing actions for selected datasets and histograms.
	 * 
	 * @param selection
	 *            Selected elements
	 */
	private static void addChartActions(FigureCanvasViewer fcv, IMenuManager builder,
			Collection<AbstractModelElement> selection) {
		// Passes the bare "%s" label format, whereas the embedded-object variant prefixes the
		// object's name to the same placeholder.
		AbstractCreateChartAction<?, ?, ?> action = createChartActionForCollection(fcv, selection,
				GraphicalEditorMessages.CreateChart, "%s");
		if (action != null) {
			builder.add(action);
		}
	}

	/**
	 * Picks the chart type by requiring every element to have exactly the same class: all DataSet
	 * gives a plot, all HistogramData a histogram, all Histogram2DData a 2D histogram, and any mix
	 * or subclass gives null. Since allInstancesOf is true for an empty collection, an empty one
	 * would yield a plot with an empty array; the only caller passes a non-empty selection.
	 */
	@SuppressWarnings("unchecked")
	private static AbstractCreateChartAction<?, ?, ?> createChartActionForCollection(FigureCanvasViewer fcv,
			Collection<AbstractModelElement> collection, String title, String labelFormat) {
		if (allInstancesOf(collection, DataSet.class)) {
			return new CreatePlotAction(fcv, collection.toArray(new DataSet[collection.size()]), title, labelFormat);
		} else if (allInstancesOf(collection, HistogramData.class)) {
			return new CreateHistogramAction(fcv, collection.toArray(new HistogramData[collection.size()]), title,
					labelFormat);
		} else if (allInstancesOf(collection, Histogram2DData.class)) {
			return new CreateHistogram2DAction(fcv, collection.toArray(new Histogram2DData[collection.size()]), title,
					labelFormat);
		}
		return null;
	}

	/**
	 * Single-element counterpart of createChartActionForCollection, but it tests with instanceof,
	 * so subclasses of the three data types also qualify here; the element is wrapped in a
	 * one-element array.
	 */
	@SuppressWarnings("unchecked")
	private static AbstractCreateChartAction<?, ?, ?> createChartActionForElement(FigureCanvasViewer fcv,
			AbstractModelElement element, String title, String labelFormat) {
		if (element instanceof DataSet) {
			return new CreatePlotAction(fcv, new DataSet[] { (DataSet) element }, title, labelFormat);
		} else if (element instanceof HistogramData) {
			return new CreateHistogramAction(fcv, new HistogramData[] { (HistogramData) element }, title, labelFormat);
		} else if (element instanceof Histogram2DData) {
			return new CreateHistogram2DAction(fcv, new Histogram2DData[] { (Histogram2DData) element }, title,
					labelFormat);
		}
		return null;
	}

	private static void addEmbeddedObjectChartActions(FigureCanvasViewer fcv, IMenuManager builder,
			Collection<AbstractModelElement> selection) {

		// Only a selection of exactly one element whose class is exactly EmbeddedObject qualifies,
		// and its class reference must be resolved so that the class's children can be read.
		if (selection.size() != 1 || !allInstancesOf(selection, EmbeddedObject.class)) {
			return;
		}

		EmbeddedObject object = (EmbeddedObject) selection.iterator().next();
		if (!object.getAocReference().isResolved()) {
			return;
		}
		ActiveObjectClass aoc = ((ActiveObjectClass) object.getAocReference().getElement());

		List<AbstractCreateChartAction<?, ?, ?>> actions = new ArrayList<AbstractCreateChartAction<?, ?, ?>>();
		// Each chart-capable child of the embedded object's class yields an action titled with the
		// child's name, labelled with the "objectName.%s" format and placed at the embedded
		// object's X and Y. For example, an object named a whose class holds DataSets named x and
		// y yields two plot actions titled x and y.
		for (AbstractModelElement element : aoc.getChildren()) {
			AbstractCreateChartAction<?, ?, ?> action = createChartActionForElement(fcv, element, element.getName(),
					object.getName() + ".%s"); //format to mark elements of embedded objects
			if (action != null) {
				action.setCustomElementXY(object.getX(), object.getY());
				actions.add(action);
			}
		}
		// With exactly one candidate, the action is retitled to the generic create-chart text and
		// added directly. With two or more, they go into a create-chart submenu under their own
		// titles. With none, nothing is added.
		if (actions.size() == 1) {
			AbstractCreateChartAction<?, ?, ?> action = actions.get(0);
			action.setText(GraphicalEditorMessages.CreateChart);
			builder.add(action);
		} else if (!actions.isEmpty()) {
			MenuManager manager = new MenuManager(GraphicalEditorMessages.CreateChart);
			actions.forEach(manager::add);
			builder.add(manager);
		}
	}

	/**
	 * Returns true if all elements of collection are exactly of the specified
	 * class. False otherwise.
	 */
	private static <T> boolean allInstancesOf(Collection<AbstractModelElement> collection, Class<T> objectClass) {
		// Compares runtime classes with equals, so an instance of a subclass fails the test; an
		// empty collection returns true because the loop never runs.
		for (Object obj : collection) {
			if (!objectClass.equals(obj.getClass())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * If selection contains only table functions to add action for conversion to
	 * time schedule
	 * 
	 * @param selection
	 */
	@SuppressWarnings("unchecked")
	private static void addTableFunctionActions(FigureCanvasViewer fcv, IMenuManager builder,
			Collection<AbstractModelElement> selection) {
		// Unlike allInstancesOf this uses instanceof, so subclasses of TableFunction pass; one
		// other element stops the method. The double cast through Collection<?> reuses the
		// selection as a table-function collection, which the loop has just checked element by
		// element.
		if (selection.size() == 0) {
			return;
		}
		for (AbstractModelElement elem : selection) {
			if (!(elem instanceof TableFunction)) {
				return;
			}
		}
		builder.add(
				new ConvertTableFunctionToScheduleAction(fcv, (Collection<TableFunction>) (Collection<?>) selection,
						GraphicalEditorMessages.ConvertToSchedule));
	}

	/**
	 * If selection contains only connectors or embedded objects of aoc that has appropriate
	 * library we can suggest to convert them.
	 * 
	 * @param selection
	 */
	private static void addEmbeddedObjectConvertActions(FigureCanvasViewer fcv, IMenuManager builder,
			Collection<AbstractModelElement> selection) {
		// Connectors may be mixed in and are skipped. Embedded objects whose class package is not
		// a key of the package registry are dropped without stopping the method, and any other
		// element ends it. Example: a connector, one object from a registered package and one from
		// an unregistered package yield an action for only the first object. A selection of
		// connectors alone yields nothing.
		List<EmbeddedObject> objects = new ArrayList<>();

		// A new PackageRegistry is built on each call, and only the keys of its package map are
		// consulted.
		Map<?, ?> linksToLibraries = new PackageRegistry().getPackages();
		for (AbstractModelElement elem : selection) {
			if (elem instanceof EmbeddedObject) {
				EmbeddedObject emb = (EmbeddedObject) elem;
				if (linksToLibraries.containsKey(emb.getAocReference().getPackageName())) {
					objects.add(emb);
				}
			} else if (!(elem instanceof Connector)) {
				return;
			}
		}
		if (objects.size() == 0) {
			return;
		}

		builder.add(new ConvertEmbeddedObjectsAction(fcv, objects, CopyAsImageLabels.ConvertEmbeddedObjects));
	}


	/**
	 * If selection contains only watchable elements (variables, data elements,
	 * outputs, functions without arguments) to add add to watch action
	 * 
	 * @param selection
	 */
	@SuppressWarnings("unchecked")
	private static void addWatchActions(FigureCanvasViewer fcv, IMenuManager builder,
			Collection<AbstractModelElement> selection) {
		
		// Watch actions are offered only in the debug perspective: a page with no perspective or
		// with another perspective id ends the method. When there is no active page, this check is
		// skipped and the element test below still runs.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null) {
			IPerspectiveDescriptor descriptor = page.getPerspective();
			if (descriptor == null || !descriptor.getId().equals("com.miremex.perspectives.DebugPerspective")) {
				return;
			}
		}
		
		Iterator<AbstractModelElement> iter = selection.iterator();
		while (iter.hasNext()) {
			AbstractModelElement element = iter.next();
			// One element excluded from build removes the watch action for the whole selection.
			if (element.isExcludeFromBuild()) { // no way to debug elements excluded from build
				return;
			}
			// An element is watchable if it is a Variable other than a Parameter that
			// ModelUtilities classifies as a method, an AbstractDataElement, an Output, or a
			// Function that is not action-only and takes no arguments. Because && binds tighter
			// than ||, the parameter exclusion applies only to the Variable case. An element
			// failing all four ends the method.
			if (!(element instanceof Variable && !(element instanceof Parameter && ModelUtilities.isMethod((Parameter) element))
					|| element instanceof AbstractDataElement || element instanceof Output
					||
					(element instanceof Function && !ModelUtilities.isActionOnly(((Function) element))
							&& ((Function) element).getArguments().isEmpty()))) {
				return;
			}
		}
		
		// Every element passed the test, so the whole selection is handed to the watch action,
		// after a separator that parts it from earlier entries.
		AbstractModelElement[] items = selection.toArray(new AbstractModelElement[selection.size()]);
		builder.add(new Separator());
		builder.add(new AddWatchAction(fcv, items));
	}

	private static void addDynamicVariableLinkActions(FigureCanvasViewer fcv, IMenuManager builder,
			Collection<AbstractModelElement> selection) {
		// Collects only the dynamic variables and ignores everything else, so a mixed selection
		// still gets the submenu for its dynamic variables; with none, nothing is added.
		List<DynamicVariable> selectedVariables = new ArrayList<>();
		for (AbstractModelElement modelElement : selection) {
			if (modelElement instanceof DynamicVariable) {
				selectedVariables.add((DynamicVariable) modelElement);
			}
		}
		if (!selectedVariables.isEmpty()) {
			MenuManager linksSubmenu = new MenuManager(GraphicalEditorMessages.FixVariableLinks,
					"com.miremex.actions.edit.fixvariablelinksmenu");
			// Both submenu entries run a bulk indicator resolve over the same array. One pairs the
			// missing-link reason with the create-link suggestion; the other pairs the
			// missing-variable-in-expression reason with the remove-unused-link suggestion.
			builder.add(linksSubmenu);
			DynamicVariable[] variablesArray = selectedVariables.toArray(new DynamicVariable[selectedVariables.size()]);
			linksSubmenu.add(new MassiveIndicatorResolveAction(fcv, variablesArray, GraphicalEditorMessages.CreateMissingLinks,
					IndicatorReasonEnum.MISSING_LINK, SuggestionType.CREATE_MISSING_LINK_TO_VARIABLE));
			linksSubmenu.add(new MassiveIndicatorResolveAction(fcv, variablesArray, GraphicalEditorMessages.RemoveUnusedLinks,
					IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION, SuggestionType.REMOVE_UNUSED_LINK_TO_VARIABLE));
		}

	}

	/**
	 * Every selected element must be a numeric plain variable, a dynamic variable accepted by
	 * isSupportedArray, or a shadow whose parent dynamic variable it accepts. The first element
	 * that is none of these returns before anything is added. A passing selection is copied into
	 * one Variable array shared by the bar chart and time plot actions. An empty selection would
	 * pass the loop, but the only caller passes a non-empty one.
	 */
	private static void addChartMenuActions(FigureCanvasViewer fcv, IMenuManager builder,
			Collection<AbstractModelElement> selection) {

		for (AbstractModelElement e : selection) {
			if (e instanceof PlainVariable && primitiveTypeNames.contains(((PlainVariable) e).getType())
					|| e instanceof DynamicVariable && isSupportedArray((DynamicVariable) e)
					|| e instanceof Shadow && isSupportedArray((DynamicVariable) ((Shadow) e).getParent())) {
				continue;
			}
			return;
		}

		MenuManager chartSubmenu = new MenuManager(GraphicalEditorMessages.CreateChart,
				"com.miremex.actions.edit.createchartmenu");
		builder.add(chartSubmenu);

		Variable[] variableArray = selection.toArray(new Variable[selection.size()]);

		chartSubmenu.add(new CreateBarChartAction(fcv, variableArray, GraphicalEditorMessages.BarChart));
		chartSubmenu.add(new CreateTimePlotAction(fcv, variableArray, GraphicalEditorMessages.TimePlot));
	}

	/**
	 * A non-array variable is always supported; an array is supported with up to two dimensions.
	 * Example: an array with three dimensions returns false, one with two returns true.
	 */
	private static boolean isSupportedArray(DynamicVariable e) {
		if (e.isArray() && e.getDimensions().size() > 2) {
			return false;
		}
		return true;
	}

	private static void addSelectFlowchartActions(FigureCanvasViewer fcv, IMenuManager builder,
			Collection<AbstractModelElement> selection) {
		// Offers flowchart selection only when every selected element is an EmbeddedObject
		// (instanceof, so subclasses count). The action's own isValid then decides whether it is
		// shown, preceded by a separator.
		if (selection.size() == 0) {
			return;
		}
		AbstractModelElement[] elements = selection.toArray(new AbstractModelElement[selection.size()]);
		List<EmbeddedObject> embObjects = new ArrayList<>();
		for (AbstractModelElement element : elements) {
			if (element instanceof EmbeddedObject) {
				embObjects.add((EmbeddedObject) element);
			} else {
				return;
			}
		}
		SelectFlowchartAction action = new SelectFlowchartAction(fcv, embObjects);
		if (action.isValid()) {
			builder.add(new Separator());
			builder.add(action);
		}
	}

	/**
	 * Chooses one of two exclusive forms. A String or boolean plain variable, or a correct
	 * parameter of those types, gets a single direct create-control action. Otherwise, a numeric
	 * plain variable, a correct parameter whose generated type is numeric, a non-array dynamic
	 * variable, or a shadow of one gets a submenu with edit box and slider. The first test reads
	 * the parameter's getType, the second ModelUtilities.getGeneratedType. A char plain variable
	 * or an array dynamic variable gets nothing.
	 */
	private static void addVariableActions(FigureCanvasViewer fcv, IMenuManager builder, Variable variable) {
		if (variable instanceof PlainVariable && booleanOrStringTypeVariables(((PlainVariable) variable)) || variable instanceof Parameter
				&& isParameterCorrect((Parameter) variable) && booleanOrStringTypeVariables(((Parameter) variable))) {
			CreateControlAction action = new CreateControlAction(fcv, variable, GraphicalEditorMessages.CreateControl);
			builder.add(action);
		} else if (variable instanceof PlainVariable && primitiveTypeNames.contains(((PlainVariable) variable).getType())
				|| variable instanceof Parameter && isParameterCorrect((Parameter) variable)
						&& primitiveTypeNames.contains(ModelUtilities.getGeneratedType((Parameter) variable))
				|| variable instanceof DynamicVariable && !((DynamicVariable) variable).isArray()
				|| variable instanceof Shadow && !((DynamicVariable) ((Shadow) variable).getParent()).isArray()) {
			MenuManager groupping = new MenuManager(GraphicalEditorMessages.CreateControl, "com.miremex.actions.edit.createcontrolmenu");
			builder.add(groupping);
			// Each custom control action carries the control class to create and the path of its
			// menu icon; the same local is reused for the slider action.
			CreateCustomControlAction action = new CreateCustomControlAction(fcv, variable, GraphicalEditorMessages.EditBoxControl, EditBox.class, "icons/etool16/EditBox_edit.gif");	
			groupping.add(action);
			action = new CreateCustomControlAction(fcv, variable, GraphicalEditorMessages.SliderControl, Slider.class, "icons/etool16/Slider_edit.gif");
			groupping.add(action);
		}
	}

	/**
	 * True only for a parameter with the STATIC modificator that is not a system dynamics array;
	 * any other modificator, or a system dynamics array, returns false.
	 */
	public static boolean isParameterCorrect(Parameter param) {
		if (param.getModificator() == ModificatorEnum.STATIC && !param.isSystemDynamicsArray()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Exact, case-sensitive comparison with "String" and "boolean", so a type such as "Boolean"
	 * returns false; the PlainVariable overload below applies the same test.
	 */
	public static boolean booleanOrStringTypeVariables(Parameter param) {
		if (param.getType().equals("String") || param.getType().equals("boolean")) {
			return true;
		}
		return false;
	}
	
	public static boolean booleanOrStringTypeVariables(PlainVariable param) {
		if (param.getType().equals("String") || param.getType().equals("boolean")) {
			return true;
		}
		return false;
	}

	/**
	 * Adds canvas-level entries. With a non-empty selection, they depend on flags computed in one
	 * pass over it, and the method returns before the unlock-all entry. With an empty selection,
	 * only unlock-all can be added.
	 */
	public static void addViewerActions(FigureCanvasViewer fcv, IMenuManager builder) {
		AbstractContainerElement currentContainer = fcv.getContainerElement();

		if (!fcv.selectionIsEmpty()) {

			// Grouping related actions
			// Check the selection for different criteria
			Iterator<AbstractModelElement> iter = fcv.getSelectedElements().iterator();
			while (iter.hasNext()) {
				AbstractModelElement el = iter.next();
				// Any element whose parent container is not the viewer's current container ends
				// the method, so elements of nested scopes get none of these entries. Unlike
				// addSelectionActions, a null parent container is not exempt here unless the
				// current container is null too.
				if (ObjModelUtils.getParentContainer(el) != currentContainer) {
					// too local scope
					return;
				}
			}
			// canArrange needs every element to be an animation layer element sharing one parent.
			// allGroupable needs every element to be IGroupable and none a GISMap. groupPresent
			// needs at least one line-styled shape or group. canBeAligned starts true only for two
			// or more elements and stays true while each is graphical with non-null align bounds.
			boolean canArrange = true;
			boolean allGroupable = true;
			boolean groupPresent = false;
			boolean layerElement = false;
			boolean canBeAligned = fcv.getSelectedElements().size() > 1;
			boolean hasEmbeddedObjects = false;
			AbstractModelElement prevElem = null;
			iter = fcv.getSelectedElements().iterator();
			while (iter.hasNext()) {
				AbstractModelElement el = iter.next();

				// prevElem holds the previous element's parent, not the element, so parents are
				// compared pairwise by identity. Example: A and B under layer L and C under M; at
				// C the parent differs from L, so canArrange becomes false.
				if (!(el instanceof AbstractAnimationLayerElement) || (prevElem != null && el.getParent() != prevElem)) {
					// not a layer element, or it has another parent
					// than before
					canArrange = false;
				}
				prevElem = el.getParent();
				if (!(el instanceof IGroupable) || el instanceof GISMap) {
					allGroupable = false;
				}
				if (el instanceof AbstractAnimationLayerElement) {
					layerElement = true;
				}
				if (el instanceof AbstractLineStyledShape || el instanceof Group) {
					groupPresent = true;
				}
				if (!(el instanceof AbstractGraphicalElement) || AlignHelper.getAlignBounds((AbstractGraphicalElement) el) == null) {
					canBeAligned = false;
				}
				if (el instanceof EmbeddedObject) {
					hasEmbeddedObjects = true;
				}
			}
			// The convert menu is offered only inside an active object class, so outside one
			// groupPresent is cleared whatever the selection holds.
			if (!(currentContainer instanceof ActiveObjectClass)) {
				groupPresent = false;
			}
			// Group them directly if possible
			if (allGroupable) {
				MenuManager groupping = new MenuManager(GraphicalEditorMessages.Grouping, "com.miremex.actions.menu.grouping");
				builder.add(groupping);

				// disable add to existing group if any of selected items is
				// already in group
				boolean allNotInGroup = true;
				// If any selected element already sits in a Group, the candidate list stays empty
				// and the add-to-existing entry becomes the disabled placeholder.
				for (AbstractModelElement element : fcv.getSelectedElements()) {
					if (element.getParent() instanceof Group) {
						allNotInGroup = false;
					}
				}

				List<Group> groups = Collections.emptyList();

				if (allNotInGroup) {
					// Candidate groups are collected from the current container, then each
					// selected element is removed from the list, so a selected group is never
					// offered as a target for itself.
					groups = ObjModelUtils.collectElements(currentContainer, Group.class, Group.class);
					fcv.getSelectedElements().forEach(groups::remove);
				}

				groupping.add(new CreateGroupAction(fcv));
				// The "additions" marker is a named insertion point after the create-group action,
				// where further contributions to this submenu can be placed.
				groupping.add(new GroupMarker("additions"));
				if (!groups.isEmpty()) {
					final MenuManager groupsMenu = new MenuManager(GraphicalEditorMessages.AddToExistingGroup,
							"com.miremex.actions.menu.existinggroups");
					groupsMenu.add(new SelectGroupAction(fcv));
					groupsMenu.add(new Separator());
					for (Group group : groups) {
						groupsMenu.add(new AddToExistingGroupAction(fcv, group));
					}
					groupping.add(groupsMenu);
				} else {
					// Without candidate groups, an anonymous action whose isEnabled always returns
					// false keeps the entry visible but disabled.
					groupping.add(new Action(GraphicalEditorMessages.AddToExistingGroup) {
						@Override
						public boolean isEnabled() {
							return false;
						};
					});
				}					
				groupping.add(new RemoveFromGroupAction(fcv));
				Collection<AbstractModelElement> c = fcv.getSelectedElements();
				// Ungroup appears only when the sole selected element is a Group.
				if (c.size() == 1 && c.iterator().next() instanceof Group) {
					Group group = (Group) c.iterator().next();
					groupping.add(new UngroupAction(fcv, group));
				}
			}
			if (canArrange) {
				MenuManager arrangeMenu = new MenuManager(GraphicalEditorMessages.Arrange, "com.miremex.actions.menu.arrange");
				builder.add(arrangeMenu);
				arrangeMenu.add(new BringToFrontAction(fcv));
				arrangeMenu.add(new BringForwardAction(fcv));
				arrangeMenu.add(new SendBackwardAction(fcv));
				arrangeMenu.add(new SendToBackAction(fcv));
			}
			if (canBeAligned) {
				MenuManager alignMenu = new MenuManager(GraphicalEditorMessages.Align, "com.miremex.actions.menu.align");
				builder.add(alignMenu);
				// Three horizontal and three vertical align variants, told apart only by the
				// integer each action receives, with a separator between the two sets.
				alignMenu.add(new HorizontalAlignAction(fcv, 1));
				alignMenu.add(new HorizontalAlignAction(fcv, 2));
				alignMenu.add(new HorizontalAlignAction(fcv, 3));
				alignMenu.add(new Separator());
				alignMenu.add(new VerticalAlignAction(fcv, 1));
				alignMenu.add(new VerticalAlignAction(fcv, 2));
				alignMenu.add(new VerticalAlignAction(fcv, 3));
			}
			// Locking appears when at least one selected element is an animation layer element,
			// even if the others are not.
			if (layerElement) {
				MenuManager lockingMenu = new MenuManager(GraphicalEditorMessages.Locking, "com.miremex.actions.menu.locking");
				builder.add(lockingMenu);
				lockingMenu.add(new LockAction(fcv));
				lockingMenu.add(new UnlockAction(fcv));
				lockingMenu.add(new UnlockAllAction(fcv));

			}
			if (groupPresent) {
				MenuManager convertMenu = new MenuManager(GraphicalEditorMessages.Convert, "com.miremex.actions.menu.convert");
				convertMenu.add(new ConvertToWallsAction(fcv));
				convertMenu.add(new ConvertToNetworkElementsAction(fcv));
				convertMenu.add(new ConvertToRailElementsAction(fcv));
				convertMenu.add(new ConvertToTargetLinesAction(fcv));
				convertMenu.add(new ConvertToAreasAction(fcv));
				builder.add(convertMenu);
			}

			builder.add(new Separator());

			// One embedded object anywhere in the selection enables the flowchart block action;
			// inside this branch the size test always holds.
			if (fcv.getSelectedElements().size() >= 1 && hasEmbeddedObjects) {
				CreateFlowchartBlockAction createFlowchartBlockAction = new CreateFlowchartBlockAction(fcv);
				builder.add(createFlowchartBlockAction);
			}

			// templates: the changed properties of the one selected element saved as one; those of its type applied
			if (fcv.getSelectedElements().size() == 1)
				builder.add(new SaveAsTemplateAction(fcv));
			// Lookup uses the runtime class of the first element returned by the selection's
			// iterator, so with several elements selected the apply entries follow that element
			// alone.
			for (ElementTemplate template : ElementTemplateManager.getTemplates(fcv.getSelectedElements().iterator().next().getClass()))
				builder.add(new ApplyTemplateAction(template, fcv));

			// Parameter extraction is shown for a single embedded object only when the action's
			// static flag or the library developer preference is on.
			if (fcv.getSelectedElements().size() == 1 && hasEmbeddedObjects) {
				if (GetParametersFromObjectAction.SHOW_IN_MENU || MireMexPreferences.getPreferenceStore().getBoolean("LibraryDeveloperMode"))
					builder.add(new GetParametersFromObjectAction(fcv, true));
			}

			// Returning here keeps the unlock-all entry below for the empty-selection case only.
			return;
		}
		// With nothing selected, unlock-all and a separator are added only if the action reports
		// itself enabled; otherwise this method adds nothing.
		UnlockAllAction unlockAll = new UnlockAllAction(fcv);
		if (unlockAll.isEnabled()) {
			builder.add(unlockAll);
			builder.add(new Separator());
		}
	}

	public static void addEditorActions(IEditor editor, IMenuManager builder) {	
	}

	/**
	 * Returns true if element is a Polyline, has tangents, or is a TargetLine,
	 * Pipe, CustomStation or polygon markup, otherwise, returns false.
	 */
	public static boolean isPointable(AbstractModelElement element) {
		// Called by addSelectionActions to decide whether the point editing entries (append or
		// add, split, edit) are offered.
		return element instanceof Polyline || hasTangents(element) || element instanceof TargetLine
				|| element instanceof Pipe || element instanceof CustomStation || element instanceof AbstractPolygonMarkup;
	}

	/**
	 * Check if elements has tangents
	 */
	public static boolean hasTangents(AbstractModelElement element) {
		// Used both by isPointable and by the change-direction test in addSelectionActions, so
		// every element it accepts is offered point editing and direction change.
		return element instanceof ISegmentModel || element instanceof Pathway || element instanceof QueueSerpentine
				|| element instanceof QueueLine;
	}
}
