package com.miremex.serialization;

/**
 * Model data could not be written or read.
 */
public class SerializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
