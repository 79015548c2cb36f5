/*
 * Supplies the constructor and covariant clone shared by markup containers; storage of members and
 * the container events come from AbstractContainerMarkup.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * Markup that holds other markup (networks, ...): an ordered member list with the
 * container events ("Child added", "Child removed", "Children order changed"). Members keep their
 * own coordinates (those of the aggregator's container).
 *
 * @param <T> the kind of element it holds
 */
public abstract class MarkupAggregator<T extends OMAbstractModelElement> extends AbstractContainerMarkup
		implements OMAbstractMarkupAggregator<T> {
	private static final long serialVersionUID = 1L;

	protected MarkupAggregator() {
		setLabel(new Label(this)); // the network editor moves it with the root
	}

	@SuppressWarnings("unchecked")
	@Override
	public MarkupAggregator<T> clone() {
		// Because of erasure the type argument cannot be checked at run time, hence the suppressed
		// warning; only the class is checked.
		return (MarkupAggregator<T>) super.clone();
	}
}
