/*
 * Lets the user edit the lane connectors of one road junction. With no lane chosen, it shows the
 * junction's existing connectors. With a road end, lane index and side chosen, it lists every
 * connector that lane could form with the lanes of each road end, marking missing ones as fake and
 * drawing them with temporary figures. Clicking a connector advances its state, and clicking a
 * lane handle commits and restarts the tool on that lane. Finishing commits removals and additions
 * as one compound command, while real connector figures stay hidden until deactivation.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadJunction;
import com.miremex.graphicaleditor.feedbacks.markup.road.AbstractStateFeedback.State;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.markup.road.LaneConnectorFigure;
import com.miremex.graphicaleditor.handles.RoadJunctionHandle;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.ElementNames;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.events.MouseEvent;

public class JunctionTool extends AbstractElementSelectionTool<LaneConnector> {

    /**
     * One handle per lane of every road end, added to the feedback layer in `createHandles` and
     * removed in `deactivate`.
     */
    private List<RoadJunctionHandle> handles = new ArrayList<RoadJunctionHandle>();

    private RoadJunction junction;
    /**
     * `roadEnd`, `index` and `rightLane` together name the selected lane; `roadEnd` stays null
     * when the tool starts with no lane selected.
     */
    private boolean rightLane;
    private RoadEnd roadEnd;
    private int index;

    public JunctionTool(RoadJunction junction) {
        super(junction);
        this.junction = junction;
    }

    public JunctionTool(RoadJunction junction, RoadEnd roadEnd, int index, boolean rightLane) {
        this(junction);
        this.roadEnd = roadEnd;
        this.rightLane = rightLane;
        this.index = index;
    }

    public JunctionTool(RoadJunction junction, RoadJunctionHandle handle) {
        this(junction);
        this.roadEnd = handle.getRoadEnd();
        this.rightLane = handle.isRightLane();
        this.index = handle.getIndex();
    }

    /**
     * Linear search matching both roads by identity and both lane indices; returns null when the
     * junction has no such connector.
     */
    private LaneConnector findLaneConnector(Road sourceRoad, Road targetRoad, int sourceInd, int targetInd) {
        for (LaneConnector connector : junction.getLaneConnectors()) {
            if (connector.getSource() == sourceRoad && connector.getTarget() == targetRoad && sourceInd == connector.getSourceLane() && targetInd == connector.getTargetLane()) {
                return connector;
            }
        }
        return null;
    }

    @Override
    public void activate(ToolManager mgr) {
        // The disabler answers true for every object except this junction.
        disabler = o -> o != junction;
        // Incoming roads are wrapped with the flag false and outgoing roads with true, the same
        // convention `createHandles` uses.
        if (roadEnd != null) {
            List<RoadEnd> roadEnds = new ArrayList<RoadEnd>();
            for (IConnection con : junction.getIncomingConnections()) {
                if (con instanceof Road) {
                    roadEnds.add(new RoadEnd((Road) con, junction, false));
                }
            }
            for (IConnection con : junction.getOutgoingConnections()) {
                if (con instanceof Road) {
                    roadEnds.add(new RoadEnd((Road) con, junction, true));
                }
            }
            for (RoadEnd end : roadEnds) {
                // For a right lane the selected lane is the source and each backward lane of every
                // end is a target. For example, index 0 with an end of two backward lanes yields
                // candidates 0→0 and 0→1. Otherwise forward lanes of each end are sources into the
                // selected lane.
                if (rightLane) {
                    for (int i = 0; i < end.getBackwardLanesCount(); i++) {
                        LaneConnector existingLaneConnector = findLaneConnector((Road) roadEnd.getElement(), (Road) end.getElement(), index, i);
                        State state = State.exist;
                        if (existingLaneConnector == null) {
                            // A missing candidate is built but only marked fake; `commitChanges`
                            // issues a create command only for entries whose state has become add.
                            existingLaneConnector = ResetLaneConnectorsCommand.createLaneConnector(junction, roadEnd, end, index, i);
                            state = State.fake;
                        }
                        elementToState.put(existingLaneConnector, state);
                    }
                } else {
                    for (int i = 0; i < end.getForwardLanesCount(); i++) {
                        LaneConnector existingLaneConnector = findLaneConnector((Road) end.getElement(), (Road) roadEnd.getElement(), i, index);
                        State state = State.exist;
                        if (existingLaneConnector == null) {
                            existingLaneConnector = ResetLaneConnectorsCommand.createLaneConnector(junction, end, roadEnd, i, index);
                            state = State.fake;
                        }
                        elementToState.put(existingLaneConnector, state);
                    }
                }
            }
        } else {
            // With no lane selected only existing connectors are listed, so nothing can be added
            // from this mode.
            for (LaneConnector connector : junction.getLaneConnectors()) {
                elementToState.put(connector, State.exist);
            }
        }
        super.activate(mgr);
        for (AbstractModelElement element : elementToState.keySet()) {
            createFeedback(element);
            changeFeedbackState(element, elementToState.get(element));
        }
        // Existing connectors reuse their figure from the figure map, while fake ones get a fresh
        // `LaneConnectorFigure` that is updated once so it has geometry before display.
        for (LaneConnector element : elementToState.keySet()) {
            AbstractFigure figure = (AbstractFigure) getViewer().getFigureManager().getFigureMap().get(element);
            if (elementToState.get(element) == State.exist) {
                figures.put(element, figure);
            } else {
                LaneConnectorFigure fakeFigure = new LaneConnectorFigure(element);
                fakeFigure.update();
                figures.put(element, fakeFigure);
            }
        }

        // The junction's real connector figures are hidden while the tool's own figures stand in
        // for them; `deactivate` shows them again.
        setConnectorsVisible(false);
        createHandles();
        // Applies the current zoom once so the new handles and fake figures match the view.
        zoomChanged(zoom);
    }

    private void setConnectorsVisible(boolean visible) {
        for (LaneConnector connector : junction.getLaneConnectors()) {
            AbstractFigure figure = getViewer().getFigureManager().getFigureByModelElement(connector);
            if (figure != null) {
                figure.setVisible(visible);
            }
        }
    }

    /**
     * Builds handles for every lane of every connected road and marks as active only the one
     * matching the selected road, side and index; with no selection none is active.
     */
    protected void createHandles() {
        EditableRoadJunction junc = new EditableRoadJunction(junction);
        RoadJunction roadJunction = junction;
        for (IConnection con : roadJunction.getIncomingConnections()) {
            if (con instanceof Road) {
                Road road = (Road) con;
                addHandles(new RoadEnd(road, roadJunction, false), junc);
            }
        }
        for (IConnection con : roadJunction.getOutgoingConnections()) {
            if (con instanceof Road) {
                Road road = (Road) con;
                addHandles(new RoadEnd(road, roadJunction, true), junc);
            }
        }

        for (RoadJunctionHandle handle : handles) {
            handle.setActive(roadEnd != null && handle.getRoadEnd().getElement() == roadEnd.getElement() && handle.isRightLane() == rightLane &&
                handle.getIndex() == index);
            handle.setScale(zoom);
            getViewer().getFeedbackLayer().add(handle);
        }
    }

    /**
     * Forward lanes get handles flagged true and backward lanes false; this flag is what
     * `rightLane` reads back from a clicked handle.
     */
    private void addHandles(RoadEnd con, EditableRoadJunction junc) {
        for (int i = 0; i < con.getForwardLanesCount(); i++) {
            RoadJunctionHandle handle = new RoadJunctionHandle(junc, con, i, true);
            handles.add(handle);
        }
        for (int i = 0; i < con.getBackwardLanesCount(); i++) {
            RoadJunctionHandle handle = new RoadJunctionHandle(junc, con, i, false);
            handles.add(handle);
        }
    }

    @Override
    public void deactivate() {
        setConnectorsVisible(true);
        for (IFigure ipf : handles) {
            getViewer().getFeedbackLayer().remove(ipf);
        }
        super.deactivate();
    }

    /**
     * Returns the first visible handle in list order whose area contains the point within a
     * tolerance of 1.
     */
    private RoadJunctionHandle findHandle(Point point) {
        for (RoadJunctionHandle handle : handles) {
            if (handle.isVisible() && handle.containsPoint(point.x, point.y, 1)) {
                return handle;
            }
        }
        return null;
    }

    @Override
    public boolean mouseDown(MouseEvent me) {
        // The right button only records a pan start, and only in context-menu mode.
        if (me.button == 3) {
            if (CONTEXT_MENU_TYPE) {
                panningTool.rememberPanStart(me);
            }
        } else if (me.button == 1) {
            translateEvent(me);
            // Handles are hit-tested with the absolute point, while elements below use the
            // translated view point.
            RoadJunctionHandle handle = findHandle(pointAbsolute);
            if (handle != null) {
                // Pending states are committed first because the replacement tool builds a fresh
                // state map from the model.
                commitChanges();
                JunctionTool tool = new JunctionTool(junction, handle);
                getViewer().getToolManager().setActiveTool(tool);
            } else {
                AbstractModelElement element = findElement(point);
                if (!(element instanceof LaneConnector)) {
                    // A left click on anything other than a connector ends the session and
                    // commits.
                    finish();
                } else {
                    LaneConnector connector = (LaneConnector) element;
                    State state = elementToState.get(connector);
                    // `State.clicked()` supplies the next state for the connector, which is then
                    // made the current element.
                    elementToState.put(connector, state.clicked());
                    setCurrentElement(connector, true);
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseDoubleClick(MouseEvent me) {
        finish();
        return super.mouseDoubleClick(me);
    }

    @Override
    public void finish() {
        commitChanges();
        exit();
    }

    /**
     * First counts entries in the add state and asks the parent container for that many free
     * names. For example, two adds fetch two names, assigned in iteration order through `i` (0
     * then 1). Remove entries yield delete commands, and exist or fake entries yield nothing. The
     * compound command is executed even when it holds no commands.
     */
    private void commitChanges() {
        CompoundCommand compoundCommand = new CompoundCommand();
        AbstractContainerElement parent = ObjModelUtils.getParentContainer(junction);
        long addCount = elementToState.keySet().stream().filter(e -> elementToState.get(e) == State.add).count();
        List<String> freeElementNames = parent.getFreeElementNames(ElementNames.LANE_CONNECTOR, (int) addCount);
        int i = 0;
        for (LaneConnector connector : elementToState.keySet()) {
            switch (elementToState.get(connector)) {
                case remove:
                    compoundCommand.addCommand(PropertyChangeCommandFactory.createDeleteCommand(connector));
                    break;
                case add:
                    connector.setName(freeElementNames.get(i++));
                    compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(junction, connector));
                    break;
            }
        }
        MiremexWorkspace.getCommandStack().execute(compoundCommand);
    }

    /**
     * Rescales every handle and any tool figure that listens for zoom before letting the base tool
     * react.
     */
    @Override
    public boolean zoomChanged(double scale) {
        for (RoadJunctionHandle handle : handles) {
            handle.setScale(scale);
        }
        for (AbstractModelElement element : figures.keySet()) {
            if (figures.get(element) instanceof ZoomListener) {
                ((ZoomListener) figures.get(element)).zoomChanged(scale);
            }
        }
        return super.zoomChanged(scale);
    }

    @Override
    public boolean mouseMove(MouseEvent me) {
        // In context-menu mode a drag with a recorded pan start is consumed as panning.
        if (CONTEXT_MENU_TYPE) {
            if (panningTool.beginPanIfDragged(me)) {
                return true;
            }
        }
        translateEvent(me);

        // Hovering a handle shows the handle cursor and skips the normal hover handling.
        RoadJunctionHandle handle = findHandle(pointAbsolute);
        if (handle != null) {
            setCursor(MireMexCursors.GE_HANDLE);
            return false;
        }
        performMouseMove(point);
        return super.mouseMove(me);
    }
}
