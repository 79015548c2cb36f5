/*
 * Edits a lift as a resizable, rotatable box. Width and height in pixels map to the model's width
 * and depth, stored as unit values and converted with the origin's scale; rotation passes straight
 * to the model. Hanging connections are stored, while connect and drop do nothing.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.MarkupConnectable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableLift extends AbstractOriginableEditable<Lift> implements IResizable, IRotatable, MarkupConnectable, ConvweyorConnectable {
   /**
    * Starts empty and is replaced wholesale by setHangingConnections.
    */
   private Set<IHangingConnection> hangingConnections = Collections.emptySet();

   public EditableLift(Lift lift) {
      super(lift);
   }

   @Override
   public float getRotation() {
      return this.model.getRotation();
   }

   @Override
   public void setRotation(float rotation) {
      this.model.setRotation(rotation);
   }

   @Override
   public Dimension getSize() {
      // The size is built from the pixel width and height, not from the stored unit values.
      return new PrecisionDimension(this.getWidth(), this.getHeight());
   }

   @Override
   public void setSize(Dimension dimension) {
      this.setSize(dimension.preciseWidth(), dimension.preciseHeight());
   }

   @Override
   public void setSize(double width, double height) {
      this.setWidth(width);
      this.setHeight(height);
   }

   @Override
   public double getHeight() {
      // The on-screen height is the lift's depth.
      return ScaleUtilities.toPixels(this.getOrigin(), this.model.getDepth());
   }

   @Override
   public void setHeight(double height) {
      LengthUnits unit = (LengthUnits)this.model.getDepth().getUnit();
      // Divides by the pixel size of one unit, keeping the depth's current unit. Example: if 1
      // unit is 50 px, a height of 100 px stores a depth of 2 in that unit.
      double depth = height / ScaleUtilities.toPixels(this.getOrigin(), 1.0D, unit);
      this.model.setDepth(new UnitValue(depth, unit));
   }

   @Override
   public double getWidth() {
      return ScaleUtilities.toPixels(this.getOrigin(), this.model.getWidth());
   }

   @Override
   public void setWidth(double width) {
      LengthUnits unit = (LengthUnits)this.model.getWidth().getUnit();
      // Same conversion as setHeight, keeping the width's current unit.
      double value = width / ScaleUtilities.toPixels(this.getOrigin(), 1.0D, unit);
      this.model.setWidth(new UnitValue(value, unit));
   }

   @Override
   public double[] getCenterDelta() {
      return Utilities.ZERO_DELTA;
   }

   @Override
   public void setHangingConnections(Set<IHangingConnection> connections) {
      this.hangingConnections = connections;
   }

   /**
    * Connecting and dropping do nothing for a lift.
    */
   @Override
   public void connect(Set<AbstractModelElement> elements) {
   }

   @Override
   public void drop(Set<AbstractModelElement> elements) {
   }
}
