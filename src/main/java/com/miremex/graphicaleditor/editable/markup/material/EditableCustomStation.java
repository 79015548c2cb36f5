/*
 * Edits a station shaped as a polygon. Every point edit copies the model's point list, changes the
 * copy and writes it back through the model setter. connect attaches or detaches the hanging ends
 * of connections depending on whether each end point lies on the polygon border within a
 * tolerance. validate rejects polygons whose edges cross.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableCustomStation extends AbstractOriginableEditable<CustomStation> implements IPointable, IValidateable, ConvweyorConnectable {
   /**
    * Starts empty, so connect does nothing until setHangingConnections supplies a set.
    */
   private Set<IHangingConnection> hangingConnections = Collections.emptySet();

   public EditableCustomStation(CustomStation station) {
      super(station);
   }

   @Override
   public void connect(Set<AbstractModelElement> elements) {
      // The tolerance comes from the origin, and the station position is passed with a copy of its
      // points to each border test.
      double tolerance = ConnectionHelper.getTolerance(this.getOrigin());
      PointList points = this.getPoints();
      PrecisionPoint position = new PrecisionPoint(this.getX(), this.getY());
      Iterator<IHangingConnection> iterator = this.hangingConnections.iterator();

      while(iterator.hasNext()) {
         IHangingConnection connection = iterator.next();
         // The cast needs every hanging connection to be an EditableConnectableSegments.
         EditableConnectableSegments segments = (EditableConnectableSegments)connection;
         // A hanging source end on the border is attached to the origin. One that has left the
         // border is detached only if it was attached to this origin; ends attached to other
         // elements are left alone.
         if (segments.isSourceHanging()) {
            if (Utilities.polygonBorderContains(segments.getSourcePoint(), points, position, tolerance)) {
               segments.setSource(this.getOrigin());
            } else if (((IConnection)segments.getModel()).getSource() == this.getOrigin()) {
               segments.setSource(null);
            }
         }

         // The target end is handled separately from the source, so both ends of one connection
         // can attach to the same station.
         if (segments.isTargetHanging()) {
            if (Utilities.polygonBorderContains(segments.getTargetPoint(), points, position, tolerance)) {
               segments.setTarget(this.getOrigin());
            } else if (((IConnection)segments.getModel()).getTarget() == this.getOrigin()) {
               segments.setTarget(null);
            }
         }
      }

   }

   @Override
   public void drop(Set<AbstractModelElement> elements) {
   }

   @Override
   public void setHangingConnections(Set<IHangingConnection> connections) {
      this.hangingConnections = connections;
   }

   @Override
   public boolean validate(Set<AbstractModelElement> elements) {
      // Copies the points into coordinate arrays and returns true only when no two edges of the
      // polygon cross.
      PointList pointList = this.model.getPointList();
      int size = pointList.size();
      double[] xs = new double[size];
      double[] ys = new double[size];
      PrecisionPoint point = new PrecisionPoint();

      for(int i = 0; i < size; ++i) {
         // Since i is below size, i % size is just i.
         pointList.getPoint(point, i % pointList.size());
         xs[i] = point.preciseX();
         ys[i] = point.preciseY();
      }

      return !ModelUtilities.checkSelfIntersections(xs, ys, size);
   }

   @Override
   public Set<String> getAffectedProperties() {
      // Returns null.
      return null;
   }

   @Override
   public Point getPoint(int index) {
      // Reads the model's list directly, unlike getPoints, which returns a copy.
      return this.model.getPointList().getPoint(index);
   }

   @Override
   public PointList getPoints() {
      return this.model.getPointList().getCopy();
   }

   @Override
   public void setPoints(PointList list) {
      this.model.setPointList(list);
   }

   @Override
   public void setPoint(Point point, int index) {
      // Changes a copy and writes it back, so the model sees each edit as a new whole list.
      PointList points = this.getPoints();
      points.setPoint(point, index);
      this.setPoints(points);
   }

   @Override
   public void setPoint(double x, double y, int index) {
      this.setPoint(new PrecisionPoint(x, y), index);
   }

   @Override
   public void addPoint(double x, double y) {
      PointList points = this.getPoints();
      points.addPoint(new PrecisionPoint(x, y));
      this.setPoints(points);
   }

   @Override
   public void addPoint(Point point) {
      this.addPoint(point.preciseX(), point.preciseY());
   }

   @Override
   public void insertPoint(Point point, int index) {
      // Inserting shifts the points at and after index up by one.
      PointList points = this.getPoints();
      points.insertPoint(point, index);
      this.setPoints(points);
   }

   @Override
   public void insertPoint(double x, double y, int index) {
      this.insertPoint(new PrecisionPoint(x, y), index);
   }

   @Override
   public void removePoint(int index) {
      PointList points = this.getPoints();
      points.removePoint(index);
      this.setPoints(points);
   }

   @Override
   public int getPointsCount() {
      return this.model.getPointList().size();
   }
}
