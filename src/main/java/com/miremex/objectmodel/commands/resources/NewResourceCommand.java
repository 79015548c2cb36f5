/*
 * Adds a path to the model's resource manager as an undoable command. The Resource made on the
 * first execute is kept, so undo deletes that object and redo restores the same object instead of
 * adding the path again.
 */
package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.resources.ResourceManager;

import java.nio.file.Path;

/**
 * Registers a file as a resource of a model; undo removes the registration again.
 */
public class NewResourceCommand implements ICommand {
	private final Model model;
	private final String path;
	private Resource result;

	public NewResourceCommand(Model model, String path) {
		this.model = model;
		this.path = path;
	}

	public NewResourceCommand(Model model, Path path) {
		this(model, path.toString());
	}

	@Override
	public void execute() {
		ResourceManager manager = model.getResourceManager();
		// result is null only before the first execute; any later execute comes from redo.
		if (result == null) {
			result = manager.add(path);
		} else {
			manager.restore(result);
		}
	}

	@Override
	public void undo() {
		model.getResourceManager().delete(result);
	}

	@Override
	public void redo() {
		execute();
	}

	/** The registered resource (null before execute). */
	public Resource getResult() {
		return result;
	}

	@Override
	public String getCommandName() {
		return "New Resource";
	}
}
