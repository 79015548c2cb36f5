/*
 * Inserts a list of dropped model elements into the command's container, either as new elements or
 * as elements moved out of their common parent, and makes that insertion undoable. The constructor
 * records the common parent and prepares each element. execute then detaches moved elements,
 * copies or recreates the resources they depend on, seeds charts with a first data series, gives
 * each element a free name and adds it to the drop container, and only then runs the main command
 * and an optional space-type change. Undo reverses these steps, restoring original names and
 * parents, and redo repeats them using the names and resource commands recorded by execute.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.ImageFileChooser;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractTimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.Messages;
import com.miremex.util.ColorTools;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;

public class DropCommand extends AbstractCommand implements IHasExtraCommand {
    /**
     * Names before and after the move, each stored at the same index as its element in
     * droppedElements; both lists exist only when moveElements is true.
     */
    private List<String> originalNames;
    private List<String> newNames;
    private List<AbstractModelElement> droppedElements;
    /**
     * True when elements are moved out of targetContainer rather than inserted as new ones; it
     * decides whether names are recorded and whether undo returns the elements to their old
     * parent.
     */
    private boolean moveElements;
    private IContainer targetContainer; // common parent of the dropped elements
    private Model targetModel; // model from which the drop was performed (needed for copying resource files)
    /**
     * Runs after the elements are in place and is undone before they are removed; may be null.
     */
    private ICommand mainCommand;
    /**
     * Set only when a GISMap is dropped; it changes the Space Type of initialize to GIS.
     */
    private ICommand spaceTypeCommand;
    /**
     * Resource creations made during execute. They are kept so that redo can recreate the
     * resources before the elements are re-added, and undo can remove them last.
     */
    private List<ICommand> resourceCommands = new ArrayList<ICommand>();

    public DropCommand(AbstractContainerElement initialize, List<AbstractModelElement> droppedElements, ICommand mainCommand, boolean moveElements) {
        super(initialize);
        this.mainCommand = mainCommand;
        this.droppedElements = droppedElements;
        this.moveElements = moveElements;
        if (moveElements) {
            originalNames = new ArrayList<String>(droppedElements.size());
            newNames = new ArrayList<String>(droppedElements.size());
        }
        int i = 0;
        // Walks the elements until one has no parent, or has a parent different from the first
        // element's. The first parent becomes targetContainer, and elements after a mismatch are
        // left unprepared.
        for (AbstractModelElement element : droppedElements) {
            if (i == 0 && element instanceof GISMap) {
                spaceTypeCommand = PropertyChangeCommandFactory.createCommand(
                        new StructuredSelection(initialize), "Space Type", SpaceTypeEnum.GIS);
            }
            IContainer container = (IContainer) element.getParent();
            if (container == null || (targetContainer != null && container != targetContainer)) {
                break;
            }
            if (targetContainer == null) {
                targetContainer = container;
            }
            ElementCreator.prepareElement(element, targetContainer);
        }
    }
    
    public DropCommand(AbstractContainerElement initialize, List<AbstractModelElement> droppedElements, ICommand mainCommand, boolean moveElements, Map<AbstractModelElement, AbstractModelElement> referencesToUpdate) {
        this(initialize, droppedElements, mainCommand, moveElements);
        
        // A null map leaves targetModel null, and execute then falls back to targetContainer's
        // model.
        if (referencesToUpdate == null)
            return;
        
        // The first key with a non-null model decides targetModel; keys are visited in the map's
        // own iteration order.
        for (AbstractModelElement referencedElement : referencesToUpdate.keySet()) {
            Model model = referencedElement.getModel();
            if (model != null) {
                targetModel = model;
                break;
            }
        }
    }

    /**
     * The elements stay in their common parent when it lies in this command's container; elements
     * moved in from another container go to this one.
     */
    private IContainer getDropContainer() {
        return ModelUtilities.getContainer((AbstractModelElement) targetContainer) == getContainer() ? targetContainer : getContainer();
    }

    @Override
    public boolean isEmpty() {
        return droppedElements == null || droppedElements.isEmpty();
    }

    @Override
    public void execute() {
        // Moved elements leave their common parent before they are renamed and re-added below.
        if (moveElements) {
            Iterator<AbstractModelElement> it = droppedElements.iterator();
            while (it.hasNext()) {
                AbstractModelElement element = it.next();
                targetContainer.removeModelElement(element);
            }
        }
        
        // Resource files come from the model found in the reference map, or else from the model of
        // the elements' old parent. The destination is the model of this command's container.
        final Model sourceModel = (targetModel != null ? targetModel : ((AbstractModelElement) targetContainer).getModel());
        final Model destModel = ((AbstractModelElement) getContainer()).getModel();
        
        for (AbstractModelElement abstractModelElement : droppedElements) {
            if (ResourceManager.hasResources(abstractModelElement)) {
                copyResourceFiles(sourceModel, destModel, abstractModelElement);
            }
            for (Object3D object3D : collectObject3Ds(abstractModelElement)) {
                final ResourceReference resourceReference = object3D.getResourceReference();
                // Only references that have a file name but no resolved resource element are
                // rebuilt. The file is looked up in the destination model; if it is absent, a
                // resource is created there and its command is kept for undo and redo. The
                // Object3D then points at the destination resource.
                if (resourceReference != null && resourceReference.getElement() == null) {
                    final String fileName = resourceReference.getFileName();
                    if (fileName != null && !fileName.isEmpty()) {
                        Resource resource = destModel.getResourceManager().find(fileName);
                        if (resource == null) {
                            final NewResourceCommand newResourceCommand = new NewResourceCommand(destModel, fileName);
                            newResourceCommand.execute();
                            resourceCommands.add(newResourceCommand);
                            resource = newResourceCommand.getResult();
                        }
                        object3D.setResourceReference(new ResourceReference(resource));
                    }
                }
            }

            // default measured variable color
            if (abstractModelElement instanceof AbstractOrdinaryChart) {
                AbstractOrdinaryChart ordinaryChart = (AbstractOrdinaryChart) abstractModelElement;
                // Each chart type gets one starting series, whose color ColorTools picks from the
                // series already present.
                ordinaryChart.addDataItem(ElementCreator.createDataItem(
                        ordinaryChart.getDataItems(), ColorTools.getColor(ordinaryChart.getDataItems())));
                // A pie chart gets a second data item and a fixed layout: a 140 by 140 chart area,
                // Y offset 10, X offset moved 10 past its current value (for example 5 becomes 15)
                // and legend size 40.
                if (ordinaryChart instanceof PieChart) {
                    ordinaryChart.addDataItem(ElementCreator.createDataItem(
                            ordinaryChart.getDataItems(), ColorTools.getColor(ordinaryChart.getDataItems())));

                    ((PieChart) ordinaryChart).getChartArea().setHeight
                            (140);
                    ((PieChart) ordinaryChart).getChartArea().setWidth
                            (140);
                    ((PieChart) ordinaryChart).getChartArea().setYOffset(10);
                    ((PieChart) ordinaryChart).getChartArea().setXOffset(
                            ((PieChart) ordinaryChart).getChartArea().getXOffset() + 10);
                    ((PieChart) ordinaryChart).getLegend().setSize(40);
                }
            } else if (abstractModelElement instanceof AbstractPlot) {
                AbstractPlot plot = (AbstractPlot) abstractModelElement;
                plot.addDatasetExpression(ElementCreator.createDatasetExpression(
                        plot.getDatasetExpressions(),
                        ColorTools.getColor(plot.getDatasetExpressions()), (AbstractPlot) abstractModelElement));
            } else if (abstractModelElement instanceof AbstractTimeChart) {
                AbstractTimeChart timeChart = (AbstractTimeChart) abstractModelElement;
                // Time charts and 2D histograms get a colored dataset built from the fixed values
                // my_dataset, 0 and Dataset Title; a plain histogram's first data expression gets
                // no color argument.
                timeChart.addDatasetExpression(ElementCreator.createDatasetExpression(
                        timeChart.getDatasetExpressions(),
                        ColorTools.getColor(timeChart.getDatasetExpressions()), "my_dataset", "0",
                        "Dataset Title", false));
            } else if (abstractModelElement instanceof Histogram) {
                Histogram histogram = (Histogram) abstractModelElement;
                histogram.addHistogramDataExpression(ElementCreator.
                        createHistogramDataExpression(histogram.getHistogramDataExpressions()));
            } else if (abstractModelElement instanceof Histogram2D) {
                Histogram2D histogram2D = (Histogram2D) abstractModelElement;
                histogram2D.addHistogramDataExpression(ElementCreator.createHistogramDataExpression(
                        histogram2D.getHistogramDataExpressions(), 
                        ColorTools.getColor(histogram2D.getHistogramDataExpressions()),
                        "my_dataset", "0","Dataset Title", false));
            }

            // For moves, the original name is saved and the parent is switched to the drop
            // container before getFreeName runs. The same index in originalNames and newNames then
            // belongs to this element.
            IContainer container = getDropContainer();
            AbstractModelElement abstractElement = (AbstractModelElement) container;
            if (moveElements) {
                originalNames.add(abstractModelElement.getName());
                abstractModelElement.setParent(abstractElement);
            }
            String newName = ElementCreator.getFreeName(abstractModelElement);
            abstractModelElement.setFireEnabled(false);
            abstractModelElement.setName(newName);
            abstractModelElement.setFireEnabled(true);
            ObjModelUtils.addToContainer(container, abstractModelElement);

            // An Image dropped without image resources opens a file chooser so the user can pick
            // its files. This needs the container's model, so it is skipped when there is none.
            if (abstractModelElement instanceof Image) {
                if (getContainer().getModel() != null
                        && ((Image) abstractModelElement).getImageResourceRefs().isEmpty()) {
                    loadImageResources(abstractModelElement);
                }
            }
            if (moveElements) {
                newNames.add(newName);
            }
        }

        // The main command and then the space-type change run only after every element is in its
        // container.
        if (mainCommand != null) {
            mainCommand.execute();
        }
        if (spaceTypeCommand != null) {
            spaceTypeCommand.execute();
        }
    }

    /**
     * Returns the Object3Ds inside a container element at any depth, or the element itself when it
     * is an Object3D; any other element gives an empty list.
     */
    private List<Object3D> collectObject3Ds(AbstractModelElement element) {
        final List<Object3D> list = new ArrayList<Object3D>();
        if (element instanceof IContainer) {
            list.addAll(collectContainerObject3Ds((IContainer) element));
        } else if (element instanceof Object3D) {
            list.add((Object3D) element);
        }
        return list;
    }

    private List<Object3D> collectContainerObject3Ds(IContainer element) {
        // Object3Ds found in nested containers come first, followed by the container's direct
        // Object3D children; each nested container is searched recursively in the same way.
        return Stream.concat(element.getChildren().stream()
                        .filter(e -> e instanceof IContainer)
                        .flatMap(e -> collectContainerObject3Ds((IContainer) e).stream()),
                element.getChildren().stream()
                        .filter(e -> e instanceof Object3D)
                        .map(e -> (Object3D) e))
                .collect(Collectors.toList());
    }

    private void loadImageResources(AbstractModelElement abstractModelElement) {
        Model model = ((AbstractModelElement) getContainer()).getModel();
        Image image = (Image) abstractModelElement;
        List<String> absoluteImageFiles = ImageFileChooser.chooseImageFiles(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                getContainer().getModel().getModelFolder());
        // Each chosen path is matched to an existing resource of the model or gets a new one,
        // recorded for undo and redo. The image receives references in the order the files were
        // chosen.
        for (String path : absoluteImageFiles) {
            Resource imageResource = model.getResourceManager().find(path);
            if (imageResource == null) {
                final NewResourceCommand newResourceCommand = new NewResourceCommand(model, path);
                newResourceCommand.execute();
                resourceCommands.add(newResourceCommand);
                imageResource = newResourceCommand.getResult();
            }
            ResourceReference ref = new ResourceReference(imageResource);
            image.addImageResourceRef(ref);
        }
        // If at least one file was chosen, the image is sized to the original bounds of its first
        // image file. If those bounds can't be read, or nothing was chosen, the size stays as it
        // was.
        if (absoluteImageFiles.size() > 0) {
            Point p = FileUtils.getOriginalImageBounds(image.getAbsoluteImageFiles().get(0));
            if (p != null) {
                image.setWidth(p.x);
                image.setHeight(p.y);
            }
        }
    }

    /**
     * A failed copy is logged and reported in an error dialog, and the drop continues without the
     * files.
     */
    private static void copyResourceFiles(Model sourceModel, Model destModel, AbstractModelElement abstractModelElement) {
        try {
            destModel.getResourceManager().copyFilesFromAME(sourceModel.getModelFolder(), abstractModelElement);
        } catch (IOException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.ERROR_TITLE, Messages.COPY_RESOURCES_ERROR + e.getMessage());
        }
    }

    @Override
    public void redo() {
        // acquireTransaction's result says whether this call opened the transaction. Only then
        // does this call end it, so a redo nested in another transaction leaves that transaction
        // open.
        boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            // Resources are recreated first so that the re-added elements refer to existing
            // resources.
            resourceCommands.forEach(c -> c.redo());
            if (moveElements) {
                Iterator<AbstractModelElement> it = droppedElements.iterator();
                while (it.hasNext()) {
                    AbstractModelElement element = it.next();
                    targetContainer.removeModelElement(element);
                }
            }
            Iterator<AbstractModelElement> it = droppedElements.iterator();
            while (it.hasNext()) {
                AbstractModelElement element = it.next();
                String newName;
                // Moved elements get back the exact names chosen by execute, while new elements
                // get a fresh free name each time. indexOf finds an element's first position,
                // which matches the recorded index as long as no element appears twice.
                if (moveElements) {
                    int i = droppedElements.indexOf(element);
                    newName = newNames.get(i);
                } else {
                    newName = ElementCreator.getFreeName(element);
                }
                element.setFireEnabled(false);
                element.setName(newName);
                element.setFireEnabled(true);
                ObjModelUtils.addToContainer(getDropContainer(), element);
            }
            if (mainCommand != null) mainCommand.redo();
            if (spaceTypeCommand != null) spaceTypeCommand.redo();
        } finally {
            if (acquiredTransaction) MiremexWorkspace.getWorkspace().endTransaction();
        }
        super.redo();
    }

    @Override
    public void undo() {
        boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            // Steps run in the reverse of execute: the space-type change and main command are
            // undone before the elements leave their container, and resource creations are undone
            // last.
            activateEditor();
            if (spaceTypeCommand != null) spaceTypeCommand.undo();
            if (mainCommand != null) mainCommand.undo();
            Iterator<AbstractModelElement> it = droppedElements.iterator();
            while (it.hasNext()) {
                AbstractModelElement element = it.next();
                ObjModelUtils.removeFromParent(element);
            }
            // Moved elements get their original names back and return to their old common parent.
            if (moveElements) {
                it = droppedElements.iterator();
                while (it.hasNext()) {
                    AbstractModelElement element = it.next();
                    int i = droppedElements.indexOf(element);
                    String originalName = originalNames.get(i);
                    element.setName(originalName);
                    targetContainer.addModelElement(element);
                }
            }
            resourceCommands.forEach(c -> c.undo());
        } finally {
            if (acquiredTransaction) MiremexWorkspace.getWorkspace().endTransaction();
        }
        super.undo();
    }

    @Override
    protected void redoEpilogue() {
        getOpenedEditor().getViewer().setSelectionToElements(droppedElements, true);
    }

    public Collection<AbstractModelElement> getDroppedElements() {
        // Read-only view over the live list; callers can't change which elements the drop covers.
        return Collections.unmodifiableCollection(droppedElements);
    }

    @Override
    public void addExtraCommand(ICommand command) {
        // Extra commands are forwarded to the main command when it accepts them; otherwise,
        // including when there is no main command, they are ignored.
        if (mainCommand instanceof IHasExtraCommand) {
            ((IHasExtraCommand) mainCommand).addExtraCommand(command);
        }
    }
}
