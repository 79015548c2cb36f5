/*
 * Collects a dimension name and its index text in two dialogs, turns the text into a range or
 * enumeration Dimension, and adds it to the model by one command on the workspace command stack.
 * The same RANGE and NAME patterns drive both the dialog validation and createDimension, which
 * tests for a range first just as checkIndexes does. Text that passed the check is therefore
 * parsed the way it was checked. createDimension and createCommand are public, so callers can
 * build and add a dimension without the dialogs.
 */
package com.miremex.actions.createnew;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates a dimension (for array variables) in a model: asks for its name, then for its indexes,
 * either an integer range "from..to" or item names separated by commas.
 */
public final class NewDimensionAction {

	/**
	 * Two integers, each optionally negative, joined by "..", with spaces allowed around them; "
	 * -2 .. 5 " matches.
	 */
	private static final Pattern RANGE = Pattern.compile("\\s*-?\\d+\\s*\\.\\.\\s*-?\\d+\\s*"); //$NON-NLS-1$
	/**
	 * Identifier-like: a letter, underscore or $ first, then word characters or $.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z_$][\\w$]*"); //$NON-NLS-1$

	private NewDimensionAction() {
	}

	/**
	 * Asks for the dimension (see the class comment) and adds it to the model by an undoable
	 * command.
	 *
	 * @param shell the parent of the dialogs; null for the active shell
	 * @return the new dimension, or null if cancelled
	 */
	public static Dimension openWizard(Model model, Shell shell) {
		// Display.getCurrent() is null off the UI thread, so a null shell requires running on the
		// UI thread.
		Shell parent = shell != null ? shell : Display.getCurrent().getActiveShell();
		String freeName = model.getFreeElementName("Dimension"); //$NON-NLS-1$
		// A null message means valid; InputDialog keeps OK disabled while the validator returns a
		// message.
		InputDialog nameDialog = new InputDialog(parent, "New Dimension", "Name:", freeName, //$NON-NLS-1$ //$NON-NLS-2$
				n -> NAME.matcher(n).matches() ? null : "Not a valid name"); //$NON-NLS-1$
		if (nameDialog.open() != Window.OK) {
			return null;
		}
		// The empty start text fails checkIndexes (it splits into one empty item), so OK stays
		// disabled until something valid is typed.
		InputDialog itemsDialog = new InputDialog(parent, "New Dimension", //$NON-NLS-1$
				"Indexes (\"1..10\", or names separated by commas):", "", (IInputValidator) NewDimensionAction::checkIndexes); //$NON-NLS-1$ //$NON-NLS-2$
		if (itemsDialog.open() != Window.OK) {
			return null;
		}
		Dimension dimension = createDimension(model, nameDialog.getValue(), itemsDialog.getValue());
		MiremexWorkspace.getCommandStack().execute(createCommand(model, dimension));
		return dimension;
	}

	/** Why the index text cannot be taken, or null. */
	public static String checkIndexes(String text) {
		if (RANGE.matcher(text).matches()) {
			return null;
		}
		// String.split drops trailing empty strings, so "a,b," is accepted as a and b, while
		// "a,,b" fails on the empty middle item.
		for (String item : text.split(",")) { //$NON-NLS-1$
			if (!NAME.matcher(item.strip()).matches()) {
				return "Give a range such as 1..10 or names separated by commas"; //$NON-NLS-1$
			}
		}
		return null;
	}

	/** A dimension of the model (not added) with the name and the indexes of the text. */
	public static Dimension createDimension(Model model, String name, String indexes) {
		Dimension dimension = ElementCreator.createElement(Dimension.class, model);
		dimension.setName(name);
		if (RANGE.matcher(indexes).matches()) {
			dimension.setType(DimensionTypeEnum.range);
			// Spaces are removed, so " 1 .. 10 " is stored as "1..10".
			dimension.setRange(indexes.replaceAll("\\s", "")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			dimension.setType(DimensionTypeEnum.enumeration);
			List<DimensionItem> items = new ArrayList<>();
			// Splits exactly as checkIndexes does; duplicates are not rejected, so "a,a" gives two
			// items.
			for (String item : indexes.split(",")) { //$NON-NLS-1$
				items.add(new DimensionItem(item.strip()));
			}
			dimension.setItems(items);
		}
		return dimension;
	}

	/**
	 * Returns the command without executing it; openWizard executes it on the stack.
	 */
	public static ICommand createCommand(Model model, Dimension dimension) {
		return PropertyChangeCommandFactory.createCreateCommand(model, dimension);
	}
}
