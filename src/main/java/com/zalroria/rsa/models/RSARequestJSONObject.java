package com.zalroria.rsa.models;

import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.utils.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gateway request, {"Header": {...}, "Body": {...}}. toJSON returns the same objects each time,
 * so changes made to them afterwards are sent.
 */
public class RSARequestJSONObject {

	private JSONObject mRequest = new JSONObject();

	public void setHeader(RequestHeader header) {
		put(Constants.Header, header.toJSON());
	}

	/**
	 * The body is stored as given, not copied, so changes made to it after this call are also
	 * sent.
	 */
	public void setBody(JSONObject body) {
		put(Constants.Body, body);
	}

	public JSONObject toJSON() {
		return mRequest;
	}

	/**
	 * A failed put is only logged, and the request then goes out without that key.
	 */
	private void put(String key, JSONObject value) {
		try {
			mRequest.put(key, value);
		} catch (JSONException e) {
			LogTool.e("RSARequestJSONObject", key, e);
		}
	}
}
