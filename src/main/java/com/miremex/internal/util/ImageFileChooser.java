/*
 * Opens a multi-select file dialog filtered to the image extensions and turns the chosen names
 * into absolute paths.
 */
package com.miremex.internal.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import com.miremex.util.FileUtils;

/**
 * Lets the user choose image files (several at once), starting in the model's folder.
 */
public class ImageFileChooser {
	/** The absolute paths of the chosen images; empty when the user cancels. */
	public static List<String> chooseImageFiles(Shell shell, String modelFolder) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
		// All extensions go into one ';'-joined filter entry, so the dialog offers them as a
		// single choice.
		dialog.setFilterExtensions(new String[] { String.join(";", FileUtils.IMAGE_EXTENSIONS) }); //$NON-NLS-1$
		dialog.setFilterPath(modelFolder);
		List<String> result = new ArrayList<>();
		// open returns null on cancel, which leaves the list empty.
		if (dialog.open() != null) {
			for (String name : dialog.getFileNames()) {
				// getFileNames gives bare names, which are resolved against the folder the dialog
				// ended in, not modelFolder.
				result.add(new File(dialog.getFilterPath(), name).getAbsolutePath());
			}
		}
		return result;
	}
}
