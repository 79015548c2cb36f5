package com.miremex.actions.refactor;

import com.miremex.ImageManager;
import com.miremex.actions.grouping.AbstractGroupAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.CloneCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.DelimeterType;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.NameReplacer;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ErrorDialogs;
import com.miremex.ui.CopyAsImageLabels;
import com.miremex.ui.DialogTexts;
import com.miremex.ui.ElementNames;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;
import com.miremex.util.Pair;
import com.miremex.util.Triple;
import com.miremex.util.generic.GenericParamUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Creates a new flowchart block from the elements selected on a flowchart.
 * 
 * The selected embedded objects are moved into a new active object class,
 * ports are created for the connectors crossing the selection boundary,
 * and the selection is replaced by an embedded object of the new class.
 */
public class CreateFlowchartBlockAction extends AbstractGroupAction implements ISelectionChangedListener 
{
    private static final ImageManager imageManager2;
    
    private static final int defaultMargin = 20;

    private Map<Side, Integer> portCounts;
    private Map<Side, Integer> sideCounts;
    private Map<Connector, Point> connectorPoints;
    private Map<IConnectable, Port> connectablePorts;
    private Rectangle bounds;

    private ElementsStore tripleStore;

    /**
     * Constructs new action.
     * @param viewer {@link FigureCanvasViewer} instance
     */
    public CreateFlowchartBlockAction (FigureCanvasViewer viewer) {
        super(viewer);
        
        setText(CopyAsImageLabels.CREATE_FLOWCHART_BLOCK);
        setImageDescriptor(imageManager2.findImage("icons/etool16/ActiveObject_edit.gif"));
        
        setId("com.miremex.actions.edit.createflowchartblock");
        setEnabled(true);
    }

    @Override
    public void setViewer(FigureCanvasViewer viewer) {
       super.setViewer(viewer);
    }
    
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        super.selectionChanged(event);
    }
    
    @Override
    public void run() {
        // Only the call that actually acquired the workspace transaction ends it in the finally
        // block, so nested runs leave the outer transaction open.
        final boolean acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            // step 1: Figure out start block and new block
            portCounts = new HashMap<>();
            connectorPoints = new HashMap<>();
            connectablePorts = new HashMap<>();
            sideCounts = new HashMap<>();
            tripleStore = new ElementsStore();
            
            Collection<AbstractModelElement> selection = getViewer().getSelectedElements();
            if (selection.isEmpty()) {
                return;
            }

            Model model = selection.stream().findFirst().get().getModel();

            CompoundCommand cmd = new CompoundCommand(this.getId());
            
            // This must run before the embedded objects and inner connectors are read back from
            // the selection, because it changes the selection: it adds the connectors between
            // selected embedded objects and drops everything else.
            ActiveObjectClass sourceBlock = getSelectionContainer();
        
            // selected embedded objects
            Set<EmbeddedObject> embeddeds = getViewer().getSelectedElements().stream()
                    .filter(EmbeddedObject.class::isInstance) // only embedded objects
                    .map(EmbeddedObject.class::cast)
                    .collect(Collectors.toSet());

            if (embeddeds.isEmpty()) {
                return; // no embedded object selected, return
            }
        
            // check the selection
            if (!ErrorDialogs.check(
                    sourceBlock, ActiveObjectClass.class,
                    1)
                    ) {
                return;
            }
            
            // Figure out the name of the new block
            Optional<ActiveObjectClass> newBlockHolder = promptNewBlockClass(model); // query user for class name
            if (!newBlockHolder.isPresent()) {
                return;
            }
            ActiveObjectClass targetBlock = newBlockHolder.get();

            // 1A - clone the selected content into the new block
            EditCommand editCommmand = (EditCommand) getViewer().getCurrentEditor().createCommand();
            // The clone is executed directly rather than added to cmd, so the new class is filled
            // outside the command stack. Only its creation below goes through cmd.
            new CloneCommand(targetBlock, editCommmand.getBaseCommand()).execute();

            //connectors - only the one that were selected at the beginning, all the other are processed separately
            Set<Connector> innerConnectors = getViewer().getSelectedElements().stream()
                    .filter(Connector.class::isInstance) 
                    .map(Connector.class::cast)
                    .collect(Collectors.toSet());
            
            // Keeps connectors with exactly one end on a selected embedded object. The second
            // filter needs at least one end inside, and the third rules out both ends inside.
            Set<Connector> boundaryConnectors = sourceBlock.getConnectors().stream()
                    .filter((c) -> !innerConnectors.contains(c))
                    .filter(
                            c -> (embeddeds.contains(getEmbeddedObjectOf(c.getSource()))
                                            || embeddeds.contains(getEmbeddedObjectOf(c.getTarget())))
                            )
                    .filter((c) -> !embeddeds.contains(getEmbeddedObjectOf(c.getSource())) || !embeddeds.contains(getEmbeddedObjectOf(c.getTarget())))
                    .collect(Collectors.toSet());
            
            // Triples are recorded against the original connectors and then bound to the clones.
            // Matching is by name, so this relies on each clone keeping its original's name.
            wireConnectors(sourceBlock, targetBlock, embeddeds, innerConnectors);
            
            /**
             * Shift all the elements so that the top-left embedded object is at (400, 300)
             */
            normalizeCoordinates(targetBlock, 400, 300);

            // all triples were collected by this moment in triple store
            Set<Connector> uniqueBoundaryConnectors = uniqueConnectors(embeddeds, boundaryConnectors);

            /**
             * Inner connectors created for the boundary connections, mapped to their outside elements.
             * Their ports will be placed around the block later.
             */
            Map<Connector, AbstractModelElement> insideConnectors = new HashMap<>();
            for (Connector originalConnector : uniqueBoundaryConnectors) {
                // The endpoint passed in must be the inside end of the connector, and it must be a
                // port reference on a selected embedded object. createInnerConnector casts it
                // without checking.
                Connector c = createInnerConnector(targetBlock, 
                        pickEndpoint(embeddeds, originalConnector, Collection::contains));
                targetBlock.addModelElement(c);
                insideConnectors.put(c, getOwnerElement(
                        pickEndpoint(embeddeds, originalConnector, (e, a) -> !e.contains(a))
                        ));
                
                // activate all related triples
                for (TripleElement s : tripleStore.getElementInTriple(Connector.class, 
                        originalConnector.getName(), TripleElement.Position.IN, TripleElement.Position.NEW )) {
                    s.setConnector(c);
                    s.setConnectable(pickEndpoint(embeddeds, originalConnector, Collection::contains));
                }
            }
            
            /**
             * Place the ports around the new block
             */
            placePorts(targetBlock, insideConnectors);

            /**
             * Compute target block's bounds (to place the background rectangle later)
             */
            bounds = computePortBounds(targetBlock);

            /**
             * Background rectangle to catch the mouse clicks inside block's bounds
             */
            addBackgroundRectangle(targetBlock, bounds);
            
            // The class creation is queued before the new embedded object is created in the source
            // block, so the command stack creates the class first.
            cmd.addCommand(PropertyChangeCommandFactory.createCreateCommand(model, targetBlock));
            
            /**
             * Place the embedded instance of a new block in the place of all the others
             */
            Point newEoPosition = getConnectableBounds((Collection) embeddeds).getCenter();
            
            // Triples whose generic parameter substitutes are corrected later
            Set<Triple<TripleElement, TripleElement, TripleElement>> externalTriples = extractExternalTriples(targetBlock, embeddeds);
            
            /**
             * EO creation
             */
            EmbeddedObject newEo = addEmbeddedObject(targetBlock, newEoPosition);
            // This adds parameters to the new class. It must run before the name replacements are
            // built, so the new parameter names are among the names that get prefixed.
            copyParameters(targetBlock, newEo);
            
            /**
             * Prefix references to the new block's children with the name of the new eo
             */
            String replaceThisWithEoName = StringUtilities.toLowerCaseFirstLetter(targetBlock.getName());

            List<Pair<Pattern, String>> replacements 
                = buildNameReplacements(targetBlock.getChildren(), replaceThisWithEoName, Collections.emptySet(), Collections.emptySet());
            
            NameReplacer.CommandReplacement substitutePackageNamesOnSource = new NameReplacer.CommandReplacement(replacements);
            
            // References in the source block are rewritten through commands, so they can be undone
            // together with cmd.
            NameReplacer.apply(sourceBlock, substitutePackageNamesOnSource);
            cmd.addCommands(substitutePackageNamesOnSource.getCommands());
            
            // newEo is not in the model yet; its values are created later by a command. So its
            // values are rewritten in place rather than through commands.
            NameReplacer.apply(newEo, new NameReplacer.DirectReplacement(
                    replacements, null));
            
            // add the new EO 
            cmd.addCommand(PropertyChangeCommandFactory.createCreateCommand(sourceBlock, newEo));

            /**
             * Deletion of the old stuff
             */
            for (AbstractModelElement selectedElement : getViewer().getSelectedElements()) {
                cmd.addCommand(PropertyChangeCommandFactory.createDeleteCommand(selectedElement));
            }

            /**
             * Re-connection stuff 
             */
            cmd.addCommands(createReconnectCommands(sourceBlock, newEo, embeddeds, boundaryConnectors));
            
            /**
             * Correct the old target connectables by substituting the start block's generic parameters
             */
            cmd.addCommands(createSubstituteCommands(externalTriples));
            
            // Everything queued in cmd runs as one command on the stack, so one undo reverts the
            // whole refactoring.
            MiremexWorkspace.getCommandStack().execute(cmd);
        } finally {
            if (acquired) {
                MiremexWorkspace.getWorkspace().endTransaction();
            }
            // The maps are scratch state for a single run. They are cleared even on early return
            // or exception, so ports and connectors from one run never reach the next.
            portCounts.clear();
            connectorPoints.clear();
            connectablePorts.clear();
            sideCounts.clear();
            bounds = null;
            tripleStore = null;
            getViewer().setSelectionEmpty(false);
        } 
    }

    /**
     * Compute bounds of the ports
     * @param block
     * @return the bounds extended by margins on the sides without ports
     */
    private Rectangle computePortBounds(ActiveObjectClass block) {
        Rectangle boundRect = getConnectablesBounds(block.getPorts());
        // The zero rectangle is what getConnectablesBounds returns when there are no ports. It is
        // moved to (400, 100) and then widened by the margins below.
        if (boundRect.equals(new Rectangle())) {
            // no ports
            boundRect.setX(400); boundRect.setY(100);
        }

        // empty vertical lines for left and right
        if (boundRect.height() == 1 && sideCounts.getOrDefault(Side.TOP, 0) == 0 
                && sideCounts.getOrDefault(Side.BOTTOM, 0) == 0) {
            // compute small boundRect for this case
            boundRect.expand(0, 15);

        } else {

            // A flat row gets 30 above and below instead of 20, so the block does not look
            // squashed.
            int topbottom = boundRect.height() == 1 ? defaultMargin * 3 / 2 : defaultMargin;
            // extend top
            if (sideCounts.getOrDefault(Side.TOP, 0) == 0) {
                boundRect.setY(boundRect.y() - topbottom);
                boundRect.setHeight(boundRect.height() + topbottom);
            }
            // extend bottom
            if (sideCounts.getOrDefault(Side.BOTTOM, 0) == 0) {
                boundRect.setHeight(boundRect.height() + topbottom);
            }
        }

        // extend sides
        int side = boundRect.width() == 1 ? defaultMargin * 2 : defaultMargin;

        // left
        if (sideCounts.getOrDefault(Side.LEFT, 0) == 0) {
            boundRect.setX(boundRect.x() - side);
            boundRect.setWidth(boundRect.width() + side);
        }
        // right
        if (sideCounts.getOrDefault(Side.RIGHT, 0) == 0) {
            boundRect.setWidth(boundRect.width() + side);
        }
        return boundRect;
    }


    /**
     * Collects triples for the connectors that cross the selection boundary
     * and binds the embedded objects of the new block to them.
     * @param oldBlock
     * @param targetBlock
     * @param selectedEmbeddeds
     * @param innerConnectors
     */
    private void wireConnectors(
            ActiveObjectClass oldBlock, 
            ActiveObjectClass targetBlock,
            Set<EmbeddedObject> selectedEmbeddeds, // all embedded objects to the new AOC
            Set<Connector> innerConnectors
            ) {
        IConnectable source;
        IConnectable target;
        
        for (Connector connector : oldBlock.getConnectors()) {
            if (innerConnectors.contains(connector)) {
                continue;
            }
            // The two branches make source always the end on a selected embedded object and target
            // the outside end. A connector with both or neither end inside is skipped.
            if (selectedEmbeddeds.contains(getEmbeddedObjectOf(connector.getSource())) && !selectedEmbeddeds.contains(getEmbeddedObjectOf(connector.getTarget()))) {
                source = connector.getSource();
                target = connector.getTarget();
            } else if (selectedEmbeddeds.contains(getEmbeddedObjectOf(connector.getTarget())) && !selectedEmbeddeds.contains(getEmbeddedObjectOf(connector.getSource()))) {
                source = connector.getTarget();
                target = connector.getSource();
            } else {
                continue; // not a boundary connector
            }
            // skip creating ports for embedded objects that shouldn't be copied
            if (getEmbeddedObjectOf(source) != null && getEmbeddedObjectOf(source).isExcludeFromBuild() 
                    || getEmbeddedObjectOf(target) != null && getEmbeddedObjectOf(target).isExcludeFromBuild()) {
                continue;
            }
            TripleElement _in_ = new TripleElement(getOwnerElement(source));
            _in_.setElementPosition(TripleElement.Position.IN);
            _in_.setConnector(connector);
            
            _in_.setConnectable(source);
            
            TripleElement _out_ = new TripleElement(getOwnerElement(target));
            _out_.setElementPosition(TripleElement.Position.OUT);
            _out_.setConnector(connector);
            
            _out_.setConnectable(target);
                        
            TripleElement _new_ = new TripleElement(TripleElement.Position.NEW);
            
            // Triples are stored as (outside, inside, new). The new element is filled later when
            // the inner connector exists.
            Triple<TripleElement, TripleElement, TripleElement> t = 
                    new Triple<TripleElement, TripleElement, TripleElement>(_out_, _in_, _new_);
            
            tripleStore.addTriple(t);
        }
        
        // Triples recorded with the original embedded objects are handed the clone of the same
        // name.
        for (EmbeddedObject eo : targetBlock.getEmbeddedObjects()) {
            // skip embedded objects that are excluded from build
            if (eo.isExcludeFromBuild()) {
                continue;
            }
            String oldEoName = eo.getName();
            List<TripleElement> tripleElements = tripleStore
                    .getElementInTriple(EmbeddedObject.class, oldEoName, TripleElement.Position.IN, TripleElement.Position.NEW);
            
            for (TripleElement tElement : tripleElements) {
                tElement.setAME(eo);
            }
        }
    }

    private Optional<ActiveObjectClass> promptNewBlockClass(Model model) {
        ActiveObjectClass newBlock = (ActiveObjectClass) ElementCreator
                .create(ActiveObjectClass.class);
        newBlock.setName(model.getFreeElementName(ElementNames.BLOCK_NAME_PREFIX));
        newBlock.setParent(model);
        InputNameDialog inputNameDialog = openNameDialog(newBlock);
        if (inputNameDialog.getReturnCode() == Dialog.CANCEL) {
            return Optional.empty();
        }
        newBlock.setName(inputNameDialog.getNewName());
        return Optional.of(newBlock);
    }

    /**
     * Boundary connectors that end at the same port of the same embedded object collapse to one,
     * so they later share one port on the new block. The set is a HashSet, so which of them is
     * kept is not fixed.
     */
    private Set<Connector> uniqueConnectors(Set<EmbeddedObject> selectedEo, Set<Connector> boundaryConnectors) {
        Set<Connector> uniques = new HashSet<>();
        Set<Pair<EmbeddedObject, Object>> uniqueItems = new HashSet<>();
        
        for (Connector c : boundaryConnectors) {
            // keep only one connector per inner endpoint (embedded object and its item)
            EmbeddedConnectableReference srcInSet = 
                    (EmbeddedConnectableReference) pickEndpoint(selectedEo, c, Collection::contains);

            // The cast is valid because each boundary connector has exactly one end on a selected
            // embedded object, so pickEndpoint never returns null here.
            if (uniqueItems.add(new Pair<>(srcInSet.getEmbeddedObject(), srcInSet.getItem()))) {
                uniques.add(c);
            }
        }
        return uniques;
    }

    /**
     * Opens the name input dialog.
     * @param sourceBlock
     * @return the opened dialog
     */
    private InputNameDialog openNameDialog(ActiveObjectClass sourceBlock) {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        InputNameDialog newBlockDialog = new InputNameDialog(shell, sourceBlock);
        newBlockDialog.setTitle(DialogTexts.CREATE_FLOWCHART_BLOCK_TITLE);
        newBlockDialog.open();
        return newBlockDialog;
    }

    /**
     * Adds the connectors between the selected embedded objects to the selection
     * and removes the other elements from it
     * @return the container of the selection
     */
    private ActiveObjectClass getSelectionContainer() {
        ActiveObjectClass container = (ActiveObjectClass) getViewer().getContainerElement();
        // selected embedded objects
        Set<EmbeddedObject> _eos = new HashSet<>();
        // selected connectors
        Set<Connector> _connectors = new HashSet<>();
        // other selected elements
        Set<AbstractModelElement> _others = new HashSet<>();
        
        for (AbstractModelElement e : getViewer().getSelectedElements()) {
            if (e instanceof EmbeddedObject) {
                // Embedded objects whose class reference is not resolved are not counted as
                // selected objects when choosing connectors.
                if (((EmbeddedObject) e).getAocReference().isResolved()) {
                    // caution: only include embedded objects that refer to existing classes!!
                    _eos.add((EmbeddedObject)e);
                }
            } else if (e instanceof Connector) {
                _connectors.add((Connector)e);
            } else {
                _others.add(e);
            }
        }
        
        // Find connectors that need to be selected
        List<Connector> neededConnector = container.getConnectors().stream()
            .filter((c) -> _eos.contains(getEmbeddedObjectOf(c.getSource()))
                                  && _eos.contains(getEmbeddedObjectOf(c.getTarget()))
                                  && !_connectors.contains(c))
            .collect(Collectors.toList());
        // for external connectables, connectors are directly added to the _others set!!
        _others.addAll(
            getViewer().getSelectedElements().stream() 
            .filter(Connector.class::isInstance) 
            .map(Connector.class::cast)
            .filter(addBorderConnections -> _connectors.contains(addBorderConnections))
            .filter((c) -> !_eos.contains(getEmbeddedObjectOf(c.getSource())) || !_eos.contains(getEmbeddedObjectOf(c.getTarget())))
            .map(AbstractModelElement.class::cast)
            .collect(Collectors.toSet())
        );

        if (neededConnector.isEmpty() && _others.isEmpty()) {
            return container; // selection needs no changes
        }

        // add connectors to selection
        for (AbstractModelElement e : neededConnector) {
            getViewer().addElementToSelection(e, false);
        }

        // remove the other elements from the selection
        if (!_others.isEmpty()) {
            deselectAll(_others.iterator());
        }
        
        if (getViewer().isForcedSelectionNotification()) {
            getViewer().notifySelectionListeners();
        }
        // The container is read again after the selection has changed.
        return (ActiveObjectClass) getViewer().getContainerElement();
    }

    /**
     * Deselect iterated elements
     * @param e
     */
    private void deselectAll(Iterator<AbstractModelElement> e) {
        while (e.hasNext()) {
            getViewer().removeElementFromSelection(e.next(), false);
                if (getViewer().isForcedSelectionNotification()) {
                    getViewer().notifySelectionListeners();
                }
        }
    }

    
    /**
     * Creates a new embedded object of the given class
     * @param sourceBlock
     * @param basicPoint - starting point from which to put the new EO
     * @return the new embedded object
     */
    private EmbeddedObject addEmbeddedObject(
            ActiveObjectClass sourceBlock,
            Point basicPoint
            ) {
        EmbeddedObject eo = createEOFromAOC(sourceBlock);
        eo.setX(basicPoint.x());
        eo.setY(basicPoint.y());
        eo.setShowLabel(true);
        
        eo.setInEnvironment(true);
        
        return eo;
    }

    /**
     * Creates the background rectangle for the new active object
     * @param targetBlock
     * @param bounds
     */
    private void addBackgroundRectangle(ActiveObjectClass targetBlock, Rectangle bounds) {
        com.miremex.objectmodel .elements .graphical .shapes .Rectangle backgroundRectangle =
                createBackgroundShape(targetBlock, bounds);
        backgroundRectangle.setFillColor(ColorTools.getIntegerArgb(UtilitiesColor.DEEP_SKY_BLUE));
        backgroundRectangle.setLineColor(null);
        backgroundRectangle.setOnClickCode("return true;");
        targetBlock.addModelElement(backgroundRectangle);
    }
    

    /**
     * Creates ports and places them around the flowchart block, connects
     * the inner connectors to them and remembers the port of each
     * connectable in the connectablePorts map.
     * @param flowchartBlock
     * @param insideConnectors
     */
    private void placePorts(
            ActiveObjectClass flowchartBlock,
            Map<Connector, AbstractModelElement> insideConnectors
            ) {
        Map<IConnectable, List<Connector>> connectorsByGlobal =
                groupConnectorsByEndpoint(insideConnectors, flowchartBlock.getEmbeddedObjects());

        Rectangle portRect = computeSideBounds(flowchartBlock, connectorsByGlobal);

        // groupedConnectables is a <Side, List<Connectable>> map
        Map<Side, List<IConnectable>> groupedConnectables = assignSides(connectorsByGlobal.keySet(), portRect);

        // find out how many connectables are at each side
        groupedConnectables.keySet().stream()
            .forEach(s -> {
                int count = groupedConnectables.getOrDefault(s, Collections.emptyList()).size();
                sideCounts.put(s, count);
            });

        // define starting points for top, bottom, right and left ports
        Map<Side, Point> sidePoints = computeSidePoints(
                groupedConnectables,
                defaultMargin,
                computeBlockRectangle(groupedConnectables, defaultMargin, portRect.getCenter())
        );

        // start placing the ports
        for (Side side : groupedConnectables.keySet()) {
            // Each side gets ports stepped 20 apart, starting at its point from computeSidePoints.
            // That point object is moved in place as ports are added.
            List<IConnectable> connectables = groupedConnectables.get(side);
            // sort in a consequent order
            connectables.sort((o1, o2) -> {
                PrecisionPoint p1 = getConnectablePosition(o1);
                PrecisionPoint p2 = getConnectablePosition(o2);
                if (p1.equals(p2)) {
                    return 0;
                }
                return Point.min(p1, p2).equals(p1) ? -1 : 1;
            });

            // step between the ports at current side
            Point vectorOfIncrement;
            if (side.equals(Side.LEFT) || side.equals(Side.RIGHT)) {
                vectorOfIncrement = new Point().setY(defaultMargin);
            } else {
                vectorOfIncrement = new Point().setX(defaultMargin);
            }
            Point point = sidePoints.get(side);
            Point _point; // auto-computed point
            for (IConnectable ic : connectables) {
                Port port = createPort(flowchartBlock, point);
                
                List<Connector> cons = connectorsByGlobal.get(ic);
                for (Connector c : cons) {
                    // The inner connector keeps its source on the clone's port and now ends at the
                    // new block port.
                    c.setTarget(port);
                    _point = connectorPoints.get(c);
                    c.setPointList(routeConnector(side, portRect, portRect.getCenter(), _point,
                            new Point((int) port.getX(), (int) port.getY())));
                    // The connector's position is its start point. The route from routeConnector
                    // is relative to it.
                    c.setX(_point.x());
                    c.setY(_point.y());
                    // remember which port 
                    // is used to connect with the old connectable
                    connectablePorts.put(c.getSource(), port);
                }
                flowchartBlock.addModelElement(port);
                point.translate(vectorOfIncrement);
            }
        }
    }

    /**
     * Computes port rectangle for setting the sides
     * @param flowchartBlockClass
     * @param connectorsByGlobal
     * @return the rectangle around the embedded objects and connectables
     */
    private Rectangle computeSideBounds(ActiveObjectClass flowchartBlockClass, Map<IConnectable, List<Connector>> connectorsByGlobal) {
        // compute area based on embedded object coordinates
        Rectangle portRect = getEmbeddedBounds(flowchartBlockClass.getEmbeddedObjects());
        // area based on the connectables of the inner connectors
        Rectangle collectedOutsideCoords = getConnectablesBounds(connectorsByGlobal.keySet());
        // union changes collectedOutsideCoords in place. The expansion adds 10 on every side.
        collectedOutsideCoords.union(portRect);
        collectedOutsideCoords.expand(10, 10);

        collectedOutsideCoords.setHeight(collectedOutsideCoords.height() - 1);
        collectedOutsideCoords.setWidth(collectedOutsideCoords.width() - 1);

        return collectedOutsideCoords;
    }


    /**
     * Computes the bend points of an inner connector going from its start
     * point around the block to the port on the given side.
     * @param side
     * @param portRect
     * @param portCenter
     * @param dp
     * @param destPoint
     * @return the point list relative to the connector start
     */
    private PointList routeConnector(Side side, Rectangle portRect, Point portCenter, Point dp, Point destPoint) {

        PointList pl = new PointList();
        pl.addPoint(0, 0);

        int dist = 10;

        // Each call advances the counters in portCounts. Every later connector on the same side is
        // therefore routed 10 further out, so parallel routes do not overlap.
        switch (side) {
        case RIGHT: {
            int _diff = destPoint.x() - portRect.getRight().x();
            if (_diff < 0) {
                _diff = 0;
            }
            // For example, if the right edge is at 500, the start x is 420, the port x is 510 and
            // this is the first RIGHT route: dx = 80 + 10 + 10 = 100.
            int dx = portRect.getRight().x() - dp.x() + _diff + dist * nextSideIndex(side);
            int dy = -(dp.y() - destPoint.y());
            
            pl.addPoint(dx, 0);
            pl.addPoint(dx, dy);
            break;
        }
        case LEFT: {
            int b = portRect.getLeft().x() - destPoint.x();
            if (b < 0) {
                b = 0;
            }
            int dx = -(Math.abs(dp.x() - portRect.getLeft().x()) + b + dist * nextSideIndex(side));
            int dy = -(dp.y() - destPoint.y());

            pl.addPoint(dx, 0);
            pl.addPoint(dx, dy);
            
            break;
        }
        case BOTTOM: {
            // TOP and BOTTOM routes also advance the LEFT or RIGHT counter, depending on which
            // side they go round.
            int c = dist * nextSideIndex(side);
            int dx1, dx2;
            if (dp.x() < portCenter.x()) { // take the closest left side

                int d = portRect.getLeft().x() - destPoint.x();
                if (d < 0) {
                    d = 0;
                }

                dx1 = -(dp.x() - portRect.getLeft().x() + d + dist * nextSideIndex(Side.LEFT));
                // dx1 is negative when dp lies inside portRect. dx2 then equals |destPoint.x -
                // dp.x|; in the right branch it equals destPoint.x - dp.x.
                dx2 = dx1 + (Math.abs(dx1) + Math.abs(destPoint.x() - dp.x()));

            } else {
                int _diff = destPoint.x() - portRect.getRight().x();
                if (_diff < 0) {
                    _diff = 0;
                }
                dx1 = portRect.getRight().x() - dp.x() + _diff + dist * nextSideIndex(Side.RIGHT);
                dx2 = dx1 - (dx1 - (destPoint.x() - dp.x()));
            }
            int dy1 = portRect.getBottom().y() - dp.y() + c;
            int dy2 = dy1 - (dp.y() - destPoint.y() + c);

            pl.addPoint(0, dy1);
            pl.addPoint(dx1, dy1);
            pl.addPoint(dx1, dy2);
            pl.addPoint(dx2, dy2);

            break;
        }
        case TOP: {
            int c = dist * nextSideIndex(side);
            int dx1, dx2;
            if (dp.x() < portCenter.x()) { // take the closest left side

                int d = portRect.getLeft().x() - destPoint.x();
                if (d < 0) {
                    d = 0;
                }

                dx1 = -(dp.x() - portRect.getLeft().x() + d + dist * nextSideIndex(Side.LEFT));
                dx2 = dx1 + (Math.abs(dx1) + Math.abs(destPoint.x() - dp.x()));

            } else {
                int _diff = destPoint.x() - portRect.getRight().x();
                if (_diff < 0) {
                    _diff = 0;
                }
                dx1 = portRect.getRight().x() - dp.x() + _diff + dist * nextSideIndex(Side.RIGHT);
                dx2 = dx1 - (dx1 - (destPoint.x() - dp.x()));
            }
            int dy1 = -(dp.y() - portRect.getTop().y() + c);
            int dy2 = dy1 - (dp.y() - destPoint.y()) + c;

            pl.addPoint(0, dy1);
            pl.addPoint(dx1, dy1);
            pl.addPoint(dx1, dy2);
            pl.addPoint(dx2, dy2);
            
            break;

        }
        default:
            break;
        }
        pl.addPoint(0, 0);
        return pl;
    }

    /**
     * Extracts EO from a connectable, if any
     * @param ic
     * @return the embedded object or null
     */
    private EmbeddedObject getEmbeddedObjectOf(IConnectable ic) {
        // Ends on plain ports give null, and null is never in the selected sets. So such ends
        // always count as outside.
        if (ic instanceof EmbeddedConnectableReference) {
            return ((EmbeddedConnectableReference) ic).getEmbeddedObject();
        } else {
            return null;
        }
    }
    
    /**
     * Gets closest model element
     * @param ic
     * @return the model element or null
     */
    private AbstractModelElement getOwnerElement(IConnectable ic) {
        if (ic instanceof EmbeddedConnectableReference) {
            return ((EmbeddedConnectableReference) ic).getEmbeddedObject();
        } else if (ic instanceof AbstractModelElement) {
            return (AbstractModelElement) ic;
        } else {
            return null;
        }
    }


    private Port createPort(AbstractContainerElement abstractObjectClass, Point pointOnStart) {
        Port port = (Port) ElementCreator.createElement(Port.class, abstractObjectClass);
        port.setShowLabel(false);
        port.setX(PointGeometry.snap(pointOnStart.x));
        port.setY(PointGeometry.snap(pointOnStart.y));
        return port;
    }

    private Connector createInnerConnector(ActiveObjectClass flowchartBlock, IConnectable connectable) {
        Connector innerConnector = (Connector) ElementCreator.createElement(Connector.class, flowchartBlock);
        // The clone is found by name. The port item of the original reference is reused with the
        // clone, since both belong to the same class.
        EmbeddedObject _eo = ((EmbeddedConnectableReference) connectable).getEmbeddedObject();
        Port _port = (Port) ((EmbeddedConnectableReference) connectable).getItem();

        EmbeddedObject newEo = (EmbeddedObject) flowchartBlock.getChildren().stream() // target block already has this EO
                .filter(c -> c.getName().equals(_eo.getName()))
                .findFirst().get();

        EmbeddedConnectableReference source = new EmbeddedConnectableReference(newEo, _port);
        innerConnector.setSource(source);

        // Remember the start point of the connector for routing it later
        PrecisionPoint abstractObjectClassB2 = new PrecisionPoint();
        PointGeometry.getPortLocation(newEo, _port, abstractObjectClassB2);
        connectorPoints.put(innerConnector, abstractObjectClassB2);

        return innerConnector;
    }

    /**
     * Creates new embedded object for an active object class
     * @param aoc
     * @return embedded object
     */
    public static EmbeddedObject createEOFromAOC(ActiveObjectClass aoc) {
        String name = aoc.getName();
        // The class name must not be empty, because substring(0, 1) throws otherwise.
        EmbeddedObject newEO = new EmbeddedObject(name.substring(0, 1).toLowerCase() + name.substring(1), aoc);
        newEO.setFireEnabled(false);
        newEO.setId(IdGenerator.getId());
        Label eoLabel = new Label(newEO, 0, -15);
        newEO.setLabel(eoLabel);
        newEO.setFireEnabled(true);
        return newEO;
    }

    /**
     * Creates new background shape for an active object
     * @param aoc
     * @param bounds
     * @return shape
     */
    private com.miremex.objectmodel .elements .graphical .shapes .Rectangle createBackgroundShape(ActiveObjectClass aoc, Rectangle bounds) {
        com.miremex.objectmodel .elements .graphical .shapes .Rectangle rectangle = (com.miremex.objectmodel .elements .graphical .shapes .Rectangle) ElementCreator
                .createElement(com.miremex.objectmodel .elements .graphical .shapes .Rectangle.class, aoc);
        rectangle.setX(bounds.getTopLeft().x());
        rectangle.setY(bounds.getTopLeft().y());
        rectangle.setWidth(bounds.width());
        rectangle.setHeight(bounds.height());

        rectangle.setEmbeddedIcon(true);
        return rectangle;
    }

    /**
     * Groups inner connectors by their endpoint inside the selected embedded objects
     * @param innerConnectors
     * @param selectedEmbeddeds
     * @return connectors grouped by endpoint
     */
    private Map<IConnectable, List<Connector>> groupConnectorsByEndpoint(Map<Connector, AbstractModelElement> innerConnectors, Collection<EmbeddedObject> selectedEmbeddeds) {
        Map<IConnectable, List<Connector>> connectorsByGlobal = new HashMap();

        for (Map.Entry<Connector, AbstractModelElement> e : innerConnectors.entrySet()) {
            Connector c = e.getKey();
            connectorsByGlobal
                    .computeIfAbsent(pickEndpoint(selectedEmbeddeds, c, Collection::contains), ic -> new ArrayList<>())
                    .add(c);
        }
        return connectorsByGlobal;
    }

    private IConnectable pickEndpoint(
            Collection<EmbeddedObject> selectedEmbeddeds, 
            Connector c, 
            BiPredicate<Collection<EmbeddedObject>, AbstractModelElement> predicate) {
        
        IConnectable source = c.getSource();
        AbstractModelElement sourceME = getOwnerElement(source);
        
        IConnectable target = c.getTarget();
        AbstractModelElement targetME = getOwnerElement(target);
        
        // The source is checked first, so when both ends satisfy the predicate the source is
        // returned. When neither does, the result is null.
        if (predicate.test(selectedEmbeddeds, sourceME)) {
            return source;
        } else if (predicate.test(selectedEmbeddeds, targetME)) {
            return target;
        } else {
            // smth. else
            return null;
        }        
    }
    
    /**
     * Groups connectables according to the side where
     * they are associated with
     * 
     * @param connectables
     * @param boundsRect the container rectangle that is enough to
     *             hold all the connectables
     * @return connectables grouped by side
     */
    private Map<Side, List<IConnectable>> assignSides(
            Set<IConnectable> connectables, // all connectables where the connectors are located
            Rectangle boundsRect //
    ) {

        // separate left-right, top-bottom
        Map<Side, List<IConnectable>> m = new HashMap<Side, List<IConnectable>>();
        PrecisionPoint p = new PrecisionPoint();
        // Picks a side for each inside endpoint from its distance to the four edges. Ties go to
        // the horizontal side, to LEFT over RIGHT, and to BOTTOM over TOP.
        for (IConnectable ic : connectables) {
            p = getConnectablePosition(ic);

            int rightDiff = Math.abs(p.x() - boundsRect.getRight().x());
            int leftDiff = Math.abs(p.x() - boundsRect.getLeft().x());
            int horizontalDiff = Math.min(rightDiff, leftDiff);
            Side horizontalSide = rightDiff < leftDiff ? Side.RIGHT : Side.LEFT;

            int bottomDiff = Math.abs(p.y() - boundsRect.getBottom().y());
            int topDiff = Math.abs(p.y() - boundsRect.getTop().y());
            int verticalDiff = Math.min(topDiff, bottomDiff);
            Side verticalSide = topDiff < bottomDiff ? Side.TOP : Side.BOTTOM;

            EmbeddedConnectableReference s = (EmbeddedConnectableReference) ic;
            Side min;
            // For example, take bounds (380, 280, 140, 80) and a port "out" at (500, 300). The
            // horizontal distance is 20 and the vertical is 20, so 20 <= 20 gives RIGHT.
            if (((IItemReferencable) s.getItem()).getName().startsWith("out")) {
                min = (horizontalDiff <= verticalDiff) ? Side.RIGHT : verticalSide; // out connectors are right-preferred
            } else if (((IItemReferencable) s.getItem()).getName().startsWith("in")) {
                min = (leftDiff <= bottomDiff) ? Side.LEFT : Side.BOTTOM; // in connectors are left-preferred
            } else if (((IItemReferencable) s.getItem()).getName().startsWith("ccl")) {
                min = Side.BOTTOM ;
            } else {
                min = (horizontalDiff <= verticalDiff) ? horizontalSide : verticalSide;
            }
            
            m.computeIfAbsent(min, (k) -> new ArrayList()).add(ic);
        }
        return m;
    }

    /**
     * Collects the bounds of the inner endpoints of the boundary connections of the embedded objects.
     * @param eos
     * @return the bounds
     */
    private Rectangle getConnectableBounds(Collection<EmbeddedObject> eos) {
        Rectangle r = new Rectangle();
        for (EmbeddedObject eo : eos) {
            List<TripleElement> tripleElements = tripleStore
                    .getElementInTriple(EmbeddedObject.class, eo.getName(), TripleElement.Position.IN, TripleElement.Position.IN);
            if (tripleElements.isEmpty()) {
                continue;
            }
            for (TripleElement tr : tripleElements) {
                PrecisionPoint centre = getConnectablePosition(tr.getConnectable());
                r = extendBounds(r, centre);
            }
        }
        // When there is at most one port on the left and on the right, the new embedded object is
        // moved up by half the block height.
        if (sideCounts.getOrDefault(Side.RIGHT, 0) <= 1 && sideCounts.getOrDefault(Side.LEFT, 0) <= 1) {
            r.translate(0, -bounds.height() / 2);
        }
        r.setX(PointGeometry.snap(r.x()));
        r.setY(PointGeometry.snap(r.y()));
        return r;
    }

    /**
     * Collects the bounds of all embedded objects.
     * @param eos
     * @return the bounds
     */
    private Rectangle getEmbeddedBounds(Collection<EmbeddedObject> eos) {
        Rectangle r = new Rectangle();
        // Only each object's top-left corner is included, not its full size. Objects without
        // bounds are ignored.
        for (EmbeddedObject eo : eos) {
            PrecisionRectangle eoRect = Utilities.getEoBounds(eo);
            if (eoRect == null) {
                // eo has no icon / shape
                continue;
            }
            PrecisionPoint topLeft = new PrecisionPoint(eoRect.x(), eoRect.y());
            r = extendBounds(r, topLeft);
        }
        return r;
    }

    /**
     * Collects the bounds of the positions of all connectables.
     * @param connectables
     * @return the bounds
     */
    private <T extends IConnectable> Rectangle getConnectablesBounds(Collection<T> connectables) {
        Rectangle r = new Rectangle();

        for (IConnectable ic : connectables) {
            PrecisionPoint centre = getConnectablePosition(ic);
            r = extendBounds(r, centre);
        }
        return r;
    }

    /**
     * Computes the rectangle of the block along which the ports are placed
     * @param groupedConnectables
     * @param margin
     * @param defaultCenter the center of the connectables which are already included in the rectangle
     * @return the block rectangle
     */
    private Rectangle computeBlockRectangle(Map<Side, List<IConnectable>> groupedConnectables, int margin,
            Point defaultCenter) {
        int standardWidth = 40;
        int standardHeight = 30;
        Rectangle r;
        
        int bottom = groupedConnectables.getOrDefault(Side.BOTTOM, Collections.emptyList()).size();
        int top =    groupedConnectables.getOrDefault(Side.TOP, Collections.emptyList()).size();
        int left =   groupedConnectables.getOrDefault(Side.LEFT, Collections.emptyList()).size();
        int right =  groupedConnectables.getOrDefault(Side.RIGHT, Collections.emptyList()).size();
        
        // set all the bounds for created ports        
        int maxHorizontal = Math.max(bottom, top);
        int maxVertical = Math.max(left, right);

        int width = maxHorizontal > 1 ? (maxHorizontal + 1) * margin : standardWidth;
        // Only the x of the centre is used. The top is at least 100 and sits lower when there are
        // more TOP ports.
        int leftX = defaultCenter.x() - width / 2; // default x
        int topY = Math.max(100, (top + 1) * margin); // default y

        // for rectangle's height in case if 1 port at the left and 1 on the right: use the standard height
        int height = maxVertical > 1 ? (maxVertical + 1) * margin : standardHeight;
        r = new Rectangle(leftX, topY, width, height);
        return r;
    }
    

    private PrecisionPoint getConnectablePosition(IConnectable ic) {
        PrecisionPoint p = new PrecisionPoint();
        // get position for the exact endpoints inside EO
        if (ic instanceof EmbeddedConnectableReference) {
            EmbeddedConnectableReference icRef = (EmbeddedConnectableReference) ic;
            EmbeddedObject eo = icRef.getEmbeddedObject();
            PointGeometry.getPortLocation(eo, (Port) icRef.getItem(), p);
        } else if (ic instanceof Port) {
            Port port = (Port) ic;
            p.setX((int)port.getX());
            p.setY((int)port.getY());
        }
        return p;
    }

    /**
     * Moves all graphical elements so that the top-left embedded object
     * is at (x, y) and places the agent link
     * @param flowchartBlockClass
     * @param x 
     * @param y
     */
    private void normalizeCoordinates(ActiveObjectClass flowchartBlockClass, int x, int y) {
        // Only embedded objects set the minimum, but every graphical child is shifted by the same
        // offset. This keeps the layout intact.
        Point coords = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE); // minimum coordinates
        for (AbstractModelElement e : flowchartBlockClass.getChildren()) {
            if (e instanceof EmbeddedObject) {
                AbstractGraphicalElement eo = (AbstractGraphicalElement) e;
                coords = Point.min(coords, new Point((int) eo.getX(), (int) eo.getY()));
            }
        }
        int diffx = coords.x() - x;
        int diffy = coords.y() - y;
        flowchartBlockClass.getChildren().stream()
            .filter((c) -> c instanceof AbstractGraphicalElement)
            .map((c) -> (AbstractGraphicalElement) c)
            .forEach((c) -> {
                c.setX(c.getX() - diffx);
                c.setY(c.getY() - diffy);
            });
        flowchartBlockClass.getAgentLink().setX(50d);
        flowchartBlockClass.getAgentLink().setY(-50d);
        
    }

    /**
     * Returns a set of points from which the ports should start.
     *
     * @param m connectables grouped by side
     * @param margin distance between the ports
     * @param bContainerRect - rectangle into which the ports should fit
     * @return starting points by side
     */
    private Map<Side, Point> computeSidePoints(Map<Side, List<IConnectable>> m, int margin,
            Rectangle bContainerRect) {
        Map<Side, Point> points = new EnumMap<>(Side.class);

        // figure out where to start to place the connectables
        int addStartFP = m.getOrDefault(Side.LEFT, Collections.emptyList()).size() <= 1
                && m.getOrDefault(Side.RIGHT, Collections.emptyList()).size() <= 1 ? 0 : margin;

        int addStartHP = m.getOrDefault(Side.TOP, Collections.emptyList()).size() <= 1
                && m.getOrDefault(Side.BOTTOM, Collections.emptyList()).size() <= 1
                        ? bContainerRect.width() / 2
                        : margin;

        int l = PointGeometry.snap(bContainerRect.getLeft().x());
        int r = PointGeometry.snap(bContainerRect.getRight().x());
        // b is the top edge and t the bottom edge. For example, (430, 100, 40, 80) gives LEFT at
        // (430, 120), RIGHT at (470, 120), TOP at (450, 100) and BOTTOM at (450, 180), before
        // snapping.
        int b = PointGeometry.snap(bContainerRect.getTop().y());
        int t = PointGeometry.snap(bContainerRect.getBottom().y());

        points.put(Side.LEFT, new Point(l, b + addStartFP));
        points.put(Side.RIGHT, new Point(r, b + addStartFP));
        points.put(Side.BOTTOM, new Point(l + addStartHP, t));
        points.put(Side.TOP, new Point(l + addStartHP, b));

        return points;
    }

    /**
     * Returns the current index for the side (starting with 1) and increments it
     * @param p
     * @return the index before increment
     */
    private int nextSideIndex(Side p) {
        // Counting starts at 1 for each side. portCounts is cleared after every run.
        final int value = portCounts.getOrDefault(p, 1);
        portCounts.put(p, value + 1);
        return value;
    }
    
    
    /**
     * Recreates parameters of the original embedded objects in the new block
     * and sets their values on the new embedded object
     * 
     * @param targetBlock
     * @param newEmbObj
     */
    private void copyParameters(ActiveObjectClass targetBlock, EmbeddedObject newEmbObj) {
        int dy = 50;
        int y = 50;
        List<EmbeddedObject> eos = new ArrayList<>(targetBlock.getEmbeddedObjects());
        eos.sort(Comparator.comparing(AbstractModelElement::getName));
        
        List<String> _eos = eos.stream().map(EmbeddedObject::getName).collect(Collectors.toList());
        
        for (EmbeddedObject eo : eos) {
            Map<String, String> genericTypes = new HashMap<String, String>();
            for (GenericParameterSubstitute genParamSubst : eo.getGenericParameterSubstitutes()) {
                
                ItemReference genParamRef = genParamSubst.getGenericParameterReference();
                // we need to detect the parameter's names to see what should be substituted
                if (genParamRef == null) {
                    continue;
                }
                GenericParameter genParam = (GenericParameter) genParamRef.getElement();
                if (genParam == null) {
                    continue;
                }
                // "T extends X" splits into two parts and maps T to the substitute's code. Any
                // other form is skipped.
                String[] splitByExtends = genParam.getValue().getCode().split("\\s+extends\\s+");
                if (splitByExtends.length != 2) {
                    // not generic parameter
                    continue;
                }
                genericTypes.put(splitByExtends[0], genParamSubst.getValue().getCode());
            }
            
            List<String> genericTypesList = genericTypes.keySet().stream().collect(Collectors.toList());
            
            List<ParamValue> parameters = new ArrayList<>(eo.getParamValues());
            parameters.sort(Comparator.comparing(ParamValue::getName));
            
            for (ParamValue pv : parameters) {
                Parameter newParam = (Parameter) (pv.getParameter().clone());

                // parameters excluded from build are not copied
                if (newParam.isExcludeFromBuild()) {
                    continue;
                }
                // copy only non-null parameter values that are changed from defaults
                if (pv.getValue() == null || newParam.getDefaultValue().equals(pv.getValue())) {
                    continue;
                }
                
                EditorControlEnum paramEditorContolType = newParam.getParamEditor().getEditorContolType();
                // for boolean, combo and radio button parameters type, don't copy any value-related expressions
                if (paramEditorContolType == EditorControlEnum.CHECK_BOX 
                        || paramEditorContolType == EditorControlEnum.RADIO_BUTTONS 
                        || paramEditorContolType == EditorControlEnum.COMBO
                        || paramEditorContolType == EditorControlEnum.EDITABLE_COMBO) {
                    continue;
                }
                
                if (ModelUtilities.isParameterHidden(eo, targetBlock, newParam)) {
                    // hidden is not copied
                    continue;
                }

                IUnitEnum u = null;

                Optional<String> firstStartingWith = ModelUtilities.LIBRARY_PACKAGES.stream()
                        .filter(newParam.getType()::startsWith).findAny();
                if (firstStartingWith.isPresent()) {
                    // Strips the library package and its dot, e.g. with package p.q the type
                    // "p.q.Name" becomes "Name".
                    newParam.setType(newParam.getType().substring(firstStartingWith.get().length() + 1));
                }

                if (pv.getValue() instanceof IUnitValue) {
                    u = ((IUnitValue) pv.getValue()).getUnit();
                }

                String code = pv.getValue().getCode().toString();
                // values that refer to the embedded objects of the block are not copied
                Optional<String> _firstDep =
                        _eos.stream()
                            .filter((s) -> code.matches(".*\\b" + s + "\\b.*"))
                            .findFirst();
                if (_firstDep.isPresent()) {
                    continue;
                }
                newParam.setDefaultValue(newParam.isUnitParameter() ? new CodeUnitValue("", newParam.getUnitOfValue()): new CodeValue(""));
                newParam.setUnitOfValue(u);

                
                /**
                 * Naming convention applied for Parameter name: "my_eo_name" + "_" + parameter name
                 */
                String paramName = pv.getParameter().getName();
                // For example, embedded object "queue1" and parameter "capacity" give
                // "queue1_capacity". The name is made unique among the block's parameters.
                paramName = com.miremex.ui.ElementCreator.getUniqueName(StringUtilities.toLowerCaseFirstLetter(eo.getName())
                        + "_"
                        + paramName,
                        targetBlock.getParameters() // check name's uniqueness
                );
                newParam.setName(paramName);
                
                /**
                 * 2. Set label as "instance name, label" where label is the original label
                 * or the parameter name if no original label is specified.
                 */
                String label 
                        = (pv.getParameter().getParamEditor().getLabel() != null) ? pv.getParameter().getParamEditor().getLabel()
                            : pv.getParameter().getName();
                label 
                        = StringUtilities.toLowerCaseFirstLetter(eo.getName())
                                + ", " + label;
                newParam.getParamEditor().setLabel(label);
                
                newParam.getParamEditor().setHideConditionsTree(new LogicalTreeNode(LogicalOperator.OR));
                newParam.getParamEditor().setStartSectionWithName("");
                newParam.getParamEditor().setDelimeterType(DelimeterType.NO_DELIMETER);
                newParam.setOnChangeCode("");
                newParam.setSaveInSnapshot(false);
                
                // substitute generic parameter types, if necessary
                for (MethodArgument ma : newParam.getArguments()) {
                    String type = ma.getType();

                    // check if it is generic
                    Optional<String> typeKey =
                            genericTypesList.stream()
                            .filter((s) -> type.matches(".*\\b" + s + "\\b.*")).findFirst();
                    if (!typeKey.isPresent()) {
                        continue;
                    }

                    String genParamSubstValue = genericTypes.get(typeKey.get());
                    ma.setType(type.replace(typeKey.get(), genParamSubstValue));
                }

                newParam.setParent(targetBlock);
                newParam.setX(50);
                newParam.setY(y);
                targetBlock.addModelElement(newParam);
                y += dy;

                // For dynamic and action parameters the inner value must call the new parameter
                // with its arguments, e.g. "queue1_onEnter(agent)".
                if (newParam.getModificator() == ModificatorEnum.DYNAMIC 
                        || newParam.getModificator() == ModificatorEnum.ACTION) {
                    paramName += "(";
                    paramName += joinArgumentNames(newParam.getArguments());
                    paramName += ")";
                }
                
                ICodeValue parameterValue = newParam.isUnitParameter()
                        ? new CodeUnitValue(paramName, newParam.getUnitOfValue())
                        : new CodeValue(paramName);
                ParamValue paramValue = newEmbObj.getParamValue(newParam);

                /**
                 * Replace 'self' lexemes
                 */
                String pattern = wordPattern("self").pattern();

                // For example, with block "Block1" and object "queue1", "self.size()" becomes
                // "block1.queue1.size()".
                String replacedCode = code.replaceAll(pattern, StringUtilities.toLowerCaseFirstLetter(targetBlock.getName()) + "." + eo.getName());
                
                paramValue.setValue(
                        newParam.isUnitParameter()
                                ? new CodeUnitValue(replacedCode, newParam.getUnitOfValue())
                                : new CodeValue(replacedCode));
                // The cloned inner object now reads its value from the new block parameter. The
                // original expression moves to newEmbObj.
                pv.setValue(parameterValue);
            }
        }
    }

    
    /**
     * Copies generic parameter substitutes to the selected embedded objects and
     * returns the triples whose substitutes are corrected later
     * @param targetBlock - the new active object class
     * @param newEOs - the selected embedded objects of the source block
     * @return triples without an inner "in" connectable
     */
    private Set<Triple<TripleElement, TripleElement, TripleElement>> extractExternalTriples(
            ActiveObjectClass targetBlock,
            Set<EmbeddedObject> newEOs
            ) {

        // internal _in_ connectables
        Set<Triple<TripleElement, TripleElement, TripleElement>> internalIns = tripleStore
                .getTripleSet()
                .stream()
                .filter((e) -> {
                    // A triple counts as internal-in when its new connectable's item name contains
                    // "in" anywhere. Triples without a new connectable are returned as external.
                    EmbeddedConnectableReference _in_ref = (EmbeddedConnectableReference) e.getThird().getConnectable();
                    if (_in_ref != null && _in_ref.getItemName().contains("in")) {
                        return true;
                    } else {
                        return false;
                    }
                })
                .collect(Collectors.toSet());
        
        Set<Triple<TripleElement, TripleElement, TripleElement>> internalOuts = tripleStore
                .getTripleSet()
                .stream()
                .filter((e) -> !internalIns.contains(e))
                .collect(Collectors.toSet());
        
        for (EmbeddedObject eo : newEOs) {
            String eoName = eo.getName();
            
            Optional<EmbeddedObject> _targetEO = targetBlock.getEmbeddedObjects()
                .stream()
                .filter((e) -> e.getName().equals(eoName))
                .findFirst();
            
            if (!_targetEO.isPresent()) {
                continue;
            }

            // Each clone receives the generic parameter substitute values of the original with the
            // same name.
            matchSubstitutes(eo, _targetEO.get());
            matchSubstitutes(eo, _targetEO.get()).forEach(
                    p -> p.getFirst().setValue((CodeValue) p.getSecond()));
        }
        return internalOuts;
    }

    /**
     * Collects substitutes from triple and creates commands that are used to substitute the values in the initial AO
     * @param externalTriples 
     */
    private List<ICommand> createSubstituteCommands(Set<Triple<TripleElement, TripleElement, TripleElement>> externalTriples) {
        List<ICommand> substituteCommands = new ArrayList<>();
        // The inside (second) element's substitutes are matched with the outside (first)
        // element's, so the outside embedded object's substitutes get corrected.
        collectSubstitutePairs(externalTriples,
                Triple::getSecond,
                Triple::getFirst)
            .forEach(p -> 
                substituteCommands.add(PropertyChangeCommandFactory.createCommand(p.getFirst(), 
                    "Generic Parameters Substitute", 
                    p.getSecond()))
        );
        return substituteCommands;
    }
    
    /**
     * Collects generic parameter substitutes from EOs in triples which are used later for substituting
     * the old connection endpoints 
     * @param triples
     * @param triplePart1
     * @param triplePart2
     * @return pairs of substitutes and their new values
     */
    private List<Pair<GenericParameterSubstitute, ICodeValue>> collectSubstitutePairs(
            Set<Triple<TripleElement, TripleElement, TripleElement>> triples,
            Function<Triple<TripleElement, TripleElement, TripleElement>, TripleElement> triplePart1, // which element of triple is used to get EO coming from the old block
            Function<Triple<TripleElement, TripleElement, TripleElement>, TripleElement> triplePart2 // which is used to get EO coming from the new block
            ) {
        List<Pair<GenericParameterSubstitute, ICodeValue>> oldSubstitutes = new ArrayList<>();
        for (Triple<TripleElement, TripleElement, TripleElement> triple : triples) {
            // first element
            AbstractModelElement ame1 = triplePart1.apply(triple).getAME();

            if (ame1 instanceof EmbeddedObject 
                    && !((EmbeddedObject)ame1).getGenericParameterSubstitutes().isEmpty()) {
                // second element
                TripleElement triplePart2Elm = triplePart2.apply(triple);
                if (triplePart2Elm != null && triplePart2Elm.getAME() != null) {
                    AbstractModelElement ame2 = triplePart2Elm.getAME();
                    if (ame2 instanceof EmbeddedObject) {
                        oldSubstitutes.addAll(
                                matchSubstitutes((EmbeddedObject) ame1, (EmbeddedObject) ame2)
                                );
                    }
                }
            }
        }
        return oldSubstitutes;
    }

    private List<Pair<GenericParameterSubstitute, ICodeValue>> matchSubstitutes(EmbeddedObject oldEO, EmbeddedObject newEO) {
        List<Pair<GenericParameterSubstitute, ICodeValue>> oldSubstitutes = new ArrayList<>();
        List<GenericParameterSubstitute> substitutes = oldEO.getGenericParameterSubstitutes();
        List<GenericParameterSubstitute> newSubstitutes = newEO.getGenericParameterSubstitutes();
        // The substitutes of both objects are paired by their position in the list. A pair that
        // throws, e.g. because the index is out of range, is skipped and the rest continue.
        for (GenericParameterSubstitute newSubstitute : newSubstitutes) {
            try {
                CodeValue oldBuiltFromValue = newSubstitute.getValue();
                GenericParameterSubstitute oldSubstitute = GenericParamUtils.getGenericParameterSubstitute(
                    oldEO, (GenericParameter) substitutes.get(newSubstitutes.indexOf(newSubstitute)).getGenericParameterReference()
                    .getElement());
                if (oldSubstitute == null) {
                    continue;
                }
                // build the new value from the old target string
                CodeValue oldValue = (CodeValue) ModelUtilities.processCodeValueChange(oldBuiltFromValue, 
                    oldSubstitute.getActualValue().getCode(), newSubstitute);
                oldSubstitutes.add(new Pair<>(newSubstitute, oldValue));
            } catch (Exception e) {
                // do nothing
            }
        }
        return oldSubstitutes;
    }

    private List<Pair<Pattern, String>> buildNameReplacements(
            Collection<AbstractModelElement> allTargetChildren, 
            String replaceThisWithEoName,
            Set<String> parameterNames, // additional names to replace
            Set<String> notThis // names excluded from the replacements
            ) {
        List<Pair<Pattern, String>> replacements = new ArrayList<>();
        String nameWithDot = replaceThisWithEoName + ".";
        
        // copy all excluded names from notThis to a real set
        Set<String> allRealExcluded = new HashSet<>();
        allRealExcluded.addAll(notThis);
        
        // Each remaining name s becomes a whole-word pattern replaced by "prefix.s". Empty names
        // and names in notThis are dropped.
        Set<String> allNames = parameterNames.stream()
                .filter(s -> !StringUtilities.isEmpty(s) && !allRealExcluded.contains(s))
                .collect(Collectors.toSet());
        allNames.addAll(
                allTargetChildren.stream()
                    .map(AbstractModelElement::getName)
                    .filter(s -> !StringUtilities.isEmpty(s) && !allRealExcluded.contains(s))
                    .collect(Collectors.toSet())); 
        
        allNames
            .forEach(s -> {
                Pattern pattern = wordPattern(s);
                replacements.add(new Pair(pattern, nameWithDot + s));
            });
        return replacements;
    }

    /**
     * Re-routes boundary connectors to connect with a newly created embedded
     * @param targetBlock
     * @param newEo
     * @param embeddeds
     * @param boundaryConnectors
     */
    private List<ICommand> createReconnectCommands(ActiveObjectClass targetBlock, EmbeddedObject newEo,
            Set<EmbeddedObject> embeddeds,
            Set<Connector> boundaryConnectors) {
        List<ICommand> commands = new ArrayList<>();
        // Names are reserved in bulk, one per boundary connector, so iterator.next() below never
        // runs out.
        List<String> getUnique = ElementCreator.getUniqueNames(
                ElementNames.CONNECTOR_NAME_PREFIX, 
                boundaryConnectors.size(), 
                targetBlock.getConnectors()
            );
        Iterator<String> iterator = getUnique.iterator();
        // All boundary connectors are reconnected, including those dropped by uniqueConnectors.
        // Connectors that shared an inside endpoint end up on the same port of newEo.
        for (Connector c : boundaryConnectors) {
            // select the connectable from the old boundary set which
            // is outside "embeddeds" set
            IConnectable selected = pickEndpoint(embeddeds, c, (ie, r) -> !ie.contains(r));
            Port newPort = findPortFor(pickEndpoint(embeddeds, c, Collection::contains));

            EmbeddedConnectableReference newReference = new EmbeddedConnectableReference(newEo, newPort);
            
            Connector sideConnector = (Connector) ElementCreator.createElement(Connector.class, targetBlock);
            sideConnector.setX(c.getX());
            sideConnector.setY(c.getY());
            
            // The original direction is kept. If the outside end was the source, the new connector
            // runs from it to newEo; otherwise it runs from newEo to the outside end.
            if (c.getSource().equals(selected)) {
                sideConnector.setSource(selected);
                sideConnector.setTarget(newReference);
            } else {
                sideConnector.setSource(newReference);
                sideConnector.setTarget(selected);
            }
            
            // The bend points are reused unchanged, relative to the copied start position.
            sideConnector.setPointList(c.getPointList());
            
            sideConnector.setName(iterator.next());
            commands.add(PropertyChangeCommandFactory.createCreateCommand(targetBlock, sideConnector));
            commands.add(PropertyChangeCommandFactory.createDeleteCommand(c));
        }
        return commands;
    }

    @SuppressWarnings("unchecked")
    private Port findPortFor(IConnectable embeddedObject) {
        EmbeddedConnectableReference reference = (EmbeddedConnectableReference) embeddedObject;
        // Keys hold references to the cloned embedded objects, while the argument refers to the
        // original one. So matching is by item name and embedded object name, not by identity.
        // get() throws if no port was placed for that endpoint.
        IConnectable portToCreated = 
                connectablePorts
                    .keySet()
                    .stream()
                    .filter(s -> {
                        EmbeddedConnectableReference r = (EmbeddedConnectableReference) s;
                        if (r.getItemName().equals(reference.getItemName()) && r.getEmbeddedObject().getName()
                                .equals(reference.getEmbeddedObject().getName())) {
                            return true;
                        } else {
                            return false;
                        }                        
        }).findFirst().get();
        return connectablePorts.get(portToCreated);
    }

    /**
     * Creates a pattern that matches the phrase as a whole word
     * which is not preceded by a dot followed by up to 10 whitespace characters.
     *
     * \b is a 0-length character on the borderline between a non-word symbol and a word
     *
     * @param p - phrase to look for
     * @return the pattern
     */
    private Pattern wordPattern(final String p) {
        return Pattern.compile(new StringBuilder().append("(?<!\\.\\s{0,10})")
                .append("(\\b").append(p).append("\\b)").toString());
    }

    /**
     * Returns a comma-delimited string of argument names.
     *
     * @param arguments collection of arguments
     * @return comma-delimited string of argument names
     */
    private String joinArgumentNames(final Collection<MethodArgument> arguments) {
        return arguments.stream()
                .map(MethodArgument::getName)
                .collect(Collectors.joining(", "));
    }
    
    /**
     * Extend the bounds to take the point into consideration.
     *
     * @param bounds the bounds to extend
     * @param point the point to take into consideration
     * @return the extended bounds
     */
    private Rectangle extendBounds(final Rectangle bounds, final PrecisionPoint point) {
        // The zero rectangle means no points yet, so the first point starts a 0×0 rectangle
        // instead of being joined with the origin. For example, (10, 20) and then (30, 25) give
        // (10, 20, 21, 6).
        if (bounds.equals(new Rectangle())) {
            return new Rectangle(point.x(), point.y(), 0, 0);
        }
        // union changes bounds and returns that same object.
        final Rectangle result = bounds.union(point);
        return result;
    } 

    private enum Side {
        RIGHT, // out_ is preferred on the right
        LEFT, // in_ is preferred on the left
        BOTTOM,
        TOP;
    }

    static {
        imageManager2 = ImageManager.getInstance((MireMexUIPlugin.getDefault()).getBundle());
    }
}
