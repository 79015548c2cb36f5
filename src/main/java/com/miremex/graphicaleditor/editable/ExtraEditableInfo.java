package com.miremex.graphicaleditor.editable;

/**
 * Editor state handed to an editable beside its model (HasExtraInfo.applyExtraInfo).
 */
public interface ExtraEditableInfo {
}
