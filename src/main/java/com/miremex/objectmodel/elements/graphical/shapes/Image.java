/*
 * Models an image element whose pictures are a list of resource references, kept as one observable
 * "Images" property. Every change replaces the whole list through setImageResourceRefs, so
 * listeners get distinct old and new lists. File names are read from the references and can be
 * made absolute against the model, and the enclosing library is found by walking the parents.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture from image files of the model ("Images", resource references; the first is shown).
 * With "Original Size" it has the size of its picture.
 */
public class Image extends AbstractImage implements OMImage {

	@PropertyName("Images")
	private ArrayList<ResourceReference> imageResourceRefs = new ArrayList<>();

	@PropertyName("Original Size")
	private boolean originalSize = true;

	public Image() {
	}

	public List<ResourceReference> getImageResourceRefs() {
		// Returns the stored list itself, so changes made through it fire no event.
		return imageResourceRefs;
	}

	public void setImageResourceRefs(List<ResourceReference> refs) {
		List<ResourceReference> old = imageResourceRefs;
		// Copies the given list, so later changes to the caller's list do not reach the image.
		imageResourceRefs = new ArrayList<>(refs);
		firePropertyChange("Images", old, imageResourceRefs);
	}

	public void addImageResourceRef(ResourceReference ref) {
		// Builds a new list, not an in-place add, so the event's old value still holds the earlier
		// references.
		List<ResourceReference> refs = new ArrayList<>(imageResourceRefs);
		refs.add(ref);
		setImageResourceRefs(refs);
	}

	/** The files of the pictures, relative to the model folder (or to the library package). */
	public List<String> getImageFileNames() {
		List<String> names = new ArrayList<>();
		for (ResourceReference ref : imageResourceRefs) {
			// Keeps the list's order, so the first name is that of the picture shown.
			names.add(ref.getFileName());
		}
		return names;
	}

	/** The files of the pictures, made absolute against the model folder. */
	public List<String> getAbsoluteImageFiles() {
		List<String> files = new ArrayList<>();
		for (String name : getImageFileNames()) {
			// Each name is resolved against this image's model.
			files.add(FileUtils.makeAbsoluteFileName(name, getModel()));
		}
		return files;
	}

	/** The library the image belongs to (its pictures are then in the library's jar), or null. */
	public Library getLibrary() {
		// Starts at the parent, not at the image itself, and returns the nearest Library above it.
		for (AbstractModelElement e = getParent(); e != null; e = e.getParent()) {
			if (e instanceof Library library) {
				return library;
			}
		}
		return null;
	}

	public boolean isOriginalSize() {
		return originalSize;
	}

	public void setOriginalSize(boolean originalSize) {
		boolean old = this.originalSize;
		this.originalSize = originalSize;
		firePropertyChange("Original Size", old, originalSize);
	}

	@Override
	public Image clone() {
		Image copy = (Image) super.clone();
		// The copy gets its own reference list; the references themselves are shared.
		copy.imageResourceRefs = new ArrayList<>(imageResourceRefs);
		return copy;
	}
}
