/*
 * Turns the answers in EnvironmentProperties into new model elements and the commands that add
 * them, for a population creation. createInitialCommand can change the flowchart role of an
 * existing type. createAgentType, createEmbeddedObject and the agent shape return elements the
 * caller adds. The other methods return commands: source data parameters go into the type, and a
 * presentation and agent shape go into the current levels. createAnimationCommands reads the
 * population's position, so the population should already be placed when it is called.
 */
package com.miremex.ui;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The parts of a population creation (CreatePopulationCommand): each method makes new elements
 * and returns the commands that add them, or the element for the caller's own command.
 */
public final class PopulationCommands {
	/** Radius of the circle that new agent types get as their look. */
	private static final double AGENT_SHAPE_RADIUS = 5;
	/** Vertical distance between the things placed under the population. */
	private static final double ROW = 25;

	private PopulationCommands() {
	}

	/**
	 * An existing type used for the population takes the dropped agent's flowchart role when it
	 * has another one; null when there is nothing to change.
	 */
	public static ICommand createInitialCommand(EnvironmentProperties properties) {
		// existingType and flowChartsUsage are read before useExistingType is checked, and both
		// may be null.
		ActiveObjectClass existing = (ActiveObjectClass) properties.existingType.getValue();
		Object usage = properties.flowChartsUsage.getValue();
		// No command is made when no existing type is used, none is chosen, no role is given or
		// the type already has that role (compared by identity).
		if (!(Boolean) properties.useExistingType.getValue() || existing == null || usage == null || usage == existing.getFlowChartsUsage())
			return null;
		return PropertyChangeCommandFactory.createCommand(existing, "Flowcharts Usage", usage); //$NON-NLS-1$
	}

	/** A new agent type of the chosen name (made free in the model) and flowchart role, not added. */
	public static ActiveObjectClass createAgentType(EnvironmentProperties properties) {
		Model model = properties.getAgentTypeOwner();
		ActiveObjectClass type = ElementCreator.createElement(ActiveObjectClass.class, model);
		// getFreeElementName turns the chosen name into one that is free in the model, so the new
		// type does not clash with an existing element.
		type.setName(model.getFreeElementName((String) properties.agentTypeName.getValue()));
		type.setFlowChartsUsage((FlowChartsUsage) properties.flowChartsUsage.getValue());
		return type;
	}

	/** The parameters the source data names, added to the agent type 50 apart from the top. */
	public static List<ICommand> createSourceDataCommands(ActiveObjectClass type, PopulationSourceData data, Model model) {
		List<ICommand> commands = new ArrayList<>();
		// No source data gives an empty list, not null.
		if (data == null)
			return commands;
		int y = 0;
		for (String name : data.getParameterNames()) {
			Parameter parameter = ElementCreator.createElement(Parameter.class, type);
			parameter.setName(type.getFreeElementName(name));
			parameter.setX(50);
			// y grows before it is set, so the first parameter sits at (50, 50), the second at
			// (50, 100), and so on.
			parameter.setY(y += 50);
			// Each parameter is created with the type as owner but is only added when the returned
			// command runs.
			commands.add(PropertyChangeCommandFactory.createCreateCommand(type, parameter));
		}
		return commands;
	}

	/** A new agent type on its own gets its look: a small circle at its origin. */
	public static List<ICommand> createMapperCommands(EnvironmentProperties properties, ActiveObjectClass type) {
		List<ICommand> commands = new ArrayList<>();
		// A circle is only added when the type shows no presentation yet and has a current level
		// to hold it.
		if (!ModelUtilities.isPresentationVisible(type) && type.getCurrentLevel() != null)
			commands.add(PropertyChangeCommandFactory.createCreateCommand(type.getCurrentLevel(), agentShape()));
		return commands;
	}

	/** The population (or single agent) of the type, named as chosen (made free in the environment), not added. */
	public static EmbeddedObject createEmbeddedObject(EnvironmentProperties properties, ActiveObjectClass type) {
		ActiveObjectClass owner = properties.getPopulationOwner();
		String name = (String) properties.populationName.getValue();
		// An empty name falls back to the type name with a lower-case first letter, so type Truck
		// gives "truck", then made free in the owner.
		if (name == null || name.isEmpty())
			name = Character.toLowerCase(type.getName().charAt(0)) + type.getName().substring(1);
		EmbeddedObject eo = new EmbeddedObject(owner.getFreeElementName(name), type);
		eo.setId(IdGenerator.getId());
		eo.setParent(owner);
		// The replicated flag is set only in POPULATION layout mode; other modes make a single
		// agent.
		eo.setReplicatedFlag(properties.layoutMode.getValue() == AgentLayoutMode.POPULATION);
		return eo;
	}

	/**
	 * The look of the population in its environment: a new type gets its circle, and the
	 * population gets a presentation of its agents placed one row (ids.get() rows) below it.
	 */
	public static List<ICommand> createAnimationCommands(EnvironmentProperties properties, ActiveObjectClass type,
			EmbeddedObject population, Supplier<Integer> ids) {
		// The type's shape commands come first, so they run before the presentation is added.
		List<ICommand> commands = new ArrayList<>(createMapperCommands(properties, type));
		ActiveObjectClass owner = properties.getPopulationOwner();
		// Without a current level in the owner, no presentation is made, ids is not called and the
		// population keeps no presentation.
		if (owner.getCurrentLevel() != null) {
			EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
			presentation.setId(IdGenerator.getId());
			presentation.setName(population.getName() + "_presentation"); //$NON-NLS-1$
			presentation.setLabel(new Label(presentation));
			presentation.setX(population.getX());
			// ids.get() is called once; a value of 2 puts the presentation 50 below the
			// population, at the same x.
			presentation.setY(population.getY() + ROW * ids.get());
			// The presentation is linked to the population here, before the command that adds it
			// to the level runs.
			population.setPresentation(presentation);
			commands.add(PropertyChangeCommandFactory.createCreateCommand(owner.getCurrentLevel(), presentation));
		}
		return commands;
	}

	/** Puts the population into its environment ("In Environment"). */
	public static ICommand createLinkCommand(EmbeddedObject population, ActiveObjectClass environment) {
		return PropertyChangeCommandFactory.createCommand(population, "In Environment", Boolean.TRUE); //$NON-NLS-1$
	}

	private static Oval agentShape() {
		// The shape has no owner when made and gets one when the create command adds it to the
		// type's level.
		Oval shape = ElementCreator.createElement(Oval.class, null);
		shape.setName("shape"); //$NON-NLS-1$
		shape.setRadiusX(AGENT_SHAPE_RADIUS);
		shape.setRadiusY(AGENT_SHAPE_RADIUS);
		return shape;
	}
}
