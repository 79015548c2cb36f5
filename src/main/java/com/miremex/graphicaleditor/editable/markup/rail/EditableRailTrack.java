/*
 * Editable rail track path marked as RailConnectable. It turns off two EditablePath hooks: base
 * points are kept unrounded, and connectStorage does nothing.
 */
package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;

import org.eclipse.draw2d.geometry.PointList;

public class EditableRailTrack extends EditablePath implements RailConnectable {

  public EditableRailTrack(RailTrack model) {
    super(model);
  }

  @Override
  protected void roundBasePoint(int slot, PointList points) {
    //don't round model
  }

  @Override
  protected void connectStorage() {}
}
