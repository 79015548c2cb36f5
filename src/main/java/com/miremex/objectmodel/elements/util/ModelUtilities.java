/*
 * Static helpers that answer questions about the element tree. Most of them walk upward through
 * getParent chains, or downward through IReadContainer children recursively, and return the first
 * match, a collected list or a flag. State such as being ignored, locked or drawn in a mode is
 * inherited, so it is worked out by walking up to ancestors or enclosing groups rather than read
 * from the element alone. The geometry helpers turn element settings into drawn sizes and build
 * point lists for rendering, including a test for polygons that cross themselves and a conversion
 * of point lists into Bezier control points. Nothing is shared between calls except the
 * unmodifiable set of library packages.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.components.tooltip.LibraryEnum;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3DImpl;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.IMarkupElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCrane;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Helpers over the object model: finding elements and their containers, the effective state of
 * elements (ignored, locked, draw mode), and geometry of model elements.
 */
public final class ModelUtilities {
	/** The Java packages of the libraries that come with the program. */
	public static final Set<String> LIBRARY_PACKAGES = Arrays.stream(LibraryEnum.values())
			.map(LibraryEnum::getPackageName).collect(Collectors.toUnmodifiableSet());

	/**
	 * Everything here is static, so no instances are made.
	 */
	private ModelUtilities() {
	}

	// ------------------------------------------------------------------ containment

	/** Whether the element holds graphical children (groups, networks, levels, classes, ...). */
	public static boolean isContainer(Object element) {
		return element instanceof IGraphicalContainer;
	}

	/** Whether the element is a graphical container placed inside another one (a group, a network, ...). */
	public static boolean isNestedContainer(Object element) {
		// Containers that can be ordered inside a parent count as nested, but top-level container
		// elements such as agent classes do not.
		return element instanceof IOrderableContainer && !(element instanceof AbstractContainerElement);
	}

	/** Whether the element is markup that holds markup (a network, services, ...). */
	public static boolean isMarkupContainer(Object element) {
		return element instanceof IMarkupElement && element instanceof IGraphicalContainer;
	}

	/** A network that holds exactly one element (such as a lone road crossing). */
	public static boolean isSingleElementNetwork(IGraphicalContainer container) {
		// Only markup aggregators qualify, and only direct graphical children are counted, so an
		// element nested deeper does not change the count.
		return container instanceof OMAbstractMarkupAggregator && container.getGraphicalChildren().size() == 1;
	}

	/** The nearest container element (agent class, experiment, ...) at or above the element. */
	public static AbstractContainerElement getContainer(OMAbstractModelElement element) {
		// The walk starts at the element itself, so a container element passed in is its own
		// result. The result is null only when no element on the chain is a container element.
		for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e instanceof AbstractContainerElement c) {
				return c;
			}
		}
		return null;
	}

	/** The agent class at or above the element, or null. */
	public static ActiveObjectClass getParentAoc(OMAbstractModelElement element) {
		// The walk starts at the element itself, so an agent class passed in returns itself.
		for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e instanceof ActiveObjectClass aoc) {
				return aoc;
			}
		}
		return null;
	}

	/** Same as {@link #getParentAoc(OMAbstractModelElement)}. */
	public static ActiveObjectClass getParentAOC(OMAbstractModelElement element) {
		return getParentAoc(element);
	}

	/** The model the element belongs to, or null. */
	public static Model getModel(AbstractModelElement element) {
		return element.getModel();
	}

	/** The models a change of the element concerns: its own model, if it has one. */
	@SuppressWarnings("unchecked")
	public static <M extends OMModel> Set<M> getAMEModels(OMAbstractModelElement element) {
		// The set holds at most one model, because the walk stops at the nearest Model ancestor.
		// An element with no model gives an empty set. The cast to M is unchecked, so callers must
		// ask for a type the model really is.
		Set<M> models = new HashSet<>();
		for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e instanceof Model model) {
				models.add((M) model);
				break;
			}
		}
		return models;
	}

	/** The agent classes of the model, and with libraries also those of the workspace's libraries. */
	public static List<ActiveObjectClass> getAOCs(OMModel model, boolean withLibraries) {
		// The model's classes are copied into a new list, so appending library classes never
		// changes the model's own list. The cast requires model to be a Model.
		List<ActiveObjectClass> result = new ArrayList<>(((Model) model).getActiveObjectClasses());
		if (withLibraries) {
			// Library classes follow the model's own classes, library by library in the order the
			// workspace returns them.
			for (Library library : MiremexWorkspace.getWorkspace().getLibraries()) {
				for (AOCEntry entry : library.getAocEntries()) {
					result.add(entry.getActiveObjectClass());
				}
			}
		}
		return result;
	}

	/** The first GIS map of the agent class (maps lie on its levels), or null. */
	public static GISMap getGISMap(ActiveObjectClass aoc) {
		// "First" means first in the order getElementsInLevels returns.
		List<GISMap> maps = aoc.getElementsInLevels(GISMap.class);
		return maps.isEmpty() ? null : maps.get(0);
	}

	public static SpaceTypeEnum getSpaceType(ActiveObjectClass aoc) {
		return aoc.getSpaceType();
	}

	/**
	 * Visits the elements and, below every element that descend accepts, its children, each
	 * element before its children.
	 */
	public static void visitChildrenDeep(Collection<? extends OMAbstractModelElement> elements,
			Predicate<OMAbstractModelElement> descend, Consumer<OMAbstractModelElement> visitor) {
		// The loop runs over a copy, so the visitor may add or remove elements in the passed
		// collection without a ConcurrentModificationException. An element is visited even when
		// descend rejects it, because descend only decides whether its children are entered.
		for (OMAbstractModelElement e : new ArrayList<>(elements)) {
			visitor.accept(e);
			if (descend.test(e) && e instanceof IReadContainer c) {
				visitChildrenDeep(c.getChildren(), descend, visitor);
			}
		}
	}

	/** Adds every element below the container (all levels of it) to the list. */
	public static void addContainerChildren(Collection<AbstractModelElement> list, IReadContainer container) {
		// Depth-first, each child added before its descendants. The live children are iterated, so
		// they must not change during the walk.
		for (AbstractModelElement child : container.getChildren()) {
			list.add(child);
			if (child instanceof IReadContainer c) {
				addContainerChildren(list, c);
			}
		}
	}

	/**
	 * Adds to result every element below the container (at any depth) with the given name and
	 * returns result.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends OMAbstractModelElement> Collection<T> findElements(OMAbstractModelElement container, String name,
			boolean ignoreCase, Collection<T> result) {
		// A non-container leaves result unchanged, and the container itself is never matched, only
		// elements below it.
		if (container instanceof IReadContainer c) {
			for (AbstractModelElement child : c.getChildren()) {
				// A null name never matches. A child whose name is null throws a
				// NullPointerException.
				if (ignoreCase ? child.getName().equalsIgnoreCase(name) : child.getName().equals(name)) {
					result.add((T) child);
				}
				// Every child is searched, matched or not, so matches nested inside a match are
				// found too, in pre-order.
				findElements(child, name, ignoreCase, result);
			}
		}
		return result;
	}

	/** The element of the collection with the id, or null. */
	public static <T extends OMAbstractModelElement> T findById(Collection<? extends T> elements, long id) {
		// Linear scan; when ids repeat, the first one in iteration order wins.
		for (T e : elements) {
			if (e.getId() == id) {
				return e;
			}
		}
		return null;
	}

	/** count names that no element of existing has: base itself if free, then base1, base2, ... */
	public static List<String> makeUniqueNames(String base, int count, Collection<? extends OMAbstractModelElement> existing) {
		return AbstractContainerElement.getFreeElementNames(base, count, existing);
	}

	/** A copy of the list ordered by name. */
	public static <T extends OMAbstractModelElement> List<T> sortList(Collection<T> elements) {
		List<T> sorted = new ArrayList<>(elements);
		// Case-insensitive, so "beta" sorts before "Gamma". List.sort is stable, so names that are
		// equal apart from case keep their input order. A null name throws.
		sorted.sort(Comparator.comparing(OMAbstractModelElement::getName, String.CASE_INSENSITIVE_ORDER));
		return sorted;
	}

	/**
	 * The element the editor selects for a search hit on the given element: the graphical element
	 * that holds it, and for a label its owner.
	 */
	public static AbstractModelElement getSelectableElement(AbstractModelElement element) {
		AbstractModelElement e = element;
		// Climbs to the nearest graphical element, the element itself included.
		while (e != null && !(e instanceof AbstractGraphicalElement)) {
			e = e.getParent();
		}
		// A label is graphical, but the hit is moved one level up to what the label belongs to.
		if (e instanceof Label) {
			e = e.getParent();
		}
		// When there is no graphical ancestor, or the label has no parent, the original element is
		// returned instead.
		return e != null ? e : element;
	}

	/** The 3D objects among the elements and inside them. */
	public static List<AbstractModelElement> get3DObjects(Collection<? extends AbstractModelElement> elements) {
		List<AbstractModelElement> result = new ArrayList<>();
		for (AbstractModelElement e : elements) {
			// A 3D object that is also a container yields itself first and then the 3D objects
			// inside it.
			if (e instanceof Object3D) {
				result.add(e);
			}
			if (e instanceof IReadContainer c) {
				result.addAll(get3DObjects(c.getChildren()));
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ state of elements

	/** Whether the element or one it lies in is excluded from the build. */
	public static boolean isIgnored(OMAbstractModelElement element) {
		// Exclusion is inherited. An excluded group excludes every shape in it, even shapes that
		// are not excluded themselves.
		for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e.isExcludeFromBuild()) {
				return true;
			}
		}
		return false;
	}

	/** Whether the element or a group it lies in is locked against selection by mouse. */
	public static boolean isLocked(AbstractAnimationLayerElement element) {
		// The lock is passed on through the group chain, not getParent, so only enclosing groups
		// count, and an element that is not groupable checks only itself.
		for (AbstractAnimationLayerElement e = element; e != null; e = e instanceof IGroupable g ? g.getGroup() : null) {
			if (e.isLock()) {
				return true;
			}
		}
		return false;
	}

	/** The draw mode that applies: that of the outermost group the element lies in, else its own. */
	public static ShapeDrawModeEnum getDrawMode(AbstractAnimationLayerElement element) {
		AbstractAnimationLayerElement top = element;
		// For a shape in group A that lies inside group B, B's draw mode applies, whatever A or
		// the shape set.
		while (top instanceof IGroupable g && g.getGroup() != null) {
			top = g.getGroup();
		}
		return top.getDrawMode();
	}

	public static boolean isPublicFlag(AbstractGraphicalElement element) {
		return element.isPublicFlag();
	}

	public static boolean isEmbeddedIcon(AbstractGraphicalElement element) {
		return element.isEmbeddedIcon();
	}

	public static boolean isReplicated(IReplicatable element) {
		return element.isReplicatedFlag();
	}

	/** A parameter that is generated as a method: a dynamic or an action parameter. */
	public static boolean isMethod(Parameter parameter) {
		// Any modifier other than STATIC counts as a method.
		return parameter.getModificator() != ModificatorEnum.STATIC;
	}

	/** A parameter of an array type. */
	public static boolean isArray(Parameter parameter) {
		// The type is trimmed first, so "int[] " counts; multi-dimensional types such as "int[][]"
		// end with [] too.
		return parameter.isSystemDynamicsArray() || parameter.getType().trim().endsWith("[]");
	}

	/** The Java type the parameter is generated with. */
	public static String getGeneratedType(Parameter parameter) {
		return parameter.getType().trim();
	}

	/** A function that returns nothing. */
	public static boolean isActionOnly(Function function) {
		return isVoid(function.getReturnType());
	}

	/** An action chart that returns nothing. */
	public static boolean isActionOnly(ActionChart chart) {
		return isVoid(chart.getReturnType());
	}

	private static boolean isVoid(String type) {
		// Null, blank or "void" (surrounding spaces ignored) all mean no return value.
		return type == null || type.isBlank() || "void".equals(type.trim());
	}

	/** Whether the block's parameter is hidden from its users (marked hidden in the block's class). */
	public static boolean isParameterHidden(OMAbstractModelElement embeddedObject, OMAbstractModelElement aoc, OMParameter parameter) {
		return ((Parameter) parameter).isHidden();
	}

	/** A link that sets the initial value of its target (a link from a parameter or to a stock). */
	public static boolean isLinkInitial(Link link) {
		return link.isInitial();
	}

	/** The agent link every agent class has (named "connections"). */
	public static boolean isAgentLinkStandard(AgentLink link) {
		// The link is standard only when it sits directly in an agent class and is that class's
		// own link object. The comparison is by identity, so a link with the same settings does
		// not count.
		return link.getParent() instanceof ActiveObjectClass aoc && aoc.getAgentLink() == link;
	}

	/** A class that is not a library block can live in the environment of the class it is embedded in. */
	public static boolean isEnvironmentCapable(EmbeddedObject embeddedObject) {
		// An unresolved reference gives false before getElement is reached. A resolved class with
		// no library qualifies.
		return embeddedObject.getAocReference().isResolved() && embeddedObject.getAocReference().getElement().getLibrary() == null;
	}

	/** Whether embedding the class gets a presentation: the class has shapes to show. */
	public static boolean isPresentationVisible(OMActiveObjectClass aoc) {
		// The cast requires a real ActiveObjectClass. Only shapes on the class's levels are
		// searched.
		return !((ActiveObjectClass) aoc).getElementsInLevels(AbstractShape.class).isEmpty();
	}

	/** A library that has no palette (for developers only). */
	public static boolean isHiddenDevLibrary(Library library) {
		return library.getPaletteDescriptor() == null;
	}

	/** Whether the element belongs to a GIS map: the map itself, or markup placed on one. */
	public static boolean checkGisElement(AbstractModelElement element, boolean withChildren) {
		// Upward check first: it is enough that the element or any ancestor is a map or GIS
		// markup.
		for (AbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e instanceof GISMap || e instanceof AbstractGISMarkup) {
				return true;
			}
		}
		// When asked, any descendant at any depth that passes the check makes the whole element
		// count. Each recursive call repeats the upward walk from the child.
		if (withChildren && element instanceof IReadContainer c) {
			for (AbstractModelElement child : c.getChildren()) {
				if (checkGisElement(child, true)) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ values

	/**
	 * The date pattern (java.text.SimpleDateFormat) of a time chart's label format, told by the
	 * format's name: date and time, date only, time of day only; null for labels in model time.
	 */
	public static String getDateFormatPattern(Enum<?> labelFormat) {
		// The decision rests on substrings of the constant's name. The name is upper-cased with
		// the root locale so the test does not depend on the default locale. A constant named
		// DATE_TIME would give both flags and "dd.MM.yyyy HH:mm". A name with both TIME and MODEL
		// is not treated as time of day, so it gives null unless it also has DATE. A null format
		// gives null.
		String name = labelFormat == null ? "" : labelFormat.name().toUpperCase(Locale.ROOT);
		boolean date = name.contains("DATE");
		boolean time = name.contains("TIME") && !name.contains("MODEL");
		if (date && time) {
			return "dd.MM.yyyy HH:mm";
		}
		if (date) {
			return "dd.MM.yyyy";
		}
		return time ? "HH:mm:ss" : null;
	}

	/** A code value with no code (or only blanks). */
	public static boolean isEmpty(ICodeValue value) {
		// Whitespace-only code such as "  " counts as no code.
		return value == null || value.getCode() == null || value.getCode().isBlank();
	}

	public static Object getPropertyValue(OMAbstractModelElement element, String property) {
		return element.getPropertyValue(property);
	}

	public static void setPropertyValue(OMAbstractModelElement element, String property, Object value) {
		element.setPropertyValue(property, value);
	}

	/** A code value of the same kind (and unit) as value, with the given code. */
	public static ICodeValue processCodeValueChange(ICodeValue value, String code, Object owner) {
		// CodeUnitValue is tested first so the new value keeps the unit. Anything that is neither
		// a CodeUnitValue nor an EntityCodeValue, null included, becomes a plain CodeValue.
		if (value instanceof CodeUnitValue<?> u) {
			return new CodeUnitValue<>(code, u.getUnit());
		}
		if (value instanceof EntityCodeValue) {
			return new EntityCodeValue(code);
		}
		return new CodeValue(code);
	}

	/**
	 * Removes every match of the pattern from the code values of the elements (at any depth)
	 * that the filter accepts. The changes go through setPropertyValue.
	 */
	public static void eraseCodeFields(Collection<? extends AbstractModelElement> elements, Predicate<AbstractModelElement> filter,
			Pattern pattern) {
		// Children of a container are always processed, whether or not the filter accepts the
		// container.
		for (AbstractModelElement e : elements) {
			if (filter.test(e)) {
				for (PropertyEntry p : AnnotationAnalyser.getPropertyEntries(e)) {
					// find looks for a match anywhere in the code, and values without code are
					// skipped.
					if (e.getPropertyValue(p.getPropertyName()) instanceof ICodeValue v && v.getCode() != null
							&& pattern.matcher(v.getCode()).find()) {
						// A new value of the same kind replaces the old one through the element
						// rather than being changed in place. Example: pattern "x;" turns code "x;
						// y;" into " y;".
						e.setPropertyValue(p.getPropertyName(), processCodeValueChange(v, pattern.matcher(v.getCode()).replaceAll(""), e));
					}
				}
			}
			if (e instanceof IReadContainer c) {
				eraseCodeFields(c.getChildren(), filter, pattern);
			}
		}
	}

	// ------------------------------------------------------------------ geometry of elements

	/** The width a path is drawn with: its line width for line paths, else its width. */
	public static double getPathWidth(Path path) {
		// Line and dashed-line paths use their line width; every other path type uses its width.
		return path.getPathType() == PathTypeEnum.line || path.getPathType() == PathTypeEnum.dashedLine ? path.getLineWidth()
				: path.getWidth();
	}

	/** The radius of a switch: the width of the widest track it joins (0 with none). */
	public static double getSwitchRadius(RailroadSwitch railroadSwitch) {
		double width = 0;
		// Both directions are gathered into a new list, so the switch's own lists are left alone.
		// The cast requires the switch to be IConnectable.
		List<IConnection> connections = new ArrayList<>(((IConnectable) railroadSwitch).getIncomingConnections());
		connections.addAll(((IConnectable) railroadSwitch).getOutgoingConnections());
		for (IConnection c : connections) {
			// Connections that are not rail tracks are skipped. Tracks of width 2 and 3 give a
			// radius of 3.
			if (c instanceof RailTrack track) {
				width = Math.max(width, getPathWidth(track));
			}
		}
		return width;
	}

	/** The width of all escalators of the group side by side, with the balustrades between them. */
	public static double getEscalatorWidth(EscalatorGroup group) {
		int n = group.getEscalators().size();
		// Three escalators of width 1.0 with balustrades of 0.2 give 3 × 1.0 + 2 × 0.2 = 3.4.
		// Math.max keeps an empty group at 0 instead of minus one balustrade.
		return n * group.getWidth() + Math.max(0, n - 1) * group.getInternalBalustradeWidth();
	}

	/** The filling a wall is drawn with: none for a wall that is not closed. */
	public static WallFillingTypeEnum getFillingType(AbstractWall wall) {
		// Only a Wall can be open; other AbstractWall kinds always use their own filling.
		if (wall instanceof Wall w && !w.isClosed()) {
			return WallFillingTypeEnum.NO_FILL;
		}
		return wall.getFillingType();
	}

	/** The width of a storage cell: given, or the storage's width shared by the number of cells. */
	public static double getCellWidth(Storage storage) {
		// Which of the two settings is authoritative is chosen by the cells definition type, and
		// getNumberOfCells reads the same choice the other way round.
		if (storage.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.CELL_WIDTH) {
			return storage.getCellWidth();
		}
		// Zero cells gives 0 rather than a division by zero. A width of 100 with 4 cells gives 25.
		return storage.getNumberOfCells() != 0 ? storage.getWidth() / storage.getNumberOfCells() : 0;
	}

	/** The number of cells: given, or as many cells of the given width as fit in the storage. */
	public static int getNumberOfCells(Storage storage) {
		if (storage.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.CELL_WIDTH) {
			// Floor keeps only whole cells: a width of 100 with a cell width of 30 gives 3. A zero
			// cell width gives 0.
			return storage.getCellWidth() != 0 ? (int) Math.floor(storage.getWidth() / storage.getCellWidth()) : 0;
		}
		return storage.getNumberOfCells();
	}

	/** Whether both ends of the slope lie inside its area (area coordinates; the outline counts). */
	public static boolean isSlopeInsideArea(Slope slope) {
		// The slope runs from (x, y) to (x + dX, y + dY), and both ends must be inside.
		return isInArea(slope, slope.getX(), slope.getY()) && isInArea(slope, slope.getX() + slope.getDX(), slope.getY() + slope.getDY());
	}

	private static boolean isInArea(Slope slope, double x, double y) {
		if (slope.getArea() instanceof AbstractRectangleMarkup r) {
			// Rectangles are tested in their own coordinates from 0 to width and height, edges
			// included.
			return x >= 0 && y >= 0 && x <= r.getWidth() && y <= r.getHeight();
		}
		if (slope.getArea() instanceof AbstractPolygonMarkup p) {
			// The polygon test works on integer coordinates, so x and y are rounded first; 2.5
			// becomes 3.
			return p.getPointList().polygonContainsPoint((int) Math.round(x), (int) Math.round(y));
		}
		// Any other area kind, or no area at all, counts as outside.
		return false;
	}

	/** The x of the stacker crane's rails: the middle of its aisle (storage coordinates, unrotated). */
	public static double calculateStackerCraneRailXLocation(OMStackerCrane crane) {
		return MaterialUtilities.getAisleCenterPx(crane);
	}

	/** Whether the conveyor can run both ways. */
	public static boolean isConveyorReversible(Conveyor conveyor) {
		return conveyor.isReversible();
	}

	/**
	 * Whether the closed polygon through the points crosses itself: two edges that are not
	 * neighbours meet. Repeated points (zero-length edges) are left out first.
	 */
	public static boolean checkSelfIntersections(double[] xs, double[] ys, int size) {
		// Only consecutive duplicates are dropped, so a point repeated in a row adds no
		// zero-length edge. Repeats further apart stay.
		List<double[]> pts = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			double[] last = pts.isEmpty() ? null : pts.get(pts.size() - 1);
			if (last == null || last[0] != xs[i] || last[1] != ys[i]) {
				pts.add(new double[] { xs[i], ys[i] });
			}
		}
		// A last point equal to the first is removed, since the polygon closes itself. (0,0),
		// (1,0), (1,1), (0,0) becomes a triangle.
		if (pts.size() > 1 && Arrays.equals(pts.get(0), pts.get(pts.size() - 1))) {
			pts.remove(pts.size() - 1);
		}
		int n = pts.size();
		// Edge i runs from point i to point i + 1, wrapping at the end. Starting j at i + 2 skips
		// neighbouring edges. With fewer than four points no pair is left to compare, so the
		// result is false.
		for (int i = 0; i < n; i++) {
			for (int j = i + 2; j < n; j++) {
				// The first and the last edge share point 0, so they are neighbours as well.
				if (i == 0 && j == n - 1) {
					continue;
				}
				if (segmentsMeet(pts.get(i), pts.get((i + 1) % n), pts.get(j), pts.get((j + 1) % n))) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean segmentsMeet(double[] a, double[] b, double[] c, double[] d) {
		// d1 and d2 give the sides of a and b relative to line cd; d3 and d4 give the sides of c
		// and d relative to line ab.
		double d1 = cross(c, d, a), d2 = cross(c, d, b), d3 = cross(a, b, c), d4 = cross(a, b, d);
		// Strictly opposite signs in both pairs mean the segments cross properly.
		if (d1 * d2 < 0 && d3 * d4 < 0) {
			return true;
		}
		// A zero value means that end point is collinear with the other segment. It counts only if
		// it lies within that segment's bounds, so touching or overlapping edges also count as
		// meeting.
		return d1 == 0 && onSegment(c, d, a) || d2 == 0 && onSegment(c, d, b) || d3 == 0 && onSegment(a, b, c)
				|| d4 == 0 && onSegment(a, b, d);
	}

	private static double cross(double[] a, double[] b, double[] c) {
		// Twice the signed area of triangle abc: positive when c lies left of a→b, negative when
		// right, zero when collinear.
		return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
	}

	private static boolean onSegment(double[] a, double[] b, double[] p) {
		// A bounding-box test, which is meaningful only for points already known to be collinear.
		return Math.min(a[0], b[0]) <= p[0] && p[0] <= Math.max(a[0], b[0]) && Math.min(a[1], b[1]) <= p[1] && p[1] <= Math.max(a[1], b[1]);
	}

	/**
	 * The Bezier control point list of a smooth curve through the points: for every point P(i),
	 * P(i) and the two control points of the segment that starts there, so three entries per
	 * point. The tangent at a point is parallel to the line through its neighbours (Catmull-Rom);
	 * an open curve's end points use their one neighbour, and its last two entries repeat its last
	 * point.
	 */
	public static PointList toControlPointList(PointList points, boolean closed) {
		// An empty input gives an empty result.
		int n = points.size();
		PrecisionPointList<?> result = new PrecisionPointList<>();
		PrecisionPoint[] p = new PrecisionPoint[n];
		// Points are copied into precise points so the tangent arithmetic keeps fractions.
		for (int i = 0; i < n; i++) {
			p[i] = new PrecisionPoint();
			points.getPoint(p[i], i);
		}
		for (int i = 0; i < n; i++) {
			result.addPoint(p[i].preciseX(), p[i].preciseY());
			// The last point of an open curve has no segment of its own, so two copies of it keep
			// the pattern of three entries per point.
			if (!closed && i == n - 1) {
				result.addPoint(p[i].preciseX(), p[i].preciseY());
				result.addPoint(p[i].preciseX(), p[i].preciseY());
				break;
			}
			// On a closed curve the last point's segment wraps back to point 0.
			int next = (i + 1) % n;
			double[] t0 = tangent(p, i, closed);
			double[] t1 = tangent(p, next, closed);
			// Each control point lies a third of the tangent away from its end point, the usual
			// Catmull-Rom to Bezier step. With neighbours (0,0) and (6,0) around (3,3), the
			// tangent is (3,0) and the first control point is (4,3).
			result.addPoint(p[i].preciseX() + t0[0] / 3, p[i].preciseY() + t0[1] / 3);
			result.addPoint(p[next].preciseX() - t1[0] / 3, p[next].preciseY() - t1[1] / 3);
		}
		return result;
	}

	private static double[] tangent(PrecisionPoint[] p, int i, boolean closed) {
		int n = p.length;
		// Closed curves wrap their indices. Open curves clamp them, so an end point acts as its
		// own neighbour.
		int prev = closed ? (i + n - 1) % n : Math.max(i - 1, 0);
		int next = closed ? (i + 1) % n : Math.min(i + 1, n - 1);
		// With two distinct neighbours the difference spans two steps and is halved. At a clamped
		// end it spans one step and is used whole.
		double scale = prev == i || next == i ? 1 : 0.5;
		return new double[] { (p[next].preciseX() - p[prev].preciseX()) * scale, (p[next].preciseY() - p[prev].preciseY()) * scale };
	}

	/**
	 * The points as a 3D list: in the element's own coordinates, or moved by its position when
	 * absolute; heights are 0.
	 */
	public static GPointList3D preparePointList3D(GPointList<?> points, OMAbstractGraphicalElement element, boolean absolute) {
		// Both offsets are zero unless absolute is set, so one loop serves both modes.
		double dx = absolute ? element.getX() : 0;
		double dy = absolute ? element.getY() : 0;
		GPointList3D result = new GPointList3D(points.size());
		for (OMPoint p : points) {
			// Each point becomes a new vector at height 0, added by reference.
			result.addPointByRef(new GVector3DImpl(p.preciseX() + dx, p.preciseY() + dy, 0));
		}
		return result;
	}
}
