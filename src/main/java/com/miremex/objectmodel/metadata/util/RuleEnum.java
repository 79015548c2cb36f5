/*
 * Named predicates over objects, stored as functions that return Object; PropertyEntry shows a
 * property bound to a rule only when the rule gives Boolean.TRUE for every selected element.
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;

import java.util.function.Function;

/**
 * Named rules that decide whether properties (and what shows them) apply to an element.
 */
public enum RuleEnum {
	/** An agent class has dimensions (length and width) unless its space is a GIS map. */
	AOC_DIMENSIONS(element -> element instanceof ActiveObjectClass aoc && aoc.getSpaceType() != SpaceTypeEnum.GIS);

	/**
	 * Callers compare the result with Boolean.TRUE, so any other result, including for an object
	 * that is not an agent class, means the rule fails.
	 */
	private final Function<Object, Object> rule;

	RuleEnum(Function<Object, Object> rule) {
		this.rule = rule;
	}

	/** The rule: applied to an element it gives Boolean.TRUE when it holds. */
	public Function<Object, Object> getRule() {
		return rule;
	}
}
