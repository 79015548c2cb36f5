package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.util.CloneSupport;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts embedded objects of library agent types into objects of the model's own copies of
 * those types: each library type used gets one copy in the container's model (a free name, new
 * ids), and the objects refer to it; one undoable command. The copies can then be edited.
 */
public final class ConvertEOsAction {

	private ConvertEOsAction() {
	}

	/** @return the converted embedded objects (to select), empty when none could be converted */
	public static Collection<AbstractModelElement> getConvertedElements(AbstractContainerElement container,
			List<EmbeddedObject> embeddedObjects) {
		List<AbstractModelElement> converted = new ArrayList<>();
		Model model = container.getModel();
		if (model == null) {
			return converted;
		}
		Map<ActiveObjectClass, ActiveObjectClass> copies = new LinkedHashMap<>();
		CompoundCommand command = new CompoundCommand("Convert Embedded Objects"); //$NON-NLS-1$
		for (EmbeddedObject eo : embeddedObjects) {
			ActiveObjectClass type = eo.getAocReference() == null ? null : eo.getAocReference().getElement();
			if (type == null || type.getModel() == model) {
				continue;
			}
			ActiveObjectClass copy = copies.get(type);
			if (copy == null) {
				copy = (ActiveObjectClass) CloneSupport.clone(type);
				CloneSupport.fixElementsToPaste(List.of(copy));
				copy.setId(IdGenerator.getId());
				copy.setName(model.getFreeElementName(type.getName()));
				copies.put(type, copy);
				command.addCommand(PropertyChangeCommandFactory.createCreateCommand(model, copy));
			}
			command.addCommand(PropertyChangeCommandFactory.createCommand(eo, "EO_AOC_REFERENCE", new ClassReference<>(copy))); //$NON-NLS-1$
			converted.add(eo);
		}
		if (!command.isEmpty()) {
			MiremexWorkspace.getCommandStack().execute(command);
		}
		return converted;
	}
}
