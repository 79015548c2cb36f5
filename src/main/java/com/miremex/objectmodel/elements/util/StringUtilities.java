/*
 * Static string helpers: changing the case of a first letter, building JavaBean accessor names
 * from a field name and a JavaBeanPrefix, and recognising text that reads as a number, an int, a
 * boolean or a quoted literal.
 */
package com.miremex.objectmodel.elements.util;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers for names, code values and accessor names.
 */
public final class StringUtilities {
	/**
	 * An optional sign, then digits with an optional point and fraction, or a point followed by
	 * digits, then an optional exponent; so "5.", ".5" and "-1e3" match, but "." and "e3" do not.
	 */
	private static final Pattern DOUBLE = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	/** Prefixes of JavaBean accessor names. */
	public enum JavaBeanPrefix {
		GET, SET, IS;

		public String text() {
			// Lowercased with the root locale so the prefix is the same under every default
			// locale, for example with no dotless i for IS under a Turkish locale.
			return name().toLowerCase(Locale.ROOT);
		}
	}

	private StringUtilities() {
	}

	/** Whether s is null or has no characters. */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** "speed", GET gives "getSpeed". */
	public static String fieldName2JavaBeanAccessorConvention(String fieldName, JavaBeanPrefix prefix) {
		return prefix.text() + toUpperCaseFirstLetter(fieldName);
	}

	public static String toUpperCaseFirstLetter(String s) {
		// Null and empty strings come back unchanged instead of failing on charAt(0).
		return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String toLowerCaseFirstLetter(String s) {
		return isEmpty(s) ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	public static boolean endsWithIgnoreCase(String s, String suffix) {
		// A null s gives false; a suffix longer than s gives a negative start offset, for which
		// regionMatches returns false.
		return s != null && s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/** Whether s is a decimal number such as "3", "-2.5" or "1e3" (blanks around it allowed). */
	public static boolean isDouble(String s) {
		// The text is trimmed first, and matches requires the whole remaining text to fit the
		// pattern.
		return s != null && DOUBLE.matcher(s.trim()).matches();
	}

	/** Whether s is a whole number that fits an int. */
	public static boolean isInteger(String s) {
		try {
			// Null becomes empty text, so it fails parsing like any other non-number; values
			// outside the int range, such as 2147483648, also fail.
			Integer.parseInt(s == null ? "" : s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isBoolean(String s) {
		// Case-sensitive: only lowercase true and false count, and null gives false.
		return "true".equals(s) || "false".equals(s);
	}

	/** Whether s is written as a Java string literal: in double quotes. */
	public static boolean isProbablyStringLiteral(String s) {
		// The length check keeps a single quote character from counting as both the opening and
		// the closing quote.
		return s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"");
	}
}
