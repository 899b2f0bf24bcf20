/*
 * Checked exception type that adds nothing to Exception beyond a serial version ID.
 */
package com.lanroren.rsa.common.infiniti.exception;

public class InfinitiException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
}
