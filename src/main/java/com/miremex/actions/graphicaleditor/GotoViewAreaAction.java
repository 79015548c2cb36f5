/*
 * Zooms and scrolls a canvas so that a given view area fills the viewport.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.action.Action;

public class GotoViewAreaAction extends Action {
    private ViewArea viewArea;
    private FigureCanvasViewer canvasViewer;

    public GotoViewAreaAction(ViewArea viewArea, FigureCanvasViewer canvasViewer) {
        // The label uses the title when it is non-blank, with each & doubled so JFace shows it
        // literally instead of as a mnemonic marker. A null or blank title falls back to the name.
        super(String.format(GraphicalEditorMessages.goToViewArea,
                viewArea.getTitle() != null &&
                        viewArea.getTitle().trim().length() > 0 ? 
                                viewArea.getTitle().replaceAll("&", "&&") : viewArea.getName()));
        this.viewArea = viewArea;
        this.canvasViewer = canvasViewer;
    }

    @Override
    public void run() {
        FigureCanvas figureCanvas = canvasViewer.getFigureCanvas();
        
        Point desiredLocation = new PrecisionPoint(viewArea.getX(), viewArea.getY());
        Dimension clientArea = figureCanvas.getViewport().getSize();
        
        // Each axis scale is the viewport size divided by the area size. A side shorter than 10
        // units uses 1.0 instead.
        float scaleWidth = viewArea.getWidth() >= 10 ? (float)clientArea.width / (float)viewArea.getWidth() : (float)1.0;
        float scaleHeight = viewArea.getHeight() >= 10 ? (float)clientArea.height / (float)viewArea.getHeight() : 1.0f;
        
        // The smaller scale wins so the whole area fits. For example, a viewport of 800x600 and an
        // area of 400x400 give 2.0 and 1.5, so the zoom is 1.5, and an area at (100,200) scrolls
        // to (150,300).
        canvasViewer.getZoomManager().setZoom(scaleHeight < scaleWidth ?scaleHeight: scaleWidth);
        // Uses the zoom read back from the manager to turn the model location into scrolled canvas
        // pixels.
        desiredLocation.scale(canvasViewer.getZoomManager().getZoom()); 
        figureCanvas.scrollTo(desiredLocation.x, desiredLocation.y);
    }
}
