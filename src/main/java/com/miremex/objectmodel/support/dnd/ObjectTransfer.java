/*
 * A singleton transfer that keeps the transferred objects in a field and passes only a numeric
 * token through the native data. javaToNative stores the objects with a fresh token. nativeToJava
 * returns them only when the bytes it reads match the latest token, so bytes from an older
 * transfer or another process give null.
 */
package com.miremex.objectmodel.support.dnd;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer of model elements (and arrays or lists of them) inside this program, for drag and drop
 * and the clipboard. The objects stay in this process: the system carries only a token that
 * names the current transfer, and the receiver gets the objects themselves back.
 */
public final class ObjectTransfer extends ByteArrayTransfer {
	/**
	 * The type name includes the start time, so another running instance registers a different
	 * type.
	 */
	private static final String TYPE_NAME = "com.miremex.objectmodel.support.dnd.ObjectTransfer" + System.nanoTime();
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final ObjectTransfer INSTANCE = new ObjectTransfer();

	private Object object;
	private long token;

	private ObjectTransfer() {
	}

	public static ObjectTransfer getInstance() {
		return INSTANCE;
	}

	/** The objects of the last transfer started in this program. */
	public Object getObject() {
		return object;
	}

	/** Announces the objects of a drag as it starts, before the system asks for its data. */
	public void setObject(Object objects) {
		object = objects;
	}

	@Override
	protected void javaToNative(Object value, TransferData transferData) {
		object = value;
		token = System.nanoTime();
		// Only the token's ASCII digits reach the system; the objects stay in the field.
		super.javaToNative(Long.toString(token).getBytes(StandardCharsets.US_ASCII), transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		Object bytes = super.nativeToJava(transferData);
		// Compares the token as text; once a newer transfer makes a new token, bytes from an
		// earlier one no longer match.
		if (bytes instanceof byte[] b && new String(b, StandardCharsets.US_ASCII).equals(Long.toString(token))) {
			return object;
		}
		return null;
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected boolean validate(Object value) {
		// Null is refused, so a transfer of nothing is never placed.
		return value != null;
	}
}
