package com.miremex.python;

/**
 * How the Python side holds a model element: its id, name and class name, and the wrapper of its
 * parent, up to the workspace (id 0). Wrapper resolves it to the live element again, by ids first.
 */
public record PythonOMElementWrapper(long id, String name, String typeName, PythonOMElementWrapper parent) {
}
