package com.pelvenix.cocina.twitter;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * Static helpers that build a new Twitter client from the token pair in prefs on every call.
 */
public class TwitterUtils {

	
	/**
	 * Written on the main thread by getSettings.onPostExecute; null means no answer yet.
	 */
	private static Boolean isAut = null;
	
	/**
	 * Checks if user is already authenticated.
	 * @param prefs
	 * @return isAuthenticated
	 */
	public static boolean isAuthenticated(SharedPreferences prefs) {

		String token = null;
		String secret = null;
		
		// A failed read counts as not authenticated.
		try {
			token = prefs.getString("oauth_token", "");
			secret = prefs.getString("oauth_token_secret", "");
		} catch (Exception e) {
			return false;
		}
		// An empty token or secret returns false without any network call.
		if (token.equalsIgnoreCase("") || secret.equalsIgnoreCase("")){
			return false;
		}
		
		AccessToken a = new AccessToken(token, secret);	
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
    	twitter.setOAuthAccessToken(a);	
    
       // getAccountSettings runs on a background thread; get() waits for its answer, which needs
       // nothing from the calling thread, so this also returns when called on the main thread.
       try {
        return new getSettings().execute(twitter).get();
       } catch (Exception e) {
        return false;
       }
	}
	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
		sendTweet(prefs, msg, null);
	}
	
	/**
	 * Send a tweet on the timeline.
	 * @param prefs
	 * @param msg
	 * @throws Exception
	 */
	public static void sendTweet(SharedPreferences prefs, String msg, File file) throws Exception {
		
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		
		AccessToken a = new AccessToken(token, secret);
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
    	twitter.setOAuthAccessToken(a);	

    	// Longer text is cut to its first 139 characters, e.g. a 200-character message is sent as
    	// 139.
    	if (msg.length()>140)
    		msg = msg.substring(0,139); //keep within the 140-character limit
	
    	// With a file, the text and media go out as one StatusUpdate; otherwise a plain text
    	// update is sent.
    	if (file!=null) {
    		StatusUpdate st = new StatusUpdate(msg);
    		st.setMedia(file);
    		twitter.updateStatus(st);
    	} else{
    		twitter.updateStatus(msg);
    	}

    	// Reached only when updateStatus did not throw.
    	getUserName(prefs); //stores the user's screen name in prefs
	}
	/**
	 * Access the name of the user and saves it to shared preferences.
	 * @param prefs
	 * @throws Exception
	 */
	public static void getUserName(SharedPreferences prefs) throws Exception {
		
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		
		AccessToken a = new AccessToken(token, secret);
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
    	twitter.setOAuthAccessToken(a);	
		
    	// Looks up the account by the user id carried in the access token.
    	User user = twitter.showUser(a.getUserId());
    	final SharedPreferences.Editor edit = prefs.edit();
		// Stored with a leading '@', e.g. screen name cocina is saved as @cocina.
		edit.putString("twitterName", "@"+user.getScreenName());
		edit.commit();
	}
	/**
	 * Returns the originalProfileImageURL for the specified user.
	 * @param usrName
	 * @throws TwitterException 
	 */
	public static String getUserImage(SharedPreferences prefs, String usrName) throws TwitterException {
		
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		
		AccessToken a = new AccessToken(token, secret);
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
    	twitter.setOAuthAccessToken(a);	

        User user = twitter.showUser(usrName); 
       
        return user.getOriginalProfileImageURL();
	}
	/**
	 * Follow an specified user.
	 * @throws TwitterException 
	 */
	public static void follow(SharedPreferences prefs, String name) throws TwitterException {
		
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		
		AccessToken a = new AccessToken(token, secret);
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
    	twitter.setOAuthAccessToken(a);	

        // The name is resolved to a User first because createFriendship is called with an id.
        User user = twitter.showUser(name); 
       twitter.createFriendship(user.getId());
	}
	/**
	 * UnFollow an specified user.
	 * @throws TwitterException 
	 */
	public static void unFollow(SharedPreferences prefs, String name) throws TwitterException {
		
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		
		AccessToken a = new AccessToken(token, secret);
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
    	twitter.setOAuthAccessToken(a);	

        // The name is resolved to a User first because destroyFriendship is called with an id.
        User user = twitter.showUser(name); 
        twitter.destroyFriendship(user.getId());       
	}
	
	/**
	 * Any TwitterException from getAccountSettings counts as not authenticated.
	 */
	private static class getSettings extends AsyncTask<Twitter, Void, Boolean> {

	     @Override
	     protected Boolean doInBackground(Twitter... t) {
	          try
	            {
	                t[0].getAccountSettings();
	                return true;
	            }
	            catch (TwitterException e)
	            {
	                return false;
	            }
	     }

	     @Override
	     protected void onPostExecute(Boolean result) {
	    	 
	    	 isAut = result; 
	     }     

	}
}
