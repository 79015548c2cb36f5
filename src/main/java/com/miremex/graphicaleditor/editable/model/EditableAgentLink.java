/*
 * Wraps an agent link in the generic graphical editing behaviour and reports null instead of a set
 * of affected properties.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.AgentLink;

import java.util.Set;

public class EditableAgentLink extends AbstractGraphicalEditable<AgentLink>
{
	public EditableAgentLink(AgentLink model)
	{
		super(model);
	}

    /**
     * @return null
     */
    @Override
	public Set<String> getAffectedProperties() {
		// Null, not an empty set, so callers must check before iterating.
		return null;
	}
}
