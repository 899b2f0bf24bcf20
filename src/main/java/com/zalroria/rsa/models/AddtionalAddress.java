package com.zalroria.rsa.models;

/**
 * The optional third address of the profile. Its type, "Other", is its label and its key in the
 * registration request.
 */
public class AddtionalAddress extends Address {

	private static final long serialVersionUID = 1L;

	public AddtionalAddress() {
		// setType is still inherited, so the type can be changed after construction.
		super("Other");
	}
}
