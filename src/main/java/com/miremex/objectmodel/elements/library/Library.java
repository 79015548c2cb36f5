/*
 * Keeps a library's settings and two parallel collections: its agent types as container children,
 * and AOCEntry objects pairing each with its icons. addActiveObjectClass adds to both, and the
 * overridden removeModelElement drops matching entries before removing the child, so the two stay
 * in step when these two methods are used. The palette descriptor is a plain field outside the
 * property change mechanism.
 */
package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IModule;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.PropertyName;

import java.util.ArrayList;
import java.util.List;

/**
 * A library loaded into the workspace: its agent types are its children; each is offered on the
 * palette through an {@link AOCEntry}.
 */
public class Library extends AbstractContainerElement implements IModule {
	@PropertyName("Java Package Name")
	private String javaPackageName = "";

	@PropertyName("Icon File Name")
	private String iconFileName;

	@PropertyName("Library File Name")
	private String libraryFileName;

	@PropertyName("Developer Mode")
	private boolean developerMode;

	/**
	 * Entries keep the order in which agent types were added; the list is never handed out, only
	 * copies of it.
	 */
	private final List<AOCEntry> aocEntries = new ArrayList<>();

	private LibraryPaletteDescriptor<?> paletteDescriptor;

	public Library() {
	}

	/**
	 * The icon file name and developer mode keep their defaults here, null and false.
	 */
	public Library(String name, String javaPackageName, String libraryFileName) {
		super(name);
		this.javaPackageName = javaPackageName;
		this.libraryFileName = libraryFileName;
	}

	/** Adds the agent type as a child and offers it with the given icons. */
	public AOCEntry addActiveObjectClass(ActiveObjectClass aoc, String icon16FileName, String icon32FileName) {
		addModelElement(aoc);
		AOCEntry entry = new AOCEntry(aoc, icon16FileName, icon32FileName);
		aocEntries.add(entry);
		return entry;
	}

	@Override
	public boolean removeModelElement(AbstractModelElement element) {
		// Entries are matched with ==, so only the entry of this very object goes; they are
		// dropped before the child, whatever super.removeModelElement then returns.
		aocEntries.removeIf(e -> e.getActiveObjectClass() == element);
		return super.removeModelElement(element);
	}

	public List<AOCEntry> getAocEntries() {
		return new ArrayList<>(aocEntries);
	}

	@Override
	public String getJavaPackageName() {
		return javaPackageName;
	}

	public void setJavaPackageName(String javaPackageName) {
		String old = this.javaPackageName;
		this.javaPackageName = javaPackageName;
		firePropertyChange("Java Package Name", old, javaPackageName);
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		String old = this.iconFileName;
		this.iconFileName = iconFileName;
		firePropertyChange("Icon File Name", old, iconFileName);
	}

	/** True while the library is being developed (its blocks are not offered as finished ones). */
	public boolean isDeveloperMode() {
		return developerMode;
	}

	public void setDeveloperMode(boolean developerMode) {
		boolean old = this.developerMode;
		this.developerMode = developerMode;
		firePropertyChange("Developer Mode", old, developerMode);
	}

	/** The library archive (a jar). */
	public String getLibraryFileName() {
		return libraryFileName;
	}

	public void setLibraryFileName(String libraryFileName) {
		String old = this.libraryFileName;
		this.libraryFileName = libraryFileName;
		firePropertyChange("Library File Name", old, libraryFileName);
	}

	/** The palette layout, or null: then every entry goes into one category. */
	public LibraryPaletteDescriptor<?> getPaletteDescriptor() {
		return paletteDescriptor;
	}

	public void setPaletteDescriptor(LibraryPaletteDescriptor<?> paletteDescriptor) {
		// Unlike the annotated properties, setting the descriptor fires no property change.
		this.paletteDescriptor = paletteDescriptor;
	}
}
