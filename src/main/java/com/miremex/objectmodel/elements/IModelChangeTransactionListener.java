/*
 * Gets begin and end calls from MiremexWorkspace when its transaction starts and stops.
 */
package com.miremex.objectmodel.elements;

/**
 * Told when a model change transaction (see {@link MiremexWorkspace#acquireTransaction()}) begins
 * and ends.
 */
public interface IModelChangeTransactionListener {
	void begin();

	void end();
}
