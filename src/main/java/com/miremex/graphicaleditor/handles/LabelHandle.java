/*
 * Puts a draggable box over an editable's label, drawn as an underline, and starts
 * LabelMoveOperation. getBounds sets the handle's flag from the label visibility, remeasures the
 * text when the label text or scale has changed, then places the box with its left edge at the
 * label point and its vertical centre on it. For Flow models the label coordinates are offsets
 * from the flow's valve point. The editable must implement ILabeled and extend AbstractEditable,
 * since both casts are unchecked.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractEditable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.objectmodel.elements.graphical.connections.Flow;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class LabelHandle extends AbstractHandle
{
	private IEditable editable;
	private String labelText;
	/**
	 * Starting at 0 makes the first getBounds at any non-zero scale measure the text.
	 */
	private double lastScale = 0;
	private PrecisionPoint labelPosition = new PrecisionPoint();

	public LabelHandle( IEditable editable )
	{
		this.editable = editable;
	}


	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return LabelMoveOperation.class;
	}

	@Override
	public Cursor getCursor()
	{
		return MireMexCursors.GE_MOVE;
	}

	@Override
	protected void paintFigure( Graphics graphics )
	{
		// x here is the bottom pixel row of the bounds; the line spans the full width along it.
		int x = bounds.y + bounds.height - 1;
		graphics.drawLine( bounds.x, x, bounds.x + bounds.width - 1, x );
	}

	@Override
	public Point getPosition()
	{
		IPositionable labelEditable = ( (ILabeled) editable ).getLabel();
		// Without a label the previously computed position is returned unchanged, (0,0) at first.
		if( labelEditable != null )
		{
			double x = labelEditable.getX();
			double y = labelEditable.getY();
			if( editable.getModel() instanceof Flow )
			{
				Flow flow = (Flow) editable.getModel();
				// The label offset is relative to the point at the valve index in the flow's point
				// list.
				Point p = flow.getPointList().getPoint( flow.getValveIndex() );
				x += p.x;
				y += p.y;
			}
			labelPosition.setPreciseLocation( x, y );
			labelPosition.scale( scale );
		}
		return labelPosition;
	}

	public void updateSize()
	{
		labelText = ( (ILabeled) editable ).getLabelText();
		lastScale = scale;
		// A temporary GC with LABEL_FONT is used only to measure the text and is disposed at the
		// end.
		GC gc = new GC( Display.getCurrent() );
		gc.setFont( FigureConstants.LABEL_FONT );
		// Width is the text extent plus 6 pixels of padding, passed through getScaled with the
		// current scale.
		bounds.width = Utilities.getScaled( gc.textExtent( labelText, 0 ).x + 6, scale );
		bounds.height = Utilities.getScaled( gc.getFontMetrics().getHeight(), scale );
		gc.dispose();
	}

	@Override
	public Rectangle getBounds()
	{
		setFlag( 4, ( (AbstractEditable) editable ).isLabelVisible() );
		// != compares String references, so a new String object with equal text also triggers
		// remeasurement.
		if( ( (ILabeled) editable ).getLabelText() != labelText || lastScale != scale )
		{
			updateSize();
		}
		getPosition();
		bounds.x = labelPosition.x;
		// The label point marks the left edge and the vertical middle of the box.
		bounds.y = labelPosition.y - bounds.height / 2;
		return bounds;
	}

	@Override
	public boolean containsPoint( int x, int y, int threshold )
	{
		Rectangle r = getBounds().getExpanded( threshold, threshold );
		return r.contains( x, y );
	}
}
