package com.miremex.objectmodel.commands;

/**
 * Options passed to {@link ICommand#validate(ValidateOptions)}. Commands that validate read what
 * they need from it; none is defined yet.
 */
public final class ValidateOptions {
}
