/*
 * Provides a workbench editor that shows one container element on a figure canvas and keeps it in
 * step with the model tree, search and Properties views. The constructor builds the viewer and
 * starts a status thread, init binds the editor input and listeners, and createPartControl first
 * loops until license content is obtained and only then builds the canvas, tools, drop target and
 * context menu. Selection moves both ways: viewer changes raise the Properties view, while
 * model-tree and search picks are centred and selected here. Pointer coordinates pass from the
 * viewer through a shared field to a background thread, which posts them to the status line.
 * dispose undoes the registrations made by init and createPartControl and stops that thread.
 */
package com.miremex.graphicaleditor;

import com.miremex.IContainerProvider;
import com.miremex.actions.GEStatusLineContributionItem;
import com.miremex.actions.graphicaleditor.GotoViewAreaAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.graphicaleditor.layers.ExtendedFigureCanvas;
import com.miremex.help.HelpContextProvider;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServerClient;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.perspectives.ModelPerspective;
import com.miremex.search.SearchResultEntry;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.ErrorDialogs;
import com.miremex.ui.SignatureBlock;
import com.miremex.ui.KeyProvider;
import com.miremex.ui.LicenseConstants;
import com.miremex.ui.LicenseStatus;
import com.miremex.ui.EncryptedBlock;
import com.miremex.ui.SecurityContext;
import com.miremex.ui.SecureSession;
import com.miremex.ui.LongArrayText;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.ICentered;
import com.miremex.views.IElementSelectable;
import com.miremex.views.IModelElementsView;
import com.miremex.views.ISelectModelElementListener;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * Editor for active object classes.
 */
@SuppressWarnings("deprecation")
public class ActiveObjectClassEditor extends EditorPart implements IContainerProvider, ICentered, IElementSelectable,
	PropertyChangeListener, ISelectionProvider, ISelectionListener
{
	/**
	 * The element this editor shows; set in init and watched for property changes so a rename
	 * updates the tab title.
	 */
	private AbstractContainerElement containerElement = null;
	private FigureCanvasViewer viewer;
	private ToolManager toolManager;
	/**
	 * Brings the Properties view to the front whenever the canvas reports a non-empty selection.
	 */
	private ISelectionChangedListener selectionChangedListener =
		new ISelectionChangedListener()
	{
		@Override
		public void selectionChanged(SelectionChangedEvent event)
		{
			ISelection selection = event.getSelection();
			if (selection != null && !selection.isEmpty())
			{
				ModelPerspective.bringPropertiesOnTop();
		}
		}
	};
	
	/**
	 * Listener that handles requests to select element from the model tree.
	 */
	private ISelectModelElementListener modelElementSelectionListener = new ISelectModelElementListener(){
		public void selectModelElement(IStructuredSelection selection)
		{
			// Only the first selected item counts; an empty selection returns at once.
			Object source = selection.getFirstElement();
			if (source == null) return;
			AbstractGraphicalElement e = null;
			if (source instanceof AbstractGraphicalElement)
			{
				e = (AbstractGraphicalElement)source;
			}
			else if (source instanceof SearchResultEntry)
			{
				// A search hit is mapped to its selectable element, and it is used only if that
				// turns out to be graphical.
				AbstractModelElement element = ModelUtilities.getSelectableElement(((SearchResultEntry)source).getElement());
				if (element instanceof AbstractGraphicalElement)
				{
					e = (AbstractGraphicalElement)element;
				}
			}
			if (e != null)
			{
				revealElement(e);
				// The selection is changed only when it does not already contain e, so an existing
				// multi-selection that includes it stays as it is.
				if (!getViewer().getSelectedElements().contains(e))
				{
					getViewer().setSelectionToElement(e, false);
				}
				getEditorSite().getActionBars().getStatusLineManager().setMessage(e.toString());
			}
		}

		/**
		 * Shows element corresponding to selected tree node if it is located in this editor.
		 */
		private void revealElement(AbstractGraphicalElement e)
		{
			// Elements from other containers are ignored, so several open editors can share one
			// listener source and only the owning one reacts.
			AbstractContainerElement parent = ObjModelUtils.getParentContainer(e);
			if (getContainerElement().equals(parent))
			{
				// View areas are shown through their own goto action; every other element is
				// centred on its figure bounds.
				if (e instanceof ViewArea)
					new GotoViewAreaAction((ViewArea)e,getViewer()).run();
				else
					ActiveObjectClassEditor.this.ensureCentred(e, true);
				if (!getSite().getPage().isPartVisible(ActiveObjectClassEditor.this))
				{
					getEditorSite().getPage().bringToTop(ActiveObjectClassEditor.this);
				}
			}
		}
	};
	/**
	 * Element from the editor input that is centred and selected the first time this editor is
	 * brought to top, then cleared so it happens once.
	 */
	private AbstractGraphicalElement elementToCenter = null;
	/**
	 * Latest coordinate text from the viewer, written by the UI thread and read later when the
	 * status thread posts it to the status line.
	 */
	private transient String coordinatesText = "";
	/**
	 * One thread per editor, started by the constructor and ended by dispose.
	 */
	private StatusUpdateThread statusUpdater = new StatusUpdateThread();
	
	/**
	 * Listener that handles condition when Properties view receives focus and makes editor inactive.
	 */
	private IPartListener2 partListener = new IPartListener2()
	{
		// Activating another editor of this class clears this viewer's selection; activating this
		// one turns on forced selection notification and shows the model name in the status line.
		public void partActivated(IWorkbenchPartReference partRef)
		{
			IWorkbenchPart part = partRef.getPart(false);
			if (part != null && part instanceof ActiveObjectClassEditor)
			{
				if(!part.equals(ActiveObjectClassEditor.this))
				{
					ActiveObjectClassEditor.this.getViewer().setSelectionEmpty(false);
				}
				else
				{
					ActiveObjectClassEditor.this.getViewer().setForcedSelectionNotification(true);
					getEditorSite().getActionBars().getStatusLineManager().setMessage
					(containerElement.getModel().getName());
				}
			}

		}

		public void partBroughtToTop(IWorkbenchPartReference partRef)
		{
			// Deferred centring: init can only store the element, so the figure is centred and
			// selected here once the part is on top.
			if (partRef.getPart(false).equals(ActiveObjectClassEditor.this) && elementToCenter != null)
			{
				if (elementToCenter instanceof ViewArea)
					new GotoViewAreaAction((ViewArea)elementToCenter, getViewer()).run();
				else
					ensureCentred(elementToCenter, true);
				getViewer().setSelectionToElement(elementToCenter, true);
				elementToCenter = null;
			}
			getEditorSite().getActionBars().getStatusLineManager().setMessage
			(containerElement.getModel().getName());
		}

		// Model element views that open or close after this editor do so through these two
		// callbacks, so the selection listener follows their lifetime.
		public void partClosed(IWorkbenchPartReference partRef)
		{
			IWorkbenchPart part = partRef.getPart(false);
			if (part instanceof IModelElementsView)
			((IModelElementsView)part).removeSelectModelElementListener(modelElementSelectionListener);
		}

		public void partDeactivated(IWorkbenchPartReference partRef)
		{
			IWorkbenchPart part = partRef.getPart(false);
			IWorkbenchPart activePart = getSite().getPage().getActivePart();
			//restoring focus on canvas if this editor remains active and focused
			if (ActiveObjectClassEditor.this.equals(activePart) && part != null
				&& part instanceof PropertySheet)
			{
				ActiveObjectClassEditor.this.getViewer().getFigureCanvas().forceFocus();
			}
		}

		public void partHidden(IWorkbenchPartReference partRef)
		{
		}

		public void partInputChanged(IWorkbenchPartReference partRef)
		{
		}

		public void partOpened(IWorkbenchPartReference partRef)
		{
			IWorkbenchPart part = partRef.getPart(false);
			if (part instanceof IModelElementsView)
			((IModelElementsView)part).addSelectModelElementListener(modelElementSelectionListener);
		}

		// Refreshes the coordinate item when the editor becomes visible again, because it may hold
		// text from another editor.
		public void partVisible(IWorkbenchPartReference partRef)
		{
			if(partRef.getPart(false).equals(ActiveObjectClassEditor.this))
				updateStatusItem("com.miremex.actions.status.coordinates");
		}
	
	};
	
	public ActiveObjectClassEditor()
	{
		// The anonymous viewer sends coordinate messages to coordinatesText and wakes the status
		// thread instead of writing the status line directly; other status ids are dropped here.
		viewer = new FigureCanvasViewer(){
			@Override
			public void setStatusMessage(String text, String statusId)
			{
				if ("com.miremex.actions.status.coordinates".equals(statusId))
				{
					coordinatesText = text;
					// No wake after shutdown; the thread is no longer waiting then.
					if (!statusUpdater.isStopped())
					{
						statusUpdater.wake();
					}
				}
			}
			@Override
			public AbstractContainerElement getContainerElement()
			{
				// The viewer reads the container and tool manager through the editor, so it sees
				// values that init and createPartControl set later.
				return ActiveObjectClassEditor.this.getContainerElement();
			}
			@Override
			public ToolManager getToolManager()
			{
				return toolManager;
			}
		};
		statusUpdater.start();
	}

	private void updateStatusItem(final String statusId)
	{
		// Called before init, the site is null and nothing is updated.
		if (getEditorSite() != null)
		{
			IStatusLineManager manager = getEditorSite().getActionBars().getStatusLineManager();

			// Scans the status line items for the matching id and stops at the first match,
			// whether or not its text was changed.
			for (final IContributionItem finalitem : manager.getItems())
			{
				if (finalitem instanceof GEStatusLineContributionItem)
				{
					final GEStatusLineContributionItem item = (GEStatusLineContributionItem)finalitem;

					if (statusId.equals(item.getId()))
					{
						if("com.miremex.actions.status.coordinates".equals(statusId))
						{
							// The text is set on the display thread because this method is also
							// called from the status thread, and the widget must only be touched
							// there.
							getSite().getShell().getDisplay().asyncExec(new Runnable(){
								@Override
								public void run()
								{
									item.setText(coordinatesText);
								}
							});
						}
						return;
					}
				}
			}
		}
	}
	
	private void createPopupMenu()
	{
		// With remove-all-when-shown, the menu is rebuilt from these listeners each time it opens:
		// clipboard and delete handlers, then the viewer's own entries, then Select All only when
		// nothing is selected.
		MenuManager manager = new MenuManager("#PopupMenu");
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener(){
			public void menuAboutToShow(IMenuManager manager)
			{
				IActionBars bars = getEditorSite().getActionBars();
				manager.add(bars.getGlobalActionHandler(ActionFactory.CUT.getId()));
		        manager.add(bars.getGlobalActionHandler(ActionFactory.COPY.getId()));
				manager.add(bars.getGlobalActionHandler(ActionFactory.PASTE.getId()));
				manager.add(bars.getGlobalActionHandler(ActionFactory.DELETE.getId()));
			}
		});
		manager.addMenuListener(viewer);
		manager.addMenuListener(new IMenuListener(){
			public void menuAboutToShow(IMenuManager manager)
			{
				if (viewer.selectionIsEmpty())
				{
					manager.add(getEditorSite().getActionBars().
						getGlobalActionHandler(ActionFactory.SELECT_ALL.getId()));
				}
			}
		});
		Menu menu = manager.createContextMenu(viewer.getFigureCanvas());
		viewer.getFigureCanvas().setMenu(menu);
		// Registering the menu with the site lets workbench extensions contribute to it as well.
		getSite().registerContextMenu(manager, viewer);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent)
	{
		// Loops until license content is obtained; canvas setup below runs only after that, so a
		// failed check leaves the editor without a tool manager.
		LicenseContent lc = null;
		while(lc == null)
		{
			try
			{
				if ((LicenseStatus.getMode() == 1) ||
					(LicenseStatus.getMode() == 4))
				{
					// Modes 1 and 4 read content from LicenseConstants; a null result simply goes
					// round the loop again.
					lc = LicenseConstants.instance().getLicenseContent();
				}
				else if (LicenseStatus.getMode() == 3)
				{
                    // Mode 3 checks the license server's signature over the signed data, then
                    // reads the license data object and compares its hardware hash with the local
                    // one.
                    License l = LicenseServerClient.getInstance().getLicense();
                       
                    byte[] signature = DatatypeConverter.parseHexBinary( l.getSignatureHex() );
                    byte[] data = DatatypeConverter.parseHexBinary( l.getSignedDataHex() );
                       
                    Signature sig = Signature.getInstance(
                        new LongArrayText(new long[] {-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
                    PublicKey pubKey = KeyProvider.getPublicKey();
                    // The signature is checked only when KeyProvider returns a key.
                    if (pubKey != null)
                    {
                        sig.initVerify( pubKey );
                        sig.update( data );
                        if( !sig.verify( signature ) )
                           throw new Exception(
                                 new LongArrayText(new long[] {-5571480387105566096L, -134190718694856357L, -760906591285061394L, 4561655504103821603L}).toString());
                    }
                       
                    byte [] encoded = DatatypeConverter.parseHexBinary( l.getLicenseDataHex() );
                    LData lData = (LData)(new ObjectInputStream( new ByteArrayInputStream(encoded) ).readObject());
                       
                    HIA hia = HIA.createInstance();
                    // The hardware hash comparison runs only when an HIA instance can be created;
                    // a mismatch throws an exception with no message and ends in the recovery
                    // handling below.
                    if(hia != null)
                    {
                       byte[] ben = hia.getHash();
                       byte[] oben = lData.getHardwareInformationHash();
                       if(!Arrays.equals(ben, oben))
                           throw new Exception();
                    }
                       
                    lc = new LicenseContent();
                    lc.setExtra(lData);
				}
				else if (LicenseStatus.getMode() == 2){
					// Mode 2 runs a challenge-response exchange through a SecureSession, holding
					// the SecurityContext class lock for the whole exchange.
					synchronized (SecurityContext.class) {
						SecurityContext sc = SecurityContext.forMode(SecureSession.DEFAULT_MODE);
						SecureSession ss = new SecureSession(sc);
						StringBuilder sb = new StringBuilder();
						// the challenge must not be predictable
						SecureRandom rnd = new SecureRandom();
						// Builds a 40-character challenge of random decimal digits.
						for (int i = 0; i < 40; ++i){
							sb.append(rnd.nextInt(10));
						}
						String challenge = sb.toString();
						SignatureBlock sb1 = new SignatureBlock(challenge.getBytes());
						sb1.init(LicenseConstants.KEY);
						// The session fills the signature block; the returned bytes must then
						// verify against the challenge under the public key when one is available.
						ss.write(sb1);
						byte[] signature = sb1.getBytes();
						Signature sig = Signature.getInstance("SHA1withRSA");
						PublicKey key = KeyProvider.getPublicKey();
						if (key != null){
							sig.initVerify(key);
							sig.update(challenge.getBytes());
							if (!sig.verify(signature)){
								throw new Exception();
							}
						}
						// Once the challenge passes, an encrypted block read from the same session
						// supplies the license content.
						EncryptedBlock eb = new EncryptedBlock(false);
						eb.init(LicenseConstants.KEY);
						ss.write(eb);
						lc = eb.getContent();
					}						
				}
				else
				{
					throw new Exception(GraphicalEditorMessages.licenseModeError);
				}
			}
			catch(Exception e)
			{
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				// Action 0 loads a class and calls a static method with int argument 0 by
				// reflection, then retries the loop; if that call fails, an IllegalStateException
				// ends createPartControl. Action 1 reports recovery outside mode 2 and retries;
				// any other value also just retries.
				int action = ErrorDialogs.getRecoveryAction();
				switch(action)
				{
				case 0:
					try
					{
						Class<?> targetClass = Class.forName(new LongArrayText(new long[] {-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString());
						Method m = targetClass.getMethod(new LongArrayText(new long[] {6302221240974918402L, 7343216803912882386L}).toString(),new Class[]{Integer.TYPE});
						m.invoke(null, new Object[]{new Integer(0)});
						// This break leaves only the switch, so the while loop checks again.
						break;
					}
					catch (Throwable t)
					{
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
						throw new IllegalStateException(t);
					}
				case 1:
					if (LicenseStatus.getMode() != 2) ErrorDialogs.reportRecovery();
					break;
				}
			}
		}
		// The level control is built only for ActiveObjectClass containers and must come after
		// createControl, which creates the canvas it attaches to.
		viewer.createControl(parent);
		if(viewer.getContainerElement() instanceof ActiveObjectClass)
		{
			LevelControl levelControl = new LevelControl();
			ActiveObjectClass container = (ActiveObjectClass)viewer.getContainerElement();
			ExtendedFigureCanvas canvas = viewer.getFigureCanvas();
			levelControl.createControl(this, canvas, container);
			// Scrolling changes either viewport range model, and each change moves the level
			// control so it keeps its place in the visible area.
			PropertyChangeListener l = event -> levelControl.updateLocation();
			
			canvas.getViewport().getHorizontalRangeModel().addPropertyChangeListener(l);
			canvas.getViewport().getVerticalRangeModel().addPropertyChangeListener(l);
		}
		viewer.createContents();
		viewer.addSelectionChangedListener(selectionChangedListener);
		// The tool manager needs the viewer's contents, so it is created after createContents.
		toolManager = new ToolManager(viewer);
		toolManager.setDefaultTool();

		// One dispatcher takes canvas events, zoom changes and drops of model objects or files,
		// and passes them to the tool manager.
		EditorEventDispatcher dispatcher = new EditorEventDispatcher(toolManager);
		viewer.getLightweightSystem().setEventDispatcher(dispatcher);
		viewer.getZoomManager().addZoomListener(dispatcher);
		Transfer[] types = new Transfer[]{ObjectTransfer.getInstance(),FileTransfer.getInstance()};
		int ops = DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		DropTarget target = new DropTarget(viewer.getFigureCanvas(), ops);
		target.setTransfer( types );
		target.addDropListener (dispatcher);		
		//Set context menu for the editor.
		createPopupMenu();
		getSite().getPage().addSelectionListener(this);
		/*register model view as listening for element selection*/
		setModelViewListening(true, "com.miremex.views.modeltree.ModelTreeView");
		setModelViewListening(true, "com.miremex.search.view.SearchView");
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
	}

	/**
	 * Adds or removes the element selection listener on the view with the given id.
	 */
	private void setModelViewListening(boolean listen, String viewId)
	{
		// findView returns null when the view is not open, and then nothing is changed.
		IModelElementsView view = (IModelElementsView)getSite().getPage().findView(viewId);
		if (view != null)
		{
			if (listen) view.addSelectModelElementListener(modelElementSelectionListener);
			else view.removeSelectModelElementListener(modelElementSelectionListener);
		}
	}
	
	public FigureCanvasViewer getViewer()
	{
		return viewer;
	}
	


	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input)
	{
		setSite(site);
		if(input instanceof ElementContainerEditorInput)
		{
			ElementContainerEditorInput eei = (ElementContainerEditorInput) input;
			// Detaches from a previous container first, so re-initialising never leaves this
			// editor listening to two elements.
			if(containerElement != null)
			{
				containerElement.removePropertyChangeListener(this);
			}
			setInput(eei);
			containerElement = eei.getContainerElement();
			containerElement.addPropertyChangeListener(this);
			setPartName(containerElement.getName());
			getSite().getPage().addSelectionListener(this);
			// The viewer becomes the site's selection provider, so other parts see canvas
			// selections.
			getSite().setSelectionProvider(getGraphicalViewer());
			elementToCenter = eei.getElementToCenter();
		}
		// Viewers are registered with both helpers even when the input is not an
		// ElementContainerEditorInput; dispose unregisters them.
		ConnectionHelper.registerViewer(viewer);
		EmbeddedHelper.registerViewer(viewer);
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor)
	{
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		String id = part.getSite().getId();
		
		// && binds tighter than ||, so model tree selections are always forwarded, even empty
		// ones, while Properties view selections are forwarded only when non-empty.
		if(id.equals("com.miremex.views.modeltree.ModelTreeView") ||
				id.equals("org.eclipse.ui.views.PropertySheet") &&
				!selection.isEmpty())
		{
			viewer.setSelection(selection);
		}
	}

	/**
	 * Provides Graphical Viewer for the diagram.
	 * 
	 */
	public FigureCanvasViewer getGraphicalViewer() {
		return viewer;
	}
	
	@Override
	public void dispose() {
		// Everything here undoes a registration from init or createPartControl; shutdown at the
		// end lets the status thread leave its loop.
		if (toolManager != null) { // none when the licence gate stopped createPartControl
			toolManager.deactivate();
		}
		getSite().getPage().removeSelectionListener(this);
		// unregister from listening to the container element
		if (containerElement != null) {
			containerElement.removePropertyChangeListener(this);
		}
		getSite().getPage().removeSelectionListener(this);
		setModelViewListening(false, "com.miremex.views.modeltree.ModelTreeView");
		setModelViewListening(false, "com.miremex.search.view.SearchView");
		getGraphicalViewer().dispose();
		EmbeddedHelper.unregisterViewer(viewer);
		ConnectionHelper.unregisterViewer(viewer);
		super.dispose();
		getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
		statusUpdater.shutdown();
	}
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		Object source = evt.getSource();
		// Only a Name change on the shown container renames the tab; events from other sources are
		// ignored.
		if(propertyName.equals("Name") && source.equals(containerElement)) {
			setPartName(containerElement.getName());
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class c)
	{
		// Help context comes from the current selection, Long yields the container id, and
		// ICentered yields this editor.
		if (IContextProvider.class.equals(c))
		{
			return new HelpContextProvider(viewer.getSelectedElements());
		}
		else if (c == Long.class)
		{
			return containerElement.getId();
		}
		else if(c == ICentered.class)
		{
			return this;
		}
		return super.getAdapter(c);
	}

	/**
	 * Selects all elements in the canvas.
	 */
	public void selectAll()
	{
		if(viewer != null)
		{
			viewer.setSelectionToAll(true);
		}
	}

	/**
	 * Hidden figures of GIS markup or embedded presentations are reached by offering to move the
	 * map; all others are centred on their bounds. The canvas is repainted even when no figure
	 * exists.
	 */
	public void ensureCentred(AbstractGraphicalElement element, boolean setSelected)
	{
		if (element == null)
		{
			throw new IllegalArgumentException("Element must be not null");
		}
		AbstractFigure fig = viewer.getFigureManager().getFigureByModelElement(element);
		if (fig != null)
		{
			if (!fig.isVisible() &&
					(element instanceof AbstractGISMarkup ||
					 element instanceof EmbeddedObjectPresentation))
			{
				GISMap map = ObjModelUtils.getGISMap(containerElement);
				if (map != null)
				{
					centerMapOnElement(viewer, setSelected, element, map);
				}
			}
			else
			{
				Rectangle rect = null;
				// Markup containers are centred on the combined bounds found by
				// Utilities.findContainerBounds instead of their own figure.
				if (ModelUtilities.isMarkupContainer(element))
				{
					rect = Utilities.findContainerBounds(viewer, (IGraphicalContainer)element, null);
				}
				else rect = fig.getBounds();
				viewer.ensureCentred(rect, setSelected);
			}
		}
		getViewer().repaint(false);
	}
	
	/**
	 * Ensures that all elements represented by model element collection are visible
	 * on the canvas.
	 */
	public void ensureCentred(Collection<? extends AbstractModelElement> elements,
		boolean setSelected)
	{
		// Null throws; an empty collection, or one where no element has a figure, leaves the view
		// unchanged.
		if (elements == null)
		{
			throw new IllegalArgumentException("Elements must be not null");
		}
		else if (!elements.isEmpty())
		{
			// The first figure found starts the bounds and later ones are unioned in, e.g.
			// (0,0,10,10) and (20,5,10,10) give (0,0,30,15).
			Rectangle bounds = new Rectangle();
			boolean init = false;
			for (AbstractModelElement element : elements)
			{
				AbstractFigure fig = viewer.getFigureManager().getFigureByModelElement(element);
				if (fig != null)
				{
					if (!init)
					{
						bounds.setBounds(fig.getBounds());
						init = true;
					}
					else
					{
						bounds.union(fig.getBounds());
					}
				}
			}
			if (init)
			{
				viewer.ensureCentred(bounds, setSelected);
				getViewer().repaint(false);
			}
		}
	}

	/**
	 * Offers user to set center of the map to GIS element being located.
	 */
	private boolean centerMapOnElement(FigureCanvasViewer viewer,
		boolean setSelected, AbstractGraphicalElement element, GISMap map)
	{
		boolean change = false;
		MessageDialog dialog = new MessageDialog(null, "MireMex", null, GraphicalEditorMessages.centerMapQuestion,
			MessageDialog.QUESTION, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
		dialog.open();
		// Return code 0 is the first button, Yes; No or closing the dialog leaves the map as it is
		// and returns false.
		switch(dialog.getReturnCode())
		{
			case 0:
				// Both coordinate changes go into one compound command, so a single undo reverts
				// the move; x of the computed point becomes Latitude and y becomes Longitude.
				CompoundCommand command = new CompoundCommand("");
				PrecisionPoint pp = new PrecisionPoint();
				Utilities.getCenterLatLon(element, pp);
				StructuredSelection selection = new StructuredSelection(map);
				command.addCommand(new PropertyChangeCommand(selection, "Latitude", pp.preciseX()));
				command.addCommand(new PropertyChangeCommand(selection, "Longitude", pp.preciseY()));
				MiremexWorkspace.getCommandStack().execute(command);
				// After the map moves, the element's figure is centred using its bounds at that
				// point.
				viewer.ensureCentred(this.viewer.getFigureManager().getFigureByModelElement(
					element).getBounds(), setSelected);
				change = true;
			break;
		}
		return change;
	}

	public AbstractContainerElement getContainerElement() {
		return containerElement;
	}

	public void setFocus() {
	}

	public void setSelectionToElement(AbstractGraphicalElement element, boolean showElement)
	{
		getViewer().setSelectionToElement(element, showElement);
	}

	public void setSelectionToElements(Collection<? extends AbstractModelElement> elements, boolean showElement)
	{
		getViewer().setSelectionToElements(elements, showElement);
	}

	public void addSelectionChangedListener(ISelectionChangedListener changedListener)
	{
		getViewer().addSelectionChangedListener(changedListener);
	}

	public ISelection getSelection()
	{
		// With no viewer selection, the container itself is reported as selected.
		return getViewer().getSelection() == null ? 
			new StructuredSelection(getContainerElement()) : getViewer().getSelection();
	}

	public void removeSelectionChangedListener(ISelectionChangedListener changedListener)
	{
		getViewer().removeSelectionChangedListener(changedListener);
	}

	public void setSelection(ISelection selection)
	{
		getViewer().setSelection(selection);
	}
	
	/**
	 * Batches coordinate updates: it waits for a wake, sleeps 40 ms, then posts whatever
	 * coordinatesText holds at that moment. Wakes that come while it sleeps or updates are not
	 * queued, so a burst of pointer moves ends up as one update.
	 */
	private class StatusUpdateThread extends Thread
	{
		private static final int DELAY_MS = 40;
		private boolean stopped = false;
		@Override
		public void run()
		{
			while(!stopped)
			{
				try
				{
					synchronized(this)
					{
						// wait needs this object's monitor, the same one wake and shutdown take.
						wait();
					}
					Thread.sleep(DELAY_MS);
					updateStatusItem("com.miremex.actions.status.coordinates");
				}
				catch(Exception e)
				{
					
				}
			}
		}

		public synchronized void wake()
		{
			// Notifying is skipped if the thread has already ended.
			if(isAlive())
			{
				notify();
			}
		}

		public synchronized void shutdown()
		{
			stopped = true;
			interrupt();
		}
		
		public boolean isStopped()
		{
			return stopped;
		}
	}
}
