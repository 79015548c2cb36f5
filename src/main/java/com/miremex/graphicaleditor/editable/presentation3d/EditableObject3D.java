/*
 * Wraps an Object3D for editing, adding a fixed 100 by 100 size, a center offset and a separate
 * origin element against which scaling is measured. getScaledBounds asks the renderer registered
 * for the model's file for its bounding box at the combined scale. It falls back to a fixed box
 * around the local origin when no valid renderer exists.
 */
package com.miremex.graphicaleditor.editable.presentation3d;

import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableRotatableEditable;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

public class EditableObject3D extends AbstractGroupableRotatableEditable<Object3D>
	implements ICenterable, IOriginable
{
	/**
	 * Starts as the wrapped model itself. setOrigin can replace it, and its cast throws
	 * ClassCastException for a non-null element that is not an Object3D.
	 */
	private Object3D origin;

	/**
	 * getCenterDelta returns this same array each time, and nothing in this class writes to it.
	 */
	private double[] centerDelta = new double[]{0, 0};

	public EditableObject3D(Object3D o3D)
	{
		super(o3D);
		origin = o3D;
	}

	public Dimension getSize() {
		return new Dimension(getWidth(), getHeight());
	}

	public void setSize(Dimension size) {
		setSize(size.width, size.height);
	}

	public void setSize(int width, int height)
	{
		setWidth(width);
		setHeight(height);
	}

	/**
	 * Width and height are fixed at 100 and both setters ignore their argument, so setSize leaves
	 * getSize unchanged.
	 */
	public int getHeight() {
		return 100;
	}

	public void setHeight(int height) {
	}

	public int getWidth() {
		return 100;
	}

	public void setWidth(int width) {
	}

	@Override
	public double[] getCenterDelta() {
		return centerDelta;
	}

	@Override
	public Object3D getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(AbstractModelElement o) {
		this.origin = (Object3D) o;
	}

	/**
	 * True only when the registry has a renderer for the model's absolute file name and that
	 * renderer reports itself valid.
	 */
	public boolean hasValidRenderer() {
		Renderer renderer = RendererRegistry.getRendererForFile(model.getAbsoluteFileName());
		return renderer != null && renderer.isValid();
	}

	/**
	 * @param result rectangle to fill
	 * @return result, set to the bounds scaled according to the object's scales
	 */
	public Rectangle getScaledBounds(Rectangle result)
	{
		Object3D originalObj3D = getModel();

		Object3D origin = getOrigin();
		String _3dFn = originalObj3D.getAbsoluteFileName();

		Renderer renderer = RendererRegistry.getRendererForFile(_3dFn);

		// The factor multiplies the origin's scale from ScaleUtilities by the model's scale
		// relative to the origin. For example, a model scale of 2 over an origin scale of 4 gives
		// e = 0.5, so vp = 3 yields 1.5. When the origin is the model itself, e is 1.
		double vp = ScaleUtilities.getObject3DSclae(origin);
		double e = originalObj3D.getScale() / origin.getScale();
		double scaler = vp * e;

		if (renderer != null && renderer.isValid())
		{
			org.eclipse.swt.graphics.Rectangle bb = renderer.getScaledBounds(originalObj3D.getAxisOrder().ordinal(), scaler);
			result.setLocation(bb.x, bb.y);
			result.setSize(bb.width, bb.height);
		}
		else
		{
			// Without a valid renderer the bounds become a 40 by 30 box centred on the local
			// origin.
			result.setLocation(-20, -15);
			result.setSize(40, 30);
		}
		return result;
	}
}
