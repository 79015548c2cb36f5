/*
 * Z-order action that passes position code 2 to an OrderCommand on the stored container and
 * elements; ChangePositionAction pairs this class with the same code.
 */
package com.miremex.actions.order;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.OrderCommand;
import com.miremex.ui.GraphicalEditorMessages;

public class BringToFrontAction extends AbstractOrderAction
{
    /**
     * Reads the container and selection from the viewer once; this constructor adds no selection
     * listener of its own.
     */
    public BringToFrontAction(FigureCanvasViewer viewer)
    {
        super(viewer.getContainerElement(), viewer.getSelectedElements());
        setId("com.miremex.actions.zorder.bringtofront");
        setText(GraphicalEditorMessages.bringToFront);
        setImageDescriptor(im.findImage("icons/etool16/BringToFront_co.gif"));
    }

    public BringToFrontAction()
    {
        setId("com.miremex.actions.zorder.bringtofront");
        setText(GraphicalEditorMessages.bringToFront);
        setImageDescriptor(im.findImage("icons/etool16/BringToFront_co.gif"));
    }

    @Override
    public void run()
    {
        new OrderCommand(container, elements, 2).executeInStack(getText());
    }
}
