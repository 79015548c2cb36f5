/*
 * Holds, by name, the parameters a new agent type gets for its agents' data.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The parameters a new agent type gets for its agents' individual data, by name. */
public class PopulationSourceData {
	private final List<String> parameterNames;

	public PopulationSourceData(List<String> parameterNames) {
		// The list is copied, so later changes to the caller's list do not reach this object.
		this.parameterNames = new ArrayList<>(parameterNames);
	}

	public List<String> getParameterNames() {
		// Callers get a read-only view.
		return Collections.unmodifiableList(parameterNames);
	}
}
