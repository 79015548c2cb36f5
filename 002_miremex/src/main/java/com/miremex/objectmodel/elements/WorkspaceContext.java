package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.library.Library;

import java.util.List;

/**
 * What the workspace offers around its models: the open models and libraries, and the state of
 * their runs.
 */
public class WorkspaceContext {
	private final MiremexWorkspace workspace;

	WorkspaceContext(MiremexWorkspace workspace) {
		this.workspace = workspace;
	}

	public List<Model> getModels() {
		return workspace.getModels();
	}

	/** The open model of that name, or null. */
	public Model findModel(String name) {
		for (Model m : getModels()) {
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	public List<Library> getLibraries() {
		return workspace.getLibraries();
	}
}
