/*
 * Extends state creation so that, while a new state is placed, the container's transitions and
 * initial state pointers that lack an end are shown as clones the new state can attach to. start()
 * clones each such connection and wraps the clone in an editable. It puts that editable into a set
 * shared with the state's editable and maps the original to it. It also shows a feedback for the
 * clone and lets a MixedPropertyChangeCommand record the clone's changes. finish() moves those
 * recorded changes onto the original connections and bundles them with adding the new element into
 * one undoable EditCommand.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.MixedPropertyChangeCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.TransitionConnectable;
import com.miremex.graphicaleditor.editable.model.statechart.AbstractBaseStateEditable;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStateConnection;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStatePointer;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.model.statechart.StatePointerFeedback;
import com.miremex.graphicaleditor.feedbacks.model.statechart.TransitionFeedback;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class StateCreationTool extends CreationTool
{
	/**keep original hanging transitions (without source/target)*/
	private LinkedHashSet<EditableStateConnection> hangingTransitions;	
	/**keep hanging connections connected to copied elements*/
	private Map<AbstractStateChartElement, IEditable> editableByElement=new HashMap<AbstractStateChartElement, IEditable>();
	/**feedbacks for showing hanged transitions*/
	private ArrayList<AbstractFeedback> feedbacks=new ArrayList<AbstractFeedback>();
	/**
	 * Created on the container in start(); records property changes made to the cloned
	 * connections, and finish() re-targets them to the originals before running them as part of
	 * the EditCommand.
	 */
	private MixedPropertyChangeCommand propertyCommand;
	
	
	public StateCreationTool(Class elementClass)
	{
		super(elementClass);
	}
	
	@Override
	protected void start()
	{
		super.start();
		
		// With no editable from the base start, no cloning, feedback or property recording is set
		// up.
		if (editable==null)
		{
			return;
		}
		
		// A fresh set for each start; the same instance is handed to the editable and later walked
		// by finish() for normalization.
		hangingTransitions=new LinkedHashSet<EditableStateConnection>();
		((TransitionConnectable)editable).setHangingTransitions(hangingTransitions);
		
		propertyCommand=new MixedPropertyChangeCommand(getViewer().getContainerElement());
		
		ActiveObjectClass aoc=(ActiveObjectClass)getViewer().getContainerElement();
		
		@SuppressWarnings("unchecked")
		Collection<AbstractStateChartElement> connections=(Collection<AbstractStateChartElement>)(Collection)aoc.getStateChartConnections();		
		// create dummy connections for user can see and align that conections
		for (AbstractStateChartElement connection : connections)
		{
			if (connection instanceof Transition)
			{
				Transition transition=(Transition) connection;
				// Connections with both ends set are skipped; only those missing a source, a
				// target or both are cloned.
				if (transition.getSource()!=null&&transition.getTarget()!=null)
				{
					continue;
				}
				// The clone is what the user edits, so the original stays untouched until the
				// property command built in finish() is executed.
				Transition clonedTransition = (Transition)connection.clone();
				EditableTransition editableTransition=new EditableTransition(clonedTransition)
				{
					@Override
					public boolean arePointsChanging()
					{
						return false;
					}						
				};
				// The clone is linked to its original, and its ends are copied from the original
				// so it refers to the same states, including the missing one.
				editableTransition.setOrigin(connection);
				editableTransition.getModel().setSource(transition.getSource());
				editableTransition.getModel().setTarget(transition.getTarget());
				
				hangingTransitions.add(editableTransition);
				editableByElement.put(connection, editableTransition);
				
				// Starts recording on the clone; the recording is redirected to the original
				// connection in finish().
				propertyCommand.startListen(clonedTransition);
				
				TransitionFeedback feedback=new TransitionFeedback(editableTransition);
				feedbacks.add(feedback);
				getViewer().getFeedbackLayer().add(feedback);
			}
			else if (connection instanceof InitialStatePointer)
			{
				InitialStatePointer statePointer=(InitialStatePointer) connection;
				// A pointer that already has a target is skipped.
				if (statePointer.getTarget()!=null)
				{
					continue;
				}
				InitialStatePointer clonedStatePointer = (InitialStatePointer)connection.clone();
				EditableStatePointer editableStatePointer=new EditableStatePointer(clonedStatePointer)
				{
					@Override
					public boolean arePointsChanging()
					{
						return false;
					}						
				};
				editableStatePointer.setOrigin(connection);
				editableStatePointer.getModel().setTarget(statePointer.getTarget());
				
				hangingTransitions.add(editableStatePointer);
				editableByElement.put(connection, editableStatePointer);
				
				propertyCommand.startListen(clonedStatePointer);
				
				StatePointerFeedback feedback=new StatePointerFeedback(editableStatePointer);
				feedbacks.add(feedback);
				getViewer().getFeedbackLayer().add(feedback);
			}
		}
	}

	@Override
	protected void update()
	{
		// disconnect hanged connection (connectable will be added into command)
		((AbstractBaseStateEditable)editable).connect(null);
		// Runs the detach before every base update, so a connection made in an earlier update does
		// not stay attached.
		super.update();
	}
	
	@Override
	public void deactivate()
	{
		// Only the hanging-connection feedbacks are removed here; the list itself is not cleared.
		for (AbstractFeedback fb : feedbacks)
		{
			getViewer().getFeedbackLayer().remove(fb);
		}
		super.deactivate();
	}
	
	@Override
	protected void finish()
	{
		((AbstractBaseStateEditable)editable).connect(null);
		// The base command stops listening and loses its element; the new element is instead added
		// through containerCommand below.
		command.stopListen();
		command.setElement(null);

		// Execute and redo add the new element to the container, undo removes it; redo and undo
		// also run the base behaviour.
		AbstractCommand containerCommand = new AbstractCommand(getViewer().getContainerElement())
		{
			@Override
			public void execute()
			{
				getContainer().addModelElement(StateCreationTool.this.element);
			}
			
			@Override
			public void redo()
			{
				getContainer().addModelElement(StateCreationTool.this.element);
				super.redo();
			}
			
			@Override
			public void undo()
			{
				getContainer().removeModelElement(StateCreationTool.this.element);
				super.undo();
			}
		};

		// Normalization happens before propertyCommand stops listening to the clones in the next
		// loop, so any changes it makes are still recorded.
		for (EditableStateConnection connection : hangingTransitions)
		{
			if (connection instanceof INormalizable)
			{
				((INormalizable)connection).normalize(null);
			}
		}
		
		// For each original-to-clone pair, recording on the clone ends and the recorded changes
		// are re-pointed at the original, so executing the command edits the real connection.
		for (Map.Entry<AbstractStateChartElement, IEditable> entry : editableByElement.entrySet())
		{
			propertyCommand.stopListen(entry.getValue().getModel());
			propertyCommand.replaceElement(entry.getValue().getModel(), entry.getKey());
		}
		
		// Adding the element and the connection changes form one entry on the stack, so a single
		// undo reverts both.
		EditCommand addCommand=new EditCommand(getViewer().getContainerElement(),
			containerCommand, 
			propertyCommand);
			
		addCommand.executeInStack("Create " + element.getObjectTypeName());
		
		getViewer().setCursor(MireMexCursors.GE_NORMAL);

		getViewer().setSelectionToElement(element, false);
	
		// A state that shows its label goes straight into label editing; otherwise the default
		// tool returns and selection listeners are told about the new selection.
		if (element instanceof AbstractGraphicalElement
				&& ((AbstractGraphicalElement) element).isShowLabel())
			getToolManager().setActiveTool(new LabelEditTool((AbstractGraphicalElement) element, false));
		else
		{
			getToolManager().setDefaultTool();
			getViewer().notifySelectionListeners();			
		}
	}
}
