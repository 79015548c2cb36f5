/*
 * Immutable name and value pair, also built from a two-element array.
 */
package com.miremex.python;

record NameValue(String name, String value) {
    NameValue(String[] arr) {
        this(arr[0], arr[1]);
    }
}
