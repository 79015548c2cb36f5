/*
 * Editor for action-chart blocks with resize and label handles and a move that offers drop
 * targets. On the first update of a move, a block with no previous block, that is not an
 * ActionChart itself, collects PlaceTarget, LoopTarget and DecisionTarget figures for the slots in
 * the container's chains. These go hidden onto the feedback layer. Each later update shows them
 * and marks the first target whose place location lies inside the moved block's bounds.
 * createCommand adds that target's commands and an ordering command. Commit, rollback,
 * createCommand and deactivate remove the figures.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.action.EditableActionElement;
import com.miremex.graphicaleditor.feedbacks.places.DecisionTarget;
import com.miremex.graphicaleditor.feedbacks.places.LoopTarget;
import com.miremex.graphicaleditor.feedbacks.places.PlaceTarget;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.resize.AltResizeHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.resize.AltResizeOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class ActionEditor extends GenericEditor
{
    private EditableActionElement actionElement;
    private List<PlaceTarget> placeTargets = new ArrayList<PlaceTarget>();
    private PrecisionRectangle elementBounds = new PrecisionRectangle();
    /**
     * Target under the moving block at the last update; null when none, after rollback, or after
     * createCommand.
     */
    private PlaceTarget overTarget = null;
    /**
     * Set by createTargets and cleared by removeTargets, so targets are built once per move; it
     * stays false for a block that gets no targets, and createTargets is then retried, returning
     * at once, on each update.
     */
    boolean targetsCreated = false;

    public ActionEditor(AbstractModelElement model, IEditable editable)
    {
        super(model, editable);
        this.actionElement = (EditableActionElement) editable;
    }

    @Override
    protected void createHandles()
    {
        handles.clear();
        if (supportsOperation(ResizeOperation.class))
        {
            // The first ResizeHandle is offered only to a block that heads its chain, one with no
            // previous block.
            if (actionElement.getModel().getPrevious() == null)
            {
                handles.add(new ResizeHandle(editable, 12));
            }
            handles.add(new AltResizeHandle(editable, 1));
            handles.add(new ResizeHandle(editable, 4));
            handles.add(new AltResizeHandle(editable, 3));
        }
        if (supportsOperation(LabelMoveOperation.class))
        {
            handles.add(new LabelHandle(editable));
        }
    }

    @Override
    public <T extends IOperation> T createOperation(Class<T> operationClass)
    {
        if (operationClass == AltResizeOperation.class)
        {
            return (T) new AltResizeOperation(editable);
        }
        // MoveOperation and its subclasses, except CloneOperation, get a MoveOperation that
        // refreshes the targets on each update and removes them at the end.
        if (MoveOperation.class.isAssignableFrom(operationClass) && !CloneOperation.class.equals(operationClass))
        {
            return (T) new MoveOperation(editable)
            {
                @Override
                public void update()
                {
                    super.update();
                    ActionEditor.this.updateTargets();
                }

                @Override
                public void commit()
                {
                    super.commit();
                    // overTarget is left as it was, unlike rollback, so a following createCommand
                    // can still use the chosen target.
                    ActionEditor.this.removeTargets();
                }

                @Override
                public void rollback()
                {
                    super.rollback();
                    // Clearing the choice keeps a cancelled drag from adding target commands
                    // later.
                    ActionEditor.this.overTarget = null;
                    ActionEditor.this.removeTargets();
                }

            };

        }
        return super.createOperation(operationClass);
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> operationClass)
    {
        // Only Move, Clone, Resize and LabelMove are checked; any other class, AltResizeOperation
        // included, gives false.
        if (operationClass == MoveOperation.class)
        {
            return editable instanceof IPositionable;
        }
        if (operationClass == CloneOperation.class)
        {
            if (editable instanceof IPositionable && !(editable instanceof INotClonable))
            {
                return true;
            }
            return false;
        }
        if (operationClass == ResizeOperation.class)
        {
            return editable instanceof IResizable;
        }
        if (operationClass == LabelMoveOperation.class)
        {
            // Assumes the model is an AbstractGraphicalElement.
            return (((AbstractGraphicalElement) editable.getModel()).getLabel()) != null;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void deactivate()
    {
        super.deactivate();
        removeTargets();
    }

    /**
     * Walks a chain recursively, adding a slot before each block that has a previous block. For
     * loops it adds a body slot and walks the body chain. For decisions it adds two branch slots
     * and walks both branches. It then follows next; e.g. chain A→B→C gives PlaceTargets before B
     * and C only, since A has no previous block.
     */
    private void addTargets(ActiveObjectClass container, AbstractActionElement action)
    {
        if (action.getPrevious() != null)
        {
            placeTargets.add(new PlaceTarget(container, action));
        }
        if (action instanceof AbstractLoop)
        {
            placeTargets.add(new LoopTarget(container, (AbstractLoop) action));
            AbstractActionElement bodyAction = ((AbstractLoop) action).getBodyAction();
            if (bodyAction != null)
            {
                addTargets(container, bodyAction);
            }
        }
        if (action instanceof Decision)
        {
            placeTargets.add(new DecisionTarget(container, (Decision) action, false));
            placeTargets.add(new DecisionTarget(container, (Decision) action, true));
            AbstractActionElement trueAction = ((Decision) action).getTrueAction();
            if (trueAction != null)
            {
                addTargets(container, trueAction);
            }
            AbstractActionElement falseAction = ((Decision) action).getFalseAction();
            if (falseAction != null)
            {
                addTargets(container, falseAction);
            }
        }
        if (action.getNext() != null)
        {
            addTargets(container, action.getNext());
        }
    }

    /**
     * The slot after the end of the chain that runs on from last (below a chart's head while it has
     * no blocks), as DecisionTarget and LoopTarget offer at the end of a branch or body. None after
     * a Return or Break.
     */
    private void addEndTarget(ActiveObjectClass container, AbstractActionElement last)
    {
        // Follows next links down to the last block of the chain.
        if (last.getNext() != null)
        {
            addEndTarget(container, last.getNext());
        }
        else if (ActionChartUtilities.canHaveNext(last))
        {
            placeTargets.add(new PlaceTarget(container)
            {
                {
                    // Placed 10 below the last block's bottom at its x; e.g. a block at (100, 40)
                    // of height 30 gives (100, 80).
                    location.setPreciseLocation(last.getX(), last.getY() + ActionChartHelper.getElementHeight(last) + 10);
                }

                @Override
                public AbstractActionElement getElementBefore()
                {
                    return last;
                }

                @Override
                public AbstractActionElement getElementAfter()
                {
                    return null;
                }
            });
        }
    }

    private void createTargets()
    {
        AbstractActionElement movingAction = (AbstractActionElement) this.model;

        // A block already inside a chain, or a whole chart, gets no targets.
        if (movingAction.getPrevious() != null || movingAction instanceof ActionChart)
        {
            return;
        }
        ActiveObjectClass root = (ActiveObjectClass)getViewer().getContainerElement();
        for (AbstractActionElement action : (List<AbstractActionElement>) (List) root.getActionChartElements())
        {
            // Each chart and each chain head other than the moving block adds its inner slots and
            // its end slot.
            if (action instanceof ActionChart || action.getPrevious() == null)
            {
                if (action != movingAction)
                {
                    addTargets(root, action);
                    addEndTarget(root, action);
                }
            }
        }
        IFigure feedbackLayer = getViewer().getLayer("Feedback Layer");
        for (PlaceTarget target : placeTargets)
        {
            target.setElement((AbstractActionElement) this.model);
            target.setScale(getViewer().getZoomManager().getZoom());
            // Targets start hidden; updateTargets shows them on its first pass.
            target.setVisible(false);
            feedbackLayer.add(target);
        }
        feedbackLayer.repaint();
        targetsCreated = true;
    }

    private void updateTargets()
    {
        if (!targetsCreated)
        {
            createTargets();
        }
        EditableActionElement cur = (EditableActionElement) editable;
        // x is the horizontal centre and y the top; e.g. x=100 and width 40 span 80 to 120.
        elementBounds.setPreciseBounds(cur.getX() - cur.getWidth() / 2.0, cur.getY(), cur.getWidth(), cur.getHeight());
        double zoom = getViewer().getZoomManager().getZoom();
        overTarget = null;
        for (PlaceTarget target : placeTargets)
        {
            target.setScale(zoom);
            target.setVisible(true);
            target.setOver(false);
            // Only the first target in list order whose location falls inside wins; later matches
            // stay unmarked.
            if (overTarget == null && target.isVisible() && elementBounds.contains(target.getPlaceLocation()))
            {
                overTarget = target;
                overTarget.setOver(true);
            }
        }
    }

    private void removeTargets()
    {
        if (targetsCreated)
        {
            for (PlaceTarget target : placeTargets)
            {
                getViewer().getLayer("Feedback Layer").remove(target);
            }
            placeTargets.clear();
            targetsCreated = false;
        }
    }

    @Override
    public EditCommand createCommand()
    {
        EditCommand command = super.createCommand();
        AbstractActionElement model = (AbstractActionElement)this.model;
        // The target's commands and the ordering command are added only when a target was chosen;
        // the create commands below are added either way.
        if (this.overTarget != null)
        {
            this.overTarget.addExtraCommands(command);
            command.addExtraCommand(ActionChartHelper.createOrderingCommand(model));
        }
        for (ICommand extraCommand : (List<ICommand>) (List) ActionChartUtilities.createAdditionalCommandsForCreate(model))
        {
            command.addExtraCommand(extraCommand);
        }
        // Clears the choice and the figures so the next move starts without them.
        overTarget = null;
        removeTargets();
        return command;
    }

}
