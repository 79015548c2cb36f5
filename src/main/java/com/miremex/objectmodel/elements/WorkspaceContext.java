/*
 * Gives models and tools one place to reach the workspace's open models and libraries, a shared
 * database manager and a model executor. Lists of models and libraries are read fresh from the
 * workspace on every call. The run state of each model is created lazily, once per model, and kept
 * in a map for as long as this context exists.
 */
package com.miremex.objectmodel.elements;

import com.miremex.database.HSQLDatabaseManager;
import com.miremex.database.IDatabaseManager;
import com.miremex.engine.ModelExecutor;
import com.miremex.objectmodel.elements.library.Library;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the workspace offers around its models: the open models and libraries, their databases,
 * and the state of their runs.
 */
public class WorkspaceContext {
	private final MiremexWorkspace workspace;
	/**
	 * A single database manager serves every model in the workspace.
	 */
	private final IDatabaseManager databaseManager = new HSQLDatabaseManager();
	private final ModelExecutor modelExecutor = new ModelExecutor();
	/**
	 * Keyed by the model object itself, so which models share an entry depends on how OMModel
	 * implements equals and hashCode.
	 */
	private final Map<OMModel, ModelWorkSupport> workSupports = new HashMap<>();

	/**
	 * Package-private, so only code in this package can create a context for a workspace.
	 */
	WorkspaceContext(MiremexWorkspace workspace) {
		this.workspace = workspace;
	}

	public List<Model> getModels() {
		return workspace.getModels();
	}

	/** The open model of that name, or null. */
	public Model findModel(String name) {
		for (Model m : getModels()) {
			// Returns the first model whose name matches; a null argument matches nothing, and a
			// model with a null name throws NullPointerException here.
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	public List<Library> getLibraries() {
		return workspace.getLibraries();
	}

	/** The databases of the models. */
	public IDatabaseManager getDatabaseManager() {
		return databaseManager;
	}

	/** Runs the models' experiments (one at a time): the engine's stand-in. */
	public ModelExecutor getModelExecutor() {
		return modelExecutor;
	}

	/** The run state of the model. */
	public synchronized ModelWorkSupport getModelWorkSupport(OMModel model) {
		// synchronized together with computeIfAbsent gives exactly one ModelWorkSupport per model,
		// even when threads ask at the same time. No shown code removes entries.
		return workSupports.computeIfAbsent(model, m -> new ModelWorkSupport());
	}

	/** A model's run state: the output of its last launch. */
	public class ModelWorkSupport {
		/**
		 * Starts as "" so a model that was never launched reports no errors.
		 */
		private String lastLaunchErrors = "";

		/** The context the model works in (its databases). */
		public WorkspaceContext getContext() {
			return WorkspaceContext.this;
		}

		/** The error output of the model's last launch ("" if none). */
		public String getLastLaunchErrors() {
			return lastLaunchErrors;
		}

		public void setLastLaunchErrors(String lastLaunchErrors) {
			// Null is stored as "", so getLastLaunchErrors never returns null.
			this.lastLaunchErrors = lastLaunchErrors == null ? "" : lastLaunchErrors;
		}
	}
}
