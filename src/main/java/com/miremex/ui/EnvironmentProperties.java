/*
 * Collects a population wizard's answers in one object: a fixed environment agent type, a private
 * copy of the class references still unresolved, and public WizardValue slots that start at the
 * defaults set in their initializers. Wizard pages write the slots and a later step reads them;
 * the owner getters and requiredDependencies derive what that step needs from the environment and
 * the copied references. Field initializers run before the constructor body, so flowChartsUsage
 * holds NONE until the constructor sets the usage passed in.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.util.ModifiablePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * What the {@link PopulationWizard} collected about the population to create in an agent type
 * (the environment): the values are untyped ({@link WizardValue}), their types are given below.
 */
public class EnvironmentProperties {
	/**
	 * Fixed for the object's life; it also serves as the population owner.
	 */
	private final ActiveObjectClass environment;
	private final List<ClassReference<?>> unresolved;
	/** {@link NoneOption}: the environment's new space, NONE to keep it. */
	public final WizardValue option = new WizardValue(NoneOption.NONE);
	/** List of ModifiablePair(property name, value) set on the environment unless option is NONE. */
	public final WizardValue propertyValues = new WizardValue(new ArrayList<ModifiablePair<String, Object>>());
	/** {@link AgentLayoutMode} */
	public final WizardValue layoutMode = new WizardValue(AgentLayoutMode.POPULATION);
	/** {@link SourceModeEnum} */
	public final WizardValue sourceMode = new WizardValue(SourceModeEnum.NONE);
	/** Boolean: use existingType instead of a new agent type */
	public final WizardValue useExistingType = new WizardValue(Boolean.FALSE);
	/** ActiveObjectClass */
	public final WizardValue existingType = new WizardValue(null);
	/** ActiveObjectClass of the database population (source mode DATABASE) */
	public final WizardValue databaseAgentType = new WizardValue(null);
	/** EmbeddedObject: the database population (source mode DATABASE) */
	public final WizardValue databaseObject = new WizardValue(null);
	/** {@link PopulationSourceData} or null */
	public final WizardValue sourceData = new WizardValue(null);
	/** String: name of a GIS map to create beside the population, or null */
	public final WizardValue mapName = new WizardValue(null);
	/** String: name of the new agent type */
	public final WizardValue agentTypeName = new WizardValue("MyAgent"); //$NON-NLS-1$
	/** String: name of the population (or single agent) */
	public final WizardValue populationName = new WizardValue(null);
	/** {@link FlowChartsUsage} of the new agent type */
	public final WizardValue flowChartsUsage = new WizardValue(FlowChartsUsage.NONE);

	/** unresolved: class references the model cannot resolve yet (see {@link ReferenceChecker}). */
	public EnvironmentProperties(ActiveObjectClass environment, FlowChartsUsage usage, List<ClassReference<?>> unresolved) {
		this.environment = environment;
		// Copied, so later changes to the caller's list do not reach requiredDependencies; a null
		// list throws NullPointerException here.
		this.unresolved = new ArrayList<>(unresolved);
		// Replaces the NONE default from the initializer; a null usage is stored as given.
		flowChartsUsage.setValue(usage);
	}

	public ActiveObjectClass getEnvironment() {
		return environment;
	}

	/** Where a new agent type goes: the environment's model. */
	public Model getAgentTypeOwner() {
		// Read on each call, never cached.
		return environment.getModel();
	}

	/** Where the population goes: the environment. */
	public ActiveObjectClass getPopulationOwner() {
		return environment;
	}

	/** The libraries the model must depend on so that the unresolved class references resolve. */
	public Stream<PackageReference> requiredDependencies() {
		// References without a package reference are dropped and repeats are removed by equals, in
		// first-seen order; each call builds a new lazy stream over the copy.
		return unresolved.stream().map(ClassReference::getPackageReference).filter(Objects::nonNull).distinct();
	}
}
