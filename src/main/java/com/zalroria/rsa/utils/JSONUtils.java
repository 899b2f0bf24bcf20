/*
 * Two JSON helpers: one tests whether every value in an object is blank, and one copies an
 * object's keys into a bean through its public setters.
 */
package com.zalroria.rsa.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	private static boolean isEmpty(Object value) {
		return ( ("").equals(value) || JSONObject.NULL.equals(value) );
	}
	
	/**
	 * An object with no keys counts as empty. For {"a":"","b":5} the result is true after a and
	 * false after b; the loop returns as soon as it meets the next key after a non-blank value. A
	 * key whose get fails keeps the earlier result.
	 */
	public static boolean isEmpty(JSONObject jo) {	
		
		boolean result = true;
		Iterator iter = jo.keys();	
		while ( iter.hasNext() ) {
			String key = iter.next().toString();
			if (result) {
				try {
					result = isEmpty(jo.get(key));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				return result;
			}			
		}
		return result;
	}
	
	/**
	 * A setter named setName reads the key Name, with its case as written. A JSON null is passed
	 * as null. A nested object fills a new instance of the parameter type, made by its no-argument
	 * constructor. Any other value is passed unchanged and must match the setter's type, or invoke
	 * throws IllegalArgumentException.
	 */
	public static Object parseJSON(JSONObject json, Object o) throws JSONException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchFieldException, InstantiationException {
		Method[] methods = o.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			String methodName = methods[i].getName();
			if (methodName.matches("set\\w+")) {
				String tag = methodName.substring(3, methodName.length());
				if (json.has(tag)) {
					Object value = json.get(tag);
					LogTool.d("JSONUtils.parseJSON", "tag=" + tag);
					LogTool.d("JSONUtils.parseJSON", "value=" + value);
					LogTool.d("JSONUtils.parseJSON", "value.getClass().getName()=" + value.getClass().getName());
					if (JSONObject.NULL.equals(value)) {
						value = null;
					}
					if (value instanceof JSONObject) {
						Class<?> clazz = methods[i].getParameterTypes()[0];
						Object instance = clazz.newInstance();
						methods[i].invoke(o, parseJSON(json.getJSONObject(tag), instance));
					} else {
						methods[i].invoke(o, value);
					}
				}
			}
		}
		return o;
		
	}
}
