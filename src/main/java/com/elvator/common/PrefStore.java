package com.elvator.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * The app's settings: Integer, Float, Boolean and String values by key, kept in the file given to
 * load (files/config.data) by save.
 */
public final class PrefStore {
	private static final PrefStore instance = new PrefStore();
	private static String path = null;
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public static PrefStore getInstance() {
		return instance;
	}

	/**
	 * Reads the settings saved in the file; a missing or unreadable file leaves them empty.
	 */
	@SuppressWarnings("unchecked")
	public static void load(String filePath) {
		path = filePath;
		instance.values.clear();
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(filePath));
			try {
				instance.values.putAll((HashMap<String, Object>) in.readObject());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// nothing saved yet
		}
	}

	public static void save() {
		if (path == null) {
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(instance.values);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored value, or defaultValue when none of its type is stored.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defaultValue) {
		Object value = values.get(key);
		if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
			return defaultValue;
		}
		return (T) value;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return get(key, Boolean.valueOf(defaultValue));
	}

	public void putBoolean(String key, boolean value) {
		put(key, Boolean.valueOf(value));
	}
}
