/*
 * Lets lambdas that throw checked exceptions run where only unchecked exceptions may leave, by
 * wrapping whatever else they throw.
 */
package com.miremex.util;

/**
 * Runs code that throws checked exceptions where only unchecked ones may pass.
 */
public class ExceptionUtil {
	@FunctionalInterface
	public interface ThrowingSupplier<T> {
		T get() throws Throwable;
	}

	/**
	 * Returns the supplier's value. A checked exception or error is rethrown wrapped in a
	 * RuntimeException; a RuntimeException passes unchanged.
	 */
	public static <T> T uncheck(ThrowingSupplier<T> supplier) {
		try {
			return supplier.get();
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
}
