/*
 * Defers client updates while updates are blocked. Clients register under a key with a pending
 * flag. update(key) runs the client at once when updates are unblocked, or raises its flag when
 * they are blocked. The outermost unblock runs each flagged client and clears its flag.
 */
package com.miremex.graphicaleditor;

import com.miremex.util.ModifiablePair;

import java.util.HashMap;

public class UpdateManager {
	private static UpdateManager instance;
	private HashMap<Object, ModifiablePair<Boolean, Updateable>> pendingUpdates;
	
	/**
	 * Static nesting depth: blocks nest, so only the unblock that takes the count from 1 to 0
	 * flushes pending updates.
	 */
	private static int blockCount = 0;
	
	private UpdateManager() {
		pendingUpdates = new HashMap<Object, ModifiablePair<Boolean, Updateable>>();
	}
	
	public void register(Object key, Updateable client) {
		pendingUpdates.put(key, new ModifiablePair<Boolean, Updateable>(false, client));	
	}
	
	public void unregister(Object key) {
		pendingUpdates.remove(key);
	}
	
	public static void blockUpdates() {
		blockCount++;
	}
	
	public static void unblockUpdates() {
		if (blockCount == 1) {
			if (instance != null) {
				for (ModifiablePair<Boolean, Updateable> pair: instance.pendingUpdates.values()) {
					if (pair.getFirst()) {
						pair.getSecond().update();
						pair.setFirst(false);
					}
				}
			}
		}
		// An unmatched unblock at zero leaves the count at zero.
		if (blockCount > 0) {
			blockCount--;
		}
	}
	
	/**
	 * The key must be registered, because its map entry is used without a null check.
	 */
	public void update(Object key) {
		if (blockCount == 0) {
			pendingUpdates.get(key).getSecond().update();
		} else {
			pendingUpdates.get(key).setFirst(true);
		}
	}
	
	public static UpdateManager getUpdateManager(){
		if(instance == null)
			instance = new UpdateManager();
		return instance;
	}
}
