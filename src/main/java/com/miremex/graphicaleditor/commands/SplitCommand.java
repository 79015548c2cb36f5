/*
 * Splits a polyline graphical element at a point index into two elements. The original keeps the
 * head of its point list. A child-free clone gets the tail, is placed at the split point and is
 * added to the same container. For connections, the original gives up its target and the clone
 * takes it over. Children lying past the shortened original are moved to the clone through queued
 * extra commands, and their offsets are shifted. Undo rolls back the extra commands first and then
 * restores the captured points and endpoints, while redo reapplies the stored head points before
 * replaying the extras.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.objectmodel.commands.ChangeParentCommand;
import com.miremex.objectmodel.commands.HasExtraCommandImpl;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.UpdateStoplinesCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class SplitCommand extends AbstractCommand implements IHasExtraCommand {

    /**
     * Queued while splitting and run at the end of execute; undo reverses them before restoring
     * the original, and redo replays them after re-adding the clone.
     */
    private HasExtraCommandImpl extraCommands = new HasExtraCommandImpl();
    /**
     * Parent of the element at construction time; the clone is added here and removed from here as
     * a fallback on undo.
     */
    private IContainer container;
    private AbstractGraphicalElement clone;
    private AbstractGraphicalElement original;
    /**
     * Raw index into the point list; for elements with tangents it is divided by three in split.
     */
    private int splitIndex;
    private IConnectable originalSource;
    private IConnectable originalTarget;
    /**
     * Whatever getPointList returned at construction time, before any split; undo puts it back on
     * the original.
     */
    private PointList originalPoints;
    /**
     * Kept so that redo can set the same head points without recomputing them; it stays null if
     * split returned early.
     */
    private PointList headPoints;

    public SplitCommand(final AbstractContainerElement model, AbstractGraphicalElement element, int index) {
        super(model);
        this.splitIndex = index;
        this.original = element;
        // The element's parent must implement IContainer, otherwise this cast fails when the
        // command is built.
        this.container = (IContainer)element.getParent();
        if (element instanceof IPolylineModel) {
            // Source, target and points are captured here, before execute changes them, so that
            // undo has the pre-split state.
            originalPoints = ((IPolylineModel)element).getPointList();
        }
        if (element instanceof IConnection) {
            IConnection connection = (IConnection)element;
            originalSource = connection.getSource();
            originalTarget = connection.getTarget();
        }
    }

    @Override
    public void execute() {
        split();
    }

    private void split() {
        final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        // The flag decides whether the finally block ends the transaction, and it runs even on the
        // early return below.
        boolean t = workspace.acquireTransaction();
        try {
            // The cast is unconditional, so execute expects a polyline element even though the
            // constructor only checks for one.
            IPolylineModel path = (IPolylineModel) original;
            PointList points = path.getPointList();
            int index = splitIndex;
            int connectionsStep = 1;
            if (ContextMenuHelper.hasTangents(original)) {
                connectionsStep = 3;
                // With tangents, points come in groups of three and the index becomes a group
                // index, so splitIndex 7 becomes 2 by integer division.
                index /= 3;
            }
            // The split must leave both parts with points. With 5 plain points, indexes 1 to 3
            // pass and 4 returns, since 5 >= 5. With 12 tangent points, group 2 passes (9 < 12)
            // and group 3 returns. On return the clone stays null, which undo and redo check for.
            if (index <= 0 || (index + 1) * connectionsStep >= points.size()) {
                return;
            }
            // create clone
            clone = createClone(original);

            // head points
            headPoints = points.getCopy();
            // A copy is emptied to get a new list of the same kind without touching the original
            // list.
            headPoints.removeAllPoints();
            // The head takes entries 0 to (index+1)*step-1 and the tail starts at index*step, so
            // the split group is in both. With 5 points and index 2, the head is 0,1,2 and the
            // tail is 2,3,4.
            for (int j = 0; j < (index + 1) * connectionsStep; j++) {
                headPoints.addPoint(points.getPoint(j));
            }

            PointList tailPoints = points.getCopy();
            tailPoints.removeAllPoints();
            for (int j = index * connectionsStep; j < points.size(); j++) {
                tailPoints.addPoint(points.getPoint(j));
            }
            // set tail points to clone
            IPolylineModel clonePath = (IPolylineModel)clone;
            Point p = tailPoints.getPoint(0);
            // The clone's position is the original position plus the first tail point. Tail points
            // are still in the original's local coordinates before they are passed through
            // toRelative.
            clone.setX(original.getX() + p.preciseX());
            clone.setY(original.getY() + p.preciseY());
            clonePath.setPointList(PointListUtils.toRelative(tailPoints));

            // set head points to original
            path.setPointList(headPoints);

            // if clone is connection set target
            if (original instanceof IConnection && clone instanceof IConnection) {
                IConnection originalConnection = (IConnection)original;
                IConnection cloneConnection = (IConnection)clone;
                // This cuts the connection at the split: the original ends unconnected, and the
                // clone starts unconnected and inherits the target captured in the constructor.
                originalConnection.setTarget(null);
                cloneConnection.setSource(null);
                cloneConnection.setTarget(originalTarget);
            }

            // insert clone to parent
            clone.setName(container.getFreeElementName(original.getName()));
            container.addModelElement(clone);

            // Child moves are queued only now, after the head points are set, so lengths measured
            // inside use the shortened original.
            addChildrenUpdateCommands(original, clone, this);
            extraCommands.execute();
            
        } finally {
            if (t)
                workspace.endTransaction();
        }
    }



    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void addChildrenUpdateCommands(AbstractGraphicalElement original, AbstractGraphicalElement clone,
            IHasExtraCommand commandRoot) {
        if (original instanceof RailTrack && clone instanceof RailTrack) {
            RailTrack originalTrack = (RailTrack)original;
            // This is the length of the original after the split. A stopline at offset 55 on a
            // track now 40 long moves to the clone at offset 15.
            double length = PathPositions.getLength(originalTrack);
            List<RailStopline> list = new ArrayList<RailStopline>();
            for (RailStopline stopline:(List<RailStopline>)(List)originalTrack.getGraphicalChildren()) {
                if (stopline.getOffset() > length) {
                    list.add(stopline);
                }
            }
            for (RailStopline stopline:list) {
                commandRoot.addExtraCommand(PropertyChangeCommandFactory.createCommand(
                        stopline, "Offset", stopline.getOffset() - length));
                commandRoot.addExtraCommand(new ChangeParentCommand(stopline, (IContainer)clone, (IContainer)original));
            }
        }

        if (original instanceof Road && clone instanceof Road) {
            Road originalRoad = (Road)original;
            Road cloneRoad = (Road)clone;

            double length = PathPositions.getLength(originalRoad);
            for (RoadStopline stopline:(List<RoadStopline>)(List)originalRoad.getStopLines()) {
                // Stoplines tied to a junction keep their offset. They move only if that junction
                // is the clone's target, which the clone took over from the original.
                if (stopline.getJunction() != null) {
                    if (stopline.getJunction() == cloneRoad.getTarget()) {
                        commandRoot.addExtraCommand(new ChangeParentCommand(stopline, (IContainer)clone, (IContainer)original));
                    }
                    continue;
                }
                if (stopline.getOffset() > length) {
                    commandRoot.addExtraCommand(PropertyChangeCommandFactory.createCommand(
                            stopline, "Offset", stopline.getOffset() - length));
                    commandRoot.addExtraCommand(new ChangeParentCommand(stopline, (IContainer)clone, (IContainer)original));
                }
            }

            // Both roads get their stoplines updated after the moves above, since each road now
            // has a different length and set of stoplines.
            commandRoot.addExtraCommand(new UpdateStoplinesCommand(originalRoad));
            commandRoot.addExtraCommand(new UpdateStoplinesCommand(cloneRoad));

            // The clone now reaches the original's old target junction, so lane connectors there
            // that named the original as source or target are repointed to the clone.
            if (cloneRoad.getTarget() instanceof RoadJunction) {
                RoadJunction junction = (RoadJunction)cloneRoad.getTarget();
                for (LaneConnector connector:(List<LaneConnector>)(List)junction.getLaneConnectors()) {
                    if (connector.getSource() == original) {
                        commandRoot.addExtraCommand(
                                PropertyChangeCommandFactory.createCommand(connector,
                                        "Connection Source", cloneRoad));
                    }
                    if (connector.getTarget() == original) {
                        commandRoot.addExtraCommand(
                                PropertyChangeCommandFactory.createCommand(connector,
                                        "Connection Target", cloneRoad));
                    }
                }
            }

        }

        if (original instanceof Conveyor && clone instanceof Conveyor) {
            Conveyor originalConveyor = (Conveyor)original;
            double length = PathPositions.getLength(originalConveyor);
            // TODO conveyor has access to children. Move to conveyor
            for (AbstractGraphicalElement m:(Collection<AbstractGraphicalElement>)(Collection)originalConveyor.getGraphicalChildren()) {
                // Only material markups have an offset to compare; other children stay with the
                // original conveyor.
                if ((Object)m instanceof AbstractMaterialMarkup) {
                    AbstractMaterialMarkup mark = (AbstractMaterialMarkup)(Object)m;
                    if (mark.getOffset() > length) {
                        commandRoot.addExtraCommand(PropertyChangeCommandFactory.createCommand(
                                mark, "Offset", mark.getOffset() - length));
                        commandRoot.addExtraCommand(new ChangeParentCommand(mark, (IContainer)clone, (IContainer)original));
                    }
                }
            }
        }

    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractGraphicalElement> T createClone(T original) {
        // Graphical children are removed from the clone, iterating over a snapshot so the live
        // child collection is not changed while it is walked. The clone thus starts empty, and
        // children reach it only through the queued moves.
        T clone = (T)original.clone();
        if (clone instanceof IGraphicalContainer) {
            IGraphicalContainer gc = (IGraphicalContainer)clone;
            Collection<Object> allClones = new ArrayList<Object>(gc.getGraphicalChildren());
            for (Object el:allClones) {
                gc.removeModelElement((AbstractModelElement)el);
            }
        }
        return clone;
    }


    @Override
    public void redo() {
        final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        boolean t = workspace.acquireTransaction();
        try {
            // Redo repeats the direct edits from split in the same order, then replays the extra
            // commands so that child moves find the clone back in its container.
            if (original instanceof IConnection && clone instanceof IConnection) {
                IConnection connection = (IConnection)original;
                connection.setTarget(null);
            }
            if ((original instanceof IPolylineModel) && headPoints != null) {
                IPolylineModel path = (IPolylineModel)original;
                path.setPointList(headPoints);
            }
            if (clone != null) {
                container.addModelElement(clone);
            }
        } finally {
            if (t)
                workspace.endTransaction();
        }
        extraCommands.redo();
        super.redo();
    }

    @Override
    public void undo() {
        // Extra commands are undone first, so moved children return to the original before the
        // clone is removed.
        extraCommands.undo();
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        boolean t = workspace.acquireTransaction();
        try {
            if (original instanceof IConnection) {
                IConnection connection = (IConnection)original;
                // The source is restored too, even though split only cleared the target.
                connection.setSource(originalSource);
                connection.setTarget(originalTarget);
            }
            if (originalPoints != null && original instanceof IPolylineModel) {
                ((IPolylineModel)original).setPointList(originalPoints);
            }
            if (clone != null) {
                // The clone is removed from its current parent if that parent is a container,
                // falling back to the parent captured at construction.
                AbstractModelElement cloneParent = clone.getParent();
                if (cloneParent instanceof IContainer)
                    ((IContainer)cloneParent).removeModelElement(clone);
                else if (container != null)
                    container.removeModelElement(clone);
            }
        } finally {
            if (t)
                workspace.endTransaction();
        }
        super.undo();
    }

    @Override
    public void addExtraCommand(ICommand command) {
        // Delegates so that static helpers like addChildrenUpdateCommands can queue commands on
        // this split.
        extraCommands.addExtraCommand(command);
    }
}
