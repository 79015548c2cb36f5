/*
 * Outlines a cylinder-shaped symbol centred on the database's scaled position. getPath builds an
 * SWT Path around the origin. paintFigure translates the graphics to the database position,
 * strokes the path and then disposes it. getBounds returns a square around the same centre.
 */
package com.miremex.graphicaleditor.feedbacks.connectivity;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.connectiviry.EditableDatabase;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class DatabaseFeedback extends AbstractFeedback
{
	private EditableDatabase database;

	public DatabaseFeedback(EditableDatabase database)
	{
		this.database = database;
	}

	/**
	 * Builds a new native Path on every call. The caller owns it and must dispose it, as
	 * paintFigure does.
	 */
	public Path getPath()
	{
		Path shape = new Path(Display.getDefault());

		float deltaX=7;//half width of the shape
		// With no operation class, the outline grows by 3 px on each side of both arcs and the
		// left edge. At factor 1, the top arc's box becomes 20 by 11.5 instead of 14 by 5.5.
		float border = operationClass == null ? 3 : 0; // border between database and selection
		float arcHeight = 5.5f; // height of the ellipse arcs
		float factor = (float) getScale();
		//half ellipse
		shape.moveTo(deltaX * factor + border, -deltaX * factor);
		shape.addArc(-deltaX * factor - border, -9.5f * factor - border, deltaX * 2 * factor + 2 * border, arcHeight * factor + 2 * border, 0f, 180f);
		shape.lineTo(-deltaX * factor - border, 6f * factor);
		// another half ellipse
		shape.addArc(-deltaX * factor - border, 3f * factor - border, deltaX * 2 * factor + 2 * border, arcHeight * factor + 2 * border, 180f, 180f);
		//close path
		shape.close();
		
		return shape;
	}

	@Override
	public Rectangle getBounds()
	{
		// Half the square's side: the scaled 10 plus 4 px of room, so the enlarged outline stays
		// inside the bounds.
		int size = Utilities.getScaled(10, scale) + 4;
		bounds.x = Utilities.getScaled(database.getX(), scale) - size;
		bounds.y = Utilities.getScaled(database.getY(), scale) - size;
		bounds.width = size * 2;
		bounds.height = size * 2;
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		Path shape = getPath();

		// translate graphics to the database origin
		graphics.translate((float) (database.getX() * getScale()), (float) (database.getY() * getScale()));
		// draw the outline
		graphics.drawPath(shape);
		shape.dispose();
	}
}
