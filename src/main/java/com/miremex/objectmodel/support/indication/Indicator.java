/*
 * An immutable problem record holding a severity, an optional reason, the message text and the
 * suggested fixes.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.support.indication.suggesion.ISuggestion;

import java.util.List;

/**
 * A problem found on an element, with the fixes it suggests.
 */
public class Indicator {
	private final IndicatorTypeEnum type;
	private final IndicatorReasonEnum reason;
	private final String message;
	private final List<ISuggestion> suggestions;

	public Indicator(IndicatorTypeEnum type, IndicatorReasonEnum reason, String message, List<ISuggestion> suggestions) {
		this.type = type;
		this.reason = reason;
		this.message = message;
		// Copies the list, so later changes to the caller's list do not reach the indicator; a
		// null list or a null suggestion throws NullPointerException.
		this.suggestions = List.copyOf(suggestions);
	}

	public IndicatorTypeEnum getType() {
		return type;
	}

	/** What the problem is about, or null when it is not of a known kind. */
	public IndicatorReasonEnum getReason() {
		return reason;
	}

	public String getMessage() {
		return message;
	}

	public List<ISuggestion> getSugessions() {
		return suggestions;
	}
}
