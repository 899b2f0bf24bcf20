package com.zalroria.rsa.models;

import java.util.List;

/**
 * One question of a chain, with its options; the result is the value of the option chosen. A
 * hidden question is answered with its first option without being shown.
 */
public class Question {

	private String mId;
	private String mQuestion;
	private boolean mHidden;
	/**
	 * The list is kept, not copied, so later changes by the caller show here.
	 */
	private List<Option> mOptions;
	/**
	 * Null until a result is set.
	 */
	private String mResult;

	public Question(String id, String question, boolean hidden, List<Option> options) {
		mId = id;
		mQuestion = question;
		mHidden = hidden;
		mOptions = options;
	}

	public String getId() {
		return mId;
	}

	public String getQuestion() {
		return mQuestion;
	}

	public boolean isHidden() {
		return mHidden;
	}

	public List<Option> getOptions() {
		return mOptions;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}
}
