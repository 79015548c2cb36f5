/*
 * Lets the user pick one group by clicking a marker drawn at its origin, while the viewer is
 * dimmed. On activation it walks the edited container's graphical elements recursively and adds a
 * circular marker feedback for each non-excluded group that has a GroupFigure, plus a label
 * feedback when the group has a label. Mouse moves test the pointer against the marker bounds to
 * track the hovered group and the cursor. A left click hands the hovered group to the Selectable
 * and returns to the default tool. Escape and focus loss also return to the default tool, and
 * deactivate removes the feedbacks.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Selectable;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.LabelFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.presentation.GroupFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class SelectGroupTool
  extends AbstractTool
{
  /**
   * Insertion order is kept, and a group's marker is added before its nested groups' markers, so
   * in mouseMove an outer group wins over an inner group whose marker overlaps it.
   */
  private HashMap<AbstractFeedback, Group> feedbackToGroup = new LinkedHashMap();
  /**
   * Label feedbacks are only shown and later removed; they are never hit-tested for hovering.
   */
  private ArrayList<AbstractFeedback> labelFeedbacks = new ArrayList();
  /**
   * An excluded group gets no marker, and its children are not visited either, because the
   * recursive call sits inside this check.
   */
  private Collection<AbstractModelElement> excludedElements;
  private Point mouseAbsolutePoint = new Point();
  private PanningTool panningTool;
  private Group hoveredGroup;
  private Selectable selectable;
  /**
   * Cached at activation and updated in zoomChanged; markers read it in paintFigure and getBounds.
   */
  private double zoom;
  
  public SelectGroupTool(Collection<AbstractModelElement> excludedElements, Selectable selectable)
  {
    this.selectable = selectable;
    this.excludedElements = excludedElements;
    this.panningTool = new PanningTool(this);
  }
  
  public Cursor getCursor()
  {
    return MireMexCursors.GE_ADD_TO_GROUP;
  }
  
  public void activate(ToolManager manager)
  {
    super.activate(manager);
    getViewer().showDimLayer(true);
    this.zoom = getViewer().getZoomManager().getZoom();
    addGroupFeedbacks(ObjModelUtils.getGraphicalElements(getViewer().getContainerElement()));
  }
  
  private void addGroupFeedbacks(Collection<? extends AbstractModelElement> elements)
  {
    for (AbstractModelElement element : elements) {
      if ((element instanceof Group)) {
        if (!this.excludedElements.contains(element))
        {
          AbstractFigure figure = getViewer().getFigureManager().getFigureByModelElement(element);
          // A group without a GroupFigure gets no marker, but its child groups are still visited
          // below.
          if ((figure != null) && ((figure instanceof GroupFigure)))
          {
            Group group = (Group)element;
            EditableGroup editableGroup = new EditableGroup(group);
            GroupMarkerFeedback feedback = new GroupMarkerFeedback(editableGroup);
            this.feedbackToGroup.put(feedback, group);
            getViewer().getFeedbackLayer().add(feedback);
            if (group.getLabel() != null)
            {
              // Overriding isVisible to return true keeps the label shown however the label
              // element itself reports visibility.
              EditableLabel editableLabel = new EditableLabel(group.getLabel(), editableGroup)
              {
                public boolean isVisible()
                {
                  return true;
                }
              };
              AbstractFeedback labelFeedback = new LabelFeedback(editableLabel);
              getViewer().getFeedbackLayer().add(labelFeedback);
              labelFeedback.setVisible(true);
              labelFeedback.setScale(this.zoom);
              this.labelFeedbacks.add(labelFeedback);
            }
          }
          addGroupFeedbacks(((Group)element).getGraphicalChildren());
        }
      }
    }
  }
  
  public boolean mouseDown(MouseEvent event)
  {
    // A right press only records the pan start, so a following drag pans the view; it then falls
    // through to the base handler.
    if (event.button == 3)
    {
      if (CONTEXT_MENU_TYPE) {
        this.panningTool.rememberPanStart(event);
      }
    }
    else if (event.button == 1)
    {
      // hoveredGroup is null when the click lands outside every marker, and it is passed on
      // unchanged.
      this.selectable.select(this.hoveredGroup);
      // The default tool is restored only if this tool is still the active one after the select
      // callback.
      if (isActivated()) {
        getToolManager().setDefaultTool();
      }
      return true;
    }
    return super.mouseDown(event);
  }
  
  public boolean mouseMove(MouseEvent event)
  {
    // Once panning begins the move is consumed, and the hover state is left as it was.
    if ((CONTEXT_MENU_TYPE) && 
      (this.panningTool.beginPanIfDragged(event))) {
      return true;
    }
    this.mouseAbsolutePoint.x = event.x;
    this.mouseAbsolutePoint.y = event.y;
    // The pointer is translated to absolute coordinates because marker bounds are computed from
    // zoom-scaled group positions.
    getViewer().translateToAbsolute(this.mouseAbsolutePoint);
    for (AbstractFeedback feedback : this.feedbackToGroup.keySet()) {
      if (feedback.getBounds().contains(this.mouseAbsolutePoint))
      {
        if (getViewer().getCursor() != MireMexCursors.GE_ADD_TO_GROUP) {
          getViewer().setCursor(MireMexCursors.GE_ADD_TO_GROUP);
        }
        this.hoveredGroup = this.feedbackToGroup.get(feedback);
        return super.mouseMove(event);
      }
    }
    getViewer().setCursor(MireMexCursors.GE_OVER);
    this.hoveredGroup = null;
    
    return super.mouseMove(event);
  }
  
  public boolean keyDown(KeyEvent event)
  {
    // '\033' is the Escape character, which cancels picking.
    if (event.character == '\033') {
      getToolManager().setDefaultTool();
    }
    return super.keyDown(event);
  }
  
  public boolean focusLost(FocusEvent event)
  {
    getToolManager().setDefaultTool();
    return true;
  }
  
  public void deactivate()
  {
    getViewer().showDimLayer(false);
    IFigure feedbackLayer = getViewer().getFeedbackLayer();
    for (AbstractFeedback feedback : this.feedbackToGroup.keySet()) {
      feedbackLayer.remove(feedback);
    }
    for (AbstractFeedback labelFeedback : this.labelFeedbacks) {
      feedbackLayer.remove(labelFeedback);
    }
    this.feedbackToGroup.clear();
    super.deactivate();
  }
  
  public boolean zoomChanged(double zoom)
  {
    this.zoom = zoom;
    for (AbstractFeedback feedback : this.feedbackToGroup.keySet()) {
      feedback.setScale(zoom);
    }
    return super.zoomChanged(zoom);
  }
  
  private class GroupMarkerFeedback
    extends AbstractFeedback
  {
    EditableGroup group;
    
    public GroupMarkerFeedback(EditableGroup group)
    {
      this.group = group;
      this.satellite = true;
    }
    
    protected void paintFigure(Graphics g)
    {
      // Only the origin is scaled; the marker shapes are drawn in fixed pixel sizes, so the marker
      // keeps the same on-screen size at any zoom.
      g.translate(Utilities.getScaled(this.group.getX(), SelectGroupTool.this.zoom), Utilities.getScaled(this.group.getY(), SelectGroupTool.this.zoom));
      g.rotate(this.group.getRotation());
      g.drawLine(0, 3, 0, 5);
      g.drawLine(3, 0, 5, 0);
      g.drawLine(0, -5, 0, -3);
      g.drawLine(-5, 0, -3, 0);
      g.drawOval(-7, -7, 14, 14);
    }
    
    public Rectangle getBounds()
    {
      // The hit box is a 32x32 square centred on the scaled origin, larger than the 14-pixel
      // circle, which gives some tolerance. For a scaled origin of (200, 100) the bounds become
      // x=184, y=84, width 32, height 32. They are recomputed on every call so they follow the
      // current zoom.
      int offset = 16;
      this.bounds.x = (Utilities.getScaled(this.group.getX(), SelectGroupTool.this.zoom) - offset);
      this.bounds.y = (Utilities.getScaled(this.group.getY(), SelectGroupTool.this.zoom) - offset);
      this.bounds.width = (2 * offset);
      this.bounds.height = (2 * offset);
      return super.getBounds();
    }
  }
}
