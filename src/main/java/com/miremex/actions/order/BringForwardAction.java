/*
 * Z-order action that passes position code 1 to an OrderCommand on the stored container and
 * elements; ChangePositionAction pairs this class with the same code.
 */
package com.miremex.actions.order;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.OrderCommand;
import com.miremex.ui.GraphicalEditorMessages;

public class BringForwardAction extends AbstractOrderAction
{
    /**
     * Reads the container and selection from the viewer once; this constructor adds no selection
     * listener of its own.
     */
    public BringForwardAction(FigureCanvasViewer viewer)
    {
        super(viewer.getContainerElement(), viewer.getSelectedElements());
        setId("com.miremex.actions.zorder.bringforward");
        setText(GraphicalEditorMessages.bringForward);
        setImageDescriptor(im.findImage("icons/etool16/BringForward_co.gif"));
    }

    public BringForwardAction()
    {
        setId("com.miremex.actions.zorder.bringforward");
        setText(GraphicalEditorMessages.bringForward);
        setImageDescriptor(im.findImage("icons/etool16/BringForward_co.gif"));
    }

    @Override
    public void run()
    {
        new OrderCommand(container, elements, 1).executeInStack(getText());
    }
}
