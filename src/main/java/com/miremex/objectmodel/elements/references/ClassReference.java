/*
 * Names an agent type by package and class name and finds it lazily among the workspace's models
 * and libraries. The found element is cached in a transient field, so after deserialization the
 * first getElement searches again. Equality and hashing use only the two names.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.library.Library;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A reference to a class (an agent type) by Java package and class name. It is resolved against
 * the models and libraries of the workspace when first read, or given its element directly.
 */
public class ClassReference<T extends IReferencable> implements IReference<T>, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String packageName;
	private final String className;
	/** The resolved class; looked up again by name after loading. */
	private transient T element;

	public ClassReference(String packageName, String className) {
		this.packageName = packageName;
		this.className = className;
	}

	public ClassReference(T element) {
		this.element = element;
		this.className = element.getName();
		// The package is that of the nearest enclosing model or library; an element that is not an
		// AbstractModelElement gets a null package, which then matches any owner.
		this.packageName = element instanceof AbstractModelElement e ? packageOf(e) : null;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	/** The class's name. */
	public String getElementName() {
		return className;
	}

	/** The class's package. */
	public PackageReference getPackageReference() {
		return new PackageReference(packageName);
	}

	/** The class, or null if no model or library of the workspace has it. */
	@SuppressWarnings("unchecked")
	@Override
	public T getElement() {
		if (element == null) {
			// Models are listed before libraries, so a class name found in both resolves to the
			// model's class.
			List<AbstractModelElement> owners = new ArrayList<>(MiremexWorkspace.getWorkspace().getModels());
			owners.addAll(MiremexWorkspace.getWorkspace().getLibraries());
			for (AbstractModelElement owner : owners) {
				// A null package name matches every owner; only direct children of a model or
				// library are searched, and the first child with the name wins.
				if (packageName == null || packageName.equals(packageOf(owner))) {
					for (AbstractModelElement e : ((com.miremex.objectmodel.elements.AbstractContainerElement) owner).getChildren()) {
						if (e instanceof IReferencable && className.equals(e.getName())) {
							element = (T) e;
							return element;
						}
					}
				}
			}
		}
		// Null here means no match was found; the next call searches again.
		return element;
	}

	private static String packageOf(AbstractModelElement e) {
		// Walks up the parents until a model or library is found; e.g. a class inside a library
		// gives the library's Java package, and an element with neither above it gives null.
		for (AbstractModelElement p = e; p != null; p = p.getParent()) {
			if (p instanceof Model m) {
				return m.getJavaPackageName();
			}
			if (p instanceof Library l) {
				return l.getJavaPackageName();
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// Two references with the same names are equal whether resolved or not.
		return o instanceof ClassReference<?> r && Objects.equals(packageName, r.packageName)
				&& Objects.equals(className, r.className);
	}

	@Override
	public int hashCode() {
		return Objects.hash(packageName, className);
	}

	@Override
	public String toString() {
		// Gives e.g. "shop.Machine", or just the class name when there is no package.
		return packageName == null ? className : packageName + "." + className;
	}
}
