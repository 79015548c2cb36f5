/*
 * Edits a pathway or queue serpentine through point handles on the editable's points, and builds
 * the matching point-move operation for each kind. It keeps its own references to the element and
 * editable so it can hand the same pair to the single and compound editors it creates.
 * updateHandles swaps the shown handles for freshly created ones, scaled to the current zoom.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePathway;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.point.PathwayPointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.graphicaleditor.operations.point.QueueSerpentinePointMoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;

import java.util.LinkedHashMap;
import java.util.Map;

public class PathwayEditor extends GenericEditor implements ICreateCompaundEditor, ICreateEditor
{

	private AbstractModelElement element;
	private IEditable pathwayEditable;

	public PathwayEditor(AbstractModelElement element, IEditable pathwayEditable)
	{
		super(element, pathwayEditable);
		this.element = element;
		this.pathwayEditable=pathwayEditable;
	}

	@Override
	protected void createHandles()
	{
		// The editable must implement IPointable; its point count, not the model, drives the
		// number of handles.
		int size = ((IPointable) pathwayEditable).getPointsCount();
		if(element instanceof QueueSerpentine)
		{
			for (int i = 0; i < size; i++)
			{
				// For a queue serpentine of 10 points, this keeps indexes 0, 1, 2, 3, 6, 8 and 9:
				// every third point plus the first three and last two.
				if(i%3 == 0 || i == 1  || i == 2 || i == size - 2 || i == size-1)
					handles.add(new PointHandle(pathwayEditable, i));
			}
		}
		else
			for (int i = 0; i < size; i++)
			{
				// Any other element gets a handle on every point.
				handles.add(new PointHandle(pathwayEditable, i));
			}
	}

	@Override
	public IEditor createEditor()
	{
		// The new editor receives the same element and editable objects, not copies.
		return new PathwayEditor(element, pathwayEditable);
	}

	@Override
	public IEditor createCompaundEditor()
	{
		Map<AbstractModelElement, IEditable> map = new LinkedHashMap<>();
		map.put(element, pathwayEditable);
		return new CompoundEditor(map);
	}

	protected void updateHandles()
	{
		// Needs a viewer. Old handles are taken off the handle layer before the list is cleared
		// and rebuilt.
		for (AbstractHandle handle : handles)
		{
			getViewer().getHandleLayer().remove(handle);
		}
		handles.clear();
		createHandles();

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
	public <T extends IOperation> T createOperation(Class<T> operationClass)
	{
		// The choice depends on the editable's type. An editable that is neither falls through to
		// the base editor.
		if(operationClass == PointMoveOperation.class && pathwayEditable instanceof EditablePathway)
			return (T) new PathwayPointMoveOperation(pathwayEditable);
		if(operationClass == PointMoveOperation.class && pathwayEditable instanceof EditableQueueSerpentine)
			return (T) new QueueSerpentinePointMoveOperation(pathwayEditable);
		return super.createOperation(operationClass);
	}

}
