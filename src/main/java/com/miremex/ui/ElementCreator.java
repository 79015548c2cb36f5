/*
 * Builds new model elements by reflection and picks names that no sibling uses. createElement is
 * the core: it resolves an interface to its class through ObjectModelFactory, calls the
 * no-argument constructor, takes a fresh id from IdGenerator and a name free in the container, and
 * sets the parent; the create and createElementWithFlag variants all pass through it. The name
 * helpers delegate to AbstractContainerElement, while the chart data sets use their own search
 * over Expression titles. Nothing is kept between calls.
 */
package com.miremex.ui;

import com.miremex.objectmodel.ObjectModelFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes new model elements and gives elements names that are free where they live. A new
 * element has a fresh id, a name free in its container (its base name is the class name with a
 * lower-case first letter, e.g. "parameter", then "parameter1", ...) and the container as
 * parent; it is not added to the container (the caller's command does that).
 */
public final class ElementCreator {

	private ElementCreator() {
	}

	/**
	 * A new element of the class for the container (an IContainer, or null). For an element
	 * interface (OMX) the element is of its class X.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createElement(Class<T> elementClass, Object container) {
		// An interface goes through ObjectModelFactory.itfc2impl; a class is used as given, so an
		// abstract one fails later in instantiate with an IllegalArgumentException.
		Class<?> impl = elementClass.isInterface() ? ObjectModelFactory.itfc2impl(elementClass) : elementClass;
		if (impl == null)
			throw new IllegalArgumentException("no class for " + elementClass.getName()); //$NON-NLS-1$
		// The cast throws ClassCastException when the class does not extend AbstractModelElement.
		AbstractModelElement element = (AbstractModelElement) instantiate(impl);
		element.setId(IdGenerator.getId());
		// The base name comes from the resolved class, not from the interface that was asked for.
		String base = baseName(impl);
		// With a null or non-IContainer container, the base name is used unchanged.
		element.setName(container instanceof IContainer c ? c.getFreeElementName(base) : base);
		// The parent is set only for an OMAbstractModelElement container, and the element is still
		// not among that container's children.
		if (container instanceof OMAbstractModelElement parent)
			element.setParent(parent);
		return (T) element;
	}

	/** Same as {@link #createElement(Class, IContainer)}. */
	public static <T> T create(Class<T> elementClass, Object container) {
		return createElement(elementClass, container);
	}

	/** A new element of the class with no container. */
	public static <T> T create(Class<T> elementClass) {
		return createElement(elementClass, null);
	}

	/** A new element for the container that is also added to it when addToContainer is set. */
	public static <T> T createElementWithFlag(Class<T> elementClass, IContainer container, boolean addToContainer) {
		T element = createElement(elementClass, container);
		// Adding happens after naming, so the name was checked against the children before this
		// element was among them.
		if (addToContainer && container != null)
			container.addModelElement((AbstractModelElement) element);
		return element;
	}

	/**
	 * Readies an element that is dropped into the container: an id if it has none, and a name free
	 * in the container (an element moved within the container keeps both).
	 */
	public static void prepareElement(AbstractModelElement element, IContainer container) {
		// An id of 0 counts as none; any other id is kept.
		if (element.getId() == 0)
			element.setId(IdGenerator.getId());
		// An element that is already a child keeps its name, because checking its name against a
		// list that holds the element itself would find that name taken.
		if (!container.getChildren().contains(element))
			element.setName(container.getFreeElementName(element.getName()));
	}

	private static <T> T instantiate(Class<T> elementClass) {
		try {
			// Only an accessible no-argument constructor works; a missing or inaccessible one, or
			// one that throws, ends in IllegalArgumentException carrying the cause.
			return elementClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot create " + elementClass.getName(), e); //$NON-NLS-1$
		}
	}

	/** The name a new element of the class is given: its simple name with a small first letter. */
	public static String baseName(Class<?> elementClass) {
		String simple = elementClass.getSimpleName();
		// Example: ParameterValue gives "parameterValue"; an anonymous class has an empty simple
		// name, which is returned as is.
		return simple.isEmpty() ? simple : Character.toLowerCase(simple.charAt(0)) + simple.substring(1);
	}

	// ---- names ----

	/** name if no element has it, else name followed by the lowest number from 1 that none has. */
	public static String getUniqueName(String name, Collection<? extends OMAbstractModelElement> elements) {
		return AbstractContainerElement.getFreeElementName(name, elements);
	}

	/** count different names, each free among the elements, the first being getUniqueName's. */
	public static List<String> getUniqueNames(String name, int count, Collection<? extends OMAbstractModelElement> elements) {
		return AbstractContainerElement.getFreeElementNames(name, count, elements);
	}

	/** The element's name, made free among the other children of its parent. */
	public static String getFreeName(AbstractModelElement element) {
		return getFreeName(element, element.getParent());
	}

	/** The element's name, made free among the children of parent other than the element itself. */
	public static String getFreeName(AbstractModelElement element, OMAbstractModelElement parent) {
		// The element is left out by identity (!=), so its own name does not count as taken, while
		// a different element with the same name does.
		List<OMAbstractModelElement> others = new ArrayList<>();
		if (parent instanceof IReadContainer container)
			for (AbstractModelElement child : container.getChildren())
				if (child != element)
					others.add(child);
		// With no parent, or a parent that is not an IReadContainer, others is empty and the name
		// comes back unchanged.
		return getUniqueName(element.getName(), others);
	}

	// ---- the first data items of new charts ----

	/** A data item for a bar or pie chart: value 0, titled "item" (made free among the items' titles). */
	public static DataItem createDataItem(List<? extends Expression> items, int color) {
		// The value text is "0"; the title is searched only among the items' titles, not their
		// names.
		DataItem item = new DataItem(freeTitle("item", items), "0", color); //$NON-NLS-1$ //$NON-NLS-2$
		item.setId(IdGenerator.getId());
		return item;
	}

	/** A data set of a plot, titled "dataset" (made free among the plot's data sets), plotted in the color. */
	public static PlotExpression createDatasetExpression(List<? extends Expression> expressions, int color, AbstractPlot plot) {
		// The expression texts start empty; of the data set builders, only this one sets the
		// parent, here to the plot.
		PlotExpression expression = new PlotExpression(freeTitle("dataset", expressions), "", "", "", color); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		expression.setId(IdGenerator.getId());
		expression.setParent(plot);
		return expression;
	}

	/**
	 * A data set of a time chart: its name (made free among the data sets), expression, title
	 * (made free among their titles), color, and whether it has a second expression.
	 */
	public static PlotExpression createDatasetExpression(List<? extends Expression> expressions, int color, String name,
			String expression, String title, boolean expression2) {
		// The title is made free among the titles and the name among the names, separately: a free
		// title "x" with the name "x" taken gives title "x" and name "x1".
		PlotExpression e = new PlotExpression(freeTitle(title, expressions), expression, "", "", color); //$NON-NLS-1$ //$NON-NLS-2$
		e.setId(IdGenerator.getId());
		e.setName(getUniqueName(name, expressions));
		e.setExpression2(expression2);
		return e;
	}

	/** A data set of a histogram, titled "histogram" (made free), in successive predefined colors. */
	public static HistogramExpression createHistogramDataExpression(List<? extends Expression> expressions) {
		// Each color comes from the previous one through getPredefinedColor, starting from the
		// color getColor picks for the list, so the five series form one chain: pdf, cdf, mean,
		// low, high.
		int pdf = ColorTools.getColor(expressions), cdf = ColorTools.getPredefinedColor(pdf), mean = ColorTools.getPredefinedColor(cdf);
		int low = ColorTools.getPredefinedColor(mean), high = ColorTools.getPredefinedColor(low);
		HistogramExpression e = new HistogramExpression(freeTitle("histogram", expressions), "", pdf, cdf, mean, low, high); //$NON-NLS-1$ //$NON-NLS-2$
		e.setId(IdGenerator.getId());
		return e;
	}

	/** A data set of a 2D histogram, as {@link #createDatasetExpression(List, int, String, String, String, boolean)}. */
	public static PlotExpression createHistogramDataExpression(List<? extends Expression> expressions, int color, String name,
			String expression, String title, boolean expression2) {
		return createDatasetExpression(expressions, color, name, expression, title, expression2);
	}

	private static String freeTitle(String title, List<? extends Expression> expressions) {
		Set<String> taken = new HashSet<>();
		for (Expression e : expressions)
			taken.add(e.getTitle());
		String free = title;
		// Tries title, then title1, title2 and so on: with "item" and "item1" taken the result is
		// "item2". A free title is returned unchanged, so if only "item1" is taken the result is
		// still "item".
		for (int n = 1; taken.contains(free); n++)
			free = title + n;
		return free;
	}
}
