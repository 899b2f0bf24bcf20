/*
 * Validates and reformats user-entered strings with regular expressions: mail addresses,
 * five-digit ZIP codes, 17-character upper-case alphanumeric codes and phone numbers.
 */
package com.zalroria.rsa.utils;

public final class ParameterCheckHelper {
	public static final String MAIL_FORMAT = "^[\\w\\-\\.]{1,}@(\\w+\\.){1,2}[a-zA-Z]+$";
	public static final String PHONE_FORMAT = "^\\(\\d{3}\\)\\d{3}\\-\\d{4}$";
	public static final String PHONE_UNFORMAT = "[-()]";
	public static final String UPPER_NUMBER = "^[A-Z0-9]{17}$";
	public static final String ZIP_FORMAT = "^\\d{5}$";
	
	public static boolean checkUpperAndNumber(String str) {
		boolean result = false;
		if ( (str != null) && (str.length() > 0) ) {
			result = str.matches(UPPER_NUMBER);			
		}
		return result;
	}
	
	public static boolean checkMailFormat(String str) {
		boolean result = false;
		if ( (str != null) && str.length() > 2 ) {
			result = str.matches(MAIL_FORMAT);			
		}
		return result;
	}
	
	public static boolean checkZipFormat(String str) {
		boolean result = false;
		if ( (str != null) && str.length() > 0 ) {
			result = str.matches(ZIP_FORMAT);			
		}
		return result;
	}
	
	/**
	 * str must not be null, and only the form (123)456-7890, with no space, is accepted.
	 */
	public static boolean checkPhoneNumber(String str) {		
		return str.matches(PHONE_FORMAT);
	}
	
	/**
	 * For 1234567890 the inserts give (1234567890, then (123) 4567890, then (123) 456-7890.
	 * Strings shorter than 10 come back unchanged.
	 */
	public static String formatPhoneNumber(String str) {		
		String result = str;
		if (str == null || str.length() < 10) {
			return result;
		}
		StringBuilder temp = new StringBuilder(str);
		temp.insert(0, "(").insert(4, ") ").insert(9, "-");
		result = temp.toString();
		return result;
	}
	
	/**
	 * Removes only hyphens and brackets, so (123) 456-7890 becomes 123 4567890, keeping its space.
	 */
	public static String unFormatPhoneNumber(String str) {
		String result = "";
		if ( (str != null) && str.length() > 0 ) {
			result = str.replaceAll(PHONE_UNFORMAT, "");
		}
		return result;
	}
}
