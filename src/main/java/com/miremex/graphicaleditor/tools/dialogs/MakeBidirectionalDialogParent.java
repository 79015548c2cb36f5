/*
 * Reuses the retarget dialog to make a link bidirectional, letting the user choose the peer from
 * every active object class in the model. A combo selection sets peerAOC, triggers revalidation
 * and refreshes visibility. okPressed then sets the link's agent type and peer directly on the
 * model objects instead of building commands.
 */
package com.miremex.graphicaleditor.tools.dialogs;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMBidirectionalLinkToAgents;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.DialogMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class MakeBidirectionalDialogParent extends ChangeTargetDialog
{

	/**
	 * Maps combo text back to its class; if classes share a name, the last one listed wins.
	 */
	private Map<String, OMActiveObjectClass> aocsByName = new HashMap<>();

	public MakeBidirectionalDialogParent(Shell parentShell, OMBidirectionalLinkToAgents agentLink, OMActiveObjectClass peerAOC)
	{
		// Peer and owner both start as the given class, so the symmetry choice is shown at first.
		super(parentShell, agentLink, peerAOC, peerAOC, DialogMessages.makeBidirectionalTitle);
	}

	protected Control createDialogArea(Composite parent)
	{

		Composite dialogArea = (Composite) super.createDialogArea(parent);
		
		for (OMActiveObjectClass aoc : (List<OMActiveObjectClass>) (List) ModelUtilities.getAOCs(peerAOC.getModel(), false))
		{
			aocsByName.put(aoc.getName(), aoc);
			
			this.agentCombo.add(aoc.getName());
			
			// Preselects the entry of the starting peer.
			if(aoc == this.peerAOC)
			{
				this.agentCombo.select(this.agentCombo.getItemCount() - 1);
			}
		}
		
		this.agentCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				OMActiveObjectClass aoc = aocsByName.get(agentCombo.getText());
				if (aoc == null)
				{
					return;
				}
				// The validator builds its check link in peerAOC, so the name is revalidated
				// before visibility is refreshed.
				MakeBidirectionalDialogParent.this.peerAOC = aoc;
				MakeBidirectionalDialogParent.this.getValidationWidgetFactory().revalidate();
				MakeBidirectionalDialogParent.this.updateState();
			}
		});
		
		// Needed again because the parent's call ran while the combo was still empty.
		this.updateState();

		return dialogArea;
	}


	protected void okPressed()
	{
		OMActiveObjectClass holder1 = this.peerAOC;
		OMActiveObjectClass holder2 = this.parentAOC;

		if (isSymmetric())
		{
			// The link becomes its own bidirectional peer
			this.agentLink.setAgentType(this.parentAOC);
			this.agentLink.setBidirectionalPeer(this.agentLink);
		}
		else
		{

			// The link targets the chosen peer, and a mirror created for that peer points back at
			// the owner.
			this.agentLink.setAgentType(holder1);
			OMBidirectionalLinkToAgents mirrorAgent = createAgentLink(holder1, holder2);
			this.agentLink.setBidirectionalPeer(mirrorAgent);
		}

		// Sets OK and closes here, skipping the parent's command-based okPressed.
		setReturnCode(OK);
		close();
		return;
	}

}
