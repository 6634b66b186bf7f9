// Stand-in for the sign-in SDK's session states (sign-in service, nothing goes to a network).
package com.facebook;

public enum SessionState {
	/**
	 * Only two of the SDK's states; CREATED, OPENING and CLOSED are absent.
	 */
	OPENED, CLOSED_LOGIN_FAILED
}
