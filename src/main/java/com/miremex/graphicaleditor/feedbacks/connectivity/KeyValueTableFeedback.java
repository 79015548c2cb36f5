/*
 * Outlines a key-value table element with a 23 by 22 box, scaled and centred on its position.
 * getBounds recomputes the inherited bounds field each time, and paintFigure draws from it.
 * setOperation repaints, so the outline switches between full size and a 2 px inset.
 */
package com.miremex.graphicaleditor.feedbacks.connectivity;

import com.miremex.graphicaleditor.editable.model.EditableKeyValueTable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class KeyValueTableFeedback extends AbstractFeedback {
    private EditableKeyValueTable keyValueTable;

    public KeyValueTableFeedback(EditableKeyValueTable keyValueTable)
    {
        this.keyValueTable = keyValueTable;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        if (operationClass != null) {
            graphics.drawRectangle(bounds.x + 3 - 1, bounds.y + 3 - 1, bounds.width + 1 - 6, bounds.height + 1 - 6);
        } else {
            // drawRectangle strokes one pixel past the width and height, so subtracting 1 keeps
            // the full-size outline inside the bounds.
            graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        }
    }

    @Override
    public Rectangle getBounds() {
        double paddingX = scale * 23;
        double paddingY = scale * 22;
        // At scale 1.5 and x 100, this gives round(132.75) = 133, with floor(34.5) = 34 for the
        // width.
        bounds.x = (int) Math.round(keyValueTable.getX()* scale - paddingX / 2);
        bounds.y = (int) Math.round(keyValueTable.getY() * scale - paddingY / 2);
        bounds.width = (int) Math.floor(paddingX);
        bounds.height = (int) Math.floor(paddingY);

        return bounds;
    }

    @Override
    public void setOperation(Class<? extends IOperation> operationClass, boolean primary) {
        super.setOperation(operationClass, primary);
        repaint();
    }
}
