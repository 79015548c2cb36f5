/*
 * Lists the three modes; a new Level starts with DIM_NON_CURRENT.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * How a level is shown while another level is the current one.
 */
public enum LevelVisibilityEnum {
	ALWAYS_SHOW, DIM_NON_CURRENT, HIDE_NON_CURRENT
}
