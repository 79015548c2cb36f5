/*
 * Drops a bidirectional agent link into an active object class: once the user confirms a dialog,
 * an undoable create command clones the dragged link, applies any template, gives the copy a free
 * name and pairs it with a peer. A distinct peer is also created inside the copy's agent type
 * through an extra command; without one, the copy becomes its own peer. Drops into other
 * containers do nothing.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.dialogs.MakeBidirectionalDialogParent;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.BidirectionalLinkToAgents;
import com.miremex.objectmodel.elements.graphical.OMBidirectionalLinkToAgents;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManager;
import com.miremex.util.CloneSupport;
import com.miremex.util.EclipseGeometry;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DroppedBidirectionalLinkToAgents extends AbstractDroppedElement<BidirectionalLinkToAgents> {

	/** A template to apply to the dropped link (a template's palette item), or null. */
	private ElementTemplate template;

	public DroppedBidirectionalLinkToAgents(DropTool tool, BidirectionalLinkToAgents elem) {
		super(tool, elem);
	}
	
	public void setTemplate(ElementTemplate template) {
		this.template = template;
	}

	@Override
	public void performDrop(DropTool tool) {
		dropBidirectionalLink(tool, element, editor);
	}
	
	private void dropBidirectionalLink(DropTool tool, final BidirectionalLinkToAgents agents, IEditor editor) {
		final AbstractContainerElement container = tool.getViewer().getContainerElement();
		// Any other container type ends the drop here without a dialog or command.
		if (container instanceof OMActiveObjectClass) {
			OMActiveObjectClass aoc = (OMActiveObjectClass) container;
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MakeBidirectionalDialogParent dialog = new MakeBidirectionalDialogParent(shell, agents, aoc);
			// Cancelling the dialog deactivates the drop and returns before any command runs.
			activate();
			if (dialog.open() != Window.OK) {
				deactivate();
				return;
			}
			AbstractCreateCommand command = new AbstractCreateCommand(container, container, EclipseGeometry.toPoint(agents.getX(), agents.getY())) {
				
				@Override
				protected AbstractModelElement createElement() {
					OMBidirectionalLinkToAgents link = DroppedBidirectionalLinkToAgents.this.element;
					// Template, name and peer changes below touch only this clone, not the dragged
					// element.
					OMBidirectionalLinkToAgents act = (OMBidirectionalLinkToAgents) CloneSupport.clone(link);
					if (DroppedBidirectionalLinkToAgents.this.template != null) {
						ElementTemplateManager.createApplyTemplateCommand(DroppedBidirectionalLinkToAgents.this.template, act).execute();
					}
					OMBidirectionalLinkToAgents peer = link.getBidirectionalPeer();
					if (peer != null && peer != link) {
						// With the same agent type on both ends, two free names are fetched so the
						// copy can skip one that matches the peer's name ignoring case; if the
						// names are "a" and "a1" and the peer is named "A", the copy gets "a1".
						if (act.getAgentType() == peer.getAgentType()) {
							List<String> names = container.getFreeElementNames(link.getName(), 2);
							act.setName(names.get(0).equalsIgnoreCase(peer.getName()) ? names.get(1) : names.get(0));
						} 
						else {
							act.setName(container.getFreeElementName(link.getName()));
						}
						// The pairing is set on both sides so each end can reach the other.
						peer.setBidirectionalPeer(act);
						act.setBidirectionalPeer(peer);
						addExtraCommand(new CreateCommand((AbstractContainerElement) act.getAgentType(), (AbstractModelElement) peer, null));
					} else {
						act.setName(container.getFreeElementName(link.getName()));
						// A link with no distinct peer points to itself.
						act.setBidirectionalPeer(act);
					}
					return (AbstractModelElement) act;
				}
				
				@Override
				protected void undoEpilogue() {
					
				}
			};
			
			// Runs through the command stack so the drop can be undone, then selects the created
			// element.
			command.executeInStack();
			tool.getViewer().setSelectionToElement(command.getElement(), false);
			deactivate();
		}	
	}
}
