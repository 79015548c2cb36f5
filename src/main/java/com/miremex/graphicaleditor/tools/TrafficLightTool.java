/*
 * Lets the user view and change the signal states of a traffic light's lines for one column of its
 * state table. On activation it reads the table and maps each line's entry in column columnIndex
 * to a feedback colour. It collects those lines and installs a disabler covering every element
 * outside that list. It then creates feedback and figures for the lines and subscribes to the
 * traffic light, so any property change re-reads the states and repaints them. A left click on a
 * line advances its colour and reports the new state through the supplied consumer. A left click
 * on empty space finishes and exits the tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.feedbacks.markup.road.AbstractStateFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.swt.events.MouseEvent;

public class TrafficLightTool extends AbstractElementSelectionTool<AbstractModelElement> {

  private final TrafficLight trafficLight;
  private final int columnIndex;
  private List<AbstractModelElement> elements;
  /**
   * Re-reads the table before repainting, because applyStates only pushes what is already in
   * elementToState.
   */
  private final PropertyChangeListener stateListener = e -> {
    updateStates();
    applyStates();
  };
  /**
   * Receives each clicked line with its new state; the tool never writes the state into the
   * traffic light itself.
   */
  private final BiConsumer<ITrafficLightLine, TrafficLightState> lineStateConsumer;

  public TrafficLightTool(TrafficLight tlLocal, int columnIndex, BiConsumer<ITrafficLightLine, TrafficLightState> changeState) {
    elements = Collections.emptyList();
    this.trafficLight = tlLocal;
    this.columnIndex = columnIndex;
    this.lineStateConsumer = changeState;
    // Replaces the immutable empty list with a mutable one, which activate needs for addAll.
    this.elements = new ArrayList<>();
  }

  @Override
  public void deactivate() {
    trafficLight.removePropertyChangeListener(stateListener);
    super.deactivate();
  }

  @Override
  public void activate(ToolManager toolManager) {
    if (elements != null) {
      // The lambda reads the field each time it runs, so lines added to elements further down in
      // activate are covered as well.
      disabler = (el) -> !elements.contains(el);
    }
    super.activate(toolManager);
    TrafficLightType type = trafficLight.getType();
    switch (type) {
      default:
        // Fills elementToState first, because its keys become the list of lines handled below.
        updateStates();
        elements.addAll(elementToState.keySet());
        for (AbstractModelElement el : elements) {
          createFeedback(el);
          AbstractFigure fig = getViewer().getFigureManager().getFigureByModelElement(el);
          // A line without a figure still gets feedback but has no entry in figures.
          if (fig != null) {
            figures.put(el, fig);
          }
        }
        applyStates();
        // The listener is added last, so change events are only handled once feedback exists for
        // every line.
        trafficLight.addPropertyChangeListener(stateListener);
    }
  }

  private void applyStates() {
    for (AbstractModelElement el : this.elementToState.keySet()) {
      changeFeedbackState(el, elementToState.get(el));
    }
  }

  private void updateStates() {
    List<List<TrafficLightState>> states = trafficLight.getStates();
    // When the number of rows differs from the number of lines (for example 3 lines but 2 rows),
    // the map keeps its previous contents.
    if (states.size() != trafficLight.getLines().size()) {
      return;
    }
    for (int i = 0; i < trafficLight.getLines().size(); i++) {
      AbstractModelElement line = (AbstractModelElement) trafficLight.getLines().get(i);
      List<TrafficLightState> carTLState = states.get(i);
      // columnIndex must be within every row, otherwise get throws IndexOutOfBoundsException.
      TrafficLightState state = carTLState.get(this.columnIndex);
      AbstractStateFeedback.State lineState = null;
      switch (state) {
        case GREEN:
          lineState = AbstractStateFeedback.State.green;
          break;
        case YELLOW:
          lineState = AbstractStateFeedback.State.yellow;
          break;
        case RED:
          lineState = AbstractStateFeedback.State.red;
          break;
        // Any other state is stored as null, and mouseDown then ignores clicks on that line.
        default:
          break;
      }
      elementToState.put(line, lineState);
    }
  }

  @Override
  public boolean mouseMove(MouseEvent e) {
    // With this flag set, a drag after a right press starts panning and consumes the move.
    if (CONTEXT_MENU_TYPE) {
      boolean b = panningTool.beginPanIfDragged(e);
      if (b) {
        return true;
      }
    }

    translateEvent(e);
    performMouseMove(point);
    return super.mouseMove(e);
  }

  @Override
  public boolean mouseDown(MouseEvent e) {
    // The right button only records the pan start that mouseMove uses.
    if (e.button == 3) {
      if (CONTEXT_MENU_TYPE) {
        panningTool.rememberPanStart(e);
      }
    } else if (e.button == 1) {
      translateEvent(e);
      AbstractModelElement line = findElement(point);
      if (line == null) {
        finish();
        exit();
        return false;
      }
      AbstractStateFeedback.State state = elementToState.get(line);
      // Yellow lines and lines without a mapped state cannot be toggled.
      if (state == null || state == AbstractStateFeedback.State.yellow) {
        return false;
      }
      state = state.clicked();
      elementToState.put(line, state);
      // Any clicked state other than green is reported as RED.
      TrafficLightState tlState = state == AbstractStateFeedback.State.green ? TrafficLightState.GREEN : TrafficLightState.RED;
      this.lineStateConsumer.accept((ITrafficLightLine) line, tlState);
      setCurrentElement(line, true);
    }

    return false;
  }

  public int getColumnIndex() {
    return columnIndex;
  }

  /**
   * Marks the element as current with false, whereas a click passes true.
   */
  public void higlight(AbstractModelElement el) {
    setCurrentElement(el, false);
  }


}
