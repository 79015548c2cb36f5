/*
 * Edits an overhead crane whose on-screen width is the runway length and whose height is the crane
 * width, both converted through the origin's scale. Each resize first restores bridge parking
 * positions or trolley locations from the origin, then applies the new size, and if the layout is
 * then invalid it rearranges the bridges. connect stores an overlapping path on the level as the
 * target, and drop clears it. intersects tests whether a circle around the crane reaches a segment
 * model.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.AbstractEditableCrane;
import com.miremex.graphicaleditor.figures.markup.material.OverheadCraneFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;

import java.util.List;
import java.util.Set;

public class EditableOverheadCrane extends AbstractEditableCrane<OverheadCrane> implements Connectable, IResizable, IRotatable, IValidateable {
   /**
    * One array is reused on every call, so callers share it and see it overwritten by the next
    * call.
    */
   private double[] centerDelta = new double[]{0.0D, 0.0D};

   public EditableOverheadCrane(OverheadCrane crane) {
      super(crane);
   }

   @Override
   public double[] getCenterDelta() {
      // Half the width and half the height: a 200 by 80 crane gives {100, 40}.
      this.centerDelta[0] = this.getWidth() / 2.0D;
      this.centerDelta[1] = this.getHeight() / 2.0D;
      return this.centerDelta;
   }

   @Override
   public double getWidth() {
      return ScaleUtilities.toPixels(this.getOrigin(), this.getModel().getRunwayLength());
   }

   /**
    * Measured from the origin, so edits on the model copy do not change it.
    */
   public double getOriginWidth() {
      return ScaleUtilities.toPixels(this.getOrigin(), this.getOrigin().getRunwayLength());
   }

   @Override
   public void setWidth(double width) {
      this.model.setRunwayLength(ScaleUtilities.toUnits(width, this.getOrigin(), this.getOrigin().getRunwayLength()));

      // Parking positions are reset from the origin so each resize starts from the original
      // layout, not from adjustments made in earlier steps. The loop count comes from the origin,
      // so the model needs at least that many bridges.
      for(int i = 0; i < this.getOrigin().getNumberOfBridges(); ++i) {
         ((OverheadCraneBridge)this.getModel().getBridges().get(i)).setParkingPosition(((OverheadCraneBridge)this.getOrigin().getBridges().get(i)).getParkingPosition());
      }

      if (!this.isValid()) {
         this.adjustBridges();
      }

   }

   @Override
   public double getHeight() {
      return ScaleUtilities.toPixels(this.getOrigin(), this.getModel().getCraneWidth());
   }

   @Override
   public void setHeight(double height) {
      // Each trolley starts from the origin's location and is clamped to [0, height]. Example: a
      // trolley at 90 px with a new height of 60 is moved to 60, converted back to units.
      for(int i = 0; i < this.getOrigin().getNumberOfBridges(); ++i) {
         OverheadCraneBridge bridge = (OverheadCraneBridge)this.getModel().getBridges().get(i);
         UnitValue trolleyLocation = ((OverheadCraneBridge)this.getOrigin().getBridges().get(i)).getTrolleyLocation();
         bridge.setTrolleyLocation(trolleyLocation);
         double location = ScaleUtilities.toPixels(this.getOrigin(), trolleyLocation);
         double clamped = PointGeometry.clamp(location, 0.0D, height);
         if (location != clamped) {
            bridge.setTrolleyLocation(ScaleUtilities.toUnits(clamped, this.getOrigin(), trolleyLocation));
         }
      }

      // The crane width is set only after the trolleys are clamped.
      this.model.setCraneWidth(ScaleUtilities.toUnits(height, this.getOrigin(), this.getOrigin().getCraneWidth()));
   }

   @Override
   public float getRotation() {
      return this.model.getRotation();
   }

   @Override
   public void setRotation(float rotation) {
      this.model.setRotation(rotation);
   }

   public double getBridgeWidth() {
      return ScaleUtilities.toPixels(this.getOrigin(), this.getModel().getBridgeWidth());
   }

   public void setBridgeWidth(double width) {
      this.model.setBridgeWidth(ScaleUtilities.toUnits(width, this.getOrigin(), this.getOrigin().getBridgeWidth()));
      // Re-applying the origin width resets the runway and parking positions, so the bridges are
      // checked against the new bridge width.
      this.setWidth(this.getOriginWidth());
      if (!this.isValid()) {
         this.adjustBridges();
      }

   }

   public double getBridgeSafetyGap() {
      return ScaleUtilities.toPixels(this.getOrigin(), this.getModel().getBridgeSafetyGap());
   }

   private double getMinimumWidth() {
      return MaterialUtilities.getMinOverheadCraneWidth(this.getModel(), this.getOrigin());
   }

   /**
    * First the runway is stretched to the minimum width if it is shorter; that setWidth call can
    * re-enter this method, but the width is no longer short then. Parking positions are then
    * restored from the origin and are replaced only if the crane is still invalid.
    */
   private void adjustBridges() {
      double width = this.getWidth();
      double minimumWidth = this.getMinimumWidth();
      double targetWidth = minimumWidth;
      if (width < minimumWidth) {
         this.setWidth(minimumWidth);
         targetWidth = minimumWidth;
      }

      List bridges = this.getModel().getBridges();
      int size = bridges.size();

      int i;
      for(i = 0; i < size; ++i) {
         ((OverheadCraneBridge)bridges.get(i)).setParkingPosition(((OverheadCraneBridge)this.getOrigin().getBridges().get(i)).getParkingPosition());
      }

      if (!this.isValid()) {
         // restore a valid layout by parking the bridges side by side from the runway start
         i = 0;
         double safetyGap = this.getBridgeSafetyGap();

         // The bridges are packed from 0 at one bridge width plus the safety gap apart. Example:
         // width 30 and gap 10 give parking positions 0, 40, 80.
         for(double step = this.getBridgeWidth() + safetyGap; i < size; ++i) {
            UnitValue position = ScaleUtilities.toUnits((double)i * step, this.getOrigin(), ((OverheadCraneBridge)this.getOrigin().getBridges().get(i)).getParkingPosition());
            ((OverheadCraneBridge)bridges.get(i)).setParkingPosition(position);
         }
      }

   }

   public boolean isValid() {
      return MaterialUtilities.isValidOverheadCrane(this.getModel(), this.getOrigin());
   }

   /**
    * Always true; invalid layouts are corrected on resize instead.
    */
   @Override
   public boolean validate(Set<AbstractModelElement> elements) {
      return true;
   }

   @Override
   public void connect(Set<AbstractModelElement> elements) {
      // The target is the path on the origin's level that the crane's rotated box overlaps.
      this.target = OverheadCraneFigure.findOverlapPath(this.getOrigin().getLevel(), this.getPosition(), this.getWidth(), this.getHeight(), this.getRotation());
   }

   @Override
   public void drop(Set<AbstractModelElement> elements) {
      this.setTarget(null);
   }

   /**
    * Rotates the half-size vector, adds the crane position and subtracts the element's location,
    * which gives the crane's center relative to the path. The test then uses a circle of half the
    * diagonal, so it can also report true near the box's corners. Example: a 300 by 400 crane
    * gives radius 250, a hit when the path comes within 250 px.
    */
   @Override
   public boolean intersects(AbstractModelElement element) {
      if (element instanceof ISegmentModel) {
         ISegmentModel segmentModel = (ISegmentModel)element;
         AbstractGraphicalElement graphical = (AbstractGraphicalElement)element;
         double width = this.getWidth();
         double height = this.getHeight();
         // relative is a scratch point shared by the instance and is overwritten here.
         this.relative.setPreciseLocation(width / 2.0D, height / 2.0D);
         PointGeometry.rotate(this.relative, this.getRotation());
         this.relative.translate(this.getX(), this.getY());
         this.relative.translate(-graphical.getX(), -graphical.getY());
         double radius = Math.hypot(width, height) / 2.0D;
         double distance = PathPositions.getDistance(segmentModel, this.relative);
         if (radius >= distance) {
            return true;
         }
      }

      return false;
   }
}
