/*
 * Edits a path or conveyor as connected segments. It builds point, connection and label handles
 * from the model's point list, rebuilds them when the point count or control points change, and
 * decides which operations apply from the interfaces the editable implements. On commit, it
 * attaches extra commands that either merge the edited element into a bidirectional path it meets
 * at an end or split the path or conveyor it connects to. For conveyors, it also refreshes every
 * connected conveyor. The same model and editable back the single and compound editors it creates.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.ConveyorSplitCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.SplitPathCommand;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.handles.point.PathHandle;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.point.ConnectionOperation;
import com.miremex.graphicaleditor.operations.point.CurvePointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PathPointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.MergePathCommand;
import com.miremex.objectmodel.commands.UpdateConveyorCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.ui.PathPositions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PathEditor<T extends AbstractMarkup & IPolylineModel & IConnection & ISegmentModel & IControlPoints> extends GenericEditor
        implements ICreateCompaundEditor, ICreateEditor
{
    /**
     * The casts check only the erased types, AbstractMarkup and EditableConnectableSegments; the
     * other bounds of T are assumed, not checked.
     */
    public PathEditor(AbstractModelElement elementModel, IEditable elementEditable) {
        super(elementModel, elementEditable);
        pathModel = (T) elementModel;
        segments = (EditableConnectableSegments<T>) elementEditable;
    }

    @Override
    public EditCommand createCommand()
    {
        EditCommand result = super.createCommand();
        // The container is passed to any split command as its top parent.
        AbstractContainerElement topParent = getContainerElement();

        // Only path and conveyor editables get merge, split or conveyor-update commands; other
        // segment kinds keep just the base command.
        if(segments instanceof EditablePath)
            createAdditionalCommands(result, topParent, (EditablePath)segments);
        if(segments instanceof EditableConveyor)
            createAdditionalCommands(result, topParent, (EditableConveyor)segments);

        return result;
    }

    /**
     * Handles each end of the segment attached to a path or conveyor, source first and then
     * target, adding either a merge or a split command for it. Conveyor updates are appended last.
     * Being static, it depends only on its arguments and not on any editor state.
     */
    public static <T extends AbstractMarkup & IPolylineModel & IConnection & ISegmentModel & IControlPoints>
    void createAdditionalCommands(IHasExtraCommand result, AbstractContainerElement topParent,
                                  EditableConnectableSegments<T> segment) {
        // One point object is reused, first for the source lookup and then for the target lookup.
        PrecisionPoint point = new PrecisionPoint();

        //source
        if(segment.getSource() instanceof Path || segment.getSource() instanceof Conveyor )
        {
            AbstractMarkup pathSrc = (AbstractMarkup) segment.getSource();
            boolean bidirectional = isBidirectionalPair(pathSrc, segment.getOrigin());

            // Worked example: a point list of 9 entries gives 9 / 3 - 1 = 2, so vertex index 0 or
            // 2 marks an end of the source path.
            int numSegments = ((IPolylineModel) pathSrc).getPointList().size() / 3 - 1;

            point.setLocation(segment.getSourcePoint());
            int indexToSplitSrc = PathPositions.getVertexIndex((IPolylineModel)pathSrc, point);

            // A merge happens only when both elements are bidirectional paths and the source point
            // lies at the first or last vertex. Otherwise, including every conveyor case, a split
            // command is built with 0 selecting the source end.
            if (bidirectional && (indexToSplitSrc == 0 || indexToSplitSrc == numSegments)) {
                // The second flag is true for the source end. The third flag is false at the first
                // vertex and true at the last.
                if(indexToSplitSrc == 0)
                    result.addExtraCommand(new MergePathCommand(segment.getOrigin(), pathSrc, true, false));
                else if( indexToSplitSrc == numSegments)
                    result.addExtraCommand(new MergePathCommand(segment.getOrigin(), pathSrc, true, true));
            } else {
                result.addExtraCommand(createSplitCommand(topParent, segment, 0));
            }
        }

        //target
        if(segment.getTarget() instanceof Path || segment.getTarget() instanceof Conveyor)
        {
            AbstractMarkup pathTrg = (AbstractMarkup) segment.getTarget();
            boolean bidirectional = isBidirectionalPair(pathTrg, segment.getOrigin());

            int numSegments = ((IPolylineModel) pathTrg).getPointList().size() / 3 - 1;

            point.setLocation(segment.getTargetPoint());
            int indexToSplitTrg = PathPositions.getVertexIndex((IPolylineModel)pathTrg, point);

            // Follows the same rule as the source end, but with the second merge flag false and
            // split index 1 for the target.
            if (bidirectional && (indexToSplitTrg == 0 || indexToSplitTrg == numSegments)) {
                if(indexToSplitTrg == 0)
                    result.addExtraCommand(new MergePathCommand(segment.getOrigin(), pathTrg, false, false));
                else if( indexToSplitTrg == numSegments)
                    result.addExtraCommand(new MergePathCommand(segment.getOrigin(), pathTrg, false, true));
            } else {
                result.addExtraCommand(createSplitCommand(topParent, segment, 1));
            }
        }

        // Every conveyor found connected to the origin conveyor gets an update command, appended
        // after any merge or split commands.
        if(segment instanceof EditableConveyor)
        {
            Conveyor mainModel = ((EditableConveyor) segment).getOrigin();
            final List<Conveyor> connected = new ArrayList<>();
            MaterialUtilities.findConnectedConveors(mainModel, connected);
            connected.forEach(conveyor -> {
                UpdateConveyorCommand command = new UpdateConveyorCommand(conveyor);
                result.addExtraCommand(command);
            });
        }
    }

    private static <T extends AbstractMarkup & IPolylineModel & IConnection & ISegmentModel & IControlPoints>
    SplitPathCommand createSplitCommand(AbstractContainerElement topParent,
                                        EditableConnectableSegments<T> segmentsToSplit, int targetSplit) {
        SplitPathCommand command;
        // A conveyor editable gets the conveyor-specific split subclass; every other editable gets
        // the generic split command.
        if(segmentsToSplit instanceof EditableConveyor)
            command = new ConveyorSplitCommand(topParent, (EditableConveyor) segmentsToSplit, targetSplit);
        else
            command = new SplitPathCommand(topParent, segmentsToSplit, targetSplit);
        return command;
    }

    /**
     * Returns true only when both elements are Paths and both are bidirectional. A Conveyor on
     * either side always gives false, so conveyors are split, never merged.
     */
    private static boolean isBidirectionalPair(AbstractModelElement pathSrc, AbstractModelElement path) {
        if (pathSrc instanceof Path && path instanceof Path) {
            if (((Path)path).isBidirectional() && ((Path)pathSrc).isBidirectional())
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    @Override
    public IEditor createEditor() {
            // The new editor shares this editor's model and editable objects.
            return new PathEditor<>(pathModel, segments);
    }

    @Override
    public IEditor createCompaundEditor() {
        // A single-entry map holding this editor's model and editable.
        Map<AbstractModelElement, IEditable> map = new LinkedHashMap<>();
        map.put(pathModel, segments);
        return new CompoundEditor(map);
    }

    T pathModel;
    EditableConnectableSegments<T> segments;

    @Override
    protected void createHandles()
    {
        // Worked example with n = 9: indexes 0 and 6 are skipped, and 3 always gets a PathHandle.
        // Indexes 1, 2, 4, 5, 7 and 8 get a handle only when the origin has control points
        // enabled.
        int n = ((IPolylineModel) pathModel).getPointList().size();
        for (int i = 0; i < n; i++)
        {
            if (i == 0 || i == n - 3)
                continue;
            if (i % 3 == 0)
            {
                handles.add(new PathHandle(segments, i));
            }
            else
            {
                if ((segments.getOrigin()).isControlPoints()) {
                    handles.add(new PathHandle(segments, i));
                }
            }
        }
        // Two connection handles, with indexes 0 and 1, follow the point handles.
        handles.add(new ConnectionHandle(segments, 0));
        handles.add(new ConnectionHandle(segments, 1));
        // The label handle is added last, and only when the editable is ILabeled, as
        // supportsOperation decides.
        if (supportsOperation(LabelMoveOperation.class))
            handles.add(new LabelHandle(segments));
    }

    private PropertyChangeListener pointListListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            if ("Conrol Points".equals(evt.getPropertyName()))
            {
                updateHandles();
            }
            if ("pointlist changed".equals(evt.getPropertyName()))
            {
                if (evt.getNewValue() instanceof PointList && evt.getOldValue() instanceof PointList)
                {
                    PointList n = (PointList) evt.getNewValue();
                    PointList o = (PointList) evt.getOldValue();
                    // A change that keeps the point count, such as moving a point, leaves the
                    // existing handles in place. Only adding or removing points rebuilds them.
                    if (o.size() != n.size())
                        updateHandles();
                }

            }
        }
    };

    @Override
    public void activate()
    {
        // The listener is attached only for the active period, so handles are rebuilt only while
        // the editor is active.
        pathModel.addPropertyChangeListener(pointListListener);
        super.activate();
    }

    @Override
    public void deactivate()
    {
        pathModel.removePropertyChangeListener(pointListListener);
        super.deactivate();
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> clazz)
    {
        // Answers from the editable's interfaces alone and never asks the base class, so any
        // operation not listed here is unsupported.
        if (clazz == PathPointMoveOperation.class)
            return segments instanceof IPositionable;
        if (clazz == MoveOperation.class)
            return segments instanceof IPositionable;
        // isAssignableFrom also accepts subclasses of CloneOperation. Cloning also needs a
        // positionable, clonable editable whose model can be cloned alone.
        if (CloneOperation.class.isAssignableFrom(clazz)) {
            if (segments instanceof IPositionable && !(segments instanceof INotClonable)
                    && CloneHelper.canBeClonedAlone(pathModel))
                return true;
            else
                return false;
        }
        if (clazz == ResizeOperation.class)
            return segments instanceof IResizable;
        if (clazz == RotateOperation.class)
            return segments instanceof IRotatable;
        if (clazz == LabelMoveOperation.class)
            return segments instanceof ILabeled;
        if (clazz == PointMoveOperation.class)
            return segments instanceof IPointable;
        if (clazz == CurvePointMoveOperation.class)
            return segments instanceof IPointable;
        if (clazz == ConnectionOperation.class)
            return segments instanceof Connectable;
        return false;
    }

    protected void updateHandles()
    {
        // Needs a viewer. Old handles leave the handle layer before the list is cleared, so none
        // stay drawn.
        for (AbstractHandle handle : handles)
        {
            getViewer().getHandleLayer().remove(handle);
        }
        handles.clear();
        createHandles();

        // New handles are scaled to the viewer's current zoom before they are shown.
        double scale = getViewer().getZoomManager().getZoom();

        for (AbstractHandle handle : handles)
        {
            handle.setScale(scale);
            getViewer().getHandleLayer().add(handle);
        }
        getViewer().getFeedbackLayer().repaint();
    }

    @SuppressWarnings("unchecked")
    @Override
	public <T2 extends IOperation> T2 createOperation(Class<T2> operationClass)
    {
        // Only ConnectionOperation is built here, from the segments editable; every other
        // operation comes from the base editor.
        if (operationClass == ConnectionOperation.class)
            return (T2) new ConnectionOperation(segments);
        return super.createOperation(operationClass);
    }
}
