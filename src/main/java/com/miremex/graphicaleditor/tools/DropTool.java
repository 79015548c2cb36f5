/*
 * Acts as the drop target for drags onto the graphical canvas, turning dropped model elements,
 * agent classes and files into new or moved elements of the viewed container. checkDropData sets
 * allowedOperations, an optional IDroppedElement handler and the elements to drop.
 * checkDropOperation then narrows the requested operation, and startOperation builds an editor and
 * operation that draw feedback as dragOver feeds in cursor locations. Copy works on clones shifted
 * to the origin, move on the dragged elements, link on a new embedded object. dropOperation()
 * commits the feedback into a command that drop() hands to DropCommand; file drops queue resource
 * work in pendingActions, which only a valid copy drop runs.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.convert.ConvertGISSpaceToContinuousAction;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.commands.DropCommand;
import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.edit.NetworkEditor;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.graphicaleditor.helpers.AlignHelper;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.graphicaleditor.operations.DropOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.tools.drop.DroppedAgent;
import com.miremex.graphicaleditor.tools.drop.DroppedAttractor;
import com.miremex.graphicaleditor.tools.drop.DroppedBidirectionalLinkToAgents;
import com.miremex.graphicaleditor.tools.drop.DroppedConveyorSplit;
import com.miremex.graphicaleditor.tools.drop.DroppedDimension;
import com.miremex.graphicaleditor.tools.drop.DroppedGISPoint;
import com.miremex.graphicaleditor.tools.drop.DroppedGISRegion;
import com.miremex.graphicaleditor.tools.drop.DroppedGISRoute;
import com.miremex.graphicaleditor.tools.drop.DroppedPositionOnConveyor;
import com.miremex.graphicaleditor.tools.drop.DroppedRoadElement;
import com.miremex.graphicaleditor.tools.drop.DroppedRoadStopline;
import com.miremex.graphicaleditor.tools.drop.DroppedShadow;
import com.miremex.graphicaleditor.tools.drop.DroppedStation;
import com.miremex.graphicaleditor.tools.drop.DroppedStopline;
import com.miremex.graphicaleditor.tools.drop.FileTypeEnum;
import com.miremex.graphicaleditor.tools.drop.IDroppedElement;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.BidirectionalLinkToAgents;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.ILevelElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.railroad.IRailElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.IRoadElement;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3DColorMapping;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.objectmodel.support.indication.ValidationUtils;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ErrorDialogs;
import com.miremex.util.CloneSupport;
import com.miremex.util.FileUtils;
import com.miremex.util.IdGenerator;
import com.miremex.util.RelativePathHelper;
import com.miremex.util.ZipUtils;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.graphics.Cursor;

/**
 * DropTool class.
 * 
 */
public class DropTool extends AbstractTool implements IDroppableTool {

  /**
   * Drop operation data.
   */
  private Object         data;
  
  /**
   * For drop of an AOC.
   */
  private ActiveObjectClass activeClass;

  /**
   * Dragged elements.
   */
  private List<AbstractModelElement> elements;

  /**
   * Dragged elements clones.
   */
  private List<AbstractModelElement> clones;
  
  /**
   * A map between elements and their clones.
   */
  private Map<AbstractModelElement, AbstractModelElement> cloneMap = new HashMap<AbstractModelElement, AbstractModelElement>();

  /**
   * Allowed drop operations.
   */
  private int                       allowedOperations;

  /**
   * Dragged operation.
   */
  private int                       dropOperation;

  /**
   * Current editor.
   */
  private IEditor                   editor;

  /**
   * Current operation.
   */
  private MoveOperation             operation;

  /**
   * Current location.
   */
  private PrecisionPoint              location = new PrecisionPoint();

  /**
   * Previous location.
   */
  private PrecisionPoint              lastLocation = new PrecisionPoint();

  /**
   * Parent tool.
   */
  private ITool                     parentTool;

   /**
   * Current creation command.
   */
  private ICommand                  command;

  /**
   * Drop valid indicator.
   */
  private boolean                   valid = true;

  /**
   * Embedded object if class is dropped
   */
  private EmbeddedObject            embeddedObject;

  /**
   * Embedded object figure is created for creating rollover feedback
   */
  private EmbeddedObjectFigure      embeddedFigure;
  
  /**
   * Currently dropping element specialized for particular element type
   */
  private IDroppedElement droppedElement;
  
  /**
   * Actions to perform on a successful drop.
   */
  private List<Runnable> pendingActions = new ArrayList<Runnable>();
  
/**
   * Create DropTool object.
   * 
   * @param parentTool - parent.
   */
  public DropTool(ITool parentTool  )
  {
    // The parent is returned by getParent and becomes the active tool again when the drag leaves
    // the canvas.
    this.parentTool = parentTool;
  }
  
  /**
   * Return parent.
   * 
   * @return parent tool.
   */
  @Override public ITool getParent()
  {
    return this.parentTool;
  }

  /**
   * Tool activation.
   * 
   * @param toolManager - tool manager.
   */
  @Override public void activate(ToolManager toolManager)
  {
    super.activate(toolManager);
  }
  
  /** create operations. */
  private void createClones(){
    // Precondition: elements has already been filled by checkDropData. An existing clone list is
    // emptied and reused together with cloneMap, so a repeated call starts from nothing instead of
    // appending to earlier clones.
    if(clones != null){
      clones.clear();
      ((ArrayList)clones).ensureCapacity(elements.size());
      cloneMap.clear();
    } else {
      clones = new ArrayList<AbstractModelElement>(elements.size());
    }
    
    Map<Integer, Integer> map = new HashMap();
    
    // calc min x,y from elements vector
    double minX = java.lang.Double.MAX_VALUE;
    // Top-left corner of the dragged group, taken only over graphical elements; each graphical
    // clone is later moved by it so the group starts at (0,0). Elements at (100,40) and (130,70)
    // give minimums (100,40) and clones at (0,0) and (30,30). With no graphical element the
    // minimums stay at Double.MAX_VALUE but are never applied.
    double minY = java.lang.Double.MAX_VALUE;
    for(AbstractModelElement element: elements){
        if (element instanceof AbstractGraphicalElement) {
          AbstractGraphicalElement shape = (AbstractGraphicalElement)element;
          minX = Math.min(shape.getX(), minX);
          minY = Math.min(shape.getY(), minY);
        }
      }
    
    // Each original is cloned and adapted to the target container in turn; the order matters
    // because name checks below include the clones made earlier in this loop.
    for(AbstractModelElement element: elements){
      AbstractModelElement cloned = element.clone();

      
      AbstractContainerElement container = getViewer().getContainerElement();
      AbstractModelElement parent = container;
    
      // as the new elements will be directly adopted by container, we should set up correct level for level elements
    if (cloned instanceof ILevelElement){
          // A level element is parented to the level found for the target container, falling back
          // to the container itself when there is none.
          Level targetLevel = ObjModelUtils.getLevel(container);
          if (targetLevel != null){
              parent = targetLevel;
          }
      }
      
      cloned.setParent(parent);
      
      // set correct agent type by destination container
      if (cloned instanceof AgentLink) {
        // An agent link copied into an agent class is retargeted to that class; outside an agent
        // class its agent type is left as cloned.
        AgentLink link = (AgentLink) cloned;
        if (container instanceof ActiveObjectClass) {
          ActiveObjectClass aoc = (ActiveObjectClass) container;
          if (link.getAgentType() != aoc) {
            link.setAgentType(aoc);
          }
        }
      }
      
      if (cloned instanceof ViewArea) {
        // A copied view area takes the model frame's width and height; if the container has no
        // model the cloned size stays.
        ViewArea viewArea = (ViewArea) cloned;
        @Nullable Model model = container.getModel();
        if (model != null) {
          Frame frame = model.getFrame();
          viewArea.setWidth(frame.getWidth());
          viewArea.setHeight(frame.getHeight());
        }
  }
      
      // For a container clone, allNodes collects every name its children must not clash with: the
      // target's children including inherited ones, the clones built so far, the model's options
      // lists and the clone itself, with containers expanded by addWithChildren.
      if(ModelUtilities.isContainer(cloned)){
        List<AbstractModelElement> allNodes = new LinkedList<AbstractModelElement>();
        
        addWithChildren(allNodes, container.getChildrenWithInherited());
        // Including earlier clones keeps two containers dropped together from being given the same
        // new child names.
        addWithChildren(allNodes, clones);
        
        Model model = container.getModel();
        if (model!=null){
          allNodes.addAll(model.getOptionsLists());
        }
        
        allNodes.add(cloned);
        renameChildren((IContainer) cloned, allNodes);
    }
     
     // Moves the clone by the group's top-left corner computed above, so graphical clones keep
     // their relative layout starting at the origin.
     if (cloned instanceof AbstractGraphicalElement) {
      AbstractGraphicalElement shape = (AbstractGraphicalElement) cloned;
      shape.setX(shape.getX() - minX);
      shape.setY(shape.getY() - minY);
    }
     
     // The figure is built for the clone, which the dragged feedback shows. It stays registered
     // until deactivate() clears all registered figures.
     if (element instanceof EmbeddedObject) {
        EmbeddedObject embeddedOrig = (EmbeddedObject) element;
        EmbeddedObjectFigure embeddedFigure = (EmbeddedObjectFigure)FigureFactory.createFigure(cloned);
        embeddedFigure.update();
        EmbeddedHelper.registerFigure(embeddedFigure);
     }
      
      clones.add(cloned);
      // cloneMap pairs each original with its clone; restoreClonesRelations, DropCommand and the
      // queued file actions all find clones through it.
      cloneMap.put(element, cloned);
    }
    // Called only after the loop, so it receives the complete original-to-clone mapping for every
    // dragged element.
    CloneSupport.restoreClonesRelations(cloneMap);
  }
  
  /**
   * Adds the given nodes, then, for each one that is a container, also appends its children
   * through ModelUtilities.addContainerChildren.
   */
  private void addWithChildren(Collection<AbstractModelElement> list, Collection<AbstractModelElement> nodes ){
    list.addAll(nodes);
    for (AbstractModelElement element : nodes ){
      if (element instanceof IContainer){
        ModelUtilities.addContainerChildren(list, (IContainer)element);
      }
    }
  }
  
  /**
   * Walks the container's children depth first. A child is renamed only when its name is found
   * under the viewer's context container; the new name is made unique against allModelChildren, to
   * which each processed child is then added so later siblings and nested children avoid it too.
   */
  private void renameChildren(IContainer container, List<AbstractModelElement> allModelChildren) {
      List<AbstractModelElement> modelSearchNodes = new ArrayList<AbstractModelElement>();
      
      for (AbstractModelElement element : container.getChildren()){
          modelSearchNodes.clear();
          // modelSearchNodes is cleared and reused for each child; a single match is enough to
          // trigger renaming.
          ModelUtilities.findElements(getViewer().getContextContainer(), element.getName(), false, modelSearchNodes);
          if (modelSearchNodes.size() >= 1){
              element.setName(ElementCreator.getUniqueName(element.getName(), allModelChildren));
          }
          allModelChildren.add(element);
          
          if (element instanceof IContainer) {
              renameChildren((IContainer)element, allModelChildren);
    }
        
      }
    }
  
  private void createEmbeddedObject() {
    // The instance name is the class name with its first letter lowercased, so Truck becomes
    // truck; an empty class name would make substring(0, 1) throw.
    String embeddedName = activeClass.getName().substring(0, 1).toLowerCase() + activeClass.getName().substring(1);
    embeddedObject = new EmbeddedObject(embeddedName, activeClass);
    embeddedObject.setId(IdGenerator.getId());
    
    Label embeddedLabel = new Label(embeddedObject);

    embeddedObject.setLabel(embeddedLabel);

    // Figures for the object and its label are created and updated so their bounds can be read to
    // place the label; the object's figure stays registered until deactivate.
    embeddedFigure = (EmbeddedObjectFigure) FigureFactory.createFigure(embeddedObject);

    AbstractFigure labelFigure = FigureFactory.createFigure(embeddedLabel);

    embeddedFigure.update();
    labelFigure.update();

    EmbeddedHelper.registerFigure(embeddedFigure);
    
    Rectangle figureBounds = embeddedFigure.getBounds();
    Rectangle labelBounds = labelFigure.getBounds();
    
    // The label is centred over the figure and lifted 10 units plus half a font height above its
    // top edge. The width difference is halved in integer arithmetic: a 40 wide figure at x 0 with
    // a 21 wide label gives 0 + 19/2 = 9, which snapToGrid turns into 10.
    double tmpX = figureBounds.x + (figureBounds.width - labelBounds.width)/2;
    double tmpY = figureBounds.y - 10 - 0.5 * PaletteConstants.DIALOG_FONT_METRICS.getHeight();
    
    double locationX = snapToGrid(tmpX);
    double locationY = snapToGrid(tmpY);
    
    embeddedLabel.setX(locationX);
    embeddedLabel.setY(locationY);

    // The object is parented to the viewer's container before getFreeName is asked for a name for
    // it.
    embeddedObject.setParent(getViewer().getContainerElement());
    embeddedObject.setName(ElementCreator.getFreeName(embeddedObject));

    if (ModelUtilities.isEnvironmentCapable(embeddedObject))
            embeddedObject.setInEnvironment(true);
    // Only when the figure has child figures is the object moved up and left by half its figure
    // size, centring it on its old position; results are cut to int, so a 25 wide figure at x 0
    // gives -12.5 and then -12.
    if (embeddedFigure.getChildren().size() > 0) {
      // Shift the object by half of its figure size
      Rectangle rect = embeddedFigure.getBounds();
      
      double objX = (double) embeddedObject.getX() - rect.preciseWidth() / 2;
      double objY = (double) embeddedObject.getY() - rect.preciseHeight() / 2;
      
      embeddedObject.setX((int) objX);
      embeddedObject.setY((int) objY);
    }
    
    // The caller supplies a fresh elements list, so the embedded object is its only entry until
    // createPresentation adds a presentation.
    elements.add(embeddedObject);
  }
  
  /**
   * Rounds to the nearest multiple of 5: 12.4 becomes 10, 12.6 becomes 15 and -15.5 becomes -15.
   */
  private double snapToGrid(double position) {
    double gridSize = 5;
    return Math.round(position / gridSize) * gridSize;
  }
  
  private void createPresentation() {
    // Called from dropEmbeddedObject just before the command, so a presentation built here joins
    // elements and is added by the same DropCommand.
    if (ModelUtilities.isPresentationVisible(activeClass)) {
      EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
      presentation.setId(IdGenerator.getId());
      // The name derives from the embedded object's, so truck gives truck_presentation.
      presentation.setName(embeddedObject.getName() + "_presentation");
      embeddedObject.setPresentation(presentation);

      presentation.setLabel(new Label(presentation));
      // placed at the drop point, snapped as the embedded object is
      presentation.setX(getViewer().getSnapManager().getSnapped(location.preciseX()));
      presentation.setY(getViewer().getSnapManager().getSnapped(location.preciseY()));
      
      AbstractContainerElement container = getViewer().getContainerElement();
      presentation.setParent(container);
      
      // Inside an agent class the presentation is also attached to that class.
      if (container instanceof ActiveObjectClass) {
        ObjModelUtils.attachPresentation(presentation, (ActiveObjectClass) container);
      }
      elements.add(presentation);
    }
  }

  /**
   * Start operation.
   */
  private void startOperation()
  {
    // Builds the editor and operation for the current dropOperation, which callers have already
    // narrowed with checkDropOperation; for any value other than copy, move or link nothing is
    // built.
    if(dropOperation == DND.DROP_COPY ){
      // A palette handler supplies its own editor and operation after initialize.
      if (droppedElement != null) { // using droppedElement for palette item drop
        droppedElement.initialize();
        editor = droppedElement.getEditor();
        operation = droppedElement.getOperation();
      } else {
        // Create clones for clipboard operations only.
        if (clones == null) {
          // Clones are made on the first copy start and reused on later calls while clones is set.
          createClones();
        }
        
        // A network editor gets a move operation, any other editor a drop operation.
        editor = EditorFactory.createEditor(clones);
        if (editor instanceof NetworkEditor) {
          operation = editor.createOperation(MoveOperation.class);
        } else {
          operation = editor.createOperation(DropOperation.class);
        }
      }
      
      // Copy starts at the origin, matching clones that createClones already shifted to (0,0).
      operation.setSnapManager(getViewer().getSnapManager());
      operation.setStartLocation(new Point());
     
    } else if(dropOperation == DND.DROP_MOVE){
      // Move works on the dragged originals, so its start location is their own top-left corner,
      // computed as in createClones, instead of the origin used by copy and link.
      editor = EditorFactory.createEditor(elements);
      operation = editor.createOperation(MoveOperation.class);
      operation.setSnapManager(getViewer().getSnapManager());
      
      // calc min x,y from elements vector
      double minX = java.lang.Double.MAX_VALUE;
      double minY = java.lang.Double.MAX_VALUE;
      for(AbstractModelElement element: elements){
          if (element instanceof AbstractGraphicalElement) {
            AbstractGraphicalElement shape = (AbstractGraphicalElement)element;
            minX = Math.min(shape.getX(), minX);
            minY = Math.min(shape.getY(), minY);
          }
        }
      operation.setStartLocation(new PrecisionPoint(minX, minY));
    } else if(dropOperation == DND.DROP_LINK) {
      // The embedded object is built on the first link start only; later switches back to link
      // reuse it and the elements list holding it.
      if (embeddedObject == null) {
        elements = new ArrayList<AbstractModelElement>(1);
        createEmbeddedObject();
      }
      editor = EditorFactory.createEditor(elements);
      operation = editor.createOperation(MoveOperation.class);
      operation.setSnapManager(getViewer().getSnapManager());
      operation.setStartLocation(new Point());
    }
    
    // The editor is attached to the viewer and activated only when an operation exists, and the
    // operation starts from the current cursor location.
    if(operation != null){
      operation.setLocation(location);
      editor.setViewer(getViewer());
      editor.activate();
      
      if (editor instanceof AbstractEditor) {
        AbstractEditor abstractGraphicalEditor = (AbstractEditor) editor;
        // Feedback starts in its valid state; dragOver switches it when validation changes.
        abstractGraphicalEditor.updateFeedbackOperation(DropOperation.class, false);
      }
    }
  }
  
  /**
   * Drop operation.
   */
  public void dropOperation()
  {
    // Commits the feedback operation and stores the editor's creation command in command, which a
    // later drop passes to DropCommand. Requires operation to be set whenever editor is; callers
    // check operation first. operation is cleared either way, while editor keeps its last value.
    if ( editor != null ) {
      operation.commit();
      command = editor.createCommand();
      editor.deactivate();
    }
    operation = null; 
  }

  /**
   * Tool deactivation.
   */
  @Override public void deactivate()
  {
    // Removes every embedded-object figure registered by createClones and createEmbeddedObject
    // before the base deactivation.
    EmbeddedHelper.clearFigures();
    
    super.deactivate();
  }

  /**
   * Return cursor.
   * 
   * @return cursor for this tool.
   */
  @Override public Cursor getCursor()
  {
    return MireMexCursors.GE_NORMAL;
  }

  // ------------------- Drop Target Listener Methods

  /**
   * The mouse has entered a Drop Target when dragging elements.<br/>
   * Additionally it notifies a Drop Target when a Feedback should be provided to the user.
   * 
   * @param event -
   *          DropTargetEvent.<br/>
   * @return boolean value.
   */
  @Override public boolean dragEnter(DropTargetEvent event)
  {
    // Local drop operation.
    location = new PrecisionPoint(new Point(getViewer().getFigureCanvas().toControl(event.x, event.y)));
    // The event's screen point was converted to canvas coordinates above; this turns it into model
    // coordinates in place.
    translateEventToModel(location);
    
    lastLocation.setLocation(location);
    
    // Must run before event.detail is read and checked: it sets allowedOperations, elements and
    // droppedElement, which checkDropOperation and startOperation rely on.
    checkDropData(event);
    dropOperation = event.detail;

    // Check target.
    checkDropOperation(event);
    // With a usable operation the feedback is built and dragOver is called at once, so it appears
    // under the cursor without waiting for mouse movement.
    if(dropOperation!=DND.DROP_NONE){
      startOperation();
      dragOver(event);
    }
    return true;
  }

  /**
   * The operation being performed has changed. <br/>
   * Notifies the Drop Target whether the cursor should include the following operations: Move,
   * Copy, Link.<br/>
   * (Also this should show a new rollover indicator)
   * 
   * @param event -
   *          DropTargetEvent.<br/>
   * @return boolean value.
   */
  @Override public boolean dragOperationChanged(DropTargetEvent event)
  {
    // The previous operation is kept so feedback is rebuilt only when the resolved operation
    // really changes.
    int oldOperation = dropOperation;
    
    // check "alt" modifier
    updateModifiers(event);
    
    // Read after updateModifiers, which may have rewritten event.detail, and then narrowed by
    // checkDropOperation.
    dropOperation = event.detail;
    
    checkDropOperation(event);
    
    // A change commits the old feedback through dropOperation(), replacing command, and starts new
    // feedback unless the new operation is DROP_NONE.
    if(oldOperation != dropOperation){
      if(operation != null){
        dropOperation();
      }
      
      if(dropOperation != DND.DROP_NONE){
        startOperation();
        dragOver(event);
      }
    }
    
    return true;
  }

  /**
   * Updates state of the ALT modifier of the current operation and the drop operation of the event.
   * 
   * @param event - DropTargetEvent.
   */
  private void updateModifiers(DropTargetEvent event)
  {
    // The event maps to copy when its detail is DROP_NONE, or to link when both detail and offered
    // operations are exactly DROP_LINK; any other event gives no choice.
    int detail = DND.DROP_NONE;
    
    // Are we copying?
    if (event.detail == DND.DROP_NONE)
      detail = DND.DROP_COPY;
    
    // Or linking?
    if ((event.detail == DND.DROP_LINK) && (event.operations == DND.DROP_LINK))
          detail = DND.DROP_LINK;
      
    // With a choice and a running operation, the event is rewritten to that choice and the ALT bit
    // is added to the operation's modifiers; with no choice the ALT bit is removed. Without an
    // operation the event stays unchanged.
    if (detail != DND.DROP_NONE) {
      if (operation != null) {
        event.detail = detail;
          operation.setModifiers(operation.getModifiers() | ALT);
        }
      } else {
        if (operation != null) {
          operation.setModifiers(operation.getModifiers() & ~ALT);
        }
      }
     }
  
  /**
   * The cursor is moving over the Drop Target.<br/>
   * (Also this should show a new rollover indicator)
   * 
   * @param event -
   *          DropTargetEvent.<br/>
   * @return boolean value.
   */
  @Override public boolean dragOver(DropTargetEvent event)
  {
    // Check target.
    checkDropOperation(event);
    
    // Do operation.
	  location = new PrecisionPoint(new Point(getViewer().getFigureCanvas().toControl(event.x, event.y)));
    
    // Converts the canvas point to model coordinates as dragEnter does; checkDropOperation above
    // has already refreshed event.detail and event.operations for this move.
    translateEventToModel(location);

    // The operation follows the cursor and recomputes its feedback on each move.
    if(operation != null){
      operation.setLocation(location);
      operation.update();
      // valid remembers the last validity shown, so feedback is redrawn only when validation is on
      // and the result flips; the cast requires the editor to be an AbstractEditor in that case.
      if (operation.isValidation() && valid != operation.isValid()) {
        ((AbstractEditor)editor).updateFeedbackOperation(operation.getClass(), !operation.isValid());
        valid = operation.isValid();
    }
    }
    
    return true;
  }

  /**
   * Indicates that the mouse has left the Drop Target.<br/>
   * If a Drop does not occur (drop is called), then this provides an opportunity to clean up any
   * resources used during Drag/Drop.
   * 
   * @param event -
   *          DropTargetEvent.<br/>
   * @return boolean value.
   */
  @Override public boolean dragLeave(DropTargetEvent event)
  {
    // Leaving commits any running operation, which stores command, and hands control back to the
    // parent tool.
    if (operation!=null){
      dropOperation();
    }
    getToolManager().setActiveTool(parentTool);
    return true;
  }

  /**
   * Notifies the Drop Target of requested operation when the drop occurs.<br/>
   * This allows the listener to decide if it supports the operation and, if so, to set the
   * {@link DropTargetEvent#detail} field to the operation it supports. The Default is
   * {@link DND#DROP_NONE}.
   * 
   * @param event -
   *          DropTargetEvent.<br/>
   * @return boolean value.
   */
  @Override public boolean dropAccept(DropTargetEvent event)
  {
    // Accepts every drop; validity is decided later in drop.
    return true;
  }
  
  /**
   * Actually do the drop.
   * 
   * @param event -
   *          DropTargetEvent.<br/>
   * @return boolean value.
   */
  @Override public boolean drop(DropTargetEvent event)
  {
    getViewer().getFigureCanvas().getParent().setFocus();
    
    // Validity combines dragOver's last result with updateValidity; only a valid copy, move or
    // link drop changes the model, anything else restores the default tool.
    updateValidity();
    
    if (valid && (dropOperation == DND.DROP_COPY)) {
      
      // scaleType comes from the first road or rail clone, network ports skipped; if one is found
      // and the target is an agent class, changeAOCScaleIfNeeded gets it after the drop.
      ConvertGISSpaceToContinuousAction.MarkupType scaleType = null;
      
      if (clones != null) {
        for (AbstractModelElement e : clones) {
          if (e instanceof NetworkPort)
            continue;
          
          if ((e instanceof IRoadElement) || (e instanceof RoadNetwork) || (e instanceof IRailElement) || (e instanceof Railyard)) {
            scaleType = ScaleProcessor.getRequiredScaleType(getViewer().getContainerElement(), e);
            break;
          }
        }

        adjustObject3DScale();
      }
      
      // File drops queued their resource work when the data was read; it runs here, after clones
      // exist and before the command, since each action looks up its element's clone in cloneMap.
      // The queue is then emptied so the actions run once.
      if (!pendingActions.isEmpty()) {
        pendingActions.forEach(runnable -> runnable.run());
        pendingActions.clear();
      }
      
      // A specialized handler performs its own drop; otherwise the clones are added by dropClones.
      if (droppedElement != null) {
        droppedElement.performDrop(this);
      } else {
        dropClones();
      }
      
      if (scaleType != null && getViewer().getContainerElement() instanceof ActiveObjectClass) {
        ActiveObjectClass targetAOC = (ActiveObjectClass) getViewer().getContainerElement();
        ScaleProcessor.changeAOCScaleIfNeeded(targetAOC, scaleType);
      }
    } else if (valid && (dropOperation == DND.DROP_MOVE)) {
      dropElements();
    } else if (valid && (dropOperation == DND.DROP_LINK)) {
      dropEmbeddedObject();
    } else {
      getToolManager().setDefaultTool();
    }
    return true;
  }
  
  /**
   * Only when the clones contain 3D objects; if automatic scaling can't be set, code fields of
   * Group clones are passed to eraseCodeFields with a pattern matching getScale() as a whole word.
   */
  private void adjustObject3DScale() {
    List<AbstractModelElement> object3Ds = ModelUtilities.get3DObjects(clones);
    if (!object3Ds.isEmpty()) {
      boolean success = ScaleProcessor.setObject3DAutoScaleIfNeeded(object3Ds);
      if (!success) {
        ModelUtilities.eraseCodeFields(clones, e -> e instanceof Group, Pattern.compile("\\bgetScale\\(\\)"));
      }
    }
  }
  
  private void dropClones() {
    
    // DropCommand gets the target container, the clones, the creation command stored by
    // dropOperation and cloneMap; the label is singular when one element was dragged.
    DropCommand cmd = new DropCommand(getViewer().getContainerElement(), clones, this.command, false, cloneMap);
    cmd.executeInStack(elements.size() == 1 ? GraphicalEditorMessages.DropTool_AddElement : GraphicalEditorMessages.DropTool_AddElements);
    
    // The dropped elements returned by the command become the selection.
    getViewer().setSelectionToElements(cmd.getDroppedElements(), true);
    
    // start in-place editor for dropped label
    if (isActivated()) {
      // A single graphical clone goes straight into editing, using the command's first dropped
      // element: text opens a TextEditTool, an element showing a label a LabelEditTool, anything
      // else returns to the default tool. Nothing is switched once this tool is no longer
      // activated.
      if (clones.size() == 1 && clones.get(0) instanceof AbstractGraphicalElement) {
        AbstractGraphicalElement element = (AbstractGraphicalElement) cmd.getDroppedElements().iterator().next();
        if (element instanceof Text) {
          getToolManager().setActiveTool(new TextEditTool((Text) element));
        } else if (element.isShowLabel() && element.getLabel() != null)
          getToolManager().setActiveTool(new LabelEditTool(element, false));
        else 
          getToolManager().setDefaultTool();
      } else {
        getToolManager().setDefaultTool();
      }
    }
  }

  private void dropElements() {

    // Move passes the dragged originals with true as the fourth argument, where copy and link pass
    // false, and gives no clone map.
    DropCommand cmd = new DropCommand(getViewer().getContainerElement(), elements, this.command, true);
    cmd.executeInStack(elements.size() == 1 ? GraphicalEditorMessages.DropTool_MoveElement : GraphicalEditorMessages.DropTool_MoveElements);

    getViewer().setSelectionToElements(cmd.getDroppedElements(), true);
  
    if (isActivated()) {
      getToolManager().setDefaultTool();
    }
  }
  
  private void dropEmbeddedObject() {
    
    createPresentation();

    // One command adds the embedded object together with its presentation, if createPresentation
    // made one.
    DropCommand cmd = new DropCommand(getViewer().getContainerElement(), elements, this.command, false);
    cmd.executeInStack(GraphicalEditorMessages.DropTool_AddEmbeddedObject);

    // While still activated, the new object is selected and its label opened for editing.
    if (isActivated()) {
      getViewer().setSelectionToElement(embeddedObject, true);
      getToolManager().setActiveTool(new LabelEditTool(embeddedObject, false));
    }
  }

  /**
   * Check data dragged.
   * 
   * @param event -
   *          DropTargetEvent.<br/>
   */
  public void checkDropData(DropTargetEvent event)
  {
    // Starts from DROP_NONE; each early return keeps the value set at that point, and only the
    // general path at the end ANDs it with the source's offered operations.
    allowedOperations = DND.DROP_NONE;
    // event.data must be null or a Collection, otherwise the cast throws.
    data = ( Collection )event.data;
    
    // Dropping files?
    if( data == null){
      // With no data in the event, file paths are tried first, then the object held by
      // ObjectTransfer.
      if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
        Object transfer = FileTransfer.getInstance().nativeToJava(event.currentDataType);
        if (transfer instanceof String[]) {
          String[] files = (String[])transfer;
          
          List<AbstractGraphicalElement> elements = new ArrayList<AbstractGraphicalElement>();
          // Arrange elements vertically.
          int currentY = 0;
          
          // Each path becomes an element through createElementFromFile; unsupported files give
          // null and are skipped.
          for (String file : files) {
            AbstractGraphicalElement element = createElementFromFile(file);
            if (element != null) {
              element.setParent(getViewer().getContainerElement());
              
              // Elements are stacked from y 0: after a 35 high element the next starts at (20 +
              // 35) / 10 * 10 = 50.
              element.setY(currentY);
              
              // Next element goes below: margin (20 px) + height, rounded down to a multiple of 10.
              currentY += (20 + AlignHelper.getAlignBounds(element).height) / 10 * 10;
              
              elements.add(element);
            }
          }
          
          // If no file produced an element, data stays null and the method returns with DROP_NONE.
          if (!elements.isEmpty()) {
            this.data = elements;
          }
        }
      } else {
        // Dropping elements within Tree?
        this.data = ObjectTransfer.getInstance().getObject();
      }
      
      if (data == null) {
        return;
      }
    }

    IContainer container = null;
    
    // Only list data is checked; any other collection leaves DROP_NONE.
    if( data instanceof List){
      List list = (List)data;
      if (list.size() == 1) {
        Object element = list.get(0);
        // A single agent class is offered only as a link, and only when the viewer shows an agent
        // class that canConnect accepts; it returns before the source mask is applied.
        if(element instanceof ActiveObjectClass){
          activeClass = (ActiveObjectClass)element;
          allowedOperations = (getViewer().getContainerElement() instanceof ActiveObjectClass && canConnect(activeClass)) ?
                                DND.DROP_LINK : DND.DROP_NONE;
          return;
        }
        
        // Specialized handlers are chosen only inside an agent class; the first matching type in
        // this chain wins.
        if(getViewer().getContainerElement()  instanceof ActiveObjectClass){        
          if( element instanceof Shadow ){
            droppedElement = new DroppedShadow(this, (Shadow)element);
          } else if (element instanceof Attractor) {
            droppedElement = new DroppedAttractor(this, (Attractor)element);
          } else if (element instanceof RailStopline) {
            droppedElement = new DroppedStopline(this, (RailStopline)element);
          } else if (element instanceof RoadStopline) {
            droppedElement = new DroppedRoadStopline(this, (RoadStopline)element);
          } else if (element instanceof BusStop) {
            droppedElement = new DroppedRoadElement<BusStop>(this, (BusStop)element);
          } else if (element instanceof ParkingLot) {
            droppedElement = new DroppedRoadElement<ParkingLot>(this, (ParkingLot)element);
          } else if (element instanceof GISPoint) {
            droppedElement = new DroppedGISPoint(this, (GISPoint)element);
          } else if (element instanceof GISRoute) {
            droppedElement = new DroppedGISRoute(this, (GISRoute)element);
          } else if (element instanceof GISRegion) {
            droppedElement = new DroppedGISRegion(this, (GISRegion)element);
          } else if (element instanceof ConveyorSimpleStation) {
            droppedElement = new DroppedStation(this, (ConveyorSimpleStation)element);
          } else if (element instanceof ConveyorSpur) {
            droppedElement = new DroppedConveyorSplit(this, (ConveyorSpur)element);
          } else if (element instanceof PositionOnConveyor) {
            droppedElement = new DroppedPositionOnConveyor(this, (PositionOnConveyor)element);
          } else if (element instanceof FakeAgent) {
            droppedElement = new DroppedAgent(this, (FakeAgent)element);
          } else if (element instanceof BidirectionalLinkToAgents) {
            droppedElement = new DroppedBidirectionalLinkToAgents(this, (BidirectionalLinkToAgents)element);
          }
        }
        
        // Dimensions get a handler in any container, replacing one chosen above.
        if (element instanceof Dimension) {
          droppedElement = new DroppedDimension(this, (Dimension)element);
        }
          
        if( element instanceof Scale ){
          //may be customized by dynamics element containers only.
          if (!(getViewer().getContainerElement() instanceof ActiveObjectClass) || ((ActiveObjectClass)getViewer().getContainerElement()).getScale() != null) {
            // A scale can be copied only into an agent class that has none yet; otherwise nothing
            // is allowed.
            allowedOperations = DND.DROP_NONE;
            return;
          }
          // An allowed scale then falls through to the general checks, which skip it and end at
          // copy, plus move when it comes from another container.
          allowedOperations = DND.DROP_COPY;
        }

        // A handler decides the allowed operations itself, and the source mask below is not
        // applied.
        if (droppedElement != null) {
          allowedOperations = droppedElement.getAllowedDropOperations();
          return;
        }
      }
      
      // Check all elements for containers.
      Iterator iterate = list.iterator();
      // Every item must be a model element whose parent is a container, all sharing one parent;
      // the first item fixes that parent, and a mismatch or non-model item ends with DROP_NONE.
      while(iterate.hasNext()){
        Object object = iterate.next();
        if(object instanceof AbstractModelElement){
          AbstractModelElement modelElement = (AbstractModelElement)object;
          
          AbstractModelElement newContainer = modelElement.getParent();
          
          boolean container$Allowed =
            (newContainer instanceof IContainer) && 
            (container == null || newContainer == container);
          
          if(container$Allowed){
            container = (IContainer)newContainer;
            
            // elements is built once, from the whole list, and kept if already set.
            if (elements == null){
              elements = new ArrayList<AbstractModelElement>(list);
            }
  
            // Scales skip the remaining checks.
            if(modelElement instanceof Scale){
              continue;
            }
            
            // An agent class's own agent link can't be dragged out of it.
            if(modelElement instanceof AgentLink && 
               ((AgentLink)modelElement).getParent() instanceof ActiveObjectClass &&
               ((ActiveObjectClass)((AgentLink)modelElement).getParent()).getAgentLink() == modelElement){
              allowedOperations = DND.DROP_NONE;
              return;
            }
            
            // GIS elements can't be dropped into an agent type that has a scale owner.
            AbstractContainerElement ownerContainer = getViewer().getContainerElement();
            // GIS elements are refused when the target agent class has a scale owner.
            boolean dropGisToActiveObjectWithScale = ModelUtilities.checkGisElement(modelElement, false) && ((ownerContainer instanceof ActiveObjectClass) && 
                    ObjModelUtils.getScaleOwner((ActiveObjectClass) ownerContainer) != null);
            
            if (dropGisToActiveObjectWithScale){
                allowedOperations = DND.DROP_NONE;
                return;
            }
            
           // forbid copy/move any non-GIS markup into a container which has a scale owner
            if ((modelElement instanceof AbstractMarkup) && !(modelElement instanceof AbstractGISMarkup) && (ObjModelUtils.getScaleOwner(ownerContainer) != null)) {
              
              // The refusal is shown in an information dialog while the drag is still being
              // checked, before any drop happens.
              String msg = GraphicalEditorMessages.DropTool_MarkupIntoScaledContainerForbidden;
              
              MessageDialog dialog = new MessageDialog(null, "MireMex", null, msg, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
              dialog.open();
              allowedOperations = DND.DROP_NONE;
              return;
            }
            
    // Finally the target container itself must accept the element as a child.
    if (!ownerContainer.acceptAsChild(modelElement)) {
              allowedOperations = DND.DROP_NONE;
              return;
            }
                  
            continue;
          }
        }
        // Reached for a non-model item or a parent that isn't the shared container.
        allowedOperations = DND.DROP_NONE;
        return;
      }
      // All items passed, so copy is allowed; move is added when the nearest container of the
      // shared parent, found by findContainer, differs from the viewer's container. Dragging from
      // another container gives COPY|MOVE, within the same one COPY only. An empty list skips the
      // loop and gives copy alone.
      allowedOperations = DND.DROP_COPY;
    
      AbstractContainerElement oldContainer = findContainer((AbstractModelElement)container);
      
    if(oldContainer != null && oldContainer != getViewer().getContainerElement()){
      
      allowedOperations |= DND.DROP_MOVE;
    }
    }
    
    // For example, COPY|MOVE with a source offering only COPY leaves COPY.
    if( allowedOperations != DND.DROP_NONE) {
      // Restrict to the operations offered by the drag source.
      allowedOperations &= event.operations;
    }
  }
  
  private AbstractGraphicalElement createElementFromFile(String filePath) {
    // Creates the element at once but queues all resource registration and file copying in
    // pendingActions for drop(); the queued code updates the element's clone from cloneMap.
    // Returns null for unknown types and for archives without a matching 3D file.
    AbstractGraphicalElement element = null;
    
    FileTypeEnum fte = FileTypeEnum.detect(filePath);
    String modelFolder = getViewer().getContainerElement().getModel().getModelFolder();
    
    switch(fte) {
    case TEXT: {
      // Text: the path is made relative to the model folder; at drop time the resource is looked
      // up by that path, created with NewResourceCommand if missing and looked up again, then
      // referenced from the clone.
      RelativePathHelper prh = new RelativePathHelper(modelFolder, filePath, false);
      TextFile textFile = (TextFile) ElementCreator.createElement(TextFile.class, getViewer().getContainerElement());
      Model model = getViewer().getContainerElement().getModel();
      textFile.setType(TextFileTypeEnum.FILE);
      pendingActions.add(() -> {
          Resource file = model.getResourceManager().find(prh.getResultFilePath());
          if (file == null) {
            // Resource needs to be added to the Resource Manager.
            NewResourceCommand cmd = new NewResourceCommand(model, Paths.get(prh.getResultFilePath()));
            cmd.execute();
            file = model.getResourceManager().find(prh.getResultFilePath());
          }
          ((TextFile)cloneMap.get(textFile)).setResourceReference(new ResourceReference(file));
      });
      element = textFile;
      break;
    }
    
    case IMAGE: {
      // Image: only the file name is kept, so both the resource path and src sit directly in the
      // model folder.
      String fileName = new File(filePath).getName().toString();
      RelativePathHelper prh = new RelativePathHelper(modelFolder, fileName, false);
      File src = new File(modelFolder + File.separatorChar + fileName);
      
      Image img = (Image)ElementCreator.createElement(Image.class, getViewer().getContainerElement());
      
      // Width and height come from the dropped file's original image bounds.
      org.eclipse.swt.graphics.Point originalSize = FileUtils.getOriginalImageBounds(filePath);
      img.setWidth(originalSize.x);
      img.setHeight(originalSize.y);
      
      Model model = getViewer().getContainerElement().getModel();
      
      pendingActions.add(() -> {
        Resource imageResource = model.getResourceManager().find(prh.getResultFilePath());
        if (imageResource == null) {
          // Resource needs to be added to the Resource Manager.
          NewResourceCommand cmd = new NewResourceCommand(model, Paths.get(prh.getResultFilePath()));
          cmd.execute();
          imageResource = model.getResourceManager().find(prh.getResultFilePath());
        }
        ((Image)cloneMap.get(img)).addImageResourceRef(new ResourceReference(imageResource));
        // The copy runs after the resource is registered; copyResourceFile gets the model-folder
        // path and the dropped path.
        FileUtils.copyResourceFile(src, new File(filePath));
      });
    
      element = img;
      break;
    }
    
    case EXCEL: {
      // Excel: the same deferred lookup as for text, without setting a type.
      RelativePathHelper prh = new RelativePathHelper(modelFolder, filePath, false);
      ExcelFile excelFile = (ExcelFile) ElementCreator.createElement(ExcelFile.class, getViewer().getContainerElement());
      Model model = getViewer().getContainerElement().getModel();
      pendingActions.add(() -> {
          Resource file = model.getResourceManager().find(prh.getResultFilePath());
          if (file == null) {
            // Resource needs to be added to the Resource Manager.
            NewResourceCommand cmd = new NewResourceCommand(model, Paths.get(prh.getResultFilePath()));
            cmd.execute();
            file = model.getResourceManager().find(prh.getResultFilePath());
          }
          ((ExcelFile)cloneMap.get(excelFile)).setResourceReference(new ResourceReference(file));
      });
      element = excelFile;
      break;
    }
    
    case OBJECT3D: {
      // preserving physical file structure 
      RelativePathHelper prh = new RelativePathHelper(Paths.get(modelFolder, "3d").toString(), filePath, true);
      String modelResultPath = prh.getCopyFilePath();

      Object3D object = (Object3D)ElementCreator.createElement(
              Object3D.class, 
              getViewer().getContainerElement());

      element = object;
      
      // Registration comes first because the colour mappings are then read through its reference.
      pendingActions.add(() -> {
              ResourceReference ref = registerObject3DResource(object, modelResultPath, prh);
              FileUtils.copyResourceFile(new File(modelResultPath), new File(filePath));
              applyColorMappings(object, ref);
      });
      
      break;
    }
    
    case ZIP: {
      // An archive is accepted only if it contains a file matching DAE_FILTER; otherwise no
      // element is made.
      if (ZipUtils.containsFile(filePath, ZipUtils.DAE_FILTER, true)) {
        Object3D object = (Object3D)ElementCreator.createElement(Object3D.class, getViewer().getContainerElement());
        element = object;
        
        pendingActions.add(() -> {
          // Extraction happens at drop time; every extracted path is registered and colour mapped
          // in turn, and since each registration sets the clone's reference, the last path wins.
          List<String> archiveContentPaths = ZipUtils.extract3DFiles(filePath, modelFolder, ZipUtils.DAE_FILTER, true);
          for (String path : archiveContentPaths) {
            RelativePathHelper innerPrh = new RelativePathHelper(Paths.get(modelFolder, "3d").toString(), path, true);
            ResourceReference ref = registerObject3DResource(object, path, innerPrh);
            applyColorMappings(object, ref);
          }
        });
      }
      
      break;
    }
    
    // Unknown types give null, and the caller skips the file.
    default:
      break;
    }

    return element;
  }
  
  private void applyColorMappings(Object3D object, ResourceReference ref) {
    Optional<List<Object3DColorMapping>> colorTable = FileUtils.readObject3DColorMappings(ref);
    // When a colour table is found it is set on the original object and on its clone.
    if (colorTable.isPresent()) {
      object.setColorTable(colorTable.get());
      ((Object3D) cloneMap.get(object)).setColorTable(colorTable.get());
    }
  }
  
  private ResourceReference registerObject3DResource(Object3D object, String filePath, RelativePathHelper prh) {
    // If the lookup fails, a resource is created from filePath and looked up again under the same
    // name; the reference is then set on the clone, not the original.
    Model model = getViewer().getContainerElement().getModel();

    // search resource by name constructed as it appears in resource manager and not physically
    Resource res = model.getResourceManager().find("3d/" + prh.getResultFilePath());
    if (res == null) {
      // Resource needs to be added to the Resource Manager.
      NewResourceCommand cmd = new NewResourceCommand(model, Paths.get(filePath));
      cmd.execute();
      res = model.getResourceManager().find("3d/" + prh.getResultFilePath());
    }
    ResourceReference ref = new ResourceReference(res);
    ((Object3D) cloneMap.get(object)).setResourceReference(ref);
    RendererRegistry.dropRendererForFile(filePath);
    
    return ref;
  }
  
  /**
   * Get container from model element.
   * 
   * @param element - model element.
   * @return AbstractContainerElement.<br/>
   */
  private AbstractContainerElement findContainer(AbstractModelElement element)
  {
    // Walks up the parent chain starting at element itself and returns the first
    // AbstractContainerElement; null input or no container on the chain gives null.
    while (element != null)
    {
      if (element instanceof AbstractContainerElement)
      {
        return (AbstractContainerElement)element;
      }
      element = element.getParent();
    }
    
    return null;
  }
  
  /**
   * False outside an agent class; otherwise ValidationUtils decides for the viewer's class and the
   * dragged one.
   */
  private boolean canConnect(ActiveObjectClass dragnDrop){
    if(getViewer().getContainerElement()  instanceof ActiveObjectClass){  
      return ValidationUtils.canConnectClasses((ActiveObjectClass)getViewer().getContainerElement(), dragnDrop); 
    }
    return false;
  }

  
  /**
   * Check drop operation.
   * 
   * @param event -
   *          DropTargetEvent.<br/>
   */
  public void checkDropOperation(DropTargetEvent event)
  {
    // DROP_DEFAULT resolves to link when link is the only allowed operation, otherwise move before
    // copy, so COPY|MOVE picks MOVE.
    if (dropOperation == DND.DROP_DEFAULT) {
      if (allowedOperations == DND.DROP_LINK) {
        dropOperation = DND.DROP_LINK;
      } else if ((allowedOperations & DND.DROP_MOVE) != 0) {
        dropOperation = DND.DROP_MOVE;
      } else if ((allowedOperations & DND.DROP_COPY) != 0) {
        dropOperation = DND.DROP_COPY;
      }
    }
    
    // An operation outside allowedOperations, including an unresolved default, becomes DROP_NONE.
    if((dropOperation & allowedOperations) == 0){
      dropOperation = DND.DROP_NONE;
    }
    
    // The result is written back into the event; a handler may then adjust the event further using
    // the current location.
    event.detail = dropOperation;
    event.operations = allowedOperations;
    
    if (droppedElement != null) {
      droppedElement.checkDropOperation(event, location, this);
    }
  }
  
  @Override 
  public boolean isCatchAll() {
	  return true;
  }
  
  private void updateValidity() {
    // A drop needs either a handler or elements that ErrorDialogs.isDropAllowed accepts for the
    // target; ANDing with the validity dragOver recorded means this can only lower it.
    boolean v$dropAllowed = droppedElement != null || (elements != null && 
            ErrorDialogs.isDropAllowed(getViewer().getContainerElement(), elements)); 
    
    valid = valid && v$dropAllowed;
  }
}
