package com.allemex.util;

import java.util.Hashtable;

/**
 * Hands objects from one screen to another under a key.
 */
public final class Navigator {
	private static final Navigator sInstance = new Navigator();
	/**
	 * Hashtable rejects null keys and values. Entries stay until they are replaced, because
	 * nothing removes them.
	 */
	private final Hashtable<String, Object> mObjects = new Hashtable<String, Object>();

	private Navigator() {
	}

	public static Navigator getInstance() {
		return sInstance;
	}

	public void putObject(String key, Object value) {
		mObjects.put(key, value);
	}

	public Object getObject(String key) {
		return mObjects.get(key);
	}
}
