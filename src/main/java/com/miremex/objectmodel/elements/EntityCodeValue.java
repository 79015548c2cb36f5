/*
 * Keeps the EntityCodeValue kind through withCode, so such a value never equals a plain CodeValue
 * with the same code.
 */
package com.miremex.objectmodel.elements;

/**
 * A code value that names an entity: an agent type whose new agents the code makes.
 */
public class EntityCodeValue extends CodeValue {
	public EntityCodeValue(String code) {
		super(code);
	}

	@Override
	public EntityCodeValue withCode(String code) {
		return new EntityCodeValue(code);
	}
}
