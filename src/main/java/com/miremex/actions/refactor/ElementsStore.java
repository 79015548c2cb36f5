/*
 * Collects triples of TripleElement and answers lookups by name. A caller gives a class and a
 * position: OUT, IN or NEW, which map to the first, second and third slot. It gets back the
 * triples, or one chosen slot of each, whose element at that position carries the name. Results
 * follow the set's iteration order, not insertion order.
 */
package com.miremex.actions.refactor;

import com.miremex.actions.refactor.TripleElement.Position;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.util.Triple;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ElementsStore
{
    /**
     * A HashSet, so adding a triple equal to one already stored leaves the store unchanged.
     */
    private Set <Triple <TripleElement, TripleElement, TripleElement>> triples = new HashSet <>();

    public void addTriple(Triple <TripleElement, TripleElement, TripleElement> element)
    {
        this.triples.add(element);
    }

    /**
     * EmbeddedObject names are read through getAME() and Connector names through getConnector();
     * any other class yields an empty list.
     */
    public List <Triple <TripleElement, TripleElement, TripleElement>> getTriples(Class <? extends AbstractModelElement> clazz, String name, Position withNamePosition)
    {
        if (EmbeddedObject.class.equals(clazz))
        {
            return this.triples.stream().filter((triple) -> selectElement(triple, withNamePosition).getAME().getName().equals(name)).collect(Collectors.toList());
        }
        else if (Connector.class.equals(clazz))
        {
            return this.triples.stream().filter((triple) -> selectElement(triple, withNamePosition).getConnector().getName().equals(name)).collect(Collectors.toList());
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Example: (Connector.class, "c", OUT, NEW) returns the third element of every triple whose
     * first element has a connector named "c".
     */
    public List <TripleElement> getElementInTriple(Class <? extends AbstractModelElement> clazz, String name, Position withNamePosition, Position getPosition)
    {
        List <Triple <TripleElement, TripleElement, TripleElement>> triples = getTriples(clazz, name, withNamePosition);
        if (triples.isEmpty())
            return Collections.emptyList();
        return triples.stream().map((triple) -> selectElement(triple, getPosition)).collect(Collectors.toList());
    }

    /**
     * Returns the store's own set, so changes made through it change the store.
     */
    public Set <Triple <TripleElement, TripleElement, TripleElement>> getTripleSet()
    {
        return triples;
    }

    private TripleElement selectElement(Triple <TripleElement, TripleElement, TripleElement> triple, Position position)
    {
        Function <Triple <TripleElement, TripleElement, TripleElement>,
                TripleElement> function = null;
        switch (position)
        {
            case IN:
                function = (t) -> t.getSecond();
                break;
            case OUT:
                function = (t) -> t.getFirst();
                break;
            case NEW:
                function = (t) -> t.getThird();
                break;
        }
        return function.apply(triple);
    }
}
