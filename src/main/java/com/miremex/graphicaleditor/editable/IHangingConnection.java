/*
 * Connection editable with a whole-connection hanging flag, which the editor can set, and
 * read-only flags telling whether its source or its target end hangs.
 */
package com.miremex.graphicaleditor.editable;

/**
 * An editable connection (its ends attach to nodes) shown while an element it is attached to is edited: it is "hanging" when
 * the editor made it only to follow its edited end(s); its ends hang where the original has no
 * element attached.
 */
public interface IHangingConnection extends Connection {
	boolean isHanging();
	void setHanging(boolean hanging);
	boolean isSourceHanging();
	boolean isTargetHanging();
}
