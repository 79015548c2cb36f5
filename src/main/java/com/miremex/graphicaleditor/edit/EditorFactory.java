package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.EditableFrame;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.TransitionConnectable;
import com.miremex.graphicaleditor.editable.action.EditableActionElement;
import com.miremex.graphicaleditor.editable.action.EditableActionLink;
import com.miremex.graphicaleditor.editable.action.EditableDecision;
import com.miremex.graphicaleditor.editable.action.EditableLoop;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.editable.markup.EditableAttractor;
import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.editable.markup.EditableNetwork;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.editable.markup.EditableScale;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.editable.markup.IConnectCrane;
import com.miremex.graphicaleditor.editable.markup.ISplitPath;
import com.miremex.graphicaleditor.editable.markup.MarkupConnectable;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidConveyor;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidPipeline;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditableGIS;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISMap;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISPoint;
import com.miremex.graphicaleditor.editable.markup.material.AbstractEditableConveyorConnectable;
import com.miremex.graphicaleditor.editable.markup.material.ConvweyorConnectable;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.editable.markup.material.EditableLift;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCraneSystem;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.editable.markup.ped.EditableDensityMap;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.editable.markup.ped.EditableLevel;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePathway;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueLine;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;
import com.miremex.graphicaleditor.editable.markup.ped.EditableServicePoint;
import com.miremex.graphicaleditor.editable.markup.ped.EditableServices;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSingleEscalator;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSlope;
import com.miremex.graphicaleditor.editable.markup.ped.EditableWall;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailTrack;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailroadSwitch;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailyard;
import com.miremex.graphicaleditor.editable.markup.rail.RailConnectable;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadJunction;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadNetwork;
import com.miremex.graphicaleditor.editable.markup.road.RoadConnectable;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.editable.model.statechart.AbstractStateChartEditable;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStateConnection;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStatePointer;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.editable.presentation.EditableCADDrawing;
import com.miremex.graphicaleditor.editable.presentation.EditableCurve;
import com.miremex.graphicaleditor.editable.presentation.EditableEOPresentation;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.graphicaleditor.editable.presentation.EditableImage;
import com.miremex.graphicaleditor.editable.presentation.EditablePolyline;
import com.miremex.graphicaleditor.editable.presentation.EditableViewArea;
import com.miremex.graphicaleditor.editable.presentation3d.EditableCamera3D;
import com.miremex.graphicaleditor.editable.presentation3d.EditableLight3D;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.IConnectableGISNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.IServicesElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;
import com.miremex.util.CloneSupport;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Every member is static and each call builds fresh maps and clones, so no state is carried from
 * one call to the next.
 */
public class EditorFactory {

	/**
	 * parent is the container the editor is opened in, and it is compared by identity with the
	 * first element's own container. A single element from a different container, unless it is a
	 * Frame, gets a ReadOnlyEditor over a cloned editable whose links are fixed against parent. A
	 * selection of several elements from another container still gets a full editor from
	 * createEditorFor. Null or empty input returns null.
	 */
	public static IEditor createEditor(Collection<AbstractModelElement> models, AbstractContainerElement parent) {
		if (models == null || models.size() == 0)
			return null;
		AbstractModelElement first = models.iterator().next();
		AbstractContainerElement currentParent = ObjModelUtils.getParentContainer(first);
		boolean frame = (first instanceof Frame);
		//in case a frame is selected in page - then we will create a frame editor
		boolean readOnlyEditor = (parent != currentParent) && !frame; 
		// The read-only case needs both conditions: exactly one element and a foreign container.
		// With two elements from another page, for example, the code goes to the else branch.
		if (models.size() == 1 && readOnlyEditor) {
			Map<AbstractModelElement, IEditable> editables = createEditableMap(models);
			fixModelLinks(editables, parent);
			IEditable editable = editables.get(first);
			return new ReadOnlyEditor(first, editable);
		} else {
			return createEditorFor(models, parent);
		}
	}

	/**
	 * Builds one editable per distinct element, in input order because a LinkedHashMap keeps
	 * insertion order. Elements for which EditableFactory returns null are left out, so the map
	 * can be smaller than the input or empty, and callers check its size. An element that appears
	 * twice is handled once.
	 */
	private static Map<AbstractModelElement, IEditable>	createEditableMap(
			Collection<AbstractModelElement> models) {
		Map<AbstractModelElement, IEditable> editables = new LinkedHashMap<AbstractModelElement, IEditable>(models.size());
		for (AbstractModelElement model : models) {
			if (editables.containsKey(model))
				continue;
			IEditable editable = EditableFactory.createEditable(model);
			if (editable != null){
				// The editable's current model is cloned and set back, so the map value works on a
				// copy while the key stays the original element; every later step in this class
				// relies on that split.
				editable.setModel((AbstractModelElement) editable.getModel().clone());
				editables.put(model, editable);
			}
		}
		return editables;
	}

	/**
	 * Passes no parent, so a single element always gets its type-specific editor rather than a
	 * read-only one, and fixModelLinks gives GIS editables no temporary map.
	 */
	public static IEditor createEditor(Collection<AbstractModelElement> models) {
		return createEditorFor(models, null);
	}

	/**
	 * Returns null when no element yields an editable. For exactly one editable it returns the
	 * specialised editor for that type. Otherwise it adds the graphical children of container-like
	 * elements, fixes links across the whole map and wraps everything in a CompoundEditor.
	 */
	private static IEditor createEditorFor(Collection<AbstractModelElement> models, AbstractContainerElement parent) {
		if (models == null || models.size() == 0)
			return null;

		Map<AbstractModelElement, IEditable> editables = createEditableMap(models);
		
		if (editables.size() == 0)
			return null;
		// The type chain below is tested top to bottom and the first match wins, so a more
		// specific type must stay above any broader type it also satisfies. For example, any
		// IPointable not caught earlier ends at PointableEditor, and the branches after that one
		// are reached only by editables that are not IPointable.
		if (editables.size() == 1)
		{
			// A null parent is not an ActiveObjectClass, so the GIS temporary-map step in
			// fixModelLinks is skipped here.
			fixModelLinks(editables, (AbstractContainerElement) null);
			AbstractModelElement model = models.iterator().next();
			IEditable initial = editables.get(models.iterator().next());
			if ( initial instanceof EditablePathway ||  initial instanceof EditableQueueSerpentine  )
			{
				return new PathwayEditor(model, initial);
			} else if (initial instanceof EditableServices || initial instanceof EditableNetwork || initial instanceof EditableRailyard
					|| initial instanceof EditableRoadNetwork || initial instanceof EditableLevel){
				return new NetworkEditor((AbstractGraphicalElement) model, initial);
			}
			else if (initial instanceof EditablePointNode || initial instanceof EditableRailroadSwitch ||  initial instanceof AbstractEditableConveyorConnectable){
				return new PointNodeEditor(model, initial);
			}
			else if (initial instanceof EditableFluidConveyor || initial instanceof  EditableQueueLine  || initial instanceof  EditableWall ){
				// The cast requires every editable type named in this branch to implement
				// EditorPolyLine.
				return new WallEditor<AbstractModelElement, EditorPolyLine>(model, (EditorPolyLine) initial);
			}
			else if (initial instanceof EditableConnector || initial instanceof EditableFlow) {				
				return new ConnectionEditor(model, initial);
			}
			else if (initial instanceof EditableLight3D	|| initial instanceof EditableCamera3D) {
				return new RotatableXZEditor(model, initial);
			}
			else if (initial instanceof EditableStation) {
				return new StationEditor(model, initial);
			}
			else if (initial instanceof AbstractEditablePointableGIS) {
				return new GISPointableEditor(model, initial);
			}
			else if (initial instanceof EditableEO) {
				return new EOEditor(model, initial);
			}
			else if (initial instanceof EditableObject3D) {
				return new Object3DEditor(model, initial);
			}
			else if (initial instanceof EditableStorage) {
				return new StorageEditor(model, initial);
			} else if (initial instanceof EditableSlope) {
				return new SlopeEditor(model, initial);
			} else if (initial instanceof EditableAttractor) {
				return new AttractorEditor(model, initial);
			} else if (initial instanceof EditableServicePoint) {
				return new ServicePointEditor(model, initial);
			} else if(initial instanceof EditableScale) {
				return new ScaleEditor(model, initial);
			} else if (initial instanceof EditableGISMap) {
				return new GISMapEditor(model, initial);
			} else if (initial instanceof EditableGISPoint) {
				return new GISPointEditor(model, initial);
			} else if (initial instanceof EditableEscalator) {
				return new EscalatorEditor(model, initial);
			} else if (initial instanceof EditableSingleEscalator) {
				return new SingleEscalatorEditor(model, initial);
			} else if (initial instanceof EditableRoadJunction) {
				return new RoadJunctionEditor(model, initial);
			} else if (initial instanceof EditableLaneConnector) {
				// The model and editable are cast to the concrete lane connector types that
				// LaneConnectorEditor takes; RoadEditor, LinkEditor and GroupEditor below are
				// built the same way.
				return new LaneConnectorEditor((LaneConnector)model, (EditableLaneConnector)initial);
			} else if (initial instanceof AbstractEditableSideRoadElement) {
				return new ParkingLotEditor(model, initial);
			} else if (initial instanceof EditableFluidPipeline) {
				return new PointableEditor(model, initial);
			} else if (initial instanceof EditableRoad) {
				return new RoadEditor((Road)model, (EditableRoad)initial);
			} else if (initial instanceof EditableCADDrawing) {
				return new CADDrawingEditor(model, initial);
			}  else if (initial instanceof EditablePath) {
				return new PathEditor<Path>(model, initial);
			} else if (initial instanceof EditableConveyor) {
				return new PathEditor<Conveyor>(model, initial);
			} else if (initial instanceof EditableDensityMap) {
				return new DencityMapEditor(model, initial);
			} else if (initial instanceof EditableCurve) {
				return new CurveEditor(model, initial);
			} else if (initial instanceof EditablePolyline) {
				return new PointableEditor(model, initial);
			} else if (initial instanceof EditableStock) {
				return new StockEditor(model, initial);
			} else if (initial instanceof EditableStatePointer) {
				return new PointerEditor(model, initial);
			} else if (initial instanceof EditableTransition) {
				return new TransitionEditor(model, initial);
			} else if (initial instanceof EditableLink) {
				return new LinkEditor((Link)model, (EditableLink)initial);
			} else if (initial instanceof IPointable) {
				return new PointableEditor(model, initial);
			} else if (initial instanceof EditableChart) {
				return new ChartEditor(model, initial);
			} else if (initial instanceof EditableGroup) {
				return new GroupEditor((Group) model, (EditableGroup) initial);
			} else if (initial instanceof EditableFrame) {
				return new FrameEditor(model, initial);
			} else if (initial instanceof EditableImage) {
				return new ImageEditor(model, initial);
			} else if (initial instanceof EditableActionElement) {
				return new ActionEditor(model, initial);
			} else if (initial instanceof EditableViewArea) {
				return new ViewAreaEditor(model, initial);
			} else if (initial instanceof EditableArc) {
				return new ArcDefaultEditor(model, initial);
			} else if (initial instanceof EditableEOPresentation && ObjModelUtils.findGISMapOf(model) != null) {
				return new GISPointEditor(model, initial);
			} else if (initial instanceof EditableCrane) {
				return new CraneEditor(model, initial);
			} else if (initial instanceof EditableOverheadCrane) {
				return new OverheadCraneEditor(model, initial);
			} else if (initial instanceof EditableSingleBridge) {
				return new SingleBridgeEditor(model, initial);
			} else if (initial instanceof EditableStackerCraneSystem) {
				return new StackerCraneSystemEditor(model, initial);
			}
				
			// Fallback for any editable type not matched above.
			return new GenericEditor(model, initial);
		}
		
		// The keys are copied into a separate set first because addGraphicalChildren inserts into
		// editables, and inserting while iterating that map's own key set would throw
		// ConcurrentModificationException.
		HashSet<AbstractModelElement> elementLabels = new HashSet<AbstractModelElement>();
		elementLabels.addAll(editables.keySet());
		for (AbstractModelElement element : elementLabels) {
			addGraphicalChildren(editables, element);			
		}
		
		// Runs after the children are added so that their parents and connection ends can also
		// resolve to clones held in the same map.
		fixModelLinks(editables, parent);
		
		return new CompoundEditor(editables);
	}

	/**
	 * Adds editables for the graphical children of Services, MarkupAggregator and RoadJunction
	 * elements, recursing into nested children, and keys each one by the original child. Elements
	 * of any other type are ignored. TrafficLight children get no editable. A child already in the
	 * map is replaced by the new entry. Each editable is built from the original child and then
	 * given a clone as its model, and the original child is kept as its origin when the editable
	 * is an IOriginable.
	 */
	private static void addGraphicalChildren(Map<AbstractModelElement, IEditable> editables, AbstractModelElement element) {
		if (element instanceof Services || element instanceof MarkupAggregator || element instanceof RoadJunction){
			IGraphicalContainer container = (IGraphicalContainer) element;
			List<AbstractGraphicalElement> children = container.getGraphicalChildren();
			for (AbstractGraphicalElement child : children) {
				if ((child instanceof TrafficLight))
					continue;
				AbstractModelElement model = child.clone();
				IEditable editable = EditableFactory.createEditable(child);
				if (editable != null) {
					editable.setModel(model);
					if (editable instanceof IOriginable)
					{
						((IOriginable) editable).setOrigin(child);
					}
					editables.put(child, editable);
				}
			}
			// The second pass recurses only after all direct children are added. It also visits
			// TrafficLight children, but a child that is not one of the three container types adds
			// nothing, which is where the recursion stops.
			for (AbstractGraphicalElement child : children) {
				addGraphicalChildren(editables, child);
			}
		}		
	}

	/**
	 * Creates satellite editables for the element's label and, when the element is groupable and
	 * sits in a group, for that group. Anything that already has an editable in either map is
	 * skipped. The visitor captures both maps, so an entry it adds is seen by later visits within
	 * the same createSatellites call.
	 */
	private static void addLabelEditables(
			final Map<AbstractModelElement, IEditable> editables,
			AbstractModelElement element, final Map<AbstractModelElement, IEditable> satellites) {
		ElementVisitor visitor = new ElementVisitor() {
			@Override
			public void visit(AbstractModelElement elem) {
				// Checking both maps stops a group shared by several selected elements from
				// getting more than one satellite.
				if (elem == null || editables.containsKey(elem) || satellites.containsKey(elem)) {
					return;
				} else {
					IEditable ae = EditableFactory.createEditable(elem);
					if (ae != null) {
						AbstractModelElement clone;
						// A group is copied as a bare chain of new Group objects (see
						// cloneGroupChain) instead of through clone.
						if (elem instanceof Group) {
							clone = cloneGroupChain((Group)elem);
						} else{
							clone = ae.getModel().clone();
						}
						ae.setModel(clone);

						// A groupable clone is moved under the clone of its group when that group
						// has an editable in either map; otherwise it goes under the original
						// group.
						if (elem instanceof IGroupable) {
							Group group = ((IGroupable) elem).getGroup();
							if (group != null) {
								IEditable temp = editables.get(group);
								if (temp == null)
									temp = satellites.get(group);
								clone.setParent(temp == null ? group : temp.getModel());
							}
						}

						//setting clone's parent as an editable of parent clone
						if (elem instanceof Shadow) {
							IEditable temp = editables.get(elem.getParent());
							if (temp == null)
								temp = satellites.get(elem.getParent());
							// Same rule as for groups: the clone of the parent when one exists in
							// either map, otherwise the original parent.
							clone.setParent(temp == null ? elem.getParent() : temp.getModel());
						}
						//setting correct next/previous for AAE
						else if (elem instanceof AbstractActionElement) {
							((EditableActionElement) ae).getModel().setNext(
									((AbstractActionElement)elem).getNext());
							((EditableActionElement) ae).getModel().setPrevious(
									((AbstractActionElement)elem).getPrevious());
							// Loop and decision clones also get their branch targets copied. Like
							// next and previous, these still refer to the original elements at
							// this point.
							if (elem instanceof AbstractLoop) {
								((EditableLoop) ae).getModel().setBodyAction(
										((AbstractLoop)elem).getBodyAction());
							} else if (elem instanceof Decision) {
								((EditableDecision) ae).getModel().setTrueAction(
										((Decision)elem).getTrueAction());
								((EditableDecision) ae).getModel().setFalseAction(
										((Decision)elem).getFalseAction());
							}
						}
						satellites.put(elem, ae);
					} else {
						// EditableFactory returned null; a Label is then wrapped in an
						// EditableLabel tied to its parent's editable. A label whose parent has no
						// editable in either map gets no satellite.
						if (elem instanceof Label) {
							IEditable parent = editables.get(elem.getParent());
							if (parent == null)
								parent = satellites.get(elem.getParent());
							if (parent == null)
								return;
							Label label = (Label) elem;
							EditableLabel editable = new EditableLabel((Label) label.clone(), 
									(AbstractGraphicalEditable) parent);
							satellites.put(label, editable);
						}
					}
				}
			}
		};

		// visit returns at once for a null label, so elements without a label need no check here.
		if (element instanceof AbstractGraphicalElement ) 
			visitor.visit(((AbstractGraphicalElement) element).getLabel());
		
		if ((element instanceof IGroupable) && element.getParent() instanceof Group)
			visitor.visit(element.getParent());
	}

	/**
	 * Returns an empty map for null or empty input. The first pass walks every selected element,
	 * adding nearby satellites and setting flags. When only one element is selected, its
	 * neighbours are added next. Action chains are then linked. Without an ActiveObjectClass
	 * container the map is returned at that point; otherwise connections and statechart
	 * transitions touching the selection are added last, either as re-ended clones or as hanging
	 * editables.
	 */
	public static Map<AbstractModelElement, IEditable> createSatellites(
			AbstractContainerElement container, Map<AbstractModelElement, IEditable> editables) {
		if (editables == null || editables.isEmpty())
			return Collections.emptyMap();
		Map<AbstractModelElement, IEditable> satellites = new HashMap<AbstractModelElement, IEditable>(editables.size());
		// aoc is null when the container is not an ActiveObjectClass, and every later step that
		// looks up levels, connections or statechart elements depends on it.
		ActiveObjectClass aoc = (container instanceof ActiveObjectClass) ? (ActiveObjectClass) container : null;
		boolean stateChart = false;
		// One set of hanging transitions and one set of hanging connections are created lazily and
		// handed to every editable of the matching kind, so all those editables share and later
		// see the same set instances that steps 2 and 3 fill.
		LinkedHashSet<EditableStateConnection> hangingTransitions = null;
		LinkedHashSet<IHangingConnection> hangingStateConnections = null;
		boolean action = false;
		boolean markup = false;
		boolean arrod = false;
		boolean gisMarkup = false;
		boolean roadMarkup = false;
		boolean conveyorMarkup = false;
		boolean liftMarkup = false;
		GISMap gisMap = null;
		for (AbstractModelElement model: editables.keySet()){
			/* add editables for labels and parent groups */ 
			addLabelEditables(editables, model, satellites);

			/* for HangingTransitions creation */
			IEditable editable = editables.get(model);
			if (editable instanceof TransitionConnectable) {
				stateChart = true; 
				if (hangingTransitions == null)
					hangingTransitions = new LinkedHashSet<EditableStateConnection>();
				((TransitionConnectable) editable).setHangingTransitions(hangingTransitions);
			}

			/* for HangingConnections creation */
			if (editable instanceof ConnectionConnectable) {
				if (hangingStateConnections == null)
					hangingStateConnections = new LinkedHashSet<IHangingConnection>();
				((ConnectionConnectable) editable).setHangingConnections(hangingStateConnections);
			}

			// for AAE's links
			if (editable instanceof EditableActionElement) {
				action = true;
			}

			/* for MarkupConnectable (except rails) connection creation */
			if (editable instanceof MarkupConnectable && !(editable instanceof EditableRailTrack)) {
				markup = true;
			}
			
			if (editable instanceof RailConnectable) {
				arrod = true;
			}
			
			if (editable instanceof RoadConnectable) {
				roadMarkup = true;
			}
			if (editable instanceof ConvweyorConnectable) {
				conveyorMarkup = true;
			}
			if (editable instanceof EditableLift) {
				liftMarkup = true;
			}
			
			if (model instanceof IConnectableGISNode) {
				gisMarkup = true;
				// The cast assumes that every IConnectableGISNode is an AbstractGISMarkup. With
				// several GIS nodes selected, the last one's map is kept.
				gisMap = ((AbstractGISMarkup) model).getGISMap();
			}
			
			/* clone attractors for markup elements */
			if (model instanceof IAttractable) {
				IAttractable real = (IAttractable)model;
				IAttractable fake = (IAttractable)editable.getModel();
				Attractor[] realAttractors = real.getAttractors().toArray(new Attractor[0]);
				Attractor[] fakeAttractors = fake.getAttractors().toArray(new Attractor[0]);
				for (int i=0; i<fakeAttractors.length; i++) {
					Attractor curFake = fakeAttractors[i];
					satellites.put(realAttractors[i], EditableFactory.createEditable(curFake));
					RelationManager.addRelation(editable.getModel(), curFake);
				}
				if (editable instanceof IOriginable) {
					IOriginable origin = (IOriginable)editable;
					RelationManager.addOrigin(editable.getModel(), origin.getOrigin());
				}
			}
			
			//already has a slope - we have to clone it
			if (model instanceof ISloped) {
				ISloped real = (ISloped)model;
				if (real.getSlope() != null) {
					Slope slope = real.getSlope();
					// A slope that is itself selected already has an editable, so only an
					// unselected slope is mapped, using an editable of the clone's slope.
					if (!editables.containsKey(slope)) {
						ISloped fake = (ISloped)editable.getModel();
						Slope fakeSlope = fake.getSlope();
						satellites.put(slope, EditableFactory.createEditable(fakeSlope));
						RelationManager.addRelation(editable.getModel(), fakeSlope);
					}
				}
			}
			
			//has RailStoplines - we have to clone them
			if (model instanceof RailTrack) {
				RailTrack track = (RailTrack) model;
				List<AbstractGraphicalElement> children = track.getGraphicalChildren();
				for (AbstractGraphicalElement child : children) {
					// Each child clone is reparented to the track's clone before its editable is
					// made, so the editable sees the copied track as its parent.
					AbstractModelElement model2 = child.clone();
					model2.setParent(editable.getModel());
					IEditable childEditable = EditableFactory.createEditable(model2);
					if (childEditable instanceof IOriginable) {
						((IOriginable) childEditable).setOrigin(child);
						RelationManager.addOrigin(model2, child);
					}
					satellites.put(child, childEditable);
					RelationManager.addRelation(editable.getModel(), model2);
					if (editable instanceof IOriginable) {
						IOriginable origin = (IOriginable)editable;
						RelationManager.addOrigin(editable.getModel(), origin.getOrigin());
					}
				}
			}

			/* for associates creation */
			if (editable.getClass().equals(EditablePath.class)) {
				LinkedHashSet<EditableStorage> storages = new LinkedHashSet<EditableStorage>();
				EditablePath ep = (EditablePath) editable;
				addStorageEditables(editables, model, satellites, storages, aoc );
				ep.setHangingStorages(storages);
			}

			if (editable instanceof IConnectCrane) {
				IConnectCrane ep = (IConnectCrane) editable;
				LinkedHashSet<IEditable> cranes = new LinkedHashSet<IEditable>();
				// The cranes set is filled here and then handed to the editable, so it holds only
				// the cranes kept by addCraneEditables.
				addCraneEditables(satellites, cranes, aoc,model);
				ep.setHangingCranes(cranes);
			}

			// Every RoadJunction found on the current level becomes a hanging satellite unless it
			// is an end of this road or is selected itself. As with paths, this is an exact class
			// match.
			if (editable.getClass().equals(EditableRoad.class) && aoc != null) {
				EditableRoad ep = (EditableRoad) editable;
				List<RoadJunction> junctions = ObjModelUtils.findElements(aoc
						.getCurrentLevel(), RoadJunction.class,
						RoadNetwork.class);
				for (RoadJunction junction : junctions) {
					if (ep.getSource() == junction || ep.getTarget() == junction || editables.containsKey(junction))
						continue;
					EditableRoadJunction ejunction = new EditableRoadJunction(junction);
					ejunction.setHanging(true);
					satellites.put(junction, ejunction);
				}
			}
		}
		// With exactly one selected element, the neighbours collected by ObjModelUtils also become
		// satellites, minus any Level, and they get their links fixed against container and their
		// graphical children added.
		if (editables.size() == 1) {
			AbstractModelElement model = editables.keySet().iterator().next();
			Set<AbstractModelElement> neighs = new HashSet<AbstractModelElement>();
			ObjModelUtils.collectNeighbors(model, neighs);
			//We do not want levels in carbon copy
			Iterator<AbstractModelElement> it = neighs.iterator();
			while (it.hasNext()){
				AbstractModelElement next = it.next();
				if (next instanceof Level)
					it.remove();
			}
			if (!neighs.isEmpty()) {
				// createEditableMap clones the neighbours too, so these satellites also work on
				// copies. putAll replaces any entry made earlier in this method for the same
				// element.
				satellites.putAll(createEditableMap(neighs));
				fixModelLinks(satellites, container);
				for(AbstractModelElement neighbor: neighs){
					addGraphicalChildren(satellites, neighbor);
				}
			}
		}
		
		// Runs after all satellites exist, so the previous and next neighbours of selected action
		// elements can be found among them.
		if (action) {
			linkActionChain(editables, satellites);
		}
		// Without an ActiveObjectClass there is no source for connections or statechart elements,
		// so the map is returned as it stands.
		if (aoc == null)
			return satellites;
		// 2) create connections
		if (hangingStateConnections != null){
			boolean liftMarkupUsed;
			liftMarkupUsed = false;
			Collection<IConnection> allModelConnections = new ArrayList<IConnection>();
			// When a lift is selected, the whole class is searched instead of only its current
			// level.
			AbstractModelElement level = liftMarkup ? aoc : aoc.getCurrentLevel();
			if (markup) {
				allModelConnections = new ArrayList<IConnection>();
				allModelConnections.addAll(ObjModelUtils.collectElements(level, Path.class, Network.class));
				liftMarkupUsed = true;
			}
			if (arrod) {
				liftMarkupUsed = true;
				allModelConnections.addAll(ObjModelUtils.collectElements(level, RailTrack.class, Railyard.class));
			}
			if (roadMarkup) {
				liftMarkupUsed = true;
				allModelConnections.addAll(ObjModelUtils.collectElements(level, Road.class, RoadNetwork.class));
			}
			if (conveyorMarkup) {
				liftMarkupUsed = true;
				allModelConnections.addAll(ObjModelUtils.collectElements(level, Conveyor.class, ConveyorNetwork.class));
			}
			if (gisMarkup) {
				liftMarkupUsed = true;
				if (gisMap != null)
					allModelConnections.addAll(ObjModelUtils.collectConnections((IContainer) gisMap, null));
			}
			// liftMarkupUsed becomes true as soon as any markup flag has contributed a collection.
			// Only when none has does the search fall back to the class's connectors, links and
			// flows, joined without copying.
			if (!liftMarkupUsed)
				allModelConnections = new JointCollection<IConnection>(aoc.getConnectors(), aoc.getLinks(), aoc.getFlows());
			addConnectionEditables(editables, satellites, hangingStateConnections, allModelConnections);
		}

		// 3) create transitions
		if (stateChart)
			addStateChartEditables(editables, satellites, aoc, hangingTransitions);
		return satellites;
	}

	/**
	 * Adds satellites for unselected storages on the current level that hang on the given path.
	 * Each one is also added to the set that the path editable holds. aoc is dereferenced
	 * directly, so callers pass a non-null class.
	 */
	private static void addStorageEditables(
			Map<AbstractModelElement, IEditable> editables,
			AbstractModelElement model,
			Map<AbstractModelElement, IEditable> satellites, Set<EditableStorage> storages, ActiveObjectClass aoc) {
		List<Storage> allStorages = ObjModelUtils.findElements(aoc.getCurrentLevel(), Storage.class, Network.class);
		//2) find associated with path
		for (Storage obj: allStorages){
			if (editables.containsKey(obj)) continue;
			// A storage whose target is empty or is this path is associated. A two-aisle storage
			// also counts when its source is empty or is this path. Example: a twoAisles storage
			// with target P2 and source equal to model is associated, while the same storage of
			// another type is not.
			boolean associated = (obj.getTarget() == null || obj.getTarget() == model);
			if (obj.getType() == StorageTypeEnum.twoAisles) {
				associated |= (obj.getSource() == null || obj.getSource() == model);
			}
			if (associated){
				Storage clone = (Storage) obj.clone();
				// The clone's ends are set to the original storage's source and target, so they
				// point at the original path elements rather than at copies.
				clone.setTarget(obj.getTarget());
				clone.setSource(obj.getSource());
				EditableStorage edit = new EditableStorage(clone);
				storages.add(edit);
				satellites.put(obj, edit);
			}
		}
	}
	
	/**
	 * Adds satellites for cranes and overhead cranes on the current level that are attached to
	 * target or attached to nothing. Each one is built as an editable on a clone with the original
	 * as origin. The parameter named allStorages holds cranes.
	 */
	private static void addCraneEditables(
			Map<AbstractModelElement, IEditable> satellites,
			Set<IEditable> cranes, 
			ActiveObjectClass aoc, AbstractModelElement target) 
	{
		List<Crane> allStorages = ObjModelUtils.findElements(aoc.getCurrentLevel(), Crane.class, Level.class);
		//2) find cranes attached to the target
		for (Crane obj: allStorages){
			Crane clone = (Crane) obj.clone();
			EditableCrane edit = new EditableCrane(clone);
			edit.setOrigin(obj);
			// getTarget is read only after connect has been called on the new editable with an
			// empty set.
			edit.connect(Collections.emptySet());
			// A crane with no target is kept along with those attached to target. The editable
			// built for any other crane is dropped without being stored.
			if (edit.getTarget() != null && edit.getTarget() != target) continue;
			satellites.put(obj, edit);
			cranes.add(edit);
		}
		
		List<OverheadCrane> allCranes = ObjModelUtils.findElements(aoc.getCurrentLevel(), OverheadCrane.class,Level.class);
		//2) find cranes attached to the target
		for (OverheadCrane obj: allCranes){
			OverheadCrane clone = (OverheadCrane) obj.clone();
			EditableOverheadCrane edit = new EditableOverheadCrane(clone);
			edit.setOrigin(obj);
			edit.connect(Collections.emptySet());
			if (edit.getTarget() != null && edit.getTarget() != target) continue;
			satellites.put(obj, edit);
			cranes.add(edit);
		}
		
	}	

	/**
	 * For each selected action element, adds an action link to each neighbour that has a satellite
	 * editable, passing the first unselected element on the far side of the selected run. Example:
	 * chain A, B, C, D with B and C selected and A and D as satellites. B's previous is A, and
	 * walking next from C passes C to reach D, so B gets a link from A with D. C's next is D, and
	 * walking back from B passes B to reach A, so C gets a link to D with A.
	 */
	private static void linkActionChain(Map<AbstractModelElement, IEditable> editables, Map<AbstractModelElement, IEditable> satellites) {
		for (Map.Entry<AbstractModelElement, IEditable> entry : editables.entrySet()) {
			if (entry.getKey() instanceof AbstractActionElement) {
				AbstractActionElement aae = (AbstractActionElement) entry.getKey();
				EditableActionElement editor = (EditableActionElement) entry.getValue();
				if (aae.getPrevious() != null && satellites.containsKey(aae.getPrevious())) {
					//link hanging links
					EditableActionElement prevEditableAE = (EditableActionElement) satellites.get(aae.getPrevious());
					AbstractActionElement curr = aae.getNext();
					while(curr != null && editables.containsKey(curr)) {
						curr = curr.getNext();
					}
					// false marks a link coming into the selection from the previous satellite.
					// curr is null when the chain ends inside the selection.
					editor.addActionLink(new EditableActionLink(prevEditableAE, editor, false, curr));
				}
				if (aae.getNext() != null && satellites.containsKey(aae.getNext())) {
					EditableActionElement nEditableAE = (EditableActionElement) satellites.get(aae.getNext());
					AbstractActionElement curr = aae.getPrevious();
					while(curr != null && editables.containsKey(curr)) {
						curr =  curr.getPrevious();
					}
					// true marks a link leaving the selection toward the next satellite, and curr
					// is found by walking backwards past selected elements.
					editor.addActionLink(new EditableActionLink(editor, nEditableAE, true, curr));	
				}
			}
		}
	}

	/**
	 * For each unselected statechart connection, an end that is selected points the connection's
	 * clone at the copied state. When neither end is selected, a connection with a missing end
	 * becomes a hanging transition or pointer. Connections with both ends elsewhere and both ends
	 * set get nothing.
	 */
	private static void addStateChartEditables(
			Map<AbstractModelElement, IEditable> editables,
			Map<AbstractModelElement, IEditable> satellites,
			ActiveObjectClass aoc,
			LinkedHashSet<EditableStateConnection> hangingTransitions) {
		List<AbstractStateChartElement> allStateChartConnections = aoc.getStateChartConnections();
		for (AbstractStateChartElement obj : allStateChartConnections) {
			if (!(obj instanceof IConnection) || editables.containsKey(obj))
				continue;
			IConnection conn = (IConnection) obj;
			AbstractModelElement source = null;
			if (editables.containsKey(conn.getSource())) {
				IEditable editable = editables.get(conn.getSource());
				source = editable.getModel();
			}
			AbstractModelElement target = null;
			if (editables.containsKey(conn.getTarget())) {
				IEditable editable = editables.get(conn.getTarget());
				target = editable.getModel();
			}
			// This branch handles a connection with at least one selected end. It gets a plain
			// editable on a clone whose resolved ends point at the copied states and whose other
			// end keeps the original.
			if (source != null || target != null) {
				IEditable editable = EditableFactory.createEditable((AbstractModelElement) conn);
				
				AbstractModelElement newSource = null;
				final IConnection clone = (IConnection) ((AbstractModelElement) conn).clone();
				if (source != null) {
					clone.setSource((IConnectable)source);
					//adding a relation from the copied element
					//to its connection's copy
					RelationManager.addRelation(source, (AbstractModelElement) clone);
					newSource = source;
				} else {
					clone.setSource(conn.getSource());
				}
				if (target != null) {
					clone.setTarget((IConnectable)target);
					// For a self-connection whose source and target are the same copied state, the
					// relation is recorded only once.
					if (newSource != target)
						RelationManager.addRelation(target, (AbstractModelElement) clone);
				} else {
					clone.setTarget(conn.getTarget());
				}
				editable.setModel((AbstractModelElement) clone);				
				satellites.put((AbstractModelElement) conn, editable);
			} else {
				//neither end is copied - a hanging connection is added
				//only when its source or target is missing
				if (hangingTransitions == null)
					continue;
				if (conn.getSource() != null && conn.getTarget() != null) {
					continue;					
				}
				EditableStateConnection editable = null;
				if (obj instanceof Transition) {
					final Transition transition = (Transition) ((AbstractModelElement) conn).clone();
					// The subclass overrides normalize so that, while the editor runs, a free end
					// can be re-attached to a copied state.
					editable = new EditableTransition(transition) {
						@Override
						public void normalize(IEditable root) {
							//check source/target and project to front - back
							PointList pointList = model.getPointList().getCopy();
							IConnectable source = model.getSource();
							IConnectable target = model.getTarget();
							// editables is the map captured when this editable was created. It is
							// read at normalize time, so an end is re-attached only if its state
							// is in the map at that moment.
							if (source != null && editables.containsKey(source)) {
								pointList.getPoint(tempPoint, 0);
								pointList.getPoint(tempPoint2, 1);
								tempPoint.translate(new PrecisionPoint(getX(), getY()));
								tempPoint2.translate(new PrecisionPoint(getX(), getY()));
								IConnectable newSource = (IConnectable) editables.get(source).getModel();
								StateChartHelper.findConnectablePoint(newSource, tempPoint, tempPoint2);
								tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
								pointList.setPoint(tempPoint, 0);
							}
							if (target != null && editables.containsKey(target)) {
								pointList.getPoint(tempPoint, pointList.size() - 1);
								pointList.getPoint(tempPoint2, pointList.size() - 2);
								tempPoint.translate(new PrecisionPoint(getX(), getY()));
								tempPoint2.translate(new PrecisionPoint(getX(), getY()));
								IConnectable newTarget = (IConnectable) editables.get(target).getModel();
								StateChartHelper.findConnectablePoint(newTarget, tempPoint, tempPoint2);
								tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
								pointList.setPoint(tempPoint, pointList.size() - 1);
							}
							// The position is re-based so that the first point sits at 0,0.
							// Example: with x=100, y=50 and a first point of 5,-3, the model moves
							// to 105,47 and every point shifts by -5,+3.
							Point shift = pointList.getFirstPoint(); 
							if (shift.x != 0 || shift.y != 0) {
								pointList = pointList.getCopy();
								model.setX(getX() + shift.x);
								model.setY(getY() + shift.y);
								pointList.translate(-shift.x, -shift.y);
							}
							model.setPointList(pointList);
						}

						@Override
						public boolean arePointsChanging() {
							return false;
						}
					};
					((AbstractStateChartEditable) editable).setOrigin(obj);
					editable.setSource(conn.getSource());
					editable.setTarget(conn.getTarget());
				} else if (obj instanceof InitialStatePointer) {
					final InitialStatePointer pointer = (InitialStatePointer) ((AbstractModelElement) conn).clone();
					editable = new EditableStatePointer(pointer) 
					{
						@Override
						public void normalize(IEditable root) {
							//check target and project to front - back
							PointList pointList = model.getPointList().getCopy();
							IConnectable target = model.getTarget();
							if (target != null && editables.containsKey(target)) {
								pointList.getPoint(tempPoint, pointList.size() - 1);
								pointList.getPoint(tempPoint2, pointList.size() - 2);
								tempPoint.translate(new PrecisionPoint(getX(), getY()));
								tempPoint2.translate(new PrecisionPoint(getX(), getY()));
								IConnectable newTarget = (IConnectable) editables.get(target).getModel();
								StateChartHelper.findConnectablePoint(newTarget, tempPoint, tempPoint2);
								tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
								pointList.setPoint(tempPoint, pointList.size() - 1);
								model.setPointList(pointList);
							}					
						}

						@Override
						public boolean arePointsChanging() {
							return false;
						}
					};
					((AbstractStateChartEditable) editable).setOrigin(obj);
					editable.setTarget(conn.getTarget());
				}
				// Statechart connections of any other type get no hanging editable and no
				// satellite.
				if(editable != null){
					hangingTransitions.add(editable);
					satellites.put((AbstractModelElement) conn, (IEditable) editable);
				}
			}
		}
	}

	/**
	 * Resolves each unselected connection's ends against the selected elements, including items
	 * inside selected embedded objects. A connection with a resolved end becomes an editable on a
	 * clone with re-pointed ends. A connection with neither end resolved may become a hanging
	 * editable when a hanging set was given.
	 */
	private static void addConnectionEditables(
			Map<AbstractModelElement, IEditable> editables, Map<AbstractModelElement, IEditable> satellites,
			Set<IHangingConnection> hangingConnections,
			Collection<IConnection> allModelConnections) {
		for (IConnection conn : allModelConnections) {
			if (editables.containsKey(conn))
				continue;
			IConnectable s = conn.getSource();
			AbstractModelElement source = null;
			IConnectable newSource = null;
			if (editables.containsKey(s)) {
				source = editables.get(s).getModel();
				newSource = (IConnectable) source;
			} else {
				// An end inside an embedded object is a reference. When that object is selected
				// and the reference names an item, a new reference to the same item on the
				// object's clone is used.
				if (s instanceof EmbeddedConnectableReference) {
					EmbeddedConnectableReference reference = (EmbeddedConnectableReference) s;
					EmbeddedObject obj = reference.getEmbeddedObject();
					if (editables.containsKey(obj) && reference.getItem() != null) {
						obj = (EmbeddedObject) editables.get(obj).getModel();
						source = obj;
						newSource = new EmbeddedConnectableReference(obj, reference.getItem());
					}
				}
			}
			IConnectable t = conn.getTarget();
			IConnectable newTarget = null;
			AbstractModelElement target = null;
			if (editables.containsKey(t)) {
				target = editables.get(t).getModel();
				newTarget = (IConnectable) target;
			} else {
				if (t instanceof EmbeddedConnectableReference) {
					EmbeddedConnectableReference reference = (EmbeddedConnectableReference) t;
					EmbeddedObject obj = reference.getEmbeddedObject();
					if (editables.containsKey(obj) && reference.getItem() != null) {
						obj = (EmbeddedObject) editables.get(obj).getModel();
						target = obj;
						newTarget = new EmbeddedConnectableReference(obj, reference.getItem());
					}
				}
			}
			AbstractModelElement origin = (AbstractModelElement) conn;
			//at least one end is resolved to a copied model
			if (newSource != null || newTarget != null) {
				// Unlike the statechart path, the editable here is built from the clone itself.
				IConnection clone = (IConnection) origin.clone();
				IEditable editable = EditableFactory.createEditable((AbstractModelElement) clone);
				boolean isSourceResolved = newSource != null;
				boolean isTargetResolved = newTarget != null;
				if (isSourceResolved) {
					clone.setSource(newSource);
					// The copied end gets a relation to the connection's clone. When the original
					// end is a model element, it is also recorded as the copied end's origin.
					RelationManager.addRelation(source, (AbstractModelElement) clone);
					if (s instanceof AbstractModelElement) {
						RelationManager.addOrigin(source, (AbstractModelElement) s);
					}
				} else {
					clone.setSource(s);
				}
				if (isTargetResolved) {
					clone.setTarget(newTarget);
					RelationManager.addRelation(target, (AbstractModelElement) clone);
					if (t instanceof AbstractModelElement) {
						RelationManager.addOrigin(target, (AbstractModelElement) t);
					}
				} else {
					clone.setTarget(t);
				}
				if (editable instanceof IOriginable && (isSourceResolved || isTargetResolved) ) {
					IOriginable origin2 = (IOriginable) editable;
					origin2.setOrigin(origin);
					RelationManager.addOrigin(editable.getModel(), origin2.getOrigin());
				}
				satellites.put(origin, editable);
			} else if (hangingConnections != null) {
				if (conn.getSource() != null && conn.getTarget() != null) {
					boolean transformed = false;
					if (editables.size() == 1) {
						IEditable root = editables.values().iterator().next();
						transformed = root instanceof ISplitPath;
					}
					if (!transformed)
						continue;
				}
				IConnection clone = (IConnection) origin.clone();
				IHangingConnection editable = (IHangingConnection) EditableFactory.createEditable((AbstractModelElement) clone);
				editable.setHanging(true);
				if (editable instanceof IOriginable) {
					((IOriginable)editable).setOrigin(origin);
				}
				// Both ends keep the original elements, since neither side was copied.
				clone.setSource(s);
				clone.setTarget(t);
				hangingConnections.add(editable);
				satellites.put(origin, (IEditable) editable);
			}
		}
	}

	/**
	 * Adjusts each clone in the map against the map itself. A parent, group, action neighbour or
	 * connection end that is also a key is replaced by its clone; otherwise the original is kept,
	 * or cleared in the services rule. The rules run in a fixed order, and several of them set the
	 * parent.
	 */
	private static void fixModelLinks(Map<AbstractModelElement, IEditable> editables, AbstractContainerElement parent){
		for (AbstractModelElement model: editables.keySet()){
			IEditable editable = editables.get(model);
			
			// A GIS editable without a map gets the map found in the class as a temporary map,
			// plus a projection built from that map.
			if (parent instanceof ActiveObjectClass && editable instanceof AbstractEditableGIS) {
				AbstractEditableGIS gween = (AbstractEditableGIS) editable;
				if (gween.getGISMap() == null) {
					GISMap map = ObjModelUtils.findGISMap((ActiveObjectClass) parent);
					if (map != null) {
						gween.setTempGisMap(map);
						gween.setProjection(GISUtils.createProjection(map));
					}
				}
			}			
			//setting cloned group chain as a parent for groupable elements;
			if (model instanceof IGroupable) {
				// A groupable clone is placed under the clone of its group when the group is
				// selected, or else under a fresh copy of the group chain.
				Group root = ((IGroupable) model).getGroup();
				if (root != null) {
					AbstractModelElement clonedElement = editable.getModel();
					if (editables.containsKey(root))
						clonedElement.setParent(((EditableGroup) editables.get(root)).getModel());
					else
						clonedElement.setParent(cloneGroupChain(root));
				}
			}
			//setting correct next/previous for AAE
			if (model instanceof AbstractActionElement) {
				((EditableActionElement) editable).getModel().setNext(
						((AbstractActionElement)model).getNext());
				((EditableActionElement) editable).getModel().setPrevious(
						((AbstractActionElement)model).getPrevious());
				// Next, previous and branch actions are set to the original elements, not clones;
				// linkActionChain relies on these to find neighbours.
				if (model instanceof AbstractLoop) {
					((EditableLoop) editable).getModel().setBodyAction(
							((AbstractLoop)model).getBodyAction());
				} else if (model instanceof Decision) {
					((EditableDecision) editable).getModel().setTrueAction(
							((Decision)model).getTrueAction());
					((EditableDecision) editable).getModel().setFalseAction(
							((Decision)model).getFalseAction());
				}
			}
			
			// fakeParent is the original element's parent and is used by the rules below. A later
			// rule that sets the clone's parent overrides an earlier one, so the last matching
			// rule decides.
			AbstractModelElement fakeParent = model.getParent();
			//1) setting clone's parent as an editable of parent clone
			if (model instanceof Shadow) {
				editables.get(model).getModel().setParent(editables.containsKey(fakeParent) ? editables.get(fakeParent).getModel() : fakeParent);
			}
			
			//1.5) setting correct source and target for connections
			if (model instanceof IConnection) {
				IConnection connection = (IConnection) model;
				IConnectable s = connection.getSource();
				if (s != null) {
					// An embedded reference is swapped for one on the copied object only when it
					// is resolved and its object is selected; otherwise the same reference object
					// is set on the clone.
					if (s instanceof EmbeddedConnectableReference) {
						EmbeddedConnectableReference reference = (EmbeddedConnectableReference) s;
						if (reference.isResolved() && editables.containsKey(reference.getEmbeddedObject()))
							reference = new EmbeddedConnectableReference(
									(EmbeddedObject) editables.get(reference.getEmbeddedObject()).getModel(), 
									reference.getItem());
						((IConnection)editables.get(model).getModel()).setSource(reference);						
					} else {
						if (editables.containsKey(s)) {
							((IConnection)editables.get(model).getModel()).setSource(
									(IConnectable) editables.get(s).getModel());
						} else {
							((IConnection)editables.get(model).getModel()).setSource(s);
						}
					}
				}
				IConnectable t = connection.getTarget();
				// A null end is left as the clone already holds it.
				if (t != null) {
					if (t instanceof EmbeddedConnectableReference) {
						EmbeddedConnectableReference reference = (EmbeddedConnectableReference) t;
						if (reference.isResolved() && editables.containsKey(reference.getEmbeddedObject()))
							reference = new EmbeddedConnectableReference(
									(EmbeddedObject) editables.get(reference.getEmbeddedObject()).getModel(),
									reference.getItem());
						((IConnection)editables.get(model).getModel()).setTarget(reference);
					} else {
						if (editables.containsKey(t)) {
							((IConnection)editables.get(model).getModel()).setTarget(
									(IConnectable) editables.get(t).getModel());
						} else {
							((IConnection)editables.get(model).getModel()).setTarget(t);
						}
					}
				}
			}
			
			//escalator keeps its original parent
			if (model instanceof Escalator) {
				editable.getModel().setParent(fakeParent);
			}
			
			if (model instanceof Slope){
				//setting a clone of the slope's parent as the parent of the slope's copy
				AbstractModelElement localParent = fakeParent.clone();
				editable.getModel().setParent(localParent);
			}
			
			//we have to change parent properties for RailStopline and Attractor
			if ((model instanceof RailStopline && fakeParent instanceof RailTrack) 
					|| ((model instanceof Attractor && fakeParent instanceof IAttractable))) {
				// reparentClone gives the clone a fresh copy of its parent track or attractable,
				// so the copy gets its own parent object rather than the original.
				reparentClone(model, editable);
			} 
			
			//if is IServicesElement - we have to update parent links
			if (model instanceof IServicesElement || model instanceof AbstractAreaMarkup){
				IEditable parentEditor = editables.get(model);
				AbstractModelElement clone = parentEditor.getModel();
				if (fakeParent != null && editables.keySet().contains(fakeParent)){
					parentEditor = editables.get(fakeParent);
					AbstractModelElement parentClone = parentEditor.getModel();
					clone.setParent(parentClone);
				} else {
					clone.setParent(null);
				}
			}			
		}
	}
	
	/**
	 * Builds the new parent through the parent class's no-argument constructor and copies its
	 * fields with CloneSupport.cloneFields. If reflection fails, the stack trace is printed and
	 * the clone's parent stays as it was.
	 */
	private static void reparentClone(AbstractModelElement model, IEditable editable) {
		try {
			Object newParent = model.getParent().getClass().newInstance();
			CloneSupport.cloneFields(model.getParent(), newParent);
			editable.getModel().setParent((AbstractModelElement) newParent);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new Group standing in for model, whose parent chain mirrors model's Group
	 * ancestors; each copy gets a fresh id, position and rotation, and the ancestor copies also
	 * get the names. No children are copied. Example: group G1 inside G2 inside a page yields G1'
	 * whose parent is G2'. The chain ends at the first ancestor that is not a Group, which is
	 * neither copied nor attached.
	 */
	private static Group cloneGroupChain(Group model) {
		Group root = new Group();
		root.setId(IdGenerator.getId());
		root.setX(model.getX());
		root.setY(model.getY());
		root.setRotation(model.getRotation());
		Group child = root;
		AbstractModelElement parent = model.getParent();
        while(parent instanceof Group) {
            Group g = (Group)parent;
            Group newChild = new Group();
            newChild.setId(IdGenerator.getId());
            newChild.setX(g.getX());
            newChild.setY(g.getY());
            newChild.setRotation(g.getRotation());
            newChild.setName(g.getName());
            child.setParent(newChild);
            child = newChild;
            parent = parent.getParent();
        }
        return root;
	}

	/**
	 * Aligns selected rail tracks with the switches at their ends. The map must hold an
	 * EditableRailTrack for each RailTrack key. An end switch that is not selected, or whose
	 * editable is not IPositionable, is left alone.
	 */
	public static void fixConnectionPoints(
			Map<AbstractModelElement, IEditable> editables) {
		for (AbstractModelElement elem : editables.keySet()) {
			if (elem instanceof RailTrack) {
				RailTrack model = (RailTrack) elem;
				EditableRailTrack editable = (EditableRailTrack) editables.get(model);
				PointList pl = editable.getModel().getPointList();
				if (model.getSource() instanceof RailroadSwitch) {
					IEditable temp = editables.get(model.getSource());
					if (temp instanceof IPositionable) {
						IPositionable position = (IPositionable) temp;
						Point source = pl.getFirstPoint();
						// The track is positioned so that its first relative point lands on the
						// switch. Example: a switch at 200,100 and a first point of 10,5 put the
						// track at 190,95.
						editable.setPosition(position.getX() - source.preciseX(), position.getY() - source.preciseY());
					}
				}
				if (model.getTarget() instanceof RailroadSwitch) {
					IEditable temp = editables.get(model.getTarget());
					if (temp instanceof IPositionable) {
						IPositionable position = (IPositionable) temp;
						PrecisionPoint target = new PrecisionPoint(position.getX(), position.getY());
						// The switch position is converted into the track's local coordinates
						// through the -1.0 factor before PathPositions.movePoint is given it
						// together with the track's point list.
						PointGeometry.translateByLocation(target, editable.getModel(), -1.0);
						PathPositions.movePoint(pl.size() - 3, target, pl);
					}
				}				
			}
		}
	}

	/**
	 * A one-method callback that addLabelEditables implements anonymously to handle a label and a
	 * parent group the same way.
	 */
	private interface ElementVisitor {
		void visit(AbstractModelElement element);
	}
}
