/*
 * An empty base; its protected constructor lets only subclasses and this package create instances.
 */
package com.miremex.ui;

/**
 * The base of the editor's constant classes (FigureConstants): the constants its callers read
 * are all declared by FigureConstants itself, so this base adds none.
 */
public class BaseConstants {
	protected BaseConstants() {
	}
}
