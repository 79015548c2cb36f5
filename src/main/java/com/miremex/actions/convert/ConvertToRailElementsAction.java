/*
 * Converts the shapes inside a selected group into rail network elements. findNetwork scans the
 * group's ovals and polylines and fills a map from (line, point index) to the oval whose slightly
 * enlarged bounding box holds that point. addCommands receives a map of the same type and adds one
 * ConvertToRailyardCommand for the whole map, then one ConvertToRailElementCommand per target
 * line, to the compound command. Both commands work in the viewer's container element.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.AbstractCompoundCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertHelper;
import com.miremex.graphicaleditor.commands.convert.ConvertToRailElementCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertToRailyardCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class ConvertToRailElementsAction extends ConvertToNetworkElementsAction {

    public ConvertToRailElementsAction() {
        super();
        setId("com.miremex.actions.edit.converttorailelements");
        setText(GraphicalEditorMessages.convertToRailElements);
    }

    /**
     * Constructor
     */
    public ConvertToRailElementsAction(FigureCanvasViewer viewer) {
        super(viewer);
        setId("com.miremex.actions.edit.converttorailelements");
        setText(GraphicalEditorMessages.convertToRailElements);
        // Only this constructor calls setEnabled; the no-argument one leaves the enabled state to
        // the superclass.
        setEnabled(viewer);
    }

    @Override
    protected void addCommands(Set<AbstractModelElement> targetLines, Map<Pair<BaseLine, Integer>, AbstractShape> targetTransport, AbstractCompoundCommand<AbstractCommand> compound) {
        // The railyard command is added before the loop, so it comes ahead of every per-line
        // conversion in the compound.
        compound.addCommand(new ConvertToRailyardCommand(getViewer().getContainerElement(), targetTransport));
        for (AbstractModelElement targetLine : targetLines) {
            compound.addCommand(new ConvertToRailElementCommand(getViewer().getContainerElement(), targetLine));
        }
    }

    @Override
    protected void findNetwork(Group selectedVisualShape, Map<Pair<BaseLine, Integer>, AbstractShape> targetTransport) {
        // Two separate instanceof checks rather than else-if, so each child is tested against both
        // types.
        List<Oval> ovals = new ArrayList<>();
        List<Polyline> lines = new ArrayList<>();
        for (AbstractModelElement ge : selectedVisualShape.getGraphicalChildren()) {
            if (ge instanceof Oval) {
                ovals.add((Oval) ge);
            }
            if (ge instanceof Polyline) {
                lines.add((Polyline) ge);
            }
        }
        // One point and one rectangle are reused for every line point and oval; each pass
        // overwrites them before they are read.
        PrecisionPoint pnt = new PrecisionPoint();
        PrecisionRectangle rec = new PrecisionRectangle();
        for (BaseLine tl : lines) {
            PointList pl = ConvertHelper.getPointList(tl);
            for (int index = 0; index < pl.size(); index++) {
                pl.getPoint(pnt, index);
                // Polyline points are relative to the line's position; adding the line's x and y
                // puts them in the group's coordinates, the same space as the oval positions.
                pnt.translate(tl.getX(), tl.getY());
                for (Oval oval : ovals) {
                    double wh = oval.getRadiusX();
                    double hh = oval.getRadiusY();
                    // The box is centred on the oval position and spans twice radiusX by twice radiusY.
                    // For example, x = 100 with radiusX = 10 spans 90..110, and 88..112 after the
                    // 2-unit expand.
                    rec.setPreciseBounds(oval.getX() - wh, oval.getY() - hh, 2 * wh, 2 * hh);
                    rec.expand(2, 2);
                    if (rec.contains(pnt)) {
                        // A point may fall inside several enlarged boxes, and each match is put
                        // under a key built from this line and index, so whether a later oval
                        // replaces an earlier one depends on how Pair defines equality.
                        targetTransport.put(new Pair(tl, index), oval);
                    }
                }
            }
        }
    }

}
