/*
 * The two fixes offered: add a missing link, or remove an unused one.
 */
package com.miremex.objectmodel.support.indication.suggesion;

/**
 * Kinds of fixes an indicator suggests.
 */
public enum SuggestionType {
	CREATE_MISSING_LINK_TO_VARIABLE, REMOVE_UNUSED_LINK_TO_VARIABLE
}
