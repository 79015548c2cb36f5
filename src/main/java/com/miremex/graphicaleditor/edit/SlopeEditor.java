/*
 * Editor for slope markup. It shows a first point handle plus either an angle handle or a second
 * point handle, depending on the slope type. While the editor is active, a model listener rebuilds
 * the handles whenever "Slope Type" changes, so the handles follow type switches. Cloning is
 * refused, and all other operations fall back to the base editor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.SlopeHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SlopeEditor extends GenericEditor {

  /**
   * Registered in activate and removed in deactivate. Events for any other property name are
   * ignored.
   */
  private PropertyChangeListener slopeTypeListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if ("Slope Type".equals(evt.getPropertyName())) {
        updateHandles();
      }
    }
  };
  
  public SlopeEditor(AbstractModelElement model, IEditable editable) {
    super(model, editable);
  }
  
  @Override
  protected void createHandles() {
    handles.add(new PointHandle(editable, 0));
    // A model that is not a Slope gets only the first point handle.
    if (model instanceof Slope) {
      if (((Slope) model).getType() == SlopeTypeEnum.angle) {
        handles.add(new SlopeHandle(editable));
      } else {
        handles.add(new PointHandle(editable, 1));
      }
    }
  }
  
  @Override
  public boolean supportsOperation(Class<? extends IOperation> operation) {
    if (operation == CloneOperation.class) {
      return false;
    } else {
      return super.supportsOperation(operation);
    }
  }

  @Override
  public void activate() {
    // The listener is attached before the superclass activates and detached before the superclass
    // deactivates.
    model.addPropertyChangeListener(slopeTypeListener);
    super.activate();
  }
  
  @Override
  public void deactivate() {
    model.removePropertyChangeListener(slopeTypeListener);
    super.deactivate();
  }
  

  /**
   * Takes the current handles off the viewer's handle layer and rebuilds them. It then scales the
   * new handles to the current zoom, adds them back, and repaints the feedback layer.
   */
  protected void updateHandles() {
    for (AbstractHandle h : handles) {
      getViewer().getHandleLayer().remove(h);
    }
    // The clear is needed because createHandles here only appends; without it, handles would be
    // duplicated.
    handles.clear();
    createHandles();
    double scale = getViewer().getZoomManager().getZoom();
    for (AbstractHandle h : handles) {
      h.setScale(scale);
      getViewer().getHandleLayer().add(h);
    }
    getViewer().getFeedbackLayer().repaint();
  }
}
