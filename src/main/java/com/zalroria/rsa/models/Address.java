package com.zalroria.rsa.models;

import com.zalroria.rsa.utils.ParameterCheckHelper;

/**
 * One address of the profile; the type ("Home", "Work", "Other") is also its label.
 */
public class Address extends RSAObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the label in the validation lines, e.g. "Home".
	 */
	private String mType;
	private String mStreet;
	private String mStreet1;
	private String mCity;
	private String mState;
	private String mZip;
	private String mCountry;

	public Address(String type) {
		mType = type;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		mStreet = street;
	}

	/**
	 * Second street line, sent as StreetAddress2.
	 */
	public String getStreet1() {
		return mStreet1;
	}

	public void setStreet1(String street1) {
		mStreet1 = street1;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getState() {
		return mState;
	}

	public void setState(String state) {
		mState = state;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String zip) {
		mZip = zip;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	/**
	 * An address left wholly empty is optional and valid. Otherwise street, city and state must be
	 * filled and the zip well formed; each failing field adds a line ". Home Zip\n", in the format
	 * of Vehicle.validRequired. An empty string means valid.
	 */
	public String validRequired() {
		StringBuffer buffer = new StringBuffer();
		// Country and the second street line do not count here, so an address with only those
		// filled is still empty and valid.
		if (isEmpty(mStreet) && isEmpty(mCity) && isEmpty(mState) && isEmpty(mZip)) {
			return buffer.toString();
		}
		if (isEmpty(mStreet)) {
			buffer.append(String.format(". %s %s\n", mType, "Street"));
		}
		if (isEmpty(mCity)) {
			buffer.append(String.format(". %s %s\n", mType, "City"));
		}
		if (isEmpty(mState)) {
			buffer.append(String.format(". %s %s\n", mType, "State"));
		}
		// Once any field is set, the zip goes through the format check. An empty zip then passes
		// only if checkZipFormat accepts it. For "Work" with city and state missing, the result
		// starts ". Work City\n. Work State\n".
		buffer.append(validFormat("Zip", mZip));
		return buffer.toString();
	}

	/**
	 * Checks the format of one field (only "Zip" has one); non-empty when invalid.
	 */
	public String validFormat(String field, String value) {
		if ("Zip".equals(field) && !ParameterCheckHelper.checkZipFormat(value)) {
			return String.format(". %s %s\n", mType, field);
		}
		return "";
	}

	private boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
