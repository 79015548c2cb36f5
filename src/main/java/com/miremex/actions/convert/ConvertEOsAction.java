/*
 * Replaces embedded objects whose agent type lies outside the container's model with clones that
 * use per-model copies of those types. For each object it makes the type copy the first time that
 * type is met, then clones the object and its presentation. It also redirects connections that
 * ended at the old object's items. All deletes and creates are queued in one compound command that
 * runs at the end. The map from library elements to their copies, filled while cloning types, is
 * what lets reconnect find the copied item.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.util.CloneSupport;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts embedded objects of library agent types into new objects of the model's own copies of
 * those types: each library type used gets one copy in the container's model (a free name, new
 * ids), and each object is replaced by a copy of it that refers to the copy of its type, with its
 * parameter values, its presentation and the connectors at its items; one undoable command. The
 * copies can then be edited.
 */
public final class ConvertEOsAction {

	private ConvertEOsAction() {
	}

	/** @return the new embedded objects (to select), empty when none could be converted */
	public static Collection<AbstractModelElement> getConvertedElements(AbstractContainerElement container,
			List<EmbeddedObject> embeddedObjects) {
		List<AbstractModelElement> converted = new ArrayList<>();
		Model model = container.getModel();
		if (model == null) {
			return converted;
		}
		// Insertion-ordered, with one copy per library type; later objects of the same type reuse
		// it.
		Map<ActiveObjectClass, ActiveObjectClass> copies = new LinkedHashMap<>();
		// the elements of the library types to those of their copies
		Map<AbstractModelElement, AbstractModelElement> items = new HashMap<>();
		CompoundCommand command = new CompoundCommand("Convert Embedded Objects"); //$NON-NLS-1$
		for (EmbeddedObject eo : embeddedObjects) {
			ActiveObjectClass type = eo.getAocReference() == null ? null : eo.getAocReference().getElement();
			// Objects without a type, and those whose type already belongs to this model, are left
			// as they are and are not returned.
			if (type == null || type.getModel() == model) {
				continue;
			}
			ActiveObjectClass copy = copies.get(type);
			if (copy == null) {
				copy = type.clone();
				Map<AbstractModelElement, AbstractModelElement> pairs = new HashMap<>();
				// Pairs each element of the type with its clone. restoreClonesRelations uses these
				// pairs to point the clone's inner references at cloned elements, so pairing must
				// come first.
				CloneSupport.pair(type, copy, pairs);
				CloneSupport.restoreClonesRelations(pairs);
				// Kept across all types for reconnect.
				items.putAll(pairs);
				CloneSupport.fixElementsToPaste(List.of(copy));
				// A new id stops the copy from sharing the library type's id.
				copy.setId(IdGenerator.getId());
				copy.setName(model.getFreeElementName(type.getName()));
				copy.setParent(model); // the references to it name the model's package
				copies.put(type, copy);
				command.addCommand(PropertyChangeCommandFactory.createCreateCommand(model, copy));
			}
			EmbeddedObject replacement = (EmbeddedObject) CloneSupport.clone(eo);
			CloneSupport.fixElementsToPaste(List.of(replacement));
			replacement.setAocReference(new ClassReference<>(copy));
			// Values are copied by position: the replacement's i-th parameter gets the original's
			// i-th value.
			for (int i = 0; i < replacement.getParamValues().size(); i++) {
				replacement.getParamValues().get(i).setValue(eo.getParamValues().get(i).getValue());
			}
			// The old object is deleted and the replacement is created in the same parent, within
			// the same command.
			command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(eo));
			command.addCommand(PropertyChangeCommandFactory.createCreateCommand(eo.getParent(), replacement));
			if (eo.getPresentation() != null) {
				EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation) CloneSupport.clone(eo.getPresentation());
				CloneSupport.fixElementsToPaste(List.of(presentation));
				replacement.setPresentation(presentation);
				command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(eo.getPresentation()));
				command.addCommand(PropertyChangeCommandFactory.createCreateCommand(eo.getPresentation().getParent(), presentation));
			}
			// Only connections among the object's siblings are examined, and each end is checked
			// separately.
			for (AbstractModelElement e : ((IReadContainer) eo.getParent()).getChildren()) {
				if (e instanceof IConnection connection) {
					reconnect(command, e, IConnection.SOURCE, connection.getSource(), eo, replacement, items);
					reconnect(command, e, IConnection.TARGET, connection.getTarget(), eo, replacement, items);
				}
			}
			converted.add(replacement);
		}
		// With nothing to convert, no command is run.
		if (!command.isEmpty()) {
			MiremexWorkspace.getCommandStack().execute(command);
		}
		return converted;
	}

	/** A connection's end at an item of the object goes to the copy of that item in the new object. */
	private static void reconnect(CompoundCommand command, AbstractModelElement connection, String end, IConnectable connectable,
			EmbeddedObject eo, EmbeddedObject replacement, Map<AbstractModelElement, AbstractModelElement> items) {
		// Ends attached to other objects are left alone.
		if (connectable instanceof EmbeddedConnectableReference<?> reference && reference.getEmbeddedObject() == eo) {
			// An item missing from the map is kept as it is, now referenced through the
			// replacement.
			Object item = items.get(reference.getItem());
			command.addCommand(PropertyChangeCommandFactory.createCommand(connection, end,
					new EmbeddedConnectableReference<>(replacement, item != null ? (IConnectable) item : reference.getItem())));
		}
	}
}
