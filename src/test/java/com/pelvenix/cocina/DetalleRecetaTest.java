/*
 * Exercises the recipe sheet DetalleReceta against the test server: its three tabs, its web link,
 * and the photo that opens the Video player. It also covers the share list, whose positions are
 * Facebook at 0, Twitter at 1 and e-mail at 2. The Twitter test runs a local TwitterServer and
 * points twitter4j's OAuth and REST URLs at it through system properties. It then plays the
 * browser's part by reading the authorize page's redirect and delivering it to
 * PrepareRequestTokenActivity as a new intent. nextStarted waits for an activity start instead of
 * reading it once, for starts that come after background work.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.twitter.PrepareRequestTokenActivity;
import com.pelvenix.cocina.webservice.WSManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import server.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class DetalleRecetaTest {

	/**
	 * The server is static and created only on first use, so a later run in the same class loader
	 * reuses it and the properties that point at it.
	 */
	private static TwitterServer twitter;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startServer();
	}

	/** The recipe sheet as the featured list opens it: the list's recipe, completed by its detail. */
	static DetalleReceta open(int id) throws Exception {
		Receta tapped = null;
		// Picks the featured recipe whose id matches; if ids repeat, the last match wins.
		for (Receta r : WSManager.getInstance().getDestacados()) {
			if (r.getId() == id) tapped = r;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetalleReceta.class);
		// The list's recipe is completed with its detail, the same way the featured list opens a
		// sheet.
		intent.putExtra("receta", WSManager.getInstance().getDetalleReceta(tapped));
		return Robolectric.buildActivity(DetalleReceta.class, intent).setup().get();
	}

	/** Taps share and picks the option at that place of the list. */
	private static void share(DetalleReceta d, int option) {
		d.getActionBar().getCustomView().findViewById(R.id.actionbarbuttonright).performClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The position, the id and the child index all use option, which follows the order of the
		// share list.
		items.performItemClick(items.getChildAt(option), option, option);
	}

	@Test
	public void tabsShowTheRecipesPartsAndTheWebButtonOpensItsPage() throws Exception {
		DetalleReceta d = open(2);
		View ficha = d.findViewById(R.id.receta_details_fitcha_window), ingr = d.findViewById(R.id.receta_details_ingredi_window),
				prep = d.findViewById(R.id.receta_details_prepare_window);
		assertTrue(AppDriver.texts(ficha).contains("Aves y Caza."));

		d.findViewById(R.id.receta_details_ingredi_btn).performClick();
		// Each tab button shows its own window and hides the one that was showing before.
		assertEquals(View.GONE, ficha.getVisibility());
		// The trailing newline is part of the ingredient text as it is displayed.
		assertTrue(AppDriver.texts(ingr).contains("8 dientes de ajo\n"));

		d.findViewById(R.id.receta_details_prepare_btn).performClick();
		assertEquals(View.GONE, ingr.getVisibility());
		assertTrue(AppDriver.texts(prep).toString().contains("Dora el pollo"));

		d.findViewById(R.id.receta_details_fitcha_btn).performClick();
		assertEquals(View.VISIBLE, ficha.getVisibility());
		assertEquals(View.GONE, prep.getVisibility());

		d.findViewById(R.id.receta_details_fitcha_link).performClick();
		Intent web = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The link is the server base plus /api/android-items?id= and the recipe id; for example,
		// id 2 gives ".../api/android-items?id=2".
		assertEquals(Uri.parse(System.getProperty("cocina.server") + "/api/android-items?id=2"), web.getData());
	}

	@Test
	public void photoOfARecipeWithVideoOpensTheVideoWhichPlaysAndClosesAtTheEnd() throws Exception {
		DetalleReceta d = open(1);
		d.findViewById(R.id.receta_details_fitcha_image).performClick();
		Video v = AppDriver.follow(d, Video.class);
		ShadowVideoView player = shadowOf((VideoView) v.findViewById(R.id.VideoView01));
		assertEquals(System.getProperty("cocina.server") + "/videos/paella.mp4", player.getVideoURIString());

		// Calling the listeners by hand plays the player's events. Preparing hides the loading
		// layout and starts playback, and completion finishes the Video activity.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, v.findViewById(R.id.loadingVideoLayout).getVisibility());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(v.isFinishing());
	}

	@Test
	public void facebookShareRunsThroughTheSdkWhenItsAppIsInstalledAndSaysSoWhenNot() throws Exception {
		DetalleReceta d = open(2);
		share(d, 0);
		ShadowLooper.idleMainLooper();
		// With the Facebook app missing, option 0 shows the app_no_instalada alert.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_no_instalada), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		shadowOf(d.getPackageManager()).installPackage(fb);
		// The reset keeps getLatestAlertDialog below from returning the earlier alert.
		ShadowAlertDialog.reset();
		share(d, 0);
		ShadowLooper.idleMainLooper();
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// With the package present, the share goes through the SDK. Its last dialog is a
		// ProgressDialog that has already closed once the looper is idle.
		assertTrue(last instanceof ProgressDialog);
		assertFalse(last.isShowing());
	}

	@Test
	public void emailShareSendsTheRecipesNameLinkAndPicture() throws Exception {
		DetalleReceta d = open(2);
		share(d, 2);
		// The started intent wraps the ACTION_SEND mail in its EXTRA_INTENT extra.
		Intent mail = nextStarted(d).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Pollo al ajillo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Pollo al ajillo\n" + System.getProperty("cocina.server") + "/api/android-items?id=2"));
		File picture = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attached file must be byte-for-byte equal to the server's pollo.png, so the picture
		// is sent unchanged.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/images/pollo.png").toPath()), Files.readAllBytes(picture.toPath())));
	}

	@Test
	public void emailShareOfARecipeWithoutPictureSendsItWithoutAttachment() throws Exception {
		Receta r = new Receta();
		r.setId(2);
		r = WSManager.getInstance().getDetalleReceta(r);
		// With the image cleared, the mail keeps its subject but carries no EXTRA_STREAM.
		r.setImage(null);
		DetalleReceta d = Robolectric.buildActivity(DetalleReceta.class, new Intent(RuntimeEnvironment.getApplication(), DetalleReceta.class).putExtra("receta", r)).setup().get();
		share(d, 2);
		Intent mail = nextStarted(d).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Pollo al ajillo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void twitterShareAuthorisesTheAppAndTweetsTheRecipesNameAndPicture() throws Exception {
		if (twitter == null) {
			// Port 0 lets the server take a free port, which getPort then reports.
			twitter = TwitterServer.start(0, "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
			String base = "http://127.0.0.1:" + twitter.getPort();
			System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
			System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
			System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
		}
		DetalleReceta d = open(2);
		share(d, 1);
		// The test builds PrepareRequestTokenActivity itself from the intent that share started,
		// since started activities are only recorded, not launched.
		ActivityController<PrepareRequestTokenActivity> prepare = Robolectric.buildActivity(PrepareRequestTokenActivity.class, nextStarted(d)).setup();

		// The browser: the authorize page of the request token sends the user back to the app's callback.
		HttpURLConnection page = (HttpURLConnection) new URL(nextStarted(prepare.get()).getDataString()).openConnection();
		// Redirects are not followed, so the Location header holding the app's callback URL can be
		// read.
		page.setInstanceFollowRedirects(false);
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving the callback confirms that the manifest routes a browsable VIEW of that URL
		// back to PrepareRequestTokenActivity.
		assertEquals(PrepareRequestTokenActivity.class.getName(), d.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		// The callback goes to the existing activity, which then completes authorisation and posts
		// the tweet; the toast marks the end.
		prepare.newIntent(callback);

		AppDriver.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 20000);
		assertEquals(d.getString(R.string.tweet_enviado), ShadowToast.getTextOfLatestToast());
		assertEquals(1, twitter.tweets.size());
		TwitterServer.Tweet tweet = twitter.tweets.get(0);
		assertTrue(tweet.text.endsWith("Pollo al ajillo\n" + System.getProperty("cocina.server") + "/api/android-items?id=2"));
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/images/pollo.png").toPath()), tweet.media));
		// The account's screen name is stored under "twitterName" in the app's preferences.
		assertEquals("@cocina_demo", d.getSharedPreferences("com.pelvenix.cocina", 0).getString("twitterName", null));
	}

	/** Waits for the next activity that the given one starts. */
	static Intent nextStarted(final Activity a) throws Exception {
		// The one-element array lets the anonymous Callable hand back the intent it found.
		final Intent[] next = new Intent[1];
		AppDriver.until(new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the intent off the queue, so the first non-null value is kept
				// and the wait ends.
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		}, 20000);
		return next[0];
	}
}
