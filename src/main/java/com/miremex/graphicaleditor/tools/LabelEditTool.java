/*
 * Lets the user rename a diagram element in place through an SWT text field laid over its label
 * figure. activate() picks the element, hides its label figure and the handle and feedback layers,
 * builds the editor and its status decoration, and registers for zoom and command-stack events;
 * deactivate() reverses each of these steps. Every keystroke revalidates the name and updates the
 * decoration. Enter, focus loss, a mouse click or a zoom change commits the name and returns to
 * the default tool. Escape or any command-stack change returns to the default tool without
 * committing.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.ImageManager;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.refactor.rename.RenameAction;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.LabelFigure;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.objectmodel.support.refactoring.RenameAbility;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The three decorator images are created once, when the class loads, and are shared by every
 * instance.
 */
public class LabelEditTool extends AbstractTool {
	protected static final ImageManager imageManager = ImageManager.getInstance(
			MireMexGraphicalEditorPlugin.getDefault().getBundle());

	public static final Image ERROR_DECORATOR_IMAGE;
	public static final Image WARNING_DECORATOR_IMAGE;
	public static final Image INFO_DECORATOR_IMAGE;

	static {
		ImageDescriptor desc = imageManager.findImage("etool16/error_cue",
				ImageManager.ImageType.ROOT);
		ERROR_DECORATOR_IMAGE = new Image(Display.getCurrent(),
				desc.getImageData());

		desc = imageManager.findImage("etool16/warning_cue",
				ImageManager.ImageType.ROOT);
		WARNING_DECORATOR_IMAGE = new Image(Display.getCurrent(),
				desc.getImageData());

		desc = imageManager.findImage("etool16/tooltip_cue",
				ImageManager.ImageType.ROOT);
		INFO_DECORATOR_IMAGE = new Image(Display.getCurrent(),
				desc.getImageData());
	}

	/**
	 * Shown in place of an OK status when the new name would need a refactoring and renaming is
	 * allowed, hinting that a refactoring rename is available.
	 */
	private static final IStatus refactoringStatus = new Status(IStatus.INFO,
			"com.miremex.core", 0, GraphicalEditorMessages.refactoringHint, null);

	/**
	 * Set only by the two-argument constructor; when false, Enter never starts a refactoring
	 * rename and the hint status is never shown.
	 */
	private boolean renameAllowed = true;
	/**
	 * Recomputed by validateName only when validation gives no error, so an error keeps the
	 * previous value.
	 */
	private boolean needsRefactoring = false;
	private IStatus validationStatus = Status.OK_STATUS;

	/**
	 * Taken from the edited element during activation; its figure is hidden while editing and
	 * updated again in deactivate().
	 */
	Label label;
	LabelHandle handle;
	private AbstractGraphicalElement element;

	private Text textEditor;
	private Font font;
	private ControlDecoration decoration;

	private LabelEditListener listener = new LabelEditListener();

	/**
	 * With this constructor the element is taken from the viewer selection in activate().
	 */
	public LabelEditTool(LabelHandle h) {
		handle = h;
	}

	/**
	 * With this constructor any selection is ignored and the given element is edited.
	 */
	public LabelEditTool(AbstractGraphicalElement element, boolean renameAllowed) {
		this.element = element;
		this.renameAllowed = renameAllowed;
	}

	@Override
	public void activate(ToolManager manager) {
		super.activate(manager);
		// Global key bindings are turned off so keys typed into the text field are not taken as
		// editor commands; deactivate() turns them back on.
		ActionUtilities.setKeyBindigsEnabled(false);

		if (handle != null) {
			// Only a single selected element is used; with zero or several selected, element stays
			// null and the tool gives way to the default tool.
			Collection selectedElements = getViewer().getSelectedElements();
			if (selectedElements.size() == 1)
				element = (AbstractGraphicalElement) selectedElements
						.iterator().next();
		}

		if (element == null) {
			manager.setDefaultTool();
			return;
		}

		label = element.getLabel();

		AbstractFigure f = (AbstractFigure) getViewer().getFigureManager()
				.getFigureByModelElement(label);
		if (f != null) {
			f.setVisible(false);
		}

		// Handles and feedback are hidden so they cannot draw over the text field.
		getViewer().getHandleLayer().setVisible(false);
		getViewer().getFeedbackLayer().setVisible(false);

		createTextEditor();
		createDecoration();

		listener.registerListeners();
	}

	@Override
	public void deactivate() {
		// Makes repeated calls harmless, since commit paths and the stack listener can each switch
		// tools.
		if (!isActivated()) {
			return;
		}

		ActionUtilities.setKeyBindigsEnabled(true);

		AbstractFigure f = (AbstractFigure) getViewer().getFigureManager()
				.getFigureByModelElement(label);
		if (f != null) {
			f.update();
			getViewer().repaint(false);
		}

		getViewer().getHandleLayer().setVisible(true);
		getViewer().getFeedbackLayer().setVisible(true);

		// The text field is disposed before the listeners are removed; commitName's isActivated
		// check stops a focus-lost event raised during disposal from committing again.
		disposeTextEditor();
		listener.unregisterListeners();
		getViewer().notifySelectionListeners();
		super.deactivate();
	}

	private void createTextEditor() {
		textEditor = new Text(getViewer().getFigureCanvas(), SWT.BORDER);
		textEditor.setVisible(false);

		double zoom = getViewer().getZoomManager().getZoom();
		// Only a font this method built for a zoom is disposed; the shared LABEL_FONT is never
		// disposed here.
		if (font != null && font != FigureConstants.LABEL_FONT) {
			font.dispose();
		}

		font = FigureConstants.LABEL_FONT;
		FontData data[] = font.getFontData();
		// Font heights scale with the zoom: at zoom 1.5 a height of 10 becomes Math.round(15.0) =
		// 15, in a new Font that is disposed later.
		if (zoom != 1.0) {
			for (int i = 0; i < data.length; i++) {
				data[i].setHeight((int) Math.round(zoom * data[i].getHeight()));
			}
			font = new Font(textEditor.getDisplay(), data);
		}
		textEditor.setFont(font);
		// A Shadow shows and edits its parent's name rather than its own.
		if (element instanceof Shadow) {
			textEditor.setText(element.getParent().getName());
		} else {
			textEditor.setText(element.getName());
		}
		textEditor.setSelection(0, element.getName().length());

		AbstractFigure f = (AbstractFigure) getViewer().getFigureManager()
				.getFigureByModelElement(label);
		((LabelFigure) f).forceUpdate();

		// The label figure's center is scaled by the zoom and turned into viewer coordinates.
		Point loc = f.getBounds().getCenter();
		if (zoom != 1.0) {
			loc.x = Utilities.getScaled(loc.x, zoom);
			loc.y = Utilities.getScaled(loc.y, zoom);
		}
		getViewer().translateToRelative(loc);
		textEditor.setSize(textEditor.computeSize(SWT.DEFAULT, SWT.DEFAULT,
				true));
		// Moving by half the field's size centers it on the label: an 80 by 20 field moves 40 left
		// and 10 up.
		loc.translate(-textEditor.getSize().x / 2, -textEditor.getSize().y / 2);
		textEditor.setLocation(loc.getSWTPoint());

		textEditor.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				// The field is resized to fit the new text on every change.
				org.eclipse.swt.graphics.Point p = textEditor.computeSize(
						SWT.DEFAULT, SWT.DEFAULT, true);
				textEditor.setSize(p);
				// Setting the selection to 0,0 and showing it scrolls the text back to its start,
				// then the user's selection is restored.
				p = textEditor.getSelection();
				textEditor.setSelection(0, 0);
				textEditor.showSelection();
				textEditor.setSelection(p.x, p.y);

				validateName(textEditor.getText());
				updateDecoration();
			}
		});

		textEditor.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Escape leaves without committing, since switching to the default tool only
				// deactivates this tool.
				if (e.keyCode == SWT.ESC) {
					getToolManager().setDefaultTool();
				} else if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
						&& validationStatus.getSeverity() != IStatus.ERROR) {
					String newName = textEditor.getText();
					// Only Enter with exactly the MOD1 modifier, renaming allowed and a
					// refactoring needed starts a refactoring rename; the tool is switched away
					// first, so the text field is gone before the rename dialog runs.
					if (e.stateMask == SWT.MOD1 && renameAllowed
							&& needsRefactoring) {
						getToolManager().setDefaultTool();
						Shell shell = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getShell();
						RenameAction.performRename(element, newName, shell);
					} else {
						AbstractGraphicalElement editedElement = element;
						if (element instanceof Shadow) {
							editedElement = (AbstractGraphicalElement) element
									.getParent();
						}
						// A plain rename runs as a "Name" property command on the command stack.
						ICommand cmd = PropertyChangeCommandFactory
								.createCommand(new StructuredSelection(
										editedElement), "Name", newName); //$NON-NLS-1$
						MiremexWorkspace.getCommandStack().execute(cmd);
						// The command stack listener may already have switched to the default
						// tool, so this is done only if still active.
						if (isActivated()) {
							getToolManager().setDefaultTool();
						}
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});

		textEditor.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field commits, as a mouse click or zoom change does.
				listener.commitName();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		textEditor.setVisible(true);
		textEditor.setFocus();
	}

	private void createDecoration() {
		decoration = new ControlDecoration(textEditor, SWT.LEFT | SWT.TOP);
		decoration.show();
	}

	private void updateDecoration() {
		// OK hides the decoration and its hover; INFO, WARNING and ERROR each set their own image
		// before the message is shown.
		switch (validationStatus.getSeverity()) {
		case IStatus.OK:
			decoration.hide();
			decoration.hideHover();
			return;
		case IStatus.INFO:
			decoration.setImage(INFO_DECORATOR_IMAGE);
			break;
		case IStatus.ERROR:
			decoration.setImage(ERROR_DECORATOR_IMAGE);
			break;
		case IStatus.WARNING:
			decoration.setImage(WARNING_DECORATOR_IMAGE);
			break;
		}
		decoration.show();
		decoration.setDescriptionText(validationStatus.getMessage());
		decoration.showHoverText(validationStatus.getMessage());
	}

	private void validateName(String input) {
		// The validator's result becomes the status that controls both the decoration and whether
		// Enter or commitName may apply the name.
		validationStatus = UserInputValidator.validatePropertyValue(element,
				"Name", input); //$NON-NLS-1$
		if (validationStatus.getSeverity() != IStatus.ERROR) {
			// A refactoring is needed only when the element supports refactoring renames and the
			// typed name differs from its current one.
			needsRefactoring = RenameAbility.get(element) == RenameAbility.REFACTORING
					&& !element.getName().equals(input);
		}
		if (validationStatus.isOK() && renameAllowed && needsRefactoring) {
			validationStatus = refactoringStatus;
		}
	}

	private void disposeTextEditor() {
		if (textEditor != null) {
			textEditor.dispose();
		}
	}

	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_NORMAL;
	}

	@Override
	public boolean mouseDown(MouseEvent e) {
		listener.commitName();
		return true;
	}

	private class LabelEditListener implements ZoomListener,
			ICommandStackListener {
		public void registerListeners() {
			getViewer().getZoomManager().addZoomListener(this);
			MiremexWorkspace.getCommandStack().addCommandStackListener(this);
		}

		public void unregisterListeners() {
			getViewer().getZoomManager().removeZoomListener(this);
			MiremexWorkspace.getCommandStack()
					.removeCommandStackListener(this);
		}

		@Override
		public void zoomChanged(double newZoom) {
			commitName();
		}

		@Override
		public void endExecution() {
		}

		public void commitName() {
			if (!isActivated()) {
				return;
			}

			// With an error status nothing is written, but the tool still returns to the default
			// tool.
			String newValue = textEditor.getText();
			if (validationStatus.getSeverity() != IStatus.ERROR) {
				AbstractGraphicalElement editedElement = element instanceof Shadow
						? (AbstractGraphicalElement) element.getParent()
						: element;
				// Unlike the Enter path, this uses a PropertyCommand scoped to the viewer's
				// container element, labelled as a rename in the stack.
				PropertyCommand cmd = new PropertyCommand(getViewer()
						.getContainerElement(), editedElement, "Name", newValue); //$NON-NLS-1$

				cmd.executeInStack(GraphicalEditorMessages.renameCommandLabel);
				getViewer().repaint(true);
			}

			// Executing the command can trigger stackChanged, which may already have deactivated
			// the tool.
			if (isActivated()) {
				getToolManager().setDefaultTool();
			}
		}

		@Override
		public void startExecution() {
		}

		@Override
		public void stackChanged() {
			// Any command-stack change, including one from this tool's own commit, ends editing.
			if (isActivated()) {
				getToolManager().setDefaultTool();
			}
		}
	}
}
