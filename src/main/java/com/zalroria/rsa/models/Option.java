package com.zalroria.rsa.models;

/**
 * One answer of a question: its button text, the value sent, a drawable name ending in "_default",
 * and the next question id (or SUCCESS, END, SERVICE_NOT_ARRIVED).
 */
public class Option {

	private String mTitle;
	private String mValue;
	private String mIcon;
	private String mNext;

	/**
	 * Kept as given. Nothing checks that next names an existing question or that the icon exists.
	 */
	public Option(String title, String value, String icon, String next) {
		mTitle = title;
		mValue = value;
		mIcon = icon;
		mNext = next;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getValue() {
		return mValue;
	}

	public String getIcon() {
		return mIcon;
	}

	public String getNext() {
		return mNext;
	}
}
