/*
 * Hook through which an editable realigns itself after an editable it depends on has changed.
 */
package com.miremex.graphicaleditor.editable;

/**
 * An editable that follows another one it hangs on (a connection's ends follow their node): the
 * editor calls normalize with each editable that changed.
 */
public interface INormalizable {
	void normalize(IEditable changed);
}
