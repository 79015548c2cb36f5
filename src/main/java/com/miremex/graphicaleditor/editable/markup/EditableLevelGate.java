/*
 * Editable level gate; all of its behaviour comes from AbstractDifferenceEditable.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.markup.ped.AbstractDifferenceEditable;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;

public class EditableLevelGate extends AbstractDifferenceEditable<LevelGate> {

    public EditableLevelGate(LevelGate model) {
        super(model);
    }
}
