/*
 * Editor for polyline walls. It shows path handles for anchor points and, optionally, for control
 * points, connection end handles when the editable is a Connection, and a label handle. While the
 * editor is active, a points listener rebuilds the handles when control points change or the point
 * count changes. Activation also gives an EditableWall the walls collected from its origin's
 * level. It can produce a copy of itself or a compound editor holding its one element-editable
 * pair.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableWall;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.handles.point.PathHandle;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.point.ConnectionOperation;
import com.miremex.graphicaleditor.operations.point.CurvePointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PathPointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.PointList;

public class WallEditor<T extends AbstractModelElement, E extends IEditable> extends GenericEditor implements ICreateCompaundEditor, ICreateEditor {
  
  /**
   * "Conrol Points" events always trigger a rebuild. "pointlist changed" events trigger one only
   * when the old and new values are both PointLists of different sizes, so moving points without
   * changing their count keeps the handles.
   */
  private PropertyChangeListener pointsListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if ("Conrol Points".equals(evt.getPropertyName())) {
        updateHandles();
      }
      if ("pointlist changed".equals(evt.getPropertyName())) {
        if (evt.getNewValue() instanceof PointList && evt.getOldValue() instanceof PointList) {
          PointList newValue = (PointList) evt.getNewValue();
          PointList oldValue = (PointList) evt.getOldValue();
          if (oldValue.size() != newValue.size()) {
            updateHandles();
          }
        }
      }          
    }
  };
  
  
  /**
   * These are the same objects given to the base constructor, kept here with their generic types.
   */
  T element;
  E target;
  
  public WallEditor(T element, E target) {
    super(element, target);
    this.element = element;
    this.target = target;
  }
  
  @Override
  public IEditor createCompaundEditor() {
    // Builds a compound editor from a one-entry map of this element to its editable.
    Map <AbstractModelElement, IEditable> map = new HashMap<>();
    map.put(element, target);
    return new CompoundEditor(map);
  }

  @Override
  protected void createHandles() {
    // The cast requires the element to implement IPolylineModel.
    int size = ((IPolylineModel) element).getPointList().size();
    boolean connection = target instanceof Connection;
    boolean controlPoints = ((element instanceof IControlPoints) && (((IControlPoints) element).isControlPoints())) ;  
    for (int i = 0; i < size; i++) {
      // connection ends get their own handles below
      if (connection && ((i == 0) || (i == size - 3))) continue;
      // Indices that are multiples of three always get a path handle, and the other indices get
      // one only when control points are on. For example, size 7 without control points gives
      // handles at 0, 3 and 6. As a connection, index 0 and index 4 (size - 3) are also skipped,
      // leaving 3 and 6.
      if (i % 3 == 0) handles.add(new PathHandle(target, i));
      else if (controlPoints) handles.add(new PathHandle(target, i));
    }
    
    // The two connection end handles use indices 0 and 1.
    if (connection) {
      handles.add(new ConnectionHandle((Connection) target, 0));
      handles.add(new ConnectionHandle((Connection) target, 1));
    }
    if (supportsOperation(LabelMoveOperation.class)) {
      handles.add(new LabelHandle(target));
    }
  }
  
  @Override
  public void activate() {
    // The listener is attached before the superclass activates and removed before it deactivates.
    element.addPropertyChangeListener(pointsListener);
    super.activate();
    // An EditableWall receives the AbstractWall elements that ObjModelUtils collects from its
    // origin's level.
    if (target instanceof EditableWall) {
      EditableWall ed = (EditableWall) target;
      ed.setWalls(ObjModelUtils.collectElements(ed.getOrigin().getLevel(), AbstractWall.class, Level.class));
    }
  }
  
  @Override
  public void deactivate() {
    element.removePropertyChangeListener(pointsListener);
    super.deactivate();
  }

  @Override
  public boolean supportsOperation(Class<? extends IOperation> operation) {
    // Every answer depends only on the target's interfaces. Unknown operation classes return false
    // without consulting the superclass.
    if (operation == PathPointMoveOperation.class) return target instanceof IPositionable;
    if (operation == MoveOperation.class) return target instanceof IPositionable;
    // isAssignableFrom also covers CloneOperation subclasses. Cloning needs a positionable target
    // that is not INotClonable and whose element CloneHelper allows to be cloned alone.
    if (CloneOperation.class.isAssignableFrom(operation)) {
      if ((target instanceof IPositionable) && !(target instanceof INotClonable)
          && CloneHelper.canBeClonedAlone(element)) {
        return true;
      } else {
        return false;
      }
    }
    if (operation == ResizeOperation.class) return target instanceof IResizable;
    if (operation == RotateOperation.class) return target instanceof IRotatable;
    if (operation == LabelMoveOperation.class) return target instanceof ILabeled;
    if (operation == PointMoveOperation.class) return target instanceof IPointable;
    if (operation == CurvePointMoveOperation.class) return target instanceof IPointable;
    if (operation == ConnectionOperation.class) return target instanceof Connectable;
    return false;
  }
  

  /**
   * Removes the current handles from the handle layer, clears and recreates them, scales them to
   * the current zoom, and re-adds them. It then repaints both the handle layer and the feedback
   * layer.
   */
  protected void updateHandles() {
    for (AbstractHandle h : handles) {
      getViewer().getHandleLayer().remove(h);
    }
    handles.clear();
    createHandles();
    double scale = getViewer().getZoomManager().getZoom();
    for (AbstractHandle h : handles) {
      h.setScale(scale);
      getViewer().getHandleLayer().add(h);
    }
    getViewer().getHandleLayer().repaint();
    getViewer().getFeedbackLayer().repaint();
  }

  @Override
  public IEditor createEditor() {
    // Returns a new editor over the same element and editable pair.
    return new WallEditor<T, E>(element, target);
  }
}
