/*
 * Draws a light model element as an icon chosen by its actual light type. A point light is a
 * six-spoke star with a center disc, and an ambient light is diagonal hatching with the disc. A
 * directional light is a translucent glow around the star plus a direction arrow. A spot light is
 * the star plus a cone whose base ellipse follows the cut-off and X angles. Shared static colors
 * switch to gray twins when the figure is ignored. zoomChanged stores a clamped divisor that both
 * paintFigure and update use, and update sizes square absolute bounds by light type.
 */
package com.miremex.graphicaleditor.figures.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class Light3DFigure extends AbstractShapeFigure implements ZoomListener {
	
	protected Light3D light;
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] 
		   {"x", "y", "Light Type", "Light Predefined Type", "Angle X", "Angle Z", "Cut Off Angle"});
	
	private double zoomScale = 1.0;
	
	/**
	 * Each base color has a gray twin from Utilities.getGray; all are static, shared by every
	 * instance and never disposed in paintFigure.
	 */
	private static RGB lightRgb = new RGB(255, 226, 0);
	private static RGB brightRgb = new RGB(255, 240, 0);
	private static RGB darkRgb = new RGB(128, 113, 0);
	
	private static Color lightColor = new Color(null, lightRgb);
	private static Color lightGrayColor = new Color(null, Utilities.getGray(lightRgb));
	private static Color brightColor = new Color(null, brightRgb);
	private static Color brightGrayColor = new Color(null, Utilities.getGray(brightRgb));
	private static Color darkColor = new Color(null, darkRgb);
	private static Color darkGrayColor = new Color(null, Utilities.getGray(darkRgb));
	
	public Light3DFigure(Light3D _light) {

		super(_light);
		light = _light;		
	}

	@Override
	public void paintFigure(Graphics graphics) {
		
		graphics.translate((float)light.getX(),(float)light.getY());
		graphics.scale(1.0 / zoomScale);
		graphics.setAntialias(SWT.ON);
  	   		      
		Color outlineColor, lightColor_, fillColor; 
  		if (isIgnored() == false){
  			lightColor_ = brightColor;
  			outlineColor = darkColor;
  			fillColor = Light3DFigure.lightColor;
  		}else{
  			lightColor_ = brightGrayColor;
  			outlineColor = darkGrayColor;
  			fillColor = lightGrayColor;
  		}					
  		
  		LightTypeEnum actualLightType = light.getActualLightType(); 
  		if (actualLightType == LightTypeEnum.point){
  			
			graphics.setForegroundColor(outlineColor);
			graphics.setLineWidth(1);			
			
			graphics.drawLine(0, 8, 0, -8);
			graphics.drawLine(8, 0, -8, 0);
			graphics.drawLine(-7, -4, 7, 4);
			graphics.drawLine(-7, 4, 7, -4);
			graphics.drawLine(-4, -7, 4, 7);
			graphics.drawLine(-4, 7, 4, -7);
			
	   		graphics.setBackgroundColor(fillColor);		
			
	   		graphics.fillOval(-5,-5,10,10);		
	   		graphics.drawOval(-5,-5,10,10);		
  			
  		} else if (actualLightType == LightTypeEnum.ambient){
  			
			graphics.setForegroundColor(outlineColor);
			graphics.setLineWidth(1);			
			
			graphics.drawLine(-14, -4, -4, -14);
			graphics.drawLine(-14, 2, 2, -14);
			graphics.drawLine(-13, 7, 7, -13);
			graphics.drawLine(-10, 10, 10, -10);
			graphics.drawLine(-7, 13, 13, -7);
			graphics.drawLine(-2, 14, 14, -2);
			graphics.drawLine(4, 14, 14, 4);
			
	   		graphics.setBackgroundColor(fillColor);		
			
	   		graphics.fillOval(-5,-5,10,10);		
	   		graphics.drawOval(-5,-5,10,10);		
  			
  		} else if (actualLightType == LightTypeEnum.directional){
      		// X angle is negated into radians as in the camera figure; sinX decides which of the
      		// two identical arrow blocks runs, before or after the glow.
      		double rotationX = -Math.PI*light.getAngleX()/180;
      		double sinX = Math.sin(rotationX);
      		double cosX = Math.cos(rotationX);
      		double rotationZ = Math.PI*light.getAngleZ()/180;
      		     	   		
      		int light_alpha = 64;
      		graphics.setForegroundColor(outlineColor);
    		graphics.setBackgroundColor(fillColor);
      		
			//disk
			if (sinX < 0){
				// With sinX negative the arrow points away from the viewer, so it is drawn first
				// and the glow and star cover it. alpha and beta are the on-screen direction,
				// shortened by cosX.
				double alpha = cosX*Math.cos(rotationZ);
				double beta = cosX*Math.sin(rotationZ);
				// At |cosX| of 0.3 or less the direction lies nearly along the view axis, and only
				// a small filled dot at (alpha*50, beta*50) marks it.
				if (Math.abs(cosX) > 0.3){
					graphics.drawOval((int)(alpha*14)-1, (int)(beta*14)-1,2,2);					
					// The shaft runs from the glow edge at 14 to the tip at 50; the barbs start 40
					// along it, offset 5 to either side perpendicular to the Z angle.
					graphics.drawLine((int)(alpha*14),(int)(beta*14), (int)(alpha*50),(int)(beta*50));									
					graphics.drawLine((int)(alpha*40+5*Math.sin(rotationZ)),(int)(beta*40-5*Math.cos(rotationZ)), (int)(alpha*50),(int)(beta*50));									
					graphics.drawLine((int)(alpha*40-5*Math.sin(rotationZ)),(int)(beta*40+5*Math.cos(rotationZ)), (int)(alpha*50),(int)(beta*50));									
				}
				else { 
					// Outline color is used as the dot's fill, then fillColor is restored for the
					// star.
					graphics.setBackgroundColor(outlineColor);
					graphics.drawOval((int)(alpha*50)-1, (int)(beta*50)-1,2,2);
					graphics.fillOval((int)(alpha*50)-1, (int)(beta*50)-1,2,2);
					graphics.setBackgroundColor(fillColor);
				}									
			}						
			
			//light			
			graphics.setAlpha(getRelativeAlpha(light_alpha));
			// The glow disc of radius 14 is painted once under the star and again after it, so the
			// star shows through a tinted layer.
			graphics.setBackgroundColor(lightColor_);
			graphics.fillOval(-14, -14, 28, 28);				
			// Full opacity is restored before the solid star is drawn.
			graphics.setAlpha(getRelativeAlpha(255));
			graphics.setBackgroundColor(fillColor);
			
			//star
			graphics.setLineWidth(1);			
			graphics.drawLine(0, 8, 0, -8);
			graphics.drawLine(8, 0, -8, 0);
			graphics.drawLine(-7, -4, 7, 4);
			graphics.drawLine(-7, 4, 7, -4);
			graphics.drawLine(-4, -7, 4, 7);
			graphics.drawLine(-4, 7, 4, -7);
	   		graphics.fillOval(-5,-5,10,10);		
	   		graphics.drawOval(-5,-5,10,10);		
			
			//light
			graphics.setAlpha(getRelativeAlpha(light_alpha));
			graphics.setBackgroundColor(lightColor_);
			graphics.fillOval(-14, -14, 28, 28);				
			//outline
			graphics.setAlpha(getRelativeAlpha(255));
			graphics.drawOval(-14,-14,28,28);								
			graphics.setBackgroundColor(lightColor);
			
			//disk
			if (sinX >= 0){
				// Example: Angle X 0 and Angle Z 0 give sinX 0 and cosX 1, so alpha 1 and beta 0:
				// a ring at (14, 0), a shaft to (50, 0) and barbs from (40, -5) and (40, 5).
				double alpha = cosX*Math.cos(rotationZ);
				double beta = cosX*Math.sin(rotationZ);
				if (Math.abs(cosX) > 0.3){
					graphics.drawOval((int)(alpha*14)-1, (int)(beta*14)-1,2,2);					
					graphics.drawLine((int)(alpha*14),(int)(beta*14), (int)(alpha*50),(int)(beta*50));									
					graphics.drawLine((int)(alpha*40+5*Math.sin(rotationZ)),(int)(beta*40-5*Math.cos(rotationZ)), (int)(alpha*50),(int)(beta*50));									
					graphics.drawLine((int)(alpha*40-5*Math.sin(rotationZ)),(int)(beta*40+5*Math.cos(rotationZ)), (int)(alpha*50),(int)(beta*50));									
				}
				else { 
					graphics.setBackgroundColor(outlineColor);
					graphics.drawOval((int)(alpha*50)-1, (int)(beta*50)-1,2,2);
					graphics.fillOval((int)(alpha*50)-1, (int)(beta*50)-1,2,2);					
				}									
			}			
				
  		}else if (actualLightType == LightTypeEnum.spot){
  	   		  				
      		graphics.setForegroundColor(outlineColor);
    		graphics.setBackgroundColor(fillColor);			
		
			graphics.setLineWidth(1);			
			graphics.drawLine(0, 8, 0, -8);
			graphics.drawLine(8, 0, -8, 0);
			graphics.drawLine(-7, -4, 7, 4);
			graphics.drawLine(-7, 4, 7, -4);
			graphics.drawLine(-4, -7, 4, 7);
			graphics.drawLine(-4, 7, 4, -7);

	   		graphics.fillOval(-5,-5,10,10);		
	   		graphics.drawOval(-5,-5,10,10);							
			
			double cutOffAngle = Math.PI*cutOffAngleOf(light)/180;
			double sinZ = Math.sin(cutOffAngle);
			double cosZ = Math.cos(cutOffAngle);
				
      		double rotationX = -Math.PI*light.getAngleX()/180;
      		double sinX = Math.sin(rotationX);
      		double cosX = Math.cos(rotationX);			
			
			// The base ellipse at cone length 50 has half-width radiusa, half-height radiusb
			// (foreshortened by the X tilt) and center radiusc on the axis. For example, cut-off
			// 30 and Angle X 30 give 25, -12.5 and -37.5.
			double radiusa = 50*sinZ;
			double radiusb = radiusa*sinX;
			double radiusc = -50*cosZ*cosX;

			// Turning by 90 plus Angle Z degrees aligns the axis holding radiusc with the light's
			// Z direction.
			graphics.rotate(90 + light.getAngleZ());
						
			// Side lines are drawn only when the cone opens and the apex lies outside the base
			// ellipse, the only case where tangent lines from the apex exist.
			if (sinZ > 0.01 && Math.abs(radiusc) > Math.abs(radiusb))
			{
				if (Math.abs(radiusb) < 0.01)
				{
					// A flat ellipse is touched at its ends, (±radiusa, radiusc).
					graphics.drawLine(0,0,(int)radiusa,(int)radiusc);
					graphics.drawLine(0,0,(int)-radiusa,(int)radiusc);
				}
				else
				{
					// (e, f) is the tangent point from the apex to the ellipse centered at (0,
					// radiusc), so f equals (radiusc² − radiusb²)/radiusc. In the example t2 is
					// 75, t1 about 70.7, e about 23.6 and f about -33.3.
					double t2 = (radiusc*radiusa)/radiusb;
					double xt = radiusa / t2;
					double t1 = Math.sqrt(t2*t2 - radiusa*radiusa);
					double t3 = t1/t2;
					double e = xt*t1;
					double f = t3*t1*radiusb/radiusa;
					graphics.drawLine(0,0,(int)e,(int)f);
					graphics.drawLine(0,0,(int)-e,(int)f);
				}
			}
			// The base is outlined opaque, then filled at alpha 128 in the glow color before
			// opacity is reset.
			graphics.drawOval((int)-radiusa,(int)radiusc-(int)radiusb,2*(int)radiusa,2*(int)radiusb);
			graphics.setAlpha(getRelativeAlpha(128));
			graphics.setBackgroundColor(lightColor_);
			graphics.fillOval((int)-radiusa,(int)radiusc-(int)radiusb,2*(int)radiusa,2*(int)radiusb);
	   		graphics.setAlpha(getRelativeAlpha(255));
			
  		}				
	}
	
	/**
	 * A predefined type that sets its own cut-off angle overrides the light's Cut Off Angle
	 * property.
	 */
	private static double cutOffAngleOf(Light3D light){
		LightPredefinedTypeEnum predefinedType = light.getPredefinedType();
		return predefinedType.isCutOffAngleSet() ? predefinedType.getCutOffAngle() : light.getCutOffAngle();		
	}
	
	@Override
	public void update() {
   		  		
		// Bounds are a square centered on the absolute position. It is 100 units for types other
		// than point and ambient, enough for an arrow or cone reaching 50, and 30 for point and
		// ambient. Both sizes are divided by zoomScale, so at zoom 2 a spot light gets 50 by 50.
		double[] translate = new double[] {light.getX(), light.getY()};
		Utilities.convertToAbsolute(translate, light.getGroup());
			
		int width = 100;
		int height = 100;
		
		LightTypeEnum actualLightType = light.getActualLightType(); 
		if (actualLightType == LightTypeEnum.point || actualLightType == LightTypeEnum.ambient){
			width = 30;
			height = 30;				
		}
		
		double scaledWidth = width / zoomScale;
		double scaledHeight = height / zoomScale;
			
		bounds.setPreciseBounds(translate[0] - scaledWidth / 2.0, translate[1] - scaledHeight / 2.0, scaledWidth, scaledHeight);		
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		
		double[] translate = new double[] {light.getX(), light.getY()};
		Utilities.convertToAbsolute(translate, light.getGroup());
		
		// The hit circle matches the glow radius of 14, plus tolerance, and is not divided by
		// zoomScale.
		if (Math.hypot(x - translate[0],y - translate[1]) < 14 + tolerance) return true;		
			
		return false;
	}
		
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
	@Override
	public void zoomChanged(double magnification) {		
		// Clamped to at least 1 as in the camera figure, and update runs immediately so the bounds
		// follow the new scale.
		zoomScale = Math.max(1.0, magnification);
		update();
	}
}
