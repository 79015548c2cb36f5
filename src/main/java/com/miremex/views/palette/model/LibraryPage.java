/*
 * Builds a palette page for one library, grouped by the categories in the library's palette
 * descriptor. A category named after another library's package pulls items from that library.
 * Entries the descriptor does not list fill the Blocks category. The developer-mode category
 * appears only when two preferences are on. Without a descriptor, every entry goes into a single
 * "_General" category, and recreateItems clears and repeats the whole build.
 */
package com.miremex.views.palette.model;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.LibraryPaletteDescriptor;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.PaletteLabels;
import com.miremex.views.palette.GEPaletteView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.swt.graphics.Image;

/**
 * Represents a page in palette view which is assigned to particular library.
 */
public class LibraryPage extends PalettePage {
	
	public static final String BLOCKS_CATEGORY_ID = "Blocks";
	public static final String DEVELOPER_MODE_CATEGORY_ID = "Developer Mode Blocks";

	/**
	 * Maps category ids to localized labels. An id not found here uses the descriptor's own name
	 * for it.
	 */
	public static final Map<String, String> librariesCategoryNames = new HashMap<String, String>();
	static {
		librariesCategoryNames.put(BLOCKS_CATEGORY_ID, PaletteLabels.BLOCKS);
		librariesCategoryNames.put(DEVELOPER_MODE_CATEGORY_ID, PaletteLabels.DEVELOPER_MODE_BLOCKS);
		librariesCategoryNames.put("Markup", PaletteLabels.MARKUP);
		librariesCategoryNames.put("Other blocks", PaletteLabels.OTHER_BLOCKS);
	}
	private Library library; // library for pallete page
	/**
	 * Used to build element items for model classes listed in the descriptor.
	 */
	ElementFactory elementFactory = new DefaultElementFactory();

	public LibraryPage(Library library) {
		// The icon is loaded by a static method because it is needed before the super call. A null
		// icon makes PalettePage use its default image.
		super(library.getName(), loadLibraryIcon(library));
		this.library = library;
		// Must run after library is assigned, since populateItems reads it.
		populateItems();
	}

	public Library getLibrary() {
		return library;
	}

	/**
	 * Load library icon.
	 * @param library
	 * @return loaded icon or null in case of an I/O error.
	 */
	private static Image loadLibraryIcon(Library library) {
		Image res = null;
		String fileName = library.getIconFileName();
		if (fileName != null) {
			// create icon image
			String filename = new File(fileName).getName();
	
			if (!filename.equals("")) { //$NON-NLS-1$
	
				// get ICON image
				try (JarFile archive = new JarFile(library.getLibraryFileName());) {
					
					JarEntry iconEntry = archive.getJarEntry(filename);
	
					if (iconEntry != null) {
						res = new Image(null, archive.getInputStream(iconEntry));
					}
				} catch (IOException ex) {
					//ignore
				}
			}
		}
		return res;
	}
	
	public void recreateItems() {
		// Without clearing, a rebuild would add every item a second time.
		categories.clear();
		populateItems();
	}
	
	private void populateItems() {
		LibraryPaletteDescriptor paletteInfo = library.getPaletteDescriptor();
		if (paletteInfo != null) {
			
			
			//first collect entries without matched descriptions
			Set<AOCEntry> notMatchedEntries = collectUncategorizedEntries(paletteInfo);
			
			Set<String> afterBlocksItems = paletteInfo.getAfterBlocks();
			for (String category : (Set<String>) paletteInfo.getCategories()) {
				// The localized label wins, and the descriptor name is the fallback.
				String categoryName = librariesCategoryNames.get(category);
				if (categoryName == null) {
					categoryName = paletteInfo.getCategoryName(category);
				}
				// Items in this category are class names matched against the external library's
				// entries. Names with no match are skipped, and matches are grouped under that
				// library's name, not categoryName.
				if (ModelUtilities.LIBRARY_PACKAGES.contains(category)) { // external library
					// find external lib
					Library externalLib = null;
					for (Library lib : MiremexWorkspace.getWorkspace().getLibraries()) {
						// The first library whose package equals the category is used. If none
						// matches, the category adds nothing.
						if (lib.getJavaPackageName().equals(category)) {
							externalLib = lib;
							break;
						}
					}
					if (externalLib != null) {
						Map<String, AOCEntry> entriesMap = new HashMap<String, AOCEntry>();
						for (AOCEntry entry : externalLib.getAocEntries()) {
							entriesMap.put(entry.getActiveObjectClass().getName(), entry);
						}
						for (Object classOrName : paletteInfo.getItems(category)) {
							AOCEntry entry = entriesMap.get(classOrName);
							if (entry != null) {
								addItem(new LibraryItem(externalLib, entry), externalLib.getName());
							}
						}
					}
				} else if (category.equals(BLOCKS_CATEGORY_ID)) { // blocks category
					// Unlisted entries keep the library's order. Each may be followed by the extra
					// element classes the descriptor attaches to its name, and extras that are not
					// a Class are ignored.
					for (AOCEntry entry : notMatchedEntries) {
						addItem(new LibraryItem(library, entry), categoryName);
						String name = entry.getActiveObjectClass().getName();
						if (afterBlocksItems.contains(name)) {
							for (Object obj : paletteInfo.getExtraElements(name)) {
								if (obj instanceof Class) {
									addItem(GEPaletteView.createElementItem((Class<? extends AbstractModelElement>)obj, elementFactory), categoryName);
								}
							}
						}
					}
					// Clearing stops these entries from being added again after the loop.
					notMatchedEntries.clear();
				} else if (!category.equals(DEVELOPER_MODE_CATEGORY_ID) || isShowDeveloperBlocks()) {
					for (Object classOrEntry : paletteInfo.getItems(category)) {
						PaletteItem item = null;
						if (classOrEntry instanceof Class) {
							item = GEPaletteView.createElementItem((Class<? extends AbstractModelElement>)classOrEntry, elementFactory);
						} else if (classOrEntry instanceof AOCEntry) {
							item = new LibraryItem(library, (AOCEntry)classOrEntry);
						}
						addItem(item, categoryName);
					}
				} 
			}
			
			//add not mapped entries (if present) and new added entries to default Blocks category
			String blocksCategoryName = librariesCategoryNames.get(BLOCKS_CATEGORY_ID);
			// Non-empty only if the descriptor has no Blocks category. Example: entries A, B, C
			// with only B listed under "Markup" puts A and C here under the Blocks label.
			for (AOCEntry entry : notMatchedEntries) {
				addItem(new LibraryItem(library, entry), blocksCategoryName);
			}
		} else {
			for (AOCEntry entry : library.getAocEntries()) {
				addItem(new LibraryItem(library, entry), "_General");
			}
		}
	}

	public static boolean isShowDeveloperBlocks() {
		// Both preferences must be true.
		return MireMexPreferences.getPreferenceStore().getBoolean("LibraryDeveloperMode")
				&& MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowLibraryDeveloperBlocks");
	}

	private Set<AOCEntry> collectUncategorizedEntries(LibraryPaletteDescriptor<?> paletteInfo) {
		// The LinkedHashSet keeps the library's order and drops duplicate entries.
		Set<AOCEntry> res = new LinkedHashSet<AOCEntry>(library.getAocEntries());
		for (String category : paletteInfo.getCategories()) {
			for (Object entryOrName : paletteInfo.getItems(category)) {
				if (entryOrName instanceof AOCEntry) {
					res.remove((AOCEntry)entryOrName);
				}
			}
		}
		return res;
	}
}
