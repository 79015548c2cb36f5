package com.miremex.python.dto.descriptor;

/**
 * A parameter or action of a block descriptor.
 */
public interface IBlockProperty {
	/**
	 * The condition under which the property is shown (so under which setting it means something),
	 * as a WhenExpressionChecker expression over the block's other parameters; null = always.
	 */
	String getWhen();
}
