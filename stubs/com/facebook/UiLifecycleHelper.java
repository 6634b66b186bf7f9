// Stand-in for the sign-in SDK's activity helper (sign-in service, nothing goes to a network).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	/**
	 * Arguments are ignored, so unlike the SDK's helper, this one never calls the status callback.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		// The dialog starts no activity, so no result will come back for it.
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		// See trackPendingDialogCall: there is no call waiting for a result.
	}
}
