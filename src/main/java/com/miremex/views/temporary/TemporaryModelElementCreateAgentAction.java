/*
 * addAgentsSubmenu builds one of these actions for each agent type in the target container's
 * model, all sharing the current temporary set and the selected graphical temporary elements. When
 * an action runs, it finds the agent type that encloses the target container and reserves one free
 * name per element. For each element it queues a create command for the element in the target
 * container and one for a new embedded agent at the element's coordinates. It executes them on the
 * workspace stack as one command, then clears the temporary set.
 */
package com.miremex.views.temporary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSet;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.util.IdGenerator;

/**
 * Turns temporary elements (e.g. places found by a map search) into agents of one agent type:
 * each selected temporary element is added to its container and gets an agent of that type at
 * its place, all as one undoable command.
 */
public class TemporaryModelElementCreateAgentAction extends Action {
	private final ActiveObjectClass agentType;
	private final TemporaryModelElementsSet set;
	/**
	 * The index pairs each element with names.get(i) when the action runs.
	 */
	private final List<AbstractGraphicalElement> elements;

	public TemporaryModelElementCreateAgentAction(ActiveObjectClass agentType, TemporaryModelElementsSet set,
			List<AbstractGraphicalElement> elements) {
		super(agentType.getName());
		this.agentType = agentType;
		this.set = set;
		this.elements = elements;
	}

	/**
	 * Adds the "create agents" submenu (one entry per agent type of the model) when the selection
	 * holds temporary elements now shown.
	 */
	public static void addAgentsSubmenu(IMenuManager builder, Collection<AbstractModelElement> selection) {
		TemporaryModelElementsSet set = TemporaryModelElements.getInstance().getElementsSet();
		if (set == null) {
			return;
		}
		List<AbstractGraphicalElement> temporary = new ArrayList<>();
		for (TemporaryModelElement t : set.getElements()) {
			// Only elements that are in the current temporary set, in the selection and graphical
			// are kept, in the order of the set.
			if (selection.contains(t.getElement()) && t.getElement() instanceof AbstractGraphicalElement g) {
				temporary.add(g);
			}
		}
		Model model = set.getTargetContainer().getModel();
		// No submenu is added when nothing qualifies or when the target container has no model.
		if (temporary.isEmpty() || model == null) {
			return;
		}
		MenuManager submenu = new MenuManager(GraphicalEditorMessages.createAgents);
		for (ActiveObjectClass type : model.getActiveObjectClasses()) {
			submenu.add(new TemporaryModelElementCreateAgentAction(type, set, temporary));
		}
		builder.add(submenu);
	}

	@Override
	public void run() {
		IContainer target = (IContainer) set.getTargetContainer();
		AbstractModelElement agentContainer = set.getTargetContainer();
		// Walks up the parents to the nearest ActiveObjectClass, which owns the new agents even
		// when the target container lies deeper.
		while (agentContainer != null && !(agentContainer instanceof ActiveObjectClass)) {
			agentContainer = agentContainer.getParent();
		}
		// With no enclosing agent type, nothing is created and the temporary set is kept.
		if (agentContainer == null) {
			return;
		}
		ActiveObjectClass owner = (ActiveObjectClass) agentContainer;
		CompoundCommand command = new CompoundCommand(getText());
		// Only the first letter is lower-cased, so a type named "Truck" gives the base name
		// "truck".
		String baseName = agentType.getName().substring(0, 1).toLowerCase() + agentType.getName().substring(1);
		// As many names as elements are requested in one call, so names.get(i) exists for each i.
		List<String> names = owner.getFreeElementNames(baseName, elements.size());
		for (int i = 0; i < elements.size(); i++) {
			AbstractGraphicalElement element = elements.get(i);
			command.addCommand(PropertyChangeCommandFactory.createCreateCommand(target, element));
			EmbeddedObject agent = new EmbeddedObject(names.get(i), agentType);
			// Each agent gets a fresh id from IdGenerator.
			agent.setId(IdGenerator.getId());
			agent.setX(element.getX());
			agent.setY(element.getY());
			command.addCommand(PropertyChangeCommandFactory.createCreateCommand(owner, agent));
		}
		// Executed as one compound command, so a single undo removes all the elements and agents.
		MiremexWorkspace.getCommandStack().execute(command);
		// Cleared only after the command ran, so the temporary set is gone once its elements are
		// in the model.
		TemporaryModelElements.getInstance().setElementsSet(null);
	}
}
