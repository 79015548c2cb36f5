package com.miremex.views.palette.model;

import com.miremex.ImageManager;
import com.miremex.components.palletecomposites.GraphicsPage;
import com.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.miremex.components.palletecomposites.layout.ListLayout;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;

import org.eclipse.swt.graphics.Image;

/**
 * Represents single page in palette view (e.g., pictures page,
 * elements page, library page etc.).
 */
public class PalettePage extends GraphicsPage {
	
	/**
	 * One image manager shared by all pages.
	 */
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
	
	private Image pageImage = null;
	
	/**
	 * Pages list items by default. PicturesPage replaces this with a large-icons layout.
	 */
	protected GraphicsLayout paletteLayout = new ListLayout();
	
	public PalettePage(String pageName, Image pageImage) {
		super();
		this.pageName = pageName;
		// A null image falls back to a generic library icon. createImage makes a new image for
		// each page that falls back.
		this.pageImage = pageImage == null ? imageManager.findImage("icons/eview16/Library_view.gif").createImage() : pageImage;
	}
	
	public Image getPageImage() {
		return pageImage;
	}
	
	/**
	 * Returns descriptor that specifies how items on page should be displayed.
	 */
	public GraphicsLayout getLayout(){
		return paletteLayout;
	}

	/**
	 * Sets descriptor which specifies how items on page should be displayed.
	 */
	public void setLayout(GraphicsLayout paletteLayout){
		this.paletteLayout = paletteLayout;
	}

}
