package com.miremex.actions;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;

import org.eclipse.jface.action.Action;

/**
 * Base for actions that target a FigureCanvasViewer. The viewer stays null after the no-argument
 * or style constructors until setViewer is called.
 */
public class AbstractViewerAction extends Action {

	private FigureCanvasViewer viewer;
	
	/**
	 * One image manager shared by every subclass, created when the class loads from the plugin
	 * bundle.
	 */
	protected static ImageManager imageManager = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
	/**
	 * Constructs a Action with the given viewer as its target viewer.
	 */
	protected AbstractViewerAction(FigureCanvasViewer viewer) {
		super();
		this.viewer = viewer;
	}

	public AbstractViewerAction() {
		super();
	}

	/**
	 * Constructs a Action with the indicated style.
	 * <p>
	 * The style flags are defined in the <code>IAction</code> interface.
	 * </p>
	 */
	public AbstractViewerAction(int style) {
		// Action takes text together with a style, so an empty label is passed.
		super("", style); //$NON-NLS-1$
	}

	/**
	 * Returns the viewer used by this action
	 * @return the viewer
	 */
	protected FigureCanvasViewer getViewer() {
		return viewer;
	}

	/**
	 * Sets the viewer that this Action can use.
	 * @param viewer The viewer to use.
	 */
	protected void setViewer(FigureCanvasViewer viewer) {
		this.viewer = viewer;
	}

	public ImageManager getImageManager() {
		return imageManager;
	}
}
