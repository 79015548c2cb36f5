/*
 * Offers conversion of line-like shapes into target lines through the two hooks it overrides from
 * AbstractConvertAction. isAcceptable decides which elements qualify, and createCommand builds one
 * ConvertToTargetLinesCommand for a given element in a given container.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.convert.AbstractConvertCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertToTargetLinesCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.GraphicalEditorMessages;

/**
 * Action for converting something to target line(s).
 */
public class ConvertToTargetLinesAction extends AbstractConvertAction {

    public ConvertToTargetLinesAction() {
        super();
        setId("com.miremex.actions.edit.converttotargetlines");
        setText(GraphicalEditorMessages.convertToTargetLines);
    }

    /**
     * Constructor
     */
    public ConvertToTargetLinesAction(FigureCanvasViewer vrv) {
        super(vrv);
        setText(GraphicalEditorMessages.convertToTargetLines);
        setId("com.miremex.actions.edit.converttotargetlines");
        // Only the viewer constructor calls setEnabled; the no-argument constructor does not.
        setEnabled(vrv);
    }

    @Override
    AbstractConvertCommand createCommand(AbstractContainerElement container, AbstractModelElement element) {
        return new ConvertToTargetLinesCommand(container, element);
    }

    @Override
    protected boolean isAcceptable(AbstractModelElement element) {
        // A rectangle qualifies only when it is exactly 1 by 1, so a 1 by 2 rectangle is rejected;
        // polylines and lines are accepted at any size.
        if  (  (element instanceof Rectangle && ((Rectangle)element).getWidth() == 1 && ((Rectangle)element).getHeight() == 1)
            || element instanceof Polyline
            || element instanceof Line)
            return true;
        return false;
    }
}
