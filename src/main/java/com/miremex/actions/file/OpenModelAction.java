/*
 * Loads model files into the workspace. run joins the chosen names to the dialog's folder and
 * calls openProjects. For each path, openProjects reuses a model already open from the same
 * normalized absolute path, unless reload is set. Otherwise it reads the file, records the path on
 * the model and adds it. It then optionally builds the model and opens its first agent type. The
 * four-argument overload never reloads.
 */
package com.miremex.actions.file;

import com.miremex.actions.model.BuildJob;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.BasicOMSerializerImpl;
import com.miremex.serialization.SerializationException;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens model files (the form platform-other's serializer writes) into the workspace.
 */
public class OpenModelAction extends Action {

	private final IWorkbenchWindow window;

	public OpenModelAction(IWorkbenchWindow window) {
		super("&Open..."); //$NON-NLS-1$
		this.window = window;
	}

	/** Asks for model files and opens them (the first agent type of each in the editor). */
	@Override
	public void run() {
		Shell shell = window.getShell();
		FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
		// open returns null on cancel; getFileNames gives bare names, so each is joined with the
		// filter path.
		if (dialog.open() == null) {
			return;
		}
		List<String> paths = new ArrayList<>();
		for (String name : dialog.getFileNames()) {
			paths.add(new File(dialog.getFilterPath(), name).getPath());
		}
		// From the menu: open the editor, show errors in a dialog, no build, no reload.
		openProjects(paths, true, true, false);
	}

	public static List<Model> openProjects(Collection<String> paths, boolean openEditor, boolean showErrors, boolean build) {
		return openProjects(paths, openEditor, showErrors, build, false);
	}

	/**
	 * Opens the model files. A file whose model is open already is not read again unless reload is
	 * set (then the open one is closed and the file read anew).
	 *
	 * @param openEditor open the model's first agent type in the graphical editor (when the
	 *            workbench runs)
	 * @param showErrors tell about unreadable files in a dialog (else they are only logged)
	 * @param build build the opened models (their errors become indicators)
	 * @return the models now open from the files, in their order
	 */
	public static List<Model> openProjects(Collection<String> paths, boolean openEditor, boolean showErrors, boolean build,
			boolean reload) {
		MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		List<Model> opened = new ArrayList<>();
		for (String path : paths) {
			Model model = findOpen(path);
			if (model != null && reload) {
				// The old model is removed before the file is read again, so the two are not both
				// open.
				workspace.removeModelElement(model);
				model = null;
			}
			if (model == null) {
				try {
					AbstractModelElement read = new BasicOMSerializerImpl().load(new File(path), workspace);
					if (!(read instanceof Model)) {
						throw new SerializationException(path + " holds no model"); //$NON-NLS-1$
					}
					model = (Model) read;
					// Recording the path lets findOpen recognise this model on later calls.
					model.setFileName(path);
					workspace.addModelElement(model);
				} catch (SerializationException e) {
					if (showErrors) {
						ErrorHandlingUtils.showErrorDialog("Cannot open " + path, e); //$NON-NLS-1$
					} else {
						ErrorHandlingUtils.log(e, "Cannot open " + path); //$NON-NLS-1$
					}
					// A failed path is left out of the result, so the list can be shorter than
					// paths.
					continue;
				}
			}
			if (build) {
				// The error count is ignored here; the errors only end up as indicators.
				BuildJob.build(model, new NullProgressMonitor());
			}
			if (openEditor && !model.getActiveObjectClasses().isEmpty()) {
				ShowInGEAction.openGraphicalEditor(model.getActiveObjectClasses().get(0), null);
			}
			opened.add(model);
		}
		return opened;
	}

	/** The open model read from the file, or null. */
	private static Model findOpen(String path) {
		// Both sides are made absolute and normalized, so "./a.x" matches a stored "/work/a.x"
		// when the working directory is /work.
		Path p = Path.of(path).toAbsolutePath().normalize();
		for (Model m : MiremexWorkspace.getWorkspace().getModels()) {
			if (m.getFileName() != null && Path.of(m.getFileName()).toAbsolutePath().normalize().equals(p)) {
				return m;
			}
		}
		return null;
	}
}
