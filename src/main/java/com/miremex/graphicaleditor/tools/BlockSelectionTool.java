/*
 * Implements rubber-band selection. A parent tool records the press point with initSelecting, and
 * trySelecting hands control to this tool once the left button has been dragged more than 10
 * pixels along either axis. While this tool is active, a translucent dashed rectangle on the
 * feedback layer follows the pointer. On release, the figures lying wholly inside the rectangle
 * become the selection: containers whose children were all caught are added, and elements whose
 * parent container is in the result are dropped. Shift adds to and Ctrl toggles an existing
 * selection, and release or focus loss returns control to the parent tool. startPoint is shared
 * across these calls, so initSelecting must run before trySelecting.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;

/**
 *         Tool for selecting elements using a moving rectangle.
 */
public class BlockSelectionTool extends AbstractTool {


  /**
   * Feedback for selection rectangle.
   *
   */
  private class SelectionFeedback extends Figure {

    /**
     * Two pixels on, four off, drawn in white over the solid blue outline so the border alternates
     * blue and white.
     */
    private int[] dashPattern = new int[]{2, 4};

    /**
     * Accepts the two corners in any order and normalises them to a top-left origin, with the +1
     * making the size include both end pixels; e.g. a=(10,20), b=(4,25) gives x=4, y=20, width 7,
     * height 6. The bounds are written in place without a repaint, so every caller repaints
     * afterwards.
     */
    public void updateBounds(org.eclipse.draw2d.geometry.Point a, org.eclipse.draw2d.geometry.Point b) {
      bounds.x = Math.min(a.x, b.x);
      bounds.y = Math.min(a.y, b.y);
      bounds.width = Math.abs(a.x - b.x) + 1;
      bounds.height = Math.abs(a.y - b.y) + 1;
    }

    @Override
    public void paintFigure(Graphics graphics) {
      graphics.setBackgroundColor(fillColor);
      graphics.setAlpha(fillAlpha);
      graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
      // Alpha is restored before the outlines so they are drawn opaque rather than as faintly as
      // the fill.
      graphics.setAlpha(255);

      graphics.setForegroundColor(ColorConstants.blue);
      graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

      graphics.setLineStyle(6);
      graphics.setLineDash(dashPattern);
      graphics.setForegroundColor(ColorConstants.white);
      graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

  }

  /**
   * One static fill colour shared by every feedback figure this class paints.
   */
  private static final Color fillColor = new Color(null, 0, 96, 255);
  private static final int fillAlpha = 25;

  /**
   * A new figure is created on each activate and taken off the feedback layer on deactivate.
   */
  private SelectionFeedback feedbackFigure = null;

  public BlockSelectionTool(ITool parentTool) {
    this.parentTool = parentTool;
  }

  @Override
  public ITool getParent() {
    return parentTool;
  }

  @Override
  public Cursor getCursor() {
    return MireMexCursors.GE_CROSS;
  }

  private ITool parentTool;

  /**
   * Reused on each mouse move to hold the union of the old and new feedback bounds.
   */
  private Rectangle repaintBounds = new Rectangle();

  /**
   * Set from raw event coordinates by initSelecting and compared that way in trySelecting, then
   * translated in place to absolute coordinates by activate.
   */
  private Point startPoint = new Point();
  private Point currentPoint = new Point();

  /**
   * The drag must exceed this strictly: a move of exactly 10 pixels does not start the selection.
   */
  private static final int dragThreshold = 10;

  /**
   * Only a left-button press records a start point; other buttons leave the previous one in place.
   */
  public void initSelecting(MouseEvent me) {
    if (me.button == 1) {
      startPoint.setLocation(me.x, me.y);
    }
  }

  /**
   * The left button must still be held during the move. E.g. start (100,100) and pointer
   * (105,112): dy is 12 > 10, so the parent's tool manager is asked to make this tool active and
   * true is returned.
   */
  public boolean trySelecting(MouseEvent me) {
    boolean doSelection = (me.stateMask & SWT.BUTTON1) > 0 &&
      ((Math.abs(me.x - startPoint.x) > dragThreshold) || (Math.abs(me.y - startPoint.y) > dragThreshold));
    if (doSelection) {
      parentTool.getToolManager().setActiveTool(this);
    }
    return doSelection;
  }

  @Override
  public void activate(ToolManager toolManager) {
    super.activate(toolManager);
    feedbackFigure = new SelectionFeedback();
    getViewer().getFeedbackLayer().add(feedbackFigure);
    // startPoint is moved into the same absolute space that mouseMove uses for currentPoint, so
    // the rectangle spans matching points; it starts as a 1x1 box.
    translateEventToAbsolute(startPoint);
    feedbackFigure.updateBounds(startPoint, startPoint);
    getViewer().getFeedbackLayer().repaint(feedbackFigure.getBounds());
  }

  @Override
  public void deactivate() {
    // The layer is repainted over the removed figure's last bounds so the rectangle is erased.
    getViewer().getFeedbackLayer().remove(feedbackFigure);
    getViewer().getFeedbackLayer().repaint(feedbackFigure.getBounds());
    super.deactivate();
  }

  @Override
  public boolean isCatchAll() {
    return false;
  }

  @Override
  public boolean mouseMove(MouseEvent me) {
    currentPoint.setLocation(me.x, me.y);
    translateEventToAbsolute(currentPoint);
    // The area repainted is the union of the old and new bounds, so shrinking also clears the
    // uncovered area; e.g. old (0,0,50,50), new (0,0,20,20) repaints the full 50x50.
    repaintBounds.setBounds(feedbackFigure.getBounds());
    feedbackFigure.updateBounds(startPoint, currentPoint);
    repaintBounds.union(feedbackFigure.getBounds());
    getViewer().getFeedbackLayer().repaint(repaintBounds);
    return true;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean mouseUp(MouseEvent me) {
    // A copy is passed because findElementsInRectangle rescales its argument in place and would
    // otherwise corrupt the feedback bounds.
    List<AbstractModelElement> elements = findElementsInRectangle(feedbackFigure.getBounds().getCopy());
    // Modifiers matter only when something is already selected; otherwise the rectangle's result
    // simply replaces the selection.
    if (getViewer().getSelectedElements().size() > 0) {
      // Shift forms the union: every previously selected element not already caught is appended.
      if (isModifier(me, SHIFT)) {
        addFullyCoveredContainers(elements, getToolManager().getViewer().getContainerElement());
        removeNestedElements(elements);
        for (AbstractModelElement element : getViewer().getSelectedElements()) {
          if (!elements.contains(element)) {
            elements.add(element);
          }
        }
        getViewer().setSelectionToElements(elements, true);
        getToolManager().setActiveTool(parentTool);
        return true;
      } else if (isModifier(me, CTRL)) {
        addFullyCoveredContainers(elements, getToolManager().getViewer().getContainerElement());
        removeNestedElements(elements);
        for (AbstractModelElement element : getViewer().getSelectedElements()) {
          if (elements.contains(element)) {
            elements.remove(element);
          } else {
            elements.add(element);
          }
        }
        getViewer().setSelectionToElements(elements, true);
        getToolManager().setActiveTool(parentTool);
        return true;
      }
    }

    // Containers are added before nested elements are removed, so the children of a newly added
    // container are dropped in favour of the container itself.
    addFullyCoveredContainers(elements, getToolManager().getViewer().getContainerElement());
    removeNestedElements(elements);
    getViewer().setSelectionToElements(elements, true);

    getToolManager().setActiveTool(parentTool);
    return true;
  }


  /**
   * Only the direct parent is checked: an element whose grandparent is in the list but whose
   * parent is not stays in. Removals are collected first so the list isn't modified while it is
   * being iterated.
   */
  private void removeNestedElements(List<AbstractModelElement> elements) {
    List<AbstractModelElement> toRemove = new ArrayList<>();
    for (AbstractModelElement element : elements) {
      AbstractModelElement parent = element.getParent();
      if (ModelUtilities.isContainer(parent) && (elements.contains(parent))) {
        toRemove.add(element);
      }
    }
    for (AbstractModelElement element : toRemove) {
      elements.remove(element);
    }
  }

  @Override
  public boolean focusLost(FocusEvent fe) {
    getToolManager().setActiveTool(parentTool);
    return true;
  }

  /**
   * @param list       List of elements candidate for selection
   * @param container  Start container: selection is only performed within this container
   */
  private void addFullyCoveredContainers(List<AbstractModelElement> list, IGraphicalContainer container) {
    Collection<? extends AbstractModelElement> children = container.getGraphicalChildren();
    for (AbstractModelElement child : children) {
      if (ModelUtilities.isNestedContainer(child)) {
        addFullyCoveredContainers(list, (IGraphicalContainer) child);
      }
    }
    // a level is never added; other containers only when they have children and all of them are in the list
    boolean allChildrenCovered = false;
    if (!(container instanceof Level)) {
      for (AbstractModelElement child : children) {
        allChildrenCovered = true;
        if (!list.contains(child)) {
          allChildrenCovered = false;
          break;
        }
      }
    }
    if (allChildrenCovered && !ModelUtilities.isSingleElementNetwork(container) &&
      ModelUtilities.isNestedContainer((AbstractModelElement) container) && !list.contains(container)) {
      list.add((AbstractModelElement) container);
    }
  }

  private List<AbstractModelElement> findElementsInRectangle(Rectangle rectangle) {

    // The rectangle arrives in zoomed view coordinates and is scaled by 1/zoom into model
    // coordinates. At zoom 2, a width of 60 becomes about 30, plus the 1-pixel margin gives 31.
    double inv_zoom = 1 / getViewer().getZoomManager().getZoom();
    rectangle.x = Utilities.getScaled(rectangle.x, inv_zoom);
    rectangle.y = Utilities.getScaled(rectangle.y, inv_zoom);
    rectangle.width = Utilities.getScaled(rectangle.width, inv_zoom) + 1;
    rectangle.height = Utilities.getScaled(rectangle.height, inv_zoom) + 1;

    List<AbstractModelElement> elements = new ArrayList<>();

    for (Map.Entry<AbstractModelElement, AbstractFigure> entry : getViewer().getFigureManager().getFigureMap().entrySet()) {
      // Only visible figures whose selection bounds lie entirely inside the rectangle count; a
      // figure that merely overlaps it is skipped. The map holds figures from every container, so
      // isSelectionExcluded filters the result.
      if (entry.getValue().isVisible() && rectangle.contains(entry.getValue().getSelectionBounds())) {
        AbstractModelElement element = entry.getKey();
        if (isSelectionExcluded(element)) {
          continue;
        }
        elements.add(element);
      }
    }

    return elements;
  }

  /**
   * Labels, slopes, disabled elements, and anything whose parent container differs from the
   * container the viewer is showing are never rubber-band selected.
   */
  private boolean isSelectionExcluded(AbstractModelElement element) {
    AbstractContainerElement viewerContainer = getViewer().getContainerElement();
    FigureManager figureManager = getViewer().getFigureManager();
    return element instanceof Label || element instanceof Slope || viewerContainer != ObjModelUtils.getParentContainer(element)
      || figureManager.isElementDisabled(element);
  }
}
