/*
 * Wraps a Curve model as an editable polyline; all point handling is inherited from
 * EditablePolyline, and this class only fixes the model type.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;

/**
 * Editable of a curve: a polyline whose points, with control points on, come three per node (node,
 * outgoing and incoming control point); CurveEditor and its point moves read it as such.
 */
public class EditableCurve extends EditablePolyline<Curve> {

	public EditableCurve(Curve model) {
		super(model);
	}
}
