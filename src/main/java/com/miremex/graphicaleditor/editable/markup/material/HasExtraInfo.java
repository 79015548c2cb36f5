/*
 * Lets an editable accept extra editor info, which EditableStackerCraneSystem uses to choose its
 * selected crane.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.ExtraEditableInfo;

public interface HasExtraInfo {
    void applyExtraInfo(ExtraEditableInfo editableInfo);
}
