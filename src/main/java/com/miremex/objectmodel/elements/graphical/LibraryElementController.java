/*
 * An embedded object that can also turn its parameter values into name and value pairs.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.ParamValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The library block (an embedded object) that controls a space markup element; the element holds
 * it as a part.
 */
public class LibraryElementController extends EmbeddedObject implements OMLibraryElementController {

	public LibraryElementController() {
	}

	/** The parameter values by parameter name, in the class's order. */
	public List<ParamNameValue> getParamNameValues() {
		// Builds a new list on each call, one pair per value in the order getParamValues returns
		// them; with no values the list is empty.
		List<ParamNameValue> result = new ArrayList<>();
		for (ParamValue v : getParamValues()) {
			result.add(new ParamNameValue(v.getName(), v.getValue()));
		}
		return result;
	}
}
