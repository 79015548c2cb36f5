/*
 * Builds editor helpers around a container element. Running the action swaps in an element
 * selection tool whose callback prints each picked element to standard error. One static helper
 * fills a "Create" submenu whose entries add prebuilt elements from palette groups and
 * non-developer libraries to the container. The other adds an action that reads the container's
 * model and prints class relationship groups to standard output. The submenu's elements are built
 * once, when the menu is filled, and its actions add those same instances on every run.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.actions.refactor.CreateFlowchartBlockAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.tools.ElementSelectionTool;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.util.Pair;
import com.miremex.views.palette.GEPaletteView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class TestAction extends AbstractViewerAction
{

    public TestAction(FigureCanvasViewer viewer)
    {
        super(viewer);
        setText("Test");
    }

    @Override
    public void run()
    {
        super.run();
        // The selection tool starts from a new empty list and gets a callback that only logs the
        // chosen element, so picking an element changes nothing in the model.
        getViewer().getToolManager().setActiveTool(new ElementSelectionTool<>(new ArrayList<>(),
            element ->
            {
                System.err.println("ChooseAction.run().new Selectable() {...}.select():" + element);
            }
        ));
    }
    
    // adds a "Create" submenu that puts palette and library elements into the container
    @SuppressWarnings("unchecked")
    public static void createAllElementsActions(IMenuManager menu, AbstractContainerElement container)
    {
        // A HashMap does not keep insertion order, so the palettes are visited, and their groups
        // created, in hash order rather than the order of these puts.
        Map<String, Class<?>[]> palettes = new HashMap<>();
        palettes.put("analysisItems", GEPaletteView.analysisItems);
        palettes.put("connectivityItems", GEPaletteView.connectivityItems);
        palettes.put("controlsItems", GEPaletteView.controlsItems);
        palettes.put("decisionItems", GEPaletteView.decisionItems);
        palettes.put("markupItems", GEPaletteView.markupItems);
        palettes.put("modelItems", GEPaletteView.modelItems);
        palettes.put("presentationItems", GEPaletteView.presentationItems);
        palettes.put("presentation3DItems", GEPaletteView.presentation3DItems);
        palettes.put("sdItems", GEPaletteView.sdItems);
        palettes.put("stateChartItems", GEPaletteView.stateChartItems);
        
        // Keeps groups in the order they are first created: palette keys in hash order, then
        // libraries in workspace order. The submenu entries follow this order.
        Map<String, List<AbstractModelElement>> groups = new LinkedHashMap<>();
        // to skip classes already added from another palette
        Set<Class<?>> classes = new HashSet<>(); 
        // native palettes
        palettes.forEach((key, items) ->
        {
            // putIfAbsent keeps an existing list, so a later source with the same key appends to
            // that group instead of replacing it.
            groups.putIfAbsent(key, new ArrayList<>());
            for (Class<?> type : items)
            {
                String name = type.getSimpleName();
                // Types named with "Fake", the type named "Dimension" and every shape type are
                // never instantiated here.
                if (name.contains("Fake")) continue;
                if (name.equals("Dimension")) continue;
                if (AbstractShape.class.isAssignableFrom(type)) continue;
                // An element is built for every type that passes the filters above, before the
                // graphical and duplicate checks decide whether it is kept.
                AbstractModelElement element = ElementCreator.createElement((Class<? extends AbstractModelElement>) type, container);
                // The classes set makes a type listed in several palettes land only in the first
                // palette visited, which depends on the HashMap order.
                if (element instanceof AbstractGraphicalElement && ! classes.contains(type))
                {
                    // Animation-layer and statechart elements are dropped after creation, and
                    // their type is not recorded, so later palettes listing the same type build
                    // and drop it again.
                    if (element instanceof AbstractAnimationLayerElement || element instanceof AbstractStateChartElement) continue; 
                    ((AbstractGraphicalElement)element).setShowLabel(true);
                    // Each kept element is named after its type with a leading underscore, for
                    // example type Parameter becomes "_Parameter".
                    element.setName("_" + name);
                    groups.get(key).add(element);
                    classes.add((Class<?>)type);
                }
            }
        });
        // non-developer libraries
        MiremexWorkspace.getWorkspace().getLibraries().stream()
            .filter(l -> ! l.isDeveloperMode())
        .forEach(library -> 
        {
            String key = library.getName();
            groups.putIfAbsent(key, new ArrayList<>());
            for (AOCEntry entry : library.getAocEntries())
            {
                ActiveObjectClass aoc = entry.getActiveObjectClass();
                // Library classes whose name ends with "Descriptor" get no menu element.
                if (aoc.getName().endsWith("Descriptor")) continue;
                // library blocks are created as embedded objects of their class
                groups.get(key).add(CreateFlowchartBlockAction.createEOFromAOC(aoc));
            }
        });
        
        
        // Adds the elements of every group, group by group in map order.
        Action addAllAction = new Action()
        {
            @Override
            public void run()
            {
                groups.values().forEach(l -> l.forEach(container::addModelElement));
            }
        };
        MenuManager manager = new MenuManager("Create", "create");
        for (String key : groups.keySet())
        {
            Action action = new Action()
            {
                @Override
                public void run()
                {
                    // The list is captured when the menu is filled, so each run passes the same
                    // element instances to addModelElement again.
                    groups.get(key).forEach(container::addModelElement);
                }
            };
            action.setText(key);
            manager.add(action);
        }
        
        addAllAction.setText("All");
        // The resulting layout is a separator, the Create submenu, then another separator. Inside
        // the submenu, one entry per group comes first, then a separator and "All".
        menu.add(new Separator());
        menu.add(manager);
        menu.add(new Separator());
        
        manager.add(new Separator());
        manager.add(addAllAction);
    }

    
    
    /**
     * The relationship data is computed only when the added action runs, so it reflects the model
     * at that moment, not when the menu was built.
     */
    public static void createZoomOutViewDataActions(IMenuManager menu, AbstractContainerElement container)
    {
        Consumer<ActiveObjectClass> printClass = clazz -> System.out.println("\t- "+clazz.getName());
        BiConsumer<ActiveObjectClass, Collection<ActiveObjectClass>> printGroup = (root, group)
            ->
            {
                // The owner line ends with a colon only when it has members. Owner A with member B
                // prints "\t- A:" then "\t\t- B", and an empty group prints just "\t- A".
                System.out.println("\t- " + root.getName() + (group.isEmpty() ? "" : ":"));
                group.forEach(kid -> System.out.println("\t\t- "+kid.getName()));
            };
        // Classes and embedded objects marked as excluded from build are left out of every
        // relationship computed below.
        Predicate<? super AbstractModelElement> notExcluded = e -> !e.isExcludeFromBuild();
        // replicated embedded objects of a resolved class without ports
        Predicate<? super EmbeddedObject> isReplicatedPortless = eo -> eo.isReplicatedFlag() && eo.getAocReference().isResolved() && eo.getAocReference().getElement().getPorts().isEmpty();
        
        Action writeAction = new Action()
        {
            @Override
            public void run()
            {
                // The model is looked up from the container on every run.
                Model model = container.getModel();
                // all classes, ordered by name
                Set<ActiveObjectClass> aocs = model.getActiveObjectClasses().stream()
                    .filter(notExcluded)
                    .collect(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(AbstractModelElement::getName))));
                
                // all roots
                Set<ActiveObjectClass> roots = model.getExperiments().stream()
                    .filter(notExcluded)
                    .map(Experiment::getActiveObjectClass)
                    .collect(Collectors.toSet());
                
                // encapsulation links
                Map<ActiveObjectClass, List<ActiveObjectClass>> encapsulationLinks = aocs.stream()
                    .collect(Collectors.toMap(Function.identity(), aoc -> aoc.getEmbeddedObjects().stream()
                        .filter(notExcluded)
                        // skip replicated portless embedded objects
                        .filter(isReplicatedPortless.negate())
                        // expand the list of embeddeds to their types
                        .map(eo -> eo.getAocReference().getElement())
                        .filter(aocs::contains)
                        // keep only first
                        .distinct()
                        .collect(Collectors.toList())
                    ));
                
                // inverse encapsulation links - utility usage
                Map<ActiveObjectClass, List<ActiveObjectClass>> utilityLinks = new HashMap<>();
                // Inverts owner-to-embedded links into embedded-to-owners. If A and B both embed
                // C, the result is C → [A, B].
                encapsulationLinks.entrySet().stream()
                    .flatMap(entry -> entry.getValue().stream().map(value -> new Pair<>(entry.getKey(), value))) // owner to embedded class pairs
                    .forEach(pair -> utilityLinks.computeIfAbsent(pair.getSecond(), k -> new ArrayList<>()).add(pair.getFirst()));
                
                // keep only classes embedded in at least two owners
                utilityLinks.values().removeIf(uses -> uses.size() < 2);
                // and reflect this in the original map
                encapsulationLinks.values().forEach(nesteds -> nesteds.removeIf(utilityLinks::containsKey));
                
                // agent creator parameters of non-developer library classes
                Map<ActiveObjectClass, List<Parameter>> agentCreatorParameters = MiremexWorkspace.getWorkspace().getLibraries().stream()
                    .filter(l -> ! l.isDeveloperMode())
                    .flatMap(l -> l.getAocEntries().stream())
                    .map(AOCEntry::getActiveObjectClass)
                    .collect(Collectors.toMap(Function.identity(), aoc -> aoc.getParameters().stream()
                        .filter(p -> p.getParamEditor().getEditorContolType() == EditorControlEnum.AGENT_CREATOR)
                        .collect(Collectors.toList())));
                // drop classes without such parameters
                agentCreatorParameters.values().removeIf(List::isEmpty);
                // Names are unique here because the TreeSet already collapsed classes with equal
                // names, so toMap cannot hit a duplicate key.
                Map<String, ActiveObjectClass> classesByName = aocs.stream().collect(Collectors.toMap(AbstractModelElement::getName, Function.identity()));
                
                // matches "new ClassName(" with optional model package in parameter code
                Pattern pattern = Pattern.compile("new\\s+(?:" + model.getJavaPackageName()+"\\s*\\.\\s*)?(\\w+)\\s*\\(");
                // For each class, its embedded objects of a library class with agent-creator
                // parameters are taken, and each non-empty parameter value's code is searched once
                // for "new X(". Only the first match per value counts. With package p, the code
                // "new p.Truck()" yields "Truck", which is kept only if it names a class in aocs.
                Map<ActiveObjectClass, List<ActiveObjectClass>> populationLinks = aocs.stream()
                    .collect(Collectors.toMap(Function.identity(), aoc -> aoc.getEmbeddedObjects().stream()
                        .filter(notExcluded)
                        .filter(eo -> eo.getAocReference().isResolved())
                        // must have agent creator parameter
                        .filter(eo -> agentCreatorParameters.containsKey(eo.getAocReference().getElement()))
                        .flatMap(eo -> agentCreatorParameters.get(eo.getAocReference().getElement()).stream()
                            .map(eo::getParamValue)
                            .filter(pv -> pv != null && ! ModelUtilities.isEmpty(pv.getValue()))
                        )
                        // scan for instantiated classes
                        .map(pv -> pv.getValue().getCode())
                        .map(pattern::matcher).filter(Matcher::find)
                        .map(m -> m.group(1)) 
                        .map(classesByName::get)
                        .filter(Objects::nonNull)
                        .distinct()
                        .collect(Collectors.toList())
                    ));
                // Classes whose embedded objects create no known class are removed, so they print
                // no population group.
                populationLinks.values().removeIf(List::isEmpty);
                
                // replicated elements
                Map<ActiveObjectClass, List<ActiveObjectClass>> replicatedLinks = aocs.stream()
                    .collect(Collectors.toMap(Function.identity(), aoc -> aoc.getEmbeddedObjects().stream()
                        .filter(notExcluded)
                        .filter(isReplicatedPortless)
                        // expand the list of embeddeds to their types
                        .map(eo -> eo.getAocReference().getElement())
                        .filter(aocs::contains)
                        // keep only first
                        .distinct()
                        .collect(Collectors.toList())
                    ));
                // Classes without replicated portless children are removed before merging.
                replicatedLinks.values().removeIf(List::isEmpty);
                // merge population and replicated links
                Map<ActiveObjectClass, Set<ActiveObjectClass>> flowchartLinks = new HashMap<>();
                // keep order of insertion
                Stream.concat(populationLinks.entrySet().stream(), replicatedLinks.entrySet().stream())
                    .forEach(entry -> flowchartLinks.computeIfAbsent(entry.getKey(), aoc -> new LinkedHashSet<>()).addAll(entry.getValue()));
                
                // inheritance links
                Map<ActiveObjectClass, List<ActiveObjectClass>> inheritanceLinks = aocs.stream()
                    .filter(aoc -> aoc.getExtendsReference() != null)
                    .filter(aoc -> aocs.contains(aoc.getExtendsReference().getElement()))
                    .collect(Collectors.groupingBy(aoc -> aoc.getExtendsReference().getElement()));
                
                // ----------------------------------
                // ------------- print --------------
                // ----------------------------------
                System.out.println("-------------------------------------------");
                // Roots are the classes of experiments that are not excluded from build, printed
                // in set order.
                System.out.println("roots:");
                roots.forEach(printClass);
                System.out.println();
                
                System.out.println("encapsulationLinks:");
                // Every class in aocs prints here, including those whose group became empty after
                // the shared classes were removed.
                encapsulationLinks.forEach(printGroup);
                System.out.println();
                
                // Each line pair reads shared class first, then the two or more classes that embed
                // it.
                System.out.println("utilityUsageLinks: # inverse, child-to-owner direction");
                utilityLinks.forEach(printGroup);
                System.out.println();
                
                System.out.println("flowchartAndPopulationUsageLinks:");
                // Within each class's set, population targets come before replicated ones, and a
                // class reached both ways appears once.
                flowchartLinks.forEach(printGroup);
                System.out.println();
                
                System.out.println("inheritanceLinks:");
                // Printed as the parent class followed by its direct subclasses, counting only
                // parents and children that are both in aocs.
                inheritanceLinks.forEach(printGroup);
                System.out.println();
            }
        };
        writeAction.setText("Write Zoom Out View data to console");
        menu.add(new Separator());
        menu.add(writeAction);
    }
}
