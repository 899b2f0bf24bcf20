package com.zalroria.rsa.models;

/**
 * One labelled entry of the profile summary; the value is text or a list of addresses or
 * vehicles.
 */
public class ProfileInfo {

	private String mLabel;
	private Object mValue;

	public ProfileInfo(String label, Object value) {
		mLabel = label;
		mValue = value;
	}

	public String getLabel() {
		return mLabel;
	}

	/**
	 * The caller has to test the type: a String, or a list of Address or Vehicle.
	 */
	public Object getValue() {
		return mValue;
	}
}
