/*
 * Checked exception that carries only a text message, never a cause.
 */
package com.pelvenix.cocina.webservice;

public class WSException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public WSException(String message) {
		super(message);
	}

}
