/*
 * Drag support for shadows of variables. The constructor normalises the shadow's parent: a shadow
 * not under a Variable gets a fresh AuxVariable named "variable" as its parent. A shadow whose
 * variable sits directly in the viewer's class causes a new Shadow to be created and attached to
 * that variable. getAllowedDropOperations allows a copy only under the conditions checked there.
 * performDrop uses the existing variable, or asks for one in a dialog, then creates the shadow
 * with a command at the element's position and selects it.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.CreateShadowCommand;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.VariableSelectDialog;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.ui.ElementCreator;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;

/**
 * Dropping of shadows to a container or onto a variable. In the first case, a dialog
 * for variable choice is shown, while in the second case the operation
 * is performed w/o dialog. 
 */
public class DroppedShadow extends AbstractDroppedElement<Shadow> {

	public DroppedShadow(DropTool tool) {
		super(tool);
	}

	public DroppedShadow(DropTool tool, Shadow shadow) {
		super(tool, shadow);

		// The viewer's container is assumed to be an ActiveObjectClass; a different container type
		// fails this cast.
		ActiveObjectClass cls = (ActiveObjectClass) tool.getViewer().getContainerElement();
		AbstractModelElement v = shadow.getParent();
		if (!(v instanceof Variable)) {
			// The new AuxVariable has had no parent set. performDrop reads a null grandparent as
			// "no variable yet" and opens the selection dialog.
			AuxVariable newParent = new AuxVariable();
			newParent.setName("variable");
			shadow.setParent(newParent);
		} else if (v.getParent() == cls) {
			// need to create new shadow
			((Shadow) ElementCreator.createElementWithFlag(Shadow.class, cls, false)).setParent(v);
		}

	}

	@Override
	public int getAllowedDropOperations() {
		ActiveObjectClass cls = (ActiveObjectClass) tool.getViewer().getContainerElement();
		boolean allowed = true;
		// With a Variable parent, the drop is allowed only if the class has at least one flow,
		// stock or auxiliary variable. For example, 0 + 0 + 1 > 0 allows it.
		if (element.getParent() instanceof Variable) {
			allowed = cls.getFlows().size() + cls.getStockVariables().size() + cls.getAuxVariables().size() > 0;
		} else {
			// Any other parent allows the drop only when that parent lives directly in the
			// viewer's class.
			allowed = element.getParent().getParent() == cls;
		}

		return allowed ? DND.DROP_COPY : DND.DROP_NONE;
	}

	@Override
	public void performDrop(DropTool tool) {
		activate();

		VariableSelectDialog dialog = new VariableSelectDialog((ActiveObjectClass) this.tool.getViewer()
				.getContainerElement());

		AbstractModelElement shadowParent = element.getParent().getParent();
		// Because of short-circuiting, the dialog opens only when the parent has no parent of its
		// own. Cancel, or OK with nothing selected, creates no shadow.
		if (shadowParent != null || (dialog.open() == Window.OK && dialog.getSelectedVariable() != null)) {
			// With a known grandparent, the existing parent is cast to Variable; otherwise the
			// variable chosen in the dialog is used.
			Variable v = shadowParent != null ? (Variable) element.getParent() : dialog.getSelectedVariable();

			CreateShadowCommand cmd = new CreateShadowCommand(
					this.tool.getViewer().getContainerElement(), (IShadowable) v, new PrecisionPoint(
							element.getX(), element.getY()));
			cmd.executeInStack();
			this.tool.getViewer().setSelectionToElement(cmd.getShadow(), false);
		}

		// Deactivation runs whether or not a shadow was created, pairing with the activate call
		// above.
		deactivate();
	}
}
