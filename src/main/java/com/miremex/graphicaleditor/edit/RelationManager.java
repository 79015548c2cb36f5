/*
 * Keeps a single listener that propagates edits from source elements to dependent target elements,
 * such as route endpoints, connections, transitions, attractors, slopes and rail stoplines.
 * addRelation registers a source-to-target pair and subscribes the listener to the source once.
 * addOrigin records a counterpart for an element, and the update methods read it as that element's
 * earlier state. propertyChange walks every relation whose source fired and dispatches by target
 * and source type to one update method, which recomputes the target's geometry from the event and
 * the recorded counterparts. removeRelations unsubscribes the listener and clears all of this
 * state at once.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.BaseState;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.LiftConnectionHelper;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.PathPositions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Straight;
import org.eclipse.draw2d.geometry.Vector;

/**
 * The central relationship manager is used by the editor to manage cross connections between
 * elements. It listens to the source elements of its relations and, when a source changes,
 * updates the related target elements.
 */
public class RelationManager implements PropertyChangeListener {
  /**
   * The only listener object; it is the one added to every source, and the private constructor
   * keeps any other from being created.
   */
  private static RelationManager instance = new RelationManager();

  /**
   * Key is an element; value is the counterpart the update methods read as its earlier state
   * (named prev, old, node_old or conv_old there). Lookups for elements never passed to addOrigin
   * return null.
   */
  private static Map<AbstractModelElement, AbstractModelElement> origins =
      new HashMap<AbstractModelElement, AbstractModelElement>();

  /**
   * Plain list with no duplicate check, so a pair added twice is processed twice for each event.
   */
  private static List<Relation> relations = new ArrayList<Relation>();

  /**
   * Tracks which sources already carry the listener, so a source in several relations is
   * subscribed only once and receives each event a single time.
   */
  private static Set<AbstractModelElement> listenedElements =
      new HashSet<AbstractModelElement>();
  /**
   * Scratch points shared by all update methods and reused between calls instead of allocating new
   * ones; a point a method does not load still holds whatever the previous update left in it.
   */
  private static PrecisionPoint scr1 = new PrecisionPoint();
  private static PrecisionPoint scr2 = new PrecisionPoint();
  private static PrecisionPoint scr3 = new PrecisionPoint();

  /**
   * Inner (non-static) class, which is why addRelation builds it through instance.new.
   */
  private class Relation {
    private AbstractModelElement source;
    private AbstractModelElement target;

    Relation(AbstractModelElement source, AbstractModelElement target) {
      this.source = source;
      this.target = target;
    }

    /**
     * Element that is updated when the source element changes.
     */
    public AbstractModelElement getTarget() {
      return target;
    }

    /**
     * Element whose changes determine the behavior of the target element.
     */
    public AbstractModelElement getSource() {
      return source;
    }
  }

  private RelationManager() {}

  /**
   * Note: new element is mapped to source element.
   */
  public static void addOrigin(AbstractModelElement source, AbstractModelElement target) {
    // put replaces any earlier counterpart recorded for the same key.
    origins.put(source, target);
  }

  /**
   * Subscribes the listener to from only on its first relation, then records the pair; events from
   * from start reaching propertyChange immediately.
   */
  public static void addRelation(AbstractModelElement from, AbstractModelElement to) {
    // need to start listening to the changes in relation
    if (!listenedElements.contains(from)) {
      from.addPropertyChangeListener(instance);
      listenedElements.add(from);
    }
    relations.add(instance.new Relation(from, to));
  }

  /**
   * Unsubscribes from every listened element before clearing, so after this call no events arrive
   * until addRelation is used again.
   */
  public static void removeRelations() {
    for (AbstractModelElement e : listenedElements) {
      e.removePropertyChangeListener(instance);
    }
    listenedElements.clear();
    relations.clear();
    origins.clear();
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {

    // Linear scan over all relations for each event, matching the source with equals. The checks
    // below are independent ifs, not else-ifs, so a pair matching several cases runs every
    // matching update.
    for (Relation rel : relations) {
      AbstractModelElement source = rel.getSource();
      if (source.equals(event.getSource())) {
        AbstractModelElement aTarget = rel.getTarget();
        if (aTarget instanceof RailStopline) {
          updateRailStopline(source, aTarget, event);
        }
        // Endpoint tracking for paths, roads and conveyors needs the source to be IConnectable;
        // other sources leave those targets unchanged.
        if (aTarget instanceof Path || aTarget instanceof Road
            || aTarget instanceof Conveyor) {
          if (source instanceof IConnectable) {
            updateConnection(source, aTarget, event);
          }
        }
        // Connectors, flows and links are recomputed wholesale by ConnectionHelper regardless of
        // which property changed.
        if (aTarget instanceof Connector) {
          ConnectionHelper.updatePoints((Connector) aTarget);
        }
        if (aTarget instanceof Flow) {
          ConnectionHelper.updatePoints((Flow) aTarget);
        }
        if (aTarget instanceof Link) {
          ConnectionHelper.updatePoints((Link) aTarget);
        }
        if (source instanceof AbstractStateChartElement) {
          updateStateChartElement(source, aTarget, event);
        }
        if (aTarget instanceof Attractor) {
          updateAttractor(source, aTarget, event);
        }

        if (aTarget instanceof Slope) {
          updateSlope(source, aTarget, event);
        }
        if (aTarget instanceof GISRoute) {
          updateGisRoute(source, aTarget, event);
        }
      }
    }
  }

  /**
   * Moves only the route endpoint attached to the source. A GISPoint source sets that endpoint to
   * (latitude, longitude), so x holds the latitude. A GISRegion source shifts the endpoint by how
   * far the region's first point moved relative to its recorded earlier state.
   */
  private void updateGisRoute(final AbstractModelElement source,
      final AbstractModelElement aTarget,
      final PropertyChangeEvent event) {
    GISRoute route = (GISRoute) aTarget;
    if (source instanceof GISPoint) {
      GISPoint elMoved = (GISPoint) source;
      PointList routeCopy = route.getPointList().getCopy();
      PrecisionPoint newGeographicPoint = new PrecisionPoint(elMoved.getLatitude(),
          elMoved.getLongitude());
      // The first point is used when the source is the route's source; in every other case the
      // last point is used.
      int position = source == route.getSource() ? 0 : routeCopy.size() - 1;
      routeCopy.setPoint(newGeographicPoint, position);
      route.setPointList(routeCopy);
    }

    if (source instanceof GISRegion) {
      GISRegion elMoved = (GISRegion) source;
      // Both the region and the route need recorded earlier states here; the casts assume
      // addOrigin was called for each.
      GISRegion prev = (GISRegion) origins.get(source);
      GISRoute prevRoute = (GISRoute) origins.get(aTarget);
      PointList newList = elMoved.getPointList();
      PointList prevList = prev.getPointList();
      Point topLeft1 = newList.getFirstPoint();
      Point topLeft2 = prevList.getFirstPoint();
      // Example: first point at (10,5) earlier and (13,9) now gives delta (3,4); an earlier
      // endpoint (20,20) becomes (23,24).
      double deltaX = topLeft1.preciseX() - topLeft2.preciseX();
      double deltaY = topLeft1.preciseY() - topLeft2.preciseY();
      PrecisionPoint res = new PrecisionPoint();
      PointList routeCopy = route.getPointList().getCopy();
      int position = source == route.getSource() ? 0 : routeCopy.size() - 1;
      // The delta is measured from the earlier region, so it is applied to the earlier route's
      // point; applying it to the current route would add the same shift again on every event of
      // one drag.
      prevRoute.getPointList().getPoint(res, position);
      res.translate(deltaX, deltaY);
      routeCopy.setPoint(res, position);
      route.setPointList(routeCopy);
    }
  }

  /**
   * Keeps a stopline at the same relative place on its track when the track's points change. It
   * finds the old segment that held the stopline's old offset and keeps the same distance into
   * that segment on the new track. When the segment count differs, the stopline is left unchanged.
   */
  private void updateRailStopline(final AbstractModelElement source,
      final AbstractModelElement aTarget, final PropertyChangeEvent event) {

    if (!(source instanceof RailTrack)) {
      return;
    }

    // Acts only when both the track and the stopline have recorded earlier states to compare
    // against.
    if (("pointlist changed".equals(event.getPropertyName()))
        && (origins.get(source) instanceof RailTrack)
        && (origins.get(aTarget) instanceof RailStopline)) {
      RailStopline target = (RailStopline) aTarget;
      RailStopline targetOld = (RailStopline) origins.get(target);
      List<ShiftedSegment> newSegments = ((RailTrack) source).getSegments();
      List<ShiftedSegment> oldSegments =
          ((RailTrack) origins.get(source)).getSegments();
      int index = -1;
      ShiftedSegment foundOld = null;
      double lengthBefore = 0.0;
      double targetOffsetFromSegmentStart = 0.0;
      for (int i = 0; i < oldSegments.size(); i++) {
        ShiftedSegment segment = oldSegments.get(i);
        // Strict comparison: an offset exactly on a segment boundary belongs to the following
        // segment. With segments 50 and 30, offset 50 gives index 1 and 0 into it. An offset at or
        // past the total old length finds nothing.
        if (lengthBefore + segment.length() > targetOld.getOffset()) {
          foundOld = segment;
          index = i;
          targetOffsetFromSegmentStart = targetOld.getOffset() - lengthBefore;
          break;
        }
        lengthBefore += segment.length();
      }

      // Example: old lengths 50,30,40 and offset 70 give index 1, 20 into it; new lengths 60,25,40
      // give 60 + min(25,20) = 80.
      if (newSegments.size() == oldSegments.size()) {
        if (foundOld == null) {
          return;
        }
        double prevLengthBefore = 0.0;

        for (int i = 0; i < index; i++) {
          ShiftedSegment segment = newSegments.get(i);
          prevLengthBefore += segment.length();
        }
        // now by hypothesis everything should stay on the same segmentOld but a length of it might change
        ShiftedSegment segment = newSegments.get(index);
        double offsetFromStart =
            prevLengthBefore + Math.min(segment.length(), targetOffsetFromSegmentStart);
        target.setOffset(Utilities.getRounded(offsetFromStart));
        return;
      }
      // segments added to track
      if (newSegments.size() > oldSegments.size()) {

        return;
      }
      // segments removed from track

    }
  }

  /**
   * Moves a slope along with its polygon source, but only when the whole outline was translated,
   * not reshaped.
   */
  private void updateSlope(final AbstractModelElement source, final AbstractModelElement aTarget,
      final PropertyChangeEvent event) {
    if (!(source instanceof AbstractPolygonMarkup)) {
      return;
    }

    if (("pointlist changed".equals(event.getPropertyName()))) {
      boolean falgSkipTransformation = false;
      Slope target = (Slope) aTarget;
      PointList oldPoints = (PointList) event.getOldValue();
      PointList newPoints = (PointList) event.getNewValue();
      // Lists of different sizes (points added or removed) and empty lists are not treated as a
      // move.
      if (oldPoints.size() != newPoints.size() || 0 == oldPoints.size()) {
        return;
      }
      falgSkipTransformation = true;
      PrecisionPoint oldPoint = new PrecisionPoint();
      PrecisionPoint newPoint = new PrecisionPoint();
      // Index 0 is not compared. If any later point stayed within 0.01 of its old place, the
      // change is taken as a reshape and the slope is left where it is.
      for (int i = 1; i < oldPoints.size(); i++) {
        oldPoints.getPoint(oldPoint, i);
        newPoints.getPoint(newPoint, i);
        if (oldPoint.getDistance(newPoint) < 0.01) {
          falgSkipTransformation = false;
          break;
        }
      }
      if (!falgSkipTransformation) {
        return;
      }

      if (oldPoints.size() > 0) {
        oldPoints.getPoint(oldPoint, 1);
        newPoints.getPoint(newPoint, 1);

        // getDifference gives old minus new, so subtracting it adds the displacement. Example:
        // point 1 moving from (10,10) to (15,7) gives change (-5,3), and a slope at (100,100) goes
        // to (105,97).
        Dimension change = oldPoint.getDifference(newPoint);

        double newXabs = target.getX() - change.preciseWidth();
        double newYabs = target.getY() - change.preciseHeight();

        newXabs = Utilities.getRounded(newXabs);
        newYabs = Utilities.getRounded(newYabs);

        target.setX(newXabs);
        target.setY(newYabs);
      }
    }
  }

  /**
   * Updates an attractor from three kinds of source change, each handled independently. An x or y
   * move during a resize of a rectangle source is countered. A rotation is applied to the
   * attractor. A point-list change either translates the attractor or re-places it in the rotated
   * frame of the outline.
   */
  private void updateAttractor(final AbstractModelElement source, final AbstractModelElement aTarget,
      final PropertyChangeEvent event) {

    boolean rotationChanged = false;

    Attractor attractor = (Attractor) aTarget;

    rotationChanged = "Rotation".equals(event.getPropertyName());

    if ((source instanceof AbstractRectangleMarkup)
        && (origins.get(source) instanceof AbstractRectangleMarkup)) {
      AbstractRectangleMarkup old = (AbstractRectangleMarkup) origins.get(source);
      AbstractRectangleMarkup newRect = (AbstractRectangleMarkup) source;
      // Applies only while the rectangle's size differs from its recorded earlier state, i.e. when
      // x or y changed as part of a resize.
      if ((newRect.getWidth() != old.getWidth())
          || (newRect.getHeight() != old.getHeight())) {
        boolean moveByX = "x".equals(event.getPropertyName());

        boolean moveByY = "y".equals(event.getPropertyName());

        if (moveByX) {
          // The attractor moves opposite to the source: x changing from 40 to 30 gives dx = -10,
          // so an attractor at x 5 goes to 15.
          double dx = ((Double) event.getNewValue()) -
              ((Double) event.getOldValue());
          double newX = attractor.getX() - dx;
          newX = Utilities.getRounded(newX);
          attractor.setX(newX);
        }

        if (moveByY) {
          double dy = ((Double) event.getNewValue()) -
              ((Double) event.getOldValue());
          double newY = attractor.getY() - dy;
          newY = Utilities.getRounded(newY);

          attractor.setY(newY);
        }
      }
    }

    if (rotationChanged) {
      // Rotation event values are Float, unlike the Double values of x and y. The attractor's
      // rotation gains the difference, and its (x,y) is rotated by the same amount about (0,0).
      float rotDiff = (Float) event.getNewValue() - (Float) event.getOldValue();
      attractor.setRotation(attractor.getRotation() + rotDiff);
      double x = attractor.getX();
      double y = attractor.getY();
      double[] tmp = new double[2];
      tmp[0] = x;
      tmp[1] = y;
      Utilities.rotatePoints(tmp, rotDiff, 0, 0);
      x = Utilities.getRounded(tmp[0]);
      y = Utilities.getRounded(tmp[1]);
      attractor.setX(x);
      attractor.setY(y);
    }

    if ("pointlist changed".equals(event.getPropertyName())) {
      boolean falgSkipTransformation = false;
      PointList oldPointList = (PointList) event.getOldValue();
      PointList newPointList = (PointList) event.getNewValue();

      // A point count change means points were added or removed, which is not handled as a
      // transformation.
      if (oldPointList.size() != newPointList.size()) {
        return;
      }
      falgSkipTransformation = true;
      PrecisionPoint oldPoint = new PrecisionPoint();
      PrecisionPoint newPoint = new PrecisionPoint();
      PrecisionPoint oldInitailPoint = new PrecisionPoint();
      oldPointList.getPoint(oldInitailPoint, 1);
      PrecisionPoint newIntialPoint = new PrecisionPoint();
      newPointList.getPoint(newIntialPoint, 1);
      // The displacement of point 1 is the reference; any point whose displacement differs from it
      // marks the change as a rotation rather than a pure shift.
      Dimension shift = oldInitailPoint.getDifference(newIntialPoint);
      boolean rotated = false;
      // Unlike updateSlope, this loop does not stop at the first unmoved point, because it must
      // also scan every point for the rotation check.
      for (int i = 1; i < oldPointList.size(); i++) {
        oldPointList.getPoint(oldPoint, i);
        newPointList.getPoint(newPoint, i);
        if (oldPoint.getDistance(newPoint) < 0.01) {
          falgSkipTransformation = false;
        }
        Dimension diff = oldPoint.getDifference(newPoint);
        if ((diff.height != shift.height) || (diff.width != shift.width)) {
          rotated = true;
        }
      }
      // If any point from index 1 on stayed within 0.01 of its old place, the outline was reshaped
      // rather than moved, and the attractor is left alone.
      if (!falgSkipTransformation) {
        return;
      }
      double dx, dy;
      // The attractor is expressed in a frame built on old points 1 and 2: dx is the signed
      // distance along that base from point 1 to the attractor's projection, and dy is the signed
      // distance from the base line. The same coordinates are then rebuilt from new points 1 and
      // 2.
      if (rotated) {
        // Transformed by rotation
        PrecisionPoint attractPoint =
            new PrecisionPoint(attractor.getX(), attractor.getY());
        PrecisionPoint oldSecondPoint = new PrecisionPoint();
        oldPointList.getPoint(oldSecondPoint, 2);
        Straight oldBase = new Straight(oldInitailPoint, oldSecondPoint);
        Vector attractorPointVector = new Vector(attractPoint);
        dx = oldBase.getProjection(attractorPointVector).toPoint()
            .getDistance(oldInitailPoint);
        // The dot product sign tells whether the projection lies behind point 1 relative to point
        // 2; the cross product sign tells which side of the base the attractor is on.
        if (PointGeometry.dotProduct(attractPoint, oldSecondPoint, oldInitailPoint) < 0.0) {
          dx = -dx;
        }

        dy = oldBase.getDistance(attractorPointVector);
        if (PointGeometry.crossProduct(oldSecondPoint, attractPoint, oldInitailPoint) < 0.0) {
          dy = -dy;
        }
        // find base in new figure

        PrecisionPoint newSecondPoint = new PrecisionPoint();
        newPointList.getPoint(newSecondPoint, 2);

        // Shifting new basis point by dx and dy along vectors corresponding appropriate axis:
        Vector xAxis = new Vector(newIntialPoint, newSecondPoint);
        Vector zAxis = PointGeometry.normalize(xAxis);
        Vector yAxis = zAxis.getOrthogonalComplement();

        double x = newIntialPoint.preciseX() + dx * zAxis.x + dy * yAxis.x;
        double y = newIntialPoint.preciseY() + dx * zAxis.y + dy * yAxis.y;
        x = Utilities.getRounded(x);
        y = Utilities.getRounded(y);
        attractor.setX(x);
        attractor.setY(y);
      } else {
        // Pure translation: same rule as updateSlope, shifting by point 1's displacement.
        oldPointList.getPoint(oldPoint, 1);
        newPointList.getPoint(newPoint, 1);

        Dimension change = oldPoint.getDifference(newPoint);

        double newXabs = attractor.getX() - change.preciseWidth();
        double newYabs = attractor.getY() - change.preciseHeight();

        newXabs = Utilities.getRounded(newXabs);
        newYabs = Utilities.getRounded(newYabs);

        attractor.setX(newXabs);
        attractor.setY(newYabs);
      }
      return;
    }
  }

  /**
   * Handles only x and y moves of state-chart sources. Transitions attached to a State get their
   * attached endpoint shifted by the move. Transitions attached to any other BaseState get the
   * endpoint recomputed on the state's outline. Initial state pointers are shifted by the same
   * delta.
   */
  private void updateStateChartElement(final AbstractModelElement source,
      final AbstractModelElement aTarget,
      final PropertyChangeEvent event) {
    boolean moveByX = false;

    boolean moveByY = false;
    boolean composite = false;
    moveByX = "x".equals(event.getPropertyName());
    moveByY = "y".equals(event.getPropertyName());
    if (aTarget instanceof Transition) {
      if (source instanceof State) {
        State movable = (State) source;
        // Only one of x or y changes per event, so the else branch below handles y.
        composite = (moveByX || moveByY) && (source instanceof State);
        if (composite) {
          Transition trans = (Transition) aTarget;
          // A copy is edited and then set as a whole, so the transition receives a single
          // point-list change.
          PointList list = trans.getPointList().getCopy();
          if (trans.getSource() == movable) {
            list.getPoint(scr1, 0);
          }
          if (trans.getTarget() == movable) {
            list.getPoint(scr2, list.size() - 1);
          }
          boolean extr = false; // the transition starts and ends at this state
          if ((trans.getSource() == movable) && (trans.getTarget() == movable)) {
            extr = true;
          }
          // Example: the state's x goes from 100 to 130, so delta is 30 and each endpoint attached
          // to this state moves 30 in x.
          double delta =
              (Double) event.getNewValue() - (Double) event.getOldValue();
          if (moveByX) {
            scr1.setPreciseX(scr1.preciseX() + delta);
            scr2.setPreciseX(scr2.preciseX() + delta);
          } else {
            scr1.setPreciseY(scr1.preciseY() + delta);
            scr2.setPreciseY(scr2.preciseY() + delta);
          }
          if (trans.getSource() == movable) {
            list.setPoint(scr1, 0);
          }
          if (trans.getTarget() == movable) {
            list.setPoint(scr2, list.size() - 1);
          }
          // For a transition that starts and ends at this state, interior points lying inside the
          // state's bounds move along with it. They are stored relative to the transition, so they
          // are shifted by the transition's location before the contains test.
          if (extr) {
            PrecisionPoint current = new PrecisionPoint();
            PrecisionRectangle stateRect =
                new PrecisionRectangle(movable.getX(), movable.getY(),
                    movable.getWidth(), movable.getHeight());
            for (int i = 1; i <= list.size() - 2; i++) {
              list.getPoint(current, i);
              Point real = current.getTranslated(trans.getX(), trans.getY());
              if (stateRect.contains(real)) {
                if (moveByX) {
                  current.setPreciseX(current.preciseX() + delta);
                } else {
                  current.setPreciseY(current.preciseY() + delta);
                }
                list.setPoint(current, i);
              }
            }
          }
          trans.setPointList(list);
        }
      } else {
        if (source instanceof BaseState) {
          BaseState movable = (BaseState) source;
          composite = (moveByX || moveByY);
          if (composite) {
            Transition trans = (Transition) aTarget;
            PointList list = trans.getPointList().getCopy();
            // Find proper point of the state to connect
            scr1.setPreciseLocation(movable.getX(), movable.getY());
            int pointToWatch = 0;
            // if moving state is the source, then we want to draw the line from the proper point of the
            // state to the second point of the transition
            if (trans.getSource() == movable) {
              pointToWatch = 1;
              list.getPoint(scr2, pointToWatch);
            } else {
              // we want to draw the line from the proper point of the state to the penultimate
              // point of the transition.
              if (trans.getTarget() == movable) {
                pointToWatch = list.size() - 2;
                list.getPoint(scr2, pointToWatch);
              }
            }
            // scr2 is made absolute for the helper, and the result in scr1 is turned back into
            // transition-relative coordinates before being stored.
            scr2.translate(new PrecisionPoint(trans.getX(), trans.getY()));
            StateChartHelper.findConnectablePoint(movable, scr1, scr2);
            scr1.translate(new PrecisionPoint(-trans.getX(), -trans.getY()));
            if (trans.getSource() == movable) {
              list.setPoint(scr1, 0);
            } else {
              if (trans.getTarget() == movable) {
                list.setPoint(scr1, list.size() - 1);
              }
            }
            trans.setPointList(list);
          }
        }
      }
    } else {
      // An initial state pointer is simply shifted by the same delta as its source.
      if ((aTarget instanceof InitialStatePointer) && (moveByX || moveByY)) {
        InitialStatePointer target = (InitialStatePointer) aTarget;
        if (moveByX) {
          double delta =
              (Double) event.getNewValue() - (Double) event.getOldValue();
          target.setX(target.getX() + delta);
        } else {
          double delta =
              (Double) event.getNewValue() - (Double) event.getOldValue();
          target.setY(target.getY() + delta);
        }
      }
    }
  }

  /**
   * Keeps the ends of a path, road or conveyor attached to a source that moved, changed its
   * outline, rotated or resized. The point list is used in groups of three: the first group starts
   * at 0 and the last at size-3, so a 6-point list has endpoints at 0 and 3. Property names not
   * handled here leave the target unchanged.
   */
  private void updateConnection(final AbstractModelElement source, final AbstractModelElement aTarget,
      final PropertyChangeEvent event) {
    boolean moveByX = false;
    boolean moveByY = false;
    boolean rotationChanged = false;
    boolean widthChanged = false;
    boolean heightChanged = false;

    moveByX = "x".equals(event.getPropertyName());
    moveByY = "y".equals(event.getPropertyName());
    rotationChanged = "Rotation".equals(event.getPropertyName());
    widthChanged = "Width".equals(event.getPropertyName());
    // A Depth change is treated the same as a Height change.
    heightChanged = ("Height".equals(event.getPropertyName())) ||
        ("Depth".equals(event.getPropertyName()));
    IConnection connection = (IConnection) aTarget;
    IPolylineModel pathTarget = (IPolylineModel) aTarget;
    IMovable figureTarget = (IMovable) aTarget;
    // All edits go to a copy, so the target is updated once, through setPointList at the end of
    // each branch.
    PointList points = pathTarget.getPointList().getCopy();

    PrecisionPoint srcPoint = new PrecisionPoint(points.getFirstPoint());
    PrecisionPoint trgPoint = new PrecisionPoint(points.getPoint(points.size() - 3));
    // The target's location, together with its negation reverseDelta, converts points between
    // target-relative and absolute coordinates.
    PrecisionDimension loc =
        new PrecisionDimension(figureTarget.getX(), figureTarget.getY());
    Dimension reverseDelta = loc.getNegated();
    // A connection whose ends are both on this source updates both of them.
    boolean sourceChanged = connection.getSource() == source;
    boolean targetChanged = connection.getTarget() == source;
    // Default for a move: both candidate endpoints are shifted by the event's delta; conveyor
    // nodes below may replace them.
    if (moveByX || moveByY) {
      points.getPoint(scr1, 0);
      points.getPoint(scr2, points.size() - 3);
      double dx = 0;
      double dy = 0;
      if (moveByX) {
        dx = (Double) event.getNewValue() - (Double) event.getOldValue();
      }
      if (moveByY) {
        dy = (Double) event.getNewValue() - (Double) event.getOldValue();
      }
      scr1.translate(dx, dy);
      scr2.translate(dx, dy);

      Conveyor conveyor = null;
      if (aTarget instanceof Conveyor) {
        conveyor = (Conveyor) aTarget;
        Conveyor conv_old = (Conveyor) origins.get(conveyor);
        if (source instanceof AbstractConveyorNode) {
          AbstractConveyorNode node = (AbstractConveyorNode) source;
          AbstractConveyorNode node_old = (AbstractConveyorNode) origins.get(source);
          // A spur gives a single connection point, computed from the spur, its earlier state and
          // the earlier conveyor and made conveyor-relative; both ends use it, and only the
          // attached end is applied.
          if (source instanceof ConveyorSpur) {
            MaterialUtilities.getConnectionPoint(scr1, (ConveyorSpur) source,
                (ConveyorSpur) node_old, conv_old);
            PointGeometry.translateByLocation(scr1, conveyor, -1);
            scr2.setPreciseLocation(scr1);
          } else {
            // Turntables and nodes that had a single connection project the endpoints onto the
            // node using the earlier connection offset; the results are absolute, hence the
            // subtraction of the conveyor location.
            if ((source instanceof Turntable) || (node_old.getConnections().size() == 1)) {
              double offset = MaterialUtilities.getConnectionOffset(conv_old, node_old);
              EditableConveyor.projectBasePoint(scr1, conveyor, node, offset, true);
              EditableConveyor.projectBasePoint(scr2, conveyor, node, offset, false);
              double x = conveyor.getX();
              double y = conveyor.getY();
              scr1.translate(-x, -y);
              scr2.translate(-x, -y);
            } else {
              if ((source instanceof TurnStation) || (source instanceof TransferTable)) {
                PrecisionPoint pt1 = new PrecisionPoint();
                PrecisionPoint pt2 = new PrecisionPoint();
                // For multiply connected turn stations and transfer tables, index selects the
                // segment at the moving end: it starts at 0 for the source and at size-6 for the
                // target end.
                int index = sourceChanged ? 0 : points.size() - 6;
                boolean rectAngular = PathPositions.isRectangular(index, points);
                points.getPoint(pt1, index);
                points.getPoint(pt2, index + 3);
                // A segment counts as aligned when it lies along the axis of motion and the move
                // has no component across it (e.g. a vertical segment with dx zero); an aligned
                // segment just stretches and needs no extra points.
                boolean alignByX = PointGeometry.isZero(dx) && PointGeometry.approxEquals(pt1.preciseX(), pt2.preciseX());
                boolean alignByY = PointGeometry.isZero(dy) && PointGeometry.approxEquals(pt1.preciseY(), pt2.preciseY());
                if (node_old.getConnections().size() > 1) {
                  if (rectAngular && !alignByY && !alignByX) {
                    // Insert extra control points into the connection.
                    int edges = (12 - points.size()) / 3;
                    if (edges > 0) {
                      int before;
                      before = 3;
                      PrecisionPoint point1 = new PrecisionPoint();
                      PrecisionPoint point2 = new PrecisionPoint();
                      PrecisionPoint point3 = new PrecisionPoint();
                      // Option two edges added.
                      if (edges == 2) {
                        points.getPoint(pt1, sourceChanged ? 0 : 3);
                        points.getPoint(pt2, sourceChanged ? 3 : 0);
                        Vector perpendicular = PointGeometry.getNormal(pt1, pt2, 1);
                        double distance = Math.min(20.0, pt1.getDistance(pt2) / 2.0);
                        point1.setPreciseLocation(pt1);
                        PointGeometry.moveAlong(point1, perpendicular, distance);
                        points.insertPoint(point1, before);
                        points.insertPoint(point2, before + 1);
                        points.insertPoint(point3, before + 2);
                        PathPositions.updateControlPoints(0, points);
                        PathPositions.updateControlPoints(3, points);
                      }

                      // The group at index 3 is then duplicated, so both the 6- and 9-point cases
                      // end with 12 points.
                      points.getPoint(point1, before);
                      points.getPoint(point2, before + 1);
                      points.getPoint(point3, before + 2);
                      points.insertPoint(point1, before);
                      points.insertPoint(point2, before + 1);
                      points.insertPoint(point3, before + 2);
                    }
                    // The interior group next to the moving end (3 for the source, size-6 for the
                    // target) moves with the node, keeping the adjacent segment axis-aligned.
                    if (points.size() > 6) {
                      if (sourceChanged) {
                        int pointIndex = 3;
                        points.getPoint(scr3, pointIndex);
                        scr3.translate(dx, dy);
                        PathPositions.moveControlPoint(pointIndex, scr3, points, true);
                      }
                      if (targetChanged) {
                        int pointIndex = points.size() - 6;
                        points.getPoint(scr3, pointIndex);
                        scr3.translate(dx, dy);
                        PathPositions.moveControlPoint(pointIndex, scr3, points, true);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      // Endpoint groups move last, after any insertions, so size-3 still points at the final
      // group.
      if (sourceChanged) {
        PathPositions.moveControlPoint(0, scr1, points, true);
      }
      if (targetChanged) {
        PathPositions.moveControlPoint(points.size() - 3, scr2, points, true);
      }

      pathTarget.setPointList(points);

    } else if ("pointlist changed".equals(event.getPropertyName())) {
      // Each attached end is snapped to the nearest point of the source's new point list. Example:
      // target at (10,10), source at (50,0), endpoint (40,5) becomes absolute (50,15), which is
      // (0,15) relative to the source. The result is converted back the same way.
      if (source instanceof IPolylineModel) {
        PointList sourcePoints = (PointList) event.getNewValue();
        PointList sourcePointsCopy = sourcePoints.getCopy();
        AbstractGraphicalElement sourceElement = (AbstractGraphicalElement) source;
        PrecisionDimension loc2 =
            new PrecisionDimension(sourceElement.getX(), sourceElement.getY());
        Dimension reverseDelta2 = loc2.getNegated();
        if (sourceChanged) {
          srcPoint.translate(loc);
          srcPoint.translate(reverseDelta2);
          PathHelper.findNearestPoint(sourcePointsCopy, scr1, srcPoint);
          scr1.translate(loc2);
          scr1.translate(reverseDelta);
          PathPositions.setControlPoint(0, scr1, points);
          Utilities.round(points, 0, 3);
        }
        if (targetChanged) {
          trgPoint.translate(loc);
          trgPoint.translate(reverseDelta2);
          PathHelper.findNearestPoint(sourcePointsCopy, scr2, trgPoint);
          // The two translations commute, so their order differs from the source branch without
          // changing the result.
          scr2.translate(reverseDelta);
          scr2.translate(loc2);
          PathPositions.setControlPoint(points.size() - 3, scr2, points);
          Utilities.round(points, points.size() - 3, 3);
        }
        pathTarget.setPointList(points);
      }
    } else if (rotationChanged || widthChanged || heightChanged) {
      // Same snapping as for a point-list change, but onto the rectangle node's outline after the
      // rotation or resize.
      if (source instanceof RectangleNode) {
        RectangleNode sourceNode = (RectangleNode) source;
        PrecisionDimension loc2 =
            new PrecisionDimension(sourceNode.getX(), sourceNode.getY());
        Dimension reverseDelta2 = loc2.getNegated();
        if (sourceChanged) {
          srcPoint.translate(loc);
          srcPoint.translate(reverseDelta2);
          PathHelper.findNearestPoint(PointGeometry.getOutline(sourceNode),
              scr1,
              srcPoint);
          scr1.translate(loc2);
          scr1.translate(reverseDelta);
          PathPositions.setControlPoint(0, scr1, points);
          Utilities.round(points, 0, 3);
        }
        if (targetChanged) {
          trgPoint.translate(loc);
          trgPoint.translate(reverseDelta2);
          PathHelper.findNearestPoint(PointGeometry.getOutline(sourceNode),
              scr2,
              trgPoint);
          scr2.translate(reverseDelta);
          scr2.translate(loc2);
          PathPositions.setControlPoint(points.size() - 3, scr2, points);
          Utilities.round(points, points.size() - 3, 3);
        }
        pathTarget.setPointList(points);
      } else {
        // For a lift, the earlier connection's endpoint is matched to the nearest connection point
        // of the earlier lift. The connection point with the same index on the changed lift is
        // then used, so the end stays on the same slot. This needs recorded earlier states for
        // both the lift and the connection.
        if (source instanceof Lift) {
          Lift liftSource = (Lift) source;
          Lift liftSourceOld = (Lift) origins.get(source);
          IPolylineModel connectionOld = (IPolylineModel) origins.get(aTarget);
          PrecisionPoint conPoint = new PrecisionPoint();
          LiftConnectionHelper conHelper = new LiftConnectionHelper(liftSourceOld);
          LiftConnectionHelper conHelper2 =
              new LiftConnectionHelper(liftSource, liftSourceOld);
          if (sourceChanged) {
            connectionOld.getPointList().getPoint(conPoint, 0);
            PointGeometry.toAbsolute(conPoint, (AbstractGraphicalElement) connectionOld);
            int index = conHelper.findConnectionPoint(scr1, conPoint);
            scr1.setPreciseLocation(
                conHelper2.getAbsoluteConnectionPoints().get(index));
            // Connection points are absolute; translating by the target's location with factor -1
            // makes them relative to the connection before storing.
            PointGeometry.translateByLocation(scr1, (AbstractGraphicalElement) aTarget, -1);
            PathPositions.setControlPoint(0, scr1, points);
            Utilities.round(points, 0, 3);
          }
          if (targetChanged) {
            connectionOld.getPointList().getPoint(conPoint, connectionOld.getPointList().size() - 3);
            PointGeometry.toAbsolute(conPoint, (AbstractGraphicalElement) connectionOld);
            int index = conHelper.findConnectionPoint(scr2, conPoint);
            scr2.setPreciseLocation(
                conHelper2.getAbsoluteConnectionPoints().get(index));
            PointGeometry.translateByLocation(scr2, (AbstractGraphicalElement) aTarget, -1);
            PathPositions.setControlPoint(points.size() - 3, scr2, points);
            Utilities.round(points, points.size() - 3, 3);
          }
          pathTarget.setPointList(points);
        }
      }
    }
  }

}
