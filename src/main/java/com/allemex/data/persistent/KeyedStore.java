package com.allemex.data.persistent;

import android.content.Context;

import com.allemex.util.Logger;
import com.allemex.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Persists typed values as strings in one private properties file; every get or set reloads the
 * whole file, so nothing is cached between calls.
 */
public class KeyedStore {

	private static KeyedStore _instance = null;
	private Context context;
	private static final String FILE_NAME = "app.properties";


	private KeyedStore() {
	}

	/**
	 * Lazily creates the single instance; nothing here guards against two threads creating it at
	 * once.
	 */
	public static KeyedStore instance() {
		if (_instance == null) {
			_instance = new KeyedStore();
		}
		return _instance;
	}

	/**
	 * Must be called before any get or set, since every file access goes through this context.
	 */
	public void setContext(Context context) {
		this.context = context;
		try {
			// Opening in append mode creates the file if absent without truncating it, so later
			// loads find a file; a failure here is ignored.
			FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_APPEND);
			fos.close();
		} catch (IOException e) {}
	}

	public void drop() {
		dropProperties();
	}

	public void setFloat(String name, float value) {
		setPropertyValue(name, String.valueOf(value));
	}

	public float getFloat(String name, float defaultValue) {
		Object ret = getPropertyValue(name);
		// A stored value that is not a valid float throws NumberFormatException rather than
		// falling back to the default.
		return (ret != null) ? Float.parseFloat((String) ret) : defaultValue;
	}

	public void setInt(String name, int value) {
		setPropertyValue(name, String.valueOf(value));
	}

	public int getInt(String name, int defaultValue) {
		Object ret = getPropertyValue(name);
		// Same rule as getFloat: a stored value that does not parse as an int throws.
		return (ret != null) ? Integer.parseInt((String) ret) : defaultValue;
	}

	public void setString(String name, String value) {
		setPropertyValue(name, value);
	}

	public String getString(String name) {
		return (String) getPropertyValue(name);
	}

	/**
	 * Only Vector and String values are stored; any other type, including null, is silently
	 * ignored.
	 */
	public void setValue(String name, Object value) {
		if (value instanceof Vector<?>) {
			Logger.log("KeyedStore------instanceof--------Vector");
			setString(name, StringUtil.vectorToString((Vector<String>) value));
		} else if (value instanceof String) {
			setString(name, value.toString());
		}
	}

	/**
	 * Try to load the properties file.
	 * 
	 * @return java.util.Properties or null if exception occurs
	 */
	private Properties loadProperties() {
		Properties pros = new Properties();
		InputStream in = null;
		try {
			in = context.openFileInput(FILE_NAME);
			pros.load(in);
		} catch (FileNotFoundException e) {
			pros = null;
		} catch (IOException e) {
			pros = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// Null on any read failure, so callers that dereference the result fail when the file
		// cannot be read.
		return pros;
	}

	/**
	 * Drop the properties (delete all properties, keys and values).
	 */
	private void dropProperties() {

		Properties p = loadProperties();
		p.clear();
		OutputStream out = null;
		try {
			// Private mode truncates the file, so the loaded properties must be written back in
			// full.
			out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			p.store(out, "Properties File to keep app persistent data");
		} catch (IOException e) {
			Logger.log("dropProperties-----IOException---------e==" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Try to get a value for a key. If the value is not present a null is
	 * returned
	 * 
	 * @param key
	 *            The key
	 * @return The value or null.
	 */
	private Object getPropertyValue(String key) {
		Properties p = loadProperties();
		String ret = p.getProperty(key);
		return ret;
	}

	/**
	 * Set a value for a key in the properties file
	 * 
	 * @param key
	 *            The key
	 * @param value
	 *            The value
	 */
	private void setPropertyValue(String key, Object value) {
		OutputStream out = null;
		// The file is loaded before it is reopened for writing, because opening for write empties
		// it and the existing keys would be lost.
		Properties pros = loadProperties();
		try {
			// Set before the file is opened: a null value, or properties that failed to load, throw
			// here while the file still holds every key.
			pros.setProperty(key, (String) value);
			out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			pros.store(out, "Properties File to keep app persistent data");
		} catch (IOException e) {
			Logger.log("setPropertyValue-----IOException---------e==" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
