/*
 * Lets the user pick model elements from a given candidate collection by hovering and
 * left-clicking on the canvas, passing each pick to a consumer. On activation it hides the
 * existing feedback figures, builds hidden outline and label feedbacks for the candidates, and
 * registers a disabler that greys out every element that is neither a candidate nor below one.
 * Mouse moves find the candidate under the pointer, show its feedback and switch the cursor, and
 * clicks hand it to the handler. Selection ends on a click when multiselection is off, a click on
 * empty space, Escape or Delete, or lost focus. deactivate removes the feedbacks, shows the hidden
 * figures again and removes the disabler.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.IDisabler;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.LabelFeedback;
import com.miremex.graphicaleditor.feedbacks.NestedFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;

/**
 * Allows to select an element from some group of elements.
 *
 * All elements that are not candidates (and have no candidate among their parents) are disabled
 * while the tool is active.
 */
public class ElementSelectionTool<T extends AbstractModelElement> extends AbstractTool {

  /**
   * The caller's collection itself, not a copy; mouseDown can remove picked elements from it,
   * which changes the caller's collection and what the disabler reports.
   */
  private Collection<T> candidates;
  private @Nullable T hoveredElement;
  private final PrecisionPoint mouseLocation = new PrecisionPoint();
  private final Consumer<T> selectionHandler;
  private final PanningTool panningTool;
  /**
   * Filled lazily by getFeedback, keyed both by element and by that element's label object, so one
   * map holds outline and label feedbacks.
   */
  private final Map<AbstractModelElement, AbstractFeedback> feedbacks = new HashMap<>();
  /**
   * Feedback-layer children present at activation, which the tool hides; the candidate feedbacks
   * are created afterwards and so are not in this list.
   */
  private final List<IFigure> hiddenFigures = new ArrayList<>();
  /**
   * Current zoom, read by the label feedback offsets when a label is not shown.
   */
  private double zoom;
  private Cursor cursor;
  private final Map<AbstractModelElement, AbstractFigure> figureMap = new HashMap<>();

  /**
   * Disables all elements except candidates
   */
  private final IDisabler disabler;
  /**
   * When true, a click on a candidate keeps the tool active for further picks.
   */
  private boolean allowMultiselection = false;
  /**
   * When false, each picked element stops being a candidate and loses its feedbacks.
   */
  private boolean allowSameElementSelection = true;

  public ElementSelectionTool(Collection<T> candidateElements, Consumer<T> handler) {
    this.selectionHandler = handler;
    this.candidates = candidateElements;
    panningTool = new PanningTool(this);
    // Walks up from the element's parent, stopping before the first container or at the root. For
    // example, an element whose parent is a candidate is enabled, while a candidate found only
    // above a container does not count. The element is disabled only when no such ancestor is a
    // candidate and it is not a candidate itself.
    disabler = element -> {
      // enabled if candidate or if candidate found among parents
      boolean disableElement = true;
      if (element != null) {
        AbstractModelElement el = element.getParent();
        while (el != null && !(el instanceof AbstractContainerElement)) {
          if (candidateElements.contains(el)) {
            disableElement = false;
            break;
          }
          el = el.getParent();
        }
      }
      return disableElement && !candidateElements.contains(element);
    };
  }

  @Override
  public void activate(ToolManager tm) {
    super.activate(tm);
    // Zoom is read before the label feedbacks are created because their positions use it.
    zoom = getViewer().getZoomManager().getZoom();
    applyCursor(MireMexCursors.GE_NORMAL);
    // The existing children are captured before hideElementFeedback adds new feedbacks, so only
    // the figures that were already there are hidden now and shown again later.
    hiddenFigures.addAll(getViewer().getFeedbackLayer().getChildren());
    hiddenFigures.forEach(f -> f.setVisible(false));
    // create feedbacks for the candidates, hidden
    hideElementFeedback(candidates);
    getViewer().getFeedbackLayer().repaint();
    getViewer().getFigureManager().addDisabler(disabler);
    getViewer().repaint(true);
  }

  /**
   * Hides all existing feedbacks, creates missing ones and hides as well
   */
  private void hideElementFeedback(Collection<T> elements) {
    // Calling getFeedback creates any missing outline and label feedback, so every candidate has
    // hidden feedbacks ready after activation.
    elements.forEach(e -> {
      AbstractFeedback feedback = getFeedback(e);
      if (feedback != null) {
        feedback.setOperation(null, true);
        feedback.setVisible(false);
      }
      AbstractFeedback labelFeedback = getLabelFeedback(e);
      if (labelFeedback != null) {
        labelFeedback.setVisible(false);
      }
    });
  }

  private void setHoveredElement(@Nullable T element) {
    // Compares by identity, so hovering the same element again does not hide and reshow its
    // feedback.
    boolean changed = this.hoveredElement != element;
    if (this.hoveredElement != null && changed) {
      hideFeedback(this.hoveredElement);
    }
    if (element != null && changed) {
      showFeedback(element);
    }
    this.hoveredElement = element;
  }

  private void showFeedback(AbstractModelElement element) {
    AbstractFeedback feedback = getFeedback(element);
    if (feedback != null) {
      feedback.setOperation(null, false);
      feedback.setVisible(true);
      feedback.repaint();
    }
    AbstractFeedback labelFeedback = getLabelFeedback(element);
    if (labelFeedback != null) {
      labelFeedback.setVisible(true);
    }
  }

  private void hideFeedback(AbstractModelElement element) {
    AbstractFeedback feedback = getFeedback(element);
    if (feedback != null) {
      feedback.setOperation(null, true);
      feedback.setVisible(false);
      feedback.repaint();
    }
    AbstractFeedback labelFeedback = getLabelFeedback(element);
    if (labelFeedback != null) {
      labelFeedback.setVisible(false);
    }
  }

  /**
   * Returns a feedback only after getFeedback has created it for this element, since the map is
   * keyed by the label object.
   */
  AbstractFeedback getLabelFeedback(AbstractModelElement element) {
    if (element instanceof AbstractGraphicalElement) {
      final AbstractGraphicalElement graphicalElement = (AbstractGraphicalElement) element;
      if (graphicalElement.getLabel() != null) {
        return feedbacks.get(graphicalElement.getLabel());
      }
    }
    return null;
  }

  AbstractFeedback getFeedback(AbstractModelElement element) {
    AbstractFeedback feedback = feedbacks.get(element);

    if (feedback == null) {
      IEditable createEditable = EditableFactory.createEditable(element);
      // Nested containers get a NestedFeedback; every other element gets whatever FeedbackFactory
      // produces.
      if (ModelUtilities.isNestedContainer(element)) {
        feedback = new NestedFeedback(createEditable);
      } else {
        feedback = (AbstractFeedback) FeedbackFactory.createFeedback(createEditable);
      }
      feedback.getBounds();
      feedback.setScale(getViewer().getZoomManager().getZoom());
      feedbacks.put(element, feedback);

      if (element instanceof AbstractGraphicalElement) {
        final AbstractGraphicalElement graphicalElement = (AbstractGraphicalElement) element;
        if (graphicalElement.getLabel() != null) {
          LabelFeedback labelFeedback = createLabelFeedback(createEditable, graphicalElement);
          labelFeedback.setScale(getViewer().getZoomManager().getZoom());
          feedbacks.put(graphicalElement.getLabel(), labelFeedback);
          // The label feedback is added to the layer before the element's outline feedback.
          getViewer().getFeedbackLayer().add(labelFeedback);
        }
      }
      getViewer().getFeedbackLayer().add(feedback);
    }
    return feedback;
  }

  /**
   * Builds a label feedback that always reports itself visible. When the element's label is not
   * shown, it is placed at the element's position times zoom and 20 units higher; for example an
   * element at (50, 100) at zoom 2 puts it at (100, 180).
   */
  private LabelFeedback createLabelFeedback(IEditable createEditable, final AbstractGraphicalElement graphicalElement) {
    AbstractGraphicalEditable sred = (AbstractGraphicalEditable) createEditable;
    EditableLabel lefig = new EditableLabel(graphicalElement.getLabel(), sred) {
      @Override
      public boolean isVisible() {
        return true;
      }

      @Override
      public double getX() {
        double offset = graphicalElement.isShowLabel() ? super.getX() : sred.getX() * zoom;
        return offset;
      }

      @Override
      public double getY() {
        double offset = graphicalElement.isShowLabel() ? super.getY() : sred.getY() * zoom - 20;
        return offset;
      }

    };
    AbstractFeedback feedback = new LabelFeedback(lefig) {
      @Override
      protected Font getLabelFont() {
        return FigureConstants.LABEL_FONT;
      }

      @Override
      public void setScale(double scale) {
        // The scale is passed to the superclass only while the label is shown.
        if (graphicalElement.isShowLabel()) {
          super.setScale(scale);
        } else {
          scale = 1.;
        }
      }
    };

    return (LabelFeedback) feedback;
  }

  @Override
  public boolean mouseDown(MouseEvent e) {
    // With CONTEXT_MENU_TYPE set, a right-button press only records the pan start, and mouseMove
    // then pans if the pointer is dragged.
    if (e.button == 3) {
      if (AbstractTool.CONTEXT_MENU_TYPE) {
        panningTool.rememberPanStart(e);
      }
    } else if (e.button == 1) {
      T clicked = hoveredElement;
      // The handler is also called when no candidate is hovered, and then receives null.
      selectionHandler.accept(hoveredElement);
      if (hoveredElement != null && !allowSameElementSelection) {
        candidates.remove(hoveredElement);
        hideFeedback(hoveredElement);
        AbstractFeedback feedback = getFeedback(hoveredElement);
        if (feedback != null) {
          getViewer().getFeedbackLayer().remove(feedback);
          feedbacks.remove(hoveredElement);
        }
        AbstractFeedback labelFeedback = getLabelFeedback(hoveredElement);
        if (labelFeedback != null) {
          getViewer().getFeedbackLayer().remove(labelFeedback);
          feedbacks.remove(((AbstractGraphicalElement) hoveredElement).getLabel());
        }
        getViewer().getFeedbackLayer().repaint();
        // The figure is refreshed so it shows the element is no longer a candidate, since the
        // disabler reads the same collection.
        getViewer().getFigureManager().updateFigure(hoveredElement);
        hoveredElement = null;
        getViewer().repaint(true);
      }
      // Without multiselection any left click ends the tool; with it, only a click on empty space
      // ends it.
      if (!allowMultiselection) {
        completeSelection();
        return true;
      }
      if (clicked == null) {
        completeSelection();
        return true;
      }
    }
    
    return super.mouseDown(e);
  }

  /**
   * Guarded by isActivated because Escape, Delete, clicks and focus loss can all call it. It
   * restores the default tool and gives the viewer an editor for the currently selected elements.
   */
  private void completeSelection() {
    if (isActivated()) {
      this.getToolManager().setDefaultTool();
      getViewer().setCurrentEditor(
          EditorFactory.createEditor(getViewer().getSelectedElements(), getViewer().getContainerElement()));
    }
  }

  @Override
  public boolean mouseMove(MouseEvent e) {
    if (AbstractTool.CONTEXT_MENU_TYPE && panningTool.beginPanIfDragged(e)) {
      return true;
    }

    // get figure on canvas, find candidate to lock
    mouseLocation.x = e.x;
    mouseLocation.y = e.y;
    translateEventToModel(mouseLocation);
    // Searches twice: first with tolerance 2 for a direct hit on a candidate, and if that fails
    // with tolerance 15 while walking up the parents to the nearest container. For example,
    // pointing at a child whose parent is a candidate hovers the parent.
    int tolerance = 2;
    AbstractModelElement element = null;
    element = getViewer().getFigureManager().findElementAt(mouseLocation, tolerance, false, true);
    if (element == null || !candidates.contains(element)) {
      element = getViewer().getFigureManager().findElementAt(mouseLocation, 15, false, true);
      // look for a candidate among the parents
      AbstractModelElement parent = null;
      if (element != null) {
        parent = element.getParent();
      }
      while (parent != null && !(parent instanceof AbstractContainerElement)) {
        if (candidates.contains(parent)) {
          element = parent;
          break;
        }
        parent = parent.getParent();
      }
    }

    if (element != null && candidates.contains(element)) {
      setHoveredElement((T) element);
      applyCursor(MireMexCursors.GE_ADD_TO_GROUP);
    } else {
      setHoveredElement(null);
      applyCursor(MireMexCursors.GE_OVER);
    }

    return super.mouseMove(e);
  }

  /**
   * Compares by identity, so the cursor is pushed to the viewer only when it actually changes.
   */
  private void applyCursor(Cursor cursor) {
    if (this.cursor != cursor) {
      this.cursor = cursor;
      updateCursor();
    }
  }

  @Override
  public Cursor getCursor() {
    return cursor;
  }

  @Override
  public boolean keyDown(KeyEvent evt) {
    // Escape and Delete end the selection, and the key is still passed to the superclass.
    if (evt.character == SWT.ESC || evt.character == SWT.DEL) {
      completeSelection();
    }
    return super.keyDown(evt);
  }

  @Override
  public boolean focusLost(FocusEvent e) {
    completeSelection();
    return true;
  }

  @Override
  public void deactivate() {
    // delete all feedbacks
    IFigure figureLayer = getViewer().getFeedbackLayer();
    // The feedbacks were added by this tool, so they are removed and the map is cleared; a later
    // activation builds them again.
    for (AbstractFeedback feedback : feedbacks.values()) {
      figureLayer.remove(feedback);
    }
    for (IFigure figure : figureMap.values()) {
      figureLayer.remove(figure);
    }
    // show all figures again
    hiddenFigures.forEach(f -> f.setVisible(true));

    getViewer().getFigureManager().removeDisabler(disabler);
    getViewer().repaint(true);
    feedbacks.clear();
    getViewer().showDimLayer(false);
    super.deactivate();
  }

  @Override
  public boolean zoomChanged(double value) {
    zoom = value;
    // Rescales every outline and label feedback the tool has created so far.
    for (AbstractFeedback feedback : feedbacks.values()) {
      feedback.setScale(zoom);
    }
    return super.zoomChanged(value);
  }

  /**
   * Returns this so the setting can be chained after the constructor.
   */
  public ElementSelectionTool<T> setAllowMultiselection(boolean allowMultiselection) {
    this.allowMultiselection = allowMultiselection;
    return this;
  }

  public ElementSelectionTool<T> setAllowSameElementSelection(boolean allowSameElementSelection) {
    this.allowSameElementSelection = allowSameElementSelection;
    return this;
  }

}
