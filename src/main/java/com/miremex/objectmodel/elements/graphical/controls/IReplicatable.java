/*
 * Exposes a single query: whether the element is replicated.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * An element that may stand for many ("Replication"): its label shows " [..]" then.
 */
public interface IReplicatable {
	boolean isReplicatedFlag();
}
