/*
 * Makes each update and the commit hand the handle and canvas viewer to
 * DoubleClickWrapper.handleDoubleClicked. Rollback is empty, so this operation reverses nothing
 * itself.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.tools.DoubleClickWrapper;

import org.eclipse.draw2d.geometry.Point;

public class LaneConnectOperation extends AbstractHandleOperation
{

	private FigureCanvasViewer canvasViewer;

	public LaneConnectOperation(FigureCanvasViewer canvasViewer)
	{
		this.canvasViewer = canvasViewer;
	}

	@Override
	public void update()
	{
		DoubleClickWrapper.handleDoubleClicked(handle, canvasViewer);
	}

	@Override
	public void commit()
	{
		update();
	}

	@Override
	public void rollback()
	{

	}
	
	public void setStartLocation(Point startShift)
	{
		super.setStartLocation(startShift);
	}

}
