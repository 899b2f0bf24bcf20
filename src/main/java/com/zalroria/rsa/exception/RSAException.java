package com.zalroria.rsa.exception;

/**
 * Checked exception of the app; it wraps the failure that caused it, which getCause() returns.
 */
public class RSAException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Throwable then takes cause.toString() as its message.
	 */
	public RSAException(Throwable cause) {
		super(cause);
	}
}
