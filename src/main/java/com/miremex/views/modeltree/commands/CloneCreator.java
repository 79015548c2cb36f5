/*
 * One instance serves one paste, because its lists and its set of handled names only ever grow.
 * The caller adds every element through addFixedClone and afterwards reads the copies, the
 * original-to-copy map and the queued resource commands through the getters.
 */
package com.miremex.views.modeltree.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.util.CloneSupport;
import com.miremex.util.FileUtils;

/**
 * Makes the copies of a paste: each copy (with all below it) is moved by an offset, named free
 * in its container and added to it. It keeps which original each copy (and each element below
 * it) comes from, and, for copies into another model, the commands that register there the
 * resource files the copies use (the files are copied into that model's folder).
 */
public class CloneCreator {
	/**
	 * Insertion-ordered, so callers walk the pairs in paste order.
	 */
	private final Map<AbstractModelElement, AbstractModelElement> origToClone = new LinkedHashMap<>();
	private final List<AbstractModelElement> clonesToPaste = new ArrayList<>();
	private final List<ICommand> resourceCommands = new ArrayList<>();
	/**
	 * File names that already got a command in this paste, so two copies using the same file do
	 * not register it twice.
	 */
	private final Set<String> registeredResources = new HashSet<>();

	/**
	 * Copies the element into the container, moved by the offset.
	 */
	public void addFixedClone(AbstractModelElement element, IContainer container, PrecisionPoint offset)
			throws CloneNotSupportedException {
		// Checked before cloning, so nothing is paired or added when there is no target.
		if (container == null) {
			throw new CloneNotSupportedException("No container to paste " + element + " into"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		AbstractModelElement copy = element.clone();
		CloneSupport.pair(element, copy, origToClone);
		// Only graphical copies have a position; other copies are added unmoved. The offset keeps
		// its fractional part.
		if (copy instanceof AbstractGraphicalElement g) {
			g.setX(g.getX() + offset.preciseX());
			g.setY(g.getY() + offset.preciseY());
		}
		// The free name is based on the original's name, so a container that already holds that
		// name gives a different one.
		copy.setName(container.getFreeElementName(element.getName()));
		ObjModelUtils.addToContainer(container, copy);
		clonesToPaste.add(copy);
		Model from = element.getModel();
		// Read after the copy was added to the container. A copy into the same model, or one where
		// either model is unknown, needs no resource work.
		Model to = copy.getModel();
		if (from != null && to != null && from != to) {
			addResourceCommands(copy, from, to);
		}
	}

	public Map<AbstractModelElement, AbstractModelElement> getOrigToCloneMap() {
		return origToClone;
	}

	/** The copies added to containers (not the elements below them). */
	public Collection<AbstractModelElement> getElementsClonesToPaste() {
		return clonesToPaste;
	}

	public List<ICommand> getNewResourceCreationCommands() {
		return resourceCommands;
	}

	private void addResourceCommands(AbstractModelElement copy, Model from, Model to) {
		for (ResourceReference ref : ResourceManager.collectReferences(copy)) {
			String name = ref.getFileName();
			// Skipped when there is no file name, when the target model already has a resource of
			// that name, or when this paste already handled the name. add returns false for a
			// duplicate and runs last, so it records only names that passed the other tests.
			if (name == null || name.isEmpty() || to.getResourceManager().find(name) != null || !registeredResources.add(name)) {
				continue;
			}
			File source = new File(from.getModelFolder(), name);
			File target = new File(to.getModelFolder(), name);
			try {
				// A missing source file is not copied, but the resource is still registered.
				if (source.isFile()) {
					FileUtils.copyFile(target, source);
				}
			} catch (IOException e) {
				// After a failed copy, no command is made for that name, although the name stays
				// in registeredResources.
				continue;
			}
			resourceCommands.add(new NewResourceCommand(to, name));
		}
	}
}
