/*
 * Computes an axis-aligned alignment rectangle for one graphical model element by testing its
 * runtime type against a long ordered chain of instanceof checks. Small icon-like elements get
 * fixed-size boxes centred on or anchored at their (x, y) point. Shapes and lines build their
 * corner or vertex points, rotate them about the element's anchor, pass them through
 * convertToAbsolute with the element's group, and take the bounds of the result. Nested containers
 * recurse over their graphical children and merge the child boxes. Some markup has no branch of
 * its own and falls back to the bounds of the figure drawn in the canvas viewer, and null is
 * returned where no box can be found.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractCanvas;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractImage;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;
import com.miremex.util.FileUtils;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Stateless holder for the single static bounds routine; nothing is cached between calls, so each
 * call recomputes from the element's current properties.
 */
public class AlignHelper {
   /**
    * Returns a newly built PrecisionRectangle on every non-null path, so callers may mutate it
    * without touching shared state; null means "no alignment box" (GIS markup, or an element with
    * no viewer or figure). Types are tested in the order written, so an element matching more than
    * one test gets the first branch that accepts it, and reordering branches can change results.
    */
   public static PrecisionRectangle getAlignBounds(AbstractGraphicalElement element) {
      // Parameter and AuxVariable share the 12x12 box centred on (x, y) at the very bottom of the
      // method; all other types go through the chain below.
      if (!(element instanceof Parameter) && !(element instanceof AuxVariable)) {
         // Stock variables are sized from their own width and height and centred on (x, y), unlike
         // the fixed icon boxes.
         if (element instanceof StockVariable) {
            double width = ((StockVariable)element).getWidth();
            double height = ((StockVariable)element).getHeight();
            // Example: width 40, height 20 at (100, 50) gives x 80, y 40, 40 wide, 20 high.
            return new PrecisionRectangle(element.getX() - width / 2.0D, element.getY() - height / 2.0D, width, height);
         } else if (element instanceof Event) {
            // Fixed 12x22 box, offset so (x, y) is its centre; at (10, 10) it spans x 4..16 and y
            // -1..21.
            return new PrecisionRectangle(element.getX() - 6.0D, element.getY() - 11.0D, 12.0D, 22.0D);
         } else if (element instanceof DynamicEvent) {
            // Same height as the Event box but 18 wide, still centred on (x, y).
            return new PrecisionRectangle(element.getX() - 9.0D, element.getY() - 11.0D, 18.0D, 22.0D);
         } else if (!(element instanceof PlainVariable) && !(element instanceof Function) && !(element instanceof TableFunction) && !(element instanceof AbstractDataElement) && !(element instanceof RouteProvider) && !(element instanceof Output) && !(element instanceof CustomDistribution)) {
            // Collection variables use an 18x18 box centred on the point.
            if (element instanceof CollectionVariable) {
               return new PrecisionRectangle(element.getX() - 9.0D, element.getY() - 9.0D, 18.0D, 18.0D);
            } else if (element instanceof Schedule) {
               return new PrecisionRectangle(element.getX() - 8.0D, element.getY() - 7.0D, 16.0D, 13.0D);
            } else if (element instanceof Port) {
               return new PrecisionRectangle(element.getX() - 4.0D, element.getY() - 4.0D, 8.0D, 8.0D);
            } else if (!(element instanceof AgentLink) && !(element instanceof ContainerLink)) {
               // Charts keep their unrotated width and height; only the anchor point passes
               // through convertToAbsolute with the chart's group, and the size is used unchanged.
               if (element instanceof AbstractChart) {
                  double[] points = new double[]{element.getX(), element.getY()};
                  AbstractChart chart = (AbstractChart)element;
                  // The two-element array is handed to convertToAbsolute and then read back, so
                  // the box's corner comes from the array as it stands after that call.
                  Utilities.convertToAbsolute(points, chart.getGroup());
                  PrecisionRectangle rect = new PrecisionRectangle(points[0], points[1], chart.getWidth(), chart.getHeight());
                  return rect;
               } else {
                  // Lines are boxed by their two end points, so a horizontal or vertical line
                  // yields a box with zero height or width.
                  if (element instanceof Line) {
                     Line line = (Line)element;
                     // Start point followed by end point, the end being the start plus the line's
                     // deltas.
                     double[] pt = new double[]{line.getX(), line.getY(), line.getX() + line.getDX(), line.getY() + line.getDY()};
                     Utilities.convertToAbsolute(pt, line.getGroup());
                     // Starts as a zero-size box at the first point and grows to take in the
                     // second; example start (10, 10), deltas (5, -4) gives x 10, y 6, 5 wide, 4
                     // high before any change from convertToAbsolute.
                     PrecisionRectangle rect = new PrecisionRectangle(pt[0], pt[1], 0.0D, 0.0D);
                     rect.union(new PrecisionPoint(pt[2], pt[3]));
                     return rect;
                  } else if (element instanceof Polyline) {
                     Polyline polyline = (Polyline)element;
                     // Works on a copy so the translate below leaves the model's own point list
                     // untouched.
                     PointList pointList = polyline.getPointList().getCopy();
                     pointList.translate(new PrecisionPoint(polyline.getX(), polyline.getY()));
                     double[] allPoints = new double[pointList.size() * 2];
                     int i = 0;
                     // toIntArray yields interleaved x, y integers, so the loop fills allPoints as
                     // x0, y0, x1, y1, ... with whole-number coordinates; its length equals twice
                     // the point count, matching the array size above.
                     int[] intPoints = pointList.toIntArray();
                     int length = intPoints.length;

                     for(int j = 0; j < length; ++j) {
                        int point = intPoints[j];
                        allPoints[i++] = (double)point;
                     }

                     // All vertices pass through convertToAbsolute with the group before bounding,
                     // so the box reflects whatever that call does to them.
                     Utilities.convertToAbsolute(allPoints, polyline.getGroup());
                     PrecisionRectangle rect = new PrecisionRectangle();
                     // findBoundsOfPoints fills rect from the min and max of the interleaved
                     // coordinates.
                     Utilities.findBoundsOfPoints(rect, allPoints);
                     return rect;
                  } else if (element instanceof Rectangle) {
                     Rectangle r = (Rectangle)element;
                     double x1 = r.getX();
                     double x2 = r.getX() + r.getWidth();
                     double y1 = r.getY();
                     double y2 = r.getY() + r.getHeight();
                     // Corners in order top-left, top-right, bottom-right, bottom-left, as
                     // interleaved x, y pairs; every corner-based branch below uses this same
                     // layout.
                     double[] pt = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                     // Rotation pivots on (x, y), the top-left corner here, so the rotated box
                     // encloses all four turned corners rather than the original rectangle.
                     Utilities.rotatePoints(pt, r.getRotation(), r.getX(), r.getY());
                     Utilities.convertToAbsolute(pt, r.getGroup());
                     PrecisionRectangle rect = new PrecisionRectangle();
                     Utilities.findBoundsOfPoints(rect, pt);
                     return rect;
                  } else if (element instanceof Oval) {
                     Oval r = (Oval)element;
                     // For a circle the X radius is used in both directions; a circle of radius 5
                     // at (20, 30) starts as the box 15..25 by 25..35.
                     double ry = r.isCircle() ? r.getRadiusX() : r.getRadiusY();
                     double x1 = r.getX() - r.getRadiusX();
                     double x2 = r.getX() + r.getRadiusX();
                     double y1 = r.getY() - ry;
                     double y2 = r.getY() + ry;
                     double[] pt = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                     // Rotating the radius box and bounding its corners gives a box enclosing the
                     // rotated radius rectangle, which for an unrotated oval is exactly its
                     // extent.
                     Utilities.rotatePoints(pt, r.getRotation(), r.getX(), r.getY());
                     Utilities.convertToAbsolute(pt, r.getGroup());
                     PrecisionRectangle rect = new PrecisionRectangle();
                     Utilities.findBoundsOfPoints(rect, pt);
                     return rect;
                  } else if (element instanceof AbstractCanvas) {
                     AbstractCanvas a = (AbstractCanvas)element;
                     double x1 = a.getX();
                     double x2 = a.getX() + a.getWidth();
                     double y1 = a.getY();
                     double y2 = a.getY() + a.getHeight();
                     double[] pt = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                     Utilities.rotatePoints(pt, a.getRotation(), a.getX(), a.getY());
                     Utilities.convertToAbsolute(pt, a.getGroup());
                     PrecisionRectangle rect = new PrecisionRectangle();
                     Utilities.findBoundsOfPoints(rect, pt);
                     return rect;
                  } else if (element instanceof Arc) {
                     Arc r = (Arc)element;
                     double ry = r.getRadiusY();
                     double x1 = r.getX() - r.getRadiusX();
                     double x2 = r.getX() + r.getRadiusX();
                     double y1 = r.getY() - ry;
                     double y2 = r.getY() + ry;
                     double[] pt = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                     Utilities.rotatePoints(pt, r.getRotation(), r.getX(), r.getY());
                     Utilities.convertToAbsolute(pt, r.getGroup());
                     PrecisionRectangle rect = new PrecisionRectangle();
                     Utilities.findBoundsOfPoints(rect, pt);
                     return rect;
                  } else if (element instanceof Text) {
                     Text text = (Text)element;
                     double[] textPoint = new double[]{text.getX(), text.getY()};
                     Utilities.convertToAbsolute(textPoint, text.getGroup());
                     return new PrecisionRectangle(textPoint[0], textPoint[1], 0.0D, 0.0D);
                  } else if (!(element instanceof AbstractGISMarkup) && !(element instanceof GISNetwork)) {
                     // Nested containers are boxed by the union of their children's boxes, falling
                     // back to a 16x16 box around (x, y) when no child contributes one.
                     if (ModelUtilities.isNestedContainer(element)) {
                        IGraphicalContainer container = (IGraphicalContainer)element;
                        // This default is only kept when no child returns a box, including when
                        // the container has no children.
                        PrecisionRectangle rect = new PrecisionRectangle(element.getX() - 8.0D, element.getY() - 8.0D, 16.0D, 16.0D);
                        boolean first = true;

                        // Children are walked through a raw cast of the graphical children
                        // collection; members that are not AbstractGraphicalElement are skipped.
                        for (AbstractModelElement child : (Collection<AbstractModelElement>)(Collection)container.getGraphicalChildren()) {
                           if (child instanceof AbstractGraphicalElement) {
                              // Recursion; a child that is itself a nested container is bounded
                              // through its own children in turn.
                              PrecisionRectangle childRect = getAlignBounds((AbstractGraphicalElement)child);
                              if (childRect == null) {
                                 continue;
                              }
                              // The first non-null child box replaces the default outright rather
                              // than being merged with it, so the 16x16 placeholder never widens a
                              // real result.
                              if (first) {
                                 first = false;
                                 rect = childRect;
                              } else {
                                 // The cast selects the union overload taking a draw2d Rectangle;
                                 // since each recursive result is a fresh object, merging into it
                                 // alters nothing else.
                                 rect.union((org.eclipse.draw2d.geometry.Rectangle)childRect);
                              }
                           }
                        }

                        return rect;
                     } else if (element instanceof AbstractImage) {
                        AbstractImage image = (AbstractImage)element;
                        double x1 = image.getX();
                        double x2 = image.getX() + image.getWidth();
                        double y1 = image.getY();
                        double y2 = image.getY() + image.getHeight();
                        double[] pt = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                        Utilities.rotatePoints(pt, image.getRotation(), image.getX(), image.getY());
                        Utilities.convertToAbsolute(pt, image.getGroup());
                        PrecisionRectangle rect = new PrecisionRectangle();
                        Utilities.findBoundsOfPoints(rect, pt);
                        return rect;
                     } else if (element instanceof GISMap) {
                        GISMap gisMap = (GISMap)element;
                        double[] points = new double[]{element.getX(), element.getY()};
                        Utilities.convertToAbsolute(points, gisMap.getGroup());
                        PrecisionRectangle rect = new PrecisionRectangle(points[0], points[1], gisMap.getWidth(), gisMap.getHeight());
                        return rect;
                     } else if (element instanceof Control) {
                        Control control = (Control)element;
                        double[] points = new double[]{element.getX(), element.getY()};
                        Utilities.convertToAbsolute(points, control.getGroup());
                        PrecisionRectangle rect = new PrecisionRectangle(points[0], points[1], control.getWidth(), control.getHeight());
                        return rect;
                     } else if (element instanceof Object3D) {
                        PrecisionRectangle rect;
                        Object3D object3D = (Object3D)element;
                        // The stored file name is resolved against the object's model before the
                        // renderer lookup.
                        String fileName = FileUtils.makeAbsoluteFileName(object3D.getFileName(), object3D.getModel());
                        Renderer renderer = RendererRegistry.getRendererForFile(fileName);
                        double x1 = object3D.getX();
                        double x2 = object3D.getX();
                        double y1 = object3D.getY();
                        double y2 = object3D.getY();
                        // All four edges start at the anchor, so the renderer's bounds are added
                        // as offsets from (x, y).
                        if (renderer != null && renderer.isValid()) {
                           int axis = object3D.getAxisOrder().ordinal();
                           // The axis-order ordinal and the object's scale are both handed to the
                           // renderer, so changing either changes the box.
                           org.eclipse.swt.graphics.Rectangle screenRect = renderer.getScaledBounds(axis, object3D.getScale());
                           x1 += (double)screenRect.x;
                           y1 += (double)screenRect.y;
                           x2 += (double)(screenRect.x + screenRect.width);
                           y2 += (double)(screenRect.y + screenRect.height);
                        } else {
                           // no renderer available: use a default box around the origin point
                           x1 -= 20.0D;
                           y1 -= 15.0D;
                           x2 += 20.0D;
                           y2 += 15.0D;
                        }

                        // From here the object is treated like any other rotated box: four
                        // corners, rotation about (x, y), convertToAbsolute with the group, then
                        // bounds.
                        double[] pt = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                        Utilities.rotatePoints(pt, object3D.getRotation(), object3D.getX(), object3D.getY());
                        Utilities.convertToAbsolute(pt, object3D.getGroup());
                        rect = new PrecisionRectangle();
                        Utilities.findBoundsOfPoints(rect, pt);
                        return rect;
                     } else if (element instanceof Light3D) {
                        Light3D light3D = (Light3D)element;
                        double[] pt = new double[]{light3D.getX(), light3D.getY()};
                        Utilities.convertToAbsolute(pt, light3D.getGroup());
                        PrecisionRectangle rect = new PrecisionRectangle(pt[0], pt[1], 0.0D, 0.0D);
                        return rect;
                     } else if (element instanceof Camera3D) {
                        Camera3D camera = (Camera3D)element;
                        double[] points = new double[]{camera.getX(), camera.getY()};
                        Utilities.convertToAbsolute(points, camera.getGroup());
                        PrecisionRectangle rect = new PrecisionRectangle(points[0], points[1], 0.0D, 0.0D);
                        return rect;
                     } else if (!(element instanceof ExcelFile) && !(element instanceof TextFile) && !(element instanceof Database) && !(element instanceof Query) && !(element instanceof KeyValueTable) && !(element instanceof Insert) && !(element instanceof Update)) {
                        // Embedded objects and their presentations get a zero-size box at their
                        // raw (x, y), with no conversion step.
                        if (!(element instanceof EmbeddedObject) && !(element instanceof EmbeddedObjectPresentation)) {
                           // These four point-like markup types share a 24x24 box centred on (x,
                           // y).
                           if (!(element instanceof Attractor) && !(element instanceof PointNode) && !(element instanceof RailroadSwitch) && !(element instanceof ServicePoint)) {
                              // From this branch on, markup boxes are built from raw coordinates;
                              // unlike the shape branches above, no convertToAbsolute step is
                              // applied.
                              if (element instanceof AbstractRectangleMarkup) {
                                 AbstractRectangleMarkup r = (AbstractRectangleMarkup)element;
                                 double x1 = r.getX();
                                 double x2 = r.getX() + r.getWidth();
                                 double y1 = r.getY();
                                 double y2 = r.getY() + r.getHeight();
                                 double[] pt = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                                 // Rotated about the top-left corner (x, y), as for plain
                                 // rectangles.
                                 Utilities.rotatePoints(pt, r.getRotation(), r.getX(), r.getY());
                                 PrecisionRectangle rect = new PrecisionRectangle();
                                 Utilities.findBoundsOfPoints(rect, pt);
                                 return rect;
                              } else if (!(element instanceof AbstractPolygonMarkup) && !(element instanceof Pathway) && !(element instanceof TargetLine) && !(element instanceof Path) && !(element instanceof RailTrack) && !(element instanceof QueueLine) && !(element instanceof QueueSerpentine) && !(element instanceof Pipe) && !(element instanceof BulkConveyorBelt) && !(element instanceof Road) && !(element instanceof Wall)) {
                                 // Rectangle walls repeat the rectangle markup scheme.
                                 if (element instanceof RectangleWall) {
                                    RectangleWall r = (RectangleWall)element;
                                    double x1 = r.getX();
                                    double x2 = r.getX() + r.getWidth();
                                    double y1 = r.getY();
                                    double y2 = r.getY() + r.getHeight();
                                    double[] pt = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                                    Utilities.rotatePoints(pt, r.getRotation(), r.getX(), r.getY());
                                    PrecisionRectangle rect = new PrecisionRectangle();
                                    Utilities.findBoundsOfPoints(rect, pt);
                                    return rect;
                                 } else if (element instanceof OvalWall) {
                                    OvalWall r = (OvalWall)element;
                                    double ry = r.isCircle() ? r.getRadiusX() : r.getRadiusY();
                                    double x1 = r.getX() - r.getRadiusX();
                                    double x2 = r.getX() + r.getRadiusX();
                                    double y1 = r.getY() - ry;
                                    double y2 = r.getY() + ry;
                                    double[] pt = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                                    Utilities.rotatePoints(pt, r.getRotation(), r.getX(), r.getY());
                                    PrecisionRectangle rect = new PrecisionRectangle();
                                    Utilities.findBoundsOfPoints(rect, pt);
                                    return rect;
                                 } else if (element instanceof Scale) {
                                    Scale scale = (Scale)element;
                                    double x1 = scale.getX();
                                    // Example: length 100 at (0, 0) with no rotation gives a 100x0
                                    // box; at 90 degrees the segment turns about (0, 0) and the
                                    // box becomes zero-width instead.
                                    double x2 = scale.getX() + scale.getLength();
                                    double y1 = scale.getY();
                                    double y2 = scale.getY();
                                    double[] pt = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                                    Utilities.rotatePoints(pt, scale.getRotation(), scale.getX(), scale.getY());
                                    PrecisionRectangle rect = new PrecisionRectangle();
                                    Utilities.findBoundsOfPoints(rect, pt);
                                    return rect;
                                 } else if (!(element instanceof ServiceLine) && !(element instanceof FlowStatistics)) {
                                    // Storage boxes extend the rack footprint by aisle or
                                    // second-storage height, chosen by the storage type.
                                    if (element instanceof Storage) {
                                       Storage storage = (Storage)element;
                                       // Absolute values are used, so a negative aisle height
                                       // still enlarges the box rather than shrinking it.
                                       double aisle = Math.abs(storage.getAisleHeight());
                                       double rightAisle = Math.abs(storage.getRightAisleHeight());
                                       double dy = 0.0D;
                                       double h = 0.0D;
                                       StorageTypeEnum storageType = storage.getType();
                                       // dy moves the top edge and h adds height; a type with no
                                       // case here keeps both at zero and is boxed by the rack
                                       // alone.
                                       switch(storageType) {
                                       // With the aisle above (not below) the box starts one aisle
                                       // higher; either way one aisle height is added. Example:
                                       // aisle 10 above, y 50, height 30 gives y 40..80.
                                       case oneAisle:
                                          if (!storage.isAisleBelow()) {
                                             dy = -aisle;
                                          }

                                          h = aisle;
                                          break;
                                       // Aisles on both sides: the box starts one aisle above y
                                       // and grows by both aisles; aisle 10 and right aisle 6 add
                                       // 16 to the height.
                                       case twoAisles:
                                          dy = -aisle;
                                          h = aisle + rightAisle;
                                          break;
                                       // Two storages stack downward: the top stays at y and the
                                       // box grows by the aisle plus the second storage's height.
                                       case twoStorages:
                                          dy = 0.0D;
                                          h = aisle + storage.getRightHeight();
                                          break;
                                       default:
                                          break;
                                       }

                                       // The margin is zero, so x1 equals x and the margin terms
                                       // add nothing to width or height.
                                       double margin = 0.0D;
                                       double x1 = storage.getX() - margin;
                                       double x2 = x1 + (storage.getWidth() + 2.0D * margin);
                                       double y1 = storage.getY() - margin + dy;
                                       // y2 builds on y1, so the dy shift moves both edges while h
                                       // alone sets the extra height.
                                       double y2 = y1 + (storage.getHeight() + 2.0D * margin + h);
                                       double[] pt2 = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
                                       PrecisionRectangle rect = new PrecisionRectangle();
                                       // Corners turn about the storage's own (x, y), not the
                                       // shifted top edge, so dy affects where the rotated box
                                       // lands.
                                       Utilities.rotatePoints(pt2, storage.getRotation(), storage.getX(), storage.getY());
                                       Utilities.findBoundsOfPoints(rect, pt2);
                                       return rect;
                                    } else if (element instanceof DensityMap) {
                                       DensityMap densityMap = (DensityMap)element;
                                       return new PrecisionRectangle(densityMap.getX(), densityMap.getY(), densityMap.getWidth(), densityMap.getHeight());
                                    } else if (element instanceof RoadJunction) {
                                       return new PrecisionRectangle(element.getX(), element.getY(), 0.0D, 0.0D);
                                    } else if (element instanceof StorageTank) {
                                       StorageTank tank = (StorageTank)element;
                                       double radius = tank.getDiameter() / 2.0D;
                                       return new PrecisionRectangle(element.getX() - radius, element.getY() - radius, 2.0D * radius, 2.0D * radius);
                                    } else if (element instanceof EscalatorGroup) {
                                       EscalatorGroup escalatorGroup = (EscalatorGroup)element;
                                       // Example: escalator width 1, balustrades 0.2 each gives a
                                       // total width of 1.4.
                                       double width = ModelUtilities.getEscalatorWidth(escalatorGroup) + escalatorGroup.getLeftBalustradeWidth() + escalatorGroup.getRightBalustradeWidth();
                                       // The point array from rectanglePoints is then shifted and
                                       // rotated in place before its bounds are read.
                                       double[] boundingPoints = PointGeometry.rectanglePoints(escalatorGroup.getLowerLandingLength() + escalatorGroup.getUpperLandingLength() + escalatorGroup.getLength(), width);
                                       // The y shift moves the footprint up by the left balustrade
                                       // width, so the balustrade lies on the low-y side of the
                                       // anchor.
                                       Utilities.translatePoints(boundingPoints, escalatorGroup.getX(), escalatorGroup.getY() - escalatorGroup.getLeftBalustradeWidth());
                                       PrecisionRectangle rect = new PrecisionRectangle();
                                       // The rotation pivots on the group's (x, y), applied after
                                       // the shift.
                                       Utilities.rotatePoints(boundingPoints, escalatorGroup.getRotation(), escalatorGroup.getX(), escalatorGroup.getY());
                                       Utilities.findBoundsOfPoints(rect, boundingPoints);
                                       return rect;
                                    } else {
                                       // Fallback for any markup without its own branch: the
                                       // bounds of the figure drawn for this element in its
                                       // viewer.
                                       FigureCanvasViewer viewer = ConnectionHelper.getViewer(element);
                                       if (viewer != null) {
                                          // The figure manager maps the model element to its drawn
                                          // figure; either lookup can yield nothing.
                                          AbstractFigure fig = viewer.getFigureManager().getFigureByModelElement(element);
                                          if (fig != null) {
                                             // Wrapping the figure bounds in a new
                                             // PrecisionRectangle keeps callers from mutating the
                                             // figure's own rectangle.
                                             return new PrecisionRectangle(fig.getBounds());
                                          }
                                       }

                                       // No viewer or no figure means no alignment box; the
                                       // nested-container loop above skips children that return
                                       // null here.
                                       return null;
                                    }
                                 } else {
                                    // Segment markup is boxed by its start point and the start
                                    // plus its deltas, in the same way as Line but without group
                                    // conversion.
                                    IDifference sl = (IDifference)element;
                                    double x1 = element.getX();
                                    double x2 = element.getX() + sl.getDX();
                                    double y1 = element.getY();
                                    double y2 = element.getY() + sl.getDY();
                                    double[] pt = new double[]{x1, y1, x2, y2};
                                    // Zero-size box at the start, then grown to include the end
                                    // point.
                                    PrecisionRectangle rect = new PrecisionRectangle(pt[0], pt[1], 0.0D, 0.0D);
                                    rect.union(new PrecisionPoint(pt[2], pt[3]));
                                    return rect;
                                 }
                              } else {
                                 // Polyline-like markup: bounds of the stored points, which are
                                 // relative to (x, y), then shifted by (x, y).
                                 IPolylineModel po = (IPolylineModel)element;
                                 // A copy is bounded, so the model's own point list is left as it
                                 // is.
                                 PointList pointList = po.getPointList().getCopy();
                                 PrecisionRectangle rect = new PrecisionRectangle();
                                 Utilities.findBoundsOfPoints(rect, pointList);
                                 // Shifting the finished box rather than each point gives the same
                                 // result because translation keeps bounds aligned.
                                 rect.translate(element.getX(), element.getY());
                                 return rect;
                              }
                           } else {
                              // Shared 24x24 box centred on (x, y) for Attractor, PointNode,
                              // RailroadSwitch and ServicePoint.
                              return new PrecisionRectangle(element.getX() - 12.0D, element.getY() - 12.0D, 24.0D, 24.0D);
                           }
                        } else {
                           // Embedded objects and presentations contribute only their anchor
                           // point.
                           return new PrecisionRectangle(element.getX(), element.getY(), 0.0D, 0.0D);
                        }
                     } else {
                        // Shared 18x18 centred box for the connectivity types.
                        return new PrecisionRectangle(element.getX() - 9.0D, element.getY() - 9.0D, 18.0D, 18.0D);
                     }
                  } else {
                     // GIS markup and GIS networks have no alignment box.
                     return null;
                  }
               }
            } else {
               // AgentLink and ContainerLink share a 24x24 centred box.
               return new PrecisionRectangle(element.getX() - 12.0D, element.getY() - 12.0D, 24.0D, 24.0D);
            }
         } else {
            // 16x16 centred box for plain variables, functions, table functions, data elements,
            // route providers, outputs and custom distributions.
            return new PrecisionRectangle(element.getX() - 8.0D, element.getY() - 8.0D, 16.0D, 16.0D);
         }
      } else {
         // Parameters and auxiliary variables: 12x12 centred box; at (10, 10) it spans 4..16 on
         // both axes.
         return new PrecisionRectangle(element.getX() - 6.0D, element.getY() - 6.0D, 12.0D, 12.0D);
      }
   }
}
