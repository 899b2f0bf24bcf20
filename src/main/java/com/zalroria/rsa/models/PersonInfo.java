package com.zalroria.rsa.models;

/**
 * The person of the profile. The phone starts as "" rather than null.
 */
public class PersonInfo extends RSAObject {

	private static final long serialVersionUID = 1L;

	private String mFirstName;
	private String mLastName;
	private String mMiddleInitial;
	/**
	 * This lets callers call length() on the phone without a null check. setPhone(null) still
	 * stores null.
	 */
	private String mPhone = "";
	private String mEmail;

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getMiddleInitial() {
		return mMiddleInitial;
	}

	public void setMiddleInitial(String middleInitial) {
		mMiddleInitial = middleInitial;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	/**
	 * First and last name joined by a space; a missing part is left out.
	 */
	public String getName() {
		String first = mFirstName == null ? "" : mFirstName;
		String last = mLastName == null ? "" : mLastName;
		// The middle initial is left out. Only a last name "Lee" gives "Lee", and no names at all
		// give "".
		return (first + " " + last).trim();
	}
}
