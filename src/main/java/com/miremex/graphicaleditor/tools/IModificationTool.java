package com.miremex.graphicaleditor.tools;

/**
 * A creation tool that continues an existing element (appends points to a polyline or a path)
 * instead of drawing a new one.
 */
public interface IModificationTool extends ITool {

	/**
	 * Starts the modification once the tool is active.
	 *
	 * @param flag PathModificationTool: start creation at once; PolylineModificationTool: a point
	 *            must be selected first
	 */
	void init(boolean flag);
}
