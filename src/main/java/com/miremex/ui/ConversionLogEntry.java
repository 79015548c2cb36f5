/*
 * Holds four values fixed at construction and hands them back unchanged; with no setters an entry
 * never changes after it is made, though the objects it refers to may. equals and hashCode are
 * those of Object, so two entries with the same values are still distinct.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

/** One message of a conversion or model generation: its kind, the element it is about and its text. */
public class ConversionLogEntry {
	private final OMModel model;
	private final ConversionLogEntryType type;
	private final OMAbstractModelElement element;
	private final String message;

	/** element may be null when the message is about no particular element. */
	public ConversionLogEntry(OMModel model, ConversionLogEntryType type, OMAbstractModelElement element, String message) {
		this.model = model;
		this.type = type;
		this.element = element;
		this.message = message;
	}

	public OMModel getModel() {
		return model;
	}

	public ConversionLogEntryType getType() {
		return type;
	}

	public OMAbstractModelElement getElement() {
		return element;
	}

	public String getMessage() {
		return message;
	}
}
