package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCrane;

/**
 * Which crane of a stacker crane system the editor works on.
 */
public record StackerCranesExtraEditableInfo(OMStackerCrane selectedCrane) implements ExtraEditableInfo {
}
