package com.zalroria.rsa.models;

import android.content.Context;

/**
 * Header of the GET_NTFCTN_DTA poll. Its body is empty: the device id of the header
 * (MobileDeviceID, as sent with SAVE_RSA_DTA) says whose case is asked about.
 */
public class GetNotificationDataRequestHeader extends RequestHeader {

	/**
	 * Passes all three arguments straight to RequestHeader.
	 */
	public GetNotificationDataRequestHeader(Context context, String requestType, String applicationKey) {
		super(context, requestType, applicationKey);
	}
}
