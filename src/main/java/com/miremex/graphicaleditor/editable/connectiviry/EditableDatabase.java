/*
 * Editable wrapper for a database model element; all of its editing behaviour comes from
 * AbstractGraphicalEditable.
 */
package com.miremex.graphicaleditor.editable.connectiviry;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;

public class EditableDatabase extends AbstractGraphicalEditable<Database> {

    public EditableDatabase(Database model) {
        super(model);
    }

}
