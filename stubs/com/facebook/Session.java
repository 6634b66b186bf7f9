// Stand-in for the sign-in SDK's session: opens at once with no login and no network.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private SessionState state;

	private Session(SessionState state) {
		this.state = state;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * allowLoginUI is ignored, so the session opens without a token, where the SDK would not.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session(SessionState.OPENED);
		callback.call(activeSession, activeSession.state, null);
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// No login screen is ever started, so no result belongs to this session.
	}
}
