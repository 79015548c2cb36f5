/*
 * Z-order action that passes position code 4 to an OrderCommand on the stored container and
 * elements; ChangePositionAction pairs this class with the same code.
 */
package com.miremex.actions.order;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.OrderCommand;
import com.miremex.ui.GraphicalEditorMessages;

public class SendBackwardAction extends AbstractOrderAction
{
    /**
     * Reads the container and selection from the viewer once; this constructor adds no selection
     * listener of its own.
     */
    public SendBackwardAction(FigureCanvasViewer viewer)
    {
        super(viewer.getContainerElement(), viewer.getSelectedElements());
        setId("com.miremex.actions.zorder.sendbackward");
        setText(GraphicalEditorMessages.sendBackward);
        setImageDescriptor(im.findImage("icons/etool16/SendBackward_co.gif"));
    }

    public SendBackwardAction()
    {
        setId("com.miremex.actions.zorder.sendbackward");
        setText(GraphicalEditorMessages.sendBackward);
        setImageDescriptor(im.findImage("icons/etool16/SendBackward_co.gif"));
    }

    @Override
    public void run()
    {
        new OrderCommand(container, elements, 4).executeInStack(getText());
    }
}
