/*
 * Builds the JSONObject that RSARequestJSONObject.setHeader places under "Header". The general
 * constructor fills each key itself from the profile singleton, the device and the clock, while
 * the version-check constructor leaves building to ProfileInfoProvider. toJSON returns the built
 * object itself, so later changes to it show in the request.
 */
package com.zalroria.rsa.models;

import android.content.Context;

import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.utils.DeviceUtils;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.TimeFormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Header" of a gateway request. RequestType tells the gateway what is asked; the device id
 * says whose request it is.
 */
public class RequestHeader {

	private JSONObject mHeader;

	/**
	 * Header of a request of the given type, with the keys of Constants.RequestHeader.
	 */
	public RequestHeader(Context context, String requestType, String applicationKey) {
		// The provider supplies the registration id and the current vehicle's VIN below;
		// getTempVehicle() must return a vehicle, since getVin is called on it unchecked.
		ProfileInfoProvider provider = ProfileInfoProvider.getProfileInfoInstance(context);
		mHeader = new JSONObject();
		try {
			mHeader.put(Constants.RequestHeader.ApplicationKey, applicationKey);
			mHeader.put(Constants.RequestHeader.AuthToken, Constants.RequestHeader.AuthTokenValue);
			mHeader.put(Constants.RequestHeader.DevicePlatform, Constants.ANDROID);
			// Keys with no value are put as JSONObject.NULL, so they still appear in the JSON with
			// a null value.
			mHeader.put(Constants.RequestHeader.Locale, JSONObject.NULL);
			mHeader.put(Constants.RequestHeader.MobileDeviceID, getValue(DeviceUtils.getDeviceId(context)));
			mHeader.put(Constants.RequestHeader.RegistrationID, getValue(provider.getRegistrationId()));
			mHeader.put(Constants.RequestHeader.RequestNumber, JSONObject.NULL);
			mHeader.put(Constants.RequestHeader.RequestService, JSONObject.NULL);
			// The timestamp records when the header is built, not when the request is sent.
			mHeader.put(Constants.RequestHeader.RequestTimeStamp, getTimeStamp());
			mHeader.put(Constants.RequestHeader.RequestType, requestType);
			mHeader.put(Constants.RequestHeader.Reserved1, JSONObject.NULL);
			mHeader.put(Constants.RequestHeader.Reserved2, JSONObject.NULL);
			mHeader.put(Constants.RequestHeader.VersionId, Constants.CCAS_VERSION_ID);
			mHeader.put(Constants.RequestHeader.Vin, getValue(provider.getTempVehicle().getVin()));
		} catch (JSONException e) {
			LogTool.e("RequestHeader", "RequestHeader", e);
		}
	}

	/**
	 * Header of the version check (APP_SVC / CheckVersion), as
	 * ProfileInfoProvider.checkVersionRequestHead builds it.
	 */
	public RequestHeader(Context context, String applicationKey) {
		ProfileInfoProvider provider = ProfileInfoProvider.getProfileInfoInstance(context);
		// This constructor builds its own timestamp and passes it in, together with the version id
		// and the VIN.
		mHeader = provider.checkVersionRequestHead(applicationKey, getTimeStamp(),
				Constants.CCAS_VERSION_ID, provider.getTempVehicle().getVin());
	}

	public JSONObject toJSON() {
		return mHeader;
	}

	private static String getTimeStamp() {
		return TimeFormatUtils.getJsonTime(System.currentTimeMillis());
	}

	/**
	 * org.json's put with a Java null removes the key, so a missing device id, registration id or
	 * VIN is mapped to JSONObject.NULL to keep its key in the header.
	 */
	private static Object getValue(Object value) {
		return value == null ? JSONObject.NULL : value;
	}
}
