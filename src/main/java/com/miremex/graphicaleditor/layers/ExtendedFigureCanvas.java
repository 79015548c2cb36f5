/*
 * Extends the draw2d FigureCanvas with double buffering and its own scrolling. scrollToXY clamps
 * the target, moves the already painted pixels with Canvas.scroll, and updates the viewport
 * location without letting the viewport react. It then redraws only the uncovered strips. A
 * 30-pixel band along the right and bottom of the canvas is left out of the pixel copy and redrawn
 * separately.
 */
package com.miremex.graphicaleditor.layers;

import com.miremex.components.ICustomMouseWheelBehaviourControl;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.RangeModel;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

/**
 * Class that patches {@link org.eclipse.draw2d.FigureCanvas} class,
 * making handling of mouse wheel events customizable.
 */
public class ExtendedFigureCanvas extends FigureCanvas implements ICustomMouseWheelBehaviourControl{
  /**
   * Double buffering is always added to the caller's style bits. INHERIT_NONE keeps the canvas
   * from taking the parent's background.
   */
  public ExtendedFigureCanvas(Composite parent, int style, LightweightSystem system) {
    super(parent, style|SWT.DOUBLE_BUFFERED, system);
    setBackgroundMode(SWT.INHERIT_NONE);
  }

  /**
   * Limits a scroll position to [minimum, maximum - extent]. With minimum 0, maximum 1000 and
   * extent 300, 900 becomes 700 and -5 becomes 0.
   */
  private int clampScroll(RangeModel range, int position) {
    position = Math.max(range.getMinimum(), position);
    position = Math.min(range.getMaximum() - range.getExtent(), position);
    return position;
  }

  /**
   * Scrolls horizontally while keeping the current vertical position.
   */
  public void scrollToX(int x){
    scrollToXY(x, getViewport().getVerticalRangeModel().getValue());

  }

  public void scrollToY(int y){
    scrollToXY(getViewport().getHorizontalRangeModel().getValue(), y);
  }

  public void scrollToXY(int x, int y) {
	  final int EDGE_SIZE = 30;
	  	  
	  // restrict positions
    x = clampScroll(getViewport().getHorizontalRangeModel(), x);
    y = clampScroll(getViewport().getVerticalRangeModel(), y);
		
		// no changes -> no worries
		int xPart = -x + getViewport().getViewLocation().x;
		int yPart = -y + getViewport().getViewLocation().y;
		if (xPart == 0 && yPart == 0) return;
		
	    
		Rectangle toScroll = getViewport().getBounds().getCropped(getViewport().getInsets());
	    
		// This is the region the scroll reads: the visible area shrunk by the move on each axis,
		// and shifted by the move when the offset is negative. source is the destination point
		// passed first to scroll.
		Rectangle scrolledToSource = toScroll.getResized(-Math.abs(xPart), -Math.abs(yPart));
	    Rectangle source = new Rectangle(toScroll.getTopLeft(),new Point());// defaultScrollArea
	    // xOffset and yOffset are the strips the copy leaves uncovered, |xPart| wide and |yPart|
	    // tall. They sit at the left or top edge and are moved to the far edge when the offset is
	    // negative.
	    Rectangle xOffset = toScroll.getCopy();
	    xOffset.width = Math.abs(xPart);
	    Rectangle yOffset = toScroll.getCopy();
	    yOffset.height = Math.abs(yPart);

	    if (xPart < 0)
		{
			scrolledToSource.translate(-xPart, 0);
			xOffset.x = source.x + scrolledToSource.width;
		}
	  else
	    	source.x += xPart;
		if (yPart < 0)
		{
			scrolledToSource.translate(0, -yPart);
			yOffset.y = source.y + scrolledToSource.height;
		}
	  else
	    	source.y += yPart;
		
		boolean horizontalEdgeIntersects = -y > -EDGE_SIZE - Math.abs(xPart) && -y < toScroll.height + EDGE_SIZE + Math.abs(xPart);
		// horizontalEdge is the right-hand band and verticalEdge the bottom band, each EDGE_SIZE
		// thick in canvas coordinates.
		Rectangle horizontalEdge = new Rectangle(toScroll.width - EDGE_SIZE, 0, EDGE_SIZE, toScroll.height);		
		boolean horizontalEdgeAffected = xPart > 0;
	    
		boolean verticalEdgeIntersects = -x > -EDGE_SIZE - Math.abs(yPart) && -x < toScroll.width + EDGE_SIZE + Math.abs(yPart);
		Rectangle verticalEdge = new Rectangle(0, toScroll.height - EDGE_SIZE,  toScroll.width, EDGE_SIZE);
		boolean verticalEdgeAffected = yPart > 0;
		// When the copy would touch the right band, its width is cut so it ends EDGE_SIZE before
		// the right edge.
		if (horizontalEdgeIntersects && horizontalEdge.intersects(source) && xPart != 0)
		{
			scrolledToSource.width = toScroll.width - EDGE_SIZE - source.x;
			source.width = scrolledToSource.width;    		
		}
		// When scrolling toward larger x, the uncovered strip is also widened back over the band.
		if (horizontalEdgeIntersects && horizontalEdge.intersects(scrolledToSource) && xPart < 0)
		{
			scrolledToSource.width = toScroll.width - EDGE_SIZE - scrolledToSource.x;
			source.width = scrolledToSource.width;    		
			// special issues to repaint horizontal edge when scrolling to right
			xOffset.x -= EDGE_SIZE;
			xOffset.width += EDGE_SIZE;    		
		}
					
		if (verticalEdgeIntersects && verticalEdge.intersects(source) && yPart != 0)
	    {
	    	scrolledToSource.height = toScroll.height - EDGE_SIZE - source.y;
	    	source.height = scrolledToSource.height;
	    }
		if (verticalEdgeIntersects && verticalEdge.intersects(scrolledToSource) && yPart < 0)
		{
			scrolledToSource.height = toScroll.height - EDGE_SIZE - scrolledToSource.y;
	    	source.height = scrolledToSource.height;
	    	// special issues to repaint vertical edge when scrolling to down
	    	yOffset.y -= EDGE_SIZE;
	    	yOffset.height += EDGE_SIZE;
	    }

	    // Canvas.scroll takes the destination first, then the source rectangle; passing true also
	    // moves child controls.
	    scroll(source.x, source.y, scrolledToSource.x, scrolledToSource.y, scrolledToSource.width, scrolledToSource.height, true);

		// The pixels were already moved above, so the viewport location changes while its scroll
		// handling is suppressed.
		getViewport().setIgnoreScroll(true);
		getViewport().setHorizontalLocation(x);
		getViewport().setVerticalLocation(y);
		getViewport().setIgnoreScroll(false);

		if (horizontalEdgeAffected && xPart < 0)
		{// special case when scrolling to right
			xOffset.union(horizontalEdge);
            horizontalEdgeAffected = false;
		}		
		redraw(xOffset.x, xOffset.y, xOffset.width, xOffset.height, false);

		if (verticalEdgeAffected && yPart < 0)
	    {// special case when y changing to down
	    	yOffset.union(verticalEdge);
            verticalEdgeAffected = false;
	    }
	    redraw(yOffset.x, yOffset.y, yOffset.width, yOffset.height,false);
		    

		// A band that was not merged into a strip is redrawn on its own when the offset was
		// positive.
		if (horizontalEdgeAffected) redraw(horizontalEdge.x, horizontalEdge.y, horizontalEdge.width, horizontalEdge.height, false);
		if (verticalEdgeAffected) redraw(verticalEdge.x, verticalEdge.y, verticalEdge.width, verticalEdge.height, false);
  }

  /**
   * Drops empty rectangles before they reach the platform.
   */
  public void redraw(int x, int y, int width, int height, boolean all) {
    if (width != 0 && height != 0) super.redraw(x, y, width, height, all);
  }

  public void setCursor(Cursor cursor) {
    super.setCursor(cursor);
  }
}
