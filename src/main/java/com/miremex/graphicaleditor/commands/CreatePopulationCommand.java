/*
 * Builds a population from the settings in populationModel by queuing every change into one
 * object-model compound command and then running it. The agent type comes from an existing type,
 * from a database object's type pruned to its mapped parameters, or from a newly built type. In
 * agent-type layout only the type work runs and the type opens in the graphical editor. Otherwise
 * a population object is added with animation, an optional GIS map and a link to the active class.
 * Undo and redo replay that compound and adjust the viewer's selection.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.internal.util.ElementRefresher;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.ui.SourceModeEnum;
import com.miremex.ui.EnvironmentProperties;
import com.miremex.ui.PopulationCommands;
import com.miremex.ui.AgentLayoutMode;
import com.miremex.ui.PopulationSourceData;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.draw2d.geometry.Point;

/**
 * Population creation command
 * 
 * <p>
 * 1. Creates agent type of the population.
 * 2. Unless only the agent type is created, creates the population object and its animation.
 */
public class CreatePopulationCommand extends AbstractCommand {

	private Model model;
	private ActiveObjectClass activeClass;
	private ActiveObjectClass populationClass;
	private EmbeddedObject embeddedObject;
	/**
	 * Counter shared by the animation commands and the map. The first get returns 1, and each get
	 * advances it by one.
	 */
	private Supplier<Integer> idSupplier = new Supplier<Integer>() {
		int value = 0;
		public Integer nextValue() {
			return ++value;
		}
		@Override
		public Integer get() {
			return nextValue();
		}
	};
	private Point position;
	private EnvironmentProperties populationModel;
	/**
	 * Created anew on each execute, so redo and undo rely on execute having run first.
	 */
	private com.miremex.objectmodel.commands.CompoundCommand commandGroup;

	@SuppressWarnings("javadoc")
	public CreatePopulationCommand(ActiveObjectClass activeClass, EnvironmentProperties populationModel, Point position) {
		super(activeClass);
		this.populationModel = populationModel;
		model = activeClass.getModel();
		this.activeClass = activeClass;
		this.position = position;
	}

	/*------------------------------------------------------------------------------------------*/

	@Override
	public void redo() {
		commandGroup.redo();
		getOpenedEditor().getViewer()
					.setSelectionToElement(embeddedObject, true);
	}

	/*------------------------------------------------------------------------------------------*/

	@Override
	public void undo() {
		commandGroup.undo();
		getOpenedEditor().getViewer().setSelectionEmpty(true);
	}

	/*------------------------------------------------------------------------------------------*/

	@Override
	public void execute() {
		commandGroup = new com.miremex.objectmodel.commands.CompoundCommand("Create population command");

		// Optional first command; a null result adds nothing.
		ICommand cmd = PopulationCommands.createInitialCommand(populationModel);
		if (cmd != null) {
			commandGroup.addCommand(cmd);
		}
		
		// Agents come from a database only in population layout with a source mode other than
		// NONE.
		boolean isAgentsFromDatabase = (populationModel.layoutMode.getValue() == AgentLayoutMode.POPULATION
			&& populationModel.sourceMode.getValue() != SourceModeEnum.NONE);
		
		// With an existing type no type commands are queued, so only the population and its link
		// are created.
		if ((boolean) populationModel.useExistingType.getValue()) {
			this.populationClass = (ActiveObjectClass) populationModel.existingType.getValue();
		} else {
			if (isAgentsFromDatabase) {
				this.populationClass = (ActiveObjectClass) populationModel.databaseAgentType.getValue();
				EmbeddedObject db = (EmbeddedObject) populationModel.databaseObject.getValue();
				// keep only the parameters mapped to database columns
				Set<Parameter> params = db.getMappingParameterToDatabaseColumn().stream().map(p -> (Parameter) ((IReference) p.getFirst()).getElement(
					)).collect(Collectors.toSet());
				// Unmapped parameters are removed through commandGroup, so undo brings them back.
				// Kept parameters are restacked 50 apart, so the first goes to Y 50 and the second
				// to 100.
				double offset = 0;
				ArrayList<Parameter> agentParams = new ArrayList<>(this.populationClass.getParameters());
				for (Parameter param : agentParams) {
					if (!params.contains(param)) {
						commandGroup.addCommand(PropertyChangeCommandFactory.createDeleteCommand(param));
					} else {
						commandGroup.addCommand(PropertyChangeCommandFactory.createCommand(param, "y", offset += 50));
					}
				}
			} else {
				this.populationClass = PopulationCommands.createAgentType(populationModel);
			}
			// Source data commands, and the command adding the type to its owner, are queued for
			// both new and database types.
			commandGroup.addAll(PopulationCommands.createSourceDataCommands(populationClass, (PopulationSourceData) populationModel.sourceData.getValue(),
				model));
			commandGroup.addCommand(
				PropertyChangeCommandFactory.createCreateCommand(populationModel.getAgentTypeOwner(), this.populationClass));
		}
		
		// Agent-type layout: mapper commands are added only for non-database types. Everything
		// queued runs, the editor opens on the type and the method returns, leaving embeddedObject
		// unset.
		if (populationModel.layoutMode.getValue() == AgentLayoutMode.AGENT_TYPE) {
			if (!isAgentsFromDatabase) {
				List<ICommand> mappers = PopulationCommands.createMapperCommands(populationModel, this.populationClass);
				commandGroup.addCommands(mappers);
			}
			commandGroup.execute();
			ShowInGEAction.openGraphicalEditor(this.populationClass, null);
			ElementRefresher.refresh(this.populationClass);
			return;
		}
		
		if (isAgentsFromDatabase) {
			// The existing database object is reused and only moved; the move is applied directly,
			// not through commandGroup.
			this.embeddedObject = (EmbeddedObject) populationModel.databaseObject.getValue();
			setPosition(this.embeddedObject, position);
		} else {
			this.embeddedObject = PopulationCommands.createEmbeddedObject(populationModel, populationClass);
			setPosition(this.embeddedObject, position);
			// Animation commands receive idSupplier, and the map continues the same sequence.
			List<ICommand> commands = PopulationCommands.createAnimationCommands(populationModel, this.populationClass, this.embeddedObject, idSupplier);
			commandGroup.addCommands(commands);
		}

		commandGroup.addCommand(PropertyChangeCommandFactory.createCreateCommand(populationModel.getPopulationOwner(), embeddedObject));
		
		if (populationModel.mapName.getValue() != null) {
			// Example: if three ids were drawn before, get returns 4 here. createMapCommand raises
			// it to 5, placing the map 125 below the population object.
			commandGroup.addCommand(createMapCommand(idSupplier.get()));
		}

		// The link to the active class is added when source data is set or an existing type is
		// used.
		if (populationModel.sourceData.getValue() != null || (boolean) populationModel.useExistingType.getValue()) {
			commandGroup.addCommand(PopulationCommands.createLinkCommand(this.embeddedObject, this.activeClass));
		}
		commandGroup.execute();
		// The population object is refreshed only after all queued commands have run.
		ElementRefresher.refresh(this.embeddedObject);
	}
	
	private void setPosition(EmbeddedObject object, Point pos) {
		object.setX(pos.x);
		object.setY(pos.y);
	}

	/*------------------------------------------------------------------------------------------*/

	@Override
	public String getCommandName() {
		// The command name is whatever toString returns.
		return toString();
	}

	public EmbeddedObject getEmbeddedObject() {
		return embeddedObject;
	}
	
	private ICommand createMapCommand(int i) {
		// The map is built directly with a fresh id at the population object's X, and enters the
		// model only through the returned create command.
		GISMap map = new GISMap((String) populationModel.mapName.getValue());
		map.setId(IdGenerator.getId());
		map.setX(embeddedObject.getX());
		map.setY(embeddedObject.getY() + 25 * ++i);
		return PropertyChangeCommandFactory.createCreateCommand(populationModel.getPopulationOwner(), map);
	}
}
