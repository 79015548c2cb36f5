/*
 * Palette entry for one active object class of a library. The label splits the class name into
 * words, for example "BankAccount" becomes "Bank Account". Both icons are read from the library's
 * jar archive. Dragging yields a one-element list holding the class itself as a link.
 */
package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Represents particular AOC entry in palette.
 */
public class LibraryItem extends PaletteItem {
	
	private ActiveObjectClass activeObjectClass;
	
	public LibraryItem(Library map, AOCEntry aocEntry) {
		super(addSpaces(aocEntry.getActiveObjectClass().getName()));
		Image smallIcon = loadIcon(map, aocEntry.getIcon16FileName());
		Image largeIcon = loadIcon(map, aocEntry.getIcon32FileName());
		setImage(smallIcon, 0);
		// The large slot falls back to the small icon, and both stay null if neither loads.
		setImage(largeIcon != null ? largeIcon : smallIcon, 1);
		this.activeObjectClass = aocEntry.getActiveObjectClass();
	}
	
	/**
	 * Load library icon.
	 * @param library
	 * @param fileName
	 * @return loaded icon or null in case of an I/O error.
	 */
	private Image loadIcon(Library library, String fileName) {
		Image res = null;
		if (fileName != null) {
		// create icon image
		String filename = new File(fileName).getName();

		if (!filename.equals("")) { //$NON-NLS-1$

			// get ICON image
			try (JarFile archive = new JarFile(library.getLibraryFileName());) {
				
				JarEntry iconEntry = archive.getJarEntry(filename);

				if (iconEntry != null) {
					// The image is decoded while the archive is still open.
					res = new Image(Display.getCurrent(), archive.getInputStream(iconEntry));
				}
			} catch (IOException ex) {
				//ignore
			}
		}
		}
		return res;
	}

	public ActiveObjectClass getActiveObjectClass() {
		return activeObjectClass;
	}
	
	@Override
	public Object createDragData(IGraphicsPage page) {
		List<ActiveObjectClass> data = new ArrayList<ActiveObjectClass>(1);
		data.add(getActiveObjectClass());
		return data;
	}

	@Override
	public int getDragOperations() {
		// A link, not a copy, so the drop target receives the class object itself.
		return DND.DROP_LINK;	
	}

}
