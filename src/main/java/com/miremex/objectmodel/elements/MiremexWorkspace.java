/*
 * Keeps one workspace, made on first use, that owns the command stack, a context, the display
 * clipboard and the transaction flag. The static accessors reach these through getWorkspace, which
 * is synchronized so that concurrent first calls make only one instance. acquireTransaction and
 * endTransaction switch a single flag and notify listeners, so transactions do not nest: an
 * acquire during an active transaction returns false and changes nothing. Only models and
 * libraries are accepted as children.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.elements.library.Library;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

/**
 * The root of the object model: holds the open models and libraries, the command stack through
 * which every change is made, and the model change transaction.
 * <p>
 * A transaction groups changes: {@link #acquireTransaction()} starts one unless one is active and
 * says whether it did; only the caller that started it ends it. Transaction listeners hear begin
 * and end.
 */
public class MiremexWorkspace extends AbstractContainerElement {
	/**
	 * Created by the first getWorkspace call and then kept.
	 */
	private static MiremexWorkspace workspace;

	private final CommandStack commandStack = new CommandStack();
	private final WorkspaceContext context = new WorkspaceContext(this);
	private final List<IModelChangeTransactionListener> transactionListeners = new ArrayList<>();
	private boolean transactionActive;
	private Clipboard clipboard;

	protected MiremexWorkspace() {
		super("Workspace");
	}

	/** The one workspace. */
	public static synchronized MiremexWorkspace getWorkspace() {
		if (workspace == null) {
			workspace = new MiremexWorkspace();
		}
		return workspace;
	}

	public static CommandStack getCommandStack() {
		return getWorkspace().commandStack;
	}

	/** The workspace's context: its models, libraries and model runs. */
	public static WorkspaceContext getGlobalContext() {
		return getWorkspace().context;
	}

	public WorkspaceContext getContext() {
		return context;
	}

	/** The clipboard of the display, made on first use. */
	public static Clipboard getClipboard() {
		MiremexWorkspace w = getWorkspace();
		// A disposed clipboard is replaced, so callers never get back a disposed one.
		if (w.clipboard == null || w.clipboard.isDisposed()) {
			w.clipboard = new Clipboard(Display.getDefault());
		}
		return w.clipboard;
	}

	/** The open models. */
	public List<Model> getModels() {
		return getChildren(Model.class);
	}

	/** The loaded libraries. */
	public List<Library> getLibraries() {
		return getChildren(Library.class);
	}

	// ------------------------------------------------------------------ transactions

	/**
	 * Starts a transaction unless one is active. Returns true if this call started it: then the
	 * caller must end it with {@link #endTransaction()}.
	 */
	public boolean acquireTransaction() {
		// When a transaction is already running, this returns false without calling listeners;
		// that caller must then not call endTransaction, which would end the outer transaction.
		if (transactionActive) {
			return false;
		}
		transactionActive = true;
		// Listeners are called on a copy of the list, so a listener can add or remove listeners
		// during the call without a ConcurrentModificationException.
		new ArrayList<>(transactionListeners).forEach(IModelChangeTransactionListener::begin);
		return true;
	}

	/** Ends the active transaction. */
	public void endTransaction() {
		// With no active transaction this does nothing and notifies no one.
		if (!transactionActive) {
			return;
		}
		transactionActive = false;
		new ArrayList<>(transactionListeners).forEach(IModelChangeTransactionListener::end);
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}

	public void addTransactionListener(IModelChangeTransactionListener listener) {
		transactionListeners.add(listener);
	}

	public void removeTransactionListener(IModelChangeTransactionListener listener) {
		transactionListeners.remove(listener);
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		return element instanceof Model || element instanceof Library;
	}
}
