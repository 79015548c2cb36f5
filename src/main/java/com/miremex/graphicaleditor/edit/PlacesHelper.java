/*
 * Temporarily replaces the viewer's feedback and handle layer contents with place figures supplied
 * by a subclass, and dims the view. On deactivate, it removes those figures and puts the original
 * children back. The viewer must be set before activate or deactivate runs.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.IFigure;

public abstract class PlacesHelper
{
	List<IFigure> places = new ArrayList<>();
	List<IFigure> feedbackChildren = new ArrayList<>();
	List<IFigure> handleChildren = new ArrayList<>();
	
	/**
	 * Starts true, and deactivate sets it false unconditionally. After the first deactivate,
	 * activate returns at once and further deactivate calls restore nothing.
	 */
	boolean active = true;
	
	public abstract void createPlaces(List<IFigure> places);
	
	public void activate()
	{
		if(!active)
			return;
		detachChildren(getViewer().getFeedbackLayer(),feedbackChildren);
		detachChildren(getViewer().getHandleLayer(),handleChildren);
		// The subclass fills the shared places list, which is then shown on the feedback layer.
		createPlaces(places);
		for(IFigure f:places)
		{
			getViewer().getFeedbackLayer().add(f);
		}
		getViewer().showDimLayer(true);
	}
	public void deactivate()
	{
		if(active)
		{
			for (IFigure f : places)
			{
				getViewer().getFeedbackLayer().remove(f);
			}
			reattachChildren(getViewer().getFeedbackLayer(), feedbackChildren);
			reattachChildren(getViewer().getHandleLayer(), handleChildren);
			getViewer().showDimLayer(false);
			places.clear();
			feedbackChildren.clear();
			handleChildren.clear();
		}
		active = false;
	}
	

	private void detachChildren(IFigure figure, Collection<IFigure> childrenCollection)
	{
		// Children are copied before removal so the loop does not iterate the list it changes. The
		// contains check skips entries that are already gone.
		childrenCollection.addAll(figure.getChildren());

		for (IFigure f : childrenCollection)
		{
			if (figure.getChildren().contains(f))
				figure.remove(f);
		}
	}

	private void reattachChildren(IFigure figure, Collection<IFigure> figuresToReattach)
	{		
		for (IFigure f : figuresToReattach)
		{
			// Only figures not already present are added back, so nothing is added twice.
			if (!figure.getChildren().contains(f))
				figure.add(f);
		}
	}
	
	private FigureCanvasViewer viewer;


	public FigureCanvasViewer getViewer()
	{
		return viewer;
	}

	public void setViewer(FigureCanvasViewer viewer)
	{
		this.viewer = viewer;
	}

}
