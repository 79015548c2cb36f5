/*
 * Offers conversion of lines, ovals and rectangles into walls through AbstractConvertAction's
 * hooks. isAcceptable filters the elements, and createCommand wraps an accepted element in a
 * ConvertToWallCommand for the given container.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.convert.AbstractConvertCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertToWallCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.ui.GraphicalEditorMessages;

/**
 * Action for converting polylines, rectangles, ovals to walls
 */
public class ConvertToWallsAction extends AbstractConvertAction {

    /**
     *	Constructor
     */
    public ConvertToWallsAction(FigureCanvasViewer vrv) {
        super(vrv);
        setText(GraphicalEditorMessages.convertToWalls);
        setId("com.miremex.actions.edit.converttowalls");
        // Only the viewer constructor calls setEnabled; the no-argument constructor leaves it to
        // the superclass.
        setEnabled(vrv);
    }

    /**
     *	Constructor
     */
    public ConvertToWallsAction() {
        super();
        setId("com.miremex.actions.edit.converttowalls");
        setText(GraphicalEditorMessages.convertToWalls);
    }

    @Override
    protected AbstractConvertCommand createCommand(AbstractContainerElement container, AbstractModelElement element) {
        return new ConvertToWallCommand(container, element);
    }

    @Override
    protected boolean isAcceptable(AbstractModelElement me) {
        // Any BaseLine subtype, any Oval and any Rectangle pass, whatever their size, unlike the
        // target-lines action, which takes only 1 by 1 rectangles.
        if (    !(me instanceof BaseLine)
            &&  !(me instanceof Oval)
            &&  !(me instanceof Rectangle))
            return false;
        return true;
    }
}
