/*
 * Holds a table function's argument/value pairs and a runtime-visibility flag as bound properties.
 * The pair list is never handed out or taken in directly: getValues, setValues and clone all copy
 * it, so neither callers nor clones can change the element's table. The pair objects themselves
 * are shared.
 */
package com.miremex.objectmodel.elements.graphical.tablefunction;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * A function given by a table of argument/value pairs, in the order of the arguments.
 */
public class TableFunction extends AbstractGraphicalElement implements OMTableFunction {

	@PropertyName("Table Data")
	private List<TableFunctionValue> values = new ArrayList<>();

	@PropertyName("Show At Runtime")
	private boolean showAtRuntime;

	public TableFunction() {
		// Each table function gets its own Label, created with this element and 0, -10 as its
		// arguments.
		setLabel(new Label(this, 0, -10));
	}

	/** The pairs (a copy). */
	public List<TableFunctionValue> getValues() {
		return new ArrayList<>(values);
	}

	public void setValues(List<TableFunctionValue> values) {
		// Both event values are fresh copies, so a listener that edits them leaves the table
		// untouched. A null argument throws before the field changes or any event fires.
		List<TableFunctionValue> old = getValues();
		this.values = new ArrayList<>(values);
		firePropertyChange("Table Data", old, getValues());
	}

	public boolean isShowAtRuntime() {
		return showAtRuntime;
	}

	public void setShowAtRuntime(boolean showAtRuntime) {
		boolean old = this.showAtRuntime;
		this.showAtRuntime = showAtRuntime;
		firePropertyChange("Show At Runtime", old, showAtRuntime);
	}

	@Override
	public TableFunction clone() {
		TableFunction copy = (TableFunction) super.clone();
		copy.values = new ArrayList<>(values);
		return copy;
	}
}
