/*
 * Base editor that manages satellites: model elements tied to the edited element, each paired with
 * an editable. On activation it builds a feedback figure per satellite on the viewer's feedback
 * layer. A MixedPropertyChangeCommand listens to every editable's model, and a listener on each
 * satellite copies the satellite's own changes into its editable. A zoom listener rescales the
 * feedbacks. Deactivation undoes all of this and clears both satellite maps.
 * createSatelletesCommand hands the recorded command over and starts a new one on the same
 * editables.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.MixedPropertyChangeCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.draw2d.geometry.Rectangle;

public abstract class AbstractEditor implements IEditor
{
    private FigureCanvasViewer viewer;
    private AbstractContainerElement container;
    protected Map<AbstractModelElement, IEditable> satellitesToEditables; // Maps satellites to their editables.
    /**
     * Filled only for satellites whose FeedbackFactory result was non-null, so it can hold fewer
     * keys than satellitesToEditables; zoom, area and operation updates walk this map, not the
     * editables map.
     */
    protected Map<AbstractModelElement, IFeedback> satellitesToFeedbacks = new HashMap<AbstractModelElement, IFeedback>();
    /**
     * Records edits made to the editables' models; built anew by addSatelliteFeedbacks and
     * activateSimple, and swapped for a new one by createSatelletesCommand.
     */
    protected MixedPropertyChangeCommand satellitesCommand;
    private boolean activated;
    private java.beans.PropertyChangeListener modelListener = new java.beans.PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // if the property is depricated, don't process
            boolean depricated = PropertyChangeCommand.isDepricatedProperty(evt.getPropertyName());
            // Only satellites in satellitesToEditables are handled, and properties that
            // PropertyChangeCommand.isDepricatedProperty reports are skipped.
            if (!depricated && satellitesToEditables.containsKey(evt.getSource()))
            {
                // Обновить свойство редактора
                if (!depricated)
                {
                    IEditable editable = satellitesToEditables.get(evt.getSource());
                    try
                    {
                        // A ClassCastException from setPropertyValue is only reported on stderr;
                        // the removal below still runs.
                        editable.getModel().setPropertyValue(evt.getPropertyName(), evt.getNewValue());
                    }
                    catch (ClassCastException e)
                    {
                        System.err.println("AbstractEditor$modelListener.propertyChange() Cannot set property " + evt.getPropertyName()
                                + " with value of type " + evt.getNewValue().getClass().getName());
                    }
                    // The copy into the editable is caught by satellitesCommand like a user edit,
                    // so the property is removed again; a change that came from the satellite
                    // itself stays out of the recorded command.
                    satellitesCommand.removeProperty(editable.getModel(), evt.getPropertyName());
                }
            }
        }
    };

    private ZoomListener zoomListener = new ZoomListener()
    {
        public void zoomChanged(double zoom)
        {
            // Every feedback is cast to AbstractFeedback here, so FeedbackFactory results held in
            // the map need to be of that type.
            for (AbstractModelElement satellite : satellitesToFeedbacks.keySet())
            {
                ((AbstractFeedback) satellitesToFeedbacks.get(satellite)).setScale(zoom);
            }
        }
    };
    /**
     * Overwritten by each getSatellitesArea call.
     */
    private Rectangle satellitesArea = null;
    public abstract EditCommand createCommand();

    protected void setSatellites(Map<AbstractModelElement, IEditable> satellites)
    {
        this.satellitesToEditables = satellites;
    }

    protected Map<AbstractModelElement, IEditable> getSatellites()
    {
        return this.satellitesToEditables;
    }

    /**
     * Union of all satellite feedback bounds, or null with no feedbacks; e.g. (0,0,10,10) and
     * (20,5,10,10) give (0,0,30,15).
     */
    protected Rectangle getSatellitesArea()
    {
        satellitesArea = null;
        for (AbstractModelElement satellite : this.satellitesToFeedbacks.keySet())
        {
            if (satellitesArea != null)
            {
                satellitesArea.union(this.satellitesToFeedbacks.get(satellite).getBounds());
            }
            else
            {
                // The first bounds are copied because union changes the rectangle it is called on,
                // which would otherwise be a feedback's own bounds.
                satellitesArea = (Rectangle) this.satellitesToFeedbacks.get(satellite).getBounds().getCopy();
            }
        }
        return satellitesArea;
    }

    public boolean isActivated()
    {
        return activated;
    }

    public void activate()
    {
        addSatelliteFeedbacks();
        activated = true;
    }

    protected void addSatelliteFeedbacks()
    {
        // With no satellites nothing is built: satellitesCommand keeps its old value and no zoom
        // listener is added.
        if (satellitesToEditables == null || satellitesToEditables.size() <= 0)
        {
            return;
        }

        satellitesCommand = new MixedPropertyChangeCommand(getContainerElement());
        for (AbstractModelElement satellite : satellitesToEditables.keySet())
        {
            IEditable editable = satellitesToEditables.get(satellite);
            // Listening starts before the satellite listener is added, so modelListener always
            // finds a command to remove its copies from.
            satellitesCommand.startListen(editable.getModel());

            // create feedback
            IFeedback feedback = FeedbackFactory.createFeedback(satellitesToEditables.get(satellite));
            if (feedback != null)
            {
                feedback.setOperation(null, true);
                getViewer().getFeedbackLayer().add(feedback);
                satellitesToFeedbacks.put(satellite, feedback);
            }

            // add model listener
            satellite.addPropertyChangeListener(modelListener);
        }
        // add zoom listener
        getViewer().getZoomManager().addZoomListener(zoomListener);
        // Applies the present zoom at once instead of waiting for the next zoom change.
        zoomListener.zoomChanged(getViewer().getZoomManager().getZoom());
        // Starts every feedback with no operation and not marked wrong.
        updateFeedbackOperation(null, false);

        getViewer().getFeedbackLayer().repaint();
    }

    public void deactivate()
    {
        removeSatelliteFeedbacks();
        activated = false;
    }

    protected void removeSatelliteFeedbacks()
    {
        // Undoes addSatelliteFeedbacks for each satellite, then clears both maps; with no
        // satellites only the RelationManager call below runs.
        if (satellitesToEditables != null && satellitesToEditables.size() > 0)
        {
            for (AbstractModelElement satellite : satellitesToEditables.keySet())
            {
                satellitesCommand.stopListen(satellitesToEditables.get(satellite).getModel());

                // remove feedback
                IFeedback feedback = satellitesToFeedbacks.get(satellite);
                // remove figures
                if (feedback != null)
                {
                    getViewer().getFeedbackLayer().remove(feedback);
                }
                // remove model listener
                satellite.removePropertyChangeListener(modelListener);
            }

            // remove zoom listener
            getViewer().getZoomManager().removeZoomListener(zoomListener);

            // clear maps
            satellitesToEditables.clear();
            satellitesToFeedbacks.clear();

            // repaint figures
            getViewer().getFeedbackLayer().repaint();
        }

        // Runs whether or not there were satellites.
        RelationManager.removeRelations();
    }

    public void reactivate()
    {
        // An inactive editor is left as it is.
        if (isActivated())
        {
            deactivate();
            activate();
        }
    }

    public FigureCanvasViewer getViewer()
    {
        return viewer;
    }

    public void setContainer(AbstractContainerElement container)
    {
        this.container = container;
    }

    /**
     * The container given by setContainer, else the viewer's.
     */
    protected AbstractContainerElement getContainerElement()
    {
        return container != null ? container : viewer.getContainerElement();
    }

    /**
     * Records the changes of the satellites' editables and keeps them in step with the satellites,
     * without feedbacks.
     */
    public void activateSimple()
    {
        // Unlike activate, no feedbacks or zoom listener are set up, and activated is set even
        // with no satellites.
        if (satellitesToEditables != null && satellitesToEditables.size() > 0)
        {
            satellitesCommand = new MixedPropertyChangeCommand(getContainerElement());
            for (AbstractModelElement satellite : satellitesToEditables.keySet())
            {
                satellitesCommand.startListen(satellitesToEditables.get(satellite).getModel());
                satellite.addPropertyChangeListener(modelListener);
            }
        }
        activated = true;
    }

    public void setViewer(FigureCanvasViewer viewer)
    {
        this.viewer = viewer;
    }

    /**
     * Обновить операцию для фигур-обратной связи всех сателлитов
     */
    public void updateFeedbackOperation(Class<? extends IOperation> operationClass, boolean operationIsWrong)
    {
        // Gives operationClass and the wrong flag to every feedback; with none it returns at once.
        if (this.satellitesToFeedbacks == null || this.satellitesToFeedbacks.size() <= 0)
        {
            return;
        }
        for (AbstractModelElement satellite : this.satellitesToFeedbacks.keySet())
        {
            IFeedback feedback = this.satellitesToFeedbacks.get(satellite);

            feedback.setOperation(operationClass, true);
            feedback.setOperationIsWrong(operationIsWrong);
        }
    }

    /**
     * Returns the recorded satellite changes retargeted at the satellites, or null with no
     * satellites or nothing recorded. It needs satellitesCommand to exist, so activate or
     * activateSimple must run first. Apart from the no-satellite case, satellitesCommand is
     * replaced by a fresh command.
     */
    protected MixedPropertyChangeCommand createSatelletesCommand(IEditable mainEditable)
    {
        if (satellitesToEditables.size() == 0)
        {
            return null;
        }

        AbstractContainerElement container = getContainerElement();
        MixedPropertyChangeCommand command = new MixedPropertyChangeCommand(container);
        MixedPropertyChangeCommand originalCommand = this.satellitesCommand;

        Entry<AbstractModelElement, IEditable> entrySet;
        for (Iterator<Entry<AbstractModelElement, IEditable>> mapIt = satellitesToEditables.entrySet().iterator(); mapIt.hasNext();)
        {
            entrySet = mapIt.next();
            // Нормализовать сателлиты для перемещаемого элемента
            if (entrySet.getValue() instanceof INormalizable)
            {
                ((INormalizable) entrySet.getValue()).normalize(mainEditable);
            }
            AbstractModelElement element = (entrySet.getValue()).getModel();
            // Listening moves to the new command only if the old one was listening, which leaves a
            // non-listening state unchanged.
            if (originalCommand.isListening())
            {
                originalCommand.stopListen(element);
                command.startListen(element);
            }
            // Maps the editable's model to its satellite, so applying the returned command changes
            // the satellites.
            originalCommand.replaceElement(element, entrySet.getKey());
        }
        satellitesCommand = command;

        return originalCommand.isEmpty() ? null : originalCommand;
    }
}
