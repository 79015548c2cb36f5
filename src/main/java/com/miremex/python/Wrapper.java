/*
 * Turns the element handles passed to Python, each holding an id, name, class name and wrapped
 * parent, into live model elements and back again. Resolution starts from a model found by id in
 * the workspace context and walks down the handle's parent chain, matching each child by id.
 * unwrapElement and unwrapElementWithRefresh call each other, so every level can recover. When an
 * element has moved, refreshElement finds it by id under its deepest surviving ancestor and
 * returns a handle with the new chain.
 */
package com.miremex.python;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

class Wrapper {
    private final MiremexWorkspace workspace;
    public final boolean SUPPORT_BLOCKS;

    public Wrapper(MiremexWorkspace workspace, boolean SUPPORT_BLOCKS) {
        this.workspace = workspace;
        this.SUPPORT_BLOCKS = SUPPORT_BLOCKS;
    }

    public PythonOMElementWrapper getElement(PythonOMElementWrapper parent, String name) {
        return wrap(getElement(unwrapElementWithRefresh(parent), name));
    }

    /**
     * Returns a handle built from the element's current position, or null when it is found neither
     * along its old chain nor anywhere below its nearest surviving ancestor.
     */
    public PythonOMElementWrapper refreshElement(PythonOMElementWrapper elem) {
        try {
            return wrap(unwrapElement(elem));
        }
        catch (ElementNotFoundException eNFE) {
            // Search breadth-first below the nearest existing ancestor for an element with the same id
            var nearestAncestor = findExistingAncestor(elem);
            if (nearestAncestor instanceof IContainer container) {
                // Used as a FIFO queue: containers are appended at the end and the head is removed
                // after its children are scanned, so shallower matches are found first.
                List<Object> treeStack = new ArrayList<>();
                treeStack.add(container);
                while (treeStack.size() > 0) {
                    container = (IContainer)treeStack.get(0);
                    for (var curNode : container.getChildren()) {
                        if (curNode.getId() == elem.id()) {
                            return wrap(curNode);
                        } else if (curNode instanceof IContainer nextcontainer) {
                            treeStack.add(nextcontainer);
                        }
                    }
                    treeStack.remove(container);
                }
            }
            return null;
        }
    }

    static String getClassName(Class<?> type) {
        return InternalPythonAPIUtils.getClassName(type);
    }

    static String formatClassName(String className) {
        return InternalPythonAPIUtils.formatClassName(className);
    }

    /**
     * Wraps parents recursively, so the handle carries the whole chain up to the element whose
     * parent is null.
     */
    PythonOMElementWrapper wrap(OMAbstractModelElement node) {
        if (node == null) return null;
        return new PythonOMElementWrapper(node.getId(), node.getName(), node.getClass().getSimpleName(), wrap(node.getParent()));
    }

    <T extends OMAbstractModelElement> T getElement(PythonOMElementWrapper wrapper, Collection<T> elems) {
        return elems.stream().filter(x -> x.getId() == wrapper.id()).findFirst().orElseThrow(
                () -> new ElementNotFoundException(wrapper.name())
        );
    }

    <T extends OMAbstractModelElement> T getElement(String elemName, Collection<T> elems) {
        return elems.stream().filter(x -> x.getName().equals(elemName)).findFirst().orElseThrow(
                () -> new ElementNotFoundException(elemName)
        );
    }

    OMModel unwrapModel(PythonOMElementWrapper elem) {
        return getElement(elem, workspace.getContext().getModels());
    }

    OMAbstractModelElement findExistingAncestor(PythonOMElementWrapper elem) {
        if (elem == null) return null;
        var parents = new Stack<PythonOMElementWrapper>();
        var curElem = elem;
        // Stops at a null parent or at a handle with id 0, which marks the level above a model, so
        // the outermost element ends up on top of the stack.
        while (curElem != null && curElem.id() != 0) {
            parents.push(curElem);
            curElem = curElem.parent();
        }
        if (parents.empty()) throw new ElementNotFoundException(elem.name());
        // Descends from the model one level per popped id and returns the deepest element still
        // present. For the chain model 5, container 7, element 9 where 9 is gone, it pops 5 and
        // then 7, and returns container 7 once the lookup of 9 yields null.
        OMAbstractModelElement tree = unwrapModel(parents.pop());
        while (!parents.empty()) {
            if (tree instanceof IContainer container) {
                var node = ModelUtilities.findById(container.getChildren(), parents.pop().id());
                if (node == null) return tree;
                else tree = node;
            } else {
                return tree;
            }
        }
        return tree;
    }

    OMAbstractModelElement unwrapElementWithRefresh(PythonOMElementWrapper elem) {
        try {
            return unwrapElement(elem);
        }
        catch (ElementNotFoundException eNFE) {
            // Refresh finds the element by id and gives a handle whose parent chain matches its
            // current place, so the second unwrap follows the new path.
            var refreshed = refreshElement(elem);
            if (refreshed == null) throw new ElementNotFoundException(elem.name());
            return unwrapElement(refreshed);
        }
    }

    OMAbstractModelElement unwrapElement(PythonOMElementWrapper elem) {
        if (elem.parent() == null || elem.parent().id() == 0) {
            return unwrapModel(elem);
        }
        else {
            var parent = unwrapElementWithRefresh(elem.parent());

            if (parent instanceof IContainer container) {
                var node = ModelUtilities.findById(container.getChildren(), elem.id());
                if (node == null) {
                    throw new ElementNotFoundException(elem.name());
                }
                else if (!SUPPORT_BLOCKS && (node instanceof OMEmbeddedObject)) {
                    throw new ElementNotFoundException(elem.name());
                }
                else {
                    return node;
                }
            }
            else {
                throw new ElementNotFoundException(elem.name());
            }
        }
    }

    <T extends OMAbstractModelElement> T unwrapTypedElement(PythonOMElementWrapper elem) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the result, not here.
        return (T)unwrapElementWithRefresh(elem);
    }

    OMAbstractModelElement getElement(OMAbstractModelElement parent, String name) {
        ArrayList<OMAbstractModelElement> elems = new ArrayList<>();
        return (OMAbstractModelElement) ModelUtilities.findElements(parent, name, false, elems).stream().findFirst().orElse(null);
    }
}
