/*
 * Reverses the direction of one graphical element by collecting property changes into a single
 * compound command. Depending on the element's kinds, it reverses the point list, inverts an
 * IDifference span, swaps connection ends, and mirrors the offsets of children on rail tracks,
 * conveyors and roads. For roads, it also fixes marking sides, stop line lanes, stop lines and
 * lane connectors at junctions. The compound is wrapped in a proxy command run on the stack under
 * one label. That proxy reselects the element after execute, redo and undo.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.CreateStoplinesCommand;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.PointListUtils;
import com.miremex.views.modeltree.commands.DeleteCommand;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Swaps control points for selected elements.
 */
public class ChangeDirectionAction extends AbstractViewerAction {

    private AbstractGraphicalElement element;

    public ChangeDirectionAction(FigureCanvasViewer viewer, AbstractGraphicalElement element) {
        super(viewer);
        this.element = element;
        setText(GraphicalEditorMessages.changeDirection); 
    }

    @Override
    public void run() {
        // Every property command uses the viewer's container element as its container.
        AbstractContainerElement container = getViewer().getContainerElement();
        CompoundCommand commandOfClass = new CompoundCommand();
        // newElement is the same object as element; property commands target it by reference.
        AbstractGraphicalElement newElement = element;
        if (element instanceof IPolylineModel) {
            PointList plCopy = null;
            // The new values are computed from the state read here, before any command runs, so
            // later branches still see the original geometry.
            PointList pl = ((IPolylineModel)element).getPointList();
            if (ContextMenuHelper.hasTangents(element)) {
                plCopy = PointListUtils.reverseWithTangents(pl);
            }
            else {
                // The list is copied before reversing, so the model's own list is not reversed in
                // place before the command runs.
                plCopy = pl.getCopy();
                plCopy.reverse();
            }
            if (plCopy != null) {
                // Points are relative to the element's position, so the reversed first point
                // becomes the new origin. For example, x=100 with points (0,0),(50,10) reverses to
                // (50,10),(0,0), giving x=150, y+10, and points (0,0),(-50,-10).
                Point offset = plCopy.getFirstPoint();
                // If the new first point is already at (0,0), the position is left unchanged and
                // only the point list is replaced.
                if (offset.preciseX() != 0 || offset.preciseY() != 0) {
                    double newX = newElement.getX() + offset.preciseX();
                    double newY = newElement.getY() + offset.preciseY();
                    commandOfClass.addCommand(new PropertyCommand(container, newElement, "x", newX));
                    commandOfClass.addCommand(new PropertyCommand(container, newElement, "y", newY));
                    PointGeometry.translatePoints(plCopy, new PrecisionPoint(-offset.preciseX(), -offset.preciseY()));
                }
                commandOfClass.addCommand(new PropertyCommand(container, newElement, "pointlist changed", plCopy));
            }
        }
        else if (element instanceof IDifference) {
            IDifference element = (IDifference)this.element;
            // The start moves to the old end and the span is negated; for example, x=10 and dX=30
            // become x=40 and dX=-30.
            double newX = this.element.getX() + element.getDX();
            double newY = this.element.getY() + element.getDY();
            double newDx = -element.getDX();
            double newDy = -element.getDY();
            commandOfClass.addCommand(new PropertyCommand(container, newElement, "x", newX));
            commandOfClass.addCommand(new PropertyCommand(container, newElement, "y", newY));
            commandOfClass.addCommand(new PropertyCommand(container, newElement, "dX", newDx));
            commandOfClass.addCommand(new PropertyCommand(container, newElement, "dY", newDy));
        }
        // This is a separate if, so connections get their ends swapped in addition to the geometry
        // change above; both ends are read before either command is added.
        if (element instanceof IConnection) {
            IConnection connection = (IConnection)element;
            IConnectable connLastSource = connection.getSource();
            IConnectable connLastTarget = connection.getTarget();
            commandOfClass.addCommand(new PropertyCommand(container, newElement, "Connection Source", connLastTarget));
            commandOfClass.addCommand(new PropertyCommand(container, newElement, "Connection Target", connLastSource));
        }
        // The casts require RailTrack and Conveyor to be IOrderableContainer and ISegmentModel;
        // the total path length is the mirror reference for child offsets.
        if (element instanceof RailTrack || element instanceof Conveyor) {
            IOrderableContainer containerTemp = (IOrderableContainer)element;
            double newOffset = PathPositions.getLength((ISegmentModel)containerTemp);
            for (AbstractModelElement child: containerTemp.getGraphicalChildren()) {
                // Stations are checked before the general IOffset case, so a station always gets
                // the station formula.
                if (child instanceof ConveyorSimpleStation) {
                    ConveyorSimpleStation station = (ConveyorSimpleStation)child;
                    // For length 100, station offset 20 and station length 5, this gives max(0,
                    // 100-20+5) = 85; results below zero are clamped to 0.
                    double stationOffset = Math.max(0, newOffset - station.getOffset() + MaterialUtilities.getStationLength(station));
                    commandOfClass.addCommand(new PropertyCommand(container, child, "Offset", stationOffset));
                }
                else if (child instanceof IOffset) {
                    // Other offset children are mirrored, so with length 100 an offset of 30
                    // becomes 70; abs keeps the result non-negative if the offset exceeds the
                    // length.
                    double childOffset = Math.abs(newOffset - ((IOffset)child).getOffset());
                    commandOfClass.addCommand(new PropertyCommand(container, child, "Offset", childOffset));
                }
            }
        }
        if(element instanceof Road) {
            Road road = (Road)element;
            // A backward lane count of zero is treated as a one-way road in the branches below.
            int leftLanes = RoadUtilities.getBackwardLanesCount(road);
            int rightLanes = road.getForwardLanesCount();
            for (AbstractGraphicalElement child: road.getGraphicalChildren()) {
                if (child instanceof AbstractRoadMarkup) {
                    AbstractRoadMarkup roadMarkup = (AbstractRoadMarkup)child;
                    // The road length is re-read for every markup, because the bus stop and stop
                    // line branches overwrite offset.
                    double offset = PathPositions.getLength(road);
                    boolean onForwardSide = !roadMarkup.isOnForwardSide();
                    // Bus stops are special-cased only on roads without backward lanes. For length
                    // 200, offset 50 and stop length 20, the new offset is 130, never below 0. On
                    // two-way roads they fall to the last branch, which flips their side.
                    if (child instanceof BusStop && leftLanes == 0) {
                        BusStop busStop = (BusStop)child;
                        offset = Math.max(0,  offset - busStop.getOffset() - RoadUtilities.getBusStopLength(busStop, busStop));
                        commandOfClass.addCommand(new PropertyCommand(container, roadMarkup, "Offset", offset));
                    }
                    else if (child instanceof RoadStopline) {
                        RoadStopline stopLine = (RoadStopline)child;
                        // Stop lines are mirrored without clamping, and their side and lanes
                        // change only on two-way roads.
                        offset = offset - roadMarkup.getOffset();
                        commandOfClass.addCommand(new PropertyCommand(container, roadMarkup, "Offset", offset));
                        if(leftLanes != 0) {
                            // The lane range is checked against the lane count of the side the
                            // stop line moves to. For example, with 2 lanes there, a left lane of
                            // 3 becomes 2 and a right lane of 2 becomes 0.
                            int lanes = onForwardSide ? rightLanes : leftLanes;
                            if (stopLine.getLeftLane() > lanes) {
                                commandOfClass.addCommand(new PropertyCommand(container, roadMarkup, "Left Lane", lanes));
                            }
                            if (stopLine.getRightLane() >= lanes) {
                                commandOfClass.addCommand(new PropertyCommand(container, roadMarkup, "Right Lane", 0));
                            }
                            commandOfClass.addCommand(new PropertyCommand(container, roadMarkup, "On Forward Side", onForwardSide));
                        }
                    }
                    else {
                        // All other markups switch sides and get the offset length minus their old
                        // offset.
                        commandOfClass.addCommand(new PropertyCommand(container, roadMarkup, "On Forward Side", onForwardSide));
                        offset = offset - roadMarkup.getOffset();
                        commandOfClass.addCommand(new PropertyCommand(container, roadMarkup, "Offset", offset));                            
                    }
                }
            }
            // On a one-way road, junction-attached stop lines are deleted. Stop lines are then
            // recreated through CreateStoplinesCommand when the source is a junction; the delete
            // commands come first in the compound.
            if (leftLanes == 0) {
                for (RoadStopline stopLine: road.getStopLines()) {
                    if (stopLine.getJunction() != null) {
                       commandOfClass.addCommand(new DeleteCommand(stopLine));
                    }
                }
                if (road.getSource() instanceof RoadJunction) {
                    commandOfClass.addCommand(new CreateStoplinesCommand((RoadJunction)road.getSource(), road));
                }
            }
            // Lane connectors are reset at each end that is a junction, and only when forward and
            // backward lane counts differ.
            if (leftLanes != rightLanes) {
                if (road.getSource() instanceof RoadJunction) {
                    commandOfClass.addCommand(new ResetLaneConnectorsCommand((RoadJunction)road.getSource(), road));
                }
                if (road.getTarget() instanceof RoadJunction) {
                    commandOfClass.addCommand(new ResetLaneConnectorsCommand((RoadJunction)road.getTarget(), road));
                }
            }
        }

        // Each of execute, redo and undo ends by turning on forced selection notification and
        // selecting the element again, so the editor shows the changed element after each step.
        AbstractProxyCommand command = new AbstractProxyCommand(getViewer().getContainerElement(), commandOfClass) {
            
            @Override
            public void execute() {
                super.execute();
                getOpenedEditor().getViewer().setForcedSelectionNotification(true);
                getOpenedEditor().getViewer().setSelectionToElement(ChangeDirectionAction.this.element, true);
            }

            @Override
            protected void redoEpilogue() {
                super.redoEpilogue();
                getOpenedEditor().getViewer().setForcedSelectionNotification(true);
                getOpenedEditor().getViewer().setSelectionToElement(ChangeDirectionAction.this.element, true);
            }

            @Override
            protected void undoEpilogue() {
                super.undoEpilogue();
                getOpenedEditor().getViewer().setForcedSelectionNotification(true);
                getOpenedEditor().getViewer().setSelectionToElement(ChangeDirectionAction.this.element, true);
            }
            
        };

        // The proxy is executed even when no branch added anything to the compound.
        command.executeInStack(GraphicalEditorMessages.changeDirection);
    }
}
