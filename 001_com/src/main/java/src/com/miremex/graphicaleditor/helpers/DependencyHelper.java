/*
 * Given a model element whose property has just changed, finds other elements whose drawing or
 * layout may depend on that change and passes each one to a caller-supplied ISuggestable callback.
 * The public entry sorts the property name into overlapping groups. A series of independent checks
 * on element type and property then each add their own dependents. Several checks recurse back
 * into the entry for connected flows and for shadows, or descend through containers and action
 * chains using the private helpers. Nothing is kept between calls, and the same element can reach
 * the callback more than once.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.GISMultiRegion;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DependencyHelper {
  /**
   * The property is matched by equals against fixed names, so any object works and unknown names
   * simply match fewer branches. newValue is read only for source or target changes on roads,
   * conveyors and paths, and is passed unchanged into recursive calls.
   */
  public static void suggestDependentElements(AbstractModelElement sourceElement, Object property, Object newValue, ISuggestable s) {
    // A label ends processing here, before even the services step.
    if(sourceElement instanceof Label) return;
    // Services dependents are added first, and processing goes on, because a Services element can
    // still match the later checks.
    if(sourceElement instanceof Services) suggestServiceDependents((Services)sourceElement, property, s);
    // Indicator changes propagate no further than the services step above.
    if("Indicator removed".equals(property) || "Indicator added".equals(property) || "Indicators changed".equals(property)) {
      return;
    }
    // Exclude From Build feeds are_propTransform, and through it every group below. Toggling it
    // therefore enables every group-based branch in this method.
    boolean are_propUnit = "Exclude From Build".equals(property);
    boolean are_propTransform = are_propUnit || "x".equals(property) || "y".equals(property);
    // Example: "x" sets transform and so also extended, size, shape, text, color and text_ext.
    // "Rotation" sets only the extended group, so it reaches attractors, slopes, groups and
    // escalators, but not connections or labels.
    boolean are_propTransformExtended = are_propTransform || "Rotation".equals(property);
    boolean are_propSize = are_propTransform || "Width".equals(property) || "Height".equals(property);
    // "pointlist changed" sets the shape and color groups but not the text group.
    boolean are_propShape = are_propSize || "pointlist changed".equals(property);
    boolean are_propText = are_propTransform || "Show label".equals(property) || "Name".equals(property) || "Array".equals(property) || "Type".equals(property);
    boolean are_propColor = are_propShape || "Line Color".equals(property);
    // Only a Flow gets its label refreshed when its point list changes; other elements' labels
    // ignore point list edits.
    boolean are_propText_Ext = are_propText || "ReplicationCode".equals(property) || "Replication".equals(property) || ("pointlist changed".equals(property) && sourceElement instanceof Flow);    
    if(are_propText_Ext && sourceElement instanceof AbstractGraphicalElement) {
      final AbstractGraphicalElement ge = (AbstractGraphicalElement)sourceElement;
      if(ge.getLabel() != null)
        s.suggest(ge.getLabel());        
    }
    // Attractors are suggested on transform, rotation, size, shape or line color changes.
    if(are_propTransformExtended || are_propColor) {
      if(sourceElement instanceof IAttractable) {
        final IAttractable e = (IAttractable)sourceElement;
        for(Attractor a : e.getAttractors())
          s.suggest(a);
      }
    }
    if(are_propTransformExtended || are_propColor) {
      if(sourceElement instanceof ISloped) {
        suggestSlope((ISloped)sourceElement, s);        
      }
    }    
    // Every incoming and outgoing connection is suggested. A Flow connection is also run through
    // this method as a source with the same property and newValue, so its own label and dependents
    // are included.
    if(are_propShape) {
      if(sourceElement instanceof IConnectable) {
        final IConnectable e = (IConnectable)sourceElement;
        for(IConnection in : e.getIncomingConnections()) {
          s.suggest((AbstractModelElement)in);
          if(in instanceof Flow) {
            suggestDependentElements((AbstractModelElement)in, property, newValue, s);
          }
        }
        for(IConnection out : e.getOutgoingConnections()) {
          s.suggest((AbstractModelElement)out);
          if(out instanceof Flow) {
            suggestDependentElements((AbstractModelElement)out, property, newValue, s);
          }
        }
      }
    }
    
    // Groups pass on transform and rotation changes to all nested children, together with their
    // labels and slopes.
    if(are_propTransformExtended) {
      if(sourceElement instanceof Group) {
        Group g = (Group)sourceElement;
        suggestDependentContainerElements(g, s);
      }
    }
    
    // The color group includes transform, size and shape changes, so a rail track's children
    // follow any of these.
    if(are_propColor) {
      if(sourceElement instanceof RailTrack) {
        RailTrack rt = (RailTrack)sourceElement;
        suggestDependentContainerElements(rt, s);
      }
    }
    
    // Because the size group already includes transform, this condition amounts to the extended
    // group plus Width or Height.
    if(are_propTransformExtended || are_propSize) {
      if(sourceElement instanceof EscalatorGroup) {
        EscalatorGroup eg = (EscalatorGroup)sourceElement;
        suggestDependentContainerElements(eg, s);
      }
    }
    
    // Overhead cranes and road networks have their children suggested for any property that gets
    // past the early returns.
    if(sourceElement instanceof OverheadCrane) {
      OverheadCrane oc = (OverheadCrane)sourceElement;
      suggestDependentContainerElements(oc, s);      
    }
  
    if(sourceElement instanceof RoadNetwork) {
      RoadNetwork network = (RoadNetwork)sourceElement;
      suggestDependentContainerElements(network, s);
    }
    
    // A GIS map refreshes its own children and every embedded object presentation that shares its
    // parent container. For placed temporary elements it refreshes those too.
    if(sourceElement instanceof GISMap && (are_propColor || "Scale".equals(property) || "Latitude".equals(property) || "Longitude".equals(property) 
                                            || "Generalization depends on absolute value".equals(property) 
                                            || "Generalization depends on map scale".equals(property))) {
      GISMap gisMap = (GISMap)sourceElement;
      suggestDependentContainerElements(gisMap, s);
      AbstractContainerElement container = ObjModelUtils.getParentContainer(gisMap);
      for(AbstractGraphicalElement e : container.getGraphicalChildren()) {
        if(e instanceof EmbeddedObjectPresentation) {
          s.suggest(((EmbeddedObjectPresentation)e));
        }
      }
      
      //suggest temporary GIS map regions
      TemporaryModelElements tempManager = TemporaryModelElements.getInstance();
      TemporaryModelElementsSet set = tempManager.getElementsSet();
      if (set != null){
        Object targetContainer = tempManager.getElementsSet().getTargetContainer();
        if (targetContainer == sourceElement){
          List tempElements = set.getElements();
          for(Object o : tempElements) {
            TemporaryModelElement tempElement = (TemporaryModelElement)o;
            AbstractModelElement tempRegion = tempElement.getElement();
            if (tempRegion instanceof GISMultiRegion){
              List regions = ((GISMultiRegion)tempRegion).getRegions();
              for (Object obj : regions){
                s.suggest((AbstractModelElement)obj);
              }
            }else {
              s.suggest(tempRegion);
            }
          }
        }
      }
    }
    
    // Excluding a container from build affects all of its descendants, at any depth.
    if(are_propUnit && ModelUtilities.isContainer(sourceElement)) {
      suggestDependentContainerElements((IGraphicalContainer)sourceElement, s);
    }
    
    // Only a stock with a custom equation style is handled here. When its equation-related
    // properties change, the Links entering the stock, and those entering any of its shadows, are
    // suggested; other connection kinds are skipped.
    if(sourceElement instanceof StockVariable && ((StockVariable)sourceElement).getEquationStyle() == EquationStyleEnum.custom) {
      if("Equation Style".equals(property) || "Initial Value".equals(property) || "Expression".equals(property) || "Item Expression".equals(property) ) {
        StockVariable sv = (StockVariable)sourceElement;
        for(IConnection in : sv.getIncomingConnections()) {
          if(in instanceof Link) {
            s.suggest((AbstractModelElement)in);
          }
        }
        for(Iterator it = sv.getShadows().iterator(); it.hasNext();) {
          for(IConnection in : ((Shadow)it.next()).getIncomingConnections()) {
            if(in instanceof Link) {
              s.suggest((AbstractModelElement)in);
            }
          }
        }
      }
    }
    
    // The parent is cast to ActiveObjectClass, and all of its connectors are scanned. A connector
    // is suggested when a resolved source or target reference points to this exact embedded
    // object. A connector with both ends on the object is suggested twice.
    if(are_propTransform && sourceElement instanceof EmbeddedObject) {
      EmbeddedObject embo = (EmbeddedObject)sourceElement;
      ActiveObjectClass aoc = (ActiveObjectClass)embo.getParent();
      for(Connector connector : aoc.getConnectors()) {
        if(connector.getSource() != null && connector.getSource() instanceof EmbeddedConnectableReference) {
          EmbeddedConnectableReference cr = (EmbeddedConnectableReference)connector.getSource();
          if(cr.isResolved() && cr.getEmbeddedObject() == embo) {
            s.suggest(connector);
          }
        }
        if(connector.getTarget() != null && connector.getTarget() instanceof EmbeddedConnectableReference) {
          EmbeddedConnectableReference cr = (EmbeddedConnectableReference)connector.getTarget();
          if(cr.isResolved() && cr.getEmbeddedObject() == embo) {
            s.suggest(connector);
          }
        }
      }
    }
    
    // For these shape file properties the parent is suggested, not the shape file itself.
    if(sourceElement instanceof GISShapeFile && (("Shape File Name".equals(property) || "Show At Runtime".equals(property) || "Fill Color".equals(property)) || "Line Color".equals(property))) {
      s.suggest(sourceElement.getParent());
    }
    
    // Each shadow is suggested and then run through this method as a source. Its labels,
    // attractors, connections and other dependents therefore follow the same property change.
    if(sourceElement instanceof IShadowable && (are_propUnit || "External".equals(property) || "Array".equals(property) || "Constant".equals(property) 
        || "Flow".equals(property) || "Name".equals(property) || "Width".equals(property) || "Color".equals(property) || "Height".equals(property))) {
      IShadowable shadowable = (IShadowable)sourceElement;
      for(Shadow shadow : shadowable.getShadows()) {
        s.suggest(shadow);
        suggestDependentElements(shadow, property, newValue, s);
      }
    }
    
    // An expression's owner is suggested for any property, provided a parent exists.
    if(sourceElement instanceof Expression && sourceElement.getParent() != null) {
      s.suggest(sourceElement.getParent());
    }
    
    // A parameter value suggests its grandparent, and only when both levels exist.
    if(sourceElement instanceof ParamValue) {
      ParamValue param = (ParamValue)sourceElement;
      if(param.getParent() != null && param.getParent().getParent() != null) {
        s.suggest(param.getParent().getParent());        
      }
    }

    // For action elements the whole enclosing chain is redrawn, starting from a head found by
    // walking back along the previous links.
    if(sourceElement instanceof AbstractActionElement && (are_propSize || 
        "Decision Link to Next Element".equals(property) || "ReturnType".equals(property) ||
        "True Action".equals(property) || "False Action".equals(property) || "Fisrt element of loop body".equals(property) || "Appearance of Decision Elements".equals(property))) {
      AbstractActionElement action = (AbstractActionElement)sourceElement;
      AbstractActionElement first = action;
      // first moves back only past a Decision or loop whose next is not the current action,
      // meaning the current action sits in one of its branches or its body. The last such element
      // reached is the outermost one. Example: D.next is B and A is in D's true branch. Starting
      // at A gives first = D, so D, both of its branches and B are suggested. Starting at B keeps
      // first = B, so only B onward is suggested.
      while(action.getPrevious() != null) {
        if((action.getPrevious() instanceof Decision || action.getPrevious() instanceof AbstractLoop) && action.getPrevious().getNext() != action) {
          first = action.getPrevious();
        }
        action = action.getPrevious();
      }
      suggestActionChain(first, s);
    }
    
    // Changing a transition that leaves a Branch refreshes the branch's other outgoing
    // connections, not the transition itself.
    if(sourceElement instanceof Transition && (are_propUnit || "Default Transition".equals(property) || "Connection Source".equals(property))) {
      Transition t = (Transition)sourceElement;
      if(t.getSource() instanceof Branch) {
        Branch b = (Branch)t.getSource();
        for(IConnection c : b.getOutgoingConnections()) {
          if(t != c) {
            s.suggest((AbstractModelElement)c);
          }
        }
      }
    }
    
    // A scale change reaches elements anywhere under the parent container: presentations whose
    // scale is calculated automatically, the children of road, conveyor and rail networks, paths,
    // auto-scaled 3D objects, cranes and lifts.
    if(sourceElement instanceof Scale && (are_propUnit || "Length".equals(property) || "Type".equals(property) || "Length Model".equals(property) || "Length Units".equals(property) || "Scale".equals(property))) {
      AbstractContainerElement container = ObjModelUtils.getParentContainer(sourceElement);
      suggestAutoScaledPresentations(container.getGraphicalChildren(), s);
      ObjModelUtils.collectElements(container, RoadNetwork.class, Level.class).forEach(roadNetwork -> suggestDependentContainerElements(roadNetwork, s));
      ObjModelUtils.collectElements(container, ConveyorNetwork.class, Level.class).forEach(conveyorNetwork -> suggestDependentContainerElements(conveyorNetwork, s));
      ObjModelUtils.collectElements(container, Railyard.class, Level.class).forEach(railyard -> suggestDependentContainerElements(railyard, s));
      ObjModelUtils.collectElements(container, Path.class, Network.class).forEach(s::suggest);
      ObjModelUtils.collectElements(container, Object3D.class, Group.class).forEach(o -> { if(o.isAutoScale()) s.suggest(o); });
      ObjModelUtils.collectElements(container, Crane.class, ActiveObjectClass.class).forEach(crane -> s.suggest(crane));
      ObjModelUtils.collectElements(container, OverheadCrane.class, ActiveObjectClass.class).forEach(crane -> s.suggest(crane));
      ObjModelUtils.collectElements(container, Lift.class, ActiveObjectClass.class).forEach(lift -> s.suggest(lift));
    }
    
    // The element is cast to IConnection. Its current endpoints are suggested for any property.
    if(sourceElement instanceof Road || sourceElement instanceof Conveyor || sourceElement instanceof Path) {
      IConnection c = (IConnection)sourceElement;
      if(c.getSource() != null) {
        s.suggest((AbstractModelElement)c.getSource());
      }
      if(c.getTarget() != null) {
        s.suggest((AbstractModelElement)c.getTarget());
      }
      // The endpoint named by the change is also suggested, whatever getSource or getTarget
      // returns at this point.
      if("Connection Source".equals(property) && newValue instanceof IConnectable) {
        s.suggest((AbstractModelElement)newValue);
      }
      if("Connection Target".equals(property) && newValue instanceof IConnectable) {
        s.suggest((AbstractModelElement)newValue);
      }
      if(ModelUtilities.isContainer(sourceElement)) {
        suggestDependentContainerElements((IGraphicalContainer)sourceElement, s);
      }
    }
    
    // Shape changes on conveyors or paths refresh every crane and overhead crane under the same
    // parent container.
    if((are_propShape && (sourceElement instanceof Conveyor || sourceElement instanceof Path))) {
      ObjModelUtils.collectElements(ObjModelUtils.getParentContainer(sourceElement), Crane.class, ActiveObjectClass.class).forEach(t -> s.suggest(t));
      ObjModelUtils.collectElements(ObjModelUtils.getParentContainer(sourceElement), OverheadCrane.class, ActiveObjectClass.class).forEach(t -> s.suggest(t));
    }
    
    if(sourceElement instanceof ColorMapping && "Item Color".equals(property)) {
      s.suggest(sourceElement.getParent());
    }
    
    // The bridge settings listed here are shown by its parent, so the parent is suggested.
    if(sourceElement instanceof OverheadCraneBridge && ("BRIDGE_PARKING_POSITION".equals(property) || "TROLLEY_LOCATION".equals(property) ||"CRANE_COLOR_PROP".equals(property)  )) {
      s.suggest(sourceElement.getParent());
    }
    
  }

  /**
   * Depth-first search through nested graphical containers. It collects presentations whose scale
   * type is calculated automatically and does not descend into presentations themselves.
   */
  private static void suggestAutoScaledPresentations(Collection<? extends AbstractModelElement> children, ISuggestable s) {
    for(AbstractModelElement child : children) {
      if(child instanceof EmbeddedObjectPresentation) {
        EmbeddedObjectPresentation p = (EmbeddedObjectPresentation)child;
        if(p.getScaleType() == EoPresentationScaleTypeEnum.AUTOMATICALLY_CALCULATED) {
          s.suggest(p);
        }
      } else if(child instanceof IGraphicalContainer) {
        suggestAutoScaledPresentations(((IGraphicalContainer)child).getGraphicalChildren(), s);
      }
    }        
  }

  /**
   * The slope is suggested only when the element is sloped and has a slope object; otherwise
   * nothing happens.
   */
  private static void suggestSlope(ISloped sloped, ISuggestable s) {
    if(sloped.isSloped() && sloped.getSlope() != null) {
      s.suggest(sloped.getSlope());      
    }
  }

  /**
   * Follows next links from action to the end of the chain. For each Decision it recurses into the
   * false branch and then the true branch, and for each loop into its body. A null action ends a
   * chain, so an empty branch adds nothing.
   */
  private static void suggestActionChain(AbstractActionElement action, ISuggestable s) {
    while(action != null) {
      s.suggest(action);
      if(action instanceof Decision) {      
        Decision d = (Decision)action;
        suggestActionChain(d.getFalseAction(), s);
        suggestActionChain(d.getTrueAction(), s);
      } else if(action instanceof AbstractLoop) {
        AbstractLoop l = (AbstractLoop)action;
        suggestActionChain(l.getBodyAction(), s);
      }
      action = action.getNext();
    }
  }
  
  /**
   * Any of the three color properties refreshes the services. Queue and reversed queue lists are
   * only touched for a ServiceWithLine, and each only for its own property.
   */
  private static void suggestServiceDependents(Services sourceElement, Object property, ISuggestable s) {
    Services container = (Services)sourceElement;
    boolean are_propServiceColor = "Service color".equals(property);
    boolean are_propQueueColor = "Queue Color".equals(property);
    boolean are_propReverseQueueColor = "Reverse Queue Color".equals(property);
    if(are_propServiceColor || are_propQueueColor || are_propReverseQueueColor) {
      for(AbstractModelElement e : container.getServices()) {
        s.suggest(e);
      }
    }
    if(sourceElement instanceof ServiceWithLine) {
      ServiceWithLine sl = (ServiceWithLine)sourceElement;
      if(are_propQueueColor) {
        for(AbstractModelElement e : sl.getQueues()) {
          s.suggest(e);
        }
      }
      if(are_propReverseQueueColor) {
        for(AbstractModelElement e : sl.getReversedQueues()) {
          s.suggest(e);
        }
      }      
    }    
  }  

  /**
   * Suggests every descendant of the container depth-first, each followed by its label and slope,
   * but never the container passed in. Example: group G holding H, where H holds shape X. The
   * order is H, H's label, then X and its label.
   */
  public static void suggestDependentContainerElements(IGraphicalContainer c, ISuggestable s) {
    for(AbstractModelElement child : c.getGraphicalChildren()) {
      s.suggest(child);
      if(child instanceof AbstractGraphicalElement) { 
        AbstractGraphicalElement ge = (AbstractGraphicalElement)child;
        if(ge.getLabel() != null) {
          s.suggest(ge.getLabel());
        }
      }
      if(child instanceof ISloped) {
        suggestSlope((ISloped)child, s);
      }
      if(ModelUtilities.isContainer(child)) {
        suggestDependentContainerElements((IGraphicalContainer)child, s);        
      }
    }
  }
  
  /**
   * Receives each dependent element found; the helpers here only ever call suggest.
   */
  public static interface ISuggestable {
    void suggest(AbstractModelElement element);
  }
    
}
