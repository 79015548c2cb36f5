/*
 * Declaration order, ERROR first, is the order that ordinal() and compareTo use.
 */
package com.miremex.ui;

/** Kind of a conversion log entry, shown in the log's first column. */
public enum ConversionLogEntryType {
	ERROR, WARNING, INFO
}
