/*
 * Represents a model kept in a file. Agent types, experiments, option lists and dimensions are its
 * accepted children, while a frame and a resource manager are held in fields outside the children.
 * The name constructor derives a Java package name from the model name, getModelFolder derives the
 * folder from the file name, and indicators can be gathered from the whole tree by recursion.
 * Setters fire changes under each field's PropertyName, and clone gives the copy its own frame,
 * dependency list and resource manager.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.support.indication.Indicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A model: its agent types, experiments and option lists are its children; it is stored in a
 * file, whose folder also holds its resource files.
 */
public class Model extends AbstractContainerElement implements OMModel, IModule {
	/**
	 * Null until the model has a file, and getModelFolder returns null while it is.
	 */
	@PropertyName("File Name")
	private String fileName;

	@PropertyName("Java Package Name")
	private String javaPackageName = "";

	@PropertyName("Model Time Units")
	private TimeUnits modelTimeUnit = TimeUnits.SECOND;

	/** What the model needs from libraries and other models (as the population wizard states it). */
	@PropertyName("Model Or Library Dependencies")
	private List<Object> dependencies = new ArrayList<>();

	/**
	 * Not a child; both constructors set its parent to the model, and clone copies it and
	 * re-parents the copy.
	 */
	private Frame frame = new Frame();

	private ResourceManager resourceManager = new ResourceManager(this);

	public Model() {
		frame.setParent(this);
	}

	public Model(String name) {
		super(name);
		frame.setParent(this);
		// Lower-cases the name and turns every character outside a-z, 0-9 and underscore into an
		// underscore: "My Model-2" becomes "my model-2" and then "my_model_2". The no-argument
		// constructor keeps the empty string.
		javaPackageName = name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
	}

	@Override
	public List<ActiveObjectClass> getActiveObjectClasses() {
		return getChildren(ActiveObjectClass.class);
	}

	@Override
	public List<Experiment> getExperiments() {
		return getChildren(Experiment.class);
	}

	public List<OptionList> getOptionsLists() {
		return getChildren(OptionList.class);
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		String old = this.fileName;
		this.fileName = fileName;
		firePropertyChange("File Name", old, fileName);
	}

	/** The folder of the model file, or null while the model has no file. */
	public String getModelFolder() {
		if (fileName == null) {
			return null;
		}
		// getAbsoluteFile resolves a relative name against the working directory, so a bare file
		// name still has a parent folder.
		File parent = new File(fileName).getAbsoluteFile().getParentFile();
		return parent == null ? null : parent.getPath();
	}

	@Override
	public String getJavaPackageName() {
		return javaPackageName;
	}

	public void setJavaPackageName(String javaPackageName) {
		String old = this.javaPackageName;
		this.javaPackageName = javaPackageName;
		firePropertyChange("Java Package Name", old, javaPackageName);
	}

	public TimeUnits getModelTimeUnit() {
		return modelTimeUnit;
	}

	public void setModelTimeUnit(TimeUnits modelTimeUnit) {
		TimeUnits old = this.modelTimeUnit;
		this.modelTimeUnit = modelTimeUnit;
		firePropertyChange("Model Time Units", old, modelTimeUnit);
	}

	public List<Object> getDependencies() {
		// Returns a copy, so changes to it do not reach the model; setDependencies is the way to
		// change the list.
		return new ArrayList<>(dependencies);
	}

	public void setDependencies(List<?> dependencies) {
		List<Object> old = this.dependencies;
		this.dependencies = new ArrayList<>(dependencies);
		// The event carries the replaced list and a fresh copy of the new one, so listeners never
		// get the list the model now stores.
		firePropertyChange("Model Or Library Dependencies", old, getDependencies());
	}

	/** The frame (window size) the model's presentation is shown in. */
	public Frame getFrame() {
		return frame;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	/**
	 * The model's own indicators, with those of every element under it when withChildren.
	 */
	public List<Indicator> getIndicators(boolean withChildren) {
		List<Indicator> result = new ArrayList<>(getIndicators());
		if (withChildren) {
			// Adds the indicators of all descendants, depth first, after the model's own.
			addIndicators(this, result);
		}
		return result;
	}

	private static void addIndicators(IReadContainer container, List<Indicator> result) {
		for (AbstractModelElement child : container.getChildren()) {
			// A child's indicators come before those of its own children.
			result.addAll(child.getIndicators());
			if (child instanceof IReadContainer c) {
				addIndicators(c, result);
			}
		}
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		return element instanceof ActiveObjectClass || element instanceof Experiment || element instanceof OptionList
				|| element instanceof Dimension;
	}

	@Override
	public Model clone() {
		Model copy = (Model) super.clone();
		copy.frame = (Frame) frame.clone();
		copy.frame.setParent(copy);
		copy.dependencies = new ArrayList<>(dependencies);
		copy.resourceManager = new ResourceManager(copy);
		// Only resource paths carry over: each is added to the copy's new manager, which is bound
		// to the copy.
		resourceManager.getResources().forEach(r -> copy.resourceManager.add(r.getPath()));
		return copy;
	}

	/** The model (this one). */
	@Override
	public Model getModel() {
		return this;
	}
}
