/*
 * Moves a point of a GIS pointable editable using the PointMoveOperation behaviour. It overrides
 * doSnap to return false. update and finalize simply call the inherited versions. The coordinate
 * text for the status bar shows the model point at the inherited index, formatted by GISUtils,
 * with true used for x and false for y.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.util.GISUtils;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class GISPointMoveOperation extends PointMoveOperation {
  
  private AbstractEditablePointableGIS<? extends AbstractPointableGIS> pointableEditable = null;
  
  public GISPointMoveOperation(AbstractEditablePointableGIS<? extends AbstractPointableGIS> editable) {
    super(editable);
    pointableEditable = editable;
  }

  protected boolean doSnap() {
    return false;
  }

  public void finalize() {
    super.finalize();
  }
  
  @Override
  public void update() {
    super.update();
  }
  
 
  @Override 
  /**
   * Overridden to display gis coordinates in status bar
   */
  public String getCoordinatesMessage() {
    if(pointableEditable instanceof AbstractEditablePointableGIS) {
      PointList ptList = pointableEditable.getModel().getPointList();
      // The value is read back from the model point list, so the message shows the stored position
      // rather than the raw cursor.
      Point toolTipPoint = ptList.getPoint(this.index);
      String xString = GISUtils.toGISCoordString(toolTipPoint.preciseX(), true);
      String yString = GISUtils.toGISCoordString(toolTipPoint.preciseY(), false);
      
      return String.format("%s  %s", xString, yString); 
    }
    else return super.getCoordinatesMessage();    
  }
 
}
