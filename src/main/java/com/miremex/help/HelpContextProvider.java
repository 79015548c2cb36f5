/*
 * Supplies the help system with a context id chosen from the editor's current selection, and no
 * search expression.
 */
package com.miremex.help;

import java.util.Collection;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * The help context of the editor: that of the single selected element's kind
 * ("com.miremex.core." + its class's simple name), else the editor's own.
 */
public class HelpContextProvider implements IContextProvider {
	public static final String EDITOR_CONTEXT = "com.miremex.core.GraphicalEditor"; //$NON-NLS-1$

	/**
	 * Held by reference and read again on each getContext call.
	 */
	private final Collection<AbstractModelElement> selection;

	public HelpContextProvider(Collection<AbstractModelElement> selection) {
		this.selection = selection;
	}

	/**
	 * The context id for the selection.
	 */
	private String getContextId() {
		// With no element or with several, the editor's context is used; for one element of class
		// Queue the id is com.miremex.core.Queue.
		if (selection.size() == 1) {
			return "com.miremex.core." + selection.iterator().next().getClass().getSimpleName(); //$NON-NLS-1$
		}
		return EDITOR_CONTEXT;
	}

	@Override
	public IContext getContext(Object target) {
		return HelpSystem.getContext(getContextId());
	}

	@Override
	public int getContextChangeMask() {
		// Tells the help system that the context depends on the selection, so it asks again when
		// the selection changes.
		return IContextProvider.SELECTION;
	}

	@Override
	public String getSearchExpression(Object target) {
		return ""; //$NON-NLS-1$
	}
}
