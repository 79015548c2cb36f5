package com.miremex.graphicaleditor.editable;

/**
 * An editable connection shown while an element it is attached to is edited: it is "hanging" when
 * the editor made it only to follow its edited end(s); its ends hang where the original has no
 * element attached.
 */
public interface IHangingConnection {
	boolean isHanging();
	void setHanging(boolean hanging);
	boolean isSourceHanging();
	boolean isTargetHanging();
}
