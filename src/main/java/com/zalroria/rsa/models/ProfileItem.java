package com.zalroria.rsa.models;

/**
 * One form row of res/raw/profile_elements: label, input type (Phone, Alphanumeric, Email,
 * Numeric), the property it edits (value tag), and its limits.
 */
public class ProfileItem {

	private String mName;
	private String mType;
	/**
	 * The property name used with RSAObject.getProperty and setProperty, e.g. "Street".
	 */
	private String mValueTag;
	private boolean mReadonly;
	private int mMaxlength;
	private String mHintText;

	/**
	 * Values from one XML row are kept as given.
	 */
	public ProfileItem(String name, String type, String valueTag, boolean readonly, int maxlength,
			String hintText) {
		mName = name;
		mType = type;
		mValueTag = valueTag;
		mReadonly = readonly;
		mMaxlength = maxlength;
		mHintText = hintText;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

	public String getValueTag() {
		return mValueTag;
	}

	public boolean isReadonly() {
		return mReadonly;
	}

	public int getMaxlength() {
		return mMaxlength;
	}

	public String getHintText() {
		return mHintText;
	}
}
