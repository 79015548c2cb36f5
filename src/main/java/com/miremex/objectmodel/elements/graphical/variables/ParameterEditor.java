/*
 * Keeps the presentation settings of one parameter; it is owned by a Parameter and replaced by a
 * copy when the parameter is cloned. Its setters only assign and fire no property change. The hide
 * conditions are held as a tree whose root starts empty with operator OR.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import java.util.ArrayList;
import java.util.List;

/**
 * How a parameter is shown in the run-time parameter editor: the control, its label, the
 * values offered, the section it starts, the delimiter before it, and when it is hidden.
 */
public class ParameterEditor implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private EditorControlEnum editorContolType = EditorControlEnum.TEXT;
	private String label;
	/**
	 * Copied on the way in and out, so the stored list changes only through setPredefParamValues;
	 * the PredefinedValue objects themselves are shared.
	 */
	private List<PredefinedValue> predefParamValues = new ArrayList<>();
	private String startSectionWithName = "";
	private DelimeterType delimeterType = DelimeterType.NO_DELIMETER;
	private LogicalTreeNode hideConditionsTree = new LogicalTreeNode(LogicalOperator.OR);

	public EditorControlEnum getEditorContolType() {
		return editorContolType;
	}

	public void setEditorContolType(EditorControlEnum editorContolType) {
		this.editorContolType = editorContolType;
	}

	/** The label shown, or null for the parameter's name. */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** The values offered (a copy). */
	public List<PredefinedValue> getPredefParamValues() {
		return new ArrayList<>(predefParamValues);
	}

	public void setPredefParamValues(List<PredefinedValue> values) {
		this.predefParamValues = new ArrayList<>(values);
	}

	public String getStartSectionWithName() {
		return startSectionWithName;
	}

	public void setStartSectionWithName(String startSectionWithName) {
		this.startSectionWithName = startSectionWithName;
	}

	public DelimeterType getDelimeterType() {
		return delimeterType;
	}

	public void setDelimeterType(DelimeterType delimeterType) {
		this.delimeterType = delimeterType;
	}

	/**
	 * Returns the stored tree, not a copy, so adding conditions to it changes this editor
	 * directly.
	 */
	public LogicalTreeNode getHideConditionsTree() {
		return hideConditionsTree;
	}

	public void setHideConditionsTree(LogicalTreeNode hideConditionsTree) {
		this.hideConditionsTree = hideConditionsTree;
	}

	/** A copy with its own list and its own copy of the conditions tree. */
	@Override
	public ParameterEditor clone() {
		try {
			ParameterEditor copy = (ParameterEditor) super.clone();
			// Object.clone copies fields shallowly, so the list and tree are renewed here; the
			// label and other strings are immutable and the enums are constants, so they need no
			// copy.
			copy.predefParamValues = new ArrayList<>(predefParamValues);
			copy.hideConditionsTree = hideConditionsTree.copy();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
