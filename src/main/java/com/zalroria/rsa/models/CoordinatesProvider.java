package com.zalroria.rsa.models;

import android.content.Context;

import com.zalroria.rsa.utils.SharePreferencesHelper;

import org.json.JSONObject;

/**
 * Cache of geocode results, keyed by the text of the address JSON.
 */
public class CoordinatesProvider {

	public static final String SHARE_DB_NAME = "coordinates";

	/**
	 * The stored geocode result for the address, or "" when none.
	 */
	public static String getCoordinate(Context context, String addressJson) {
		// The key is the exact JSON text, so the same address with its keys in another order is a
		// separate entry.
		return SharePreferencesHelper.getDataString(context, SHARE_DB_NAME, addressJson, "");
	}

	/**
	 * A later save for the same text replaces the earlier result.
	 */
	public static void saveCoordinate(Context context, String addressJson, JSONObject geoResult) {
		SharePreferencesHelper.saveData(context, SHARE_DB_NAME, addressJson, geoResult.toString());
	}
}
