/*
 * Collects, in one wizard page, how a dropped agent is added to its environment, and writes the
 * answers into an EnvironmentProperties object made by the constructor. The constructor also
 * gathers the model's agent types. addPages builds the controls, and performFinish reads them back
 * into the settings. It maps combo indices to the types list and to the NoneOption order, and
 * reads each radio button's data as its layout mode. The caller reads the result through
 * getPopulationSettings after the wizard finishes.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.util.ModifiablePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks how a dropped agent becomes part of an agent type (the environment): as a population, a
 * single agent or only an agent type; of a new type (its name) or an existing one; the name of
 * the population, the parameters a new type gets, and the environment's space. The answers are
 * in {@link #getPopulationSettings()} once it finished.
 */
public class PopulationWizard extends Wizard {
	private final ActiveObjectClass environment;
	private final Set<DependencyType> dependencyTypes;
	private final EnvironmentProperties settings;
	/**
	 * The model's agent types, in the same order as the entries of the existing combo, so a combo
	 * index selects the type directly.
	 */
	private final List<ActiveObjectClass> types = new ArrayList<>();
	private final List<Button> layoutButtons = new ArrayList<>();
	private Button existingButton;
	private Text typeName, populationName, parameters;
	private Combo existing, space;

	/**
	 * dependencyTypes: what the drop needs from libraries the model does not depend on yet;
	 * problems: the class references that do not resolve (see {@link ReferenceChecker}).
	 */
	public PopulationWizard(ActiveObjectClass environment, FlowChartsUsage usage, Set<DependencyType> dependencyTypes,
			List<ClassReference<?>> problems) {
		this.environment = environment;
		this.dependencyTypes = dependencyTypes;
		// The unresolved references are only kept when the drop needs something from libraries;
		// otherwise an empty list is given.
		settings = new EnvironmentProperties(environment, usage, dependencyTypes.isEmpty() ? List.of() : problems);
		// Only direct children of the model that are agent types are collected.
		for (Object child : environment.getModel().getChildren())
			if (child instanceof ActiveObjectClass aoc)
				types.add(aoc);
		setWindowTitle(GraphicalEditorMessages.createAgents);
	}

	public EnvironmentProperties getPopulationSettings() {
		return settings;
	}

	/** What the drop needs from libraries, as given. */
	public Set<DependencyType> getDependencyTypes() {
		return dependencyTypes;
	}

	@Override
	public void addPages() {
		// A single page; its controls are only made when the page is shown, and performFinish
		// depends on that.
		addPage(new WizardPage("population") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				Composite c = new Composite(parent, SWT.NONE);
				c.setLayout(new GridLayout(2, false));
				new Label(c, SWT.NONE).setText(GraphicalEditorMessages.layoutModeLabel);
				Composite modes = new Composite(c, SWT.NONE);
				modes.setLayout(new GridLayout(1, false));
				for (AgentLayoutMode mode : AgentLayoutMode.values()) {
					Button b = new Button(modes, SWT.RADIO);
					b.setText(mode.name());
					// Each radio button carries its mode, which performFinish stores without
					// mapping names back to modes.
					b.setData(mode);
					b.setSelection(mode == settings.layoutMode.getValue());
					layoutButtons.add(b);
				}
				new Label(c, SWT.NONE).setText(GraphicalEditorMessages.agentTypeNameLabel);
				typeName = text(c, (String) settings.agentTypeName.getValue());
				existingButton = new Button(c, SWT.CHECK);
				existingButton.setText(GraphicalEditorMessages.existingTypeLabel);
				existing = new Combo(c, SWT.READ_ONLY);
				for (ActiveObjectClass type : types)
					existing.add(type.getName());
				existing.setEnabled(false);
				// The check box stays disabled when the model has no agent types to choose from.
				existingButton.setEnabled(!types.isEmpty());
				// Checking the box switches input from the new type's name to the existing types,
				// and selects the first type when none is selected yet.
				existingButton.addListener(SWT.Selection, e -> {
					existing.setEnabled(existingButton.getSelection());
					typeName.setEnabled(!existingButton.getSelection());
					if (existing.getSelectionIndex() < 0 && !types.isEmpty())
						existing.select(0);
				});
				new Label(c, SWT.NONE).setText(GraphicalEditorMessages.populationNameLabel);
				populationName = text(c, ""); //$NON-NLS-1$
				new Label(c, SWT.NONE).setText(GraphicalEditorMessages.sourceParametersLabel);
				parameters = text(c, ""); //$NON-NLS-1$
				new Label(c, SWT.NONE).setText(GraphicalEditorMessages.spaceTypeLabel);
				space = new Combo(c, SWT.READ_ONLY);
				for (NoneOption option : NoneOption.values())
					space.add(option.name());
				// The first NoneOption is preselected; the entries follow NoneOption.values(),
				// which performFinish relies on.
				space.select(0);
				setControl(c);
			}
		});
	}

	private static Text text(Composite parent, String value) {
		Text t = new Text(parent, SWT.BORDER | SWT.SINGLE);
		t.setText(value);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return t;
	}

	@Override
	public boolean performFinish() {
		// Without page controls the settings keep the values the constructor gave them.
		if (typeName == null)
			return true;
		for (Button b : layoutButtons)
			if (b.getSelection())
				settings.layoutMode.setValue(b.getData());
		// An existing type is only used when the box is checked and a type is selected.
		boolean useExisting = existingButton.getSelection() && existing.getSelectionIndex() >= 0;
		settings.useExistingType.setValue(useExisting);
		settings.existingType.setValue(useExisting ? types.get(existing.getSelectionIndex()) : null);
		// A blank type name leaves the name already in the settings.
		if (!typeName.getText().trim().isEmpty())
			settings.agentTypeName.setValue(typeName.getText().trim());
		settings.populationName.setValue(populationName.getText().trim());
		List<String> names = new ArrayList<>();
		// The text is split at commas, semicolons and whitespace, so "age, income;  size" gives
		// age, income and size; a leading separator gives an empty first entry, which is dropped.
		for (String name : Arrays.asList(parameters.getText().split("[,;\\s]+"))) //$NON-NLS-1$
			if (!name.isEmpty())
				names.add(name);
		// No source data is kept when no names were given or an existing type is used, since
		// parameters are only made for a new type.
		settings.sourceData.setValue(names.isEmpty() || useExisting ? null : new PopulationSourceData(names));
		// An unselected combo (index -1) counts as the first option.
		NoneOption option = NoneOption.values()[Math.max(0, space.getSelectionIndex())];
		settings.option.setValue(option);
		List<ModifiablePair<String, Object>> values = new ArrayList<>();
		if (option != NoneOption.NONE)
			values.add(new ModifiablePair<>("Space Type", option.getSpaceType())); //$NON-NLS-1$
		settings.propertyValues.setValue(values);
		boolean hasMap = environment.getElementsInLevels(GISMap.class).size() > 0;
		// A GIS space gets a new map name, free in the environment, only when the environment has
		// no GIS map in its levels; otherwise the map name is null.
		settings.mapName.setValue(option == NoneOption.GIS && !hasMap ? environment.getFreeElementName("map") : null); //$NON-NLS-1$
		return true;
	}
}
