/*
 * Lets model elements expose their children and parent as a tree.
 */
package com.miremex.objectmodel.elements.treegroups;

/**
 * A node of the model tree.
 */
public interface ITreeNode {
	ITreeNode[] getTreeChildren();

	ITreeNode getTreeParent();
}
