/*
 * Edits an overhead crane, adding bridge handles and a fixed set of eight resize handles. While
 * active, a listener on the model keeps two crane models in step. When children are added or
 * removed, it rebuilds the edited crane's bridges from clones of the origin's bridges and
 * recreates the handles. When a bridge property changes, it copies the new value onto the bridge
 * at the same index. On commit, the command carries extra property changes that write each edited
 * bridge's parking position and trolley location onto the original bridges.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.handles.resize.OverheadCraneHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.OverheadCraneOperation;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;

public class OverheadCraneEditor extends GenericEditor
{

	public OverheadCraneEditor(final AbstractModelElement elementModel, final IEditable elementEditable)
	{
		super(elementModel, elementEditable);
	}

	@Override
	protected void createHandles()
	{
		super.createHandles();
		final OverheadCrane crane = (OverheadCrane) model;
		// One left and one right handle are added for the whole crane, not one pair per bridge;
		// with no bridges there are none.
		if (crane.getNumberOfBridges() > 0)
		{
			handles.add(
					new OverheadCraneHandle((EditableOverheadCrane) editable, OverheadCraneHandle.Type.BRIDGE_LEFT));
			handles.add(
					new OverheadCraneHandle((EditableOverheadCrane) editable, OverheadCraneHandle.Type.BRIDGE_RIGHT));
		}
	}

	@Override
	protected void createResizeHandles()
	{
		// Replaces the base set with eight handles; the numbers are passed to ResizeHandle
		// unchanged.
		handles.add(new ResizeHandle(editable, 13));
		handles.add(new ResizeHandle(editable, 15));
		handles.add(new ResizeHandle(editable, 5));
		handles.add(new ResizeHandle(editable, 7));

		handles.add(new ResizeHandle(editable, 1));
		handles.add(new ResizeHandle(editable, 12));
		handles.add(new ResizeHandle(editable, 4));
		handles.add(new ResizeHandle(editable, 3));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass)
	{
		if (operationClass == OverheadCraneOperation.class)
			return (T) new OverheadCraneOperation((EditableOverheadCrane) editable);
		return super.createOperation(operationClass);
	}

	@Override
	public EditCommand createCommand()
	{
		EditCommand command = super.createCommand();
		final EditableOverheadCrane editableCrane = (EditableOverheadCrane) editable;
		int numberOfBridges = editableCrane.getModel().getNumberOfBridges();
		// Bridges are paired by list index, so the origin must have at least as many bridges as
		// the edited model. For three bridges, six extra commands are added, two per index.
		for (int i = 0; i < numberOfBridges; i++)
		{
			OverheadCraneBridge editableBridge = (OverheadCraneBridge) editableCrane.getModel().getBridges().get(i);
			OverheadCraneBridge original = (OverheadCraneBridge) editableCrane.getOrigin().getBridges().get(i);
			command.addExtraCommand(new PropertyChangeCommand(new StructuredSelection(original),
					"BRIDGE_PARKING_POSITION", editableBridge.getParkingPosition()));
			command.addExtraCommand(new PropertyChangeCommand(new StructuredSelection(original),
					"TROLLEY_LOCATION", editableBridge.getTrolleyLocation()));
		}
		return command;
	}

	private PropertyChangeListener modelChangeListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(final PropertyChangeEvent evt)
		{
			AbstractModelElement source = (AbstractModelElement) evt.getSource();

			boolean childAdded = "Child added".equals(evt.getPropertyName());
			boolean childRemoved = "Child removed".equals(evt.getPropertyName());

			if ((source == model) && (childAdded || childRemoved))
			{
				EditableOverheadCrane editableCrane = (EditableOverheadCrane) editable;
				OverheadCrane model = editableCrane.getModel();
				// The list is copied first because removing elements while iterating the live
				// bridge list would change it mid-loop.
				new ArrayList<>(model.getBridges()).forEach(model::removeModelElement);

				editableCrane.getOrigin().getBridges().stream().map(OverheadCraneBridge::clone)
						.forEach(model::addModelElement);

				// Handles depend on the bridge count, so they are rebuilt after the bridges are
				// replaced.
				recreateHandles();
			}

			// Reached for events from a direct child of the model, such as a bridge. The two
			// blocks are independent, so one event can pass both checks.
			if (source.getParent() == model)
			{
				int index;
				// The local variable shares the field's name, so the field is read through the
				// outer instance.
				OverheadCrane model = (OverheadCrane) OverheadCraneEditor.this.model;
				OverheadCrane origin = (OverheadCrane) editable.getModel();
				// Taking the smaller count keeps both get(index) calls in range when the two
				// cranes have different numbers of bridges.
				int numberOfBridges = Math.min(model.getNumberOfBridges(), origin.getNumberOfBridges());
				for (index = 0; index < numberOfBridges; index++)
				{
					if (model.getBridges().get(index) == source)
					{
						// A ClassCastException from the bridge cast or from setPropertyValue is
						// reported on standard error, and the event is otherwise dropped.
						try
						{
							OverheadCraneBridge bridge = (OverheadCraneBridge) origin.getBridges().get(index);
							bridge.setPropertyValue(evt.getPropertyName(), evt.getNewValue());
						}
						catch (ClassCastException e)
						{
							System.err
									.println("OverheadCraneEditor.propertyChange() " + "Cannot set property "
											+ evt.getPropertyName() + " with value of type "
											+ evt.getNewValue().getClass().getName());
						}
					}
				}
			}
		}
	};

	@Override
	public void activate()
	{
		super.activate();
		model.addPropertyChangeListener(modelChangeListener);
	}

	@Override
	public void deactivate()
	{
		model.removePropertyChangeListener(modelChangeListener);
		super.deactivate();
	}

}
