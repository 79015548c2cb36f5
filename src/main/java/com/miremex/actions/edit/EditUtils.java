/*
 * Produces clipboard copies. createOrigToCloneMapWithRelations clones the top-level selected
 * elements and lets CloneSupport rewire references among them. copyToClipboard puts those clones
 * on the workspace clipboard. hasAncestorIn is shared with DeleteAction to find elements already
 * covered by a selected ancestor.
 */
package com.miremex.actions.edit;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.util.CloneSupport;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

/**
 * Copies of selected elements for the clipboard (copy, cut).
 */
public class EditUtils {

	/**
	 * Clones each selected element that has no selected ancestor (an ancestor's clone holds it
	 * already), in selection order. References among all the copied elements (children included)
	 * are turned to the copies. The clones keep their originals' parent references (paste reads
	 * them).
	 *
	 * @return original -> clone of the top-level selected elements
	 */
	public static Map<AbstractModelElement, AbstractModelElement> createOrigToCloneMapWithRelations(List<AbstractModelElement> elements) {
		Map<AbstractModelElement, AbstractModelElement> result = new LinkedHashMap<>();
		// Gathers every original-to-clone pair, children included, so references between any
		// copied elements can be redirected, not only those between top-level ones.
		Map<AbstractModelElement, AbstractModelElement> all = new LinkedHashMap<>();
		for (AbstractModelElement element : elements) {
			// The containsKey test means an element listed twice is cloned once.
			if (hasAncestorIn(element, elements) || result.containsKey(element)) {
				continue;
			}
			AbstractModelElement clone = element.clone();
			result.put(element, clone);
			CloneSupport.pair(element, clone, all);
		}
		// Runs only after every pair is collected, since a reference may point to an element
		// cloned later in the loop.
		CloneSupport.restoreClonesRelations(all);
		return result;
	}

	/** Whether a parent, grandparent, ... of the element is in the collection. */
	public static boolean hasAncestorIn(AbstractModelElement element, Collection<?> elements) {
		// Walks parents up to the root, testing membership at each level.
		for (AbstractModelElement p = element.getParent(); p != null; p = p.getParent()) {
			if (elements.contains(p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts clones of the elements on the workspace clipboard (ObjectTransfer, an Object[]); clears
	 * it first.
	 *
	 * @return false if nothing was copied
	 */
	public static boolean copyToClipboard(List<AbstractModelElement> elements) {
		Clipboard clipboard = MiremexWorkspace.getClipboard();
		// Cleared before cloning, so an empty result leaves the clipboard empty rather than
		// holding the previous copy.
		clipboard.clearContents();
		Object[] objects = createOrigToCloneMapWithRelations(elements).values().toArray();
		if (objects.length == 0) {
			return false;
		}
		// The whole clone array is the single data object for the single transfer type.
		clipboard.setContents(new Object[] { objects }, new Transfer[] { ObjectTransfer.getInstance() });
		return true;
	}
}
