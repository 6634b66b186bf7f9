// Stand-in for the sign-in SDK's requests: answers the "me" request with a user, with no network.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/** Answers later on the UI thread, as an asynchronous request would. */
	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Session is ignored and the user is empty, unlike the SDK's filled user.
				callback.onCompleted(new GraphUser(), new Response());
			}
		});
	}
}
