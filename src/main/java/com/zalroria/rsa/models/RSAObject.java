package com.zalroria.rsa.models;

import android.content.Context;

import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.utils.DeviceUtils;
import com.zalroria.rsa.utils.LogTool;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Base of the profile models. Properties are reached by name through the public getX/setX
 * methods, the same way JSONUtils.parseJSON fills an object from JSON.
 */
public class RSAObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized, so a deserialized object has no context until one is set, and getStringID
	 * needs one.
	 */
	protected transient Context mContext;

	/**
	 * String resource id by name; 0 when no string has that name.
	 */
	public int getStringID(String name) {
		// Looked up in DeviceUtils' package name, so the string must belong to that package.
		return mContext.getResources().getIdentifier(name, "string", DeviceUtils.getPackageName(mContext));
	}

	/**
	 * The reverse of JSONUtils.parseJSON: key "X" for each public no-argument getX, null as
	 * JSONObject.NULL and a nested RSAObject as its own JSON.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// Public methods only, inherited ones included, in no fixed order, so the key order of the
		// JSON can vary.
		Method[] methods = getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			String methodName = methods[i].getName();
			// The zero-parameter test keeps out getStringID and getProperty, and "get" alone does
			// not match.
			if (methodName.matches("get\\w+") && !methodName.equals("getClass")
					&& methods[i].getParameterTypes().length == 0) {
				try {
					Object value = methods[i].invoke(this);
					if (value instanceof RSAObject) {
						value = ((RSAObject) value).toJSON();
					}
					// getZip() gives the key "Zip". A getter that throws is logged, and its key is
					// left out.
					json.put(methodName.substring(3), value == null ? JSONObject.NULL : value);
				} catch (Exception e) {
					LogTool.e("RSAObject.toJSON", methodName, e);
				}
			}
		}
		return json;
	}

	/**
	 * Value of the property named by a value tag such as "Street", as text; null when unset.
	 */
	public String getProperty(String name) throws RSAException {
		try {
			// Only a public no-argument getter counts; a missing one becomes an RSAException.
			Object value = getClass().getMethod("get" + name).invoke(this);
			return value == null ? null : value.toString();
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}

	/**
	 * Sets the property named by a value tag; an int property takes the number in the text.
	 */
	public void setProperty(String name, String value) throws RSAException {
		try {
			Method[] methods = getClass().getMethods();
			for (int i = 0; i < methods.length; i++) {
				// The first matching setter in getMethods order is used.
				if (methods[i].getName().equals("set" + name) && methods[i].getParameterTypes().length == 1) {
					Class<?> type = methods[i].getParameterTypes()[0];
					// Integer.valueOf throws on "" or "12a", and that comes out as an
					// RSAException. Any other parameter type must accept a String, or invoke fails
					// in the same way.
					methods[i].invoke(this, type == int.class ? Integer.valueOf(value) : value);
					return;
				}
			}
			// Thrown inside the try, so it also comes out as an RSAException.
			throw new NoSuchMethodException("set" + name);
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}
}
