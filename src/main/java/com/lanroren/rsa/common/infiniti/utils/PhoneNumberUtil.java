package com.lanroren.rsa.common.infiniti.utils;

import com.zalroria.rsa.utils.ParameterCheckHelper;

/**
 * Converts a phone number between its ten digits and the "(555)123-4567" form of
 * PhoneNumberEdit and ParameterCheckHelper.PHONE_FORMAT.
 */
public class PhoneNumberUtil {
	/**
	 * "5551234567" becomes "(555)123-4567"; shorter input is returned unchanged.
	 */
	public static String encodePhoneNumber(String phoneNumber) {
		// ParameterCheckHelper writes "(555) 123-4567"; the space is dropped for this form.
		return ParameterCheckHelper.formatPhoneNumber(phoneNumber).replace(") ", ")");
	}

	/**
	 * "(555)123-4567" becomes "5551234567"; null gives "".
	 */
	public static String decodePhoneNumber(String phoneNumber) {
		// The inverse of encodePhoneNumber: decoding encodePhoneNumber("5551234567") gives
		// "5551234567".
		return ParameterCheckHelper.unFormatPhoneNumber(phoneNumber);
	}
}
