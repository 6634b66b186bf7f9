// Stand-in for the ad SDK's "no ad for this request" error.
package com.smartadserver.android.library.exception;

public class SASNoAdToDeliverException extends Exception {

	public SASNoAdToDeliverException(String message) {
		super(message);
	}
}
