/*
 * Loads one plugin image per constant on first request and caches it, along with a grayscale copy
 * built from it the first time a gray image is asked for.
 */
package com.miremex.graphicaleditor;

import com.miremex.ImageManager;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public enum FigureImages
{
	OBJECT_3D("icons/scene.png"),
	ENVIRONMENT("icons/environment.png");
	
	private final String imagePath;
	Image image;
	Image grayImage;

	private FigureImages(String imagePath)
	{
	    this.imagePath = imagePath;
	}
	
	public Image getImage(boolean gray)
	{
		// The colour image is loaded once and reused, and the gray copy below is always derived
		// from it.
		if (image == null)
		{
			image = ImageManager.getInstance(
					MireMexGraphicalEditorPlugin.getDefault().getBundle())
					.findImage(imagePath).createImage();
		}
		if (!gray)
		{
			return image;
		}
		if (grayImage == null)
		{
			ImageData imageData = image.getImageData();
			// A direct palette whose red, green and blue masks are all 0xFF feeds the same low
			// byte to every channel, so each pixel value renders as a shade of gray.
			imageData.palette = new PaletteData(255, 255, 255);
			for (int x = imageData.width; x-- > 0; )
			{
				for (int y = imageData.height; y-- > 0; )
				{
					imageData.setPixel(x, y, com.miremex.graphics3d.Utilities.rgb2grayscale(imageData.getPixel(x, y)));
				}
			}
			// The gray image is created on the display of the calling thread.
			grayImage = new Image(Display.getCurrent(), imageData);
		}
		return grayImage;
	}
}
