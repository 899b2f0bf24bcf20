/*
 * Each call opens the named file with MODE_PRIVATE, and each write commits synchronously and
 * returns commit's success flag. The private put chooses the editor method by the value's runtime
 * type, so a value must be read back with the getData method of the matching type.
 */
package com.zalroria.rsa.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes values in named SharedPreferences files. Boolean, Integer and Long values keep
 * their type; anything else (String, JSONObject) is stored as its text.
 */
public class SharePreferencesHelper {

	private static SharedPreferences getPreferences(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Any type other than Boolean, Integer and Long goes to the string branch: a Float 2.5f, for
	 * example, is stored as the text "2.5" and must be read with getDataString.
	 */
	private static void put(SharedPreferences.Editor editor, String key, Object value) {
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// putString with a null value removes the key, as SharedPreferences defines it.
			editor.putString(key, value == null ? null : value.toString());
		}
	}

	public static boolean saveData(Context context, String file, String key, Object value) {
		SharedPreferences.Editor editor = getPreferences(context, file).edit();
		put(editor, key, value);
		return editor.commit();
	}

	/**
	 * All entries go through one editor and one commit, so they are written together.
	 */
	public static boolean saveData(Context context, String file, Map<String, Object> data) {
		SharedPreferences.Editor editor = getPreferences(context, file).edit();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			put(editor, entry.getKey(), entry.getValue());
		}
		return editor.commit();
	}

	public static String getDataString(Context context, String file, String key, String defValue) {
		return getPreferences(context, file).getString(key, defValue);
	}

	public static boolean getDataBoolean(Context context, String file, String key, boolean defValue) {
		return getPreferences(context, file).getBoolean(key, defValue);
	}

	/**
	 * If the key holds a value of another type, SharedPreferences throws ClassCastException
	 * instead of returning defValue.
	 */
	public static int getDataInt(Context context, String file, String key, int defValue) {
		return getPreferences(context, file).getInt(key, defValue);
	}

	public static long getDataLong(Context context, String file, String key, long defValue) {
		return getPreferences(context, file).getLong(key, defValue);
	}

	/**
	 * Every entry of the file.
	 */
	public static Map<String, Object> getDataMap(Context context, String file) {
		// getAll's map must not be modified, so it is copied into a new HashMap that callers may
		// change.
		return new HashMap<String, Object>(getPreferences(context, file).getAll());
	}

	public static boolean delData(Context context, String file, String key) {
		return getPreferences(context, file).edit().remove(key).commit();
	}
}
