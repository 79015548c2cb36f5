/*
 * Sets up what Python API tests need from the running program: a workbench singleton that answers
 * with the SWT display, and an open model holding a Main agent type. Call workbenchDisplay before
 * any API call that reaches the display through the workbench. It installs a Workbench object
 * whose only set field is the display, at most once per JVM. openModel gives the model, its agent
 * type and that type's levels fresh ids, and a file name under the given folder, so a caller can
 * later save and reopen it.
 */
package com.miremex.python;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.util.IdGenerator;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.Workbench;

/**
 * What a Python API caller finds in the running program, made for tests: the workbench's display
 * (the workbench itself is not run here, see PLAN: the API reaches the display through
 * PlatformUI.getWorkbench().getDisplay(), so a workbench object that holds only the display is
 * installed) and an open model with an agent type.
 */
final class PythonApiFixture {
	private PythonApiFixture() {
	}

	/** The display, on this thread, which so is the UI thread: syncExec runs at once. */
	static Display workbenchDisplay() throws Exception {
		Display display = Display.getDefault();
		Field instance = Workbench.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The fake is installed only when no workbench is set, so later calls in the same JVM
		// reuse the first one and its display.
		if (instance.get(null) == null) {
			Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			// allocateInstance creates the object without running any Workbench constructor, so
			// every field except the display set next stays at its default.
			Workbench workbench = (Workbench) ((sun.misc.Unsafe) theUnsafe.get(null)).allocateInstance(Workbench.class);
			Field field = Workbench.class.getDeclaredField("display");
			field.setAccessible(true);
			field.set(workbench, display);
			instance.set(null, workbench);
		}
		return display;
	}

	/** A model of that name (file in the folder) with the agent type "Main", open in the workspace. */
	static Model openModel(String name, Path folder) {
		Model model = new Model(name);
		model.setId(IdGenerator.getId());
		model.setFileName(folder.resolve(name + ".mmx").toString());
		ActiveObjectClass main = new ActiveObjectClass("Main");
		main.setId(IdGenerator.getId());
		// The levels the new agent type already holds get ids as well, not just the type itself.
		main.getLevels().forEach(level -> level.setId(IdGenerator.getId()));
		model.addModelElement(main);
		// Registering the model in the global workspace is what lets the Python side find it by
		// name "Jobs" later.
		MiremexWorkspace.getWorkspace().addModelElement(model);
		return model;
	}
}
