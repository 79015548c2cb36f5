/*
 * Turns a fake point node into a real one by clearing its fake flag directly, without a command.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;

public class CreateNodeAction extends AbstractViewerAction {
	private final PointNode node;

	public CreateNodeAction(FigureCanvasViewer viewer, PointNode node) {
		super(viewer);

		this.node = node;

		setText("Create node");
	}

	@Override
	public void run() {
		node.setFakeNode(false);

		System.out.println("Unfake node");
	}
}
