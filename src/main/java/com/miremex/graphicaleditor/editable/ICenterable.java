package com.miremex.graphicaleditor.editable;

/**
 * An editable whose centre (for rotation and resizing) is not its position.
 */
public interface ICenterable {
	/**
	 * @return {dx, dy}: the centre less the position, in unrotated coordinates. The array may be
	 *         reused by the next call: callers that keep it copy it.
	 */
	double[] getCenterDelta();
}
