/*
 * Draws a camera model element as a small 3D-looking icon: a body box, a lens, and a dotted
 * viewing pyramid that ends in a far rectangle. The icon is foreshortened by the camera's X
 * rotation and turned by its Z rotation. paintFigure works in a local frame moved to the camera's
 * x/y and shrunk by 1/zoomScale. update fits absolute bounds around a rotated outline of the same
 * shape, including the group's rotation and position. zoomChanged stores the clamped magnification
 * and then calls update, so painting and bounds always share zoomScale.
 */
package com.miremex.graphicaleditor.figures.presentation3d;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class Camera3DFigure extends AbstractShapeFigure implements ZoomListener {
	
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {"x", "y", "Rotation X", "Rotation Z"});	

	protected Camera3D camera;
	
	private double zoomScale = 1.0;

	
	public Camera3DFigure(Camera3D _camera) {
		
		super(_camera);
		camera = _camera;
	}
	
	@Override
	public void paintFigure(Graphics graphics) {
		
		graphics.translate((float)camera.getX(),(float)camera.getY());
		graphics.scale(1.0 / zoomScale);			

		graphics.setAntialias(SWT.ON);
						
		// X tilt is negated into radians, and sin and cos set how much of each part faces the
		// viewer: Rotation X 0 gives sin 0, cos 1, while Rotation X 90 gives sin -1, cos about 0.
		double rotationXinRad = -Math.PI*camera.getRotationX()/180;
		double sin = Math.sin(rotationXinRad);
		double cos = Math.cos(rotationXinRad);	
		
		graphics.rotate(camera.getRotationZ() - 0.1f);			
		
		// Projected extents: at Rotation X 0 they are 16, 0, 50, 0, so the far rectangle collapses
		// to a vertical line at x 50; at Rotation X 90 they are 0, -10, 0, -37, so it spans x -37
		// to 37.
		final int body_a = (int)Math.round(16*cos);
		final int body_b = (int)Math.round(10*sin);
		final int lens_a = (int)Math.round(50*cos);
		final int lens_b = (int)Math.round(37*sin);
		
		
		graphics.setForegroundColor(FigureColors.CAMERA_COLOR1.getColor(isIgnored()));
		graphics.setLineWidth(1);
		graphics.setLineStyle(SWT.LINE_CUSTOM);
		graphics.setLineDash(new int[]{1, 3});
		graphics.drawLine(0, 0, lens_a+lens_b, 50);
		graphics.drawLine(0, 0, lens_a-lens_b, 50);
		graphics.drawLine(0, 0, lens_a+lens_b, -50);
		graphics.drawLine(0, 0, lens_a-lens_b, -50);
		graphics.setLineStyle(SWT.LINE_SOLID);		
		graphics.drawPolygon(new int[]{lens_a+lens_b, 50, lens_a-lens_b, 50, lens_a-lens_b, -50, lens_a+lens_b, -50});

		int b_a = (int)Math.round(7*cos);
		int b_b = (int)Math.round(7*sin);
		
		// With sin negative the lens faces away, so it is filled before the body and the body
		// covers it; the sin >= 0 block at the end draws the same polygons on top instead.
		if (sin < 0){ //back of the lens				
			graphics.setBackgroundColor(FigureColors.CAMERA_COLOR2.getColor(isIgnored()));  //lens
			graphics.fillPolygon(new int[]{b_a-b_b, -7, b_a-b_b, 7, b_a+b_b, 7, b_a+b_b, -7});
			graphics.setBackgroundColor(FigureColors.CAMERA_COLOR3.getColor(isIgnored()));  //sides
			graphics.fillPolygon(new int[]{0, 0, b_a+b_b, -7, b_a+b_b, 7});
			graphics.fillPolygon(new int[]{0, 0, b_a-b_b, -7, b_a-b_b, 7});			
		}
									
		graphics.setBackgroundColor(FigureColors.CAMERA_COLOR4.getColor(isIgnored()));
		graphics.fillRectangle(-body_a-body_b/2,-6,body_a,12);
		
		graphics.setBackgroundColor(FigureColors.CAMERA_COLOR5.getColor(isIgnored()));
		graphics.setForegroundColor(FigureColors.CAMERA_COLOR6.getColor(isIgnored()));
		// The sign of body_b picks which rectangle pair forms the side face and outline, following
		// the tilt direction.
		if (body_b < 0){
			graphics.fillRectangle(-body_b/2-body_a,-5,body_b,10);
			graphics.drawRectangle(-body_a+body_b/2,-5,body_a-body_b,10);
		}else{
			graphics.fillRectangle(-body_b/2,-5,body_b,10);
			graphics.drawRectangle(-body_a-body_b/2,-5,body_a+body_b,10);
		}				

		if (sin >= 0){ //front of the lens 

			// Created on every paint and disposed only after the last fill that uses them.
			Color lensColor = new Color(null, 64, 64, 64);
			Color sidesColor = new Color(null, 96, 96, 96);
			graphics.setBackgroundColor(lensColor);		//lens			
			graphics.fillPolygon(new int[]{b_a-b_b, -7, b_a-b_b, 7, b_a+b_b, 7, b_a+b_b, -7});
			graphics.setBackgroundColor(sidesColor); 		//sides							
			graphics.fillPolygon(new int[]{0, 0, b_a+b_b, -7, b_a+b_b, 7});
			graphics.fillPolygon(new int[]{0, 0, b_a-b_b, -7, b_a-b_b, 7});				
			graphics.setBackgroundColor(FigureColors.CAMERA_COLOR5.getColor(isIgnored()));
			lensColor.dispose();
			sidesColor.dispose();
		}				

	}		
	
	
	@Override
	public void update() {
						
		double rotationXinRad = -Math.PI*camera.getRotationX()/180;
		double sin = Math.sin(rotationXinRad);
		double cos = Math.cos(rotationXinRad);	
		
		// Outline size in model units before zoom, with the apex pulled back by 30.
		double width_pixels = 60;
		double height_pixels = 47;
		
		//scale body
		width_pixels /= zoomScale;
		height_pixels /= zoomScale;
		double shift_pixels = -30 / zoomScale;
		
		double body_a = width_pixels*cos + height_pixels*sin;
		double body_b = width_pixels*cos - height_pixels*sin;

		// Four far-rectangle corners plus the apex: at Rotation X 0 and zoomScale 1 they are (60,
		// 60), (60, 60), (60, -60), (60, -60) and (-30, 0).
		double points[] = new double[10];
		
		points[ 0] =  body_a;
		points[ 1] =  width_pixels;
		points[ 2] =  body_b;
		points[ 3] =  width_pixels;
		points[ 4] =  body_a;
		points[ 5] = -width_pixels;
		points[ 6] =  body_b;
		points[ 7] = -width_pixels;		
		points[ 8] =  shift_pixels;
		points[ 9] =  0;						
				
		double rotationZinRad = Math.PI*camera.getRotationZ()/180;
		
		// Bounds are absolute, so the group's rotation is added here, whereas paintFigure applies
		// only the camera's own Z rotation.
		if (camera.getGroup() != null){
			rotationZinRad += Math.toRadians(camera.getGroup().getRotation());
		}
		
		//rotate body
		for (int i = 0; i < points.length; i+=2){
			// s holds the new x so the old x is still available when computing the new y.
			double s = points[i]*Math.cos(rotationZinRad) - points[i+1]*Math.sin(rotationZinRad);
			points[i+1] = points[i]*Math.sin(rotationZinRad) + points[i+1]*Math.cos(rotationZinRad);
			points[i]=s;			
		}			

		// The points are relative to the camera, so the absolute position from convertToAbsolute
		// is added after the points are fitted.
		bounds.setPreciseBounds(Double.MAX_VALUE,Double.MAX_VALUE,Double.MIN_VALUE,Double.MIN_VALUE);
		Utilities.findBoundsOfPoints(bounds, points);
		double[] translate = new double[] {camera.getX(), camera.getY()};
		Utilities.convertToAbsolute(translate, camera.getGroup());
		bounds.setPreciseX(bounds.preciseX() + translate[0]);
		bounds.setPreciseY(bounds.preciseY() + translate[1]);
	}

	

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		double[] translate = new double[] {camera.getX(), camera.getY()};
		Utilities.convertToAbsolute(translate, camera.getGroup());
		// The hit area is a circle of radius 14 plus tolerance, which ignores rotation and zoom.
		if (Math.hypot(x - translate[0],y - translate[1]) < 14 + tolerance) return true;
		return false;
	}

	
		
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}


	@Override
	public void zoomChanged(double magnification) {				
		// Magnifications below 1 are clamped: at 4 the drawing is scaled by 1/4 and the bounds
		// shrink fourfold, while at 0.5 zoomScale stays 1.
		zoomScale = Math.max(1.0, magnification);
		update();
	}
}
