/*
 * Runs the first OAuth step off the main thread: the provider fetches a request token for the
 * consumer and returns the authorize URL, which is then opened in a browser. Any failure is only
 * logged, and the task returns null either way, so the caller cannot tell success from failure
 * through the result.
 */
package com.pelvenix.cocina.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * Gets an OAuth request token and opens the authorize page in the browser. The service then
 * calls back CALLBACK_URL, which brings PrepareRequestTokenActivity back with the verifier.
 */
public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The service redirects to this scheme and host after authorizing, so an activity must accept
	 * it for the flow to continue.
	 */
	public static final String CALLBACK_URL = "x-oauthflow-twitter://callback";

	final String TAG = getClass().getName();
	private Context context;
	private OAuthConsumer consumer;
	private OAuthProvider provider;

	public OAuthRequestTokenTask(Context context, OAuthConsumer consumer, OAuthProvider provider) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String url = provider.retrieveRequestToken(consumer, CALLBACK_URL);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NO_HISTORY keeps the authorize page out of the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_FROM_BACKGROUND);
			context.startActivity(intent);
		} catch (Exception e) {
			// Network and OAuth errors alike end here; nothing is shown to the user.
			Log.e(TAG, "Error during OAuth retrieve request token", e);
		}
		return null;
	}
}
