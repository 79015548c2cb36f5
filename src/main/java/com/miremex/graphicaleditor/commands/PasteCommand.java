/*
 * Pastes model elements or a bitmap image from a clipboard into a container at a given point. The
 * constructor reads the clipboard. Object contents become the element list; otherwise, bitmap data
 * is saved at once as a PNG in the model folder, and a new Image element stands for it. execute
 * links those images to resources, picks the target container, and clones the elements shifted so
 * that their top-left corner lands on the location. It then runs the extra commands. redo puts the
 * clones into the target container. undo takes them out and reverts the extra and resource
 * commands.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.ElementCreator;
import com.miremex.util.CloneSupport;
import com.miremex.util.FileUtils;
import com.miremex.views.modeltree.commands.CloneCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class PasteCommand extends AbstractCommand implements IHasExtraCommand {

  /**
   * Commands run at the end of execute and undone in reverse order. They hold the resource
   * creation commands from the clone step plus any added through addExtraCommand.
   */
  private List<ICommand> extraCommands = new ArrayList<>();
  private Point location;
  private ArrayList<AbstractModelElement> clipboardElements = new ArrayList<>();
  /**
   * Maps each Image built from clipboard bitmap data to the file name it was saved under; execute
   * turns these into resource references.
   */
  private Map<Image, String> imageFileNames = new HashMap<>();
  /**
   * NewResourceCommand instances created in execute for image files that had no resource yet; they
   * are redone and undone along with the paste.
   */
  private List<ICommand> resourceCommands = new ArrayList<>();
  /**
   * Starts as the command's container and may be replaced in execute by the parent of the copied
   * elements.
   */
  private IContainer targetContainer;
  private CloneCreator cloneCreator;

  public PasteCommand(AbstractContainerElement container, Point location) {
    super(container);
    this.location = location;
    extractElementsFromClipboard();
    targetContainer = getContainer();
  }

  public PasteCommand(AbstractContainerElement container, Point location, Clipboard clipboard) {
    super(container);
    this.location = location;
    readClipboard(clipboard);
    targetContainer = getContainer();
  }

  protected final void extractElementsFromClipboard() {
    Clipboard clipboard = MiremexWorkspace.getClipboard();
    readClipboard(clipboard);
  }

  private void readClipboard(Clipboard clipboard) {
    // Object contents are checked first; image data is read only when no object array is present.
    Object o = clipboard.getContents(ObjectTransfer.getInstance());
    if (o instanceof Object[]) {
      for (Object el : (Object[]) o) {
        if (el instanceof AbstractModelElement) {
          AbstractModelElement element = (AbstractModelElement) el;
          // An element is kept only if the container accepts it as a child, except for Shadow,
          // which is always kept.
          if (getContainer().acceptAsChild(element) || el instanceof Shadow) {
            clipboardElements.add(element);
          }
        }
      }

    } else {
      o = (clipboard.getContents(ImageTransfer.getInstance()));
      // With neither kind of content, nothing is collected, and isEmpty returns true.
      if (!(o instanceof ImageData)) {
        return;
      }

      Image image = (Image) ElementCreator.createElement(Image.class, getContainer());
      if (getContainer().acceptAsChild(image)) {
        String modelPath = getContainer().getModel().getModelFolder();
        // The PNG file is written here, while the command is being built, not in execute.
        String path = FileUtils.getFileName(modelPath, image.getName());
        imageFileNames.put(image, path);
        File file = new File(modelPath, path);
        ImageLoader imageLoader = new ImageLoader();

        imageLoader.data = new ImageData[] { (ImageData) o };
        imageLoader.save(file.getAbsolutePath(), SWT.IMAGE_PNG);
        clipboardElements.add(image);
      }
    }
  }

  @Override
  public boolean isEmpty() {
    return clipboardElements.isEmpty();
  }

  /**
   * Lowers minCorner to the smallest x and y among the graphical elements. It descends into nested
   * containers but not into groups, which count by their own position. It returns true if any
   * graphical element was seen. Example: elements at (30,50) and (10,80) give (10,50).
   */
  private boolean updateMinCorner(Collection<? extends AbstractModelElement> list, PrecisionPoint minCorner) {
    boolean updated = false;
    for (AbstractModelElement el : list) {
      // recurse into nested containers, but not into groups
      if (ModelUtilities.isNestedContainer(el) && !(el instanceof Group)) {
        updated = updateMinCorner(((IOrderableContainer) el).getGraphicalChildren(), minCorner) || updated;
      } else {
        if (el instanceof AbstractGraphicalElement) {
          AbstractGraphicalElement gel = (AbstractGraphicalElement) el;
          minCorner.setPreciseX(Math.min(gel.getX(), minCorner.preciseX()));
          minCorner.setPreciseY(Math.min(gel.getY(), minCorner.preciseY()));
          updated = true;
        }
      }
    }
    return updated;
  }

  @Override
  public void execute() {
    Model model = getContainer().getModel();
    for (Map.Entry<Image, String> imageFileNameEntry : imageFileNames.entrySet()) {
      Resource pastingResource = model.getResourceManager().find(imageFileNameEntry.getValue());
      if (pastingResource == null) {
        NewResourceCommand cmd = new NewResourceCommand(model, imageFileNameEntry.getValue());
        cmd.execute();
        resourceCommands.add(cmd);
        pastingResource = cmd.getResult();
      }

      imageFileNameEntry.getKey().addImageResourceRef(new ResourceReference(pastingResource));
    }
    AbstractModelElement parent = null;
    // The parent of the last element is used only if every element copies to its parent container.
    // A single false, or an empty list, leaves parent null and keeps the default target.
    for (AbstractModelElement el : clipboardElements)
      if (CloneHelper.copyToParentContainer(el)) {
        parent = el.getParent();
      }
      else {
        parent = null;
        break;
      }

    if (parent instanceof IContainer) {
      this.targetContainer = (IContainer) parent;
    }

    double minX = 0, minY = 0;
    // Starts at Integer.MAX_VALUE so that the first element sets it; if no graphical element is
    // found, the minimum stays (0,0) and the offset equals the location.
    PrecisionPoint lmin = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
    if (updateMinCorner(clipboardElements, lmin)) {
      minX = lmin.preciseX();
      minY = lmin.preciseY();
    }
    // Example: location (100,40) and minimum (10,50) give an offset of (90,-10).
    double offX = location.preciseX() - minX;
    double offY = location.preciseY() - minY;
    cloneCreator = new CloneCreator();

    // first clone all elements
    for (AbstractModelElement el : clipboardElements) {
      // The container for each clone is resolved per element from the chosen target.
      IContainer sourceContainer = ObjModelUtils.getTargetContainer(targetContainer, el);
      try {
        cloneCreator.addFixedClone(el, sourceContainer, new PrecisionPoint(offX, offY));
      }
      catch (CloneNotSupportedException e) {
        // An element that cannot be cloned is reported and skipped; the rest are still pasted.
        e.printStackTrace();
      }
    }
    extraCommands.addAll(cloneCreator.getNewResourceCreationCommands());

    // restore links between clones
    CloneSupport.restoreClonesRelations(cloneCreator.getOrigToCloneMap());

    // fix clones in terms of original elements that has clones (to reference corresponding cloned elements)
    CloneSupport.fixElementsToPaste(cloneCreator.getElementsClonesToPaste());

    // fix graphical coordinates relative to origins
    CloneSupport.fixCloneCoordinates(cloneCreator.getOrigToCloneMap());

    // The source list is emptied once the clones exist, so isEmpty reports true from here on.
    clipboardElements.clear();
    for (ICommand extraCommand : extraCommands) {
      extraCommand.execute();
    }
  }

  @Override
  public void redo() {
    boolean is_acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
    try {
      // Resources are redone before the clones are re-added, and the extra commands run last.
      resourceCommands.forEach(c -> c.redo());
      // put the clones back into the target container
      for (AbstractModelElement el : cloneCreator.getElementsClonesToPaste()) {
        ObjModelUtils.addToContainer(targetContainer, el);
      }

      for (ICommand extraCommand : extraCommands) {
        extraCommand.redo();
      }
    }
    finally {
      if (is_acquired) {
        MiremexWorkspace.getWorkspace().endTransaction();
      }
    }

    super.redo();
  }

  @Override
  public void undo() {
    boolean is_acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
    try {
      // Extra commands are undone in reverse order of registration.
      for (int i = extraCommands.size() - 1; i > -1; i--) {
        extraCommands.get(i).undo();
      }

      for (AbstractModelElement el : cloneCreator.getElementsClonesToPaste()) {
        AbstractModelElement parent = el.getParent();
        if (parent instanceof IContainer) {
          ((IContainer) parent).removeModelElement(el);
        }
      }

      // Resources are undone last, after the clones that reference them are removed.
      resourceCommands.forEach(c -> c.undo());
    }
    finally {
      if (is_acquired) {
        MiremexWorkspace.getWorkspace().endTransaction();
      }
    }

    super.undo();
  }

  @Override
  protected void redoEpilogue() {
    getOpenedEditor().getViewer().setSelectionToElements(cloneCreator.getElementsClonesToPaste(), true);
  }

  public Collection<AbstractModelElement> getPastedElements() {
    // Read-only view; valid only after execute, which creates cloneCreator.
    return Collections.unmodifiableCollection(cloneCreator.getElementsClonesToPaste());
  }

  @Override
  public void addExtraCommand(ICommand command) {
    // Commands added here run at the end of execute and take part in redo and undo.
    extraCommands.add(command);
  }
}
