/*
 * Turns double-clicks in the graphical editor into edits. A double-click on a figure inserts a
 * point into its outline, toggles a display property, opens a referenced class editor, or starts a
 * connection or path tool, depending on the element's runtime type. A double-click on a handle of
 * the single selected element removes the matching point, clears a connection end, or opens a
 * label or junction tool. Point edits share one pattern: build an editable view of the model, make
 * the cursor element-relative, hit-test segments against a zoom-scaled tolerance, edit a
 * PointList, then record the new list through a PropertyCommand run with executeInStack. Related
 * property changes are bundled with the point list into one CompoundCommand, such as a valve
 * index, the custom-points flag, attractor offsets or attached path ends.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.SnapManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.ElementCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.edit.ArcBoxEditor;
import com.miremex.graphicaleditor.edit.ArcDefaultEditor;
import com.miremex.graphicaleditor.edit.GISPointableEditor;
import com.miremex.graphicaleditor.edit.ICreateEditor;
import com.miremex.graphicaleditor.edit.PolylineEditor;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.editable.presentation.EditableCurve;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.presentation.ImageFigure;
import com.miremex.graphicaleditor.handles.IHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RoadJunctionHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.handles.point.GISPointHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PathPositions;
import com.miremex.ui.LineSegment;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Stateless: every member is static, and all state lives in the viewer, the model elements and the
 * commands they run.
 */
public class DoubleClickWrapper {

    /**
     * Branches are tested in order, and the first match wins. LaneConnector is tested before
     * ISegmentModel so that lane connectors take insertCustomPoint. cursorPos arrives in canvas
     * coordinates, and several branches change the caller's object in place, either making it
     * element-relative or moving it onto a variable's position.
     */
    public static void figureDoubleClicked(AbstractModelElement element, PrecisionPoint cursorPos, FigureCanvasViewer viewer) {
        // Storage and FlowStatistics ignore double-clicks; they are filtered first so that no
        // later branch can catch them.
        if (element instanceof Storage || element instanceof FlowStatistics) {
            return;
        } else if (element instanceof LaneConnector) {
            insertCustomPoint(element, cursorPos, viewer);
        } else if (element instanceof ISegmentModel) {
            insertSegmentPoint(element, cursorPos, viewer);
        } else if (element instanceof Pathway || element instanceof QueueSerpentine) {
            adjustPathwayRadius(element, cursorPos, viewer);
        } else if (element instanceof Curve) {
            insertCurvePoint(element, cursorPos, viewer);
        } else if (element instanceof Polyline) {
            // An open polyline tests only its drawn segments; a closed one also tests the edge
            // back to its first point.
            boolean closed = ((Polyline) element).isClosed();
            insertPolylinePoint(element, cursorPos, viewer, closed);
        } else if (element instanceof PolygonNode || element instanceof CustomStation) {
            insertPolylinePoint(element, cursorPos, viewer, true);
        } else if (element instanceof TargetLine || element instanceof Connector || element instanceof Transition || element instanceof Pipe) {
            insertPolylinePoint(element, cursorPos, viewer, false);
        } else {
            // All remaining kinds record their commands against the viewer's container element.
            AbstractContainerElement flowCanvas = viewer.getContainerElement();
            if (element instanceof Object3D) {
                Object3D model = (Object3D) element;
                // Steps through the first three enum constants: ordinal 0 becomes 1, 1 becomes 2,
                // and 2 wraps to 0.
                AxisOrderEnum order = AxisOrderEnum.values()[(model.getAxisOrder().ordinal() + 1) % 3];
                PropertyCommand command = new PropertyCommand(flowCanvas, element, "Axis Order", order);
                command.executeInStack("Axis Order");
                viewer.getToolManager().setDefaultTool();
            } else if (element instanceof Text) {
                // Text is edited in place by a tool that receives the click position.
                TextEditTool tool = new TextEditTool((Text) element, cursorPos);
                viewer.getToolManager().setActiveTool(tool);
            } else if (element instanceof Flow) {
                EditableFlow editableFlow = new EditableFlow((Flow) element);
                // After this call cursorPos holds flow-relative coordinates, the same space as the
                // flow's point list.
                makeRelativeTo(cursorPos, editableFlow);
                PointList points = editableFlow.getPoints();
                // index is the position of the newly inserted point, or -1 when no segment was
                // within tolerance, in which case nothing is recorded.
                int index = insertPointOnSegment(cursorPos, points, getHitTolerance(viewer), false);
                if (index != -1) {
                    AbstractCommand command = new PropertyCommand(flowCanvas, element, "pointlist changed", points);
                    // Points at or after the insertion shift up by one, so the valve index rises
                    // to stay on the same vertex. With the valve at 2 and a point inserted at 1,
                    // old point 2 becomes 3 and the valve follows to 3; both changes run as one
                    // compound.
                    if (index <= editableFlow.getModel().getValveIndex()) {
                        CompoundCommand compoundCommand = new CompoundCommand(flowCanvas, -1);
                        compoundCommand.addCommand((PropertyCommand) command);
                        command = new PropertyCommand(flowCanvas, element, "Valve Index", editableFlow.getModel().getValveIndex() + 1);
                        compoundCommand.addCommand((PropertyCommand) command);
                        command = compoundCommand;
                    }
                    command.executeInStack(GraphicalEditorMessages.insertPoint + " " + element.getName());
                    viewer.getToolManager().setDefaultTool();
                }
            } else if (element instanceof Arc) {
                // Toggles between the arc's default editor and its box editor; with any other
                // current editor the double-click does nothing.
                if (viewer.getCurrentEditor() instanceof ArcDefaultEditor) {
                    viewer.setCurrentEditor(((ArcDefaultEditor) viewer.getCurrentEditor()).createBoxEditor());
                } else if (viewer.getCurrentEditor() instanceof ArcBoxEditor) {
                    viewer.setCurrentEditor(((ArcBoxEditor) viewer.getCurrentEditor()).createDefaultEditor());
                }
            } else if (element instanceof Image) {
                Image image = (Image) element;
                // Flips Original Size. Leaving original size only needs the flag. Entering it also
                // copies the image's pixel width and height into Width and Height, in the same
                // compound, when the figure is an ImageFigure with image data.
                boolean originalSize = image.isOriginalSize();
                final PropertyCommand command = new PropertyCommand(flowCanvas, element, "Original Size", !originalSize);
                if (originalSize) {
                    command.executeInStack(GraphicalEditorMessages.customSize);
                } else {
                    CompoundCommand compound = new CompoundCommand(flowCanvas, -1);
                    compound.addCommand(command);
                    AbstractFigure figure = viewer.getFigureManager().getFigureByModelElement(element);
                    if (figure != null && figure instanceof ImageFigure) {
                        ImageData imageData = ((ImageFigure) figure).getImageData();
                        // Missing data or a zero or negative dimension keeps the current Width and
                        // Height, and only the flag changes.
                        if (imageData != null && imageData.width > 0 && imageData.height > 0) {
                            compound.addCommand(new PropertyCommand(flowCanvas, element, "Width", (double) imageData.width));
                            compound.addCommand(new PropertyCommand(flowCanvas, element, "Height", (double) imageData.height));
                        }
                    }
                    compound.executeInStack(GraphicalEditorMessages.originalSize);
                }
                viewer.getToolManager().setDefaultTool();
            } else if (element instanceof EmbeddedObject) {
                EmbeddedObject eo = (EmbeddedObject) element;
                // Embedded objects and container links both open the editor of the class their
                // reference points to.
                openClassEditor(viewer, eo.getAocReference());
            } else if (element instanceof ContainerLink) {
                ContainerLink link = (ContainerLink) element;
                openClassEditor(viewer, link.getAocReference());
            } else if (element instanceof Port) {
                AbstractGraphicalElement port = (AbstractGraphicalElement) element;
                // A port starts a Connector from its own location rather than from the click.
                createConnectionFrom(new PrecisionPoint(port.getX(), port.getY()), viewer);
            } else if (element instanceof Variable) {
                // A Shadow stands in for its parent variable, so a variable and its shadow pick
                // the same branch.
                final boolean isStock = element instanceof StockVariable ||
                        (element instanceof Shadow && ((Shadow) element).getParent() instanceof StockVariable);
                final boolean isAux = element instanceof AuxVariable ||
                        (element instanceof Shadow && ((Shadow) element).getParent() instanceof AuxVariable);

                if (isStock) {
                    // Resolves the stock itself when the click landed on its shadow.
                    StockVariable variable = element instanceof Shadow ? (StockVariable) ((Shadow) element).getParent() : (StockVariable) element;
                    HashMap<String, Object> defaultCreationAttributes = new HashMap<String, Object>();
                    // The new flow takes the stock's Array setting through the tool's default
                    // creation attributes.
                    defaultCreationAttributes.put("Array", variable.isArray());
                    ConnectionCreationTool stockEdiotTool = new ConnectionCreationTool(Flow.class, defaultCreationAttributes);
                    viewer.getToolManager().setActiveTool(stockEdiotTool);
                    // Moves the caller's cursor onto the stock's position, so the flow starts from
                    // the stock and not from the click point.
                    cursorPos.setPreciseLocation(variable.getX(), variable.getY());
                    stockEdiotTool.startFrom(cursorPos);
                } else if (isAux) {
                    // Aux variables, shadows of flows and parameters all begin a Link from the
                    // click; any other variable kind is ignored.
                    startConnectionCreation(cursorPos, viewer, Link.class);
                } else if (element instanceof Shadow && ((Shadow) element).getParent() instanceof Flow) {
                    startConnectionCreation(cursorPos, viewer, Link.class);
                } else if (element instanceof Parameter) {
                    startConnectionCreation(cursorPos, viewer, Link.class);
                }
            } else if (element instanceof GISMap) {
                GISMap map = (GISMap) element;
                // A map double-click activates the GIS tool on that map.
                GISTool gisTool = new GISTool(map);
                viewer.getToolManager().setActiveTool(gisTool);
            } else if (element instanceof AbstractPointableGIS) {
                insertGISPoint(element, cursorPos, viewer);
            } else if (element instanceof PointNode ||
                    element instanceof RectangleNode ||
                    element instanceof RailroadSwitch ||
                    element instanceof GISPoint) {
                // These node kinds behave as on a shift-double-click and start a connection or
                // path from themselves.
                figureShiftDoubleClicked(element, cursorPos, viewer);
            } else if (element instanceof StorageTank) {
                noOp(cursorPos, viewer, Pipe.class);
            }
        }
    }

    /**
     * Subtracts the element's origin from the point in place: an absolute (120, 80) on an element
     * at (100, 50) becomes (20, 30). The change is visible to the caller, because the same object
     * is edited.
     */
    private static void makeRelativeTo(Point point, IPositionable abstractModelElement) {
        point.setLocation(new PrecisionPoint(point.preciseX() - abstractModelElement.getX(), point.preciseY() - abstractModelElement.getY()));
    }

    /**
     * Finds the stretch between two consecutive key points (the editable's indexes) whose straight
     * line passes within tolerance of the click. All intermediate points of that stretch are
     * replaced by one new point, and the list is recorded. When no stretch is hit, the GIS tool is
     * activated on the element's map instead; for any other editable type nothing happens.
     */
    private static void insertGISPoint(AbstractModelElement model, Point p, FigureCanvasViewer viewer) {
        IEditable editable = EditableFactory.createEditable(model);
        if (editable instanceof AbstractEditablePointableGIS) {
            int hitTolerance = getHitTolerance(viewer);
            AbstractEditablePointableGIS eadble = (AbstractEditablePointableGIS) editable;
            GISMap gisMap = ((AbstractPointableGIS) eadble.getModel()).getGISMap();
            PrecisionPoint testPoint = new PrecisionPoint(p);
            // The hit test runs in the map's relative XY space, so the click is converted once
            // here, while stored points are converted segment by segment below.
            Utilities.convertToRelative(testPoint, gisMap);
            // The indexes are refreshed before reading them, since they decide which stored points
            // count as key points.
            eadble.updateIndexes();
            PointList points = eadble.getPoints();
            List<Integer> indexes = eadble.getIndexes();
            // A region repeats its first point at the end so that its closing stretch can be hit;
            // the copy is dropped again after a successful insert.
            if (model instanceof GISRegion) {
                points.addPoint(points.getFirstPoint());
            }
            PrecisionPoint v1 = new PrecisionPoint();
            PrecisionPoint v2 = new PrecisionPoint();
            PrecisionPoint newPoint = new PrecisionPoint();
            boolean inserted = false;

            int size = indexes.size();
            for (int i = 0; i < size; ++i) {
                Integer i1 = indexes.get(i);
                // The modulo pairs the last key point with the first, so the loop also tests the
                // wrap-around stretch.
                Integer i2 = indexes.get((i + 1) % size);

                points.getPoint(v1, i1);
                points.getPoint(v2, i2);
                // Stored points are converted with the editable's projection only for the geometry
                // test.
                Utilities.convertToXY(v1, eadble.getProjection());
                Utilities.convertToXY(v2, eadble.getProjection());
                if (Utilities.segmentContainsPoint(testPoint, v1, v2, hitTolerance)) {
                    // The new point starts at the foot of the click on the segment and is then
                    // pushed sideways along the unit normal by a twentieth of the segment length,
                    // at least 3 units. A 100-unit segment gets an offset of 5; a 40-unit one gets
                    // max(2, 3) = 3.
                    PointGeometry.projectOntoSegment(testPoint, newPoint, v1, v2);
                    double length = v1.getDistance(v2);
                    Vector vector = PointGeometry.getNormal(v1, v2, 1.0);
                    vector = vector.getMultiplied(Math.max(length / 20d, 3));
                    newPoint.translate(vector.x, vector.y);
                    // Converted back into the stored coordinate form before insertion.
                    Utilities.convertToLatLon(newPoint, eadble.getProjection());
                    //remove points
                    for (int index = i1 + 1; index <= (int) i2 - 1; ++index) {
                        // Each removal at i1 + 1 shifts the next point down, so the loop removes
                        // the i2 - i1 - 1 points strictly between the two key points: with i1 = 2
                        // and i2 = 5, old points 3 and 4 go.
                        points.removePoint(i1 + 1);
                    }
                    //add new point
                    points.insertPoint(newPoint, i1 + 1);
                    inserted = true;
                    break;
                }
            }
            if (inserted) {
                if (model instanceof GISRegion) {
                    // Drops the closing duplicate appended above before the list is recorded.
                    points.removePoint(points.size() - 1);
                }
                executePointListChange(model, viewer, points);
            } else {
                AbstractPointableGIS pointableGIS = (AbstractPointableGIS) model;
                // A miss hands the click to the GIS tool of the element's map.
                GISTool gisTool = new GISTool(pointableGIS.getGISMap());
                viewer.getToolManager().setActiveTool(gisTool);
            }
        }
    }

    /**
     * Opens the editor only when the reference is resolved and the class sits directly under a
     * Model; otherwise it returns silently. The canvas selection is cleared first, and the editor
     * opens without being activated, as the last openEditor argument is false. A PartInitException
     * is printed, not rethrown.
     */
    private static void openClassEditor(FigureCanvasViewer viewer, ClassReference<ActiveObjectClass> reference) {
        if (reference == null || !reference.isResolved()) {
            return;
        }
        if (!(reference.getElement().getParent() instanceof Model)) {
            return;
        }
        viewer.setSelectionEmpty(true);
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        ElementContainerEditorInput input = new ElementContainerEditorInput(reference.getElement(), null);
        try {
            activePage.openEditor(input, "com.miremex.graphicaleditor.ActiveObjectClassEditor", false);
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the click as a new vertex on the first hit segment and records the list. For closed
     * shapes the first point is appended so that the closing edge is tested. For triangle A, B, C
     * the test list is A, B, C, A; a hit on C–A inserts P at 3, giving A, B, C, P, A, and dropping
     * the last point leaves A, B, C, P.
     */
    private static void insertPolylinePoint(AbstractModelElement polyline, Point point, FigureCanvasViewer viewer, boolean closed) {
        // A current PolylineEditor is swapped for the pointable editor it creates before the
        // points change.
        if (viewer.getCurrentEditor() instanceof PolylineEditor) {
            viewer.setCurrentEditor(((PolylineEditor) viewer.getCurrentEditor()).createPointableEditor());
        }

        IEditable editable = EditableFactory.createEditable(polyline);
        // Puts the click in the same element-relative space as getPoints.
        makeRelativeTo(point, (IPositionable) editable);
        IPointable abstractModelElement = (IPointable) editable;
        PointList points = abstractModelElement.getPoints();
        if (closed) {
            points.addPoint(points.getFirstPoint());
        }
        int index = insertPointOnSegment(point, points, getHitTolerance(viewer), false);
        if (index != -1) {
            if (closed) {
                points.removePoint(points.size() - 1);
            }
            executePointListChange(polyline, viewer, points);
        }
    }

    /**
     * Hit testing always works on a control-point list in groups of three, where each 4-point
     * window from one anchor to the next is one segment. That list is built from the plain point
     * list when the curve does not store control points. Stored control points gain a new anchor
     * with two controls; a plain curve gains just the clicked vertex.
     */
    private static void insertCurvePoint(AbstractModelElement curve, Point point, FigureCanvasViewer viewer) {
        if (viewer.getCurrentEditor() instanceof PolylineEditor) {
            viewer.setCurrentEditor(((PolylineEditor) viewer.getCurrentEditor()).createPointableEditor());
        }

        Curve origCurve = (Curve) curve;
        EditableCurve editableCurve = new EditableCurve(origCurve);
        makeRelativeTo(point, editableCurve);

        PointList controlPoints = origCurve.isControlPoints() ? origCurve.getPointList() : ModelUtilities.toControlPointList(origCurve.getPointList(), origCurve.isClosed());
        PointList points = editableCurve.getPoints();
        // index is the first point of the hit window, always a multiple of 3, or -1 when nothing
        // is hit.
        int index = findContainingSegment(point, controlPoints, getHitTolerance(viewer), origCurve.isClosed());
        if (index != -1) {
            if (origCurve.isControlPoints()) {
                // Inserts before the second control of the hit segment. Because index is a
                // multiple of 3, currentIndex equals index, so v1 and v2 are the segment's two
                // anchors; the modulo wraps to anchor 0 on the last segment of a closed curve.
                int start = index + 2;
                PrecisionPoint v1 = new PrecisionPoint();
                PrecisionPoint v2 = new PrecisionPoint();
                int size = points.size();
                int currentIndex = 3 * (start / 3);
                points.getPoint(v1, currentIndex);
                points.getPoint(v2, (currentIndex + 3) % size);

                // The direction of the chord between the anchors. The new controls sit a quarter
                // of the chord length before and after the click along that direction.
                Vector median = new Vector(v1, v2);
                median = PointGeometry.normalize(median);
                PrecisionPoint point1 = new PrecisionPoint(point);
                PrecisionPoint point2 = new PrecisionPoint(point);
                double lenght = v1.getDistance(v2) / 4;
                point1.translate(median.x * lenght, median.y * lenght);
                point2.translate(-median.x * lenght, -median.y * lenght);
                // Each insert at start pushes the earlier ones right, so the result reads point2,
                // point, point1. For a hit at 0 the list becomes anchor, control, point2 (toward
                // v1), the new anchor at 3, point1 (toward v2), old control, old anchor, keeping
                // anchors on multiples of 3.
                points.insertPoint(point1, start);
                points.insertPoint(point, start);
                points.insertPoint(point2, start);
                // Rounds only the three inserted points.
                Utilities.round(points, start, 3);
            } else {
                // Each 3-point window stands for one stored vertex, so window 6 is the segment
                // from vertex 2 to vertex 3 and the click is inserted at 3.
                points.insertPoint(point, index / 3 + 1);
                Utilities.round(points, index / 3 + 1, 1);
            }
            executePointListChange(curve, viewer, points);
        }
    }

    /**
     * Divides a 5-pixel screen tolerance by the zoom and rounds up, giving model units. The
     * tolerance therefore widens as the view zooms out and narrows as it zooms in.
     */
    private static int getHitTolerance(FigureCanvasViewer viewer) {
        return (int) Math.ceil(5 / viewer.getZoomManager().getZoom());
    }

    /**
     * Points are handled in groups of three. A hit between two groups inserts a new three-point
     * group at the projected click, then derives the new group's radius data from the previous
     * group before recording the list.
     */
    private static void adjustPathwayRadius(AbstractModelElement pathway, Point point, FigureCanvasViewer viewer) {
        IEditable editable = EditableFactory.createEditable(pathway);
        makeRelativeTo(point, (IPositionable) editable);
        IPointable abstractModelElement = (IPointable) editable;
        PointList points = abstractModelElement.getPoints();
        int index = insertPointOnSegment(point, points, getHitTolerance(viewer), true);
        // A successful step3 insert returns at least 3, so this test both rejects -1 and
        // guarantees a preceding group at index - 3.
        if (index > 2) {
            final double height = PathwayUtilities.getHeight(points, index - 3);
            PathwayUtilities.setRadius(points, index, height);
            PathwayUtilities.updateRadius(points, index - 3);
            // Rounds nine points starting at the previous group.
            Utilities.round(points, index - 3, 9);
            executePointListChange(pathway, viewer, points);
        }
    }

    /**
     * PathPositions places the point in a copy, so the model's own list stays untouched until the
     * command runs. A non-negative index is scaled by 3 to find the first of the six points to
     * round.
     */
    private static void insertSegmentPoint(AbstractModelElement segmentModel, Point point, FigureCanvasViewer viewer) {
        IPolylineModel model = (IPolylineModel) segmentModel;
        PointList points = model.getPointList().getCopy();
        int index = PathPositions.insertPoint(point, (AbstractGraphicalElement) model, points);
        if (index >= 0) {
            Utilities.round(points, index * 3, 6);
            executePointListChange(segmentModel, viewer, points);
        }
    }

    /**
     * Inserts as insertSegmentPoint does, without rounding. The new list and Custom Points = true
     * run as one compound, which takes the point-list command's insert-point name.
     */
    private static void insertCustomPoint(AbstractModelElement laneConnector, PrecisionPoint point, FigureCanvasViewer viewer) {
        IPolylineModel model = (IPolylineModel) laneConnector;
        PointList points = model.getPointList().getCopy();
        int index = PathPositions.insertPoint(point, (AbstractGraphicalElement) model, points);
        if (index >= 0) {
            AbstractContainerElement canvas = viewer.getContainerElement();
            CompoundCommand compound = new CompoundCommand(canvas, -1);
            PropertyCommand command = createPointListCommand(laneConnector, viewer, points);
            compound.addCommand(command);
            compound.addCommand(new PropertyCommand(canvas, laneConnector, "Custom Points", true));
            compound.setCommandName(command.getCommandName());
            executeAndReset(viewer, compound);
        }
    }

    /**
     * Records a list change under the insert-point name, then resets the tool and editor.
     */
    private static void executePointListChange(AbstractModelElement model, FigureCanvasViewer viewer, PointList pointList) {
        AbstractCommand command = createPointListCommand(model, viewer, pointList);
        executeAndReset(viewer, command);
    }

    /**
     * Builds the point-list command without running it; its name is the insert-point message
     * followed by the element's name.
     */
    private static PropertyCommand createPointListCommand(AbstractModelElement model, FigureCanvasViewer viewer, PointList pointList) {
        PropertyCommand command = new PropertyCommand(viewer.getContainerElement(), model, "pointlist changed", pointList);
        command.setCommandName(GraphicalEditorMessages.insertPoint + " " + model.getName());
        return command;
    }

    /**
     * Runs the command and restores the default tool. A current ICreateEditor is then replaced by
     * the editor it creates.
     */
    private static void executeAndReset(FigureCanvasViewer viewer, AbstractCommand command) {
        command.executeInStack();
        viewer.getToolManager().setDefaultTool();
        if (viewer.getCurrentEditor() instanceof ICreateEditor) {
            viewer.setCurrentEditor(((ICreateEditor) viewer.getCurrentEditor()).createEditor());
        }
    }

    // create connection
    public static void createConnectionFrom(Point point, FigureCanvasViewer viewer) {
        // The Connector tool is made active before it is started from the point.
        ConnectionCreationTool connectionCreationTool = new ConnectionCreationTool(Connector.class);
        viewer.getToolManager().setActiveTool(connectionCreationTool);
        connectionCreationTool.startFrom(point);
    }

    // Remove corresponding point

    public static void handleDoubleClicked(IHandle handle, FigureCanvasViewer viewer) {
        // Handles act only when exactly one element is selected; with none or several, nothing
        // happens.
        Collection selected = viewer.getSelectedElements();
        if (selected.size() == 1) {
            AbstractModelElement element = (AbstractModelElement) selected.iterator().next();

            if (handle instanceof LabelHandle) {
                // Label handles open the label editor. The type checks below form a separate
                // chain.
                LabelEditTool tool = new LabelEditTool((LabelHandle) handle);
                viewer.getToolManager().setActiveTool(tool);
            }

            AbstractContainerElement container = viewer.getContainerElement();
            if (handle instanceof GISPointHandle) {
                GISPointHandle gisHandle = (GISPointHandle) handle;
                AbstractEditablePointableGIS gisElement = (AbstractEditablePointableGIS) EditableFactory.createEditable(element);
                // A GIS route keeps at least two key points and a region at least three, so
                // removal is refused at those counts.
                int reqCount = element instanceof GISRegion ? 3 : 2;
                if (gisElement.getPointsCount() > reqCount) {
                    gisElement.updateIndexes();
                    int pointIndex = gisHandle.getPointIndex();
                    // Works on a copy of the points, which removeIntermidiatePoints edits using
                    // the key-point indexes refreshed just above.
                    PointList points = gisElement.getPoints().getCopy();
                    GISPointableEditor.removeIntermidiatePoints(points, pointIndex, true, gisElement.getIndexes());
                    AbstractCommand command = new PropertyCommand(container, element, "pointlist changed", points);
                    command.executeInStack(GraphicalEditorMessages.removePoint + " " + element.getName());
                    viewer.getToolManager().setDefaultTool();
                }
            } else if (handle instanceof PointHandle) {
                IPointable pointableHost = (IPointable) EditableFactory.createEditable(element);
                PointList points = pointableHost.getPoints();
                int pointIndex = ((PointHandle) handle).getPointIndex();
                CompoundCommand composite = new CompoundCommand(container, -1);
                // The point-list command is built on the same list object that the branches below
                // edit, and later commands join the same compound. Nothing runs unless a branch
                // sets pointRemoved.
                AbstractCommand command = new PropertyCommand(container, element, "pointlist changed", points);
                composite.addCommand((PropertyCommand) command);


                boolean pointRemoved = false;
                if (element instanceof Pathway || element instanceof QueueSerpentine) {
                    // A pathway needs more than two 3-point groups. The whole group holding the
                    // clicked point goes: pointIndex 7 gives firstIndex 6, and three removals at 6
                    // drop old points 6, 7 and 8. Radius data is then refreshed at that position
                    // and, when a group precedes it, at the previous group.
                    int smallest = 6;
                    if (points.size() > smallest) {
                        int firstIndex = 3 * (pointIndex / 3);
                        points.removePoint(firstIndex);
                        points.removePoint(firstIndex);
                        points.removePoint(firstIndex);
                        PathwayUtilities.updateRadius(points, pointIndex);

                        if (pointIndex > 2) {
                            PathwayUtilities.updateRadius(points, pointIndex - 3);
                        }
                        pointRemoved = true;
                    }
                } else if (element instanceof PolygonNode) {
                    // Polygon nodes keep at least three vertices.
                    int smallest = 3;
                    if (points.size() > smallest) {
                        points.removePoint(pointIndex);

                        PolygonNode node = (PolygonNode) element;
                        // The node's origin and its negation are used to move points between
                        // path-local, canvas and node-local coordinates.
                        PrecisionDimension elementPos = new PrecisionDimension(node.getX(), node.getY());
                        Dimension elementNegativePos = elementPos.getNegated();
                        PrecisionPoint pathIntersection = new PrecisionPoint();
                        PrecisionPoint temp = new PrecisionPoint();
                        // fix incoming connections
                        for (IConnection conn : node.getIncomingConnections()) {
                            // Each incoming connection is treated as a Path. Its end group,
                            // starting at size - 3, is moved to the point on the edited outline
                            // nearest to the path's first point.
                            Path path = (Path) conn;
                            PointList oldList = path.getPointList().getCopy();
                            PrecisionDimension pathPos = new PrecisionDimension(path.getX(), path.getY());
                            Dimension pathNegativePos = pathPos.getNegated();
                            // The path's first point goes from path-local to canvas coordinates
                            // (plus the path origin), then to node-local (minus the node origin),
                            // the space of points.
                            temp.setLocation(oldList.getFirstPoint());
                            temp.translate(pathPos);
                            temp.translate(elementNegativePos);
                            PathHelper.findNearestPoint(points, pathIntersection, temp);
                            // The nearest point goes back from node-local to path-local before the
                            // path's point is moved.
                            pathIntersection.translate(elementPos);
                            pathIntersection.translate(pathNegativePos);
                            PathPositions.movePoint(oldList.size() - 3, pathIntersection, oldList);
                            composite.addCommand(new PropertyCommand(container, path, "pointlist changed", oldList));
                        }
                        // fix outgoing connections
                        for (IConnection conn : node.getOutgoingConnections()) {
                            // Outgoing paths mirror this: the reference is the path's last group,
                            // and the moved point is its first.
                            Path path = (Path) conn;
                            PointList oldList = path.getPointList().getCopy();
                            PrecisionDimension pathPos = new PrecisionDimension(path.getX(), path.getY());
                            Dimension pathNegativePos = pathPos.getNegated();
                            temp.setLocation(oldList.getPoint(oldList.size() - 3));
                            temp.translate(pathPos);
                            temp.translate(elementNegativePos);
                            PathHelper.findNearestPoint(points, pathIntersection, temp);
                            pathIntersection.translate(elementPos);
                            pathIntersection.translate(pathNegativePos);
                            PathPositions.movePoint(0, pathIntersection, oldList);
                            composite.addCommand(new PropertyCommand(container, path, "pointlist changed", oldList));
                        }
                        // Takes effect only when vertex 0 was removed.
                        moveAttractors(viewer, composite, node, points, pointIndex);
                        pointRemoved = true;
                    }

                } else if (element instanceof AbstractPolygonMarkup) {
                    // Tested after PolygonNode, which is also an AbstractPolygonMarkup, so polygon
                    // nodes keep their connection handling while other polygon markups only shift
                    // their attractors.
                    AbstractPolygonMarkup polygon = (AbstractPolygonMarkup) element;
                    int smallest = 3;
                    if (points.size() > smallest) {
                        points.removePoint(pointIndex);
                        moveAttractors(viewer, composite, polygon, points, pointIndex);
                        pointRemoved = true;
                    }
                } else if (element instanceof ISegmentModel) {
                    // Only anchor handles (multiples of 3) can be removed, and only while more
                    // than two groups remain.
                    if (pointIndex % 3 == 0 && points.size() > 6) {
                        // The straightness of the segments after and before the anchor is read
                        // before the list changes.
                        boolean isBig = PathPositions.isStraightSegment(pointIndex, points);
                        boolean isBigBeforeRemoved = PathPositions.isStraightSegment(pointIndex - 3, points);

                        // Removing from the highest index down keeps the lower indexes valid, so
                        // the anchor and its two following points go.
                        points.removePoint(pointIndex + 2);
                        points.removePoint(pointIndex + 1);
                        points.removePoint(pointIndex);

                        // When both neighbours were straight, the merged segment starting at the
                        // previous anchor gets its control points recomputed.
                        if (isBig && isBigBeforeRemoved) {
                            PathPositions.updateControlPoints(pointIndex - 3, points);
                        }

                        if (element instanceof LaneConnector) {
                            // Editing a lane connector's points also marks it as using custom
                            // points.
                            composite.addCommand(new PropertyCommand(container, element, "Custom Points", true));
                        }
                        if (element instanceof Road) {
                            Road road = (Road) element;
                            if (road.getSource() instanceof RoadJunction) {
                                RoadJunction junction = (RoadJunction) road.getSource();
                                // A road that ends at a junction queues an
                                // UpdateLaneConnectorsCommand for each such junction as an extra
                                // command of the compound.
                                composite.addExtraCommand(new UpdateLaneConnectorsCommand(junction));
                            }
                            if (road.getTarget() instanceof RoadJunction) {
                                RoadJunction junction = (RoadJunction) road.getTarget();
                                composite.addExtraCommand(new UpdateLaneConnectorsCommand(junction));
                            }
                        }
                        pointRemoved = true;
                    }
                } else if (element instanceof Curve && ((Curve) element).isControlPoints()) {
                    int smallest = 6;
                    // Only anchors may go, and the curve must keep more than two groups. For
                    // anchor 3 the removals take the control after it, then the anchor, then the
                    // control before it, which is still at index 2.
                    if (points.size() > smallest && pointIndex % 3 == 0) {
                        points.removePoint(pointIndex + 1);
                        points.removePoint(pointIndex);
                        // Removing anchor 0 leaves the first segment's second control at index 0.
                        // It is taken out and written over the last point of the list.
                        if (pointIndex == 0) {
                            Point firstPoint = points.getPoint(0);
                            points.removePoint(pointIndex);
                            points.setPoint(firstPoint, points.size() - 1);
                        } else {
                            points.removePoint(pointIndex - 1);
                        }
                        pointRemoved = true;
                    }
                } else if (element instanceof Flow) {
                    final int smallest = 2;
                    // Flows keep at least two points.
                    if (points.size() > smallest) {
                        points.removePoint(pointIndex);
                        pointRemoved = true;
                    }
                    Flow model = (Flow) element;
                    // Removing a point at or before the valve lowers the valve index by one, but
                    // never below 1, so a valve at 1 stays at 1. This command only runs together
                    // with a removal, because the compound executes only when pointRemoved is set.
                    if (pointIndex <= model.getValveIndex()) {
                        int newIndex = model.getValveIndex() - 1;
                        if (newIndex < 1) {
                            newIndex = 1;
                        }
                        composite.addCommand(new PropertyCommand(container, element, "Valve Index", newIndex));
                    }
                } else {
                    int smallest = 2;
                    if (points.size() > smallest) {
                        points.removePoint(pointIndex);
                        pointRemoved = true;
                    }
                }

                if (pointRemoved) {
                    composite.executeInStack(GraphicalEditorMessages.removePoint + " " + element.getName());
                }

                // The default tool is restored even when no point was removed.
                viewer.getToolManager().setDefaultTool();
            } else if (handle instanceof ConnectionHandle) {
                ConnectionHandle cHandle = (ConnectionHandle) handle;
                if (element instanceof IPolylineModel) {
                    IPolylineModel model = (IPolylineModel) element;
                    PointList points = model.getPointList().getCopy();
                    CompoundCommand composite = new CompoundCommand(container, -1);
                    AbstractCommand command = new PropertyCommand(container, element, "pointlist changed", points);
                    composite.addCommand((PropertyCommand) command);
                    // Handle type 0 is the source end; any other type is the target end. The
                    // compound clears that end's connection property alongside the new point list.
                    String propertyID = cHandle.getType() == 0 ? "Connection Source" : "Connection Target";
                    composite.addCommand(new PropertyCommand(container, element, propertyID, null));
                    boolean pointRemoved = false;
                    if (element instanceof Path || element instanceof Road) {
                        IConnection path = (IConnection) element;
                        // connected stays true only when the clicked end has no source or target
                        // attached; an attached end is left as it is.
                        boolean connected = true;
                        if (cHandle.getType() == 0 && path.getSource() != null) {
                            connected = false;
                        }
                        if (cHandle.getType() == 1 && path.getTarget() != null) {
                            connected = false;
                        }
                        if (connected) {
                            // A path or road keeps at least two 3-point groups; at that size the
                            // method returns without running anything.
                            int smallest = 6;
                            if (points.size() <= smallest) {
                                return;
                            }
                            // The end group is removed from its highest index down: the first
                            // three points for the source end, the last three for the target end.
                            int firstIndex = cHandle.getType() == 0 ? 0 : points.size() - 3;
                            points.removePoint(firstIndex + 2);
                            points.removePoint(firstIndex + 1);
                            points.removePoint(firstIndex);
                            pointRemoved = true;
                        }
                    } else if (element instanceof Connector) {
                        // A connector drops just its first or last point, keeping at least two.
                        int index = cHandle.getType() == 0 ? 0 : points.size() - 1;
                        int smallest = 2;
                        if (points.size() > smallest) {
                            points.removePoint(index);
                            pointRemoved = true;
                        }
                    }
                    // Other IPolylineModel kinds set nothing, so their compound never runs.
                    if (pointRemoved) {
                        composite.executeInStack(GraphicalEditorMessages.removePoint + " " + element.getName());
                        viewer.getToolManager().setDefaultTool();
                    }
                }
            } else if (handle instanceof RoadJunctionHandle) {
                // The junction is either the selected element itself or its parent; otherwise no
                // tool opens.
                RoadJunction model = null;
                RoadJunctionHandle junctionHandle = (RoadJunctionHandle) handle;
                if (element instanceof RoadJunction) {
                    model = (RoadJunction) element;
                } else if (element.getParent() instanceof RoadJunction) {
                    model = (RoadJunction) element.getParent();
                }
                if (model != null) {
                    JunctionTool tool = new JunctionTool(model, junctionHandle);
                    viewer.getToolManager().setActiveTool(tool);
                }
            }

        }
    }

    /**
     * Applies only when vertex 0 was removed and at least one point remains. Each attractor's x
     * and y are reduced by the new first point's coordinates, queued in the given compound: an
     * attractor at (50, 20) with a new first point at (10, 5) becomes (40, 15).
     */
    private static void moveAttractors(FigureCanvasViewer viewer, CompoundCommand<ElementCommand> composite, AbstractPolygonMarkup polygon, PointList points, int pointIndex) {
        if (pointIndex != 0 || points.size() < 1) {
            return;
        }
        Point firstPoint = points.getPoint(0);
        for (Attractor attractor : polygon.getAttractors()) {
            final double x = attractor.getX() - firstPoint.preciseX();
            final double y = attractor.getY() - firstPoint.preciseY();
            composite.addCommand(new PropertyCommand(viewer.getContainerElement(), attractor, "x", x));
            composite.addCommand(new PropertyCommand(viewer.getContainerElement(), attractor, "y", y));
        }
    }

    /**
     * Tests the segment from point i - di to point i, inserts at the first hit and returns i, or
     * returns -1 when nothing is hit; the list changes only on a hit. With step3, segments join
     * every third point. The click is rotated into the segment's frame: x is the distance along
     * the segment, y the signed distance across it.
     */
    private static int insertPointOnSegment(Point p, PointList points, int tolerance, boolean step3) {
        Point v1 = new Point();
        Point v2 = new Point();
        int di = step3 ? 3 : 1;
        for (int i = di; i < points.size(); i += di) {
            points.getPoint(v1, i - di);
            points.getPoint(v2, i);
            // Zero-length segments are skipped, since the length would be a divisor below.
            if (v1.equals(v2)) {
                continue;
            }
            int dx = v2.x - v1.x;
            int dy = v2.y - v1.y;
            double length = Math.sqrt(dx * dx + dy * dy);
            double c = dx / length;
            double s = dy / length;
            int testX = p.x - v1.x;
            int testY = p.y - v1.y;
            int x = (int) (testX * c + testY * s);
            int y = (int) (testY * c - testX * s);
            // A hit needs y in (-tolerance, tolerance] and x more than tolerance from both ends,
            // so clicks near a vertex add no point. For v1 (0, 0), v2 (100, 0), a click at (40, 3)
            // and tolerance 5: c = 1, s = 0, x = 40, y = 3, a hit, and the point inserted is (40,
            // 0).
            if (y > -tolerance && y <= tolerance && x > tolerance && x <= (int) length - tolerance) {
                // create point on the segment
                Point pp = new Point();
                // The foot of the perpendicular, truncated to whole units.
                pp.x = v1.x + (int) (x * c);
                pp.y = v1.y + (int) (x * s);
                if (step3) {
                    // Three identical copies go in at i - 1, forming a new three-point group.
                    points.insertPoint(pp, i - 1);
                    points.insertPoint(pp, i - 1);
                    points.insertPoint(pp, i - 1);
                } else {
                    points.insertPoint(pp, i);
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks the list in 4-point windows stepping by 3. It returns the start of the first window
     * whose polygon contains the click or whose outline passes within tolerance. A closed list
     * gets two extra positions so the last window wraps to point 0 through the modulo: with 9
     * points, windows start at 0, 3 and 6, the last being 6, 7, 8, 0. An open 7-point list tests
     * windows 0 and 3.
     */
    private static int findContainingSegment(Point p, PointList points, int tolerance, boolean isClosed) {
        PointList segment = new PointList();
        PrecisionPoint res = new PrecisionPoint();
        int returnIndex = -1;
        int bigLength = isClosed ? points.size() + 2 : points.size();
        for (int i = 0; i <= bigLength - 4; i = i + 3) {
            segment.removeAllPoints();
            for (int j = 0; j < 4; ++j) {
                segment.addPoint(points.getPoint(res, (i + j) % points.size()));
            }
            if (segment.polygonContainsPoint(p.x, p.y) || segment.polylineContainsPoint(p.x, p.y, tolerance)) {
                return i;
            }
        }
        return returnIndex;
    }


    // start connection creation
    public static void figureShiftDoubleClicked(AbstractModelElement element, PrecisionPoint cursorPos, FigureCanvasViewer viewer) {
        // RailTrack and RailroadSwitch are tested before the generic connectable branch, so they
        // create RailTrack paths.
        if (element instanceof RailTrack || element instanceof RailroadSwitch) {
            PrecisionPoint snapPoint = new PrecisionPoint(cursorPos);
            PathHelper.findConnectablePoint((IConnectable) element, snapPoint, cursorPos);
            startSnappedPathCreation(cursorPos, viewer, RailTrack.class, element);
        } else if (element instanceof IConnectable && (element instanceof IConnectableNode || element instanceof Path)) {
            PrecisionPoint snapPoint = new PrecisionPoint(cursorPos);
            PathHelper.findConnectablePoint((IConnectable) element, snapPoint, cursorPos);
            startSnappedPathCreation(snapPoint, viewer, Path.class, element);
        } else if (element instanceof AbstractWall) {
            startSnappedPathCreation(cursorPos, viewer, Wall.class, element);
        } else if (element instanceof Road || element instanceof RoadJunction) {
            startSnappedPathCreation(cursorPos, viewer, Road.class, element);
        } else if (element instanceof GISPoint || element instanceof GISRegion) {
            // GIS points and regions start a connection tool for a GISRoute rather than a path
            // tool.
            startConnectionCreation(cursorPos, viewer, GISRoute.class);
        } else if (element instanceof Conveyor) {
            startSnappedPathCreation(cursorPos, viewer, Conveyor.class, element);
        } else if (element instanceof AbstractConveyorNode) {
            PrecisionPoint snapPoint = new PrecisionPoint(cursorPos);
            PathHelper.findConnectablePoint((IConnectable) element, snapPoint, cursorPos);
            startSnappedPathCreation(cursorPos, viewer, Conveyor.class, element);
        }
    }

    /**
     * Activates a PathCreationTool for modelClass and starts it from cursorPos with the clicked
     * element. Before that, when snapping is on and the element is a segment model, the cursor is
     * lined up with the straight LineSegment found under it, if there is one.
     */
    private static void startSnappedPathCreation(PrecisionPoint cursorPos, FigureCanvasViewer viewer, Class<? extends AbstractModelElement> modelClass, AbstractModelElement element) {
        SnapManager snapManager = viewer.getSnapManager();
        // adjust cursor position to match vertical/horizontal segments
        if (element instanceof ISegmentModel && snapManager.isEnabled()) {
            ISegmentModel pathModel = (ISegmentModel) element;
            ShiftedSegment snapSegment = PathPositions.findSegment(pathModel, cursorPos);
            if (snapSegment instanceof LineSegment) {
                AbstractGraphicalElement abstractModelElement = (AbstractGraphicalElement) element;
                LineSegment segment = (LineSegment) snapSegment;
                PrecisionPoint startPoint = new PrecisionPoint(segment.getStart());
                PrecisionPoint endPoint = new PrecisionPoint(segment.getEnd());
                // Segment ends are element-relative; adding the element's origin puts them in the
                // cursor's coordinates.
                startPoint.translate(abstractModelElement.getX(), abstractModelElement.getY());
                endPoint.translate(abstractModelElement.getX(), abstractModelElement.getY());
                // For a vertical segment, x is pinned to it, snapping may then adjust y, and x is
                // pinned again because the snap may have moved it. The horizontal case below does
                // the same with y.
                if (PointGeometry.approxEquals(startPoint.preciseX(), endPoint.preciseX())) {
                    cursorPos.setPreciseX(startPoint.preciseX());
                    snapManager.snap(cursorPos);
                    cursorPos.setPreciseX(startPoint.preciseX());
                }
                if (PointGeometry.approxEquals(startPoint.preciseY(), endPoint.preciseY())) {
                    cursorPos.setPreciseY(startPoint.preciseY());
                    snapManager.snap(cursorPos);
                    cursorPos.setPreciseY(startPoint.preciseY());
                }
            }
        }
        PathCreationTool freeTool = new PathCreationTool(modelClass);
        viewer.getToolManager().setActiveTool(freeTool);
        freeTool.startFrom(cursorPos, element);
    }

    /**
     * Activates a ConnectionCreationTool for modelClass and starts it from the point as given.
     */
    private static void startConnectionCreation(Point cursorPos, FigureCanvasViewer viewer, Class<? extends AbstractModelElement> modelClass) {
        ConnectionCreationTool tool = new ConnectionCreationTool(modelClass);
        viewer.getToolManager().setActiveTool(tool);
        tool.startFrom(cursorPos);
    }

    private static void noOp(Point point, FigureCanvasViewer viewer, Class<? extends AbstractModelElement> modelClass) {
    }
}
