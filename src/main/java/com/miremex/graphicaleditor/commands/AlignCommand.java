/*
 * Aligns two or more graphical elements along one axis to the minimum edge, the centre or the
 * maximum edge of their combined alignment bounds. The constructor does all the computing. A first
 * pass records each element's original X or Y and unions the bounds from AlignHelper; a second
 * pass stores each element's target value in alignedValues. execute and redo write the targets,
 * undo writes the originals back, and both epilogues select the aligned elements. If any element
 * is not graphical, the command is marked and executeInStack does nothing.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.helpers.AlignHelper;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Command to align graphical elements to X or Y axis.
 */
public class AlignCommand extends AbstractCommand
{
    /**
     * Axis codes are 0 and 4, and alignTo codes are 1 to 3. Any other axis makes the constructor
     * throw.
     */
    public static final int X_AXIS        = 0;
    public static final int Y_AXIS        = 4;
    public static final int ALIGN_TO_MIN_VALUE     = 1;
    public static final int ALIGN_TO_CENTER_VALUE  = 2;
    public static final int ALIGN_TO_MAX_VALUE    = 3;
    public static final int BRING_FORWARD   = 1;
    public static final int BRING_TO_FRONT  = 2;
    public static final int SEND_TO_BACK    = 3;
    public static final int SEND_BACKWARD   = 4;
    
    /**
     * Insertion-ordered maps keyed by element, following the order of the input collection;
     * alignedValues drives execute and originalValues drives undo.
     */
    private LinkedHashMap<AbstractModelElement, Double> originalValues;
    private LinkedHashMap<AbstractModelElement, Double> alignedValues;
    
    private int axis = X_AXIS;
    /**
     * Set when a non-graphical element is met. alignedValues is then never built, so
     * executeInStack must not pass the command on.
     */
    private boolean notAlignable = false;
    
    public AlignCommand(
            AbstractContainerElement container,
            Collection<AbstractModelElement> elements,
            int axis,
            int alignTo)
    {
        super(container);
        this.axis = axis;
        
        // A null collection or one with fewer than two elements is rejected with
        // IllegalArgumentException.
        if (elements == null || elements.size() < 2)
        {
            throw new IllegalArgumentException("Two or more elements should be specified.");
        }

        Rectangle resultBounds = null;
        originalValues = new LinkedHashMap<AbstractModelElement, Double>(elements.size());
        Rectangle bounds;
        for (AbstractModelElement element : elements)
        {
            if (!(element instanceof AbstractGraphicalElement))
            {
                notAlignable = true; // currently all elements should be graphical
                break;
            }

            AbstractGraphicalElement el = (AbstractGraphicalElement)element;
            // The axis is checked here, on the first graphical element, so a wrong axis throws
            // IllegalArgumentException before any bounds are combined.
            if (axis == X_AXIS)
            {
                originalValues.put(el, el.getX());
            }
            else if (axis == Y_AXIS)
            {
                originalValues.put(el, el.getY());
            }
            else throw new IllegalArgumentException("Wrong axis specified.");
            
            if (resultBounds == null)
            {
                resultBounds = AlignHelper.getAlignBounds(el);
            }
            else
            {
                bounds = AlignHelper.getAlignBounds(el);
                // Grows the union in place, so after this loop resultBounds encloses every
                // element's alignment bounds.
                resultBounds.union(bounds);
            }
        }

        if (notAlignable)
        {
            return;
        }
        
        this.alignedValues = new LinkedHashMap<AbstractModelElement, Double>(elements.size());
        for (AbstractModelElement element : elements)
        {
            if (!(element instanceof AbstractGraphicalElement))
            {
                notAlignable = true; // currently all elements should be graphical
                break;
            }

            AbstractGraphicalElement el = (AbstractGraphicalElement)element;
            bounds = AlignHelper.getAlignBounds(el);
            // Stays 0 when alignTo matches none of the three codes, so the element keeps its
            // value.
            int delta = 0;
            if (axis == X_AXIS)
            {
                switch (alignTo)
                {
                    case ALIGN_TO_MIN_VALUE:
                        delta = bounds.x - resultBounds.x;
                        break;
                    case ALIGN_TO_CENTER_VALUE:
                        // Centre case: element bounds x=10, w=20 (centre 20) and union x=0, w=100
                        // (centre 50) give delta -30. The element is therefore moved 30 to the
                        // right. >> 1 halves and rounds down.
                        delta = bounds.x + (bounds.width >> 1) - resultBounds.x - (resultBounds.width >> 1);
                        break;
                    case ALIGN_TO_MAX_VALUE:
                        delta = bounds.x + bounds.width - resultBounds.x - resultBounds.width;
                        break;
                }
            }
            else if (axis == Y_AXIS)
            {
                switch (alignTo)
                {
                    case ALIGN_TO_MIN_VALUE:
                        delta = bounds.y - resultBounds.y;
                        break;
                    case ALIGN_TO_CENTER_VALUE:
                        delta = bounds.y + (bounds.height >> 1) - resultBounds.y - (resultBounds.height >> 1);
                        break;
                    case ALIGN_TO_MAX_VALUE:
                        delta = bounds.y + bounds.height - resultBounds.y - resultBounds.height;
                        break;
                }
            }
            
            // The delta comes from the alignment bounds but is applied to the model coordinate, so
            // any offset between an element's bounds and its X/Y is kept.
            alignedValues.put(el, originalValues.get(el)-delta);
        }
    }
    
    @Override
    public void execute()
    {
        // No transaction is opened here, and the selection epilogue runs only through redo and
        // undo.
        for (Map.Entry<AbstractModelElement, Double> entry : alignedValues.entrySet())
        {
            if (axis == X_AXIS)
            {
                ((AbstractGraphicalElement)entry.getKey()).setX(entry.getValue());
            }
            else if (axis == Y_AXIS)
            {
                ((AbstractGraphicalElement)entry.getKey()).setY(entry.getValue());
            }
        }
    }
    
    /**
     * execute command as redo operation
     * 
     * @see com.miremex.objectmodel.commands.ICommand#redo()
     */
    @Override
    public void redo()
    {
        execute();
        super.redo();
    }
    
    /**
     * execute command as undo operation
     * 
     * @see com.miremex.objectmodel.commands.ICommand#undo()
     */
    @Override
    public void undo()
    {
        for (Map.Entry<AbstractModelElement, Double> entry : originalValues.entrySet())
        {
            if (axis == X_AXIS)
            {
                ((AbstractGraphicalElement)entry.getKey()).setX(entry.getValue());
            }
            else if (axis == Y_AXIS)
            {
                ((AbstractGraphicalElement)entry.getKey()).setY(entry.getValue());
            }
        }
        super.undo();
    }
    
    /**
     * Execute this command in command stack only if all elements can be aligned.
     */
    @Override
    public void executeInStack()
    {
        // A command with a non-graphical element is dropped silently instead of being pushed on
        // the command stack.
        if (!notAlignable)
        {
            super.executeInStack();
        }
    }
    
    @Override
    protected void redoEpilogue()
    {
        // Selects the aligned elements after redo and undo instead of clearing the selection as
        // the base class does.
        getOpenedEditor().getViewer().setSelectionToElements(alignedValues.keySet(), true);
    }
    
    @Override
    protected void undoEpilogue()
    {
        getOpenedEditor().getViewer().setSelectionToElements(alignedValues.keySet(), true);
    }
}
