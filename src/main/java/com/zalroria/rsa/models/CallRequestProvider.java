package com.zalroria.rsa.models;

import android.content.Context;

import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * The local history of call requests: each record is stored as JSON text under its id. The entry
 * under Constants.History_Key holds the last id given out and is not a record.
 */
public class CallRequestProvider {

	public static final String SHARE_DB_NAME = "callRequestHistory";

	/**
	 * The map includes the counter under History_Key, so a caller listing records has to skip that
	 * key.
	 */
	public static Map<String, Object> getCallRequestHistory(Context context) {
		return SharePreferencesHelper.getDataMap(context, SHARE_DB_NAME);
	}

	/**
	 * Stores the record under key; a null key gets the next free id. Returns the id used.
	 */
	public static String saveCallRequest(Context context, String key, JSONObject record) {
		if (key == null) {
			// Ids start at 1: with no counter stored, 0 + 1 gives "1".
			int id = SharePreferencesHelper.getDataInt(context, SHARE_DB_NAME, Constants.History_Key, 0) + 1;
			// The counter is saved before the record, so the next call moves on to a new id even
			// if the record is not written.
			SharePreferencesHelper.saveData(context, SHARE_DB_NAME, Constants.History_Key, id);
			key = String.valueOf(id);
		}
		SharePreferencesHelper.saveData(context, SHARE_DB_NAME, key, record.toString());
		return key;
	}

	/**
	 * The record replaces whatever is stored under id.
	 */
	public static void updateCallRequest(Context context, JSONObject record, String id) {
		saveCallRequest(context, id, record);
	}
}
