/*
 * Builds an escalator group's outline as one SWT path in local coordinates, with the escalator
 * origin at (0,0), then translates and rotates the graphics to place it. getBounds rebuilds the
 * same outer rectangle in model units, rotates its corners about the escalator position and scales
 * the result, so both methods must agree on the overall extents. The inherited operationClass
 * decides whether the full-height landing lines are added.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class EscalatorFeedback extends AbstractFeedback {

	private EditableEscalator editable;

	public EscalatorFeedback(EditableEscalator editable) {
		super();
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds() {

		// Overall length is the stair length plus both landings, and overall height is the
		// editable's height plus both balustrades. The box is shifted up by the left balustrade to
		// match the painted frame, which starts at y=-btLeft.
		EscalatorGroup escalator = (EscalatorGroup) editable.getModel();
		double l = escalator.getLength();
		double w = editable.getHeight();
		
		double lLength = escalator.getLowerLandingLength();
		double uLength = escalator.getUpperLandingLength();
		
		double btLeft = escalator.getLeftBalustradeWidth();
		double btRight = escalator.getRightBalustradeWidth();
		
		double[] points = PointGeometry.rectanglePoints(l+lLength+uLength, w+btRight + btLeft);
		Utilities.translatePoints(points, escalator.getX(),escalator.getY()- btLeft);
		Utilities.rotatePoints(points, escalator.getRotation(), escalator.getX(), escalator.getY());

		Utilities.findBoundsOfPoints(preciseBounds, points);
		
		// Extents are found in model units and scaled once; the 5-pixel margin on each side covers
		// the stroke.
		preciseBounds.scale(scale);
		preciseBounds.expand(5,5);
		
		bounds.setBounds(preciseBounds);
		
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		
		EscalatorGroup escalator = (EscalatorGroup) editable.getModel();
		float l = (float)(escalator.getLength() * scale);
		float w = (float)(editable.getHeight() * scale);
		float stairWidth = (float)(escalator.getWidth() * scale);
		float interBalustrWidth = (float)(escalator.getInternalBalustradeWidth() * scale);
		float lLength = (float)(escalator.getLowerLandingLength() * scale);
		float uLength = (float)(escalator.getUpperLandingLength() * scale);
		float btLeft = (float)(escalator.getLeftBalustradeWidth() * scale);
		float btRight = (float)(escalator.getRightBalustradeWidth() * scale); 

		Path path = new Path(null);
		// Outer frame; it starts at -btLeft so the left balustrade lies above the first stair row
		// at y=0.
		path.addRectangle(0, -btLeft, l+lLength+uLength, w+btLeft + btRight); 
		
		
		int nOfStairs = editable.getOrigin().getNumberOfEscalators();
		for (int i=0; i<nOfStairs; i++){
			// Rows are stairWidth tall and separated by the internal balustrade width; e.g.
			// stairWidth 10 and gap 2 give rows at 0..10, 12..22 and 24..34.
			float startY = i*(stairWidth+interBalustrWidth);
			float endY = startY+stairWidth;

			// Both long edges of each row run the full length, landings included.
			path.moveTo(0,startY);
			path.lineTo(l+uLength+lLength,startY);
			path.moveTo(0,endY);
			path.lineTo(l+uLength+lLength,endY);
			
			//wall by start and end
			path.moveTo(lLength,startY);
			path.lineTo(lLength,endY);
			
			path.moveTo(lLength+l,startY);
			path.lineTo(lLength+l,endY);
			
			
			// While a move or rotate operation is being tracked, the landing lines spanning the
			// full height are left out, so only the per-row lines are drawn.
			if(operationClass==null || (
					!MoveOperation.class.isAssignableFrom(operationClass) &&
					!RotateOperation.class.isAssignableFrom(operationClass)))
			{
				path.moveTo(lLength, 0);
				path.lineTo(lLength, w);
	
				path.moveTo(lLength+l, 0);
				path.lineTo(lLength+l, w);
			}
		}
		
		

		g.translate( (float)(editable.getX() * scale), (float)(editable.getY() * scale));

		g.rotate(Utilities.getFixed45Angle(editable.getRotation()));
		
		g.drawPath(path);
		
		// An SWT Path holds native resources, so it is disposed at the end of every paint.
		path.dispose();
	}


}
