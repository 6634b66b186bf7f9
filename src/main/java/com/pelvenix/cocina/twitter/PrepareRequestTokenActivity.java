/*
 * Runs the OAuth sign-in with Twitter and then posts a tweet. onCreate builds a signpost consumer
 * and provider and starts OAuthRequestTokenTask with them. The callback comes back as a new intent
 * whose data URI carries oauth_verifier, and RetrieveAccessTokenTask exchanges that for an access
 * token on a background thread. The task saves the token and secret to the private preferences
 * file, passes the message and optional file from the starting intent's extras to
 * TwitterUtils.sendTweet, and shows a toast with the outcome. Both tasks share the same consumer
 * and provider fields.
 */
package com.pelvenix.cocina.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bzutils.LogBZ;
import com.pelvenix.cocina.R;

import java.io.File;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**Activity from which the request for oauth_token is sent
 * Activity which initializes the authentication process.
 */
@SuppressLint("NewApi")
public class PrepareRequestTokenActivity extends Activity {

	final String TAG = getClass().getName();
	private boolean sendTweet = false;
	private OAuthConsumer consumer;
	private OAuthProvider provider;
	/**
	 * Lets onResume tell the first resume after onCreate or onNewIntent apart from any later one;
	 * a later resume finishes the activity, and onNewIntent clears the flag.
	 */
	private boolean finishActivity = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
			// The settings twitter4j reads for its own OAuth addresses point these at another host
			// too (e.g. the stand-in in stubs/).
			provider = new CommonsHttpOAuthProvider(System.getProperty("twitter4j.oauth.requestTokenURL", "https://api.twitter.com/oauth/request_token"),
					System.getProperty("twitter4j.oauth.accessTokenURL", "https://api.twitter.com/oauth/access_token"), System.getProperty("twitter4j.oauth.authorizationURL", "https://api.twitter.com/oauth/authorize"));
		} catch (Exception e) {
			Log.e(TAG, "Error creating consumer / provider", e);
		}
		
		sendTweet = getIntent().getBooleanExtra("sendTweet", false);

		Log.i(TAG, "Starting task to retrieve request token.");
		// Signpost keeps the request token and secret on the consumer, so the access-token step
		// later must use these same instances.
		new OAuthRequestTokenTask(this, consumer, provider).execute();
	}
	@Override
    public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        finishActivity = false;
        final SharedPreferences prefs = getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE);

        //the callback from the Twitter site arrives through this intent
       Uri myURI = intent.getData();
       if (myURI != null) {
           Log.i(TAG, "Callback received");
           Log.i(TAG, "Retrieving Access Token");
           // The task reads oauth_verifier from this URI's query and trades it for the access
           // token.
           new RetrieveAccessTokenTask(this,consumer, provider, prefs).execute(myURI);
          
       }

     // Finishes whether or not a callback URI came in; a task already started keeps running and
     // still shows its toast.
     finish();
   }
	@Override 
	protected void onResume()
	{
	    super.onResume();
	    if (!finishActivity) {
	    	finishActivity=true;
	    } else {
	    	finish();
	    }
	}
	
	/** Retrieves the access token and then sends the tweet */
	public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {

		private OAuthProvider provider;
		private OAuthConsumer consumer;
		private SharedPreferences prefs;
		private Context context;
		private boolean enviado = false;

		public RetrieveAccessTokenTask(Context context, OAuthConsumer consumer, OAuthProvider provider, SharedPreferences prefs) {
			this.context=context;
			this.consumer = consumer;
			this.provider = provider;
			this.prefs = prefs;
		}

		/** Retrieve the OAuth Access Token */
		@Override
		protected Void doInBackground(Uri...params) {
			final Uri uri = params[0];
			// Null when the callback URI has no oauth_verifier parameter.
			final String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			
			try {
				// On success signpost replaces the consumer's request token with the access token
				// and secret.
				provider.retrieveAccessToken(consumer, oauth_verifier);

				final SharedPreferences.Editor edit = prefs.edit();
				// Saved under the same keys TwitterUtils reads, so sendTweet below can sign with
				// them.
				edit.putString("oauth_token", consumer.getToken());
				edit.putString("oauth_token_secret", consumer.getTokenSecret());
				edit.commit();

				String token = prefs.getString("oauth_token", "");
				String secret = prefs.getString("oauth_token_secret", "");
				
				// Sets the pair just read back from prefs on the consumer again.
				consumer.setTokenWithSecret(token, secret);
				
				
				// Runs on the background thread; the toast in onPostExecute tells whether the
				// exchange and the tweet succeeded.
				executeAfterAccessTokenRetrieval();

			} catch (Exception e) {
				// Any failure in the exchange or in saving skips the tweet, so enviado stays false
				// and the error toast is shown.
				LogBZ.getInstance().e("OAuth - Access Token Retrieval Error");
			}
			
			
			return null;
		}

		private void executeAfterAccessTokenRetrieval() {  
					// getIntent() is the activity's intent, which is still the one that started
					// it, because onNewIntent does not replace it.
					String		msg = getIntent().getExtras().getString("tweet_msg");
			        File file = (File) getIntent().getExtras().get("tweet_file");
			        try {
			        		// For example, a 150-character msg is cut to its first 139 characters;
			        		// a non-null file is attached as media; then the screen name is looked
			        		// up and saved.
			        		com.pelvenix.cocina.twitter.TwitterUtils.sendTweet(prefs, msg,file);
			        		// Set only when sendTweet returns without throwing, including its
			        		// final screen-name lookup.
			        		enviado = true;
			        } catch (Exception e) {
						e.printStackTrace();
				}
					
		    }
		@Override
		 protected void onPostExecute(Void result) {
		           //runs on the main thread
			 Toast.makeText(PrepareRequestTokenActivity.this, enviado ? getString(R.string.tweet_enviado) : getString(R.string.error) + getString(R.string.error_conection), Toast.LENGTH_LONG).show();
		    }
	}
}
