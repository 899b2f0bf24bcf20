package com.zalroria.rsa.models;

/**
 * One kind of breakdown from res/raw/disable_type: the text listed, the title of its question
 * screen, the call reason sent, and its first question id ("END" when it has none).
 */
public class DisableType {

	private String mType;
	private String mTitle;
	private String mCallReasonName;
	private String mQuestion;

	/**
	 * Nothing is checked here; a null question stays null and does not become "END".
	 */
	public DisableType(String type, String title, String callReasonName, String question) {
		mType = type;
		mTitle = title;
		mCallReasonName = callReasonName;
		mQuestion = question;
	}

	public String getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getCallReasonName() {
		return mCallReasonName;
	}

	public String getQuestion() {
		return mQuestion;
	}
}
