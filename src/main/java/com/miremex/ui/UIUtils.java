/*
 * Turns a palette item's serialized picture data back into an agent type through the given
 * serializer. The checked serialization failure is wrapped in an unchecked one.
 */
package com.miremex.ui;

import com.miremex.components.palletecomposites.GraphicsItemDescriptor;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.serialization.BasicOMSerializerImpl;
import com.miremex.serialization.SerializationException;

/** Helpers of the palette's picture items. */
public final class UIUtils {
	private UIUtils() {
	}

	/**
	 * Reads the agent type that holds a palette picture (its elements) from the picture's data,
	 * in the context of the picture's model. Data that does not read fails with an
	 * IllegalStateException (the pictures are part of the program).
	 */
	public static ActiveObjectClass readPictureAOC(BasicOMSerializerImpl serializer, GraphicsItemDescriptor item) {
		try {
			// The cast requires the data's root element to be an agent type; any other root fails
			// with a ClassCastException.
			return (ActiveObjectClass) serializer.fromXML(item.getPictureData(), item.getModel());
		} catch (SerializationException e) {
			throw new IllegalStateException(e);
		}
	}
}
