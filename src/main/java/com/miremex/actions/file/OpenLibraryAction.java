/*
 * Menu action that asks for one file and passes its path to openLibrary. openLibrary reads the
 * file with BasicOMSerializerImpl against the workspace and adds the result only when it is a
 * Library. Read failures and non-library files both end in an error dialog and a null result.
 */
package com.miremex.actions.file;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.serialization.BasicOMSerializerImpl;
import com.miremex.serialization.SerializationException;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Asks for a library file and loads the library into the workspace (its agent types then show in
 * the palette's library pages).
 */
public class OpenLibraryAction extends Action {

	private final IWorkbenchWindow window;

	public OpenLibraryAction(IWorkbenchWindow window) {
		super("Open &Library..."); //$NON-NLS-1$
		this.window = window;
	}

	@Override
	public void run() {
		FileDialog dialog = new FileDialog(window.getShell(), SWT.OPEN);
		String path = dialog.open();
		// A null path means the dialog was cancelled.
		if (path != null) {
			openLibrary(path);
		}
	}

	/** Loads the library of the file into the workspace; null (and a message) if it holds none. */
	public static Library openLibrary(String path) {
		try {
			AbstractModelElement read = new BasicOMSerializerImpl().load(new File(path), MiremexWorkspace.getWorkspace());
			if (!(read instanceof Library)) {
				// Thrown so the wrong-type case shares the catch and dialog of a read failure; the
				// element read is then not added.
				throw new SerializationException(path + " holds no library"); //$NON-NLS-1$
			}
			MiremexWorkspace.getWorkspace().addModelElement(read);
			return (Library) read;
		} catch (SerializationException e) {
			ErrorHandlingUtils.showErrorDialog("Cannot open " + path, e); //$NON-NLS-1$
			return null;
		}
	}
}
