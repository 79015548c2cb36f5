/*
 * Shows a dialog that points a bidirectional agent link at another active object class (the peer)
 * and, on OK, records the change as one compound command. The dialog area shows the peer and a
 * choice between making the link its own peer or creating a mirror link. It also has a validated
 * name field for that mirror. updateState hides or collapses these controls based on the
 * peer/owner comparison and the radio choice. okPressed depends on isSymmetric and createAgentLink
 * reading those widgets, so they must exist before it runs. Subclasses fill agentCombo and may
 * replace peerAOC while the dialog is open.
 */
package com.miremex.graphicaleditor.tools.dialogs;

import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMAgentLinkAnimationProperties;
import com.miremex.objectmodel.elements.graphical.OMBidirectionalLinkToAgents;
import com.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.ui.ElementNames;
import com.miremex.ui.WidgetValidator;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.util.AMESelection;
import com.miremex.views.dialogs.ValidationDialog;
import com.miremex.views.property.PVPropertyChangeCommand;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class ChangeTargetDialog extends ValidationDialog
{
	/**
	 * Link being retargeted; a mirror built by createAgentLink names it as its bidirectional peer.
	 */
	protected OMBidirectionalLinkToAgents agentLink;
	
	/**
	 * Target class: a created mirror is placed in it, and its agent-link count sets the mirror's X
	 * position.
	 */
	protected OMActiveObjectClass peerAOC;
	/**
	 * Class compared with peerAOC to decide whether the link may be its own peer.
	 */
	protected OMActiveObjectClass parentAOC;

	/**
	 * Wraps agentLink so the property commands in okPressed apply to it.
	 */
	protected ISelection selection;

	private Label peerLabel;
	private Label peerNameLabel;
	protected Combo agentCombo;
	private Label symmetryLabel;

	protected Button connectButton;
	protected Button createButton;

	private Label newNameLabel;
	protected Text newNameText;

	public ChangeTargetDialog(final Shell parentShell, final OMBidirectionalLinkToAgents agentLink, final OMActiveObjectClass peerAOC)
	{
		// The owner is taken from the link's parent, so that parent must be an OMActiveObjectClass
		// or the cast throws.
		this(parentShell, agentLink, peerAOC, (OMActiveObjectClass) agentLink.getParent(), DialogMessages.changeTargetTitle);
	}

	public ChangeTargetDialog(final Shell parentShell, final OMBidirectionalLinkToAgents agentLink, final OMActiveObjectClass peerAOC, final OMActiveObjectClass parentAOC, final String title)
	{
		super(parentShell, title);

		this.agentLink = agentLink;
		this.peerAOC = peerAOC;
		this.parentAOC = parentAOC;

		this.selection = new StructuredSelection(agentLink);
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		
		this.peerLabel = new Label(composite, SWT.NONE);
		this.peerLabel.setText(DialogMessages.peerLabelText);
		
		Composite peerComposite = new Composite(composite, SWT.NONE);
		peerComposite.setLayout(new GridLayout());
		peerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));

		this.peerNameLabel = new Label(peerComposite, SWT.NONE);
		this.peerNameLabel.setText(this.peerAOC.getName());
		this.peerNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

		// Left empty here; while it has no items, updateState shows peerNameLabel in its place.
		this.agentCombo = new Combo(peerComposite, SWT.READ_ONLY);
		this.agentCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

		this.symmetryLabel = new Label(composite, SWT.NONE);
		this.symmetryLabel.setText(DialogMessages.symmetryLabelText);
		// Spans two rows so the label sits beside both radio buttons.
		GridData gd_symmetryLabel = new GridData(SWT.FILL, SWT.TOP, true, true);
		gd_symmetryLabel.verticalSpan = 2;
		this.symmetryLabel.setLayoutData(gd_symmetryLabel);

		this.connectButton = new Button(composite, SWT.RADIO);
		this.connectButton.setText(DialogMessages.connectButtonText);
		this.connectButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

		this.createButton = new Button(composite, SWT.RADIO);
		this.createButton.setText(DialogMessages.createButtonText);
		this.createButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		// Only the create button listens: SWT radios also fire on deselection, so switching to
		// connect reaches this listener too.
		this.createButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				updateState();
			}
		});
		this.connectButton.setSelection(true);

		this.newNameLabel = new Label(composite, SWT.NONE);
		this.newNameLabel.setText(DialogMessages.newNameLabelText);

		// Starts with a free agent-link name in the peer; the validator re-checks the typed text
		// each time validation runs.
		this.newNameText = getValidationWidgetFactory().createText(composite, SWT.BORDER | SWT.SINGLE, this.peerAOC.getFreeElementName(ElementNames.agentLink), new WidgetValidator()
		{
			public IStatus validate(Widget source)
			{

				// A throwaway link parented to the current peer lets the Name rule be checked as
				// if the mirror already lived there.
				OMBidirectionalLinkToAgents agent = ElementCreator.createElement(OMBidirectionalLinkToAgents.class, peerAOC);
				agent.setParent(peerAOC);
				return UserInputValidator.validatePropertyValue(agent, "Name", newNameText.getText());
			}
		});

		this.newNameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

		// Sets the initial visibility before the dialog is first shown.
		this.updateState();

		return composite;
	}

	protected void updateState()
	{
		boolean hasAgentToConnect = this.agentCombo.getItemCount() > 0;
		showControl(this.agentCombo, hasAgentToConnect);
		showControl(this.peerNameLabel, !hasAgentToConnect);
		

		// When peer and owner are the same class, the link can serve as its own peer, so the
		// symmetry controls appear; otherwise a mirror is always created.
		boolean isSameAoc = this.peerAOC == this.parentAOC;
		showControl(this.symmetryLabel, isSameAoc);

		showControl(this.connectButton, isSameAoc);
		showControl(this.createButton, isSameAoc);

		// The name is needed whenever a mirror will be made: always for different classes, or for
		// the same class when create is chosen.
		boolean isCreate = !isSameAoc || this.createButton.getSelection();
		this.newNameLabel.setVisible(isCreate);
		this.newNameText.setVisible(isCreate);
		
		// Re-packs the grid so collapsed or revealed rows change the composite's size.
		this.newNameLabel.getParent().pack();
	}
	
	/**
	 * Hides a control and excludes it from the grid so it leaves no gap; its layout data must be a
	 * GridData or the cast fails.
	 */
	private static void showControl(Control control, boolean visible)
	{
		control.setVisible(visible);
		((GridData) control.getLayoutData()).exclude = !visible;
	}

	/**
	 * Builds a mirror link in holder, typed to otherHolder and peered with agentLink, copying
	 * agentLink's type and animation properties.
	 */
	protected OMBidirectionalLinkToAgents createAgentLink(OMActiveObjectClass holder, OMActiveObjectClass otherHolder)
	{
		OMBidirectionalLinkToAgents agentLink = ElementCreator.createElement(OMBidirectionalLinkToAgents.class, holder);
		agentLink.setName(this.newNameText.getText());
		agentLink.setAgentType(otherHolder);
		agentLink.setBidirectionalPeer(this.agentLink);
		// Places the mirror right of the peer's links: with 2 agent links in peerAOC, X = 50 +
		// 2*100 = 250.
		agentLink.setX(50 + this.peerAOC.getAgentLinks().size() * 100);
		agentLink.setY(-50);
		agentLink.setType(this.agentLink.getType());
		
		OMAgentLinkAnimationProperties srcAP = this.agentLink.getAnimationProperties();
		agentLink.getAnimationProperties().fillFrom(srcAP);
		
		return agentLink;
	}

	protected boolean isSymmetric()
	{
		if (this.connectButton.getSelection() && peerAOC == parentAOC)
		{
			return true;
		}
		return false;
	}

	protected void okPressed()
	{
		// All edits go into one compound command that is executed through the workspace command
		// stack.
		CompoundCommand compoundCommand = new CompoundCommand(GraphicalEditorMessages.changeLinkTarget);

		final OMBidirectionalLinkToAgents oldPeer = this.agentLink.getBidirectionalPeer();
		// A link that is already its own peer has no separate partner to drop; otherwise the old
		// partner's peer is cleared and the partner is deleted.
		if (oldPeer != this.agentLink)
		{
			compoundCommand.addCommand(new PVPropertyChangeCommand(new AMESelection(new OMBidirectionalLinkToAgents[]{
					oldPeer
			}), "Bidirectional Peer", null));
			compoundCommand.addCommand(PropertyChangeCommandFactory.createDeleteCommand(oldPeer));
		}

		// Symmetric: the link becomes its own peer; otherwise a new mirror is created in the peer
		// class and set as the link's peer.
		if (isSymmetric())
		{
			compoundCommand.addCommand(new PVPropertyChangeCommand(this.selection, "Bidirectional Peer", this.agentLink));
		}
		else
		{
			OMBidirectionalLinkToAgents newPeer = createAgentLink(this.peerAOC, (OMActiveObjectClass) this.agentLink.getParent());
			compoundCommand.addCommand(new CreateCommand((AbstractContainerElement) this.peerAOC, (AbstractModelElement) newPeer, null));
			compoundCommand.addCommand(new PVPropertyChangeCommand(this.selection, "Bidirectional Peer", newPeer));
		}
		// In both branches, the link's agent reference then points at the new target.
		compoundCommand.addCommand(new PVPropertyChangeCommand(this.selection, "Agent Reference", this.peerAOC));

		MiremexWorkspace.getCommandStack().execute(compoundCommand);
		
		// Closes the dialog once the command has run.
		super.okPressed();
	}
}
