package com.miremex.objectmodel.commands;

public class MergePathCommand<T> {
}
