/*
 * Read view of a stock, implemented by StockVariable; the List<Shadow> it inherits from
 * DynamicVariable satisfies getShadows because Shadow implements OMShadow.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

import java.util.List;

/**
 * A stock of system dynamics.
 */
public interface OMStockVariable extends OMAbstractGraphicalElement, IConnectable {
	EquationStyleEnum getEquationStyle();

	List<? extends OMShadow> getShadows();
}
