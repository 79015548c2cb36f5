package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.GraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.graphicaleditor.tools.ITool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for palette items.
 * Each item knows how to create data for DnD
 */
public abstract class PaletteItem extends GraphicsItem {
	
	private String name; // item name
	private String category;
	/**
	 * Items start visible.
	 */
	private boolean visible = true;
	
	public PaletteItem(String name) {
		super(name);
		this.name = name;
	}
	
	
	public boolean isVisible(){
		return visible;
	}
	
	public void setVisible(boolean visible){
		this.visible = visible;
	}
	
	
	/**
	 * Add space if new word starts with upper case.
	 */
	protected static String addSpaces(String name) {
		// Puts a space before each capitalised word of two or more characters, then trims the
		// leading space. Examples: "SourceBlock" gives "Source Block" and "IOPort" gives "IO
		// Port".
		Pattern pattern = Pattern.compile("(?u)(\\p{Lu}(?:[\\p{L}&&[^\\p{Lu}]]|\\p{Digit}|_\\p{Lu})+)"); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(name);
		
		name = matcher.replaceAll(" $1"); // replace upper case with space //$NON-NLS-1$
		return name.trim();
	}

	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Return what kind of drag-n-drop supported.
	 */
	public abstract int getDragOperations();
	
	/**
	 * Create data for DnD. Result depends on source component type.
	 * @param page source page
	 */
	public abstract Object createDragData(IGraphicsPage page);
    
	/**
	 * Returns true if exists palette tool for this item
	 */
	public boolean isToolAccosiated() {
		// By default an item has no tool. ElementItem overrides both this and createTool.
		return false;
	}
	
	/**
	 * Creates tool for palette item or returns null if tool does not exist
	 */
	@SuppressWarnings("unchecked")
	public <T extends ITool> T createTool() {
		return null;
	}
	
	/**
	 * Get Category name
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Set Category name
	 */
	public void setCategory(String category) {
		this.category = category;
	}

}
